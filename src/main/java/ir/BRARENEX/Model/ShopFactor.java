/*
 * Holds price, discount and payment flags together with related IDs (line, ad, item, gift and
 * order) as public fields. Find builds a ShopFactor_Select from the URL and three layouts and
 * executes it at once, without waiting for the result.
 */
package ir.BRARENEX.Model;

import android.content.Context;
import android.widget.LinearLayout;

public class ShopFactor {

    public long ID;
    public long AdID;
    public long ItemID;
    public boolean IsPaied;
    public double Price;
    public double Off;
    public boolean IsUsedOff;
    public long GiftID;
    public long OrderID;

    /**
     * Arguments map to the fields of the same name; IsUsedOff comes last, after OrderID.
     */
    public ShopFactor(long _ID, long _AdID, long _ItemID, boolean _IsPaied, double _Price, double _Off, long _GiftID, long _OrderID, boolean _IsUsedOff) {
        this.ID = _ID;
        this.AdID = _AdID;
        this.ItemID = _ItemID;
        this.IsPaied = _IsPaied;
        this.Price = _Price;
        this.Off = _Off;
        this.GiftID = _GiftID;
        this.OrderID = _OrderID;
        this.IsUsedOff = _IsUsedOff;
    }

    public ShopFactor() {

    }

    /**
     * Each call creates and starts a new task.
     */
    public void Find(Context context, String Url, LinearLayout Linear_Link, LinearLayout Linear_Vip, LinearLayout Linear_SpecialType) {
        ShopFactor_Select AT = new ShopFactor_Select(context,Url,Linear_Link,Linear_Vip,Linear_SpecialType);
        AT.execute();
    }
}
