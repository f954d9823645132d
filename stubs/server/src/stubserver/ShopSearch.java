/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * ShopsUrl endpoint.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ShopsUrl: the shop list ({"Shops":[...]}), for Home's shop strip and HomeShop's search, 18 shops a
 * page, {"Shops":[]} past the end, published shops only. Each shop carries the keys of both readers.
 * Filters: city, category (and below), state, text, IsVip, ZPay, SpecialSale_No, od; AdExtend=1 keeps the shops
 * with a published ad, CustomField_result those with a published ad whose fields match it;
 * sortType 1 sorts by likes, anything else newest first.
 */
public final class ShopSearch implements Endpoint {

    @Override
    public Answer answer(Request request) throws Exception {
        return Answer.json(new JSONObject().put("Shops", list(request)));
    }

    /** The page of matching shops, as the app reads them. */
    public static JSONArray list(Request request) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject shop : Data.rows("Shops")) if (matches(shop, request)) found.add(shop);
        if ("1".equals(request.param("sortType")))
            found.sort((a, b) -> Integer.compare(b.optInt("Likes"), a.optInt("Likes")));
        else
            found.sort(AdSearch.newestFirst());
        JSONArray list = new JSONArray();
        for (JSONObject shop : Data.page(found, request.pageIndex(), AdSearch.PAGE_SIZE)) list.put(listedShop(shop));
        return list;
    }

    static boolean matches(JSONObject shop, Request request) throws Exception {
        if (!"1".equals(ShopRows.status(shop))) return false;
        if (!Data.inCity(shop.optString("City"), request) || !Data.addedBy(shop, request)) return false;
        if (!Data.categoryMatches(shop, request) || !Data.stateMatches(shop, request)) return false;
        if (!Data.textMatches(request, shop.optString("Subject"), shop.optString("Comment"))) return false;
        if (request.has("IsVip") && !"0".equals(request.param("IsVip")) && !shop.optBoolean("IsVip")) return false;
        if (request.has("ZPay") && !"0".equals(request.param("ZPay")) && !shop.optBoolean("ZPay")) return false;
        if (request.has("SpecialSale_No") && !request.param("SpecialSale_No").equals(shop.optString("SpecialSale_No")))
            return false;
        boolean hasAds = request.has("AdExtend") && !"0".equals(request.param("AdExtend"));
        if (!hasAds && !request.has("CustomField_result")) return true;
        for (JSONObject ad : Data.rows("Ads"))
            if (ad.optInt("Status_ID") == 1 && !ad.isNull("Shop_ID") && ad.optLong("Shop_ID") == shop.optLong("ID")
                    && AdSearch.fieldsMatch(ad.optJSONObject("Fields"), request.param("CustomField_result")))
                return true;
        return false;
    }

    /** One shop with the keys of the Home strip and of the shop list. */
    public static JSONObject listedShop(JSONObject shop) throws Exception {
        JSONObject o = new JSONObject();
        o.put("ID", shop.getLong("ID"));
        o.put("Subject", shop.getString("Subject"));
        o.put("Name", shop.getString("Name"));
        o.put("LogoUrl", logoUrl(shop));
        o.put("hasZPay", Data.trueFalse(shop, "ZPay"));
        JSONObject city = Data.itemValue("City", shop.optString("City"));
        o.put("City_DisplayName", city == null ? JSONObject.NULL : city.optString("DisplayName"));
        o.put("Comment", shop.optString("Comment"));
        o.put("Status_ID", "");
        o.put("SpecialSale_No", shop.optString("SpecialSale_No"));
        o.put("lco", String.valueOf(shop.optInt("Likes")));
        o.put("IsVip", Data.one(shop, "IsVip"));
        return o;
    }

    /** img/shop/<ID>.png when the shop has a logo, "" otherwise. */
    public static String logoUrl(JSONObject shop) throws Exception {
        return shop.optBoolean("Logo") ? "img/shop/" + shop.getLong("ID") + ".png" : "";
    }
}
