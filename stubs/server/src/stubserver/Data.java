/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its data,
 * held in memory from the seed file.
 */
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in web server's data: the one seed file (stubs/server/seed.json, or the file named by
 * the system property stub.seed), read once and held in memory. Its top-level keys are tables:
 * <ul>
 * <li>tbl_Item, tbl_ItemValue, tbl_ItemValue_Field, tbl_ListFieldValue: the server's copy of the
 * app's local tables, one object per row with the table's column names as keys (a left-out key is
 * null); it differs from the bundled database (src/main/sql/DAMS_Data.sql) in a few rows.</li>
 * <li>The ad form's keys (AdForm, Geocode): city and state rows of tbl_ItemValue have Lat and Lng; an
 * ad saved from the form also has StateName, Discount (percent), DiscountExpireIndex, quantity,
 * MainPicture.</li>
 * <li>Ads: ID, Subject, Description, City (a city Name), State_ID, Category_ID, PriceType_ID,
 * Price (toman, null when the price type says it), OldPrice (optional, the price before a
 * discount), Added (in ServerTime.Format), Pictures (count), Shop_ID (or null), IsVip, ZPay,
 * Status_ID (1 published, 2 awaiting approval), Phone, Fields (custom field Name to value).</li>
 * <li>Ads, optional: DeliveryPrice (toman), Condition (text), Link, LatLng ("lat&amp;lng"), HideEmail,
 * Views (counted by AdUrl); ReportAds: Ad_ID, ReportAdType_ID, Text (kept by SaveReportAd).</li>
 * <li>Shops: ID (100 or more), Name, Subject, Comment, City, State_ID, Category_ID, Logo, IsVip,
 * ZPay, SpecialSale_No, Likes, Added, and the owner's UserName (an e-mail), Password and Mobile.</li>
 * <li>Shops, optional: Lat, Lng (position), Address, Phone, Link, BannerColor, ForeColor; LikedBy (devIds, kept by ShopLike).</li>
 * <li>ShopReports (made by ShopReport): Shop_ID, ReportShopType_ID, ReportShop_Other, Added.</li>
 * <li>Users: ID, Phone, Email: the people who signed up; an ad is theirs by its Phone.</li>
 * <li>Orders (made at run time by ZPayOrders): ID, GUID, Shop_ID, Ad_ID, the buyer's Phone, Email, NameFamily,
 * PostalCode, Address, Note, Quantity, Price, DeliveryPrice, OrderStatus, OrderComment, IsPaied, Added, PaidAt.</li>
 * <li>Shops, the owner's panel and form (optional): Status_ID (4 awaiting payment, 3 awaiting approval, 1
 * published, 0 to edit again, with AMsg), PaidFrom and Months (the paid period), Phone, Address (branches
 * joined by "&&"), Link, BannerColor, ForeColor, BorderColor, MelliCode, Category_ID_Second, StateName,
 * SpecialSaleExpireDate_No, zUser_ID (the online-payment account); ShopPrices: Name (a tbl_ItemValue
 * Name), Price; ShopFactors: ID, Shop_ID, ItemID, Price, Off, IsPaied, GiftID, OrderID (a shop's
 * invoices; an unpaid one for a link or special sale keeps the Link, SpecialSale_No and
 * SpecialSaleExpireDate_No it gives the shop once paid); ShopGifts: ID, Code, Off, Used; ShopVisits: Shop_ID, Ad_ID (null for the shop's page),
 * Day (yyyyMMdd), Count; the seed's paid Orders also carry Stock, the ad's stock after the sale.</li>
 * <li>Ads, optional: Email (the owner's, besides Phone), Code (the permission code, else one made from the
 * ID), AMsg (moderator's note), Visits (views of earlier days, [{X: day, Y: count}]).</li>
 * <li>AdExtras: Name (a FactorAds tbl_ItemValue), Price; AdInvoices: ID (500 or more), Ad_ID, ItemID (that
 * tbl_ItemValue), Price, Off, IsPaied, GiftID, OrderID (an unpaid link's also the Link it gives the ad); Gifts: ID, Code (12 characters), Off, Used;
 * DeletedAds: the deleted Ads rows with DeleteAdType_ID and DeleteAd_Other.</li>
 * <li>ServerTime: {"Format": the date format of the od token and of Added};
 * LastVersion: {"Version", "Title", "Html"}.</li>
 * <li>Pages: Name (RuleUrl, HelpUrl, SupportUrl1 to SupportUrl4), Title, Html: the app's web pages.</li>
 * </ul>
 */
public final class Data {
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    /** The city Name that stands for every city (the value of the AllCities_Name string). */
    public static final String ALL_CITIES = "AllCities";

    private static JSONObject root;

    private Data() {
    }

    static synchronized void load() throws Exception {
        File seed = new File(System.getProperty("stub.seed", DEFAULT_SEED));
        root = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
    }

    public static synchronized JSONObject root() {
        if (root == null) {
            try {
                load();
            } catch (Exception e) {
                throw new IllegalStateException("cannot read the seed file", e);
            }
        }
        return root;
    }

    /** The rows of an array table, in seed order. */
    public static List<JSONObject> rows(String table) {
        List<JSONObject> result = new ArrayList<>();
        JSONArray a = root().optJSONArray(table);
        if (a != null) for (int i = 0; i < a.length(); i++) result.add(a.optJSONObject(i));
        return result;
    }

    /** The row of a table whose ID is id, or null. */
    public static JSONObject row(String table, long id) {
        for (JSONObject r : rows(table)) if (!r.isNull("ID") && r.optLong("ID") == id) return r;
        return null;
    }

    /** The ID of the tbl_Item row with this Name, or -1. */
    public static long itemId(String name) {
        for (JSONObject r : rows("tbl_Item")) if (name.equals(r.optString("Name"))) return r.optLong("ID");
        return -1;
    }

    /** The tbl_ItemValue row of the item named itemName whose Name is valueName, or null. */
    public static JSONObject itemValue(String itemName, String valueName) throws Exception {
        long item = itemId(itemName);
        for (JSONObject r : rows("tbl_ItemValue"))
            if (r.optLong("Item_ID") == item && valueName.equals(r.optString("Name"))) return r;
        return null;
    }

    /** The Price of the row of a price table named as the tbl_ItemValue row itemId, or -1 when there is none. */
    public static double price(String table, long itemId) {
        JSONObject item = row("tbl_ItemValue", itemId);
        for (JSONObject p : rows(table))
            if (item != null && item.optString("Name").equals(p.optString("Name"))) return p.optDouble("Price");
        return -1;
    }

    /** The DisplayName of a tbl_ItemValue row, or null when there is no such row. */
    public static Object displayName(Object valueId) {
        if (valueId == null || JSONObject.NULL.equals(valueId)) return JSONObject.NULL;
        JSONObject v = row("tbl_ItemValue", Long.parseLong(valueId.toString()));
        return v == null ? JSONObject.NULL : v.optString("DisplayName");
    }

    /** True when value id is ancestor or lies below it in the tbl_ItemValue tree. */
    public static boolean isUnder(long id, long ancestor) {
        for (int depth = 0; depth < 32; depth++) {
            if (id == ancestor) return true;
            JSONObject r = row("tbl_ItemValue", id);
            if (r == null || r.isNull("Parent_ID")) return false;
            id = r.optLong("Parent_ID");
        }
        return false;
    }

    /** The time format of the server-time token and of the rows' Added values. */
    public static SimpleDateFormat timeFormat() throws Exception {
        return new SimpleDateFormat(root().getJSONObject("ServerTime").getString("Format"));
    }

    /** A row's Added time, or null. */
    public static Date added(JSONObject row) {
        try {
            return timeFormat().parse(row.getString("Added"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * False when the request sends an od token (the server time of its first page) and the row was
     * added after it, so that paging stays on the list as it was when the first page was made.
     */
    public static boolean addedBy(JSONObject row, Request request) {
        if (!request.has("od")) return true;
        try {
            Date od = timeFormat().parse(request.param("od"));
            Date at = added(row);
            return at == null || !at.after(od);
        } catch (Exception e) {
            return true;
        }
    }

    /** Rows of page pageIndex (1-based) of pageSize rows; empty past the end. */
    public static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        int from = (pageIndex - 1) * pageSize;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    /** True when the city filter admits a row of city rowCity: no city, all cities, or that city. */
    public static boolean inCity(String rowCity, Request request) {
        String city = request.param("SearchCityName");
        return city == null || city.isEmpty() || ALL_CITIES.equals(city) || city.equals(rowCity);
    }

    /** True when SearchCategoryID is absent or "0", or the row's category is that one or below it. */
    public static boolean categoryMatches(JSONObject row, Request request) throws Exception {
        if (!request.has("SearchCategoryID") || "0".equals(request.param("SearchCategoryID"))) return true;
        return !row.isNull("Category_ID")
                && isUnder(row.optLong("Category_ID"), Long.parseLong(request.param("SearchCategoryID")));
    }

    /** True when State_ID is absent or "0", or it is the row's state. */
    public static boolean stateMatches(JSONObject row, Request request) {
        if (!request.has("State_ID") || "0".equals(request.param("State_ID"))) return true;
        return !row.isNull("State_ID") && row.optLong("State_ID") == Long.parseLong(request.param("State_ID"));
    }

    /** True when SearchText is absent or found (case-insensitive) in one of the fields. */
    public static boolean textMatches(Request request, String... texts) {
        if (!request.has("SearchText")) return true;
        String q = request.param("SearchText").trim().toLowerCase();
        for (String t : texts) if (t != null && t.toLowerCase().contains(q)) return true;
        return false;
    }

    /** "1" for a true flag, so the app's equals("1") holds. */
    public static String one(JSONObject row, String key) {
        return row.optBoolean(key) ? "1" : "0";
    }

    public static String trueFalse(JSONObject row, String key) {
        return row.optBoolean(key) ? "true" : "false";
    }
}
