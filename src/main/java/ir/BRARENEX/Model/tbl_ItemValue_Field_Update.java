/*
 * Refreshes the local tbl_ItemValue_Field table from a JSON feed in an AsyncTask, then moves the
 * user to Home. doInBackground only fetches the text. Parsing, the delete-and-reload inside one
 * transaction, and the navigation all run in onPostExecute, on the main thread. Home is started
 * and closeActivity is finished whether or not the refresh succeeded.
 */
package ir.BRARENEX.Model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import ir.BRARENEX.Common.DownloadString;
import ir.BRARENEX.Home;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class tbl_ItemValue_Field_Update extends AsyncTask<Void,Void,String> {

    private SQLDataContext dataContext;
    private final String mUrl;
    private Activity closeActivity;
    private Context context;

    public tbl_ItemValue_Field_Update(Context context,Activity closeActivity,String Url) {

        this.mUrl=Url;
        dataContext=new SQLDataContext(context);
        this.closeActivity=closeActivity;
        this.context=context;
    }

    /**
     * Gives null for a missing or JSON-null key so the column gets SQL NULL. Otherwise it returns
     * the value as a long, truncating decimals.
     */
    private static Long numericValue(JSONObject p, String name) throws JSONException {
        return p.isNull(name) ? null : p.getLong(name);
    }

    @Override
    protected String doInBackground(Void... params) {
        // Starts as an empty string, so a failed fetch hands "" to onPostExecute. Parsing that
        // throws, and the table is left as it was.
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
            // An empty data array keeps the existing rows and writes nothing.
            if(products.length()>0) {
                SQLiteDatabase db =dataContext.getWritableDatabase();
                // Rows are deleted and inserted in one transaction, so a parse failure partway
                // through keeps the old rows.
                db.beginTransaction();
                try {
                db.execSQL("DELETE FROM tbl_ItemValue_Field");
                for (int i = 0; i < products.length(); i++) {
                    // Uses the same positional layout as UpdateInForeground in
                    // tbl_ItemValue_Field: six bound values, then the Enabled and IsUseFilter
                    // literals, then OrderIndex. Each literal is 1 only when the value reads
                    // exactly "true".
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
                    db.execSQL(sql, new Object[]{numericValue(p, "ID"), numericValue(p, "Category_ID"),
                            numericValue(p, "FieldType_ID"), numericValue(p, "Parent_ID"),
                            p.getString("Name"), p.getString("DisplayName"), numericValue(p, "OrderIndex")});
                    // Pauses 10 ms after each row on the thread running onPostExecute, so a feed
                    // of 200 rows adds about 2 seconds before Home opens.
                    Thread.sleep(10);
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
        // Runs after the try block, so Home opens and closeActivity finishes even when the fetch
        // or the parse failed.
        Intent i =new Intent(context,Home.class);
        context.startActivity(i);
        closeActivity.finish();
    }
}
