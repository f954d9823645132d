/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: what its
 * shop owner's endpoints share.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the shop owner's endpoints share: a shop by its ID, its paid period, and its invoices (the
 * ShopFactors table: one row per extra bought, by the tbl_ItemValue ID of the item, priced from
 * ShopPrices).
 */
final class ShopRows {
    static final String NEW_SHOP = "FactorNewShopItem", EXTEND = "FactorExtendShopItem";

    private ShopRows() {
    }

    /** Days from today to the end of the paid period (PaidFrom plus Months), or null when the shop has none yet. */
    static Integer daysToExpire(JSONObject shop) throws Exception {
        if (!shop.has("PaidFrom") || !shop.has("Months")) return null;
        Calendar end = Calendar.getInstance();
        end.setTime(Data.timeFormat().parse(shop.getString("PaidFrom")));
        end.add(Calendar.MONTH, shop.getInt("Months"));
        return (int) Math.floorDiv(end.getTimeInMillis() - System.currentTimeMillis(), 86400000L);
    }

    /** The stored status (none: awaiting payment, 4), except that a published shop whose paid period has ended is expired (2). */
    static String status(JSONObject shop) throws Exception {
        String status = shop.optString("Status_ID", "4");
        Integer days = daysToExpire(shop);
        return status.equals("1") && days != null && days < 0 ? "2" : status;
    }

    /** The kind of an invoice item: Link, Vip, SpecialType or Extend (a new shop's period or an extension). */
    static String kind(long itemId) {
        JSONObject item = Data.row("tbl_ItemValue", itemId);
        String name = item == null ? "" : item.optString("Name");
        for (String extra : new String[] {"Link", "Vip", "SpecialType"})
            if (name.equals("FactorNewShop" + extra.replace("Link", "LinkUrl"))) return extra;
        return name.startsWith(NEW_SHOP) || name.startsWith(EXTEND) ? "Extend" : "";
    }

    static long itemId(String itemName, String valueName) throws Exception {
        JSONObject v = Data.itemValue(itemName, valueName);
        return v == null ? -1 : v.getLong("ID");
    }

    /** The tbl_ItemValue ID of an extra: Link, Vip or SpecialType. */
    static long extra(String kind) throws Exception {
        return itemId(NEW_SHOP, "FactorNewShop" + kind.replace("Link", "LinkUrl"));
    }

    static double price(long itemId) {
        return Math.max(0, Data.price("ShopPrices", itemId));
    }

    /** The shop's last invoice of a kind, or null. */
    static JSONObject last(JSONObject shop, String kind) {
        JSONObject found = null;
        for (JSONObject f : Data.rows("ShopFactors"))
            if (f.optLong("Shop_ID") == shop.optLong("ID") && kind(f.optLong("ItemID")).equals(kind)) found = f;
        return found;
    }

    /** A new unpaid invoice of the shop for an item, at the item's price. */
    static JSONObject invoice(JSONObject shop, long itemId) throws Exception {
        synchronized (Data.root()) {
            long id = 1000;
            for (JSONObject f : Data.rows("ShopFactors")) id = Math.max(id, f.optLong("ID") + 1);
            JSONObject f = new JSONObject().put("ID", id).put("Shop_ID", shop.getLong("ID")).put("ItemID", itemId)
                    .put("Price", price(itemId)).put("Off", 0).put("IsPaied", false).put("GiftID", 0).put("OrderID", 0);
            if (!Data.root().has("ShopFactors")) Data.root().put("ShopFactors", new JSONArray());
            Data.root().getJSONArray("ShopFactors").put(f);
            return f;
        }
    }

    /** Marks an invoice paid and gives the shop what it bought: a paid period, VIP, or the link or special sale that waited on it. */
    static void paid(JSONObject shop, JSONObject invoice) throws Exception {
        synchronized (Data.root()) {
            invoice.put("IsPaied", true);
            String kind = kind(invoice.getLong("ItemID"));
            if (kind.equals("Vip")) shop.put("IsVip", true);
            for (String key : new String[] {"Link", "SpecialSale_No", "SpecialSaleExpireDate_No"})
                if (invoice.has(key)) shop.put(key, invoice.get(key));
            if (!kind.equals("Extend")) return;
            String name = Data.row("tbl_ItemValue", invoice.getLong("ItemID")).getString("Name");
            int months = Integer.parseInt(name.replace(NEW_SHOP, "").replace(EXTEND, ""));
            Integer days = daysToExpire(shop);
            if (days == null || days < 0) {
                shop.put("PaidFrom", Data.timeFormat().format(new Date()));
                shop.put("Months", months);
            } else {
                shop.put("Months", shop.getInt("Months") + months);
            }
            shop.put("Status_ID", 1);
        }
    }

    /** An invoice as the panel reads it (one-element array), or an empty array. */
    static JSONArray shape(JSONObject f) throws Exception {
        JSONArray a = new JSONArray();
        if (f == null) return a;
        return a.put(new JSONObject().put("ID", f.getLong("ID")).put("IsPaied", f.getBoolean("IsPaied"))
                .put("Price", f.getDouble("Price")).put("Off", f.getDouble("Off")).put("ItemID", f.getLong("ItemID"))
                .put("GiftID", f.getLong("GiftID")).put("OrderID", f.getLong("OrderID")));
    }

    /** The rows of a table that belong to the shop. */
    static List<JSONObject> of(String table, JSONObject shop) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : Data.rows(table)) if (r.optLong("Shop_ID") == shop.optLong("ID")) rows.add(r);
        return rows;
    }

    /** The shop's paid orders, oldest first. */
    static List<JSONObject> sales(JSONObject shop) {
        List<JSONObject> paid = new ArrayList<>();
        for (JSONObject r : of("Orders", shop)) if (r.optBoolean("IsPaied")) paid.add(r);
        return paid;
    }

    static Object orNull(JSONObject row, String key) throws Exception {
        return row.isNull(key) ? JSONObject.NULL : row.get(key).toString();
    }
}
