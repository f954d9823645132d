/*
 * Records one purchasable option on an ad: its item, price, discount, gift, payment and order
 * state. Find starts an AdFactor_Select task that fetches the link and VIP prices and writes them
 * into the two given TextViews.
 */
package ir.BRARENEX.Model;

import android.content.Context;
import android.widget.TextView;

public class AdFactor {
    public long ID;
    public long AdID;
    public long ItemID;
    public boolean IsPaied;
    public double Price;
    public double Off;
    public long GiftID;
    public long OrderID;
    public boolean IsUsedOff;

    public AdFactor () {

    }

    public AdFactor (long Id, long adId, long itemId, boolean isPaied, double price, double off, long giftId, long orderId, boolean isUsedOff) {
        ID = Id;
        AdID = adId;
        ItemID = itemId;
        IsPaied = isPaied;
        Price = price;
        Off = off;
        GiftID = giftId;
        OrderID = orderId;
        IsUsedOff = isUsedOff;
    }

    public void Find (Context context, String Url, TextView txtLinkTitle, TextView txtVipTitle) {
        new AdFactor_Select(context, Url, txtLinkTitle, txtVipTitle).execute();
    }
}
