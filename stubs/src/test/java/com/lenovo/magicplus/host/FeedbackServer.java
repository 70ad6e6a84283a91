/*
 * Stand-in for the feedback server that the main screens' feedback form posts to (JVM property
 * magicplus.feedback.server) on 127.0.0.1: it keeps each posted form and answers 200.
 */
package com.lenovo.magicplus.host;

import com.lenovo.lsf.host.LocalServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FeedbackServer extends LocalServer {
    /** The posted forms, field by field. */
    public final List<Map<String, String>> forms = new CopyOnWriteArrayList<>();

    public FeedbackServer() throws IOException {
    }

    @Override
    protected String[] answer(String path, String query, String body, HttpExchange exchange) throws Exception {
        if (!path.equals("/api/v1/feedback/")) {
            return new String[] {"404", ""};
        }
        forms.add(form(body));
        return new String[] {"200", "{}"};
    }
}
