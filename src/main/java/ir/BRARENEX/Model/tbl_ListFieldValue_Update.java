/*
 * Reloads the local tbl_ListFieldValue table from a JSON feed as an AsyncTask. doInBackground only
 * fetches the text. onPostExecute parses the data array and, when it has entries, deletes all rows
 * and inserts one per entry inside a single transaction. A failed fetch or parse leaves the table
 * unchanged, and no result is passed back to the caller.
 */
package ir.BRARENEX.Model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import ir.BRARENEX.Common.DownloadString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class tbl_ListFieldValue_Update extends AsyncTask<Void,Void,String> {

    private SQLDataContext dataContext;
    private final String mUrl;

    public tbl_ListFieldValue_Update(Context context,String Url) {

        this.mUrl=Url;
        dataContext=new SQLDataContext(context);
    }

    /**
     * Gives null for a missing or JSON-null key, stored as SQL NULL. Otherwise it gives the value
     * as a long, truncating decimals.
     */
    private static Long numericValue(JSONObject p, String name) throws JSONException {
        return p.isNull(name) ? null : p.getLong(name);
    }

    @Override
    protected String doInBackground(Void... params) {
        // A failed fetch returns this empty string, and parsing it in onPostExecute throws before
        // the database is opened.
        String s = "";
        try {
            DownloadString doa=new DownloadString();
            s=doa.fetch(mUrl);
        }
        catch (Exception e)
        {
        }
        return s;
    }

    @Override
    protected void onPostExecute(String JSON) {
        super.onPostExecute(JSON);

        try {
            JSONObject jsonObj = new JSONObject(JSON);
            JSONArray  products = jsonObj.getJSONArray("data");
            // An empty data array keeps the current rows.
            if(products.length()>0) {
                SQLiteDatabase db =dataContext.getWritableDatabase();
                // The delete and all inserts commit together. A parse error on any entry skips
                // setTransactionSuccessful, so endTransaction restores the old rows.
                db.beginTransaction();
                try {
                db.execSQL("DELETE FROM tbl_ListFieldValue");
                for (int i = 0; i < products.length(); i++) {
                    // Enabled is inlined as the last column, as 1 only when it reads exactly
                    // "true". The five bound values before it fill ID, ItemValue_Field_ID,
                    // Parent_ID, Name and DisplayName by position.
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
}
