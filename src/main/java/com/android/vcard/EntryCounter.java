/*
 * Counts entries by incrementing on each endEntry event; every other event is ignored, and
 * getCount reads the total.
 */
package com.android.vcard;

public class EntryCounter implements EntryHandler {
    private int count;

    public void start() {
    }

    public void addProperty(VCardProperty property) {
    }

    public void end() {
    }

    public int getCount() {
        return this.count;
    }

    public void startEntry() {
    }

    public void endEntry() {
        this.count++;
    }
}
