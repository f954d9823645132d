/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * GetShopByPermForNewAdUrl endpoint.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GetShopByPermForNewAdUrl (C = shop ID): the shop options of the ad form, {"Shop":[{Status_ID,
 * haszPay, Default_Category_ID, Second_Category_ID, IsPaiedLink}]} ([] for no such shop), from the
 * shop's row (Status_ID as the shop panel tells it, Category_ID_Second) and its last Link invoice.
 */
public final class ShopForNewAd implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        JSONArray list = new JSONArray();
        try {
            JSONObject shop = Data.row("Shops", Long.parseLong(request.param("C", "")));
            if (shop != null) {
                JSONObject link = ShopRows.last(shop, "Link");
                list.put(new JSONObject().put("Status_ID", ShopRows.status(shop))
                        .put("haszPay", Data.trueFalse(shop, "ZPay"))
                        .put("Default_Category_ID", shop.opt("Category_ID"))
                        .put("Second_Category_ID", shop.isNull("Category_ID_Second") ? "" : shop.get("Category_ID_Second"))
                        .put("IsPaiedLink", link != null && link.optBoolean("IsPaied") ? "1" : "0"));
            }
        } catch (NumberFormatException e) {
            // no shop
        }
        return Answer.json(new JSONObject().put("Shop", list));
    }
}
