/*
 * Describes one ad as listed in the app (subject, state, prices, dates, flags and its image
 * container) and offers Find overloads that each build and start a background select task. Two
 * overloads use Ad_Select, which shows an ad, and two use AdEdit_Select, which edits one. The
 * overloads differ only in how many views, dialogs and factor objects are handed to the task. Find
 * constructs the task, calls execute on it and returns without waiting.
 */
package ir.BRARENEX.Model;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.BRARENEX.Common.AdEditHolder;
import ir.BRARENEX.Common.AdHolder;

import java.util.List;

public class Ad {

    public int ID;
    public String Subject;
    public String State_Name;
    public String Price;
    public String PriceRaw;
    public String CreateDate;
    public String Url;
    /**
     * This is a layout view rather than image data, so an Ad holds a reference to UI tied to an
     * Android Context.
     */
    public LinearLayout img;
    public String Status_ID;
    public String code;
    public boolean hasShop;
    public boolean IsVip;
    public boolean hasZPay;
    public List<Shop> Shops;

    public Ad () {

    }

    /**
     * Leaves code and Shops unset, so they are null until assigned directly.
     */
    public Ad (int _ID, String _Subject, String _State_Name, String _Price, String _PriceRaw, String _CreateDate, String _Url, LinearLayout _img, String _Status_ID, boolean _hasShop, boolean _IsVip, boolean _hasZPay) {
        ID = _ID;
        Subject = _Subject;
        State_Name = _State_Name;
        Price = _Price;
        PriceRaw = _PriceRaw;
        CreateDate = _CreateDate;
        Url = _Url;
        img = _img;
        Status_ID = _Status_ID;
        hasShop = _hasShop;
        IsVip = _IsVip;
        hasZPay = _hasZPay;
    }

    public void Find (Context context, String Url, AdHolder ah) {
        new Ad_Select (context, Url, ah).execute();
    }

    public void Find (Context context, String Url, AdHolder ah, List<Item> Statistic, AdFilter af, TextView Status_Text, TextView txt_Status_Refuse, LinearLayout Status_Content, ImageButton FavButton, ScrollView sv, ProgressDialog dialog, FactorExtra fExtra, AdFactor fLink, AdFactor fVip, AdFactor fPromotion, AdFactor fAdToShop, LinearLayout btnPay) {
        // Status_Content is passed before txt_Status_Refuse here, the reverse of this method's own
        // parameter order. Keep both lists matched to Ad_Select's constructor when either one
        // changes.
        new Ad_Select (context, Url, ah, Statistic, af, Status_Text, Status_Content, txt_Status_Refuse, FavButton, sv, dialog, fExtra, fLink, fVip, fPromotion, fAdToShop, btnPay).execute();
    }

    public void Find (Context context, String Url, AdEditHolder aeh, NewAd ad, List<String> la, ProgressDialog dialog) {
        new AdEdit_Select (context, Url, aeh, ad, la, dialog).execute();
    }

    public void Find (Context context, String Url, AdEditHolder aeh, NewAd ad, List<String> la, ProgressDialog dialog, TextView First_Category_ID, TextView Second_Category_ID, LinearLayout Linear_Content, CheckBox chIsPaiedLink, String Shop_ID) {
        new AdEdit_Select (context, Url, aeh, ad, la, dialog, First_Category_ID, Second_Category_ID, Linear_Content, chIsPaiedLink, Shop_ID).execute();
    }
}
