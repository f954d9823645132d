/*
 * Turns three index-aligned string lists into list rows. For each position, getView inflates a
 * fresh row and shows the text with its newlines removed. It puts the matching ID in a second text
 * view. When an image name is given and resolves to a drawable in this package, the row shows it
 * as a 20dp icon. The adapter's count comes from the text list, so the ID list and the image list
 * need at least as many entries. A row whose ID is "0" gets a violet background and white text.
 */
package ir.BRARENEX;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.BRARENEX.Common.Size;
import ir.BRARENEX.Common.TypeFace;

import java.util.List;

public class CustomItem extends ArrayAdapter<String> {
private final List<String> str;

 private final Activity context;

 private final List<String> Imgs;

 private final List<String> IDs;


 /**
  * Created once in each constructor and reused for every row, so the font is not rebuilt for each
  * getView call.
  */
 Typeface tf;

 public CustomItem(Activity context, List<String> str ,List<String> IDs) {
     super(context, R.layout.list_item, str);
     this.context = context;
     this.str = str;
     this.IDs = IDs;
     // With no image list, getView computes an id of 0 for every position, so every row loses its
     // icon view.
     this.Imgs=null;
     tf = TypeFace.Create(context.getApplicationContext());
 }

 public CustomItem(Activity context, List<String> str ,List<String> IDs,List<String> Imgs) {
     super(context, R.layout.list_item, str);
     this.context = context;
     this.str = str;
     this.IDs = IDs;
     this.Imgs= Imgs;
     tf = TypeFace.Create(context.getApplicationContext());
 }

 @SuppressLint("ResourceAsColor")
@Override
 public View getView(int position, View view, ViewGroup parent) {

     LayoutInflater inflater = context.getLayoutInflater();
     View rowView = inflater.inflate(R.layout.list_item, null, true);

     LinearLayout linear = (LinearLayout)rowView.findViewById(R.id.list_item_linear);
     TextView txt = (TextView) rowView.findViewById(R.id.list_item_text);
     TextView val = (TextView) rowView.findViewById(R.id.list_item_value);

     // Only the ID "0" changes the colors; rows with any other ID keep the layout's own colors.
     if (IDs.get(position).equals("0")) {
         linear.setBackgroundColor(context.getResources().getColor(R.color.Violet));
         txt.setTextColor(context.getResources().getColor(R.color.White));
     } 
     txt.setTypeface(tf);
     txt.setText(str.get(position).replace("\n", ""));

     val.setText(IDs.get(position));

     // getIdentifier returns 0 when no drawable has that name. So a null list, a null or empty
     // name and an unknown name all lead to the same no-icon branch.
     int idImg = (Imgs!=null && Imgs.get(position)!=null && !Imgs.get(position).equals("") )
             ? context.getResources().getIdentifier(Imgs.get(position) , "drawable", context.getPackageName()) : 0;
     if (idImg != 0) {
    ImageView img = (ImageView) rowView.findViewById(R.id.list_item_Icon);
    ViewGroup.LayoutParams x = img.getLayoutParams();
    // Size.dp converts 20 density-independent pixels to pixels for this screen, so the icon keeps
    // the same physical size on every density.
    x.width = Size.dp(context, 20);
    x.height = Size.dp(context, 20);
    img.setLayoutParams(x);
    img.setBackground(context.getResources().getDrawable(idImg));
    img.setScaleType(ImageView.ScaleType.FIT_XY);
    // The tag holds the drawable's name, not its resource id.
    img.setTag(Imgs.get(position));
}
else {
    // no icon for this row: drop the icon view
    linear.removeViewAt(2);
}

 return rowView;

 }
}
