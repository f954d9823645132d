/*
 * Holds the views of one shop list row in final fields, so code can fill a row without looking its
 * views up again; it has no behavior.
 */
package ir.BRARENEX.Common;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShopHolder {
	
	public final TextView Subject, CreateDate, Phone, Comment, Address, Mobile, ShopCount;
	public final ImageView Logo, SpecialSale, ZPay;
	public final LinearLayout Banner;
	public final TextView MyShop;
	public final ImageButton ShareButton;

	/**
	 * Arguments bind by position, and many parameters are TextViews, so a swapped pair compiles
	 * silently and fills the wrong views.
	 */
	public ShopHolder(TextView Subject, TextView CreateDate,
			TextView Comment, TextView Mobile, TextView Phone,
			TextView Address, ImageView Logo,
			ImageView SpecialSale, LinearLayout Banner, TextView MyShop, ImageButton ShareButton, TextView ShopCount, ImageView ZPay) {
		super();
		this.Subject = Subject;
		this.CreateDate = CreateDate;
		this.Phone = Phone;
		this.Comment = Comment;
		this.Address = Address;
		this.Mobile = Mobile;
		this.Logo = Logo;
		this.SpecialSale = SpecialSale;
		this.Banner = Banner;
		this.MyShop = MyShop;
		this.ShareButton = ShareButton;
		this.ShopCount = ShopCount;
		this.ZPay = ZPay;
	}


}
