/*
 * Groups the read-only widgets of one ad page so that code loading an ad can fill every view
 * through a single object. Alongside the views, it carries two small flags that record whether the
 * ad has a shop and whether it has online sale.
 */
package ir.BRARENEX.Common;

import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Holds the views of one ad page (AdDisplay, AdManage) so Ad_Select can fill them. Category may be
 * null when the screen shows no category. hasShop and hasZPay are written by Ad_Select as "1" or
 * "0".
 */
public class AdHolder {

	/**
	 * Price and PriceRaw are separate views, so one price can be shown in two forms.
	 */
	public final TextView Subject, CreateDate, Price, PriceRaw, DeliveryPrice, Status, State, Phone, Email, Description;
	public final TextView AdCount, IsNotReleaseEmail, Category;
	public final ImageView ImageDelivery, Shop_ID, ZPay, Vip;
	public final TableLayout CustomField;
	/**
	 * A map fragment rather than a view, so the ad's position is set on it through its map.
	 */
	public final SupportMapFragment map;
	/**
	 * Unlike the views, these can change. They start as "0", so a page that has not been filled
	 * reads as having neither a shop nor online sale.
	 */
	public String hasShop = "0";
	public String hasZPay = "0";

	/**
	 * Shop_ID, ZPay and Vip are the "go to shop", "online sale" and VIP images of the page.
	 */
	public AdHolder(TextView Subject, TextView CreateDate, TextView Price, TextView PriceRaw,
			TextView DeliveryPrice, ImageView ImageDelivery, TextView Status, TextView State,
			TextView Phone, TextView Email, TextView Description, TableLayout CustomField,
			TextView AdCount, TextView IsNotReleaseEmail, ImageView Shop_ID, ImageView ZPay,
			ImageView Vip, TextView Category, SupportMapFragment map) {
		super();
		this.Subject = Subject;
		this.CreateDate = CreateDate;
		this.Price = Price;
		this.PriceRaw = PriceRaw;
		this.DeliveryPrice = DeliveryPrice;
		this.ImageDelivery = ImageDelivery;
		this.Status = Status;
		this.State = State;
		this.Phone = Phone;
		this.Email = Email;
		this.Description = Description;
		this.CustomField = CustomField;
		this.AdCount = AdCount;
		this.IsNotReleaseEmail = IsNotReleaseEmail;
		this.Shop_ID = Shop_ID;
		this.ZPay = ZPay;
		this.Vip = Vip;
		this.Category = Category;
		this.map = map;
	}

}
