/*
 * Bundles the widgets of the ad edit form into one object, built once with every view and then
 * passed around, so code that fills or reads the form needs no lookups of its own.
 */
package ir.BRARENEX.Common;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;

/**
 * Holds the views of the ad edit form (AdNew) so AdEdit_Select can fill them. Every field is
 * final and assigned from the constructor argument of the same name. Status must have an adapter
 * of Model.Item, whose Value is the status ID.
 */
public class AdEditHolder {
	/**
	 * The text inputs of the form. quantity and Link go with the chquantity and CheckBox_Link
	 * boxes below, and StateName goes with the State button.
	 */
	public final EditText Subject, Price, Phone, Email, Description, Discount, DeliveryPrice, quantity, Link, StateName;
	/**
	 * Buttons rather than inputs, so the values for city, state, category and position appear as
	 * button text.
	 */
	public final Button City, State, Category, Position;
	public final ImageButton Clear_Position;
	public final CheckBox IsNotReleaseEmail, chquantity, CheckBox_Link, Vip, Special;
	/**
	 * Status's adapter holds Model.Item entries, so a status is chosen by matching the Value of an
	 * entry, not by its position.
	 */
	public final Spinner DiscountExpDate, PriceType, Status;
	public final LinearLayout CustomField;
	public final TableRow Attachement;

	/**
	 * Many parameters share a type, so arguments must be matched by name. Category's grandparent
	 * must be a LinearLayout, and Attachement's context the activity.
	 */
	public AdEditHolder(EditText Subject, EditText Price, EditText Phone, EditText Email,
			EditText Description, EditText Discount, EditText DeliveryPrice, EditText quantity,
			EditText Link, EditText StateName, Button City, Button State, Button Category,
			Button Position, ImageButton Clear_Position, CheckBox IsNotReleaseEmail,
			CheckBox chquantity, CheckBox CheckBox_Link, CheckBox Vip, CheckBox Special,
			Spinner DiscountExpDate, Spinner PriceType, Spinner Status, LinearLayout CustomField,
			TableRow Attachement) {
		// The holder only stores references and never touches the views. A form that is rebuilt
		// needs a new holder, because every field is final.
		super();
		this.Subject = Subject;
		this.Price = Price;
		this.Phone = Phone;
		this.Email = Email;
		this.Description = Description;
		this.Discount = Discount;
		this.DeliveryPrice = DeliveryPrice;
		this.quantity = quantity;
		this.Link = Link;
		this.StateName = StateName;
		this.City = City;
		this.State = State;
		this.Category = Category;
		this.Position = Position;
		this.Clear_Position = Clear_Position;
		this.IsNotReleaseEmail = IsNotReleaseEmail;
		this.chquantity = chquantity;
		this.CheckBox_Link = CheckBox_Link;
		this.Vip = Vip;
		this.Special = Special;
		this.DiscountExpDate = DiscountExpDate;
		this.PriceType = PriceType;
		this.Status = Status;
		this.CustomField = CustomField;
		this.Attachement = Attachement;
	}

}
