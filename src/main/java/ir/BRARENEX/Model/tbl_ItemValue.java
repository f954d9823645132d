/*
 * Mirrors a server list of item values into the local tbl_ItemValue SQLite table and queries it.
 * An instance built with a Context, optionally with an Activity and URL, acts as the data access
 * object; the eight-argument constructor makes one row object. UpdateInForeground downloads JSON,
 * then in one transaction deletes every row and inserts the "data" array; Update hands the same
 * URL and Activity to a tbl_ItemValue_Update task instead. Rows are grouped by Item_ID and form a
 * tree through Parent_ID. Every read method opens the database and closes it before returning.
 */
package ir.BRARENEX.Model;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.BRARENEX.Common.DownloadString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tbl_ItemValue {

    public long ID;
    /**
     * Holds the ID of the parent value; rows with a NULL Parent_ID are the top level, which the
     * Select methods pick with Parent_ID -1.
     */
    public long Parent_ID;
    public String Name;
    public String Display_Name;
    /**
     * Groups values under the item they belong to; every lookup or Select that takes an Item_ID
     * filters on it.
     */
    public long Item_ID;
    public String Field1;
    public String Field2;
    public String Field3;
    private SQLDataContext dataContext;
    private Context mContext;
    private String mUrl;
    /**
     * Handed unchanged to tbl_ItemValue_Update by Update.
     */
    private Activity closeActivity;

    public tbl_ItemValue() {
    }

    /**
     * Only Name and Display_Name turn the text "null" into an empty string. Field1 to Field3 keep
     * it, so a JSON null stored by UpdateInForeground reads back in those fields as "null".
     */
    public tbl_ItemValue(long ID, long Parent_ID, String Name, String Display_Name, long Item_ID, String Field1, String Field2, String Field3) {
        this.ID = ID;
        this.Parent_ID = Parent_ID;
        this.Name = "null".equals(Name) ? "" : Name;
        this.Display_Name = "null".equals(Display_Name) ? "" : Display_Name;
        this.Item_ID = Item_ID;
        this.Field1 = Field1;
        this.Field2 = Field2;
        this.Field3 = Field3;
    }

    /**
     * Enough for every read method; Update and UpdateInForeground also need the URL, which only
     * the three-argument constructor sets.
     */
    public tbl_ItemValue(Context context) {
        this.mContext = context;
        this.dataContext = new SQLDataContext(context);
    }

    public tbl_ItemValue(Context context, Activity close, String Url) {
        this.mUrl = Url;
        this.mContext = context;
        this.dataContext = new SQLDataContext(context);
        closeActivity = close;
    }

    public void Update() {
        new tbl_ItemValue_Update(mContext, closeActivity, mUrl).execute(new Void[0]);
    }

    /**
     * Downloads on the calling thread, so the caller waits for the network. A failed download, a
     * reply without a "data" array, or an empty array leaves the table untouched.
     */
    public void UpdateInForeground() {
        try {
            String Json = new DownloadString().fetch(mUrl);

            JSONObject jsonResult = new JSONObject(Json);
            JSONArray products = jsonResult.getJSONArray("data");

            if (products.length() > 0) {

                SQLiteDatabase db = this.dataContext.getWritableDatabase();
                // The delete and the inserts share one transaction. If any entry fails to read or
                // insert, endTransaction runs without setTransactionSuccessful, which rolls back
                // and keeps the old rows.
                db.beginTransaction();
                try {
                db.execSQL("DELETE FROM tbl_ItemValue");
                for (int i = 0; i < products.length(); ++i) {
                    JSONObject p;
                    p = products.getJSONObject(i);
                    // Values go in by position, so the table's eight columns must be in this
                    // order. ID, Parent_ID and Item_ID pass through numericValue so that a JSON
                    // null parent is stored as SQL NULL.
                    db.execSQL(" INSERT INTO tbl_ItemValue VALUES(?,?,?,?,?,?,?,?) ", new Object[]{
                            numericValue(p, "ID"),
                            numericValue(p, "Parent_ID"),
                            p.getString("Name"),
                            p.getString("DisplayName"),
                            numericValue(p, "Item_ID"),
                            p.getString("Field1"),
                            p.getString("Field2"),
                            p.getString("Field3")
                    });
                }
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                db.close();
            }
        } catch (Exception error) {
            String strError = error.getMessage();
        }
    }

    /**
     * Returns null for a missing key or JSON null, a Long when the text parses as a whole number,
     * and otherwise the text itself; "17" gives 17L, while "3.5" stays a string.
     */
    private static Object numericValue(JSONObject p, String key) throws JSONException {
        if (p.isNull(key)) return null;
        String value = p.getString(key);
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /**
     * Returns the first row with this ID, or null when there is none; the number is written
     * straight into the SQL text.
     */
    public tbl_ItemValue Find(long ID) {
        tbl_ItemValue result = null;
        SQLiteDatabase db = this.dataContext.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_ItemValue WHERE ID = " + String.valueOf(ID), null);
        if (cursor.moveToFirst()) {
            result = new tbl_ItemValue(
                    cursor.getLong(cursor.getColumnIndex("ID")),
                    cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                    cursor.getString(cursor.getColumnIndex("Name")),
                    cursor.getString(cursor.getColumnIndex("DisplayName")),
                    cursor.getLong(cursor.getColumnIndex("Item_ID")),
                    cursor.getString(cursor.getColumnIndex("Field1")),
                    cursor.getString(cursor.getColumnIndex("Field2")),
                    cursor.getString(cursor.getColumnIndex("Field3"))
            );

        }
        db.close();
        return result;
    }

    /**
     * Matches DisplayName exactly through a bound argument, so quotes in the search text need no
     * handling; returns the first match or null.
     */
    public tbl_ItemValue Find(String strSearch) {
        tbl_ItemValue result = null;
        SQLiteDatabase db = this.dataContext.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_ItemValue WHERE DisplayName = ?", new String[]{String.valueOf(strSearch)});

        if (cursor.moveToFirst()) {
            result = new tbl_ItemValue(
                    cursor.getLong(cursor.getColumnIndex("ID")),
                    cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                    cursor.getString(cursor.getColumnIndex("Name")),
                    cursor.getString(cursor.getColumnIndex("DisplayName")),
                    cursor.getLong(cursor.getColumnIndex("Item_ID")),
                    cursor.getString(cursor.getColumnIndex("Field1")),
                    cursor.getString(cursor.getColumnIndex("Field2")),
                    cursor.getString(cursor.getColumnIndex("Field3"))
            );

        }
        db.close();
        return result;
    }

    /**
     * True as soon as any row names this ID as its parent. Values such as 0 or -1 are compared
     * literally, so they never match NULL parents.
     */
    public boolean HasChiled(long Parent_ID) {
        boolean Exist = false;
        SQLiteDatabase db = this.dataContext.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_ItemValue WHERE Parent_ID = " + String.valueOf(Parent_ID), null);
        if (cursor.moveToFirst()) {
            Exist = true;
            db.close();
        } else {
            Exist = false;
            db.close();
        }
        return Exist;
    }

    /**
     * Looks up a value by Item_ID and Name. Only the first flag is read, and when no flag is given
     * the comparison is exact. Apostrophes are stripped from Name before it goes between quotes,
     * so "a'b" is searched as "ab".
     */
    public tbl_ItemValue Find(long Item_ID, String Name, boolean... IsNotCaseSensitive) {

        String strCommand;
        // Java lower-cases Name with the default locale, while SQLite's LOWER folds only ASCII
        // letters by default; for other scripts the stored side keeps its case.
        if (IsNotCaseSensitive.length > 0 && IsNotCaseSensitive[0] == true) strCommand = "SELECT * FROM tbl_ItemValue WHERE Item_ID = " + String.valueOf(Item_ID) + " AND LOWER(Name) = '" + Name.toLowerCase().replace("'", "") + "'";
        else
            strCommand = "SELECT * FROM tbl_ItemValue WHERE Item_ID = " + String.valueOf(Item_ID) + " AND Name = '" + Name.replace("'", "") + "'";


        tbl_ItemValue result = null;
        SQLiteDatabase db = this.dataContext.getReadableDatabase();
        Cursor cursor = db.rawQuery(strCommand, null);

        if (cursor.moveToFirst()) {
            result = new tbl_ItemValue(
                    cursor.getLong(cursor.getColumnIndex("ID")),
                    cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                    cursor.getString(cursor.getColumnIndex("Name")),
                    cursor.getString(cursor.getColumnIndex("DisplayName")),
                    cursor.getLong(cursor.getColumnIndex("Item_ID")),
                    cursor.getString(cursor.getColumnIndex("Field1")),
                    cursor.getString(cursor.getColumnIndex("Field2")),
                    cursor.getString(cursor.getColumnIndex("Field3"))
            );

        }
        db.close();
        return result;
    }


    /**
     * Parent_ID selects the level. With 0 no parent filter is added and every value of the item is
     * returned; -1 returns the top-level rows with a NULL parent; any other number returns that
     * parent's children. For example, (5, -1) runs WHERE Item_ID = 5 AND Parent_ID IS null. There
     * is no ORDER BY, so row order is whatever SQLite yields.
     */
    public List<tbl_ItemValue> Select(long Item_ID, long Parent_ID) {
        List<tbl_ItemValue> result = new ArrayList<>();
        SQLiteDatabase db = this.dataContext.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_ItemValue WHERE Item_ID = " + String.valueOf(Item_ID) +
                (Parent_ID == 0 ? "" : Parent_ID == -1 ? " AND Parent_ID IS null " : " AND Parent_ID = " + String.valueOf(Parent_ID)), null);
        if (cursor.moveToFirst()) {
            do {
                result.add(new tbl_ItemValue(
                        cursor.getLong(cursor.getColumnIndex("ID")),
                        cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("DisplayName")),
                        cursor.getLong(cursor.getColumnIndex("Item_ID")),
                        cursor.getString(cursor.getColumnIndex("Field1")),
                        cursor.getString(cursor.getColumnIndex("Field2")),
                        cursor.getString(cursor.getColumnIndex("Field3"))
                ));
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    /**
     * Same filter rules as Select(Item_ID, Parent_ID), with rows sorted by ascending ID.
     */
    public List<tbl_ItemValue> SelectSortByID(long Item_ID, long Parent_ID) {
        List<tbl_ItemValue> result = new ArrayList<>();
        SQLiteDatabase db = this.dataContext.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_ItemValue WHERE Item_ID = " + String.valueOf(Item_ID) +
                (Parent_ID == 0 ? "" : Parent_ID == -1 ? " AND Parent_ID IS null " : " AND Parent_ID = " + String.valueOf(Parent_ID)) + " ORDER BY ID", null);
        if (cursor.moveToFirst()) {
            do {
                result.add(new tbl_ItemValue(
                        cursor.getLong(cursor.getColumnIndex("ID")),
                        cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("DisplayName")),
                        cursor.getLong(cursor.getColumnIndex("Item_ID")),
                        cursor.getString(cursor.getColumnIndex("Field1")),
                        cursor.getString(cursor.getColumnIndex("Field2")),
                        cursor.getString(cursor.getColumnIndex("Field3"))
                ));
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    /**
     * The prefix search on DisplayName and its argument sit inside the Parent_ID branch, so with
     * Parent_ID 0 neither is added and txtSearch has no effect. For example, (5, 3, "ab") runs
     * WHERE Item_ID = 5 AND Parent_ID = 3 AND DisplayName LIKE 'ab%', while (5, 0, "ab") returns
     * every value of item 5.
     */
    public List<tbl_ItemValue> Select(long Item_ID, long Parent_ID, String txtSearch) {
        List<tbl_ItemValue> result = new ArrayList<>();
        SQLiteDatabase db = this.dataContext.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_ItemValue WHERE Item_ID = " + String.valueOf(Item_ID) +
                (Parent_ID == 0 ? "" : (Parent_ID == -1 ? " AND Parent_ID IS null " : " AND Parent_ID = " + String.valueOf(Parent_ID)) +
                        " AND DisplayName LIKE ?"), Parent_ID == 0 ? null : new String[]{txtSearch + "%"});
        if (cursor.moveToFirst()) {
            do {
                result.add(new tbl_ItemValue(
                        cursor.getLong(cursor.getColumnIndex("ID")),
                        cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("DisplayName")),
                        cursor.getLong(cursor.getColumnIndex("Item_ID")),
                        cursor.getString(cursor.getColumnIndex("Field1")),
                        cursor.getString(cursor.getColumnIndex("Field2")),
                        cursor.getString(cursor.getColumnIndex("Field3"))
                ));
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    /**
     * Prefix search over all levels of the item: "ab" matches DisplayNames starting with "ab".
     * SQLite's LIKE ignores case only for ASCII letters, and a % or _ in txtSearch acts as a
     * wildcard.
     */
    public List<tbl_ItemValue> Select(long Item_ID, String txtSearch) {
        List<tbl_ItemValue> result = new ArrayList<>();
        SQLiteDatabase db = this.dataContext.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_ItemValue WHERE Item_ID = " + String.valueOf(Item_ID) +
                " AND DisplayName LIKE ?", new String[]{txtSearch + "%"});
        if (cursor.moveToFirst()) {
            do {
                result.add(new tbl_ItemValue(
                        cursor.getLong(cursor.getColumnIndex("ID")),
                        cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("DisplayName")),
                        cursor.getLong(cursor.getColumnIndex("Item_ID")),
                        cursor.getString(cursor.getColumnIndex("Field1")),
                        cursor.getString(cursor.getColumnIndex("Field2")),
                        cursor.getString(cursor.getColumnIndex("Field3"))
                ));
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    /**
     * Like Select(Item_ID, txtSearch) but matches the text anywhere in DisplayName, so "ab"
     * becomes %ab%.
     */
    public List<tbl_ItemValue> Select_SearchFull(long Item_ID, String txtSearch) {
        List<tbl_ItemValue> result = new ArrayList<>();
        SQLiteDatabase db = this.dataContext.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_ItemValue WHERE Item_ID = " + String.valueOf(Item_ID) +
                " AND DisplayName LIKE ?", new String[]{"%" + txtSearch + "%"});
        if (cursor.moveToFirst()) {
            do {
                result.add(new tbl_ItemValue(
                        cursor.getLong(cursor.getColumnIndex("ID")),
                        cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("DisplayName")),
                        cursor.getLong(cursor.getColumnIndex("Item_ID")),
                        cursor.getString(cursor.getColumnIndex("Field1")),
                        cursor.getString(cursor.getColumnIndex("Field2")),
                        cursor.getString(cursor.getColumnIndex("Field3"))
                ));
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    /**
     * Returns every row in the table, with no filter and no order.
     */
    public List<tbl_ItemValue> Select() {
        List<tbl_ItemValue> result = new ArrayList<>();
        SQLiteDatabase db = this.dataContext.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_ItemValue", null);
        if (cursor.moveToFirst()) {
            do {
                result.add(new tbl_ItemValue(
                        cursor.getLong(cursor.getColumnIndex("ID")),
                        cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("DisplayName")),
                        cursor.getLong(cursor.getColumnIndex("Item_ID")),
                        cursor.getString(cursor.getColumnIndex("Field1")),
                        cursor.getString(cursor.getColumnIndex("Field2")),
                        cursor.getString(cursor.getColumnIndex("Field3"))
                ));
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }
}
