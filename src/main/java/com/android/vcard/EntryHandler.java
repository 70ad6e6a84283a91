/*
 * Receives parse events: run start and end, entry boundaries, and the properties of each entry.
 */
package com.android.vcard;

public interface EntryHandler {
    void addProperty(VCardProperty vCardProperty);

    void end();

    void endEntry();

    void start();

    void startEntry();
}
