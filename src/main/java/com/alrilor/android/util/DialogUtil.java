/*
 * Builds AlertDialogs and shows them at once. confirmDialog routes both of its buttons through
 * DialogPromptListener, which turns the pressed button into a yes or a no for a DialogCallBack.
 * showTextDialog shows a view the caller supplies, hands OK to the caller's listener and lets
 * Cancel only dismiss.
 */
package com.alrilor.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zenreren.android.std.R;

public class DialogUtil {

    static public void confirmDialog(Activity context, String title,
                                    final DialogCallBack back){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // Each button gets its own listener instance, but both wrap the same callback, which must
        // tell the answers apart by its boolean.
        builder.setPositiveButton(context.getString(R.string.ok), new DialogPromptListener(back));
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogPromptListener(back));
        builder.create().show();
    }

    static public void showTextDialog(Context context, int title, View editTextLayout, DialogInterface.OnClickListener runnable){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The caller reads what it needs from editTextLayout inside its own OK listener; Cancel
        // sends the caller no notice.
        builder.setTitle(title).setView(editTextLayout).
                setPositiveButton(R.string.ok,runnable).
                setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public interface DialogCallBack{
        void dialogCallBack(boolean yes);
    }

    public static class DialogPromptListener implements DialogInterface.OnClickListener {

        private DialogCallBack callBack;

        public DialogPromptListener(DialogCallBack callBack) {
            this.callBack = callBack;
        }

        /**
         * On negative the dialog is dismissed before the callback gets false, and on positive the
         * callback gets true with no explicit dismiss. Any other button only dismisses. A null
         * callBack throws NullPointerException on a positive or negative press.
         */
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case AlertDialog.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    callBack.dialogCallBack(false);
                    break;
                case AlertDialog.BUTTON_POSITIVE:
                    callBack.dialogCallBack(true);
                    break;
                default:
                    dialog.dismiss();
                    break;
            }
        }
    }

}
