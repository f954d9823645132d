/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: an answer
 * as it sends it.
 */
package stubserver;

import java.nio.charset.StandardCharsets;

/**
 * What the stand-in web server sends back: a status, a content type and the body bytes.
 */
public final class Answer {
    final int status;
    final String type;
    final byte[] body;

    private Answer(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** JSON on one line (the app reads only the first line of most answers). */
    public static Answer json(Object json) {
        return text(200, "application/json; charset=utf-8", json.toString().replace("\n", ""));
    }

    public static Answer text(String text) {
        return text(200, "text/plain; charset=utf-8", text);
    }

    public static Answer xml(String xml) {
        return text(200, "text/xml; charset=utf-8", xml);
    }

    public static Answer png(byte[] png) {
        return new Answer(200, "image/png", png);
    }

    public static Answer status(int status, String message) {
        return text(status, "text/plain; charset=utf-8", message);
    }

    /** Text put into an HTML or XML answer, with its markup characters escaped. */
    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static Answer text(int status, String type, String text) {
        return new Answer(status, type, text.getBytes(StandardCharsets.UTF_8));
    }
}
