/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * ServerTimeUrl endpoint.
 */
package stubserver;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ServerTimeUrl: {"T":[{"od":"<now>"}]}, the server's time in the seed's ServerTime.Format. The app
 * sends it back as od with the next list pages, and the lists then leave out rows added after it.
 */
public final class ServerTime implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        JSONObject token = new JSONObject().put("od", Data.timeFormat().format(new Date()));
        return Answer.json(new JSONObject().put("T", new JSONArray().put(token)));
    }
}
