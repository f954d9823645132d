/*
 * A stand-in for Google's reverse geocoding (the app's GoogleAPIUrl, read by GoogleMap.GPTask): an
 * outside service that is not rebuilt here. It answers from the seed's cities and states (their Lat
 * and Lng).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GoogleAPIUrl?latlng=<lat>,<lng>[&language=fa]: {"status","results":[{"address_components":[...]}]}
 * with the nearest city (within 50 km) as locality and its nearest state as route, named by Name, or
 * by DisplayName with language=fa; no results farther away.
 */
public final class Geocode implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        String[] p = request.param("latlng", "").split(",");
        // A missing or malformed latlng throws here, where Google answers with the status
        // INVALID_REQUEST.
        double lat = Double.parseDouble(p[0]), lng = Double.parseDouble(p[1]);
        String key = "fa".equals(request.param("language")) ? "DisplayName" : "Name";
        JSONObject city = nearest(Data.itemId("City"), -1, lat, lng);
        JSONArray results = new JSONArray();
        if (city != null && distanceKm(city, lat, lng) <= 50) {
            JSONArray parts = new JSONArray();
            JSONObject state = nearest(Data.itemId("State"), city.getLong("ID"), lat, lng);
            // The state is typed route here, unlike Google, which uses route for a street and
            // administrative_area_level_1 for a province.
            if (state != null) parts.put(part(state.getString(key), "route"));
            parts.put(part(city.getString(key), "locality", "political"));
            parts.put(part("fa".equals(request.param("language")) ? "ایران" : "Iran", "country", "political"));
            results.put(new JSONObject().put("address_components", parts));
        }
        return Answer.json(new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results));
    }

    /** The row of the item (under parent, unless -1) with coordinates nearest to the point. */
    static JSONObject nearest(long item, long parent, double lat, double lng) {
        JSONObject best = null;
        for (JSONObject r : Data.rows("tbl_ItemValue")) {
            if (r.optLong("Item_ID") != item || !r.has("Lat") || (parent != -1 && r.optLong("Parent_ID") != parent)) continue;
            if (best == null || distanceKm(r, lat, lng) < distanceKm(best, lat, lng)) best = r;
        }
        return best;
    }

    static double distanceKm(JSONObject r, double lat, double lng) {
        return ShopsOnMap.km(r.optDouble("Lat"), r.optDouble("Lng"), lat, lng);
    }

    private static JSONObject part(String name, String... types) throws Exception {
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", new JSONArray(types));
    }
}
