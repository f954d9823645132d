/*
 * Shows two kinds of full-window popups: a toast-like message that closes on tap or after a delay,
 * and a titled message with OK and Cancel buttons. Each overload resolves string and integer
 * resource IDs and passes them to the matching full-argument method, which inflates the layout,
 * applies the shared typeface and wires the listeners. Every call replaces the static pw_Dialog
 * with the new dialog, and each handler keeps a final reference to its own dialog.
 */
package ir.BRARENEX.Common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.BRARENEX.R;

public class DialogBox {
	/**
	 * Only an exact match with MODE_ERROR selects the error layout, icon and colour; any other
	 * value, including MODE_SUCCESS, gets the normal look, and a null Mode throws at equals.
	 */
	public static final String MODE_ERROR = "Error";
	public static final String MODE_SUCCESS = "Success";
	/**
	 * Holds the popup opened most recently; click handlers and the delayed dismiss act on the
	 * dialog they were created for.
	 */
	private static Dialog pw_Dialog;
	/**
	 * Delay is in milliseconds; the integer-resource overloads read it with getInteger and widen
	 * it to long.
	 */
	public static void ShowToast(Context context,int stringResourceID_Message,String Mode,long Delay){
		ShowToast(context, context.getResources().getString(stringResourceID_Message), Mode, Delay, (OnCloseListener)null);
	}
	public static void ShowToast(Context context,String Message,String Mode,int integerResourceID_Delay){
		ShowToast(context, Message, Mode, (long) context.getResources().getInteger(integerResourceID_Delay), (OnCloseListener)null);
	}
	public static void ShowToast(Context context,int stringResourceID_Message,String Mode,int integerResourceID_Delay){
		ShowToast(context, context.getResources().getString(stringResourceID_Message), Mode, (long) context.getResources().getInteger(integerResourceID_Delay), (OnCloseListener)null);
	}
	public static void ShowToast(Context context,String Message,String Mode,long Delay){
		ShowToast(context, Message, Mode, Delay, (OnCloseListener)null);
	}
	public static void ShowToast(Context context,int stringResourceID_Message,String Mode,long Delay,final OnCloseListener onClose){
		ShowToast(context, context.getResources().getString(stringResourceID_Message), Mode, Delay, onClose);
	}
	public static void ShowToast(Context context,String Message,String Mode,int integerResourceID_Delay,final OnCloseListener onClose){
		ShowToast(context, Message, Mode, (long) context.getResources().getInteger(integerResourceID_Delay), onClose);
	}
	public static void ShowToast(Context context,int stringResourceID_Message,String Mode,int integerResourceID_Delay,final OnCloseListener onClose){
		ShowToast(context, context.getResources().getString(stringResourceID_Message), Mode, (long) context.getResources().getInteger(integerResourceID_Delay), onClose);
	}
	public static void ShowToast(Context context,String Message,String Mode,long Delay,final OnCloseListener onClose){
		Typeface tf = TypeFace.Create(context);
		// The context must be an Activity, because the cast fails for any other Context.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		pw_Dialog = new Dialog(context);
		pw_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pw_Dialog.setContentView(Mode.equals(MODE_ERROR)?R.layout.popup_error:R.layout.popup_message);
		pw_Dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
		pw_Dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// The window is sized to the full display, so the popup covers the whole screen.
		pw_Dialog.getWindow().setLayout(size.x, size.y);
		TextView tx = (TextView)pw_Dialog.findViewById(R.id.TextView_Message);
		tx.setTypeface(tf);
		tx.setText(Message);
		final Dialog toast = pw_Dialog;
		LinearLayout lin = (LinearLayout)pw_Dialog.findViewById(R.id.LinearLayout_Message);
		lin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toast.dismiss();
			}
		});
		final OnCloseListener callback = onClose;
		// This listener fires however the dialog closes (a tap, the timer or the back key), so
		// onClose is the single place that reports the close.
		pw_Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(callback != null)
					callback.onClose();
			}
		});
		pw_Dialog.show();
		// A Delay of zero or less sets no timer, so the popup stays until it is tapped; a Delay of
		// 3000 closes it about 3 seconds after show.
		if (Delay > 0) {
			// The Handler binds to the looper of the calling thread, so this method must run on a
			// thread that has one, such as the UI thread.
			final Handler hndl = new Handler();
			Runnable r = new Runnable() {
				@Override
			public void run() {
					try{
						// Closes only the popup this timer was created for.
						if(toast.isShowing()){
							toast.dismiss();
						}
					}catch(Exception ex){
						;
					}
			}
			};
			hndl.postDelayed(r, Delay);
		}
	}
	public static void ShowMessage(Context context,int stringResourceID_Title,int stringResourceID_Message,String Mode){
		ShowMessage(context,context.getResources().getString(stringResourceID_Title),context.getResources().getString(stringResourceID_Message),Mode,(OnOKListener)null,(OnCancelListener)null);
	}
	public static void ShowMessage(Context context,String Title,String Message,String Mode){
		ShowMessage(context,Title,Message,Mode,(OnOKListener)null,(OnCancelListener)null);
	}
	public static void ShowMessage(Context context,int stringResourceID_Title,int stringResourceID_Message,String Mode,final OnOKListener onOK,final OnCancelListener onCancel){
		ShowMessage(context,context.getResources().getString(stringResourceID_Title),context.getResources().getString(stringResourceID_Message),Mode,onOK,onCancel);
	}
	/**
	 * Nothing dismisses this dialog by itself; only the OK and Cancel handlers close it.
	 */
	public static void ShowMessage(Context context,String Title,String Message,String Mode,final OnOKListener onOK,final OnCancelListener onCancel){
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int scrWidth = size.x;
		Typeface tf = TypeFace.Create(context);
		pw_Dialog = new Dialog(context);
		pw_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pw_Dialog.setContentView(R.layout.popup_question);
		pw_Dialog.getWindow ().getAttributes ().windowAnimations = R.style.PopupAnimation;
		pw_Dialog.getWindow().setBackgroundDrawable (new ColorDrawable (android.graphics.Color.TRANSPARENT));
		// The width is the display width minus 10 pixels, so a 1080 pixel screen gives 1070, and
		// the height wraps the content.
		pw_Dialog.getWindow().setLayout (scrWidth - 10, WindowManager.LayoutParams.WRAP_CONTENT);
		final LinearLayout LinearSubject = (LinearLayout)pw_Dialog.findViewById (R.id.LinearSubject);
		TextView Subject = (TextView)pw_Dialog.findViewById (R.id.Subject);
		TextView Messages = (TextView)pw_Dialog.findViewById (R.id.Message);
		ImageView Icon = (ImageView)pw_Dialog.findViewById (R.id.Icon);
		Subject.setTypeface(tf);
		Messages.setTypeface(tf);
		if(Mode.equals(MODE_ERROR)){
			Icon.setImageResource (R.drawable.alert);
			LinearSubject.setBackgroundColor (context.getResources().getColor(R.color.Red));
		}else{
			Icon.setImageResource (R.drawable.tick);
			LinearSubject.setBackgroundColor (context.getResources().getColor(R.color.Violet));
		}
		Subject.setText(Title);
		Messages.setText(Message);
		final Dialog question = pw_Dialog;
		final OnOKListener callOK = onOK;
		final OnCancelListener callCancel = onCancel;
		Button OK = (Button) pw_Dialog.findViewById (R.id.OK);
		OK.setTypeface(tf);
		OK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The OK callback runs before the dialog is dismissed, and a null callback
					// just closes the dialog.
					if(callOK != null)
						callOK.onOK();
					// Dismisses the dialog this button belongs to, even if a newer one is open.
					question.dismiss();
				}
		});
		Button Cancel = (Button) pw_Dialog.findViewById (R.id.Cancel);
		Cancel.setTypeface(tf);
		Cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callCancel != null)
					callCancel.onCancel();
				question.dismiss();
			}
		});
		pw_Dialog.show();
	}
	
	//Interface
	public interface OnCloseListener {
		abstract void onClose();
	}
	public interface OnCancelListener {
		abstract void onCancel();
	}
	public interface OnOKListener {
		abstract void onOK();
	}
}
