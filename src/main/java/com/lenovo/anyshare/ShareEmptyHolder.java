/*
 * Declares an empty final class with no members.
 */
package com.lenovo.anyshare;

public final class ShareEmptyHolder {
}
