/*
 * Keeps a local copy of a server item list in the tbl_Item SQLite table and reads it back.
 * Instances built with a Context act as the data access object, and adding a URL allows
 * refreshing; the three-value constructor makes one row object. UpdateInForeground downloads JSON
 * and swaps the table's contents for the "data" array, while Update hands the URL to a
 * tbl_Item_Update task instead. Find and Select open the database and close it before returning.
 */
package ir.BRARENEX.Model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.BRARENEX.Common.DownloadString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tbl_Item {

    public long ID;
    public String Name;
    public String Display_Name;
    private SQLDataContext dataContext;
    private Context mContext;
    private String mUrl;

    public tbl_Item() {
    }

    /**
     * Turns the text "null" back into an empty string; a JSON null stored through getString
     * arrives as that text.
     */
    public tbl_Item(long ID, String Name, String Display_Name) {
        this.ID = ID;
        this.Name = "null".equals(Name) ? "" : Name;
        this.Display_Name = "null".equals(Display_Name) ? "" : Display_Name;
    }

    public tbl_Item(Context context) {
        this.mContext = context;
        this.dataContext = new SQLDataContext(context);
    }

    public tbl_Item(Context context, String Url) {
        this.mUrl = Url;
        this.mContext = context;
        this.dataContext = new SQLDataContext(context);
    }

    public void Update() {
        new tbl_Item_Update(mContext, mUrl).execute(new Void[0]);
    }

    /**
     * Blocks the calling thread for the download and needs the (Context, Url) constructor. Nothing
     * is written when the download fails or when the "data" array is missing or empty.
     */
    public void UpdateInForeground() {
        try {
            String Json = new DownloadString().fetch(mUrl);

            JSONObject jsonResult = new JSONObject(Json);
            JSONArray products = jsonResult.getJSONArray("data");

            if (products.length() > 0) {
                SQLiteDatabase db = this.dataContext.getWritableDatabase();
                // Rows are deleted and inserted in one transaction, so an error part way through
                // keeps the old rows.
                db.beginTransaction();
                try {
                db.execSQL("DELETE FROM tbl_Item");
                for (int i = 0; i < products.length(); ++i) {
                    JSONObject p;
                    p = products.getJSONObject(i);
                    // Positional insert, so the table must have exactly ID, Name and DisplayName
                    // in this order.
                    db.execSQL(" INSERT INTO tbl_Item VALUES(?,?,?) ", new Object[]{
                            numericValue(p, "ID"),
                            p.getString("Name"),
                            p.getString("DisplayName")
                    });
                }
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                db.close();

            }
        } catch (Exception error) {
        }
    }


    /**
     * Maps a missing or null key to SQL NULL, whole-number text to a Long and anything else to the
     * text itself; "42" gives 42L, while "4.2" stays "4.2".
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
     * Name is bound as an argument; the first matching row is returned, or null when none matches.
     */
    public tbl_Item Find(String Name) {
        tbl_Item result = null;
        SQLiteDatabase db = this.dataContext.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_Item WHERE Name = ?", new String[]{String.valueOf(Name)});
        if (cursor.moveToFirst()) {
            result = new tbl_Item(
                    cursor.getLong(cursor.getColumnIndex("ID")),
                    cursor.getString(cursor.getColumnIndex("Name")),
                    cursor.getString(cursor.getColumnIndex("DisplayName"))
            );

        }
        db.close();
        return result;
    }

    public List<tbl_Item> Select() {
        List<tbl_Item> result = new ArrayList<>();
        SQLiteDatabase db = this.dataContext.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_Item", null);

        if (cursor.moveToFirst()) {
            do {
                result.add(new tbl_Item(
                        cursor.getLong(cursor.getColumnIndex("ID")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("DisplayName"))
                ));
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }
}
