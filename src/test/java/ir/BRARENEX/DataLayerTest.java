/*
 * Exercises the local data layer under Robolectric. The first test starts StubServer, runs
 * DatabaseHelper.Update from a bare Activity and polls until Home is started. It then reads the
 * refreshed tables through the tbl_* helpers; this relies on the application's first-run flag
 * being set at that point and cleared afterwards. The Number tests check digit conversion both
 * ways, letter folding and counter abbreviation. The remaining tests read the database as bundled:
 * every resource name the app looks up must resolve, and parent and child selections must return
 * known rows.
 */
package ir.BRARENEX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.BRARENEX.Common.DatabaseHelper;
import ir.BRARENEX.Common.Number;
import ir.BRARENEX.Model.tbl_Config;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;
import ir.BRARENEX.Model.tbl_ItemValue_Field;
import ir.BRARENEX.Model.tbl_ListFieldValue;
import stubserver.StubServer;

/**
 * The data layer: the refresh of the bundled database from the server, the Number rules, and the
 * lookups of the tbl_* classes on the bundled rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * Every tbl_* helper below is built fresh from this context for each lookup.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    // (a) refresh

    @Test
    public void firstHomeOfTheProcessRefreshesTheTablesAndRestartsHomeOnce() throws Exception {
        StubServer.start();
        long city = new tbl_Item(ctx).Find("City").ID;
        // Before the refresh the bundled City values have no tabriz row, so finding one afterwards
        // shows the table was replaced with server data.
        assertNull(new tbl_ItemValue(ctx).Find(city, "tabriz"));

        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        // The refresh's outcome is observed only through the activity it starts and the caller
        // finishing, which awaitStarted polls for up to 10 s.
        new DatabaseHelper(first).Update();
        Intent next = awaitStarted(first, 10000);

        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());
        // each table now holds the server's rows
        assertEquals("منطقه", new tbl_Item(ctx).Find("State").Display_Name);
        long tabriz = new tbl_ItemValue(ctx).Find(city, "tabriz").ID;
        // State values are selected under their parent city, so this reads the first state of
        // tabriz as the server supplies it.
        assertEquals(240, new tbl_ItemValue(ctx).Select(new tbl_Item(ctx).Find("State").ID, tabriz).get(0).ID);
        // In the bundled rows category 116 has no fields (see fieldsAndListValuesOfACategory), so
        // a count of 1 here proves the field table was refreshed too.
        assertEquals(1, new tbl_ItemValue_Field(ctx).Select(116, true).size());
        assertEquals(4, new tbl_ListFieldValue(ctx).Select(5, true).size());

        // Home clears the flag in its onCreate: the Home started by the refresh refreshes nothing.
        ((CuApplication) first.getApplication()).setIsFirst(false);
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        new DatabaseHelper(second).Update();
        assertNull(awaitStarted(second, 500));
        assertFalse(second.isFinishing());
    }

    /**
     * Alternates idling the main looper, which runs posted work, with 20 ms sleeps that let
     * background threads progress. Returns the first started intent, or null once millis have
     * passed.
     */
    private static Intent awaitStarted(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(20);
        }
        return null;
    }

    // (b) Number

    @Test
    public void numbersShowPersianDigitsAndParseBackToLatin() {
        // Only digits are swapped; commas, colons and letters pass through unchanged.
        assertEquals("۱,۲۵۰ تومان", Number.toPersianNumber("1,250 تومان"));
        assertEquals("۲:۰۵", Number.toPersianNumber("2:05"));
        // dialled and parsed numbers: Persian and Arabic-Indic digits back to Latin
        assertEquals("09121234567", Number.toEnglishNumber("۰۹۱۲۱۲۳۴۵۶۷"));
        // Arabic-Indic digits convert too; parsing as long drops the leading zero, giving 912.
        assertEquals(912, Long.parseLong(Number.toEnglishNumber("٠٩١٢")));
        // A round trip through both conversions returns the original text.
        assertEquals("1,250 تومان", Number.toEnglishNumber(Number.toPersianNumber("1,250 تومان")));
    }

    @Test
    public void searchTextTypedWithLatinDigitsOrArabicLettersFindsStoredNames() {
        // Arabic Yeh and Kaf, Latin digits: as typed on an Arabic keyboard
        assertEquals("پژو ۲۰۶ کیا", Number.toPersian("پژو 206 كيا"));
        long city = new tbl_Item(ctx).Find("City").ID;
        // Only after this normalising does the typed fragment match the stored city, exactly one
        // row: shiraz.
        List<tbl_ItemValue> found = new tbl_ItemValue(ctx).Select(city, Number.toPersian("شير"));
        assertEquals(1, found.size());
        assertEquals("shiraz", found.get(0).Name);
    }

    @Test
    public void likeCountersShortenFromAThousand() {
        // Below 1000 only the digits change. 1250 is shown with one decimal as 1.2K, and whole
        // thousands or millions drop the decimal, as 3000000 gives ۳M. Text already in Persian
        // digits and negative values come back without abbreviation.
        assertEquals("۹۹۹", Number.toCounter("999"));
        assertEquals("۱K", Number.toCounter("1000"));
        assertEquals("۱.۲K", Number.toCounter("1250"));
        assertEquals("۳M", Number.toCounter("3000000"));
        assertEquals("۱۲", Number.toCounter("۱۲"));
        assertEquals("-۱", Number.toCounter("-1"));
    }

    // (c) lookups on the bundled rows

    @Test
    public void everyNameTheCodeLooksUpHasARow() {
        // Each R.string here names an Item looked up by its text. The string itself is the
        // assertion message, so a failure names the missing row.
        int[] items = {R.string.CityName, R.string.CategoryName, R.string.StateName, R.string.PriceTypeName,
                R.string.FieldType_Name, R.string.DeleteName, R.string.ReportAdName, R.string.ReportShopName,
                R.string.FactorAds_Name, R.string.FactorNewShopItem_Name, R.string.FactorExtendShopItem_Name};
        for (int id : items) assertNotNull(ctx.getString(id), new tbl_Item(ctx).Find(ctx.getString(id)));
        assertValues(R.string.FieldType_Name, R.string.FieldType_List_Name, R.string.FieldType_int_Name,
                R.string.FieldType_double_Name, R.string.FieldType_Text_Name, R.string.FieldType_Price_Name);
        assertValues(R.string.CityName, R.string.AllCities_Name);
        assertValues(R.string.DeleteName, R.string.Delete_Other_Name);
        assertValues(R.string.ReportAdName, R.string.ReportAd_Other_Name);
        assertValues(R.string.ReportShopName, R.string.ReportShop_Other_Name);
        assertValues(R.string.FactorAds_Name, R.string.FactorAdsLinkUrl_Name, R.string.FactorAdsVip_Name,
                R.string.FactorAdsPromotion_Name, R.string.FactorAdsExtraToShop_Name);
        assertValues(R.string.FactorNewShopItem_Name, R.string.FactorNewShopLinkUrl_Name, R.string.FactorNewShopVip_Name,
                R.string.FactorNewShopSpecialType_Name, R.string.FactorNewShopItem3_Name, R.string.FactorNewShopItem6_Name,
                R.string.FactorNewShopItem9_Name, R.string.FactorNewShopItem12_Name);
        assertValues(R.string.FactorExtendShopItem_Name, R.string.FactorExtendShopItem3_Name,
                R.string.FactorExtendShopItem6_Name, R.string.FactorExtendShopItem9_Name,
                R.string.FactorExtendShopItem12_Name);
        // the configured city is a city Name
        assertNotNull(new tbl_ItemValue(ctx).Find(new tbl_Item(ctx).Find(ctx.getString(R.string.CityName)).ID,
                new tbl_Config(ctx).getConfig().City));
        // An unknown name yields null rather than throwing.
        assertNull(new tbl_Item(ctx).Find("Nothing"));
    }

    /**
     * Resolves item's ID once, then requires a tbl_ItemValue row under that item for each value
     * string, naming the missing string on failure.
     */
    private void assertValues(int item, int... values) {
        long itemId = new tbl_Item(ctx).Find(ctx.getString(item)).ID;
        for (int v : values)
            assertNotNull(ctx.getString(v), new tbl_ItemValue(ctx).Find(itemId, ctx.getString(v)));
    }

    @Test
    public void selectReadsTopLevelAnyParentOrOneParent() {
        long category = new tbl_Item(ctx).Find("Category").ID;
        // Parent -1 selects only top-level values (Parent_ID 0), 10 categories here. Parent 0
        // selects every category, 18 in all. A positive ID selects that value's children, as 101
        // gives 112 and 113.
        List<tbl_ItemValue> top = new tbl_ItemValue(ctx).Select(category, -1);
        assertEquals(10, top.size());
        assertEquals("املاک", top.get(0).Display_Name);
        assertEquals(0, top.get(0).Parent_ID);
        assertEquals(18, new tbl_ItemValue(ctx).Select(category, 0).size());
        assertEquals(List.of(112L, 113L), ids(new tbl_ItemValue(ctx).Select(category, 101)));

        long tehran = new tbl_ItemValue(ctx).Find(new tbl_Item(ctx).Find("City").ID, "tehran").ID;
        // States are children of a city value, so tehran's ID is the parent passed.
        assertEquals(List.of(200L, 201L, 202L), ids(new tbl_ItemValue(ctx).Select(new tbl_Item(ctx).Find("State").ID, tehran)));
        // Find by ID alone confirms the reverse link: 112's Parent_ID is 101.
        assertEquals(101, new tbl_ItemValue(ctx).Find(112).Parent_ID);
    }

    @Test
    public void fieldsAndListValuesOfACategory() {
        // Fields of category 101 come back in order, Brand before Year; category 116 has none in
        // the bundled rows.
        List<tbl_ItemValue_Field> vehicles = new tbl_ItemValue_Field(ctx).Select(101, true);
        assertEquals("Brand", vehicles.get(0).Name);
        assertEquals("Year", vehicles.get(1).Name);
        assertEquals(0, new tbl_ItemValue_Field(ctx).Select(116, true).size());
        // SelectByParent(1) returns the fields whose parent is field 1, here Model.
        assertEquals("Model", new tbl_ItemValue_Field(ctx).SelectByParent(1).get(0).Name);
        assertEquals(2, new tbl_ListFieldValue(ctx).Select(1, true).size());
        // a dependent list: the values under the chosen brand
        List<tbl_ListFieldValue> models = new tbl_ListFieldValue(ctx).Select(2, 1, true);
        assertEquals("Peugeot206", models.get(0).Name);
        assertEquals(2, models.size());
    }

    private static List<Long> ids(List<tbl_ItemValue> values) {
        List<Long> result = new ArrayList<>();
        for (tbl_ItemValue v : values) result.add(v.ID);
        return result;
    }
}
