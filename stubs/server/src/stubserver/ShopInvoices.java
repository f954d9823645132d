/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * ShopExtendUrl, CheckGiftShopUrl, PayShopUrl and ShopFactorUrl endpoints.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paying for a shop and its extras: ShopExtendUrl (ShopID, ExpireDate_No 1..4: an unpaid invoice for
 * an extension of 3, 6, 9 or 12 months; "1" or "0"), CheckGiftShopUrl (Code, sid, fid, fti: a gift code
 * of ShopGifts taken off the invoice fid, or off a new one for item fti when fid is 2;
 * "1&NetPrice&IsPaid&Off&Done" or "0"), PayShopUrl (C, PayItems "Cost_Shop;Cost_Link;...": the
 * billing stand-in's page for the shop's unpaid invoices of those kinds, which are paid when it
 * answers paid) and ShopFactorUrl (the extras' prices for the shop form).
 */
public final class ShopInvoices implements Endpoint {
    private final String job;

    public ShopInvoices(String job) {
        this.job = job;
    }

    @Override
    public Answer answer(Request request) throws Exception {
        if (job.equals("prices")) {
            JSONObject p = new JSONObject();
            for (String kind : new String[] {"Link", "Vip", "SpecialType"})
                p.put(kind, ShopRows.price(ShopRows.extra(kind)));
            return Answer.json(new JSONObject().put("Shop", new JSONArray().put(p)));
        }
        synchronized (Data.root()) {
            if (job.equals("extend")) return Answer.text(extend(request));
            if (job.equals("gift")) return Answer.text(gift(request));
            JSONObject shop = ShopDetail.byId(request.param("C", ""));
            if (shop != null)
                for (String cost : request.param("PayItems", "").split(";")) {
                    String kind = cost.replace("Cost_", "").replace("Shop", "Extend");
                    JSONObject f = ShopRows.last(shop, kind);
                    if ((f == null || f.getBoolean("IsPaied")) && (kind.equals("Link") || kind.equals("Vip")))
                        f = ShopRows.invoice(shop, ShopRows.extra(kind));
                    if (f != null && !f.getBoolean("IsPaied") && Billing.paid()) ShopRows.paid(shop, f);
                }
            return Billing.page("http://ExitApp1", "http://ExitApp0");
        }
    }

    private static String extend(Request request) throws Exception {
        JSONObject shop = ShopDetail.byId(request.param("ShopID", ""));
        int n;
        try {
            n = Integer.parseInt(request.param("ExpireDate_No", ""));
        } catch (NumberFormatException e) {
            return "0";
        }
        long item = ShopRows.itemId(ShopRows.EXTEND, ShopRows.EXTEND + 3 * n);
        if (shop == null || item < 0) return "0";
        JSONObject f = ShopRows.last(shop, "Extend");
        if (f == null || f.getBoolean("IsPaied") || f.getLong("GiftID") != 0) f = ShopRows.invoice(shop, item);
        f.put("ItemID", item).put("Price", ShopRows.price(item));
        return "1";
    }

    private static String gift(Request request) throws Exception {
        JSONObject shop = ShopDetail.byId(request.param("sid", "")), gift = null;
        for (JSONObject g : Data.rows("ShopGifts"))
            if (g.optString("Code").equals(request.param("Code")) && !g.optBoolean("Used")) gift = g;
        if (shop == null || gift == null) return "0";
        JSONObject f = null;
        for (JSONObject r : ShopRows.of("ShopFactors", shop)) if (r.optString("ID").equals(request.param("fid"))) f = r;
        String kind = ShopRows.kind(Long.parseLong(request.param("fti", "0")));
        if (f == null && "2".equals(request.param("fid")) && (kind.equals("Link") || kind.equals("Vip")))
            f = ShopRows.invoice(shop, Long.parseLong(request.param("fti")));
        String answer = AdGift.take(gift, f);
        if (answer != null && f.getDouble("Off") >= f.getDouble("Price")) ShopRows.paid(shop, f);
        return answer == null ? "0" : answer;
    }
}
