/*
 * onCreate binds the form's views into holder, fills the spinners and wires the pickers. For an
 * edit it asks Shop.Find to load the shop identified by C; for a new shop it presets fields from
 * preferences. The chosen IDs and the map position live in the NewShop shop, which setChoice,
 * onActivityResult and Save all write. Save validates the form, copies the remaining fields and
 * runs Send on a worker thread; Saved then handles the server's one-line answer on the UI thread.
 * State choices depend on the city: choosing a city resets State_ID, and the state picker lists
 * only that city's values.
 */
package ir.BRARENEX;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ir.BRARENEX.Common.DialogBox;
import ir.BRARENEX.Common.Setting;
import ir.BRARENEX.Common.ShopEditHolder;
import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.NewShop;
import ir.BRARENEX.Model.Shop;
import ir.BRARENEX.Model.ShopFactor;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The new-shop and edit-shop form (extra C = a shop's ID to edit it; "null" or no C for a new
 * shop, which takes its category, user name and mobile from the "ShopData" preferences). A saved
 * shop is written to the "ShopInfo" preferences; a new one then opens LoginShop, an edit returns
 * SaveComplete="1" to it.
 */
public class ShopNew extends Activity {
	/** Border, banner and fore colour of each theme, in the order ShopEdit_Select reads them back. */
	static final String[][] THEMES = { { "rgb(201,48,44)", "rgb(240,119,108)", "rgb(0,0,0)" },
			{ "rgb(111,84,153)", "rgb(2,192,249)", "rgb(85,85,85)" },
			{ "rgb(85,85,85)", "rgb(196,225,127)", "rgb(85,85,85)" },
			{ "rgb(85,85,85)", "rgb(0,0,0)", "rgb(255,255,255)" },
			{ "rgb(85,85,85)", "rgb(256,207,113)", "rgb(85,85,85)" },
			{ "rgb(85,85,85)", "rgb(204,204,204)", "rgb(85,85,85)" } };

