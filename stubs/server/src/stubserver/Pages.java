/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * RuleUrl, HelpUrl and SupportUrl endpoints.
 */
package stubserver;

import org.json.JSONObject;

/**
 * RuleUrl, HelpUrl (Rules) and SupportUrl?pt=1..4 (Support): the HTML pages the app shows in a
 * WebView, each built from the seed's Pages row named by the address and, for SupportUrl, its pt;
 * the version page (pt 4) adds the seed's LastVersion. A page the seed lacks is a 404.
 */
public final class Pages implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        String name = request.segments.get(0) + request.param("pt", "");
        for (JSONObject page : Data.rows("Pages")) {
            if (!name.equals(page.optString("Name"))) continue;
            String body = "<h1>" + page.getString("Title") + "</h1>" + page.getString("Html");
            if (name.equals("SupportUrl4")) {
                JSONObject v = Data.root().getJSONObject("LastVersion");
                body += "<p>" + v.getString("Version") + ": " + v.getString("Title") + "</p>" + v.getString("Html");
            }
            return Answer.text(200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>"
                    + page.getString("Title") + "</title></head><body dir=\"rtl\">" + body + "</body></html>");
        }
        return Answer.status(404, "no page " + name);
    }
}
