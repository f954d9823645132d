/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * SaveDeleteAd endpoint.
 */
package stubserver;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SaveDeleteAd (Ad_ID, DeleteAdType_ID, DeleteAd_Other URL-encoded): deletes an ad. Its row leaves Ads
 * for DeletedAds with the reason kept on it; answers "1", or "0" when there is no such ad.
 */
public final class AdDelete implements Endpoint {

    @Override
    public Answer answer(Request request) throws Exception {
        synchronized (Data.root()) {
            JSONArray ads = Data.root().getJSONArray("Ads");
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                if (!ad.optString("ID").equals(request.param("Ad_ID"))) continue;
                ads.remove(i);
                ad.put("DeleteAdType_ID", Long.parseLong(request.param("DeleteAdType_ID", "0")));
                ad.put("DeleteAd_Other", request.decoded("DeleteAd_Other"));
                if (!Data.root().has("DeletedAds")) Data.root().put("DeletedAds", new JSONArray());
                Data.root().getJSONArray("DeletedAds").put(ad);
                System.out.println("ad " + ad.optString("ID") + " deleted, reason " + ad.get("DeleteAdType_ID") + " " + ad.get("DeleteAd_Other"));
                return Answer.text("1");
            }
            return Answer.text("0");
        }
    }
}
