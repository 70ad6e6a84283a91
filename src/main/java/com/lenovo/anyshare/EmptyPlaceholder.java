/*
 * Declares an empty public class with no fields or methods.
 */
package com.lenovo.anyshare;

public class EmptyPlaceholder {

}
