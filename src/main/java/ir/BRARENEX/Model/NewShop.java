/*
 * Form data for registering or editing a shop: identity, a password with its repetition,
 * categories, location, contact details, colours and paid options. The fields are public, and
 * nothing in this class checks that Password and RePassword match.
 */
package ir.BRARENEX.Model;

public class NewShop {
    public long ID;
    public String Subject;
    public String Name;
    public String UserName;
    public String CodeMelli;
    public String Password;
    public String RePassword;
    public long CategoryID;
    public long CategoryID_Second;
    public long City_ID;
    public String StateName;
    public long State_ID;
    public String Mobile;
    public String Phone;
    public String Address;
    public String LatLng;
    public String Comment;
    public String BannerColor;
    public String ForeColor;
    public String BorderColor;
    public String LinkUrl;
    public boolean Vip;
    public String zpid;
    public int ExpireDate_No;
    public int SpecialSale_No;
    public int SpecialSaleExpireDate_No;
}
