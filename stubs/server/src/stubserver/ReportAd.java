/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * SaveReportAd endpoint.
 */
package stubserver;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SaveReportAd (POST Ad_ID, ReportAdType_ID, ReportAd_Other URL-encoded): keeps a report of a shown
 * ad in the ReportAds table and answers 1; answers 0 when the ad is unknown, the reason is not one
 * of the ReportAd values, or the "other" reason comes without a text.
 */
public final class ReportAd implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        JSONObject ad = AdDetail.published(request.param("Ad_ID", ""));
        JSONObject reason = null;
        try {
            reason = Data.row("tbl_ItemValue", Long.parseLong(request.param("ReportAdType_ID", "").trim()));
        } catch (NumberFormatException e) {
            // no reason sent
        }
        String text = request.decoded("ReportAd_Other").trim();
        if (ad == null || reason == null || reason.optLong("Item_ID") != Data.itemId("ReportAd")
                || reason.optString("Name").equals("ReportAd_Other") && text.isEmpty())
            return Answer.text("0");
        synchronized (Data.root()) {
            JSONArray reports = Data.root().optJSONArray("ReportAds");
            if (reports == null) Data.root().put("ReportAds", reports = new JSONArray());
            reports.put(new JSONObject().put("Ad_ID", ad.getLong("ID")).put("ReportAdType_ID", reason.getLong("ID"))
                    .put("Text", text));
        }
        return Answer.text("1");
    }
}
