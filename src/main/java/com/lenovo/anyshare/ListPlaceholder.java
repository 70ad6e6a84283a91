/*
 * An empty package-private class with no fields and only a no-argument constructor.
 */
package com.lenovo.anyshare;

class ListPlaceholder {
    ListPlaceholder() {
    }
}
