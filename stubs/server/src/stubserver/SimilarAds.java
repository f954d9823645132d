/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * AdsSimilarUrl and AdsSimilarOfShopUrl endpoints.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AdsSimilarUrl?C=<ad ID>: the other published ads of the ad's category and city;
 * AdsSimilarOfShopUrl?C=<ad ID>: the other published ads of its shop. Both newest first, at most
 * MAX, in the ad-list shape ({"Ads":[...]}); [] for an unknown ad or one without a shop.
 */
public final class SimilarAds implements Endpoint {
    static final int MAX = 10;
    private final boolean ofShop;

    public SimilarAds(boolean ofShop) {
        this.ofShop = ofShop;
    }

    @Override
    public Answer answer(Request request) throws Exception {
        JSONObject ad = AdDetail.published(request.param("C"));
        List<JSONObject> found = new ArrayList<>();
        String key = ofShop ? "Shop_ID" : "Category_ID";
        if (ad != null && !ad.isNull(key)) {
            for (JSONObject other : Data.rows("Ads"))
                if (other != ad && other.optInt("Status_ID") == 1 && !other.isNull(key) && other.optLong(key) == ad.optLong(key)
                        && (ofShop || other.optString("City").equals(ad.optString("City")))) found.add(other);
        }
        found.sort(AdSearch.newestFirst());
        JSONArray list = new JSONArray();
        for (JSONObject other : found.subList(0, Math.min(MAX, found.size()))) list.put(AdSearch.listedAd(other));
        return Answer.json(new JSONObject().put("Ads", list));
    }
}
