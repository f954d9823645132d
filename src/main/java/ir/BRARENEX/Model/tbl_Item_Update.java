/*
 * Refreshes the local tbl_Item table from a JSON feed in an AsyncTask, with no navigation
 * afterwards. doInBackground fetches the text, and onPostExecute parses its data array and
 * replaces all rows in one transaction. A failed fetch yields "", whose parse throws and leaves
 * the table as it was.
 */
package ir.BRARENEX.Model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import ir.BRARENEX.Common.DownloadString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class tbl_Item_Update extends AsyncTask<Void,Void,String> {

    private SQLDataContext dataContext;
    private final String mUrl;

    /**
     * Keeps only the URL and its own SQLDataContext, and holds no activity.
     */
    public tbl_Item_Update(Context context,String Url) {

        this.mUrl=Url;
        dataContext=new SQLDataContext(context);
    }

    /**
     * Gives null for a missing or JSON-null key, so the column gets SQL NULL. Otherwise it gives
     * the value as a long.
     */
    private static Long numericValue(JSONObject p, String name) throws JSONException {
        return p.isNull(name) ? null : p.getLong(name);
    }

    @Override
    protected String doInBackground(Void... params) {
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

            // An empty data array leaves the current rows in place.
            if(products.length()>0) {
                SQLiteDatabase db =dataContext.getWritableDatabase();
                db.beginTransaction();
                try {
                db.execSQL("DELETE FROM tbl_Item");
                for (int i = 0; i < products.length(); i++) {
                    // Each entry becomes one row of three columns, filled by position: ID, Name,
                    // DisplayName. A missing Name or DisplayName key throws, and the whole
                    // transaction rolls back.
                    JSONObject p = products.getJSONObject(i);
                    // Values are bound as parameters
                    db.execSQL(" INSERT INTO tbl_Item"
                            + " VALUES(" +
                            "?,"+
                            "?,"+
                            "?"+
                            ") ", new Object[]{numericValue(p, "ID"), p.getString("Name"), p.getString("DisplayName")});

                }
                // Without this, endTransaction discards the DELETE and every insert.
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
