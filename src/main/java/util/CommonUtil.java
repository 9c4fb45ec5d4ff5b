/*
 * Static helpers for the splash screen. The root check delegates to RootIndicators, and both
 * dialog builders use the app's alertDialogTheme. The alert has one fixed confirm button and can
 * be cancelled. The confirm dialog takes its title and button text from the caller and cannot be
 * cancelled. adjustDialog only has an effect on a dialog that has been shown, since an
 * AlertDialog's message view exists only after show.
 */
package util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.TextView;

import app.holder.RootIndicators;

import com.velrito.bomtoon.tw.plus.R;

/** The splash screen's dialogs and its root-binary check. */
public final class CommonUtil {
    /** True when a root binary of that name lies in one of the root check's directories. */
    public static boolean hasBinary(String name) {
        return new RootIndicators().existsInDirs(name);
    }

    public static Dialog createAlertDialog(String message, Context context, DialogInterface.OnClickListener listener) {
        // Cancelable by default, so back or an outside tap closes it without calling listener.
        return new AlertDialog.Builder(context, R.style.alertDialogTheme).setMessage(message).setPositiveButton("確認", listener).create();
    }

    public static Dialog createConfirmDialog(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context, R.style.alertDialogTheme).setTitle(title).setMessage(message)
                .setPositiveButton(buttonText, listener).setCancelable(false).create();
    }

    /** The shown dialog's message at the app's dialog text size. */
    public static void adjustDialog(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // Before show, or in a dialog without the standard message view, the lookup is null and
        // nothing changes. COMPLEX_UNIT_DIP keeps 15 fixed against the user's font scale.
        if (message != null) message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
    }
}
