/*
 * A stand-in for Google's directions service (directions/json, asked by GoogleMap.DirectionsParser):
 * an outside service that is not rebuilt here.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * directions/json?origin=lat,lng&destination=lat,lng&mode=driving|walking: the directions
 * service's stand-in (DirectionsParser asks it). It computes a route between the two points: on
 * foot the straight line, by car along a street grid (north or south first, then east or west),
 * as {"status":"OK","routes":[{"legs":[{"steps":[{"polyline":{"points":<encoded>}}, ...]}]}]}, each
 * step an encoded polyline of points about every 100 m. A missing or bad point or mode gives
 * {"status":"INVALID_REQUEST","routes":[]}.
 */
public final class Directions implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        double[] from = point(request.param("origin")), to = point(request.param("destination"));
        String mode = request.param("mode", "driving");
        JSONObject answer = new JSONObject().put("routes", new JSONArray());
        // Only driving and walking are served here, so bicycling or transit gives INVALID_REQUEST
        // in this stub, unlike Google's service, which plans routes for both.
        if (from == null || to == null || !(mode.equals("driving") || mode.equals("walking")))
            return Answer.json(answer.put("status", "INVALID_REQUEST"));
        JSONArray steps = new JSONArray();
        if (mode.equals("walking")) {
            steps.put(step(from, to));
        } else {
            double[] corner = {to[0], from[1]};
            steps.put(step(from, corner)).put(step(corner, to));
        }
        JSONObject leg = new JSONObject().put("steps", steps);
        answer.getJSONArray("routes").put(new JSONObject().put("legs", new JSONArray().put(leg)));
        return Answer.json(answer.put("status", "OK"));
    }

    private static double[] point(String text) {
        try {
            String[] p = text.split(",");
            return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (Exception e) {
            return null;
        }
    }

    /** One straight step from a to b, with points about every 100 m. */
    private static JSONObject step(double[] a, double[] b) throws Exception {
        int n = Math.max(1, (int) Math.ceil(ShopsOnMap.km(a[0], a[1], b[0], b[1]) * 10));
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= n; i++)
            points.add(new double[] {a[0] + (b[0] - a[0]) * i / n, a[1] + (b[1] - a[1]) * i / n});
        // Each step carries only its polyline here; Google's steps also give distance, duration,
        // start and end locations and instructions, and its legs their own distance and duration.
        return new JSONObject().put("polyline", new JSONObject().put("points", encode(points)));
    }

    /**
     * The encoded polyline format: each coordinate's change from the previous point, in units of
     * 1e-5 degree, zig-zag signed, written in 5-bit chunks (low first, 0x20 for "more"), plus 63.
     */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            chunk(out, lat - lastLat);
            chunk(out, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void chunk(StringBuilder out, long delta) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
