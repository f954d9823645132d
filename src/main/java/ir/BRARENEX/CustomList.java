/*
 * Builds clickable rows of city names. A click saves the chosen city and opens another activity.
 * Each row shows a name and its ID. The click handler reads that ID back from the row's view and
 * resolves it to a city name through tbl_ItemValue. It stores the name under "CityName" in the
 * "Setting" preferences. It then starts openActivity with extras that depend on whether that
 * class's simple name is AdNew or ShopNew. Afterwards it dismisses whichever popup window or
 * dialog the constructor received.
 */
package ir.BRARENEX;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import ir.BRARENEX.Common.TypeFace;
import ir.BRARENEX.Model.AdFilter;
import ir.BRARENEX.Model.tbl_Item;
import ir.BRARENEX.Model.tbl_ItemValue;

import java.util.List;

public class CustomList extends ArrayAdapter<String> {
private final List<String> str;

 private final Activity context;

 private final AdFilter af;

 private final Dialog PWW;

private final PopupWindow PW;

 private final Class<?> openActivity;
 
 private final List<String> IDs;

 public CustomList(Activity context,Class<?> openActivity,PopupWindow PW,AdFilter af,List<String> str ,List<String> IDs) {
     super(context, R.layout.list_item, str);
     this.context = context;
     this.openActivity = openActivity;
     this.PW=PW;
     this.af = af;
     this.str = str;
     this.IDs = IDs;
     // This constructor takes no dialog, so the click handler's null check skips dismissing it.
     PWW= null;
     
 }

 public CustomList(Activity context,Class<?> openActivity,PopupWindow PW,Dialog pw,AdFilter af,List<String> str ,List<String> IDs) {
     super(context, R.layout.list_item, str);
     this.context = context;
     this.openActivity = openActivity;
     this.PW=PW;
     this.PWW=pw;
     this.af = af;
     this.str = str;
     this.IDs = IDs;
 }

 @Override
 public View getView(int position, View view, ViewGroup parent) {

     LayoutInflater inflater = context.getLayoutInflater();
     View rowView = inflater.inflate(R.layout.customlist_item, null, true);

     TextView txt = (TextView) rowView.findViewById(R.id.list_item_text);
     TextView val = (TextView) rowView.findViewById(R.id.list_item_value);
     LinearLayout linear=(LinearLayout)rowView.findViewById(R.id.list_item_linear);
     txt.setTypeface(TypeFace.Create(context));
     txt.setText(str.get(position));
     val.setText(IDs.get(position));
     
     linear.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The ID comes from the clicked row's own value view, not from the adapter's position,
			// so it is whatever text getView set there.
			TextView value = (TextView) v.findViewById(R.id.list_item_value);
			String cityName ="";
			// The ID "0" means no city and leaves cityName empty. Any other text must parse as a
			// long, or parseLong throws.
			if (!((String) value.getText()).equals("0")) {
				tbl_ItemValue itemValueTB = new tbl_ItemValue(context);
				tbl_ItemValue itemValue = itemValueTB.Find(Long.parseLong((String) value.getText()));
				cityName = itemValue.Name;
			}
			SharedPreferences settingPre=context.getSharedPreferences("Setting",0);
			SharedPreferences.Editor editor=settingPre.edit();
			editor.putString("CityName", cityName);
			// commit writes the value synchronously, so it is stored before the activity below is
			// started.
			editor.commit();
		
			// AdNew and ShopNew receive a city ID rather than a name. The handler finds the item
			// named by the CityName string resource, then looks up the value under it that has the
			// chosen city name.
			if (openActivity.getSimpleName().equals("AdNew")||openActivity.getSimpleName().equals("ShopNew")) {
				tbl_Item ItemTB = new tbl_Item(context);
				Long City_ID = ItemTB.Find(context.getResources().getString(R.string.CityName)).ID;
				tbl_ItemValue ItemValue = new tbl_ItemValue(context).Find(City_ID, cityName);
				Intent i = new Intent(context,openActivity);
				i.putExtra("C", "null");
				
				// When no value matches, CityID is sent as an empty string rather than as a
				// missing extra.
				i.putExtra("CityID",  ItemValue == null ? "" : String.valueOf(ItemValue.ID) );

				context.startActivity(i);
			}
			else {
				Intent i = new Intent(context,openActivity);
				i.putExtra("SearchCityName", cityName);
				
				// Every search extra other than the city name is sent as an empty string.
				i.putExtra("SearchCategoryID", "");
				i.putExtra("State_ID","");
				i.putExtra("PriceType_ID","");
				i.putExtra("PriceMin","");
				i.putExtra("PriceMax","");
				i.putExtra("SearchText", "");
				
				context.startActivity(i);
			}
			
			// Both popups are closed after the activity starts. Either one may be null, depending
			// on the constructor and on what the caller passed.
			if (PW!=null) {
				PW.dismiss();
			}
			if (PWW!=null) {
				PWW.dismiss();
			}
			
			
			
		}
	});
    
     return rowView;

 }
}
