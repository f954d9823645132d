/*
 * Maps rows of the local tbl_ItemValue_Field SQLite table to plain objects and refills that table
 * from a JSON feed. Instances made with a Context act as data access objects: each query opens the
 * database through SQLDataContext, walks a Cursor, builds one value object per row with the
 * nine-argument constructor, and closes the database before returning. There are two ways to
 * refresh. Update hands the URL and the activity to tbl_ItemValue_Field_Update, which runs in the
 * background and then moves to Home. UpdateInForeground does the same delete-and-reload on the
 * calling thread, without navigation. Both expect a JSON object whose data array holds one object
 * per row.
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

public class tbl_ItemValue_Field
{
    /**
     * Row values, filled by the nine-argument constructor from one Cursor row.
     */
    public long ID;
    public long Category_ID;
    public long FieldType_ID;
    public long Parent_ID;
    public String Name;
    public String Display_Name;
    /**
     * Enabled and IsUseFilter are stored as integer 1 or 0, and read back as true when the
     * column's text is "1".
     */
    public boolean Enabled;
    public boolean IsUseFilter;
    public int OrderIndex;

    /**
     * Set only by the Context constructors. The no-argument and value constructors leave
     * dataContext null, so query and update calls need an instance made with a Context.
     */
    private Context mContext;
    private SQLDataContext dataContext;
    /**
     * Set only by the three-argument constructor. Update passes both to the background task, which
     * later calls finish on closeActivity.
     */
    private String mUrl;
    private Activity closeActivity;

    public tbl_ItemValue_Field() {
    }

    public tbl_ItemValue_Field(long iD
            ,long category_ID
            ,long fieldType_ID
            ,long parent_ID
            ,String name
            ,String display_Name
            ,boolean enabled
            ,boolean isUseFilter
            ,int OrderIndex) {

        this.ID= iD;
        this.Category_ID= category_ID;
        this.FieldType_ID= fieldType_ID;
        this.Parent_ID= parent_ID;
        // A JSON null read with getString is stored as the text "null", and this maps it back to
        // an empty string. For example, a feed entry with Name null ends up with Name "". An SQL
        // NULL stays null.
        this.Name= ("null".equals(name))?"":name;
        this.Display_Name= ("null".equals(display_Name))?"":display_Name;
        this.Enabled= enabled;
        this.IsUseFilter= isUseFilter;
        this.OrderIndex= OrderIndex;
    }

    /**
     * Makes a reader for the query methods. mUrl stays null, so the refresh methods need the
     * three-argument constructor.
     */
    public tbl_ItemValue_Field(Context context) {
        this.mContext=context;
        this.dataContext=new SQLDataContext(context);
    }

    /**
     * Needed before Update, because the task it starts uses this Context to open Home and finishes
     * closeActivity whatever the outcome of the refresh.
     */
    public tbl_ItemValue_Field(Context context,Activity closeActivity,String Url)
    {
        this.mUrl=Url;
        this.mContext=context;
        this.dataContext=new SQLDataContext(context);
        this.closeActivity=closeActivity;
    }

    public List<tbl_ItemValue_Field> SelectByParent(long Parent_ID)
    {
        List<tbl_ItemValue_Field> result=new ArrayList<>();
        SQLiteDatabase db = dataContext.getReadableDatabase();
        // Returns every row whose Parent_ID equals the argument, in the order SQLite yields them.
        // The long is written straight into the SQL text, so 7 gives WHERE Parent_ID = 7. No match
        // gives an empty list.
        Cursor cursor= db.rawQuery("SELECT * FROM tbl_ItemValue_Field WHERE Parent_ID = "+String.valueOf(Parent_ID), null);
        if (cursor.moveToFirst()) {
            do {
                // Column names are looked up for each row. The table's display column is
                // DisplayName, which fills the Display_Name field.
                result.add(new tbl_ItemValue_Field(
                                cursor.getLong(cursor.getColumnIndex("ID")),
                                cursor.getLong(cursor.getColumnIndex("Category_ID")),
                                cursor.getLong(cursor.getColumnIndex("FieldType_ID")),
                                cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                                cursor.getString(cursor.getColumnIndex("Name")),
                                cursor.getString(cursor.getColumnIndex("DisplayName")),
                                cursor.getString(cursor.getColumnIndex("Enabled")).equals("1"),
                                cursor.getString(cursor.getColumnIndex("IsUseFilter")).equals("1"),
                                cursor.getInt(cursor.getColumnIndex("OrderIndex"))
                        )

                );
            } while (cursor.moveToNext());
        }
        db.close();
        return result ;
    }

    public void Update()
    {
        // Returns at once. The table refresh, the move to Home and the finishing of closeActivity
        // all happen later, when the AsyncTask completes.
        new tbl_ItemValue_Field_Update(mContext,closeActivity,mUrl).execute();
    }

    public void UpdateInForeground()
    {
        // Any exception from the fetch, the JSON parsing or SQLite ends the method quietly, and
        // the caller gets no signal of it.
        try {
            DownloadString doa=new DownloadString();
            String Json =doa.fetch(mUrl) ;
            JSONObject jsonObj = new JSONObject(Json);
            JSONArray  products = jsonObj.getJSONArray("data");

            // An empty data array leaves the table untouched, so a feed with no rows does not wipe
            // the local copy.
            if(products.length()>0) {
                SQLiteDatabase db =dataContext.getWritableDatabase();
                // Rows are deleted and inserted in one transaction, so a parse failure partway
                // through keeps the old rows.
                db.beginTransaction();
                try {
                db.execSQL("DELETE FROM tbl_ItemValue_Field");
                for (int i = 0; i < products.length(); i++) {
                    // Enabled and IsUseFilter are written into the SQL as 1 or 0. The value read
                    // as a string must equal "true" exactly, so false, "True" or 1 all give 0.
                    JSONObject p = products.getJSONObject(i);
                    // Values are bound as parameters
                    String sql=
                            " INSERT INTO tbl_ItemValue_Field"
                                    + " VALUES(" +
                                    "?,"+
                                    "?,"+
                                    "?,"+
                                    "?,"+
                                    "?,"+
                                    "?,"+
                                    (p.getString("Enabled").equals("true")?"1":"0")+","+
                                    (p.getString("IsUseFilter").equals("true")?"1":"0")+","+
                                    "?"+
                                    ") ";
                    // Placeholders fill by position in the table's column order: ID, Category_ID,
                    // FieldType_ID, Parent_ID, Name, DisplayName, the two literals, then
                    // OrderIndex. Reordering the table's columns would put values in the wrong
                    // place.
                    db.execSQL(sql, new Object[]{numericValue(p, "ID"), numericValue(p, "Category_ID"),
                            numericValue(p, "FieldType_ID"), numericValue(p, "Parent_ID"),
                            p.getString("Name"), p.getString("DisplayName"), numericValue(p, "OrderIndex")});
                }
                // Without this call endTransaction rolls everything back, including the DELETE.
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
     * Returns null when the key is missing or holds JSON null, since isNull is true for both, so
     * the column gets SQL NULL. Otherwise it uses getLong, which also accepts numeric strings and
     * truncates decimals: "12" gives 12 and 3.7 gives 3.
     */
    private static Long numericValue(JSONObject p, String name) throws JSONException
    {
        return p.isNull(name) ? null : p.getLong(name);
    }

    /**
     * Returns the first row with the given ID, or null when there is none.
     */
    public tbl_ItemValue_Field Find(long ID)
    {
        tbl_ItemValue_Field result=null;
        SQLiteDatabase db = dataContext.getReadableDatabase();
        Cursor cursor= db.rawQuery("SELECT * FROM tbl_ItemValue_Field WHERE ID = "+String.valueOf(ID), null);
        if (cursor.moveToFirst()) {
            result=new tbl_ItemValue_Field(
                    cursor.getLong(cursor.getColumnIndex("ID")),
                    cursor.getLong(cursor.getColumnIndex("Category_ID")),
                    cursor.getLong(cursor.getColumnIndex("FieldType_ID")),
                    cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                    cursor.getString(cursor.getColumnIndex("Name")),
                    cursor.getString(cursor.getColumnIndex("DisplayName")),
                    cursor.getString(cursor.getColumnIndex("Enabled")).equals("1"),
                    cursor.getString(cursor.getColumnIndex("IsUseFilter")).equals("1"),
                    cursor.getInt(cursor.getColumnIndex("OrderIndex"))
                    );
        }
        db.close();
        return result;
    }

    /**
     * Returns the rows of one category with the given Enabled flag, sorted by OrderIndex and then
     * ID. For example, two fields that share OrderIndex 2 come out lower ID first.
     */
    public List<tbl_ItemValue_Field> Select(long Category_ID,boolean Enabled)
    {
        List<tbl_ItemValue_Field> result=new ArrayList<>();
        SQLiteDatabase db = dataContext.getReadableDatabase();
        Cursor cursor= db.rawQuery("SELECT * FROM "
                + "tbl_ItemValue_Field"
                +" WHERE "
                +  "Category_ID" + " = "+String.valueOf(Category_ID)
                + " AND " + "Enabled" + " = "+(Enabled?"1":"0")
                + " ORDER BY " + "OrderIndex" + ", " + "ID" ,
                null);
        if (cursor.moveToFirst()) {
            do {
                result.add(new tbl_ItemValue_Field(
                                cursor.getLong(cursor.getColumnIndex("ID")),
                                cursor.getLong(cursor.getColumnIndex("Category_ID")),
                                cursor.getLong(cursor.getColumnIndex("FieldType_ID")),
                                cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                                cursor.getString(cursor.getColumnIndex("Name")),
                                cursor.getString(cursor.getColumnIndex("DisplayName")),
                                cursor.getString(cursor.getColumnIndex("Enabled")).equals("1"),
                                cursor.getString(cursor.getColumnIndex("IsUseFilter")).equals("1"),
                                cursor.getInt(cursor.getColumnIndex("OrderIndex"))
                        )

                );
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    /**
     * Adds an IsUseFilter match to the category and Enabled filter. With no ORDER BY, rows come in
     * whatever order SQLite returns.
     */
    public List<tbl_ItemValue_Field> Select(long Category_ID,boolean Enabled,boolean IsUseFilter)
    {
        List<tbl_ItemValue_Field> result=new ArrayList<>();
        SQLiteDatabase db = dataContext.getReadableDatabase();
        Cursor cursor= db.rawQuery("SELECT * FROM "
                + "tbl_ItemValue_Field"
                +" WHERE "
                +  "Category_ID" + " = "+String.valueOf(Category_ID)
                + " AND " + "Enabled" + " = "+(Enabled?"1":"0")
                + " AND " +  "IsUseFilter" + " = "+(IsUseFilter?"1":"0")
                ,null);
        if (cursor.moveToFirst()) {
            do {
                result.add(new tbl_ItemValue_Field(
                        cursor.getLong(cursor.getColumnIndex("ID")),
                        cursor.getLong(cursor.getColumnIndex("Category_ID")),
                        cursor.getLong(cursor.getColumnIndex("FieldType_ID")),
                        cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                        cursor.getString(cursor.getColumnIndex("Name")),
                        cursor.getString(cursor.getColumnIndex("DisplayName")),
                        cursor.getString(cursor.getColumnIndex("Enabled")).equals("1"),
                        cursor.getString(cursor.getColumnIndex("IsUseFilter")).equals("1"),
                        cursor.getInt(cursor.getColumnIndex("OrderIndex"))
                        )

                );
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }

    /**
     * Returns every row of the table, unordered. An empty table gives an empty list.
     */
    public List<tbl_ItemValue_Field> Select()
    {
        List<tbl_ItemValue_Field> result=new ArrayList<>();
        SQLiteDatabase db = dataContext.getReadableDatabase();
        Cursor cursor= db.rawQuery("SELECT * FROM tbl_ItemValue_Field" , null);
        if (cursor.moveToFirst()) {
            do {
                result.add(new tbl_ItemValue_Field(
                                cursor.getLong(cursor.getColumnIndex("ID")),
                                cursor.getLong(cursor.getColumnIndex("Category_ID")),
                                cursor.getLong(cursor.getColumnIndex("FieldType_ID")),
                                cursor.getLong(cursor.getColumnIndex("Parent_ID")),
                                cursor.getString(cursor.getColumnIndex("Name")),
                                cursor.getString(cursor.getColumnIndex("DisplayName")),
                                cursor.getString(cursor.getColumnIndex("Enabled")).equals("1"),
                                cursor.getString(cursor.getColumnIndex("IsUseFilter")).equals("1"),
                                cursor.getInt(cursor.getColumnIndex("OrderIndex"))
                        )

                );
            } while (cursor.moveToNext());
        }
        db.close();
        return result;
    }
}