	Context context;
	ShopEditHolder holder;
	NewShop shop = new NewShop();
	/**
	 * "null" is the text value that marks a new shop; every branch between new and edit compares
	 * against it.
	 */
	String C = "null";
	/**
	 * Shared by the load and save paths; each assignment replaces the previous dialog.
	 */
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopnew);
		context = this;
		holder = new ShopEditHolder((EditText) findViewById(R.id.Name), (Spinner) findViewById(R.id.ExpireDate_No),
				(EditText) findViewById(R.id.Subject), (Button) findViewById(R.id.CategoryID),
				(Button) findViewById(R.id.CategoryID_Second), (ImageView) findViewById(R.id.Image_Logo),
				(Spinner) findViewById(R.id.Theme), (EditText) findViewById(R.id.Comment),
				(Spinner) findViewById(R.id.SpecialSale_No), (Spinner) findViewById(R.id.SpecialSaleExpireDate_No),
				(EditText) findViewById(R.id.CodeMelli), (ImageView) findViewById(R.id.Image_MelliCard),
				(ImageView) findViewById(R.id.Image_Javaz), (ImageButton) findViewById(R.id.Clear_Javaz),
				(EditText) findViewById(R.id.Mobile), (EditText) findViewById(R.id.Phone),
				(EditText) findViewById(R.id.TelCode), (CheckBox) findViewById(R.id.CheckBox_Link),
				(EditText) findViewById(R.id.Link), (ImageButton) findViewById(R.id.Clear_Position),
				(Button) findViewById(R.id.Position), (Button) findViewById(R.id.City_ID),
				(Button) findViewById(R.id.State_ID), (EditText) findViewById(R.id.StateName),
				(LinearLayout) findViewById(R.id.Address), (CheckBox) findViewById(R.id.Vip));

		// Each period is looked up under the key "FactorNewShopItem" plus its month count. When a
		// period has no stored value, the plain number is shown instead; for example, a missing
		// 6-month entry shows "6".
		long NewShopItem = new tbl_Item(this).Find(getResources().getString(R.string.FactorNewShopItem_Name)).ID;
		List<String> periods = new ArrayList<String>();
		for (int months : new int[] { 3, 6, 9, 12 }) {
			tbl_ItemValue period = new tbl_ItemValue(this).Find(NewShopItem, "FactorNewShopItem" + months);
			periods.add(period == null ? String.valueOf(months) : period.Display_Name);
		}
		// Position n stands for period n + 1, the number Save sends as ExpireDate_No.
		fill(holder.ExpireDate_No, periods.toArray(new String[0]));
		// The order of these entries must match the rows of THEMES, because Save indexes THEMES
		// with the selected position.
		fill(holder.Theme, "قرمز", "بنفش و آبی", "سبز", "مشکی", "زرد", "خاکستری");
		// Position 0 means no special sale, so the expiry spinner is shown only for positions
		// above 0.
		fill(holder.SpecialSale_No, "بدون فروش ویژه", "حراج", "فروش ویژه");
		fill(holder.SpecialSaleExpireDate_No, "یک هفته", "دو هفته", "یک ماه");
		holder.SpecialSaleExpireDate_No.setVisibility(View.INVISIBLE);
		holder.SpecialSale_No.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				holder.SpecialSaleExpireDate_No.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The link field stays disabled until CheckBox_Link is checked, and Save sends its text
		// only in that case.
		holder.Link.setEnabled(false);
		holder.CheckBox_Link.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				holder.Link.setEnabled(isChecked);
			}
		});
		holder.Clear_Position.setVisibility(View.INVISIBLE);
		holder.Clear_Position.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A cleared position is sent as an empty LatLng part.
				shop.LatLng = null;
				holder.Position.setText("انتخاب محل از نقشه");
				holder.Clear_Position.setVisibility(View.INVISIBLE);
			}
		});
		holder.Position.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, SelectPosition.class);
				// The current position is passed along so the picker can start from it.
				if (shop.LatLng != null)
					i.putExtra("LatLng", shop.LatLng);
				// Request code 1 is what onActivityResult matches.
				startActivityForResult(i, 1);
			}
		});
		final long CategoryItem = new tbl_Item(this).Find(getResources().getString(R.string.CategoryName)).ID;
		final long CityItem = new tbl_Item(this).Find(getResources().getString(R.string.CityName)).ID;
		final long StateItem = new tbl_Item(this).Find(getResources().getString(R.string.StateName)).ID;
		holder.CategoryID.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(holder.CategoryID, CategoryItem, -1);
			}
		});
		holder.CategoryID_Second.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(holder.CategoryID_Second, CategoryItem, -1);
			}
		});
		holder.City_ID.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(holder.City_ID, CityItem, -1);
			}
		});
		holder.State_ID.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state picker lists values under the chosen city, so clicks before a city is
				// chosen are ignored.
				if (shop.City_ID != 0)
					choose(holder.State_ID, StateItem, shop.City_ID);
			}
		});
		findViewById(R.id.Button_Save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Save();
			}
		});

		new ShopFactor().Find(this, getResources().getString(R.string.ShopFactorUrl),
				(LinearLayout) findViewById(R.id.Linear_Link), (LinearLayout) findViewById(R.id.Linear_Vip),
				(LinearLayout) findViewById(R.id.Linear_SpecialType));

		Bundle extras = getIntent().getExtras();
		// C keeps "null" unless the extra is present.
		if (extras != null && extras.getString("C") != null)
			C = extras.getString("C");
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar_messagetitle, null);
		TextView title = (TextView) mCustomView.findViewById(R.id.TextView_MessageTitleRight);
		title.setTypeface(TypeFace.Create(this));
		title.setText(C.equals("null") ? "ثبت فروشگاه" : "ویرایش فروشگاه");
		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		if (extras != null && extras.getString("CityID") != null && !extras.getString("CityID").equals(""))
			setChoice(holder.City_ID, new tbl_ItemValue(this).Find(Long.parseLong(extras.getString("CityID"))));
		// Editing hides the credential fields; Save validates them only for a new shop.
		if (!C.equals("null")) {
			findViewById(R.id.UserName).setVisibility(View.GONE);
			findViewById(R.id.Password).setVisibility(View.GONE);
			findViewById(R.id.RePassword).setVisibility(View.GONE);
			shop.ID = Long.parseLong(C);
			dialog = ProgressDialog.show(this, "", "درحال بارگذاری...", false);
			// The progress dialog is handed to Shop.Find together with holder and shop.
			new Shop().Find(this, getResources().getString(R.string.ShopEditUrl) + "C=" + C, holder, shop, null, dialog);
		} else {
			SharedPreferences data = getSharedPreferences("ShopData", MODE_PRIVATE);
			long CategoryID = data.getLong("CategoryID", 0);
			if (CategoryID != 0)
				setChoice(holder.CategoryID, new tbl_ItemValue(this).Find(CategoryID));
			String UserName = data.getString("UserName", "");
			((EditText) findViewById(R.id.UserName)).setText(UserName.equals("") ? Setting.Get(this, "UserData", "UE") : UserName);
			holder.Mobile.setText(data.getString("Mobile", ""));
			// A new shop starts with one empty branch field. Save joins the text of every EditText
			// child of Address.
			addBranch();
		}
	}

	private void fill(Spinner spinner, String... items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	private void addBranch() {
		EditText te = new EditText(this);
		te.setHint(getResources().getString(R.string.txtShopStateHint));
		holder.Address.addView(te);
	}

	/** A list of the item's values (top-level ones for Parent_ID -1) to pick one for the button. */
	private void choose(final Button button, long Item_ID, long Parent_ID) {
		// An item with no values opens a dialog with no entries.
		final List<tbl_ItemValue> values = new tbl_ItemValue(this).Select(Item_ID, Parent_ID);
		String[] names = new String[values.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = values.get(i).Display_Name;
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				setChoice(button, values.get(which));
			}
		}).show();
	}

	private void setChoice(Button button, tbl_ItemValue value) {
		// Find can return null for an unknown ID, and the button is then left as it was.
		if (value == null)
			return;
		button.setText(value.Display_Name);
		button.setBackgroundResource(R.drawable.apptheme_btn_default_normal_holo_light);
		// The button is matched by identity; any button other than the three named here is treated
		// as the city.
		if (button == holder.CategoryID)
			shop.CategoryID = value.ID;
		else if (button == holder.CategoryID_Second)
			shop.CategoryID_Second = value.ID;
		else if (button == holder.State_ID)
			shop.State_ID = value.ID;
		else {
			shop.City_ID = value.ID;
			// The previous state belonged to the old city, so it is cleared along with its label.
			shop.State_ID = 0;
			holder.State_ID.setText("انتخاب محله");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			// Stored as "latitude&longitude", for example "35.7&51.4". A missing extra reads as 0.
			shop.LatLng = data.getDoubleExtra("latitude", 0) + "&" + data.getDoubleExtra("longitude", 0);
			// Shown rounded to two decimals in the default locale, so 35.6892 appears as 35.69.
			holder.Position.setText("موقعیت: " + String.format("%.2f", data.getDoubleExtra("latitude", 0)) + " , "
					+ String.format("%.2f", data.getDoubleExtra("longitude", 0)));
			holder.Clear_Position.setVisibility(View.VISIBLE);
			// When FromPosition is set, the picker's cityID also becomes the chosen city.
			if (data.getStringExtra("FromPosition") != null)
				setChoice(holder.City_ID, new tbl_ItemValue(this).Find(data.getLongExtra("cityID", 0)));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void Save() {
		shop.Name = holder.Name.getText().toString().trim();
		shop.Subject = holder.Subject.getText().toString().trim();
		shop.UserName = ((EditText) findViewById(R.id.UserName)).getText().toString().trim();
		shop.Password = ((EditText) findViewById(R.id.Password)).getText().toString();
		shop.RePassword = ((EditText) findViewById(R.id.RePassword)).getText().toString();
		boolean isNew = C.equals("null");
		if (!shop.Name.matches("[a-zA-Z0-9_-]+") || shop.Subject.equals("") || shop.CategoryID == 0 || shop.City_ID == 0
				|| isNew && (!shop.UserName.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+\\.[a-zA-Z]+") || shop.Password.equals(""))) {
			DialogBox.ShowToast(context, "لطفا نام انگلیسی، عنوان، دسته، شهر و برای فروشگاه جدید پست الکترونیکی و رمزعبور را وارد نمایید.", "Error", R.integer.Delay);
			return;
		}
		if (isNew && !shop.Password.equals(shop.RePassword)) {
			DialogBox.ShowToast(context, "رمزعبور و تکرار آن یکسان نیست.", "Error", R.integer.Delay);
			return;
		}
		shop.Comment = holder.Comment.getText().toString();
		shop.CodeMelli = holder.CodeMelli.getText().toString();
		shop.Mobile = holder.Mobile.getText().toString();
		// The area code and number are sent joined, for example "021" + "1234567" gives
		// "0211234567".
		shop.Phone = holder.TelCode.getText().toString() + holder.Phone.getText().toString();
		shop.StateName = holder.StateName.getText().toString();
		shop.LinkUrl = holder.CheckBox_Link.isChecked() ? holder.Link.getText().toString() : "";
		shop.Vip = holder.Vip.isChecked();
		// Selecting the second theme sends row 1 of THEMES for the border, banner and fore
		// colours.
		String[] theme = THEMES[holder.Theme.getSelectedItemPosition()];
		shop.BorderColor = theme[0];
		shop.BannerColor = theme[1];
		shop.ForeColor = theme[2];
		// Spinner positions become the codes sent: ExpireDate_No 1..4, SpecialSale_No 0..2 as is,
		// and SpecialSaleExpireDate_No 1..3, which is sent even while the field is hidden.
		shop.ExpireDate_No = holder.ExpireDate_No.getSelectedItemPosition() + 1;
		shop.SpecialSale_No = holder.SpecialSale_No.getSelectedItemPosition();
		shop.SpecialSaleExpireDate_No = holder.SpecialSaleExpireDate_No.getSelectedItemPosition() + 1;
		String address = "";
		// Non-blank branches are joined with "&&", so "A", an empty field and "B" give "A&&B".
		for (int i = 0; i < holder.Address.getChildCount(); i++)
			if (holder.Address.getChildAt(i) instanceof EditText) {
				String branch = ((EditText) holder.Address.getChildAt(i)).getText().toString().trim();
				if (!branch.equals(""))
					address += (address.equals("") ? "" : "&&") + branch;
			}
		shop.Address = address;
		// The dialog is shown before the worker starts and is dismissed on the UI thread once Send
		// returns.
		dialog = ProgressDialog.show(this, "", "درحال ثبت فروشگاه...", false);
		new Thread(new Runnable() {
			public void run() {
				// The network call runs off the UI thread, and the result is handed back through
				// runOnUiThread.
				final String returnData = Send();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// A failed request becomes "", which Saved answers with the general error.
						Saved(returnData == null ? "" : returnData);
					}
				});
			}
		}).start();
	}

	/** Posts the form to SaveShopUrl; the answer's first line, or null when the request fails. */
	private String Send() {
		try {
			MultipartEntity reqEntity = new MultipartEntity();
			// A null LatLng or zpid is sent as an empty part, and every value is sent as a UTF-8
			// text part.
			String[][] parts = { { "ID", String.valueOf(shop.ID) }, { "Name", shop.Name }, { "Subject", shop.Subject },
					{ "UserName", shop.UserName }, { "Password", shop.Password }, { "CodeMelli", shop.CodeMelli },
					{ "CategoryID", String.valueOf(shop.CategoryID) }, { "CategoryID_Second", String.valueOf(shop.CategoryID_Second) },
					{ "City_ID", String.valueOf(shop.City_ID) }, { "State_ID", String.valueOf(shop.State_ID) },
					{ "StateName", shop.StateName }, { "Mobile", shop.Mobile }, { "Phone", shop.Phone },
					{ "Address", shop.Address }, { "LatLng", shop.LatLng == null ? "" : shop.LatLng }, { "Comment", shop.Comment },
					{ "BannerColor", shop.BannerColor }, { "ForeColor", shop.ForeColor }, { "BorderColor", shop.BorderColor },
					{ "LinkUrl", shop.LinkUrl }, { "Vip", String.valueOf(shop.Vip) }, { "zpid", shop.zpid == null ? "" : shop.zpid },
					{ "ExpireDate_No", String.valueOf(shop.ExpireDate_No) }, { "SpecialSale_No", String.valueOf(shop.SpecialSale_No) },
					{ "SpecialSaleExpireDate_No", String.valueOf(shop.SpecialSaleExpireDate_No) } };
			for (String[] part : parts)
				reqEntity.addPart(part[0], new StringBody(part[1], java.nio.charset.StandardCharsets.UTF_8));
			HttpPost post = new HttpPost(getResources().getString(R.string.SaveShopUrl));
			post.setEntity(reqEntity);
			HttpResponse response = new DefaultHttpClient().execute(post);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			// Only the first line of the answer is read; anything after it is ignored.
			String line = reader.readLine();
			reader.close();
			return line;
		} catch (Exception ex) {
			return null;
		}
	}

	/** "1&ID&UserName&City&Name": the shop is saved; "-1": its name is taken. */
	private void Saved(String returnData) {
		// An answer such as "1&42&U&C&N" splits into five parts and is accepted. Any other count,
		// or a first part other than "1", falls through to the error branch.
		String[] sp = returnData.split("&");
		if (sp.length == 5 && sp[0].equals("1")) {
			Setting.Set(context, "ShopInfo", "Shop_ID", sp[1]);
			Setting.Set(context, "ShopInfo", "UserName", sp[2]);
			Setting.Set(context, "ShopInfo", "CityName", sp[3]);
			Setting.Set(context, "ShopInfo", "Name", sp[4]);
			// The saved user name is also stored as the Email in "UserInfo".
			Setting.Set(context, "UserInfo", "Email", sp[2]);
			// A new shop opens LoginShop. An edit returns its result, with the city name for the
			// caller's search, to the screen that started it.
			if (C.equals("null")) {
				startActivity(new Intent(context, LoginShop.class));
			} else {
				Intent result = new Intent();
				result.putExtra("SaveComplete", "1");
				result.putExtra("SearchCityName", sp[3]);
				setResult(RESULT_OK, result);
			}
			finish();
		} else {
			// Only "-1" gets the name-taken message. Every other answer, including the empty one
			// from a failed request, gets the general error.
			DialogBox.ShowToast(context, returnData.equals("-1") ? "این نام انگلیسی را فروشگاه دیگری دارد." : "فعلا ثبت فروشگاه امکان پذیر نیست.", "Error", R.integer.Delay);
		}
	}
}
