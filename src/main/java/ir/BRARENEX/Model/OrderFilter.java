/*
 * Paging and filter settings for listing a shop's orders: request URL, page index, shop id, order
 * status and the AllowLoadOther flag.
 */
package ir.BRARENEX.Model;

public class OrderFilter {
    public String URL;
    public int pageIndex;
    public String Shop_ID;
    public String OrderStatus;
    public boolean AllowLoadOther;

    public OrderFilter () {

    }

    public OrderFilter (String _URL, int _pageIndex, String _Shop_ID, String _OrderStatus, boolean _AllowLoadOther) {
        URL = _URL;
        pageIndex = _pageIndex;
        Shop_ID = _Shop_ID;
        OrderStatus = _OrderStatus;
        AllowLoadOther = _AllowLoadOther;
    }
}
