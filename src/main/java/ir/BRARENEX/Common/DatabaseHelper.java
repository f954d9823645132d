/*
 * Runs the startup refresh of the cached lookup tables. It is gated on the first-launch flag and
 * on network availability, opens the database once to prepare it, and then starts the four table
 * updates in a fixed order, with the field table's update on a worker task.
 */
package ir.BRARENEX.Common;

import android.app.Activity;
import android.os.AsyncTask;

import ir.BRARENEX.CuApplication;
import ir.BRARENEX.R;
import ir.BRARENEX.Model.SQLDataContext;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;
import ir.BRARENEX.Model.tbl_ItemValue_Field;
import ir.BRARENEX.Model.tbl_ListFieldValue;

/**
 * Refreshes the local tables (tbl_Item, tbl_ItemValue, tbl_ItemValue_Field, tbl_ListFieldValue)
 * from the server when the app starts.
 */
public class DatabaseHelper {
	/**
	 * Used both as a Context and as the activity that the tbl_ItemValue refresh passes on.
	 */
	private Activity mActivity;

	public DatabaseHelper(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Starts the refresh once per process, from the first Home, when the network is up.
	 * The tbl_ItemValue refresh always ends by starting a new Home and finishing this one, so that
	 * the lists are built again from the new rows; that new Home calls Update again. The
	 * Application's IsFirst flag is true only until the first Home's onCreate sets it to false
	 * (after this call), so the second Home skips the refresh and a cold start ends there instead of
	 * looping. The tbl_ItemValue_Field refresh would also start Home, so it runs with
	 * UpdateInForeground on a background thread instead, and only one Home is started.
	 * AsyncTasks run one after another: the field table is replaced first (in the background,
	 * before the others write), then tbl_Item and tbl_ListFieldValue, and tbl_ItemValue last.
	 */
	public void Update() {
		// After the first Home has run, this returns at once, whatever the network state.
		if (!((CuApplication) mActivity.getApplication()).getIsFirst()) return;
		// When offline, nothing is refreshed and the local rows from the last refresh stay as they
		// are.
		if (!new NetworkConnection(mActivity).isNetworkAvailable()) return;
		// The bundled database is copied on its first opening: done here, so that the field
		// refresh's thread and this one don't both copy it at once.
		new SQLDataContext(mActivity).getReadableDatabase().close();

		// The field table's refresh is handed to FieldUpdate on its own task. The three that
		// follow are started directly from here.
		new FieldUpdate(new tbl_ItemValue_Field(mActivity, mActivity, mActivity.getString(R.string.ItemValueFieldUrl))).execute();
		new tbl_Item(mActivity, mActivity.getString(R.string.ItemUrl)).Update();
		new tbl_ListFieldValue(mActivity, mActivity.getString(R.string.ListFieldValueUrl)).Update();
		new tbl_ItemValue(mActivity, mActivity, mActivity.getString(R.string.ItemValueUrl)).Update();
	}

	/**
	 * Runs the blocking refresh of tbl_ItemValue_Field off the UI thread.
	 */
	private static class FieldUpdate extends AsyncTask<Void, Void, Void> {
		private final tbl_ItemValue_Field mFields;

		FieldUpdate(tbl_ItemValue_Field fields) {
			this.mFields = fields;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Blocks this task's worker thread until the field table is refreshed, which keeps the
			// UI thread free.
			mFields.UpdateInForeground();
			return null;
		}
	}
}
