/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * MyAdsByPhoneUrl and MyAdsUrl endpoints.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MyAdsByPhoneUrl (Mobile=) and MyAdsUrl (Email=, lowercased with ".com" sent as "$$$" and ".ir" as
 * "$$"): the signed-in user's ads, computed from the Ads rows at request time, newest first, as the ad lists read them
 * with their Status_ID and permission Code ({"Ads":[...], "Shops":[the user's shops]}; LoaderTaskShop
 * reads the Shops of MyAdsUrl). An ad is the user's by its Phone or its optional Email key, matched
 * against the user's Users row when there is one. "hasShop=1" keeps the ads placed in a shop.
 */
public final class MyAdsList implements Endpoint {
    private final boolean byPhone;

    public MyAdsList(boolean byPhone) {
        this.byPhone = byPhone;
    }

    @Override
    public Answer answer(Request request) throws Exception {
        String phone = null, email = null;
        if (byPhone) phone = request.param("Mobile", "");
        else email = request.param("Email", "").replace("$$$", ".com").replace("$$", ".ir");
        JSONObject user = user(phone, email);
        if (user != null) {
            phone = user.optString("Phone");
            email = user.optString("Email");
        }
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject ad : Data.rows("Ads"))
            if (mine(ad, phone, email) && (!"1".equals(request.param("hasShop")) || !ad.isNull("Shop_ID"))) mine.add(ad);
        mine.sort(AdSearch.newestFirst());
        JSONArray ads = new JSONArray(), shops = new JSONArray();
        for (JSONObject ad : mine) {
            JSONObject o = AdSearch.listedAd(ad);
            o.put("Status_ID", ad.isNull("Status_ID") ? "" : ad.optString("Status_ID"));
            o.put("Code", code(ad));
            ads.put(o);
        }
        for (JSONObject shop : Data.rows("Shops"))
            if (email != null && email.equalsIgnoreCase(shop.optString("UserName"))) shops.put(ShopSearch.listedShop(shop));
        return Answer.json(new JSONObject().put("Ads", ads).put("Shops", shops));
    }

    /** The Users row with this Phone, or else with this Email (case ignored), or null. */
    static JSONObject user(String phone, String email) {
        for (JSONObject u : Data.rows("Users")) {
            if (phone != null && !phone.isEmpty() && phone.equals(u.optString("Phone"))) return u;
            if (email != null && !email.isEmpty() && email.equalsIgnoreCase(u.optString("Email"))) return u;
        }
        return null;
    }

    /** The shop of a user: the Shops row whose UserName is the user's Email, or null. */
    static JSONObject shop(JSONObject user) {
        for (JSONObject s : Data.rows("Shops"))
            if (s.optString("UserName").equalsIgnoreCase(user.optString("Email"))) return s;
        return null;
    }

    static boolean mine(JSONObject ad, String phone, String email) {
        return phone != null && !phone.isEmpty() && phone.equals(ad.optString("Phone"))
                || email != null && !email.isEmpty() && !ad.isNull("Email") && email.equalsIgnoreCase(ad.optString("Email"));
    }

    /** The ad's permission code, which AdbyPermUrl takes: its Code key, or one made from its ID. */
    static String code(JSONObject ad) {
        if (ad.has("Code") && !ad.isNull("Code")) return ad.optString("Code");
        return Long.toHexString(ad.optLong("ID") * 2654435761L & 0xffffffffL);
    }
}
