/*
 * Renders menu rows from index-aligned text and ID lists. Each row's icon is chosen by its
 * position, and its text style is chosen by its ID. The ID "0" gives smaller yellow text with the
 * divider view shown. The ID "-1" gives yellow text at the default size. Any other ID gives
 * indented text in the layout's color. isEnabled reports positions 0 and 3 as disabled, so
 * ListView delivers no item clicks for those rows. Each getView call inflates a fresh row from
 * menu_list_item and sets the row's ID as text in its value view.
 */
package ir.BRARENEX;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.BRARENEX.Common.TypeFace;

import java.util.List;

public class CustomMenuItem extends ArrayAdapter<String> {
     private final List<String> str;
    
     private final Activity context;

     private final Dialog PW;

     private final Class<?> openActivity;
     
     private final String putExtraName;

     private final List<String> IDs;

     public CustomMenuItem(Activity context,Class<?> openActivity,String putExtraName,Dialog pop,List<String> str ,List<String> IDs) {
         super(context, R.layout.list_item, str);
         this.context = context;
         this.openActivity = openActivity;
         this.putExtraName=putExtraName;
         this.PW=pop;
         this.str = str;
         this.IDs = IDs;
         
     }
 
     @SuppressLint({ "ResourceAsColor", "NewApi" })
	@Override
     public View getView(final int position, View view, ViewGroup parent) {

         LayoutInflater inflater = context.getLayoutInflater();
         View rowView = inflater.inflate(R.layout.menu_list_item, null, true);

         TextView txt = (TextView) rowView.findViewById(R.id.list_item_text);
         TextView val = (TextView) rowView.findViewById(R.id.list_item_value);
         ImageView img = (ImageView) rowView.findViewById(R.id.list_item_Image);
         LinearLayout layout = (LinearLayout)rowView.findViewById(R.id.list_item_linear);
         String s =  IDs.get(position) ;
         // Icons are tied to fixed positions, not to IDs, so reordering the lists changes which
         // row gets which icon. Positions 0, 3, 14 and anything above 20 have no case and keep the
         // layout's default image.
         switch (position) {
		case 1:
			img.setBackgroundResource(R.drawable.map);
			break;
		case 2:
			img.setBackgroundResource(R.drawable.shopicon);
			break;
		case 4:
			img.setBackgroundResource(R.drawable.melk);
			break;
		case 5:
			img.setBackgroundResource(R.drawable.car);
			break;
		case 6:
			img.setBackgroundResource(R.drawable.job);
			break;
		case 7:
			img.setBackgroundResource(R.drawable.bed);
			break;
		case 8:
			img.setBackgroundResource(R.drawable.service);
			break;
		case 9:
			img.setBackgroundResource(R.drawable.toothbrush);
			break;
		case 10:
			img.setBackgroundResource(R.drawable.laptop);
			break;
		case 11:
			img.setBackgroundResource(R.drawable.game);
			break;
		case 12:
			img.setBackgroundResource(R.drawable.business);
			break;
		case 13:
			img.setBackgroundResource(R.drawable.social);
			break;
		case 15:
			img.setBackgroundResource(R.drawable.tools);
			break;
		case 16:
			img.setBackgroundResource(R.drawable.tools);
			break;
		case 17:
			img.setBackgroundResource(R.drawable.star);
			break;
		case 18:
			img.setBackgroundResource(R.drawable.star);
			break;
		case 19:
			img.setBackgroundResource(R.drawable.support);
			break;
		case 20:
			img.setBackgroundResource(R.drawable.tools);
			break;
		}
         Typeface tf = TypeFace.Create( context );
		txt.setTypeface(tf);
		// Every row first gets 14dip. Rows with ID "0" then override this to 12dip in the branch
		// below.
		txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
         if (IDs.get(position).equals("0")) {
        	 txt.setTypeface(tf);
     		 txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        	 txt.setText(str.get(position));
        	 txt.setTextColor(context.getResources().getColor(R.color.YellowFull));
        	 // Only "0" rows make the divider visible. Rows of other kinds leave it as the layout
        	 // defines it.
        	 LinearLayout hr = (LinearLayout) rowView.findViewById(R.id.list_item_hr);
        	 hr.setVisibility(View.VISIBLE);
}else if(IDs.get(position).equals("-1")) {
        	 txt.setText(str.get(position));
        	 txt.setTextColor(context.getResources().getColor(R.color.YellowFull));

         }else
         {
        	 // Four leading spaces indent ordinary rows relative to the yellow "0" and "-1" rows,
        	 // which are shown without padding.
        	 txt.setText("    "+str.get(position));
         }
         val.setText(IDs.get(position));
     
         return rowView;

     }


       @Override
		public boolean isEnabled(int position)
        {
            // Positions 0 and 3 are disabled whatever their ID or text is. If the lists are
            // reordered, these two numbers must move with the rows they are meant to cover.
            if(position == 0 || position == 3) { 
                return false;
            }
            else {
                return true;
            }
        }
}
