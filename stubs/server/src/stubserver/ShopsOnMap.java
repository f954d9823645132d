/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * ShopsOnMapUrl endpoint.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ShopsOnMapUrl?[JP=1&]Lat=..&Lng=..[&filters]: the shops with a position (Lat, Lng in their
 * Shops row) that pass the ShopsUrl filters (ShopSearch), nearest to the point first, as
 * {"Shops":[{"ID","Subject","LogoUrl","Lat","Lng"}]} (LogoUrl null for no logo, as ShopDisplayMap reads it).
 * JP=1 asks for all of them; without it only those within RADIUS_KM of the point (the map's distance filter).
 */
public final class ShopsOnMap implements Endpoint {
    static final double RADIUS_KM = 3;

    @Override
    public Answer answer(Request request) throws Exception {
        double lat = Double.parseDouble(request.param("Lat", "0")), lng = Double.parseDouble(request.param("Lng", "0"));
        boolean all = "1".equals(request.param("JP"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject shop : Data.rows("Shops"))
            if (shop.has("Lat") && shop.has("Lng") && ShopSearch.matches(shop, request)
                    && (all || km(lat, lng, shop.getDouble("Lat"), shop.getDouble("Lng")) <= RADIUS_KM))
                found.add(shop);
        found.sort((a, b) -> Double.compare(km(lat, lng, a.optDouble("Lat"), a.optDouble("Lng")),
                km(lat, lng, b.optDouble("Lat"), b.optDouble("Lng"))));
        JSONArray list = new JSONArray();
        for (JSONObject shop : found)
            list.put(new JSONObject().put("ID", shop.getLong("ID")).put("Subject", shop.getString("Subject"))
                    .put("LogoUrl", shop.optBoolean("Logo") ? ShopSearch.logoUrl(shop) : JSONObject.NULL).put("Lat", shop.getDouble("Lat")).put("Lng", shop.getDouble("Lng")));
        return Answer.json(new JSONObject().put("Shops", list));
    }

    /** The great-circle distance between two points, in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
