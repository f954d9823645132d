/*
 * Refreshes the local tbl_ItemValue table from a JSON feed in an AsyncTask, then opens Home. The
 * background step only fetches the text. onPostExecute parses the data array and replaces every
 * row inside one transaction. Whatever the outcome, it then starts Home and finishes
 * closeActivity.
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

class tbl_ItemValue_Update extends AsyncTask<Void,Void,String> {

    private SQLDataContext dataContext;
    private final String mUrl;
    private Activity closeActivity;
    private Context context;

    public tbl_ItemValue_Update(Context context,Activity closeActivity,String Url) {

        this.mUrl=Url;
        dataContext=new SQLDataContext(context);
        this.closeActivity=closeActivity;
        this.context=context;
    }

    /**
     * Gives null for a missing or JSON-null key, stored as SQL NULL. Otherwise it gives the value
     * as a long, so "5" becomes 5.
     */
    private static Long numericValue(JSONObject p, String name) throws JSONException {
        return p.isNull(name) ? null : p.getLong(name);
    }

    @Override
    protected String doInBackground(Void... params) {
        // A failed fetch returns this empty string, which makes the parse in onPostExecute throw
        // and leaves the table unchanged.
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
            // With an empty data array the old rows stay and nothing is written.
            if(products.length()>0) {
                SQLiteDatabase db =dataContext.getWritableDatabase();
                db.beginTransaction();
                try {
                // If any entry fails to parse, the exception skips setTransactionSuccessful.
                // endTransaction then rolls back this DELETE along with the inserts made so far.
                db.execSQL("DELETE FROM tbl_ItemValue");
                for (int i = 0; i < products.length(); i++) {
                    JSONObject p = products.getJSONObject(i);
                    // Values are bound as parameters
                    String sql=
                            " INSERT INTO tbl_ItemValue"
                                    + " VALUES(" +
                                    "?,"+
                                    "?,"+
                                    "?,"+
                                    "?,"+
                                    "?,"+
                                    "?,"+
                                    "?,"+
                                    "?"+
                                    ") ";
                    // All eight values bind by position in the table's column order: ID,
                    // Parent_ID, Name, DisplayName, Item_ID, Field1, Field2, Field3. Text read
                    // with getString stores a JSON null as the text "null".
                    db.execSQL(sql, new Object[]{numericValue(p, "ID"), numericValue(p, "Parent_ID"),
                            p.getString("Name"), p.getString("DisplayName"), numericValue(p, "Item_ID"),
                            p.getString("Field1"), p.getString("Field2"), p.getString("Field3")});
                    // Pauses 10 ms per row on the thread running onPostExecute, so 500 rows add
                    // about 5 seconds.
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
        // Runs after the try block, so navigation happens even when the reload failed.
        Intent i =new Intent(context,Home.class);
        context.startActivity(i);
        closeActivity.finish();
    }
}
