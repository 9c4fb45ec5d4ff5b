/*
 * Handles a button in the update dialog. For the IN_APP type, it empties the app's external
 * Downloads folder, queues an APK download with DownloadManager and registers a
 * DownloadCompleteReceiver for the completion broadcast. Any other type opens downloadPath through
 * ACTION_VIEW. The manager, the download id and the receiver are stored on the owner, so they
 * outlive this listener. The dialog is dismissed on every path.
 */
package app.share

import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.Toast
import com.velrito.lib.ui.data.PlusVersionUpdateData
import java.io.File

class UpdateClickListener(
    val downloadType: String,
    val owner: DownloadHost,
    val downloadPath: String,
    val updateData: PlusVersionUpdateData,
): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if ("IN_APP" == downloadType) {
            val bundle = updateData.bundle

            // getExternalFilesDir can return null, and then no files are deleted. Otherwise every
            // name listed in the folder is checked with exists() and deleted.
            val dir = owner.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            dir?.absolutePath?.let {
                val directory = File(it)
                val files = directory.list()
                files?.forEach { fileName ->
                    val file = File("${directory.absolutePath}/$fileName")
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }

            // With a null bundle, nothing is downloaded and no toast is shown.
            if (bundle != null) {
                val appName = bundle.getString("app_name")
                val description = bundle.getString("file_description")
                // Either value alone is enough to start the download. The file is named
                // "$appName.apk", so an appName of "demo" saves demo.apk, and the title comes from
                // description.
                if (appName != null || description != null) {
                    val uri = Uri.parse(downloadPath)
                    val request = DownloadManager.Request(uri)
                    request.setTitle(description)
                    request.setVisibleInDownloadsUi(true)
                    // The two network flags are OR-ed, so the download may use Wi-Fi or mobile
                    // data.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    request.setDestinationInExternalFilesDir(owner.context, Environment.DIRECTORY_DOWNLOADS, "$appName.apk")
                    val manager = owner.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    owner.downloadManager = manager
                    // enqueue returns the id that identifies this download, and it is kept on the
                    // owner next to the manager.
                    owner.downloadId = manager.enqueue(request)
                    val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    val receiver = DownloadCompleteReceiver(owner, bundle, appName)
                    owner.downloadReceiver = receiver
                    // From TIRAMISU (API 33) on, the receiver is registered with
                    // RECEIVER_NOT_EXPORTED. Older versions use the two-argument call.
                    if (Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {
                        owner.context.registerReceiver(
                            receiver,
                            filter,
                            Context.RECEIVER_NOT_EXPORTED
                        )
                    } else {
                        owner.context.registerReceiver(
                            receiver,
                            filter
                        )
                    }
                } else {
                    Toast.makeText(owner.context, "please try again later", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            // downloadPath is handed to whichever app handles ACTION_VIEW for that URI.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadPath))
            owner.context.startActivity(intent)
        }
        // This runs after either branch, including the one where no download starts.
        dialog.dismiss()
    }
}
