/*
 * Holds one attachment row, made up of its ID, the owning ad's ID and a URL. Find passes a URL, ad
 * ID, view pager, ImageAdapter, second context and dot layout to a new Attachements_Select and
 * starts it.
 */
package ir.BRARENEX.Model;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import ir.BRARENEX.ImageAdapter;

/**
 * Description: جدول پیوست ها
 */

public class tbl_Attachement {
    public int ID;
    public long Ad_ID;
    public String Url;


    public tbl_Attachement() {
    }

    public tbl_Attachement(int _ID,long _Ad_ID,String _Url) {
        this.ID = _ID;
        this.Ad_ID = _Ad_ID;
        this.Url = _Url;

    }

    public void Find(Context context, String Url, long Ad_ID, ViewPager vp, ImageAdapter ia, Context ct, LinearLayout Linear_Dot) {
        new Attachements_Select(context, Url, Ad_ID, vp,ia,ct,Linear_Dot).execute(new Void[0]);
    }

}
