/*
 * Shows an alert with an error message and one confirm button, using localized text from AppPrefs
 * with fixed English fallbacks. The dialog is stored on the main activity before it is shown, and
 * the error-showing flag is cleared afterwards.
 */
package app.billing

import android.app.AlertDialog
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import app.share.AppPrefs
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.velrito.bomtoon.tw.plus.R

suspend fun errorDialogTask(
    message: String?,
    activity: BaseActivity
) {
    val confirmText = AppPrefs.localized?.common
        ?.ok
        ?: "ok"
    // A non-null message is shown as is. Otherwise the localized text is used, then the fixed
    // English fallback.
    val alertMessage = message ?: AppPrefs.localized?.errorMsg
        ?.tryAgainLater
        ?: "please try again later"

    val builder = AlertDialog.Builder(activity, R.style.alertDialogTheme)
    builder.setMessage(alertMessage)
    builder.setPositiveButton(confirmText, null)
    val dialog = builder.create()
    (activity as BomtoonTWMainActivity).storagePermissionDialog = dialog
    activity.storagePermissionDialog?.let { dialog ->
        dialog.show()
        // The message view is looked up only after show(), once the dialog's views exist, and its
        // text is set to 15dp.
        val messageView = dialog.findViewById<View>(android.R.id.message) as TextView
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
    }
    activity.isErrorShowing = false
}
