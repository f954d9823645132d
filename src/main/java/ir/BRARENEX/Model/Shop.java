/*
 * Holds a shop's display values as public fields and offers Find overloads, each of which starts a
 * background select task and returns at once, before any result arrives. Three overloads pass
 * their URL, holder and views to Shop_Select and call its execute method. The fourth passes an
 * edit holder, a NewShop and a string list to ShopEdit_Select, which downloads the shop's JSON and
 * fills the edit form from it.
 */
package ir.BRARENEX.Model;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.BRARENEX.Common.ShopEditHolder;
import ir.BRARENEX.Common.ShopHolder;

import java.util.List;

public class Shop {

    public int ID;
    public String Subject;
    public String City_DisplayName;
    public boolean hasZPay;
    public boolean IsVip;
    public String Comment;
    public String LogoUrl;
    public ImageView img;
    public String Status_ID;
    public String SpecialSale;
    /**
     * Neither constructor sets txt_Status_Refuse or Ad_ID, so they stay null unless a caller
     * assigns them directly.
     */
    public TextView txt_Status_Refuse;
    public TextView Ad_ID;
    public String LikeText;

    /**
     * Copies each argument into the field of the same name. The argument order differs from the
     * field order: IsVip and hasZPay come last.
     */
    public Shop(int _ID, String _Subject, String _City_DisplayName, String _Comment, String _LogoUrl, ImageView _img, String _Status_ID, String _SpecialSale, String _LikeText, boolean _IsVip, boolean _hasZPay) {
        this.ID = _ID;
        this.Subject = _Subject;
        this.City_DisplayName = _City_DisplayName;
        this.Comment = _Comment;
        this.LogoUrl = _LogoUrl;
        this.img = _img;
        this.Status_ID = _Status_ID;
        this.SpecialSale = _SpecialSale;
        this.LikeText = _LikeText;
        this.IsVip = _IsVip;
        this.hasZPay = _hasZPay;
    }

    /**
     * Leaves every field at its default (0, false or null), for callers that only need the Find
     * methods.
     */
    public Shop() {

    }

    /**
     * Same as the next overload but also hands the Ad_ID view to the task. Each call builds a new
     * task, so calling Find twice starts two separate requests.
     */
    public void Find(Context context, String Url, ShopHolder ah, ImageButton FavButton, LinearLayout LikeButton, RelativeLayout main, LinearLayout headerGrid, LinearLayout ll_ShopBackground,ProgressDialog dialog, TextView Ad_ID) {
        Shop_Select AT = new Shop_Select(context, Url, ah,FavButton,LikeButton,main,headerGrid,ll_ShopBackground,dialog,Ad_ID);
        AT.execute();
    }

    public void Find(Context context, String Url, ShopHolder ah, ImageButton FavButton, LinearLayout LikeButton, RelativeLayout main, LinearLayout headerGrid, LinearLayout ll_ShopBackground, ProgressDialog dialog) {
        Shop_Select AT = new Shop_Select(context, Url, ah,FavButton,LikeButton,main,headerGrid,ll_ShopBackground,dialog);
        AT.execute();
    }

    public void Find(Context context, String Url, ShopHolder ah, List<Item> Statistic, TextView txtStatus, TextView txt_Status_Refuse, LinearLayout Linear_Status, ProgressDialog dialog, boolean isLogin, FactorShopExtra fExtra, ShopFactor fLink, ShopFactor fVip, ShopFactor fSpecialType, ShopFactor fExtend, LinearLayout btnPay, LinearLayout Button_AdNew) {
        Shop_Select AT = new Shop_Select(context, Url, ah,Statistic,txtStatus,txt_Status_Refuse,Linear_Status,dialog,isLogin,fExtra,fLink,fVip,fSpecialType,fExtend,btnPay,Button_AdNew);
        AT.execute();
    }

    /**
     * Uses ShopEdit_Select rather than Shop_Select. That task dismisses the given dialog when it
     * finishes, if the dialog is showing.
     */
    public void Find(Context context, String Url, ShopEditHolder seh, NewShop sh, List<String> la ,ProgressDialog dialog){
        ShopEdit_Select AT = new ShopEdit_Select(context,Url,seh,sh,la,dialog);
        AT.execute();
    }
}
