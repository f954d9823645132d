/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * FavUrl and FavShopUrl endpoints.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FavUrl?ids=<ID;ID;...>: the favourite ads, in the order sent, as an ad list ({"Ads":[...]});
 * FavShopUrl?ids=<ID;ID;...>: the favourite shops as a shop list ({"Shops":[...]}). IDs the server
 * doesn't know (or an ad it doesn't show) are left out.
 */
public final class Favourites implements Endpoint {
    private final boolean shops;

    public Favourites(boolean shops) {
        this.shops = shops;
    }

    @Override
    public Answer answer(Request request) throws Exception {
        JSONArray list = new JSONArray();
        for (String id : request.param("ids", "").split(";")) {
            if (id.trim().isEmpty()) continue;
            if (shops) {
                JSONObject shop = ShopDetail.byId(id);
                if (shop != null) list.put(ShopSearch.listedShop(shop));
            } else {
                JSONObject ad = AdDetail.published(id);
                if (ad != null) list.put(AdSearch.listedAd(ad));
            }
        }
        return Answer.json(new JSONObject().put(shops ? "Shops" : "Ads", list));
    }
}
