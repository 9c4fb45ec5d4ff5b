/*
 * Carries out the main activity's callbacks, with each instance fixed by switchCase to one job and
 * casting its argument to the type that job expects. The domain branch is the start-up path. It
 * stores any non-empty domains and starts the localized-text fetch on an IO coroutine. It then
 * configures the web view with a mode chosen from the package name and attaches bridge, download
 * and touch handlers. Finally it loads the host URL and handles the incoming intent. The version
 * branch shows either a store update dialog or a direct-download update dialog.
 */
package app.main

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.velrito.bomtoon.tw.BomtoonTWApplication
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.velrito.lib.data.Domain
import com.velrito.lib.data.VersionCheckData
import com.velrito.lib.ui.data.PlayVersionUpdateData
import com.velrito.lib.ui.data.PlusVersionUpdateData
import com.velrito.lib.webview.AndroidBridge
import download.DownloadRequestHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.billing.localizeTextFetchTask
import app.share.AppPrefs
import util.PlayUpdateListener
import app.share.DialogButtonListener
import app.share.DownloadHost
import app.share.createChoiceDialog
import app.share.setMessageTextSize
import app.share.UpdateClickListener
import webview.DownloadListenerAdapter
import webview.WebViewTouchListener

/**
 * Callbacks of the main activity; [switchCase] selects the action:
 * 0 toggles pull-to-refresh, 1 applies the domains and sets up the web view,
 * 2 shows the update dialog, any other value stores the guide image flag.
 */
class MainActionHandler(private val activity: BomtoonTWMainActivity, private val switchCase: Int) : Function1<Any?, Unit> {

