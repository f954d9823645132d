/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * ShopAdUrl and ShopAdByNameUrl endpoints.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ShopAdUrl?pageIndex=..&C=<shop ID> and ShopAdByNameUrl?C=<shop Name>&pageIndex=..: the
 * published ads of one shop, newest first, in the AdsUrl answer's shape and pages, with the AdsUrl
 * filters the request carries (AdSearch). Without C, the ads of every shop.
 */
public final class ShopAds implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        JSONObject shop = null;
        if (request.has("C")) {
            shop = request.segments.get(0).equals("ShopAdByNameUrl")
                    ? ShopDetail.byName(request.param("C")) : ShopDetail.byId(request.param("C"));
            if (shop == null) return Answer.json(new JSONObject().put("Ads", new JSONArray()));
        }
        List<JSONObject> ads = new ArrayList<>();
        for (JSONObject ad : AdSearch.search(request))
            if (!ad.isNull("Shop_ID") && (shop == null || ad.optLong("Shop_ID") == shop.getLong("ID"))) ads.add(ad);
        return Answer.json(AdSearch.page(request, ads));
    }
}
