/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * ZPaySaveShoppingUrl, GetBuyerUrl, ZOrderPayUrl and GetFactorZPUrl endpoints.
 */
package stubserver;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The buyer's side of zero-pay orders, one instance per address:
 * <ul>
 * <li>ZPaySaveShoppingUrl: places an order of one ad (quantity 1, the ad's delivery price) that has ZPay on,
 * a price, and the posted Shop_ID; keeps it in the Orders table and answers the ten '&amp;' fields
 * ZOrder_ID, ZUser_ID (the shop's zero-pay account: the shop's ID), Price, DeliveryPrice, quantity,
 * logoUrl, imageUrl, Ad_Subject, Shop_Subject, Date, each %-encoded; anything else answers "0".</li>
 * <li>GetBuyerUrl: Email, NameFamily, PostalCode and Address of the newest order by that Phone;
 * nothing for an unknown phone.</li>
 * <li>ZOrderPayUrl: the billing stand-in's page for an order, which goes on to ad/factor/GUID when
 * it answers paid (and marks the order paid) and to this address with Result=0 otherwise.</li>
 * <li>GetFactorZPUrl: {"Order":[the invoice]} by GUID, each value %-encoded; [] when unknown.</li>
 * </ul>
 */
public final class ZPayOrders implements Endpoint {
    private final String name;

    public ZPayOrders(String name) {
        this.name = name;
    }

    @Override
    public Answer answer(Request request) throws Exception {
        synchronized (Data.root()) {
            if (name.equals("ZPaySaveShoppingUrl")) return Answer.text(save(request));
            if (name.equals("GetBuyerUrl")) return Answer.text(buyer(request.param("Phone", "")));
            if (name.equals("ZOrderPayUrl")) return pay(request);
            return Answer.json(new JSONObject().put("Order", invoice(request.param("GUID", ""))));
        }
    }

    private static String save(Request request) throws Exception {
        JSONObject ad = Data.row("Ads", Long.parseLong(request.param("Ad_ID", "0")));
        long shopId = Long.parseLong(request.param("Shop_ID", "0"));
        JSONObject shop = Data.row("Shops", shopId);
        if (ad == null || shop == null || !ad.optBoolean("ZPay") || ad.isNull("Price") || ad.optLong("Shop_ID") != shopId)
            return "0";
        JSONObject o = new JSONObject();
        long id = 5000;
        for (JSONObject r : Data.rows("Orders")) id = Math.max(id, r.optLong("ID"));
        o.put("ID", id + 1).put("GUID", UUID.randomUUID().toString()).put("Shop_ID", shopId).put("Ad_ID", ad.getLong("ID"));
        for (String key : new String[] {"Phone", "Email", "NameFamily", "PostalCode", "Address", "Note"})
            o.put(key, request.decoded(key));
        o.put("Quantity", 1).put("Price", ad.getLong("Price")).put("DeliveryPrice", ad.optLong("DeliveryPrice")).put("OrderStatus", 0)
                .put("OrderComment", "").put("IsPaied", false).put("Added", Data.timeFormat().format(new Date()));
        if (!Data.root().has("Orders")) Data.root().put("Orders", new JSONArray());
        Data.root().getJSONArray("Orders").put(o);
        return fields(o.get("ID"), shopId, o.get("Price"), o.get("DeliveryPrice"), o.get("Quantity"),
                ShopSearch.logoUrl(shop), adImage(ad), ad.getString("Subject"), shop.getString("Subject"), date(o, "Added"));
    }

    private static String buyer(String phone) throws Exception {
        JSONObject last = null;
        for (JSONObject r : Data.rows("Orders")) if (phone.equals(r.optString("Phone"))) last = r;
        return last == null ? "" : fields(last.optString("Email"), last.optString("NameFamily"),
                last.optString("PostalCode"), last.optString("Address"));
    }

    private static Answer pay(Request request) throws Exception {
        JSONObject order = Data.row("Orders", Long.parseLong(request.param("ZOrder_ID", "0")));
        if (order == null) return Answer.status(404, "no such order");
        String here = StubServer.base() + "ZOrderPayUrl?ZOrder_ID=" + order.getLong("ID");
        if (request.has("Result"))
            return Answer.text(200, "text/html; charset=utf-8", "<html><body>پرداخت انجام نشد.</body></html>");
        if (Billing.paid() && !order.optBoolean("IsPaied"))
            order.put("IsPaied", true).put("PaidAt", Data.timeFormat().format(new Date()));
        return Billing.page(StubServer.base() + "ad/factor/" + order.getString("GUID"), here + "&Result=0");
    }

    private static JSONArray invoice(String guid) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject r : Data.rows("Orders")) {
            if (!guid.equals(r.optString("GUID"))) continue;
            JSONObject ad = Data.row("Ads", r.getLong("Ad_ID")), shop = Data.row("Shops", r.getLong("Shop_ID"));
            JSONObject o = new JSONObject();
            o.put("ID", r.get("ID")).put("Date", date(r, "Added"));
            o.put("Shop", shop.getString("Subject")).put("Ad", ad.getString("Subject"));
            o.put("ShopUrl", ShopSearch.logoUrl(shop)).put("AdUrl", adImage(ad)).put("quantity", r.get("Quantity"));
            o.put("Price", toman(r.getLong("Price"))).put("DeliveryPrice", toman(r.getLong("DeliveryPrice")));
            o.put("TotalPrice", toman(total(r))).put("IsPaied", r.optBoolean("IsPaied") ? "1" : "0");
            JSONObject encoded = new JSONObject();
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String key = k.next();
                encoded.put(key, URLEncoder.encode(o.get(key).toString(), "UTF-8"));
            }
            list.put(encoded);
        }
        return list;
    }

    /** The values %-encoded and joined with '&', as ZPay decodes them. */
    static String fields(Object... values) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Object v : values) b.append(b.length() == 0 ? "" : "&").append(URLEncoder.encode(String.valueOf(v), "UTF-8"));
        return b.toString();
    }

    static String adImage(JSONObject ad) throws Exception {
        return ad.optInt("Pictures") > 0 ? "img/ad/" + ad.getLong("ID") + "_1.png" : "";
    }

    static long total(JSONObject order) {
        return order.optLong("Price") * order.optLong("Quantity") + order.optLong("DeliveryPrice");
    }

    static String toman(long value) {
        return new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US)).format(value) + " تومان";
    }

    /** An order time (Added or PaidAt) as yyyy/MM/dd HH:mm, or "". */
    static String date(JSONObject order, String key) throws Exception {
        if (order.isNull(key)) return "";
        return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(Data.timeFormat().parse(order.getString(key)));
    }
}
