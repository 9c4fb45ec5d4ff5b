/*
 * Two pieces of the main screen's flow: a push consent dialog built from string arguments, and a
 * one-shot receiver for the end of an image download. The agree button hands the activity, the
 * banner data and the fragment itself to PushPermissionClickListener. The disagree button stores
 * the refusal in AppPrefs and closes the dialog. The receiver matches the broadcast against
 * app.share.downloadId, unregisters itself, clears isDownloading and passes a share chooser to the
 * callback on the main thread, so downloadId must be set before the download's broadcast arrives.
 */
package common

import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import app.billing.BaseActivity
import app.share.AppPrefs
import app.share.PushPermissionClickListener
import app.share.downloadManager
import app.share.isDownloading
import callback.DownloadCallback
import com.velrito.bomtoon.tw.plus.R
import com.velrito.lib.ui.data.PushBannerData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The push consent popup: agree asks for the notification permission, disagree declines. */
class PushDialogFragment : DialogFragment() {
    val pushDialog: Dialog? get() = dialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws when the fragment was created without arguments; a missing key
        // yields null for the strings and 0 for popupImage.
        val args = requireArguments()
        val data = PushBannerData(
            args.getString("appName"), args.getInt("popupImage"), args.getString("agreeText"),
            args.getString("disagreeText"), args.getString("agreeButton"), args.getString("disagreeButton"),
            args.getString("nowTime"), args.getString("pushDenied"), args.getString("yesButton"), args.getString("noButton")
        )
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_push)
        // Back presses and outside taps leave the dialog open, so the two buttons are the way out
        // of it.
        dialog.setCancelable(false)
        dialog.findViewById<ImageView>(R.id.iv_popup).setImageResource(data.popupImage)
        dialog.findViewById<TextView>(R.id.tv_agree).apply {
            text = data.agreeButton
            setOnClickListener(PushPermissionClickListener(requireActivity() as BaseActivity, data, this@PushDialogFragment))
        }
        dialog.findViewById<TextView>(R.id.tv_disagree).apply {
            text = data.disagreeButton
            setOnClickListener {
                // AppPrefs is initialised with this context before the writes. The refusal is
                // stored as the string "false" under is_send_push and as a boolean under
                // show_push_popup. The toast puts disagreeText and nowTime on two lines.
                AppPrefs.init(requireContext())
                AppPrefs.putString("is_send_push", "false")
                AppPrefs.putBoolean("show_push_popup", false)
                Toast.makeText(requireContext(), data.disagreeText + "\n" + data.nowTime, Toast.LENGTH_SHORT).show()
                dismiss()
            }
        }
        return dialog
    }
}

/** The end of an image download: shares the saved image with the page's message. */
class DownloadCompleteReceiver(val fileName: String, val callback: DownloadCallback, val message: String) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts for other downloads, or without an id (-1 by default), return at the next
        // line and leave the receiver registered for the right one.
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        if (id != app.share.downloadId) return
        // Unregistered before the URI lookup, so even when no URI comes back the receiver fires
        // once and isDownloading is reset.
        context.unregisterReceiver(this)
        isDownloading = false
        val uri = downloadManager?.getUriForDownloadedFile(id) ?: return
        // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the content URI; the message
        // goes along as EXTRA_TEXT and fileName becomes the chooser's title.
        val share = Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_TEXT, message).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The chooser intent reaches the callback on the main dispatcher, whatever thread
        // delivered the broadcast.
        CoroutineScope(Dispatchers.Main).launch { callback(Intent.createChooser(share, fileName)) }
    }
}
