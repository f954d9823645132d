package stubserver;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop owner's panel, C = the shop's ID: GetShopByPermUrl ({"Shop":[...]} with the status, the
 * count of its ads, its daily visits (ST), the days to the end of its paid period, the prices of the
 * extras and its last invoice of each; {"Shop":[]} for a shop that is gone) and ShopManagementUrl
 * (the shop's card).
 */
public final class ShopPanel implements Endpoint {
    private final boolean card;

    public ShopPanel(boolean card) {
        this.card = card;
    }

    @Override
    public Answer answer(Request request) throws Exception {
        JSONObject shop = ShopRows.shop(request.param("C", ""));
        JSONArray list = new JSONArray();
        if (shop != null) list.put(card ? card(shop) : panel(shop));
        return Answer.json(new JSONObject().put("Shop", list));
    }

    private static JSONObject panel(JSONObject shop) throws Exception {
        JSONObject o = common(shop);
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

    private static JSONObject card(JSONObject shop) throws Exception {
        JSONObject o = common(shop);
        o.put("Subject", shop.optString("Subject"));
        o.put("hasZPay", Data.trueFalse(shop, "ZPay"));
        o.put("IsVip", Data.one(shop, "IsVip"));
        o.put("Default_Category_ID", ShopRows.orNull(shop, "Category_ID"));
        java.util.Date added = Data.added(shop);
        o.put("CreateDate", added == null ? "null" : new SimpleDateFormat("yyyy/MM/dd").format(added));
        o.put("Comment", shop.optString("Comment"));
        JSONObject city = Data.itemValue("City", shop.optString("City"));
        o.put("City_DisplayName", city == null ? "" : city.optString("DisplayName"));
        o.put("State_DisplayName", shop.isNull("State_ID") ? shop.optString("StateName", "null")
                : Data.displayName(shop.get("State_ID")));
        o.put("Address", shop.optString("Address"));
        o.put("LatLng", shop.has("Lat") && shop.has("Lng") ? shop.get("Lat") + "&" + shop.get("Lng") : "null");
        o.put("BannerColor", shop.optString("BannerColor"));
        o.put("ForeColor", shop.optString("ForeColor"));
        o.put("SpecialSale_No", shop.optString("SpecialSale_No"));
        o.put("LogoUrl", ShopSearch.logoUrl(shop));
        return o;
    }

    private static JSONObject common(JSONObject shop) throws Exception {
        return new JSONObject().put("ID", shop.getLong("ID")).put("Name", shop.getString("Name"))
                .put("Status_ID", ShopRows.status(shop)).put("Link", ShopRows.orNull(shop, "Link"))
                .put("Mobile", ShopRows.orNull(shop, "Mobile")).put("Phone", ShopRows.orNull(shop, "Phone"));
    }
}
