/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * getSiteAdUrl and DisplayUrl endpoints.
 */
package stubserver;

import org.json.JSONObject;

/**
 * The ad's web page, as HTML: getSiteAdUrl/<title>/?C=<ad ID>&mobile=1 (the page AdDisplay shows
 * in its WebView; any title is accepted) and DisplayUrl/Ad/<ad ID> (the link AdDisplay shares).
 * 404 for an ad the server doesn't show.
 */
public final class AdPage implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        String id = request.segments.get(0).equals("DisplayUrl")
                ? request.segments.get(request.segments.size() - 1) : request.param("C", "");
        JSONObject ad = AdDetail.published(id);
        if (ad == null) return Answer.text(404, "text/html; charset=utf-8", "<html><body>آگهی یافت نشد.</body></html>");
        JSONObject o = AdDetail.detail(ad);
        String html = "<html><head><meta charset=\"utf-8\"><title>" + Answer.escape(o.getString("Subject")) + "</title></head>"
                + "<body dir=\"rtl\"><h1>" + Answer.escape(o.getString("Subject")) + "</h1><p>" + Answer.escape(o.getString("Price"))
                + "</p><p>" + Answer.escape(o.getString("City_DisplayName")) + "</p><p>" + Answer.escape(o.getString("Description"))
                + "</p></body></html>";
        return Answer.text(200, "text/html; charset=utf-8", html);
    }
}
