package stubserver;

import org.json.JSONObject;

/**
 * AndroidLastVersionUrl: plain text "v<version>&<title>&<html>" from the seed's LastVersion (the app
 * splits it at '&' and needs exactly three parts).
 */
public final class LastVersion implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        JSONObject v = Data.root().getJSONObject("LastVersion");
        return Answer.text(v.getString("Version") + "&" + v.getString("Title") + "&" + v.getString("Html"));
    }
}
