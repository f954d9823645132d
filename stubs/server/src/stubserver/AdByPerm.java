package stubserver;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AdbyPermUrl (Code=): the owner's view of one ad, found by its permission code ({"Ad":[ad]}, or
 * {"Ad":[]}): its fields, custom fields, position, daily visits (ST), the paid extras' prices (I*_ID,
 * I*_Price from AdExtras) and its invoices for them (fLink, fVip, fPromotion, fAdToShop from AdInvoices),
 * moderation status and note. The invoice helpers are shared with CheckGiftUrl and PayAdUrl.
 */
public final class AdByPerm implements Endpoint {
    /** The extras: key in the answer, tbl_ItemValue Name, and PayItems name. */
    static final String[][] EXTRAS = {{"AdToShop", "FactorAdsExtraToShop", "Cost_Ad"}, {"Link", "FactorAdsLinkUrl", "Cost_Link"},
            {"Vip", "FactorAdsVip", "Cost_Vip"}, {"Promotion", "FactorAdsPromotion", "Cost_Promotion"}};

    @Override
    public Answer answer(Request request) throws Exception {
        JSONArray found = new JSONArray();
        for (JSONObject ad : Data.rows("Ads"))
            if (MyAdsList.code(ad).equals(request.param("Code"))) found.put(ad(ad));
        return Answer.json(new JSONObject().put("Ad", found));
    }

    static JSONObject ad(JSONObject ad) throws Exception {
        long id = ad.getLong("ID");
        JSONObject o = new JSONObject().put("ID", id).put("Subject", ad.getString("Subject"));
        o.put("IsVip", Data.one(ad, "IsVip")).put("hasShop", ad.isNull("Shop_ID") ? "false" : "true");
        o.put("hasZPay", Data.trueFalse(ad, "ZPay")).put("CreateDate", AdSearch.age(Data.added(ad)));
        String price = AdSearch.priceText(ad, "Price");
        o.put("Price", price).put("PriceRaw", ad.isNull("OldPrice") ? price : AdSearch.priceText(ad, "OldPrice"));
        o.put("DeliveryPrice", ad.isNull("DeliveryPrice") ? "" : AdSearch.priceText(ad, "DeliveryPrice"));
        o.put("Status", text(ad, "Status")).put("Phone", text(ad, "Phone")).put("Email", text(ad, "Email"));
        o.put("IsNotReleaseEmail", Data.one(ad, "IsNotReleaseEmail"));
        JSONObject city = Data.itemValue("City", ad.optString("City"));
        o.put("City_DisplayName", city == null ? "" : city.optString("DisplayName"));
        o.put("State_DisplayName", Data.displayName(ad.opt("State_ID")));
        JSONArray visits = ad.optJSONArray("Visits") == null ? new JSONArray() : ad.optJSONArray("Visits");
        long count = 0;
        for (int i = 0; i < visits.length(); i++) count += visits.getJSONObject(i).getLong("Y");
        o.put("AdCount", String.valueOf(count)).put("Description", text(ad, "Description")).put("Link", text(ad, "Link"));
        o.put("Shop_ID", ad.isNull("Shop_ID") ? "" : ad.optString("Shop_ID"));
        o.put("CF", fields(ad.optJSONObject("Fields"))).put("LatLng", text(ad, "LatLng")).put("ST", visits);
        for (String[] extra : EXTRAS) {
            JSONObject item = Data.itemValue("FactorAds", extra[1]);
            long itemId = item == null ? 0 : item.getLong("ID");
            o.put("I" + extra[0] + "_ID", itemId).put("I" + extra[0] + "_Price", Math.max(0, price(itemId)));
            JSONArray invoices = new JSONArray();
            JSONObject invoice = invoice(id, itemId, false);
            if (invoice != null) invoices.put(invoice);
            o.put("f" + extra[0], invoices);
        }
        o.put("Status_ID", ad.isNull("Status_ID") ? "" : ad.optString("Status_ID"));
        o.put("City", ad.optString("City")).put("AMsg", text(ad, "AMsg"));
        return o;
    }

    static String text(JSONObject row, String key) {
        return row.isNull(key) ? "" : row.optString(key);
    }

    /** The custom fields ({Name: value}) as [{DisplayName, Value}], a list field's value by its DisplayName. */
    static JSONArray fields(JSONObject values) throws Exception {
        JSONArray result = new JSONArray();
        if (values == null) return result;
        for (Iterator<String> names = values.keys(); names.hasNext(); ) {
            String name = names.next(), value = values.optString(name);
            for (JSONObject field : Data.rows("tbl_ItemValue_Field")) {
                if (!name.equals(field.optString("Name"))) continue;
                if (field.optLong("FieldType_ID") == 1)
                    for (JSONObject v : Data.rows("tbl_ListFieldValue"))
                        if (value.equals(v.optString("ID"))) value = v.optString("DisplayName");
                result.put(new JSONObject().put("DisplayName", field.optString("DisplayName")).put("Value", value));
                break;
            }
        }
        return result;
    }

    /** The price of the extra whose tbl_ItemValue ID is itemId, or -1 when it is none. */
    static double price(long itemId) {
        JSONObject item = Data.row("tbl_ItemValue", itemId);
        for (JSONObject extra : Data.rows("AdExtras"))
            if (item != null && extra.optString("Name").equals(item.optString("Name"))) return extra.optDouble("Price");
        return -1;
    }

    /** The ad's invoice for that extra; when there is none and create is set, a new unpaid one. */
    static JSONObject invoice(long adId, long itemId, boolean create) throws Exception {
        synchronized (Data.root()) {
            long next = 500;
            for (JSONObject f : Data.rows("AdInvoices")) {
                if (f.optLong("Ad_ID") == adId && f.optLong("ItemID") == itemId) return f;
                next = Math.max(next, f.optLong("ID") + 1);
            }
            if (!create || price(itemId) < 0) return null;
            JSONObject f = new JSONObject().put("ID", next).put("Ad_ID", adId).put("ItemID", itemId).put("Price", price(itemId))
                    .put("Off", 0).put("IsPaied", false).put("GiftID", 0).put("OrderID", 0);
            if (!Data.root().has("AdInvoices")) Data.root().put("AdInvoices", new JSONArray());
            Data.root().getJSONArray("AdInvoices").put(f);
            return f;
        }
    }
}
