/*
 * Groups the widgets of a shop edit form into one object of final fields, so code can pass the
 * whole form around after looking each view up once; it holds references only and has no behavior.
 */
package ir.BRARENEX.Common;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

public class ShopEditHolder {
	public final ImageView Image_Logo, Image_MelliCard, Image_Javaz, Clear_Javaz;
	public final EditText Name, Subject, Comment, CodeMelli, Mobile, Phone, TelCode, Link;
	public final CheckBox CheckBox_Link;
	public final Spinner Theme, ExpireDate_No,  SpecialSale_No, SpecialSaleExpireDate_No;
	public final Button CategoryID, CategoryID_Second, Position, City_ID, State_ID;
	public final CheckBox Vip;
	public final EditText StateName;
	public final ImageButton Clear_Position;
	public final LinearLayout Address;

	/**
	 * Arguments bind by position in this constructor's order, which differs from the order the
	 * fields are declared in. Several parameters share a type (many EditTexts, five Buttons, three
	 * Spinners), so two swapped arguments still compile and silently bind the wrong views.
	 * Clear_Javaz is passed as an ImageButton and stored as an ImageView.
	 */
	public ShopEditHolder(EditText Name, Spinner ExpireDate_No,
			EditText Subject, Button CategoryID, Button CategoryID_Second,
			ImageView Image_Logo, Spinner Theme, EditText Comment,
			Spinner SpecialSale_No, Spinner SpecialSaleExpireDate_No,
			EditText CodeMelli, ImageView Image_MelliCard,
			ImageView Image_Javaz, ImageButton Clear_Javaz, EditText Mobile, EditText Phone,
			EditText TelCode, CheckBox CheckBox_Link, EditText Link, ImageButton Clear_Position, Button Position, Button City_ID, Button State_ID,
			EditText StateName, LinearLayout Address, CheckBox Vip) {
		super();
		this.Name = Name;
		this.ExpireDate_No = ExpireDate_No;
		this.Subject = Subject;
		this.CategoryID = CategoryID;
		this.CategoryID_Second = CategoryID_Second;
		this.Image_Logo = Image_Logo;
		this.Theme = Theme;
		this.Comment = Comment;
		this.SpecialSale_No = SpecialSale_No;
		this.SpecialSaleExpireDate_No = SpecialSaleExpireDate_No;
		this.CodeMelli = CodeMelli;
		this.Image_MelliCard = Image_MelliCard;
		this.Image_Javaz = Image_Javaz;
		this.Clear_Javaz = Clear_Javaz;
		this.Mobile = Mobile;
		this.Phone = Phone;
		this.TelCode = TelCode;
		this.CheckBox_Link = CheckBox_Link;
		this.Link = Link;
		this.Clear_Position = Clear_Position;
		this.Position = Position;
		this.City_ID = City_ID;
		this.State_ID = State_ID;
		this.StateName = StateName;
		this.Address = Address;
		this.Vip = Vip;
	}

}