    override fun invoke(it: Any?) {
        when(switchCase) {
            0 -> {
                // Anything other than a Boolean here throws ClassCastException; the same holds for
                // every cast below.
                val enabled = it as Boolean
                activity.binding.refreshLayout.isEnabled = enabled
            }
            1 -> {
                val domains = it as Domain
                // An empty string means "no value" and keeps the stored domain. A response
                // carrying only serviceDomain leaves flexDomain and balconyId as they were.
                if(domains.serviceDomain != "")
                    AppPrefs.platformInfoData.serviceDomain = domains.serviceDomain

                if(domains.flexDomain != "")
                    AppPrefs.platformInfoData.flexDomain = domains.flexDomain

                if(domains.balconyId != "")
                    AppPrefs.platformInfoData.balconyId = domains.balconyId

                // This is read before the fetch starts. A null localized table marks the first
                // fetch, and the flag is passed on to localizeTextFetchTask.
                val isFirstTime = AppPrefs.localized == null
                // The fetch runs in a fresh IO scope and is not awaited, so the web view set-up
                // below goes ahead without the localized text. Nothing here keeps or cancels that
                // job.
                CoroutineScope(Dispatchers.IO).launch {
                    localizeTextFetchTask(activity, isFirstTime)
                }

                val packageName = BomtoonTWApplication.getApp().packageName
                // Only the two known package names map to a mode. Any other package throws before
                // the web view is touched, so a new package needs its own entry here.
                val mode = when(packageName) {
                    "com.velrito.bomtoon.tw" -> {
                        "balcony_and_play"
                    }

                    "com.velrito.bomtoon.tw.plus" -> {
                        "balcony_and_plus"
                    }
                    else -> {
                        throw Exception("Unknown App : $packageName")
                    }
                }
                activity.binding.webView.configure(activity, mode)
                // The bridge is exposed to page scripts under the name "android".
                activity.binding.webView.addJavascriptInterface(AndroidBridge(activity), "android")

                val confirmCallback = DownloadConfirmCallback(activity, 0)

                val downloadListener = DownloadRequestHandler(activity, confirmCallback)
                activity.binding.webView.setDownloadListener(DownloadListenerAdapter(activity, downloadListener))

                // A new mode-0 instance lets the touch listener switch the refresh layout on or
                // off.
                activity.binding.webView.setOnTouchListener(WebViewTouchListener(activity.binding.webView, MainActionHandler(activity, 0)))

                var hostUrl = AppPrefs.platformInfoData.hostUrl
                if(!hostUrl.endsWith("/"))
                    hostUrl = hostUrl + "/"
                activity.binding.webView.loadUrl(hostUrl)
                // With the service page on its way, the push or deep-link target of the intent follows.
                activity.handleIncomingIntent()
            }
            2 -> {
                val versionCheck = it as VersionCheckData
                // An "ERROR" result, a null versionData or isUpdate false all end here with no
                // dialog.
                if(versionCheck.result != "ERROR") {
                    val newVersion = versionCheck.versionData
                    if(newVersion != null && newVersion.isUpdate) {
                        val updateHost = DownloadHost(activity)
                        if(activity.packageName == "com.velrito.bomtoon.tw") {
                            // Each missing server field falls back to a built-in default. The
                            // button texts become empty strings when no localized update text is
                            // stored.
                            val title = newVersion.title ?: "BOMTOON 應用程式更新"
                            val message = newVersion.message ?: "功能更新及錯誤修正。"
                            val url = newVersion.storeUrl ?: "https://play.google.com/store/apps/details?id=com.velrito.bomtoon.tw"
                            val isForced = newVersion.isForced
                            val positiveText = AppPrefs.localized?.update?.positiveText ?: ""
                            val negativeText = AppPrefs.localized?.update?.negativeText ?: ""

                            val updateData = PlayVersionUpdateData(title, message, url, isForced, positiveText, negativeText)
                            val storeUrl = updateData.storeUrl
                            // The dialog is skipped when the store URL is empty or the activity is
                            // finishing or destroyed, so it is never attached to an activity that
                            // is going away.
                            if("" != storeUrl
                                && !(updateHost.context as Activity).isDestroyed
                                && !(updateHost.context as Activity).isFinishing)
                                // createChoiceDialog may return null, in which case nothing is
                                // shown. The positive button gets a PlayUpdateListener for the
                                // store URL.
                                createChoiceDialog(updateHost.context as Activity,
                                    updateData.isForced,
                                    updateData.title,
                                    updateData.message,
                                    updateData.positiveText,
                                    updateData.negativeText,
                                    PlayUpdateListener(storeUrl, 0, updateHost),
                                    DialogButtonListener(1)
                                )?.apply {
                                    show()
                                    setMessageTextSize(this)
                                }
                        }
                        else {
                            // Any package other than the store one takes this branch. Here the
                            // download type defaults to "BROWSER" when the server sends none.
                            val title = newVersion.title ?: "BOMTOON+ 應用程式更新"
                            val message = newVersion.message ?: "功能更新及錯誤修正。"
                            val newType = newVersion.downloadType ?: "BROWSER"
                            val newUrl = newVersion.downloadUrl ?: "https://www.comic-reader.example/event/BTPLUS"
                            val isForced = newVersion.isForced
                            val positiveText = AppPrefs.localized?.update?.positiveText ?: ""
                            val negativeText = AppPrefs.localized?.update?.negativeText ?: ""
                            // These texts travel inside PlusVersionUpdateData under fixed keys,
                            // together with the app name.
                            val bundle = Bundle().apply {
                                putString("app_name", "bomtoon_plus")
                                putString("file_description", "程式檔案下載")
                                putString("retry", "請稍後再次嘗試下載")
                                putString("download_complete", "下載完成")
                                putString("download_stop", "已中斷下載")
                                putString("download_cancel", "已取消下載")
                            }

                            val updateData = PlusVersionUpdateData(title, message, newType, newUrl, isForced, positiveText, negativeText, bundle)
                            val downloadType = updateData.downloadType
                            val downloadUrl = updateData.downloadUrl
                            // The dialog needs both a non-empty download type and a non-empty URL.
                            // With the defaults above, that fails only when the server sends empty
                            // strings.
                            if("" != downloadType && "" != downloadUrl)
                                createChoiceDialog(updateHost.context as Activity,
                                    updateData.isForced,
                                    updateData.title,
                                    updateData.message,
                                    updateData.positiveText,
                                    updateData.negativeText,
                                    UpdateClickListener(downloadType, updateHost, downloadUrl, updateData),
                                    DialogButtonListener(0)
                                )?.apply {
                                    show()
                                    setMessageTextSize(this)
                                }
                        }
                    }
                }
            }
            else -> {
                val show = it as Boolean

                // AppPrefs.sharedPreferences is reassigned to the file named after the package
                // before writing, whatever instance it held before.
                AppPrefs.sharedPreferences = activity.getSharedPreferences(activity.packageName, Context.MODE_PRIVATE)
                // apply() writes asynchronously, so a read straight after this goes to the
                // in-memory value.
                AppPrefs.sharedPreferences.edit().putBoolean("isShowGuideImage", show).apply()
            }
        }
    }
}
