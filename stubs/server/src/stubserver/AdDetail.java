/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its AdUrl
 * endpoint.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AdUrl?C=<ad ID>: one published ad as AdDisplay reads it, {"Ad":[{...}]}, or {"Ad":[]} for an ad
 * the server doesn't know or doesn't show. Each answer counts one view of the ad (its Views key).
 * The ad's optional keys DeliveryPrice, Condition, Link, LatLng, HideEmail and Email fill the
 * delivery price, condition, link, map position and e-mail; the e-mail is otherwise the one of the
 * user with the ad's Phone.
 */
public final class AdDetail implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        JSONArray list = new JSONArray();
        JSONObject ad = published(request.param("C"));
        if (ad != null) {
            synchronized (Data.root()) {
                ad.put("Views", ad.optInt("Views") + 1);
            }
            list.put(detail(ad));
        }
        return Answer.json(new JSONObject().put("Ad", list));
    }

    /** The published ad whose ID is the text id, or null. */
    static JSONObject published(String id) {
        try {
            JSONObject ad = Data.row("Ads", Long.parseLong(id.trim()));
            return ad != null && ad.optInt("Status_ID") == 1 ? ad : null;
        } catch (Exception e) {
            return null;
        }
    }

    static JSONObject detail(JSONObject ad) throws Exception {
        JSONObject o = AdSearch.listedAd(ad);
        o.put("Category_ID", ad.isNull("Category_ID") ? "" : String.valueOf(ad.getLong("Category_ID")));
        o.put("Category_DisplayName", Data.displayName(ad.opt("Category_ID")));
        o.put("DeliveryPrice", ad.isNull("DeliveryPrice") ? "" : AdSearch.priceText(ad, "DeliveryPrice"));
        o.put("Status", ad.optString("Condition"));
        o.put("Phone", ad.optString("Phone"));
        o.put("Email", email(ad));
        o.put("IsNotReleaseEmail", Data.one(ad, "HideEmail"));
        JSONObject city = Data.itemValue("City", ad.optString("City"));
        o.put("City_DisplayName", city == null ? "" : city.optString("DisplayName"));
        o.put("State_DisplayName", Data.displayName(ad.opt("State_ID")));
        o.put("AdCount", String.valueOf(ad.optInt("Views")));
        o.put("Description", ad.optString("Description"));
        o.put("Link", ad.optString("Link"));
        o.put("Shop_ID", ad.isNull("Shop_ID") ? "" : String.valueOf(ad.getLong("Shop_ID")));
        o.put("CF", fields(ad));
        o.put("LatLng", ad.optString("LatLng"));
        o.put("ST", new JSONArray());
        return o;
    }

    private static String email(JSONObject ad) {
        if (!ad.optString("Email").isEmpty()) return ad.optString("Email");
        for (JSONObject user : Data.rows("Users"))
            if (user.optString("Phone").equals(ad.optString("Phone"))) return user.optString("Email");
        return "";
    }

    /**
     * The ad's custom fields of its category and the categories above it, in field order: label and
     * value, a list field's value being the DisplayName of the chosen list value.
     */
    private static JSONArray fields(JSONObject ad) throws Exception {
        JSONArray cf = new JSONArray();
        JSONObject values = ad.optJSONObject("Fields");
        if (values == null || ad.isNull("Category_ID")) return cf;
        long listType = Data.itemValue("FieldType", "FieldType_List").getLong("ID");
        List<JSONObject> defs = new ArrayList<>(Data.rows("tbl_ItemValue_Field"));
        defs.sort(Comparator.comparingInt((JSONObject d) -> d.optInt("OrderIndex")).thenComparingLong(d -> d.optLong("ID")));
        for (JSONObject def : defs) {
            String value = values.optString(def.optString("Name"));
            if (value.isEmpty() || !Data.isUnder(ad.getLong("Category_ID"), def.optLong("Category_ID"))) continue;
            if (def.optLong("FieldType_ID") == listType && value.matches("\\d+")) {
                JSONObject chosen = Data.row("tbl_ListFieldValue", Long.parseLong(value));
                if (chosen != null) value = chosen.optString("DisplayName");
            }
            cf.put(new JSONObject().put("DisplayName", def.optString("DisplayName")).put("Value", value));
        }
        return cf;
    }
}
