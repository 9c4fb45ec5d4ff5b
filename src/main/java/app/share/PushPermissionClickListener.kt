/*
 * Handles a click on the push-notification prompt and branches on whether POST_NOTIFICATIONS is
 * already granted. If it is, the click records the opt-in in AppPrefs, shows the banner's
 * completion text as a toast and closes the owner's dialog. If it is not, the click opens an alert
 * whose buttons go to DialogConfirmListener and DialogButtonListener.
 */
package app.share

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.billing.BaseActivity
import com.velrito.bomtoon.tw.plus.R
import com.velrito.lib.ui.data.PushBannerData
import common.PushDialogFragment

public class PushPermissionClickListener(
    val context: BaseActivity,
    val data: PushBannerData,
    val owner: PushDialogFragment
): View.OnClickListener {

    override fun onClick(v: View?) {
        when {
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED -> {
                // AppPrefs.init runs with the activity before both writes in this branch.
                AppPrefs.init(context)
                AppPrefs.putString("is_send_push", "true")
                // The toast shows completeTitle and completeMessage on two lines.
                val msg = (data.completeTitle + "\n" + data.completeMessage);
                Toast.makeText(owner.requireContext(), msg, Toast.LENGTH_SHORT).show();
                // The popup flag is cleared together with is_send_push, so both preferences are
                // written in the same click.
                AppPrefs.putBoolean("show_push_popup", false)
                // pushDialog may be null, and the safe call then skips the dismiss.
                owner.pushDialog?.dismiss()
            }
            else -> {
                val alertBuilder = AlertDialog.Builder(context, R.style.alertDialogTheme)
                alertBuilder.setTitle(data.settingTitle)
                alertBuilder.setMessage(data.settingMessage)
                // The confirm listener gets the owner fragment, code 1 and the builder. The cancel
                // listener below gets only code 2.
                alertBuilder.setPositiveButton(data.settingOk, DialogConfirmListener(owner, 1, alertBuilder))
                alertBuilder.setNegativeButton(data.settingCancel, DialogButtonListener(2))

                alertBuilder.setCancelable(true)
                val dialog = alertBuilder.create()
                dialog.show()
                // The message view is looked up only after show(), once the dialog has its
                // content. Its text size is then set to 15 dip.
                val messageTextView = dialog.findViewById<TextView>(android.R.id.message)
                messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
            }
        }
    }
}
