/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * ShopEditUrl and SaveShopUrl endpoints.
 */
package stubserver;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop form: ShopEditUrl (C = the shop: {"Shop":[...]} with what the form shows) and SaveShopUrl
 * (the form's fields, named as in the app's NewShop; ID empty or 0 for a new shop). A new shop is
 * stored in Shops awaiting payment (Status_ID 4) with unpaid invoices for its period and the extras
 * chosen; an edit changes the shop and adds invoices for extras it lacked. The link and special sale
 * asked for are the shop's once their invoices are paid (ShopRows.paid). Answers
 * "1&ID&UserName&City&Name", "-1" when another shop has the name, "0" otherwise.
 */
public final class ShopForm implements Endpoint {
    private final boolean save;

    public ShopForm(boolean save) {
        this.save = save;
    }

    @Override
    public Answer answer(Request request) throws Exception {
        if (save) {
            synchronized (Data.root()) {
                return Answer.text(save(request));
            }
        }
        JSONObject shop = ShopDetail.byId(request.param("C", ""));
        JSONArray list = new JSONArray();
        if (shop != null) list.put(form(shop));
        return Answer.json(new JSONObject().put("Shop", list));
    }

    private static JSONObject form(JSONObject shop) throws Exception {
        JSONObject o = new JSONObject().put("Name", shop.getString("Name"))
                .put("ExpireDate_No", String.valueOf(Math.max(1, Math.min(4, shop.optInt("Months", 3) / 3))))
                .put("Subject", shop.optString("Subject"))
                .put("CategoryID", ShopRows.orNull(shop, "Category_ID")).put("Category_DisplayName", Data.displayName(shop.opt("Category_ID")))
                .put("CategoryID_Second", ShopRows.orNull(shop, "Category_ID_Second"))
                .put("Category_Second_DisplayName", Data.displayName(shop.opt("Category_ID_Second")))
                .put("LogoUrl", ShopSearch.logoUrl(shop)).put("Comment", shop.optString("Comment"));
        for (String key : new String[] {"BorderColor", "BannerColor", "ForeColor", "MelliCode", "Mobile", "Phone", "Link", "Address"})
            o.put(key, ShopRows.orNull(shop, key));
        JSONObject link = ShopRows.last(shop, "Link");
        if (link != null && !link.getBoolean("IsPaied") && link.has("Link")) o.put("Link", link.get("Link"));
        String special = shop.optString("SpecialSale_No");
        o.put("SpecialSale_No", special).put("SpecialSaleExpireDate_No", shop.optString("SpecialSaleExpireDate_No"))
                .put("canChangeSpecialSaleExpireDate_No", special.isEmpty() || special.equals("0") ? "1" : "0")
                .put("zUser_ID", shop.optString("zUser_ID")).put("MelliCardUrl", "").put("JavazUrl", "");
        JSONObject vip = ShopRows.last(shop, "Vip");
        o.put("IsVip", shop.optBoolean("IsVip") || vip != null ? "1" : "0");
        o.put("IsVipPaied", shop.optBoolean("IsVip") ? "1" : "0");
        o.put("LatLng", shop.has("Lat") && shop.has("Lng") ? shop.get("Lat") + "&" + shop.get("Lng") : "null");
        JSONObject city = Data.itemValue("City", shop.optString("City"));
        o.put("City_ID", city == null ? "" : String.valueOf(city.getLong("ID"))).put("City_DisplayName", city == null ? "" : city.getString("DisplayName"));
        o.put("State_ID", shop.isNull("State_ID") ? "" : shop.get("State_ID").toString())
                .put("State_DisplayName", shop.isNull("State_ID") ? shop.optString("StateName") : Data.displayName(shop.get("State_ID")));
        return o;
    }

