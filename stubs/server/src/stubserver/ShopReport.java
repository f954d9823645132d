/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * SaveReportShop endpoint.
 */
package stubserver;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SaveReportShop: a multipart POST of Shop_ID, ReportShopType_ID (a ReportShop tbl_ItemValue ID)
 * and ReportShop_Other (URL-encoded free text, sent for the "other" reason). A report of a known
 * shop with a ReportShop reason is kept as a new row of the ShopReports table and answered "1";
 * anything else is answered "0".
 */
public final class ShopReport implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        if (!request.method.equals("POST")) return Answer.status(405, "POST only");
        JSONObject shop = ShopDetail.byId(request.param("Shop_ID", ""));
        JSONObject reason = ShopDetail.row("tbl_ItemValue", request.param("ReportShopType_ID", ""));
        if (shop == null || reason == null || reason.optLong("Item_ID") != Data.itemId("ReportShop"))
            return Answer.text("0");
        JSONObject row = new JSONObject()
                .put("Shop_ID", shop.getLong("ID"))
                .put("ReportShopType_ID", reason.getLong("ID"))
                .put("ReportShop_Other", request.decoded("ReportShop_Other"))
                .put("Added", Data.timeFormat().format(new Date()));
        synchronized (Data.root()) {
            if (!Data.root().has("ShopReports")) Data.root().put("ShopReports", new JSONArray());
            Data.root().getJSONArray("ShopReports").put(row);
        }
        return Answer.text("1");
    }
}
