/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * ShopUrl, ShopByNameUrl and ShopManagementUrl endpoints.
 */
package stubserver;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ShopUrl?C=<ID>&devId=... and ShopByNameUrl?C=<Name>&devId=...: one shop's page (and ShopManagementUrl?C=<ID>, the
 * shop owner's card of it),
 * {"Shop":[{...}]} with the keys Shop_Select reads; {"Shop":[{}]} when no shop has that ID or Name.
 * hasLiked tells whether devId likes the shop (see ShopLike), lco how many do; LatLng is
 * "lat&lng" from the row's Lat and Lng, null when it has none.
 */
public final class ShopDetail implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        JSONObject shop = request.segments.get(0).equals("ShopByNameUrl")
                ? byName(request.param("C", "")) : byId(request.param("C", ""));
        JSONObject o = new JSONObject();
        if (shop != null) synchronized (Data.root()) {
            o.put("ID", shop.getLong("ID"));
            o.put("Name", shop.getString("Name"));
            o.put("Subject", shop.getString("Subject"));
            o.put("hasZPay", Data.trueFalse(shop, "ZPay"));
            o.put("IsVip", Data.one(shop, "IsVip"));
            if (!shop.isNull("Category_ID")) o.put("Default_Category_ID", shop.getLong("Category_ID"));
            o.put("CreateDate", Data.added(shop) == null ? JSONObject.NULL
                    : new SimpleDateFormat("yyyy/MM/dd").format(Data.added(shop)));
            o.put("Mobile", shop.opt("Mobile") == null ? JSONObject.NULL : shop.get("Mobile"));
            o.put("Phone", shop.opt("Phone") == null ? JSONObject.NULL : shop.get("Phone"));
            o.put("Comment", shop.optString("Comment"));
            JSONObject city = Data.itemValue("City", shop.optString("City"));
            o.put("City_DisplayName", city == null ? "" : city.optString("DisplayName"));
            o.put("State_DisplayName", Data.displayName(shop.opt("State_ID")));
            o.put("Address", shop.optString("Address"));
            o.put("LatLng", shop.has("Lat") && shop.has("Lng")
                    ? shop.getDouble("Lat") + "&" + shop.getDouble("Lng") : JSONObject.NULL);
            o.put("BannerColor", shop.optString("BannerColor"));
            o.put("ForeColor", shop.optString("ForeColor"));
            o.put("SpecialSale_No", shop.optString("SpecialSale_No"));
            o.put("LogoUrl", ShopSearch.logoUrl(shop));
            o.put("hasLiked", ShopLike.likedBy(shop, request.param("devId", "")) ? "1" : "0");
            o.put("lco", String.valueOf(shop.optInt("Likes")));
            o.put("Link", shop.optString("Link"));
            o.put("Status_ID", ShopRows.status(shop));
        }
        return Answer.json(new JSONObject().put("Shop", new JSONArray().put(o)));
    }

    /** The Shops row whose ID is id (a number), or null. */
    static JSONObject byId(String id) {
        return row("Shops", id);
    }

    /** The row of table whose ID is id (a number), or null. */
    static JSONObject row(String table, String id) {
        try {
            return Data.row(table, Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The Shops row whose Name is name (case-insensitive), or null. */
    static JSONObject byName(String name) {
        for (JSONObject shop : Data.rows("Shops"))
            if (!name.isEmpty() && name.equalsIgnoreCase(shop.optString("Name"))) return shop;
        return null;
    }
}
