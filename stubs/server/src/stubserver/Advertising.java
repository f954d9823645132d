/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * AdvertiseUrl endpoint.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AdvertiseUrl?ID=<place>: the banners of that advertising place (the app asks for place 1, Home's
 * top banner), {"Advertising":[{"ID","Url","Link"}]} from the seed's Advertising rows whose Place
 * is the one asked for; [] when none. Url is the banner picture, AdvertiseUrl/<ID>.png, drawn here;
 * Link is the seed's relative Link on the server base ("" when none).
 */
public final class Advertising implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        if (request.segments.size() == 2) return banner(request.segments.get(1));
        JSONArray list = new JSONArray();
        String place = request.param("ID", "");
        for (JSONObject row : Data.rows("Advertising")) {
            if (!String.valueOf(row.optLong("Place")).equals(place.trim())) continue;
            String link = row.optString("Link", "");
            list.put(new JSONObject()
                    .put("ID", row.getLong("ID"))
                    .put("Url", "AdvertiseUrl/" + row.getLong("ID") + ".png")
                    .put("Link", link.isEmpty() ? "" : StubServer.base() + link));
        }
        return Answer.json(new JSONObject().put("Advertising", list));
    }

    private static Answer banner(String file) throws Exception {
        if (!file.endsWith(".png")) return Answer.status(404, "no such banner");
        try {
            long id = Long.parseLong(file.replace(".png", ""));
            if (Data.row("Advertising", id) != null) return Answer.png(Images.draw(720, 120, id, false));
        } catch (NumberFormatException e) {
            // not a banner ID
        }
        return Answer.status(404, "no such banner");
    }
}
