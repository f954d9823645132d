/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * AndroidLastVersionUrl and DownloadUrl endpoints.
 */
package stubserver;

import org.json.JSONObject;

/**
 * AndroidLastVersionUrl: plain text "v<version>&<title>&<html>" from the seed's LastVersion (the app
 * splits it at '&' and needs exactly three parts). DownloadUrl: the page Home's new-version dialog
 * shows, with the same title and notes and a link to that version's package
 * (app_FileUrlNameNext/<version>.apk), which the app opens outside its WebView.
 */
public final class LastVersion implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        JSONObject v = Data.root().getJSONObject("LastVersion");
        if (request.segments.get(0).equals("DownloadUrl"))
            return Answer.text(200, "text/html; charset=utf-8", "<html><body dir=\"rtl\"><h3>" + v.getString("Title")
                    + "</h3><p>" + v.getString("Html") + "</p><a href=\"" + StubServer.base() + "app_FileUrlNameNext/"
                    + v.getString("Version") + ".apk\">" + v.getString("Version") + "</a></body></html>");
        return Answer.text(v.getString("Version") + "&" + v.getString("Title") + "&" + v.getString("Html"));
    }
}
