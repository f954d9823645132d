/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * PayUrl, GetZOrderUrl and SaveZOrderUrl endpoints.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop owner's side of zero-pay orders (the Orders table that ZPayOrders fills), one instance
 * per address:
 * <ul>
 * <li>PayUrl: {"Orders":[...]}, the paid orders of Shop_ID whose OrderStatus is the one asked,
 * newest first, 25 a page, [] past the end.</li>
 * <li>GetZOrderUrl: {"Order":[one order's details]} by zOrder_ID; [] when unknown.</li>
 * <li>SaveZOrderUrl: sets an order's OrderStatus (0 awaiting shipment, 1 shipped, 2 cancelled) and
 * OrderComment; "1" when done, "0" for an unknown order or status.</li>
 * </ul>
 */
public final class ShopSales implements Endpoint {
    public static final int PAGE_SIZE = 25;
    private final String name;

    public ShopSales(String name) {
        this.name = name;
    }

    @Override
    public Answer answer(Request request) throws Exception {
        synchronized (Data.root()) {
            if (name.equals("PayUrl")) return Answer.json(new JSONObject().put("Orders", list(request)));
            JSONObject order = Data.row("Orders", Long.parseLong(request.param("zOrder_ID", "0")));
            if (name.equals("GetZOrderUrl"))
                return Answer.json(new JSONObject().put("Order", order == null ? new JSONArray() : new JSONArray().put(details(order))));
            int status = Integer.parseInt(request.param("OrderStatus", "-1"));
            if (order == null || status < 0 || status > 2) return Answer.text("0");
            order.put("OrderStatus", status).put("OrderComment", request.decoded("OrderComment"));
            return Answer.text("1");
        }
    }

    private static JSONArray list(Request request) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : Data.rows("Orders"))
            if (r.optBoolean("IsPaied") && r.optString("Shop_ID").equals(request.param("Shop_ID"))
                    && r.optString("OrderStatus").equals(request.param("OrderStatus"))) found.add(r);
        Collections.reverse(found);
        JSONArray list = new JSONArray();
        for (JSONObject r : Data.page(found, request.pageIndex(), PAGE_SIZE)) {
            JSONObject ad = Data.row("Ads", r.getLong("Ad_ID"));
            list.put(new JSONObject().put("ID", r.getLong("ID")).put("Subject", ad.getString("Subject"))
                    .put("quantity", r.optString("Quantity")).put("TotalPrice", ZPayOrders.toman(ZPayOrders.total(r)))
                    .put("SaleDate", ZPayOrders.date(r, "PaidAt")).put("Url", ZPayOrders.adImage(ad)));
        }
        return list;
    }

    private static JSONObject details(JSONObject r) throws Exception {
        JSONObject o = new JSONObject().put("ID", r.getLong("ID")).put("OrderStatus", r.optInt("OrderStatus"));
        for (String key : new String[] {"OrderComment", "GUID", "NameFamily", "Phone", "Email", "PostalCode", "Address", "Note"})
            o.put(key, r.optString(key));
        return o.put("Price", ZPayOrders.toman(r.getLong("Price"))).put("Quantity", r.optString("Quantity"))
                .put("DeliveryPrice", ZPayOrders.toman(r.getLong("DeliveryPrice")))
                .put("TotalPrice", ZPayOrders.toman(ZPayOrders.total(r)));
    }
}
