/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * PayAdUrl endpoint.
 */
package stubserver;

import org.json.JSONObject;

/**
 * PayAdUrl (C=ad, PayItems=Cost_Link;Cost_Vip;...): the payment page for an ad's extras, served by the
 * billing stand-in (Billing), which answers unpaid (http://ExitApp0). Only when a test has it answer paid
 * (http://ExitApp1) are the ad's invoices for those extras made and paid (paid).
 */
public final class PayAd implements Endpoint {

    @Override
    public Answer answer(Request request) throws Exception {
        JSONObject ad = Data.row("Ads", Long.parseLong(request.param("C", "0")));
        if (ad == null) return Answer.status(404, "no such ad");
        if (Billing.paid()) {
            synchronized (Data.root()) {
                for (String item : request.param("PayItems", "").split(";"))
                    for (String[] extra : AdByPerm.EXTRAS) {
                        JSONObject value = Data.itemValue("FactorAds", extra[1]);
                        if (!extra[2].equals(item) || value == null) continue;
                        JSONObject invoice = AdByPerm.invoice(ad.getLong("ID"), value.getLong("ID"), true);
                        if (invoice != null) paid(ad, invoice);
                    }
            }
        }
        return Billing.page("http://ExitApp1", "http://ExitApp0");
    }

    /** Marks the ad's invoice paid and gives the ad what it bought: VIP, or the link that waited on the invoice. */
    static void paid(JSONObject ad, JSONObject invoice) throws Exception {
        invoice.put("IsPaied", true);
        if (invoice.getLong("ItemID") == AdForm.itemId("FactorAdsVip")) ad.put("IsVip", true);
        if (invoice.has("Link")) ad.put("Link", invoice.get("Link"));
    }
}
