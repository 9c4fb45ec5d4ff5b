package callback

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.app.ActivityCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity

/** Hands a share or download intent to the system once it is ready. */
class DownloadCallback(val kind: Int, val activity: BomtoonTWMainActivity) : suspend (Intent) -> Unit {
    override suspend fun invoke(intent: Intent) = activity.startActivity(intent)
}

/** The file chooser's result back to the page, and pull-to-refresh reloading the page. */
class MainActivityListener(val activity: BomtoonTWMainActivity) : ActivityResultCallback<ActivityResult>, SwipeRefreshLayout.OnRefreshListener {
    override fun onActivityResult(result: ActivityResult) {
        val uri = if (result.resultCode == Activity.RESULT_OK) result.data?.data else null
        @Suppress("UNCHECKED_CAST")
        (activity.fileChooserCallback as ValueCallback<Array<Uri>>?)?.onReceiveValue(uri?.let { arrayOf(it) })
        activity.fileChooserCallback = null
    }

    override fun onRefresh() {
        activity.binding.webView.reload()
        activity.binding.refreshLayout.isRefreshing = false
    }
}

/** The storage permission dialog's OK: asks for the permission. */
class PermissionDialogListener(val activity: BomtoonTWMainActivity, val requestCode: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
        dialog.dismiss()
    }
}
