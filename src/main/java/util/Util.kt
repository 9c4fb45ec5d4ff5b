/*
 * GlobalData holds what the splash loads, each field null until set. LoadInfoTask wraps
 * SplashViewModel.loadInfo as a suspend function of a scope. PlayUpdateListener opens the store
 * URL through the host's context.
 */
package util

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import app.share.DownloadHost
import com.velrito.lib.data.Common
import com.velrito.lib.data.Domain
import kotlinx.coroutines.CoroutineScope
import viewmodel.SplashViewModel

/** What the splash screen loaded for the rest of the app. */
object GlobalData {
    @JvmField
    var preferences: SharedPreferences? = null
    @JvmField
    var appInfo: Domain? = null
    @JvmField
    var common: Common? = null
}

/** Loads the app info of this start. */
class LoadInfoTask(
    val viewModel: SplashViewModel,
    val sessionId: String,
    val appTag: String,
    val userToken: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = viewModel.loadInfo(sessionId, appTag, userToken)
}

/** The Play update dialog's button: opens the store page. */
class PlayUpdateListener(val storeUrl: String, val kind: Int, val host: DownloadHost) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The intent starts before the dismiss, so if no app can open the URL, startActivity
        // throws and the dialog stays.
        host.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)))
        dialog.dismiss()
    }
}
