/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * GetShopByPermUrl endpoint.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GetShopByPermUrl, C = the shop's ID: the shop owner's panel, {"Shop":[...]} with the status, the
 * count of its ads, its daily visits (ST), the days to the end of its paid period, the prices of the
 * extras and its last invoice of each; {"Shop":[]} for a shop that is gone. (The panel's shop card,
 * ShopManagementUrl, is ShopDetail's.)
 */
public final class ShopPanel implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        JSONObject shop = ShopDetail.byId(request.param("C", ""));
        JSONArray list = new JSONArray();
        if (shop != null) list.put(panel(shop));
        return Answer.json(new JSONObject().put("Shop", list));
    }

    private static JSONObject panel(JSONObject shop) throws Exception {
        JSONObject o = new JSONObject().put("ID", shop.getLong("ID")).put("Name", shop.getString("Name"))
                .put("Status_ID", ShopRows.status(shop)).put("Link", ShopRows.orNull(shop, "Link"))
                .put("Mobile", ShopRows.orNull(shop, "Mobile")).put("Phone", ShopRows.orNull(shop, "Phone"));
        o.put("UserName", shop.optString("UserName"));
        int ads = 0;
        for (JSONObject ad : Data.rows("Ads")) if (ad.optLong("Shop_ID") == shop.getLong("ID")) ads++;
        o.put("ShopCount", String.valueOf(ads));
        JSONArray st = new JSONArray();
        for (JSONObject v : ShopRows.of("ShopVisits", shop))
            if (v.isNull("Ad_ID")) st.put(new JSONObject().put("Y", v.optString("Count")).put("X", v.optString("Day")));
        o.put("ST", st);
        Integer days = ShopRows.daysToExpire(shop);
        if (days != null && !"4".equals(o.getString("Status_ID"))) o.put("DaysToExpire", days);
        if (shop.has("AMsg")) o.put("AMsg", shop.getString("AMsg"));
        String[] kinds = {"Link", "Vip", "SpecialType"};
        for (String kind : kinds) {
            long item = ShopRows.extra(kind);
            o.put("I" + kind + "_ID", item).put("I" + kind + "_Price", ShopRows.price(item));
            o.put("f" + kind, ShopRows.shape(ShopRows.last(shop, kind)));
        }
        o.put("fNewExtend", ShopRows.shape(ShopRows.last(shop, "Extend")));
        o.put("zUser_ID", shop.optString("zUser_ID"));
        o.put("zOrderCount", String.valueOf(ShopRows.sales(shop).size()));
        return o;
    }
}
