/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * CheckGiftUrl endpoint.
 */
package stubserver;

import org.json.JSONObject;

/**
 * CheckGiftUrl: a gift code (Gifts) applied to one extra of an ad (sid): to its invoice fid, or, with
 * fid 3 (no invoice yet), to a new invoice for the extra whose tbl_ItemValue ID is fti. The code comes off
 * the price, once, and an invoice takes one code; an invoice that comes to 0 is paid as PayAd pays it.
 * Answers "1&price&paid&off&paid", or "0" for a code that is unknown or used, an unknown ad or invoice,
 * or an invoice that is paid or has had a code.
 */
public final class AdGift implements Endpoint {

    @Override
    public Answer answer(Request request) throws Exception {
        synchronized (Data.root()) {
            JSONObject gift = null;
            for (JSONObject g : Data.rows("Gifts"))
                if (g.optString("Code").equals(request.param("Code")) && !g.optBoolean("Used")) gift = g;
            long adId = Long.parseLong(request.param("sid", "0")), fid = Long.parseLong(request.param("fid", "0"));
            JSONObject ad = Data.row("Ads", adId);
            if (gift == null || ad == null) return Answer.text("0");
            JSONObject invoice = null;
            if (fid == 3) invoice = AdByPerm.invoice(adId, Long.parseLong(request.param("fti", "0")), true);
            else for (JSONObject f : Data.rows("AdInvoices")) if (f.optLong("ID") == fid && f.optLong("Ad_ID") == adId) invoice = f;
            String answer = take(gift, invoice);
            if (answer != null && invoice.getDouble("Off") >= invoice.getDouble("Price")) PayAd.paid(ad, invoice);
            return Answer.text(answer == null ? "0" : answer);
        }
    }

    /**
     * Takes a gift code off an unpaid invoice that has had none (the app offers one gift an item), once.
     * Answers the app's "1&NetPrice&Covered&Off&Covered", or null when the invoice can't take it; the
     * caller gives an invoice the gift covers what it bought.
     */
    static String take(JSONObject gift, JSONObject invoice) throws Exception {
        if (invoice == null || invoice.getBoolean("IsPaied") || invoice.getLong("GiftID") != 0) return null;
        long off = (long) Math.min(gift.getDouble("Off"), invoice.getDouble("Price"));
        long net = (long) invoice.getDouble("Price") - off;
        invoice.put("Off", off).put("GiftID", gift.getLong("ID"));
        gift.put("Used", true);
        String covered = net <= 0 ? "1" : "0";
        return "1&" + net + "&" + covered + "&" + off + "&" + covered;
    }
}