    private static String save(Request r) throws Exception {
        boolean isNew = !r.has("ID") || r.param("ID").equals("0");
        JSONObject shop = isNew ? new JSONObject() : ShopDetail.byId(r.param("ID"));
        String name = r.param("Name", "").trim();
        if (shop == null || name.isEmpty() || !r.has("Subject") || isNew && (!r.has("UserName") || !r.has("Password")))
            return "0";
        JSONObject other = ShopDetail.byName(name);
        if (other != null && other != shop) return "-1";
        JSONObject city = r.has("City_ID") ? Data.row("tbl_ItemValue", Long.parseLong(r.param("City_ID"))) : null;
        shop.put("Name", name).put("Subject", r.param("Subject")).put("Comment", r.param("Comment", ""))
                .put("City", city == null ? shop.optString("City") : city.getString("Name"))
                .put("State_ID", r.has("State_ID") && !r.param("State_ID").equals("0") ? (Object) Long.parseLong(r.param("State_ID")) : JSONObject.NULL)
                .put("StateName", r.param("StateName", "")).put("Mobile", r.param("Mobile", "")).put("Phone", r.param("Phone", ""))
                .put("Address", r.param("Address", ""))
                .put("BannerColor", r.param("BannerColor", "")).put("ForeColor", r.param("ForeColor", ""))
                .put("BorderColor", r.param("BorderColor", "")).put("MelliCode", r.param("CodeMelli", ""));
        for (String key : new String[] {"CategoryID", "CategoryID_Second"})
            if (r.has(key) && !r.param(key).equals("0")) shop.put(key.replace("ID", "_ID"), Long.parseLong(r.param(key)));
        String[] latLng = r.param("LatLng", "").split("&");
        if (latLng.length == 2) shop.put("Lat", Double.parseDouble(latLng[0])).put("Lng", Double.parseDouble(latLng[1]));
        String special = r.param("SpecialSale_No", "0");
        boolean newSpecial = !special.equals("0") && ShopRows.last(shop, "SpecialType") == null;
        if (isNew) {
            long id = 300;
            for (JSONObject row : Data.rows("Shops")) id = Math.max(id, row.optLong("ID") + 1);
            int months = 3 * Math.max(1, Math.min(4, Integer.parseInt(r.param("ExpireDate_No", "1"))));
            shop.put("ID", id).put("UserName", r.param("UserName")).put("Password", r.param("Password"))
                    .put("Logo", false).put("IsVip", false).put("ZPay", false).put("Likes", 0)
                    .put("Added", Data.timeFormat().format(new Date())).put("Status_ID", 4).put("Months", months)
                    .put("SpecialSale_No", "");
            Data.root().getJSONArray("Shops").put(shop);
            ShopRows.invoice(shop, ShopRows.itemId(ShopRows.NEW_SHOP, ShopRows.NEW_SHOP + months));
        } else if (shop.optInt("Status_ID") == 0) {
            shop.put("Status_ID", 3);
        }
        if (r.has("zpid")) shop.put("zUser_ID", r.param("zpid")).put("ZPay", true);
        // A link or special sale that isn't paid for waits on its invoice; ShopRows.paid gives it the shop.
        JSONObject link = ShopRows.last(shop, "Link");
        if (r.has("LinkUrl") && link == null) link = extra(shop, "Link");
        if (link == null || link.getBoolean("IsPaied")) shop.put("Link", r.param("LinkUrl", ""));
        else link.put("Link", r.param("LinkUrl", ""));
        if ("true".equals(r.param("Vip")) && !shop.optBoolean("IsVip") && ShopRows.last(shop, "Vip") == null) extra(shop, "Vip");
        if (newSpecial) extra(shop, "SpecialType").put("SpecialSale_No", special)
                .put("SpecialSaleExpireDate_No", r.param("SpecialSaleExpireDate_No", ""));
        return "1&" + shop.getLong("ID") + "&" + shop.getString("UserName") + "&" + shop.optString("City") + "&" + name;
    }

    private static JSONObject extra(JSONObject shop, String item) throws Exception {
        return ShopRows.invoice(shop, ShopRows.extra(item));
    }
}
