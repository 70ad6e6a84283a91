/*
 * Receives finished entries between start and end; flush asks it to write whatever it still holds.
 */
package com.android.vcard;

public interface EntrySink {
    boolean addEntry(VCardEntry vCardEntry);

    void end();

    void flush();

    void start();
}
