/*
 * Binary search over an int array that must be sorted ascending, returning a matching index or -1.
 */
package com.lenovo.anyshare;

public final class ArraySearch {
    public static int binarySearch(int[] array, int value) {
        int beginIndex = 0;
        int endIndex = array.length - 1;

        while (beginIndex <= endIndex) {
            // For begin 0 and end 4 the midpoint is 2; an empty array sets end to -1, so the loop
            // is skipped.
            int searchIndex = (beginIndex + endIndex) / 2;
            int midValue = array[searchIndex];

            if (midValue == value) {
                return searchIndex;
            } else if (midValue < value) {
                beginIndex = searchIndex + 1;
            } else {
                endIndex = searchIndex - 1;
            }
        }

        return -1;
    }
}
