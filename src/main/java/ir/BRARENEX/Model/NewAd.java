/*
 * Form data for creating or editing an ad: text, prices, discount, contact details, location,
 * category and flags. Most values are kept as strings, and the ids as longs.
 */
package ir.BRARENEX.Model;

public class NewAd {
    public long ID;
    public String Subject;
    public String Description;
    public String Price;
    public String PriceType;
    public String Status;
    public String Discount;
    public int DiscountExpDate;
    public String DeliveryPrice;
    public boolean Vip;
    public long City_ID;
    public String StateName;
    public long State_ID;
    public String Phone;
    public String Email;
    public long CategoryID;
    public String LinkUrl;
    public String CustomData;
    public String LatLng;
    public boolean IsShowEmail;
    public String quantity;
}
