/*
 * Maps rows of the local tbl_ListFieldValue table to value objects and reloads the table from a
 * JSON feed. Instances made with a Context act as readers: each query opens the database through
 * SQLDataContext, builds one object per Cursor row with the six-argument constructor, and closes
 * the database. Update hands the URL to tbl_ListFieldValue_Update to run in the background.
 * UpdateInForeground performs the same delete-and-reload on the calling thread.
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

public class tbl_ListFieldValue {

    /**
     * Row values, filled by the six-argument constructor. Enabled is true when the stored column
     * reads "1".
     */
    public long ID;
    public long ItemValue_Field_ID;
    public long Parent_ID;
    public String Name;
    public String Display_Name;
    public boolean Enabled;

    /**
     * Set only by the Context constructors. Instances built without one have a null dataContext
     * and cannot query or refresh.
     */
    private Context mContext;
    private SQLDataContext dataContext;
    private String mUrl;

    public tbl_ListFieldValue() {
    }

    public tbl_ListFieldValue(long iD
            ,long itemValue_Field_ID
            ,long parent_ID
            ,String name
            ,String display_Name
            ,boolean enabled) {

        this.ID= iD;
        this.ItemValue_Field_ID= itemValue_Field_ID;
        this.Parent_ID= parent_ID;
        // Maps the text "null", which is how getString stores a JSON null, back to an empty
        // string. For example, a feed Name of null reads back as "".
        this.Name= ("null".equals(name))?"":name;
        this.Display_Name= ("null".equals(display_Name))?"":display_Name;
        this.Enabled= enabled;
    }

    public tbl_ListFieldValue(Context context) {
        this.mContext=context;
        this.dataContext=new SQLDataContext(context);
    }

    /**
     * The only constructor that sets mUrl, which both refresh methods use for the fetch.
     */
    public tbl_ListFieldValue(Context context,String Url) {
        this.mUrl=Url;
        this.mContext=context;
        this.dataContext=new SQLDataContext(context);
    }

    public void Update() {
        // Returns at once. The table changes later when the task finishes, and nothing is reported
        // back.
        new tbl_ListFieldValue_Update(mContext,mUrl).execute();
    }

    public void UpdateInForeground() {
        // Any exception from the fetch, parsing or SQLite ends the method quietly.
        try {
            DownloadString doa=new DownloadString();
            String Json =doa.fetch(mUrl) ;
            JSONObject jsonObj = new JSONObject(Json);
            JSONArray  products = jsonObj.getJSONArray("data");

            // An empty data array leaves the existing rows untouched.
            if(products.length()>0) {
                SQLiteDatabase db =dataContext.getWritableDatabase();
                // Rows are deleted and inserted in one transaction, so a parse failure partway
                // through keeps the old rows.
                db.beginTransaction();
                try {
                db.execSQL("DELETE FROM tbl_ListFieldValue");
                for (int i = 0; i < products.length(); i++) {
                    // Enabled is the sixth and last column, written in as 1 only when its value
                    // reads exactly "true". The five placeholders before it take ID,
                    // ItemValue_Field_ID, Parent_ID, Name and DisplayName in that order.
                    JSONObject p = products.getJSONObject(i);
                    // Values are bound as parameters
                    String sql=
                            " INSERT INTO tbl_ListFieldValue"
                                    + " VALUES(" +
                                    "?,"+
                                    "?,"+
                                    "?,"+
                                    "?,"+
                                    "?,"+
                                    (p.getString("Enabled").equals("true")?"1":"0")+
                                    ") ";
                    db.execSQL(sql, new Object[]{numericValue(p, "ID"), numericValue(p, "ItemValue_Field_ID"),
                            numericValue(p, "Parent_ID"), p.getString("Name"), p.getString("DisplayName")});
                }
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                db.close();
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Returns null for a missing or JSON-null key, so the column gets SQL NULL. Otherwise it
     * returns the value as a long; "9" gives 9.
     */
    private static Long numericValue(JSONObject p, String name) throws JSONException {
        return p.isNull(name) ? null : p.getLong(name);
    }

    /**
     * Binds the name as a query argument and returns the first matching row, or null.
     * String.valueOf turns a null argument into "null", the text a JSON null name is stored as,
     * and the returned object then shows Name as "".
     */
    public tbl_ListFieldValue Find(String Name)
    {
        tbl_ListFieldValue result=null;
        SQLiteDatabase db = dataContext.getReadableDatabase();
        Cursor cursor= db.rawQuery("SELECT * FROM tbl_ListFieldValue WHERE Name = ?", new String[]{String.valueOf(Name)});
        if (cursor.moveToFirst()) {
            {
                result=new tbl_ListFieldValue(
                        cursor.getLong(cursor.getColumnIndex("ID")),
                        cursor.getLong(cursor.getColumnIndex("ItemValue_Field_ID")),
                        cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("DisplayName")),
                        cursor.getString(cursor.getColumnIndex("Enabled")).equals("1")
                        )


                ;
            }
        }
        db.close();
        return result;
    }

    /**
     * Returns every row of the table, unordered. An empty table gives an empty list.
     */
    public List<tbl_ListFieldValue> Select()
    {
        List<tbl_ListFieldValue> result=new ArrayList<>();
        SQLiteDatabase db = dataContext.getReadableDatabase();
        Cursor cursor= db.rawQuery("SELECT * FROM tbl_ListFieldValue" , null);
        if (cursor.moveToFirst()) {
            do {
                result.add(new tbl_ListFieldValue(
                                cursor.getLong(cursor.getColumnIndex("ID")),
                                cursor.getLong(cursor.getColumnIndex("ItemValue_Field_ID")),
                                cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                                cursor.getString(cursor.getColumnIndex("Name")),
                                cursor.getString(cursor.getColumnIndex("DisplayName")),
                                cursor.getString(cursor.getColumnIndex("Enabled")).equals("1")
                        )

                );
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    public List<tbl_ListFieldValue> Select(long ItemValue_Field_ID,boolean Enabled)
    {
        List<tbl_ListFieldValue> result=new ArrayList<>();
        SQLiteDatabase db = dataContext.getReadableDatabase();
        // Returns the rows whose ItemValue_Field_ID equals the first argument, in SQLite's order.
        // The number is written into the SQL text directly, so 4 gives WHERE ItemValue_Field_ID =
        // 4.
        Cursor cursor= db.rawQuery("SELECT * FROM tbl_ListFieldValue WHERE ItemValue_Field_ID = "+String.valueOf(ItemValue_Field_ID), null);
        if (cursor.moveToFirst()) {
            do {
                result.add(new tbl_ListFieldValue(
                                cursor.getLong(cursor.getColumnIndex("ID")),
                                cursor.getLong(cursor.getColumnIndex("ItemValue_Field_ID")),
                                cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                                cursor.getString(cursor.getColumnIndex("Name")),
                                cursor.getString(cursor.getColumnIndex("DisplayName")),
                                cursor.getString(cursor.getColumnIndex("Enabled")).equals("1")
                                )


                );
            } while (cursor.moveToNext());
        }

        db.close();
        return result;
    }

    public List<tbl_ListFieldValue> Select(long ItemValue_Field_ID,long Parent_ID,boolean Enabled)
    {
        List<tbl_ListFieldValue> result=new ArrayList<>();
        SQLiteDatabase db = dataContext.getReadableDatabase();
        // Returns the rows whose Parent_ID equals the second argument, in SQLite's order. No match
        // gives an empty list.
        Cursor cursor= db.rawQuery("SELECT * FROM tbl_ListFieldValue WHERE Parent_ID = "+String.valueOf(Parent_ID), null);
        if (cursor.moveToFirst()) {
            do {
                result.add(new tbl_ListFieldValue(
                                cursor.getLong(cursor.getColumnIndex("ID")),
                                cursor.getLong(cursor.getColumnIndex("ItemValue_Field_ID")),
                                cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                                cursor.getString(cursor.getColumnIndex("Name")),
                                cursor.getString(cursor.getColumnIndex("DisplayName")),
                                cursor.getString(cursor.getColumnIndex("Enabled")).equals("1")
                                )
                );
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }
}
