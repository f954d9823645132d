package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GetShopByPermForNewAdUrl (C = shop ID): the shop options of the ad form, {"Shop":[{Status_ID,
 * haszPay, Default_Category_ID, Second_Category_ID, IsPaiedLink}]} ([] for no such shop). A shop row
 * without Status_ID counts as published (1).
 */
public final class ShopForNewAd implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        JSONArray list = new JSONArray();
        try {
            JSONObject shop = Data.row("Shops", Long.parseLong(request.param("C", "")));
            if (shop != null) list.put(new JSONObject()
                    .put("Status_ID", shop.has("Status_ID") ? shop.get("Status_ID").toString() : "1")
                    .put("haszPay", Data.trueFalse(shop, "ZPay"))
                    .put("Default_Category_ID", shop.opt("Category_ID"))
                    .put("Second_Category_ID", shop.isNull("Second_Category_ID") ? "" : shop.get("Second_Category_ID"))
                    .put("IsPaiedLink", Data.one(shop, "IsPaiedLink")));
        } catch (NumberFormatException e) {
            // no shop
        }
        return Answer.json(new JSONObject().put("Shop", list));
    }
}
