/*
 * Settles a pending JavaScript dialog result when a dialog button is clicked, then closes the
 * dialog. Mode 1 cancels the result; every other mode, 0 included, confirms it.
 */
package app.push.sync;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsDialogClickListener implements DialogInterface.OnClickListener {

    public final JsResult result;
    public final int mode;

    public JsDialogClickListener(JsResult result, int mode) {
        this.mode = mode;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.mode != 0) {
            if (this.mode == 1) {
                // A null result is skipped, but the dialog is still dismissed.
                if (this.result != null) {
                    this.result.cancel();
                }
                dialog.dismiss();
                return;
            }

            if (this.result != null) {
                this.result.confirm();
            }
            dialog.dismiss();
            return;
        }

        if (this.result != null) {
            this.result.confirm();
        }
        dialog.dismiss();
    }
}
