/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * GetZStatisticUrl endpoint.
 */
package stubserver;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GetZStatisticUrl, Shop_ID = the shop: {"Data":[...]} from its ads, paid Orders and ShopVisits: the
 * highest and lowest price of its ads, sales amount and page visits by day, and per ad (most first)
 * the count sold, the amount sold, the views and the stock after its last sale. {"Data":[]} for no
 * such shop.
 */
public final class ShopStatistic implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        JSONObject shop = ShopDetail.byId(request.param("Shop_ID", ""));
        JSONArray data = new JSONArray();
        if (shop != null) {
            DecimalFormat money = new DecimalFormat("#,###");
            long max = -1, min = -1;
            for (JSONObject ad : Data.rows("Ads"))
                if (ad.optLong("Shop_ID") == shop.getLong("ID") && !ad.isNull("Price")) {
                    long p = ad.getLong("Price");
                    max = Math.max(max, p);
                    min = min < 0 ? p : Math.min(min, p);
                }
            Map<String, Double> byDay = new TreeMap<>(), visits = new TreeMap<>();
            Map<String, Double> sold = new TreeMap<>(), amount = new TreeMap<>(), views = new TreeMap<>(), stock = new TreeMap<>();
            for (JSONObject s : ShopRows.sales(shop)) {
                String ad = subject(s);
                double sum = s.getDouble("Quantity") * s.getDouble("Price");
                byDay.merge(s.optString("PaidAt", s.optString("Added")).substring(0, 8), sum, Double::sum);
                sold.merge(ad, s.getDouble("Quantity"), Double::sum);
                amount.merge(ad, sum, Double::sum);
                if (s.has("Stock")) stock.put(ad, s.getDouble("Stock"));
            }
            for (JSONObject v : ShopRows.of("ShopVisits", shop))
                (v.isNull("Ad_ID") ? visits : views).merge(v.isNull("Ad_ID") ? v.getString("Day") : subject(v),
                        v.getDouble("Count"), Double::sum);
            data.put(new JSONObject().put("MaxPrice", max < 0 ? "----" : money.format(max))
                    .put("MinPrice", min < 0 ? "----" : money.format(min))
                    .put("Price", points(byDay, false)).put("Count", points(visits, false))
                    .put("PurcheseAds", points(sold, true)).put("PurchesePriceAds", points(amount, true))
                    .put("CountAds", points(views, true)).put("QuantityAds", points(stock, true)));
        }
        return Answer.json(new JSONObject().put("Data", data));
    }

    private static String subject(JSONObject row) {
        JSONObject ad = Data.row("Ads", row.optLong("Ad_ID"));
        return ad == null ? String.valueOf(row.optLong("Ad_ID")) : ad.optString("Subject");
    }

    /** Label and Value pairs, by day (labelled MM/dd) or, for the pies, the biggest first. */
    private static JSONArray points(Map<String, Double> values, boolean biggestFirst) throws Exception {
        List<Map.Entry<String, Double>> list = new ArrayList<>(values.entrySet());
        if (biggestFirst) list.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        JSONArray a = new JSONArray();
        for (Map.Entry<String, Double> e : list) {
            String label = biggestFirst ? e.getKey() : e.getKey().substring(4, 6) + "/" + e.getKey().substring(6, 8);
            a.put(new JSONObject().put("Label", label).put("Value", biggestFirst ? (Object) e.getValue() : (Object) e.getValue().longValue()));
        }
        return a;
    }
}
