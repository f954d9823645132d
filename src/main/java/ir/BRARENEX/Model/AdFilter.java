/*
 * Collects the search and paging settings used to query ads: location, category, text, state,
 * price range, custom fields, flags and sort order. Every value is a string apart from the page
 * index and AllowLoadOther. The two constructors fill overlapping but different subsets of fields,
 * and Copy writes a whole filter into another instance so that the target can then be changed
 * without touching this one.
 */
package ir.BRARENEX.Model;

public class AdFilter {

    public String URL;
    public int pageIndex;
    public String SearchCityName;
    public String SearchCategoryID;
    public String IsVip;
    public String HasPicture;
    public String IsHasShop;
    public String SearchText;
    public String State_ID;
    public String PriceType_ID;
    public String PriceMin;
    public String PriceMax;
    public String CustomField_result;
    public String SpecialSale_No;
    public boolean AllowLoadOther;
    public String LastDay;
    public String sortType;
    public String od;
    public String IsZPay;

    public AdFilter () {

    }

    /**
     * Sets the shop, VIP and picture flags but not SpecialSale_No, LastDay, sortType, od or
     * IsZPay, which stay null. The arguments are positional and nearly all strings, so a swapped
     * pair such as _SearchText and _State_ID still compiles.
     */
    public AdFilter (String _URL, int _pageIndex, String _SearchCityName, String _SearchCategoryID, String _SearchText, String _State_ID, String _IsHasShop, String _IsVip, String _HasPicture, String _PriceType_ID, String _PriceMin, String _PriceMax, String _CustomField_result, boolean _AllowLoadOther) {
        URL = _URL;
        pageIndex = _pageIndex;
        SearchCityName = _SearchCityName;
        SearchCategoryID = _SearchCategoryID;
        IsHasShop = _IsHasShop;
        IsVip = _IsVip;
        HasPicture = _HasPicture;
        SearchText = _SearchText;
        State_ID = _State_ID;
        PriceType_ID = _PriceType_ID;
        PriceMin = _PriceMin;
        PriceMax = _PriceMax;
        CustomField_result = _CustomField_result;
        AllowLoadOther = _AllowLoadOther;
    }

    /**
     * Counterpart to the first constructor: it sets the special-sale, last-day and sort fields but
     * leaves IsVip, HasPicture, IsHasShop, od and IsZPay null.
     */
    public AdFilter (String _URL, int _pageIndex, String _SearchCityName, String _SearchCategoryID, String _SearchText, String _State_ID, String _PriceType_ID, String _PriceMin, String _PriceMax, String _CustomField_result, boolean _AllowLoadOther, String _SpecialSale_No, String _LastDay, String _sortType) {
        URL = _URL;
        pageIndex = _pageIndex;
        SearchCityName = _SearchCityName;
        SearchCategoryID = _SearchCategoryID;
        SearchText = _SearchText;
        State_ID = _State_ID;
        PriceType_ID = _PriceType_ID;
        PriceMin = _PriceMin;
        PriceMax = _PriceMax;
        CustomField_result = _CustomField_result;
        AllowLoadOther = _AllowLoadOther;
        SpecialSale_No = _SpecialSale_No;
        LastDay = _LastDay;
        sortType = _sortType;
    }

    /**
     * Copies into the argument, not from it.
     */
    public void Copy (AdFilter af_temp) {
        // All 19 fields are assigned. Apart from the primitives, every field is an immutable
        // String, so this plain reference assignment is enough to make the copy independent.
        af_temp.URL = this.URL;
        af_temp.pageIndex = this.pageIndex;
        af_temp.SearchCityName = this.SearchCityName;
        af_temp.SearchCategoryID = this.SearchCategoryID;
        af_temp.SearchText = this.SearchText;
        af_temp.State_ID = this.State_ID;
        af_temp.PriceType_ID = this.PriceType_ID;
        af_temp.PriceMin = this.PriceMin;
        af_temp.PriceMax = this.PriceMax;
        af_temp.CustomField_result = this.CustomField_result;
        af_temp.AllowLoadOther = this.AllowLoadOther;
        af_temp.SpecialSale_No = this.SpecialSale_No;
        af_temp.LastDay = this.LastDay;
        af_temp.sortType = this.sortType;
        af_temp.IsVip = this.IsVip;
        af_temp.HasPicture = this.HasPicture;
        af_temp.IsHasShop = this.IsHasShop;
        af_temp.IsZPay = this.IsZPay;
        af_temp.od = this.od;
    }
}
