package stubserver;

import org.json.JSONObject;

/**
 * CheckGiftUrl: a gift code (Gifts) applied to one extra of an ad (sid): to its invoice fid, or, with
 * fid 3 (no invoice yet), to a new invoice for the extra whose tbl_ItemValue ID is fti. The code comes off
 * the price, once; an invoice that comes to 0 is paid. Answers "1&price&paid&off&paid", or "0" for a code
 * that is unknown or used, an unknown ad or invoice.
 */
public final class AdGift implements Endpoint {

    @Override
    public Answer answer(Request request) throws Exception {
        synchronized (Data.root()) {
            JSONObject gift = null;
            for (JSONObject g : Data.rows("Gifts"))
                if (g.optString("Code").equals(request.param("Code")) && !g.optBoolean("Used")) gift = g;
            long adId = Long.parseLong(request.param("sid", "0")), fid = Long.parseLong(request.param("fid", "0"));
            if (gift == null || Data.row("Ads", adId) == null) return Answer.text("0");
            JSONObject invoice = null;
            if (fid == 3) invoice = AdByPerm.invoice(adId, Long.parseLong(request.param("fti", "0")), true);
            else for (JSONObject f : Data.rows("AdInvoices")) if (f.optLong("ID") == fid && f.optLong("Ad_ID") == adId) invoice = f;
            if (invoice == null) return Answer.text("0");
            double price = invoice.getDouble("Price");
            double off = Math.min(price, invoice.getDouble("Off") + gift.getDouble("Off"));
            invoice.put("Off", off).put("GiftID", gift.getLong("ID")).put("IsPaied", invoice.getBoolean("IsPaied") || off >= price);
            gift.put("Used", true);
            String paid = invoice.getBoolean("IsPaied") ? "1" : "0";
            return Answer.text("1&" + (long) (price - off) + "&" + paid + "&" + (long) off + "&" + paid);
        }
    }
}
