/*
 * Base for vCard parsers. A handler is set and a stream is then parsed, with events reported to
 * that handler; parse() performs both steps in that order.
 */
package com.android.vcard;

import com.android.vcard.exception.VCardException;

import java.io.IOException;
import java.io.InputStream;

public abstract class VCardParser {
    public abstract void parseStream(InputStream inputStream) throws IOException, VCardException;

    public abstract void reset();

    public abstract void setHandler(EntryHandler entryHandler);

    @Deprecated
    public void parse(InputStream inputStream, EntryHandler entryHandler) throws IOException, VCardException {
        setHandler(entryHandler);
        parseStream(inputStream);
    }
}
