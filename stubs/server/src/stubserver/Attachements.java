/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * AttachementsUrl endpoint.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AttachementsUrl?C=<ad ID>: the ad's pictures, {"Attachements":[{"Url":"img/ad/<ID>_<n>.png"}]}
 * for n up to its Pictures count (see Images), whatever its status (AdManage shows its owner's ads
 * awaiting approval); [] for an ad without pictures or unknown.
 */
public final class Attachements implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        JSONArray list = new JSONArray();
        String id = request.param("C", "").trim();
        JSONObject ad = id.matches("\\d+") ? Data.row("Ads", Long.parseLong(id)) : null;
        for (int n = 1; ad != null && n <= ad.optInt("Pictures"); n++)
            list.put(new JSONObject().put("Url", "img/ad/" + ad.getLong("ID") + "_" + n + ".png"));
        return Answer.json(new JSONObject().put("Attachements", list));
    }
}
