package com.velrito.lib.ui.data

import android.os.Bundle
import android.widget.ImageView
import com.velrito.bomtoon.tw.plus.R

/**
 * Hosts and identity of the app on the service. The service host is where the web pages live; the
 * flex host serves the app's API.
 */
class PlatformInfoData(var serviceHost: String, var flexHost: String, val flavor: String, val versionName: String) {
    var balconyId: String = ""
    var serviceDomain: String
        get() = serviceHost
        set(value) { serviceHost = value }
    val hostUrl get() = serviceHost
    var flexDomain: String
        get() = flexHost
        set(value) { flexHost = value }
    val apiUrl get() = flexHost
    val appCode = "BOMTOON_TW"
    val storeType = if (flavor == "google") "AND_PLAY" else "AND_PLUS"
    val store get() = storeType
    val xPlatform = "ANDROID"
    val clientId get() = appCode
    val clientType get() = storeType
}

data class PlayVersionUpdateData(
    val title: String,
    val message: String,
    val storeUrl: String,
    val isForced: Boolean,
    val positiveText: String,
    val negativeText: String
)

data class PlusVersionUpdateData(
    val title: String,
    val message: String,
    val downloadType: String,
    val downloadUrl: String,
    val isForced: Boolean,
    val positiveText: String,
    val negativeText: String,
    val bundle: Bundle?
)

/** Texts of the push consent popup; the setting dialog reuses the app name and denial text. */
data class PushBannerData(
    val appName: String?,
    val popupImage: Int,
    val agreeText: String?,
    val disagreeText: String?,
    val agreeButton: String?,
    val disagreeButton: String?,
    val nowTime: String?,
    val pushDenied: String?,
    val yesButton: String?,
    val noButton: String?
) {
    val completeTitle get() = agreeText
    val completeMessage get() = nowTime
    val settingTitle get() = appName
    val settingMessage get() = pushDenied
    val settingOk get() = yesButton
    val settingCancel get() = noButton
}

/** The main screen's splash: the GIF played once before the root check. */
class SplashData(val imageView: ImageView) {
    val resourceId = R.drawable.splash
    val splashType = splash.SplashType.GIF
    val repeatCount = 1
}
