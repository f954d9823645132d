/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * AdEditUrl, AdFactorUrl and SaveAdUrl endpoints.
 */
package stubserver;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad form (AdNew). AdEditUrl (C = ad ID): the ad as the form loads it, {"Ad":[...]} ([] for no
 * such ad). AdFactorUrl: the prices of the link and VIP extras, {"Ad":[{"Link","Vip"}]}, from
 * AdExtras. SaveAdUrl (a post of the form's fields, free
 * text URL-encoded): adds the ad to Ads (ID 0, awaiting approval) or changes the ad ID (one sent back
 * for editing, Status_ID 0, awaits approval again), and answers
 * "1&<ID>", or "-1" for an unknown ad, category or city or an empty subject. A VIP or link asked
 * for gets an unpaid invoice (AdInvoices), as AdbyPermUrl and PayAdUrl keep them, and is the ad's
 * once it is paid (PayAd.paid).
 */
public final class AdForm implements Endpoint {
    /** The form's price types in spinner order: the tbl_ItemValue Names of item PriceType, and the form's labels. */
    static final String[] PRICE_TYPES = {"Fixed", "Agreement", "Exchange", "Free"};
    static final String[] PRICE_LABELS = {"مقطوع(به تومان)", "توافقی", "جهت معاوضه", "مجانی"};
    /** The form's conditions by their ID (its Status spinner), kept as the ad's Condition text. */
    static final String[] CONDITIONS = {"", "نو", "در حد نو", "کارکرده"};

    private final String kind;

    public AdForm(String kind) {
        this.kind = kind;
    }

    @Override
    public Answer answer(Request request) throws Exception {
        if (kind.equals("factor")) {
            double link = AdByPerm.price(itemId("FactorAdsLinkUrl")), vip = AdByPerm.price(itemId("FactorAdsVip"));
            return Answer.json(new JSONObject().put("Ad", new JSONArray().put(new JSONObject()
                    .put("Link", link < 0 ? JSONObject.NULL : (Object) link).put("Vip", vip < 0 ? JSONObject.NULL : (Object) vip))));
        }
        if (kind.equals("save")) synchronized (Data.root()) {
            return Answer.text(save(request));
        }
        JSONArray list = new JSONArray();
        try {
            JSONObject ad = Data.row("Ads", Long.parseLong(request.param("C", "")));
            if (ad != null) list.put(edit(ad));
        } catch (NumberFormatException e) {
            // C=null: no ad
        }
        return Answer.json(new JSONObject().put("Ad", list));
    }

    /** One ad in the keys AdEdit_Select reads. */
    static JSONObject edit(JSONObject ad) throws Exception {
        JSONObject o = new JSONObject();
        JSONObject city = Data.itemValue("City", ad.optString("City"));
        o.put("hasShop", ad.isNull("Shop_ID") ? "false" : "true");
        o.put("hasZPay", Data.trueFalse(ad, "ZPay"));
        o.put("Subject", ad.getString("Subject"));
        o.put("Price", ad.opt(ad.isNull("OldPrice") ? "Price" : "OldPrice"));
        o.put("Phone", ad.opt("Phone"));
        o.put("Email", ad.opt("Email"));
        o.put("Description", ad.opt("Description"));
        o.put("IsNotReleaseEmail", Data.one(ad, "HideEmail"));
        for (String k : new String[] {"Discount", "DiscountExpireIndex", "quantity", "DeliveryPrice", "Link", "LatLng"})
            o.put(k, ad.opt(k));
        JSONObject link = AdByPerm.invoice(ad.getLong("ID"), itemId("FactorAdsLinkUrl"), false);
        if (link != null && !link.getBoolean("IsPaied") && link.has("Link")) o.put("Link", link.get("Link"));
        o.put("City_ID", city == null ? JSONObject.NULL : city.get("ID"));
        o.put("City", city == null ? JSONObject.NULL : city.get("DisplayName"));
        o.put("State_ID", ad.opt("State_ID"));
        o.put("State", ad.isNull("State_ID") ? ad.opt("StateName") : Data.displayName(ad.opt("State_ID")));
        o.put("Category", Data.displayName(ad.opt("Category_ID")));
        o.put("Category_ID", ad.opt("Category_ID"));
        String label = "";
        for (int i = 0; i < PRICE_TYPES.length; i++) {
            JSONObject t = Data.itemValue("PriceType", PRICE_TYPES[i]);
            if (t != null && t.optLong("ID") == ad.optLong("PriceType_ID", -1)) label = PRICE_LABELS[i];
        }
        o.put("PriceType", label);
        o.put("Status", String.valueOf(Math.max(0, java.util.Arrays.asList(CONDITIONS).indexOf(ad.optString("Condition")))));
        JSONArray cf = new JSONArray();
        JSONObject fields = ad.optJSONObject("Fields");
        if (fields != null) for (String name : fields.keySet()) {
            String v = fields.getString(name);
            cf.put(new JSONObject().put("Name", name).put("V_ID", v.matches("\\d+") ? v : "0").put("Value", v));
        }
        o.put("CF", cf);
        JSONArray at = new JSONArray();
        for (int n = 1; n <= ad.optInt("Pictures"); n++)
            at.put(new JSONObject().put("ID", String.valueOf(n)).put("Url", "img/ad/" + ad.getLong("ID") + "_" + n + ".png")
                    .put("Def", n == ad.optInt("MainPicture", 1) ? "1" : "0"));
        o.put("AT", at);
        o.put("IsVip", ad.optBoolean("IsVip") || AdByPerm.invoice(ad.getLong("ID"), itemId("FactorAdsVip"), false) != null ? "1" : "0");
        o.put("IsVipPaied", Data.one(ad, "IsVip"));
        return o;
    }

