/*
 * One order row for display: id, subject, quantity, total price and sale date as text, plus the
 * layout that holds its image, all supplied by the single constructor.
 */
package ir.BRARENEX.Model;

import android.widget.LinearLayout;

public class Order {

    public long ID;
    public String Subject;
    public int quantity;
    public String TotalPrice;
    public String SaleDate;
    public LinearLayout img;

    public Order (long _ID, String _Subject, int _quantity, String _TotalPrice, String _SaleDate, LinearLayout _img) {
        ID = _ID;
        Subject = _Subject;
        quantity = _quantity;
        TotalPrice = _TotalPrice;
        SaleDate = _SaleDate;
        img = _img;
    }
}
