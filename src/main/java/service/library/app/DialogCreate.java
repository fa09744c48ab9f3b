/*
 * Static helpers that build and immediately show AlertDialogs, either with a single negative
 * button or with one negative and one positive button. Buttons with a null listener simply close
 * the dialog.
 */
package service.library.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import service.library.R;

/**
 * Creates a alert dialog used in the application
 */

public class DialogCreate {
    /**
     * Here str is the title and the button reads the OK string resource. A String third argument
     * selects the next overload instead, so this one applies only to a CharSequence that is not a
     * String.
     */
    public static void Alert(Context context, CharSequence message, CharSequence str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(str);
        builder.setMessage(message);
        builder.setNegativeButton(context.getResources().getString(R.string.text_dialog_ok), null);
        builder.show();
    }

    /**
     * Here str is the button label, not a title, and the dialog has no title.
     */
    public static void Alert(Context context, CharSequence message, String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setNegativeButton(str, null);
        builder.show();
    }

    /**
     * Uses the OK string resource as the label and runs listener when the button is tapped.
     */
    public static void Alert(Context context, CharSequence message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setNegativeButton(context.getResources().getString(R.string.text_dialog_ok), listener);
        builder.show();
    }

    /**
     * Both the button label and its click listener come from the caller.
     */
    public static void Alert(Context context, CharSequence message, CharSequence str, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setNegativeButton(str, listener);
        builder.show();
    }


    /**
     * text1 goes on the negative button with listener1, and text2 on the positive button with
     * listener2.
     */
    public static void Alert2Button(Context context, String message, String text1, String text2, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setNegativeButton(text1, listener1);
        builder.setPositiveButton(text2, listener2);
        builder.show();
    }
}
