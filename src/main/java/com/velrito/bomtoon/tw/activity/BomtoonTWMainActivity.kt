/*
 * Runs the app's main web view screen and links the page to native Android features. onCreate
 * installs a restart-on-crash handler, builds the view binding by hand, connects the view-model
 * observers, plays an image or GIF splash through Glide and requests asset data. onResume resends
 * any pending push registrations and rebuilds the platform info if AppPrefs has none. The page
 * drives native behaviour through the WebViewListener overrides: handleWebAction turns JSON into
 * share intents or image downloads, shouldOverrideUrlLoading decides which links stay in the web
 * view, and onPageLoaded shows one-time guides and sets brightness. Shared state lives in AppPrefs
 * and in the app.share globals (isDownloading, downloadId, downloadReceiver), which several
 * methods read and write in turn.
 */
package com.velrito.bomtoon.tw.activity

import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.URLUtil
import android.webkit.ValueCallback
import androidx.activity.viewModels
import androidx.activity.result.contract.ActivityResultContracts
import databinding.ActivityMainBinding
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.FunctionObserver
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.billing.BaseActivity
import base.BackPressCallback
import base.RestartExceptionHandler
import base.SplashListener
import base.WebViewState
import callback.DownloadCallback
import app.main.MainActivityActions
import callback.MainActivityListener
import app.main.MainActionHandler
import callback.PermissionDialogListener
import app.main.ConfigEventHandler
import app.main.ShareLauncher
import app.main.FirstStartAction
import com.velrito.bomtoon.tw.BomtoonTWApplication
import com.velrito.bomtoon.tw.plus.R
import com.velrito.lib.activity.EmptyActivity
import com.velrito.lib.ui.data.PlatformInfoData
import com.velrito.lib.ui.data.PushBannerData
import com.velrito.lib.ui.data.SplashData
import com.velrito.lib.webview.BalconyWebView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.facebook.share.model.ShareLinkContent
import com.google.android.material.progressindicator.LinearProgressIndicator
import app.share.createMessageDialog
import app.share.downloadId
import app.share.downloadManager
import app.share.downloadReceiver
import app.share.facebookShareCoroutine
import app.share.hasValidValue
import app.share.isDownloading
import app.share.setMessageTextSize
import app.share.twitterShareCoroutine
import common.DownloadCompleteReceiver
import common.Environment
import app.share.AppPrefs
import common.PushDialogFragment
import common.WebActionType
import databinding.SplashBinding
import kotlinx.coroutines.Dispatchers
import tracking.ActivityTracker
import viewutil.ViewFinder
import guide.GuideDialogFragment
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import splash.GifSplashListener
import splash.ImageSplashListener
import splash.SplashType
import viewmodel.AssetRequest
import viewmodel.ConfigUpdateHandler
import viewmodel.MainViewModel
import viewmodel.PlatformRequest
import viewmodel.RemoteConfigViewModel
import viewmodel.RequestCallback
import viewmodel.VersionCheckViewModel
import listener.WebViewListener

/**
 * Main activity for TW region — handles show_push_popup check.
 */
class BomtoonTWMainActivity : BaseActivity(), WebViewListener {
    /**
     * View binding of the activity_main layout.
     */
    lateinit var binding: ActivityMainBinding

    /**
     * Dialog asking the user to allow storage permission.
     */
    var storagePermissionDialog: Dialog? = null

    /**
     * Callback of the web view's file chooser; it receives the chosen file.
     */
    var fileChooserCallback: ValueCallback<*>? = null

    /**
     * Deep link whose target is handled in [handleIncomingIntent].
     */
    var pendingDeepLink: Uri? = null

    /**
     * Whether the web view currently shows the viewer page.
     */
    var onViewerPage: Boolean = false

    /**
     * The three view models are scoped to this activity through viewModels(), so they survive
     * configuration changes; their LiveData are observed in onCreate and their requests are
     * started from onCreate and onResume.
     */
    val mainViewModel: MainViewModel by viewModels()
    val versionCheckViewModel: VersionCheckViewModel by viewModels()
    val remoteConfigViewModel: RemoteConfigViewModel by viewModels()

    companion object {
        const val INITIAL_STATE = 0

        // Builds the platform info from two inputs. AppPrefs.environment picks the service host,
        // and the package name picks the flavor string, "google" or "plus"; any other package
        // throws. For example, the ".plus" package in PRODUCT gives the production host with
        // flavor "plus". The LOCAL host has no trailing slash, and every caller that builds a path
        // from serviceHost adds one when it is missing.
        fun createPlatformInfo(): PlatformInfoData {
            val serviceHost =
                when (AppPrefs.environment) {
                    Environment.LOCAL -> "http://localhost:3000"
                    Environment.DEV -> "https://dev.comic-platform.example/"
                    Environment.STAGE -> "https://stage.comic-platform.example/"
                    Environment.PRODUCT -> "https://www.comic-platform.example/"
                }

            // Reads the package from the application object rather than from an activity, so this
            // companion function works without an instance and both onCreate and onResume can call
            // it.
            val packageName = BomtoonTWApplication.getApp().packageName
            val flavor = when (packageName) {
                "com.velrito.bomtoon.tw" -> "google"
                "com.velrito.bomtoon.tw.plus" -> "plus"
                else -> throw Exception("Unknown App : " + packageName)
            }
            // Arguments are positional: service host, a fixed second host, flavor, then the
            // version name.
            return PlatformInfoData(
                serviceHost,
                "https://flex.comic-platform.example",
                flavor,
                BomtoonTWApplication.getVersionName()
            )
        }
    }

