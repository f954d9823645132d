/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * AdbyPermUrl endpoint.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AdbyPermUrl (Code=): the owner's view of one ad, found by its permission code ({"Ad":[ad]}, or
 * {"Ad":[]}), whatever its status: AdUrl's fields, daily visits (ST), the paid extras' prices (I*_ID,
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

    /** AdUrl's answer for the ad, with what only its owner sees. */
    static JSONObject ad(JSONObject ad) throws Exception {
        long id = ad.getLong("ID");
        JSONObject o = AdDetail.detail(ad);
        // The chart: the days in Visits, then today's views (those AdUrl counts).
        JSONArray visits = ad.optJSONArray("Visits") == null ? new JSONArray() : ad.optJSONArray("Visits");
        JSONArray st = new JSONArray();
        long count = ad.optInt("Views");
        for (int i = 0; i < visits.length(); i++) {
            st.put(visits.getJSONObject(i));
            count += visits.getJSONObject(i).getLong("Y");
        }
        if (ad.optInt("Views") > 0) st.put(new JSONObject().put("X", "امروز").put("Y", ad.optInt("Views")));
        o.put("ST", st).put("AdCount", String.valueOf(count));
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
        o.put("City", ad.optString("City")).put("AMsg", ad.isNull("AMsg") ? "" : ad.optString("AMsg"));
        return o;
    }

    /** The price of the extra whose tbl_ItemValue ID is itemId, or -1 when it is none. */
    static double price(long itemId) {
        return Data.price("AdExtras", itemId);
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
