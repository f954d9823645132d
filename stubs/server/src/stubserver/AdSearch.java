/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * AdsUrl endpoint.
 */
package stubserver;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AdsUrl: the ad search ({"Ads":[...], "Shops":[...]}), 18 ads a page, newest first,
 * {"Ads":[]} past the end. Only published ads (Status_ID 1) are listed. The Shops strip (the
 * same page of ShopsUrl for the city) is sent only when the request has no filter and no text.
 * The helpers are shared with the other ad-list endpoints.
 */
public final class AdSearch implements Endpoint {
    public static final int PAGE_SIZE = 18;
    /** Parameters that make a filtered search, which gets no Shops strip. */
    static final String[] FILTERS = {"SearchCategoryID", "SearchText", "State_ID", "ZPay", "SearchAdType",
            "IsVip", "HasPicture", "PriceType_ID", "PriceMin", "PriceMax", "CustomField_result"};

    @Override
    public Answer answer(Request request) throws Exception {
        return Answer.json(page(request, search(request)));
    }

    /** {"Ads":[page]} plus the Shops strip when the search has no filter and no text. */
    public static JSONObject page(Request request, List<JSONObject> ads) throws Exception {
        JSONArray list = list(request, ads);
        JSONObject result = new JSONObject().put("Ads", list);
        boolean filtered = false;
        for (String f : FILTERS) filtered |= request.has(f) && !"0".equals(request.param(f));
        if (!filtered && list.length() > 0) result.put("Shops", ShopSearch.list(request));
        return result;
    }

    /** Page pageIndex of the ads, as the lists read them. */
    public static JSONArray list(Request request, List<JSONObject> ads) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject ad : Data.page(ads, request.pageIndex(), PAGE_SIZE)) list.put(listedAd(ad));
        return list;
    }

    /** The published ads that match the request's filters, newest first. */
    public static List<JSONObject> search(Request request) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject ad : Data.rows("Ads")) {
            if (ad.optInt("Status_ID") == 1 && matches(ad, request)) result.add(ad);
        }
        result.sort(newestFirst());
        return result;
    }

    static Comparator<JSONObject> newestFirst() {
        return (a, b) -> {
            Date x = Data.added(a), y = Data.added(b);
            return x == null || y == null ? 0 : y.compareTo(x);
        };
    }

    /** The AdsUrl filters applied to one ad. */
    public static boolean matches(JSONObject ad, Request request) throws Exception {
        if (!Data.inCity(ad.optString("City"), request) || !Data.addedBy(ad, request)) return false;
        if (!Data.categoryMatches(ad, request) || !Data.stateMatches(ad, request)) return false;
        if (!Data.textMatches(request, ad.optString("Subject"), ad.optString("Description"))) return false;
        if (flag(request, "ZPay") && !ad.optBoolean("ZPay")) return false;
        if (flag(request, "SearchAdType") && ad.isNull("Shop_ID")) return false;
        if (flag(request, "IsVip") && !ad.optBoolean("IsVip")) return false;
        if (flag(request, "HasPicture") && ad.optInt("Pictures") == 0) return false;
        if (request.has("PriceType_ID") && ad.optLong("PriceType_ID") != Long.parseLong(request.param("PriceType_ID")))
            return false;
        if (request.has("PriceMin") && (ad.isNull("Price") || ad.optDouble("Price") < Double.parseDouble(request.param("PriceMin"))))
            return false;
        if (request.has("PriceMax") && (ad.isNull("Price") || ad.optDouble("Price") > Double.parseDouble(request.param("PriceMax"))))
            return false;
        return fieldsMatch(ad.optJSONObject("Fields"), request.param("CustomField_result"));
    }

    private static boolean flag(Request request, String name) {
        return request.has(name) && !"0".equals(request.param(name));
    }

    /**
     * CustomField_result is "Name=value&Name=value" (its last '&' dropped by the app); every
     * non-empty value must equal the ad's field (digit-group commas ignored).
     */
    static boolean fieldsMatch(JSONObject fields, String result) {
        if (result == null || result.isEmpty()) return true;
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0 || eq == pair.length() - 1) continue;
            String want = pair.substring(eq + 1).replace(",", "");
            String have = fields == null ? null : fields.optString(pair.substring(0, eq), null);
            if (have == null || !have.replace(",", "").equals(want)) return false;
        }
        return true;
    }

    /** One ad as the app's lists read it. */
    public static JSONObject listedAd(JSONObject ad) throws Exception {
        JSONObject o = new JSONObject();
        o.put("ID", ad.getLong("ID"));
        o.put("Subject", ad.getString("Subject"));
        o.put("State_Name", Data.displayName(ad.opt("State_ID")));
        String price = priceText(ad, "Price");
        o.put("Price", price);
        o.put("PriceRaw", ad.isNull("OldPrice") ? price : priceText(ad, "OldPrice"));
        o.put("CreateDate", age(Data.added(ad)));
        o.put("Url", ad.optInt("Pictures") > 0 ? "img/ad/" + ad.getLong("ID") + "_1.png" : "");
        o.put("Status_ID", "");
        o.put("hasShop", ad.isNull("Shop_ID") ? "false" : "true");
        o.put("IsVip", Data.one(ad, "IsVip"));
        o.put("hasZPay", Data.trueFalse(ad, "ZPay"));
        return o;
    }

    /** "450,000,000 تومان" for a fixed price; the price type's name (e.g. توافقی) otherwise. */
    public static String priceText(JSONObject ad, String key) throws Exception {
        if (ad.isNull(key)) return String.valueOf(Data.displayName(ad.opt("PriceType_ID")));
        DecimalFormat f = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US));
        return f.format(ad.getLong(key)) + " تومان";
    }

    /** How long ago a row was added, in Persian: امروز, دیروز, "N روز پیش". */
    static String age(Date added) {
        if (added == null) return "";
        long days = (System.currentTimeMillis() - added.getTime()) / 86400000L;
        if (days <= 0) return "امروز";
        if (days == 1) return "دیروز";
        return persianDigits(String.valueOf(days)) + " روز پیش";
    }

    static String persianDigits(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append(c >= '0' && c <= '9' ? (char) ('۰' + (c - '0')) : c);
        return b.toString();
    }
}
