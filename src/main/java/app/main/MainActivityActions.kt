/*
 * Runs one of several start-up actions on the main activity, chosen by the action number. The two
 * notice branches each build a dialog that cannot be cancelled, store it in the activity's
 * storagePermissionDialog field and show it. Each of them attaches a close listener that receives
 * the branch's own number. The default branch adds link handling to a Singular configuration and
 * then initialises Singular.
 */
package app.main

import android.app.AlertDialog
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.velrito.bomtoon.tw.plus.R
import com.singular.sdk.Singular
import com.singular.sdk.SingularConfig

class MainActivityActions(@JvmField val activity: BomtoonTWMainActivity, @JvmField val action: Int) : () -> Unit {

    override fun invoke() {
        // Action 0 proceeds, 1 and 2 show a notice that blocks use, and any other value starts
        // Singular with the activity's intent.
        when (action){
            0 -> activity.proceed()
            1 -> {
                val builder = AlertDialog.Builder(activity, R.style.alertDialogTheme)
                builder.setMessage("經越獄/Root處理之系統無法使用此應用程式")
                // The listener gets the same action number as this branch.
                builder.setPositiveButton("確認", DialogCloseListener(activity,1))
                val dialog = builder.create()
                // The dialog is stored before the null check, and the later !! reads rely on this
                // field still holding it.
                activity.storagePermissionDialog = dialog
                if (dialog != null) {
                    // Back presses cannot dismiss it, so the positive button is the only way out.
                    dialog.setCancelable(false)
                    activity.storagePermissionDialog!!.show()
                    // The message view is looked up after show, and its text is then set to 15
                    // dip.
                    val textView = activity.storagePermissionDialog!!.findViewById<View>(android.R.id.message) as TextView
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f)
                }
            }
            2 ->{
                val builder = AlertDialog.Builder(activity, R.style.alertDialogTheme)
                builder.setMessage("App execution has been restricted")
                // Same layout as branch 1, with an English message and action number 2 for the
                // listener.
                builder.setPositiveButton("ok", DialogCloseListener(activity,2))
                val dialog = builder.create()
                activity.storagePermissionDialog = dialog
                if (dialog != null) {
                    dialog.setCancelable(false)
                    activity.storagePermissionDialog!!.show()
                    val textView = activity.storagePermissionDialog!!.findViewById<View>(android.R.id.message) as TextView
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f)
                }
            }
            else -> {
                val config = SingularConfig("YOUR_SINGULAR_API_KEY", "YOUR_SINGULAR_SECRET");
                // The activity's launching intent is passed, so Singular can read any link it
                // carries and report it to SingularLinkListener.
                config.withSingularLink(activity.intent, SingularLinkListener(activity))
                Singular.init(activity, config)
            }
        }
    }
}