    /** Splash done without a check result to wait for: the main screen shows. */
    fun proceed() = showPushPopupIfNeeded(binding.splashLayout)

    /**
     * handleIncomingIntent uses this for push and deep-link targets; the URL is passed to the web
     * view unchanged.
     */
    override fun loadUrl(urlString: String) {
        binding.webView.loadUrl(urlString)
    }

    /**
     * Only two action types are handled. SHARE parses the JSON before any check, while DOWNLOAD
     * does its parsing inside a try that also clears the download flag.
     */
    override fun handleWebAction(type: WebActionType, jsonString: String) {
        when (type) {
            // Without a "type", the link is copied to the clipboard and offered in a chooser
            // tagged "CLIPBOARD". With a type, facebook, line and twitter each need both "link"
            // and "message" and otherwise return with nothing done; any other type falls through
            // to the copy-and-send path tagged "OTHER".
            WebActionType.SHARE -> {
                // The launcher takes a tag, an optional intent and optional Facebook content, and
                // each branch passes exactly one of the last two.
                val shareLauncher = ShareLauncher(this)
                val json = JSONObject(jsonString)
                if (!hasValidValue("type", json)) {
                    if (hasValidValue("link", json)) {
                        val link = json.getString("link")
                        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("label", link)
                        clipboard.setPrimaryClip(clip)
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_TEXT, link)
                        shareLauncher("CLIPBOARD", Intent.createChooser(intent, null), null)
                    }
                } else {
                    when (json.getString("type")) {
                        "facebook" -> {
                            // A missing link or message drops the share silently, with no fallback
                            // to the clipboard path below.
                            if (!hasValidValue("link", json) || !hasValidValue("message", json)) {
                                return
                            }
                            val link = json.getString("link")
                            val message = json.getString("message")
                            // The Facebook share sends the link as the content URL and the message
                            // as the quote, with no intent.
                            val content = ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(link))
                                .setQuote(message)
                                .build()
                            shareLauncher("FACEBOOK", null, content)
                            return
                        }

                        "line" -> {
                            if (!hasValidValue("link", json) || !hasValidValue("message", json)) {
                                return
                            }
                            val link = json.getString("link")
                            // Message, newline and link are sent as one URL-encoded text
                            // parameter. For example, message "Hi" and link "x" become "Hi%0Ax".
                            val lineUrl = "https://line.me/R/share?text=" +
                                URLEncoder.encode(json.getString("message") + "\n" + link, "UTF-8")
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(lineUrl)
                            shareLauncher("LINE", Intent.createChooser(intent, null), null)
                            return
                        }

                        "twitter" -> {
                            if (!hasValidValue("link", json) || !hasValidValue("message", json)) {
                                return
                            }
                            val link = json.getString("link")
                            val message = json.getString("message")
                            // Send the user to the store when the Twitter app is not installed
                            try {
                                // The package lookup uses the flags overload on Android 13 and
                                // later and the int overload before that. Its result is discarded;
                                // only the NameNotFoundException matters.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    packageManager.getPackageInfo(
                                        "com.twitter.android",
                                        PackageManager.PackageInfoFlags.of(0)
                                    )
                                } else {
                                    packageManager.getPackageInfo("com.twitter.android", 0)
                                }
                            } catch (e: PackageManager.NameNotFoundException) {
                                // When the app is missing, its store page opens and the method
                                // returns, so no share happens.
                                shareLauncher(
                                    "TWITTER",
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.twitter.android")
                                    ),
                                    null
                                )
                                return
                            }
                            // setPackage limits the send intent to that one app, and the intent is
                            // still wrapped in a chooser.
                            val intent = Intent(Intent.ACTION_SEND)
                            intent.type = "text/plain"
                            intent.setPackage("com.twitter.android")
                            intent.putExtra(Intent.EXTRA_TEXT, message + "\n" + link)
                            shareLauncher("TWITTER", Intent.createChooser(intent, null), null)
                            return
                        }
                    }
                    // Reached only for a type other than facebook, line or twitter, because those
                    // three return on every path.
                    if (hasValidValue("link", json)) {
                        val link = json.getString("link")
                        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("label", link)
                        clipboard.setPrimaryClip(clip)
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "text/plain"
                        intent.putExtra(Intent.EXTRA_TEXT, link)
                        // Unlike the no-type path, this intent goes to the launcher directly,
                        // without a chooser.
                        shareLauncher("OTHER", intent, null)
                    }
                }
            }

            // Below Android 13 the legacy write permission must be granted; otherwise the dialog
            // is shown and the request is dropped, not queued. On 13 and later no permission is
            // checked.
            WebActionType.DOWNLOAD -> {
                val sdkInt = Build.VERSION.SDK_INT
                if (Build.VERSION_CODES.TIRAMISU > sdkInt && ContextCompat.checkSelfPermission(
                        this,
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    showStoragePermissionDialog()
                } else {
                    // All three download paths share this one callback instance.
                    val downloadCallback = DownloadCallback(0, this)
                    try {
                        // isDownloading allows one download or image share at a time,
                        // and a request arriving while it is set is ignored. It is reset when an
                        // image share ends, a download completes, an exception is thrown, or the
                        // request lacks its type, url or message.
                        if (!isDownloading) {
                            isDownloading = true
                            val json = JSONObject(jsonString)
                            if (hasValidValue("type", json) && hasValidValue("url", json) &&
                                hasValidValue("message", json)
                            ) {
                                val url = json.getString("url")
                                val message = json.getString("message")
                                // The decoded URL only supplies the file name, which is the text
                                // after the last "/". For example, ".../a%20b/c%20d.png" gives "c
                                // d.png"; a URL ending in "/" gives an empty name.
                                val decodedUrl = URLDecoder.decode(url, "UTF-8")
                                val parts = decodedUrl.split("/")
                                val fileName = parts[parts.lastIndex]
                                val shareType = json.getString("type")
                                if (shareType == "twitter") {
                                    // Twitter and Facebook image shares run on a coroutine and
                                    // receive the original, still-encoded URL, as does the
                                    // DownloadManager path; the decoded one only names the file.
                                    CoroutineScope(Dispatchers.IO).launch {
                                        twitterShareCoroutine(
                                            url, this@BomtoonTWMainActivity, fileName, message, downloadCallback
                                        )
                                        isDownloading = false
                                    }
                                } else if (shareType == "facebook") {
                                    CoroutineScope(Dispatchers.IO).launch {
                                        facebookShareCoroutine(
                                            url, this@BomtoonTWMainActivity, fileName, message, downloadCallback
                                        )
                                        isDownloading = false
                                    }
                                } else {
                                    val request = DownloadManager.Request(Uri.parse(url))
                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                                        .setAllowedOverRoaming(false).setTitle(fileName).setMimeType("image/*")
                                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                                        .setDestinationInExternalPublicDir(
                                            android.os.Environment.DIRECTORY_DOWNLOADS,
                                            fileName
                                        )
                                    val downloadManager =
                                        getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                                    // Written with its package name because the local val of the
                                    // same name shadows the imported property.
                                    app.share.downloadManager = downloadManager
                                    // The enqueue id, the manager and the receiver are kept in
                                    // app.share so they outlive this call.
                                    downloadId = downloadManager.enqueue(request)
                                    // Completion is reported by a DOWNLOAD_COMPLETE broadcast. The
                                    // receiver gets the file name, callback and message, and on
                                    // Android 13 and later it must be registered with an explicit
                                    // exported flag because the broadcast comes from the system
                                    // download manager.
                                    val filter = IntentFilter("android.intent.action.DOWNLOAD_COMPLETE")
                                    val receiver = DownloadCompleteReceiver(fileName, downloadCallback, message)
                                    downloadReceiver = receiver
                                    if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                                        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
                                    } else {
                                        registerReceiver(receiver, filter)
                                    }
                                }
                            } else {
                                // A request without type, url or message clears the flag so the
                                // next request is not ignored.
                                isDownloading = false
                            }
                        }
                    } catch (e: NullPointerException) {
                        // Any exception while parsing or enqueuing also clears the flag; no
                        // message is shown.
                        isDownloading = false
                    } catch (e: Exception) {
                        isDownloading = false
                    }
                }
            }
        }
    }

    /**
     * Push extras are handled before the pending deep link, so when both are present both URLs
     * load, one after the other.
     */
    override fun handleIncomingIntent() {
        // Posting the change queues it on the view's UI thread, as runOnUiThread does for the
        // deep-link branch below.
        binding.loadingProgressBar.post { binding.loadingProgressBar.visibility = View.GONE }

        // Targets passed by a push notification
        val intent = intent
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                val param = extras.getString("noti_params")
                val subTarget = extras.getString("noti_sub_target")
                val target = extras.getString("noti_target")

                // The extras are removed once read, so a later call with the same intent does not
                // handle the push again.
                intent.removeExtra("noti_params")
                intent.removeExtra("noti_sub_target")
                intent.removeExtra("noti_target")

                if (target != null) {
                    // A "URL" target opens the parameter outside the app; every other target loads
                    // the service host's callback page in the web view.
                    if (target == "URL") {
                        // Without noti_params, the view intent has null data; a link that no app
                        // opens is ignored.
                        val url = if (param != null) Uri.parse(param) else null
                        val openUrl = Intent(Intent.ACTION_VIEW, url)
                        try {
                            startActivity(openUrl)
                        } catch (e: ActivityNotFoundException) {
                        }
                    } else if (target == "MAIN") {
                        val serviceHost = AppPrefs.platformInfoData.serviceHost
                        loadUrl(
                            (if (!serviceHost.endsWith("/")) "$serviceHost/" else serviceHost) +
                                "callback/app-push?target=$target&subTarget=$subTarget&params=$param"
                        )
                    } else {
                        val serviceHost = AppPrefs.platformInfoData.serviceHost
                        loadUrl(
                            (if (!serviceHost.endsWith("/")) "$serviceHost/" else serviceHost) +
                                "callback/app-push?target=$target&subTarget=$subTarget&params=$param"
                        )
                    }
                }
            }
        }

        // Targets passed by a deep link
        pendingDeepLink?.let { deepLink ->
            val target = deepLink.getQueryParameter("target")
            // The deep link's query parameters follow the same URL-or-callback split as the push
            // extras.
            val params = deepLink.getQueryParameter("params")
            val subTarget = deepLink.getQueryParameter("subTarget")
            if (target != null) {
                if (target == "URL") {
                    runOnUiThread {
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, params?.let(Uri::parse)))
                        } catch (e: ActivityNotFoundException) {
                        }
                    }
                } else {
                    runOnUiThread {
                        val serviceHost = AppPrefs.platformInfoData.serviceHost
                        loadUrl(
                            (if (!serviceHost.endsWith("/")) "$serviceHost/" else serviceHost) +
                                "callback/app-push?target=$target&subTarget=$subTarget&params=$params"
                        )
                    }
                }
            }
            // Cleared even when there is no target, so each deep link is handled at most once.
            pendingDeepLink = null
        }
    }

    /**
     * Full-screen mode also frees the orientation and turns on web view zoom; leaving it locks
     * portrait and turns zoom off.
     */
    override fun setFullScreenMode(fullScreen: Boolean) {
        // FLAG_SECURE: no screenshots while it is set
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        // UNSPECIFIED lets the system pick the orientation; PORTRAIT locks it.
        requestedOrientation = if (fullScreen) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        binding.webView.setZoomIn(fullScreen)
    }

    // 處理點擊連結連出APP的問題
    override fun shouldOverrideUrlLoading(url: Uri): Boolean {
        // Returning false keeps the URL in the web view; true means the activity has taken it.
        // http, https and javascript URLs stay in the web view, and openExternalUri gets the next
        // chance before the scheme handling below.
        return try {
            if (URLUtil.isNetworkUrl(url.toString()) || URLUtil.isJavaScriptUrl(url.toString())) {
                // A logout-success page triggers onLogout but still loads in the web view.
                if (url.toString().contains("/logout-success")) {
                    onLogout()
                }
                false
            } else if (openExternalUri(url)) {
                true
            } else {
                // Otherwise allow the OS to handle things like tel, mailto, etc.
                val scheme = url.scheme ?: return false
                // Plain schemes such as tel or mailto go straight to ACTION_VIEW. If nothing can
                // open them, the link is ignored, and it still counts as handled.
                if (scheme != "intent") {
                    // The exception is swallowed, so an unhandled tel or mailto link does nothing
                    // visible.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, url))
                    } catch (e: Exception) {
                    }
                    return true
                }
                // intent: URIs are parsed with URI_INTENT_SCHEME. If parsing fails, the activity
                // finishes with RESULT_CANCELED and the link counts as handled.
                val uri = try {
                    Intent.parseUri(url.toString(), Intent.URI_INTENT_SCHEME)
                } catch (e: Exception) {
                    try {
                        setResult(RESULT_CANCELED)
                        finish()
                        return true
                    } catch (e: Exception) {
                        return true
                    }
                }
                // Links from web content may only open browsable activities, never a chosen component
                uri.addCategory(Intent.CATEGORY_BROWSABLE)
                uri.component = null
                uri.selector = null
                return try {
                    startActivity(uri)
                    true // the intent was handled by another
                } catch (ex: Exception) {
                    // When no activity matches, the store page of the intent's package opens;
                    // without a package the store id reads "null". If that also fails, true is
                    // still returned, so the web view stays where it was.
                    try {
                        val packageName: String? = uri.getPackage()
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")
                            )
                        )
                        true // the intent was handled by another
                    } catch (exception: Exception) {
                        true
                    }
                    // if activity does not exist, then open google play
                }
            }
        } catch (e: Exception) {
            // Any other exception returns true, so the web view does not load a URL that failed
            // here.
            true
        }
    }

    /**
     * Any earlier dialog is dismissed and dropped first, so only one permission dialog is held.
     * The localized message is used when AppPrefs has it, otherwise a fixed English text.
     */
    fun showStoragePermissionDialog() {
        storagePermissionDialog?.let {
            it.dismiss()
            storagePermissionDialog = null
        }
        storagePermissionDialog = createMessageDialog(
            this,
            AppPrefs.localized?.errorMsg?.storagePermission ?: "Please allow storage permission",
            getString(R.string.app_name),
            "確認",
            "取消",
            PermissionDialogListener(this, 0)
        )

        // The dialog is not shown once the activity is finishing, since showing a dialog on a
        // finishing window can fail.
        storagePermissionDialog?.let { dialog ->
            if (!isFinishing) {
                dialog.show()
                setMessageTextSize(dialog)
            }
        }
    }

    /**
     * Always hides the splash and shows the main layout. Only when the show_push_popup flag is set
     * does it build the push dialog, and it then clears the flag, so the popup appears once each
     * time the flag is set.
     */
    fun showPushPopupIfNeeded(splash: SplashBinding) {
        splash.ivSplash.visibility = View.GONE
        splash.splashBackground.visibility = View.GONE
        binding.mainLayout.visibility = View.VISIBLE

        if (AppPrefs.sharedPreferences.getBoolean("show_push_popup", false)) {
            val appName = getString(R.string.app_name)
            val agreeText = AppPrefs.localized?.push?.agree
                ?: "\u5df2\u5141\u8a31\u63a5\u6536\u6d3b\u52d5\u63a8\u64ad\u901a\u77e5\u3002"
            val disagreeText = AppPrefs.localized?.push?.disagree
                ?: "\u4e0d\u5141\u8a31\u63a5\u6536\u6d3b\u52d5\u63a8\u64ad\u901a\u77e5\u3002"
            // The date is formatted day.month.year with the default locale and passed to the
            // dialog as nowTime.
            val nowTime = SimpleDateFormat("dd.MM.yyyy").format(Date(System.currentTimeMillis()))
            val pushDenied = AppPrefs.localized?.errorMsg?.pushDenied
                ?: "\u5373\u5c07\u8df3\u8f49\u81f3\u8a2d\u5b9a\u9801\u9762\uff0c\u8acb\u958b\u555f\u61c9\u7528\u7a0b\u5f0f\u901a\u77e5\u8a2d\u5b9a\u3002"
            val yesButton = AppPrefs.localized?.common?.confirm ?: "確認"
            val noButton = AppPrefs.localized?.common?.cancel ?: "取消"
            // Each field is then copied into the fragment's arguments under its own key, so the
            // fragment can read them after it is recreated.
            val data = PushBannerData(
                appName,
                R.drawable.tw_app_main_popup_bg,
                agreeText,
                disagreeText,
                "\u524d\u5f80\u9818\u53d6",
                "\u4e0d\u7528\u4e86\uff0c\u6211\u5c31\u542b\u6dda\u548c\u512a\u60e0\u8aaa\u63b0\u63b0\u5427",
                nowTime,
                pushDenied,
                yesButton,
                noButton
            )
            try {
                // The tag check keeps a second dialog from being added when one is already
                // attached.
                if (supportFragmentManager.findFragmentByTag("pushDialog") == null) {
                    // Preferences are re-pointed to the package-named file before the flag is
                    // cleared below, so the clear writes to that file.
                    AppPrefs.sharedPreferences = getSharedPreferences(packageName, MODE_PRIVATE)
                    val fragment = PushDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("appName", data.appName)
                    bundle.putString("agreeButton", data.agreeButton)
                    bundle.putString("disagreeButton", data.disagreeButton)
                    bundle.putString("agreeText", data.agreeText)
                    bundle.putString("disagreeText", data.disagreeText)
                    bundle.putInt("popupImage", data.popupImage)
                    bundle.putString("nowTime", data.nowTime)
                    bundle.putString("pushDenied", data.pushDenied)
                    bundle.putString("yesButton", data.yesButton)
                    bundle.putString("noButton", data.noButton)
                    fragment.arguments = bundle
                    // Added with container id 0, so it has no parent view. commitAllowingStateLoss
                    // lets the commit go through even after the state is saved.
                    supportFragmentManager.beginTransaction()
                        .add(0, fragment, "pushDialog")
                        .commitAllowingStateLoss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The flag is cleared even when adding the fragment threw, so a failed popup is not
            // retried.
            AppPrefs.sharedPreferences.edit().putBoolean("show_push_popup", false).apply()
        }
    }

    /**
     * The callback is kept in the field so the result listener registered in onCreate can deliver
     * the chosen file. fileChooserLauncher must already be registered, which onCreate does.
     */
    override fun openFileChooser(filePathCallback: ValueCallback<*>?) {
        fileChooserCallback = filePathCallback

        // Create an intent for the file chooser
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*" // Set the file type to image
        }

        // Create the chooser intent with default title
        val chooser = Intent.createChooser(intent, "") // Default title is empty

        // Launch the chooser
        fileChooserLauncher.launch(chooser)
    }

    /**
     * Runs in two stages: an optional one-time guide dialog, then a screen brightness update that
     * runs for every page.
     */
    override fun onPageLoaded(url: String) {
        val serviceHost = AppPrefs.platformInfoData.serviceHost
        val baseUrl = if (!serviceHost.endsWith("/")) "$serviceHost/" else serviceHost
        val changeString = baseUrl + "my/library/my"
        val myFolderString = baseUrl + "my/library/myFolder"
        val freeString = baseUrl + "viewer/"
        val playString = baseUrl + "play/"
        val detailString = baseUrl + "detail/"
        val context: Context = this

        AppPrefs.init(context)
        // The guide flag, the user_info check and pages without a guide end this block early; the
        // brightness update below runs for every page.
        run guide@{
            // While isShowGuideImage is false, no guide is ever shown.
            if (!AppPrefs.getBoolean("isShowGuideImage")) return@guide

            //init sharedPreferences
            val sharedPreferences = context.getSharedPreferences(context.packageName, MODE_PRIVATE)
            AppPrefs.sharedPreferences = sharedPreferences
            //user info
            val userInfo = sharedPreferences.getString("user_info", "0").toString()
            if (userInfo == "0" && (url == changeString || url == myFolderString)) return@guide

            //倉庫
            val guide = if (url == myFolderString) Pair(
                "guide_my_folder", R.drawable.guide_my_folder
            ) else if (url == changeString) Pair(
                "guide_my_library", R.drawable.guide_my_library
            ) //閱讀
            else if (url.startsWith(freeString)) Pair(
                "guide_comics_viewer", R.drawable.guide_viewer
            ) //PLAY
            else if (url.startsWith(playString)) Pair(
                "guide_play", R.drawable.guide_play
            ) //列表
            else if (url.startsWith(detailString)) Pair(
                "guide_comics_list", R.drawable.guide_comic_list
            ) else return@guide
            AppPrefs.sharedPreferences = context.getSharedPreferences(context.packageName, MODE_PRIVATE)
            val currentIndex = guide.first
            // Each guide key is set true once its dialog is added, so each guide appears once
            // until the preferences are cleared.
            if (!AppPrefs.sharedPreferences.getBoolean(currentIndex, false)) {
                val guideDialog = GuideDialogFragment()
                guideDialog.arguments =
                    Bundle().apply {
                        putString("guide_type", currentIndex)
                        putInt("image_id", guide.second)
                    }
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(
                    0, guideDialog, guideDialog.fragmentTag
                )
                transaction.commitAllowingStateLoss()
                AppPrefs.sharedPreferences.edit {
                    putBoolean(currentIndex, true)
                }
            }
        }

        val viewerHost = AppPrefs.platformInfoData.serviceHost
        val viewerUrl =
            (if (!viewerHost.endsWith("/")) "$viewerHost/" else viewerHost) + "viewer"
        val webView = binding.webView
        // The check reads the web view's current URL rather than the url argument, and it matches
        // on the host path plus "viewer".
        onViewerPage = webView.url != null && webView.url.toString().startsWith(viewerUrl)
        if (!onViewerPage) {
            // set Brightness to default
            val lp = window.attributes
            // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting when the page
            // is not the viewer.
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            window.attributes = lp
        } else {// set brightness to defined value
            AppPrefs.init(context)
            // The stored index runs on a 0 to 100 scale and defaults to 50. Dividing by 100 gives
            // the window's 0 to 1 range, so 50 becomes 0.5 and 100 becomes full brightness.
            val index = AppPrefs.getInt(50, "viewer_bright_index")
            val lp = window.attributes
            lp.screenBrightness = index / 100.0f
            window.attributes = lp
        }
    }

    override fun onCreate(savedState: Bundle?) {
        // Setup uncaughtExceptionHandler
        val errorIntent = Intent(this, EmptyActivity::class.java)
        errorIntent.putExtra("InflateException", "Error, please try again later")
        // The app name is passed as its resource id, an int, not as the resolved string.
        errorIntent.putExtra("appName", R.string.app_name)
        // NEW_TASK is needed because the restart intent may be started from outside a running
        // activity; CLEAR_TOP removes the activities above it.
        errorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(RestartExceptionHandler(this, errorIntent, defaultHandler))
        // End uncaughtExceptionHandler

        super.onCreate(savedState)

        // Inflate and init the binding class
        val rootView = layoutInflater.inflate(R.layout.activity_main, null, false)
        // Each required child is looked up by id; a missing one throws with the resource name, as
        // a generated binding's bind() would.
        val progressBar =
            ViewFinder.findChildViewById(rootView, R.id.loading_progress_bar) as LinearProgressIndicator?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + rootView.resources.getResourceName(R.id.loading_progress_bar)
                )
        val mainLayout = ViewFinder.findChildViewById(rootView, R.id.main_layout) as ConstraintLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(R.id.main_layout)
            )
        val refreshLayout = ViewFinder.findChildViewById(rootView, R.id.refresh_layout) as SwipeRefreshLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(R.id.refresh_layout)
            )
        val splashView = ViewFinder.findChildViewById(rootView, R.id.splash_layout) as View?
            ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(R.id.splash_layout)
            )
        val splashLayoutBinding = SplashBinding.bind(splashView)
        val webView = ViewFinder.findChildViewById(rootView, R.id.web_view) as BalconyWebView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + rootView.resources.getResourceName(R.id.web_view)
            )
        // The root of the layout must itself be a ConstraintLayout, or this cast throws.
        val rootLayout = rootView as ConstraintLayout
        binding = ActivityMainBinding(rootLayout, progressBar, mainLayout, refreshLayout, splashLayoutBinding, webView)
        setContentView(rootLayout)

        // currentActivity is set here and again in onResume, so it points at this activity after
        // each return to it.
        BomtoonTWApplication.getApp().currentActivity = this
        tracker = ActivityTracker.getInstance()

        // Each LiveData gets its own handler, and the integer arguments are passed through as
        // given. Observing with this activity as owner ties delivery to its lifecycle.
        mainViewModel.domains.observe(this, FunctionObserver(1, MainActionHandler(this, 1)))
        mainViewModel.platformData.observe(this, FunctionObserver(1, ConfigEventHandler.DOMAIN_HANDLER))
        versionCheckViewModel.versionCheck.observe(this, FunctionObserver(1, MainActionHandler(this, 2)))
        remoteConfigViewModel.updateEvent.observe(this, FunctionObserver(1, MainActionHandler(this, 3)))

        // Invoked right after a fresh WebViewState is assigned, and before the back-press callback
        // is registered.
        val setupAction = MainActivityActions(this, 3)
        webViewState = WebViewState()
        setupAction.invoke()

        onBackPressedDispatcher.addCallback(BackPressCallback(binding.webView, this))

        // registerForActivityResult must be called before the activity starts, which is why this
        // runs in onCreate rather than in openFileChooser.
        fileChooserLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MainActivityListener(this))

        val splashDataBinding = SplashBinding.bind(binding.splashLayout.root)
        val splashData = SplashData(splashDataBinding.ivSplash)
        // The permission result, granted or denied, leads to showPushPopupIfNeeded, so the main
        // layout appears either way.
        val splashLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { showPushPopupIfNeeded(splashDataBinding) }

        // Preferences and platform info are set before the splash starts, because the handlers and
        // page callbacks that run afterwards read AppPrefs.platformInfoData.
        AppPrefs.sharedPreferences =
            getSharedPreferences(this@BomtoonTWMainActivity.packageName, MODE_PRIVATE)
        val platformInfo = createPlatformInfo()
        val splashFinishHandler = FirstStartAction(splashDataBinding, this, splashLauncher)
        val firstAction = MainActivityActions(this, 1)
        val secondAction = MainActivityActions(this, 2)
        tracker = ActivityTracker.getInstance()
        AppPrefs.platformInfoData = platformInfo

        // Load the splash image
        val splashLoader: Context = this
        val splashImage = splashData.imageView
        val splashResource = splashData.resourceId
        val splashType = splashData.splashType
        val splashListener = SplashListener(this, firstAction, secondAction, splashFinishHandler)
        val repeatCount = splashData.repeatCount
        // Glide refuses a destroyed activity, so loading is skipped in that case. The splash type
        // picks the loader: a static bitmap or a GIF sized to the screen.
        if (splashLoader !is Activity || !splashLoader.isDestroyed) {
            when (splashType) {
                SplashType.IMAGE -> {
                    splashImage.visibility = View.VISIBLE
                    Glide.with(splashLoader).asBitmap().load(splashResource)
                        .listener(ImageSplashListener(splashListener, splashLoader))
                        .into(splashImage)
                }

                SplashType.GIF -> {
                    splashImage.visibility = View.VISIBLE
                    val gifRequest = Glide.with(splashLoader).asGif().load(splashResource)
                    val sdkInt = Build.VERSION.SDK_INT
                    // Screen size without the system bars
                    val widthManager =
                        splashLoader.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    // Screen size without the system bars: on Android 11 and later, the window
                    // bounds minus the bar insets; earlier, the display metrics. For example,
                    // bounds of 1080 by 2400 with a 63 px status bar and a 126 px navigation bar
                    // give 1080 by 2211.
                    val screenWidth = if (sdkInt >= Build.VERSION_CODES.R) {
                        val windowMetrics = widthManager.currentWindowMetrics
                        val insets = windowMetrics.windowInsets
                            .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                        windowMetrics.bounds.width() - insets.left - insets.right
                    } else {
                        val metrics = DisplayMetrics()
                        widthManager.defaultDisplay.getMetrics(metrics)
                        metrics.widthPixels
                    }
                    val heightManager =
                        splashLoader.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    val screenHeight = if (sdkInt >= Build.VERSION_CODES.R) {
                        val windowMetrics = heightManager.currentWindowMetrics
                        val insets = windowMetrics.windowInsets
                            .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                        windowMetrics.bounds.height() - insets.top - insets.bottom
                    } else {
                        val metrics = DisplayMetrics()
                        heightManager.defaultDisplay.getMetrics(metrics)
                        metrics.heightPixels
                    }
                    // The GIF is decoded at screen size, and DATA caches the downloaded source on
                    // disk. The listener receives the repeat count from the splash data.
                    gifRequest.override(screenWidth, screenHeight)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .listener(GifSplashListener(splashListener, repeatCount))
                        .into(splashImage)
                }

                SplashType.LOTTIE -> {
                    splashImage.visibility = View.VISIBLE
                    TODO()
                }
            }
        }

        // Listen for remote config updates
        val remoteConfig = RemoteConfigViewModel.remoteConfig
        // Remote config updates are forwarded to remoteConfigViewModel, whose updateEvent is
        // observed above.
        remoteConfig.addOnConfigUpdateListener(ConfigUpdateHandler(0, remoteConfigViewModel))

        // PRODUCT and STAGE get their own asset hosts; every other environment, DEV and LOCAL
        // included, uses the dev host.
        val assetHost = if (Environment.PRODUCT == AppPrefs.environment) {
            "https://assets.studio-cdn.example"
        } else if (Environment.STAGE == AppPrefs.environment) {
            "https://stage-assets.studio-cdn.example"
        } else {
            "https://dev-assets.studio-cdn.example"
        }
        val versionName = BomtoonTWApplication.getVersionName()
        // Two RequestCallbacks are passed, built with indices 0 and 1; onResume uses 2 and 3 for
        // the platform request.
        mainViewModel.request(
            AssetRequest(assetHost, versionName, "BOMTOON_TW", null),
            RequestCallback(mainViewModel, 0),
            RequestCallback(mainViewModel, 1)
        )
    }

    override fun onDestroy() {
        // The permission dialog is dismissed before the activity is destroyed, so it is not left
        // attached to a dead window.
        storagePermissionDialog?.dismiss()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // currentActivity and the caller activity are refreshed on every resume, because another
        // activity may have replaced them.
        BomtoonTWApplication.getApp().currentActivity = this
        // Set CallerActivity
        AppPrefs.setCallerActivity(this)
        // Check if there are any Push Key need to send
        val needResendPushKey = AppPrefs.getBoolean("need_resend_push_key")
        // Check if there are any agreement need to send
        val needResendPushAgreement = AppPrefs.getBoolean("need_resend_push_agreement")
        // Check if there are any delete key need to send
        val needResendDeletePush = AppPrefs.getBoolean("need_resend_delete_push")

        // A pending push key resend takes precedence over a pending agreement resend, so at most
        // one of the two runs per resume; the delete resend is checked on its own.
        if (needResendPushKey) {
            CoroutineScope(Dispatchers.IO).launch {
                resendPushKey()
            }
        } else if (needResendPushAgreement) {
            CoroutineScope(Dispatchers.IO).launch {
                resendPushAgreement()
            }
        }
        if (needResendDeletePush) {
            CoroutineScope(Dispatchers.IO).launch {
                resendDeletePush()
            }
        }

        // isInBackground is cleared on every resume.
        isInBackground = false

        // Config pull refresh layout
        binding.refreshLayout.setOnRefreshListener(
            MainActivityListener(
                this
            )
        )
        binding.refreshLayout.setColorSchemeColors(
            resources.getColor(R.color.bomtoon, this.theme)
        )
        // The main page load is started off the main thread on every resume, not only on the
        // first.
        CoroutineScope(Dispatchers.IO).launch { loadMainPage() }

        // Rebuilds platform info when AppPrefs has none.
        if (!AppPrefs.isPlatformInfoDataInitialized()) {
            // Platform info is rebuilt only when AppPrefs has none, with the same environment
            // rules as onCreate.
            AppPrefs.platformInfoData = createPlatformInfo()

            // Same asset host rule as onCreate: PRODUCT, STAGE, and the dev host for anything
            // else.
            val initData = if (Environment.PRODUCT == AppPrefs.environment) {
                "https://assets.studio-cdn.example"
            } else if (Environment.STAGE == AppPrefs.environment) {
                "https://stage-assets.studio-cdn.example"
            } else {
                "https://dev-assets.studio-cdn.example"
            }
            val versionName = BomtoonTWApplication.getVersionName()

            val platformData = mainViewModel.platformData
            // When platform data is already held, setting the value again re-notifies its
            // observers without a new request, since LiveData's setValue dispatches even an
            // unchanged value.
            if (platformData.value != null) {
                platformData.value = platformData.value
            } else {
                // With no platform data yet, it is requested using callback indices 2 and 3.
                mainViewModel.request(
                    PlatformRequest(initData, versionName, "BOMTOON_TW", null),
                    RequestCallback(mainViewModel, 2),
                    RequestCallback(mainViewModel, 3)
                )
            }
        }
    }
}