    /** Adds or changes the ad from the posted form. */
    static String save(Request r) throws Exception {
        long id = Long.parseLong(r.param("ID", "0"));
        JSONObject city = Data.row("tbl_ItemValue", Long.parseLong(r.param("City_ID", "0")));
        JSONObject category = Data.row("tbl_ItemValue", Long.parseLong(r.param("CategoryID", "0")));
        String subject = r.decoded("Subject");
        JSONObject ad = id == 0 ? new JSONObject() : Data.row("Ads", id);
        if (ad == null || city == null || category == null || subject.trim().isEmpty()) return "-1";
        if (id == 0) {
            for (JSONObject a : Data.rows("Ads")) id = Math.max(id, a.optLong("ID"));
            ad.put("ID", id + 1).put("Added", Data.timeFormat().format(new Date())).put("Status_ID", 2);
            Data.root().getJSONArray("Ads").put(ad);
        } else if (ad.optInt("Status_ID") == 0) {
            ad.put("Status_ID", 2); // an ad sent back for editing goes to approval again
        }
        int type = Math.max(0, Math.min(PRICE_TYPES.length - 1, Integer.parseInt(r.param("PriceType", "0"))));
        JSONObject priceType = Data.itemValue("PriceType", PRICE_TYPES[type]);
        String price = SignUp.digits(r.param("Price", "")).replaceAll("\\D", "");
        String discount = SignUp.digits(r.param("Discount", "")).replaceAll("\\D", "");
        String delivery = SignUp.digits(r.param("DeliveryPrice", "")).replaceAll("\\D", "");
        int condition = Math.max(0, Math.min(CONDITIONS.length - 1, Integer.parseInt(r.param("Status", "0"))));
        ad.put("Subject", subject).put("Description", r.decoded("Description"))
                .put("City", city.getString("Name")).put("Category_ID", category.getLong("ID"))
                .put("State_ID", "0".equals(r.param("State_ID", "0")) ? JSONObject.NULL : Long.parseLong(r.param("State_ID")))
                .put("StateName", r.decoded("StateName"))
                .put("PriceType_ID", priceType == null ? JSONObject.NULL : priceType.get("ID"))
                .put("Price", type != 0 || price.isEmpty() ? JSONObject.NULL : Long.parseLong(price))
                .put("OldPrice", JSONObject.NULL).put("Discount", discount)
                .put("DiscountExpireIndex", r.param("DiscountExpDate", "0"))
                .put("DeliveryPrice", delivery.isEmpty() ? JSONObject.NULL : Long.parseLong(delivery))
                .put("quantity", r.param("quantity", "")).put("Condition", CONDITIONS[condition])
                .put("LatLng", r.param("LatLng", "")).put("IsVip", ad.optBoolean("IsVip"))
                .put("HideEmail", !"1".equals(r.param("IsShowEmail")))
                .put("Phone", SignUp.digits(r.param("Phone", ""))).put("Email", r.decoded("Email"));
        // Without the shop options on the form (AddToShop empty) the ad's shop stays as it was.
        if (r.has("AddToShop") || !ad.has("Shop_ID"))
            ad.put("Shop_ID", "1".equals(r.param("AddToShop")) && r.has("Shop_ID") ? Long.parseLong(r.param("Shop_ID")) : JSONObject.NULL)
                    .put("ZPay", "1".equals(r.param("AddToShop")) && "1".equals(r.param("ZPay")));
        if (!discount.isEmpty() && !ad.isNull("Price") && Integer.parseInt(discount) > 0)
            ad.put("OldPrice", ad.getLong("Price")).put("Price", ad.getLong("Price") * (100 - Integer.parseInt(discount)) / 100);
        JSONObject fields = new JSONObject();
        for (String pair : r.param("CustomData", "").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && eq < pair.length() - 1) fields.put(pair.substring(0, eq), Request.decode(pair.substring(eq + 1)));
        }
        ad.put("Fields", fields);
        // The paid extras asked for wait in unpaid invoices (AdManage's pay dialog), the link on its
        // invoice, until PayAd.paid gives them the ad; a shop's paid link is free.
        JSONObject shop = ad.isNull("Shop_ID") ? null : Data.row("Shops", ad.getLong("Shop_ID"));
        JSONObject shopLink = shop == null ? null : ShopRows.last(shop, "Link");
        if ("1".equals(r.param("Vip")) && !ad.optBoolean("IsVip")) AdByPerm.invoice(ad.getLong("ID"), itemId("FactorAdsVip"), true);
        String link = r.decoded("LinkUrl");
        JSONObject linkInvoice = shopLink != null && shopLink.optBoolean("IsPaied") ? null
                : AdByPerm.invoice(ad.getLong("ID"), itemId("FactorAdsLinkUrl"), !link.isEmpty());
        if (linkInvoice == null || linkInvoice.getBoolean("IsPaied")) ad.put("Link", link);
        else linkInvoice.put("Link", link);
        // The kept pictures and the new ones (parts N<index>), in the form's order; the server draws them.
        String[] pictures = r.param("Attachements", "").split(";");
        int count = 0, main = 1;
        for (String p : pictures) {
            if (p.isEmpty() || (p.startsWith("N") && !r.has(p))) continue;
            count++;
            if (p.equals(r.param("MainPicture"))) main = count;
        }
        ad.put("Pictures", count).put("MainPicture", main);
        return "1&" + ad.getLong("ID");
    }

    static long itemId(String name) throws Exception {
        JSONObject item = Data.itemValue("FactorAds", name);
        return item == null ? 0 : item.getLong("ID");
    }
}
