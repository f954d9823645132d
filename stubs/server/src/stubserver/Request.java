/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: a request
 * as it reads it.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A request to the stand-in web server: method, path below the base, and the parameters of the
 * query string and of a form body (url-encoded or multipart), query first.
 */
public final class Request {
    public final String method;
    public final List<String> segments;
    public final byte[] body;
    public final Map<String, List<String>> headers;
    private final Map<String, String> params = new LinkedHashMap<>();

    Request(String method, String path, String rawQuery, Map<String, List<String>> headers, byte[] body) {
        this.method = method;
        List<String> segs = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) segs.add(s);
        this.segments = Collections.unmodifiableList(segs);
        this.headers = headers;
        this.body = body;
        parseForm(rawQuery);
        String type = header("Content-Type");
        if (type != null) {
            String lower = type.toLowerCase(Locale.ROOT);
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (lower.startsWith("multipart/form-data")) {
                int b = lower.indexOf("boundary=");
                if (b >= 0) parseMultipart(type.substring(b + 9).replace("\"", "").split(";")[0].trim());
            }
        }
    }

    /** A parameter's decoded value, or null when the request does not send it. */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String otherwise) {
        String v = params.get(name);
        return v == null ? otherwise : v;
    }

    /** True when the parameter is sent with a non-empty value. */
    public boolean has(String name) {
        String v = params.get(name);
        return v != null && !v.isEmpty();
    }

    /** A parameter the app URL-encoded before sending it, decoded; "" when it is not sent. */
    public String decoded(String name) {
        return decode(param(name, ""));
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet())
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty())
                return e.getValue().get(0);
        return null;
    }

    /** The page asked for: pageIndex, 1 when absent or below 1. */
    public int pageIndex() {
        try {
            return Math.max(1, Integer.parseInt(param("pageIndex", "1").trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private void parseForm(String text) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.putIfAbsent(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Parts are kept raw: a part the app URL-encodes is decoded by its endpoint. */
    private void parseMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> marks = new ArrayList<>();
        for (int i = indexOf(body, delimiter, 0); i >= 0; i = indexOf(body, delimiter, i + delimiter.length))
            marks.add(i);
        for (int m = 0; m + 1 < marks.size(); m++) {
            int start = marks.get(m) + delimiter.length + 2; // skip CRLF after the delimiter
            int end = marks.get(m + 1) - 2;                  // drop CRLF before the next one
            if (start > end) continue;
            byte[] part = Arrays.copyOfRange(body, start, end);
            int split = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (split < 0) continue;
            String head = new String(part, 0, split, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(part, split + 4, part.length);
            String name = attribute(head, "name");
            if (name == null) continue;
            params.putIfAbsent(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
            for (String item : line.split(";")) {
                String t = item.trim();
                if (t.startsWith(key + "=")) return t.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
