/*
 * Opens the bundled SQLite database DAMS_Data.db through SQLiteAssetHelper, which copies it from
 * the app's assets on first use.
 */
package ir.BRARENEX.Model;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class SQLDataContext extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "DAMS_Data.db";
    private static final int DATABASE_VERSION = 1;

    public SQLDataContext(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Forced upgrade makes SQLiteAssetHelper replace the stored database with the asset copy
        // whenever DATABASE_VERSION is raised, discarding any local changes.
        setForcedUpgrade();
    }
}
