/*
 * Reads the configured city from the local tbl_Config SQLite table. Only the Context constructor
 * sets up the database helper that getConfig needs. getConfig copies the City column of the first
 * row into a new tbl_Config, or returns null when the table is empty.
 */
package ir.BRARENEX.Model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class tbl_Config {
    public String City;
    private SQLDataContext dataContext;
    public tbl_Config() {
    }

    public tbl_Config(String city) {
        this.City = city;
    }

    public tbl_Config(Context context) {
        this.dataContext = new SQLDataContext(context);
    }

    public tbl_Config getConfig() {
        tbl_Config result = null;
        SQLiteDatabase db = this.dataContext.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tbl_Config", null);
        if (cursor.moveToFirst()) {
            result = new tbl_Config(
                    cursor.getString(cursor.getColumnIndex("City"))
            );

        }
        db.close();
        return result;
    }
}
