/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: the
 * shops' own web pages, its fallback route.
 */
package stubserver;

import org.json.JSONObject;

/**
 * <shop Name>/?mobile=1 (SiteAddress + Name): a shop's own web page, which ShopDisplay shows in its
 * WebView: the shop's subject, comment, address and the subjects of its published ads, as HTML.
 * Registered as the fallback route: a path whose first segment is no shop's Name is 404.
 */
public final class ShopSite implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        JSONObject shop = request.segments.size() == 1 ? ShopDetail.byName(request.segments.get(0)) : null;
        if (shop == null) return Answer.status(404, "no such page");
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(Answer.escape(shop.getString("Subject"))).append("</title></head><body dir=\"rtl\"><h1>")
                .append(Answer.escape(shop.getString("Subject"))).append("</h1><p>").append(Answer.escape(shop.optString("Comment")))
                .append("</p><p>").append(Answer.escape(shop.optString("Address"))).append("</p><ul>");
        for (JSONObject ad : Data.rows("Ads"))
            if (ad.optInt("Status_ID") == 1 && !ad.isNull("Shop_ID") && ad.optLong("Shop_ID") == shop.getLong("ID"))
                html.append("<li>").append(Answer.escape(ad.optString("Subject"))).append("</li>");
        return Answer.text(200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString());
    }
}
