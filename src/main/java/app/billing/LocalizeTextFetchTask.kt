/*
 * Optionally refreshes the localized UI text, then requests a version check. Both requests share
 * the base URL, platform id and market id from AppPrefs.platformInfoData, and the version check
 * adds app and device headers.
 */
package app.billing

import androidx.lifecycle.ViewModelProvider
import viewmodel.VersionCheckViewModel
import app.remote.TextRepository
import app.share.AppPrefs
import app.share.getDeviceId
import app.share.getVersionName

suspend fun localizeTextFetchTask(
    activity: BaseActivity,
    isFixed: Boolean
) {
    var baseUrl = AppPrefs.platformInfoData.apiUrl
    // A URL that already ends in "/" is left as is, so the slash is never doubled.
    if (!baseUrl.endsWith("/")) {
        baseUrl = "$baseUrl/"
    }
    val platform = AppPrefs.platformInfoData.balconyId
    val marketId = AppPrefs.platformInfoData.xPlatform

    if (isFixed) {
        val textRepository = ViewModelProvider(activity)[TextRepository::class.java]
        val result = textRepository.fetchLocalizedText(
            baseUrl = baseUrl,
            platform = platform,
            marketId = marketId
        )
        // Replaces the shared localized text that errorDialogTask reads for its button and
        // message.
        AppPrefs.localized = result.localized
    }

    val versionCheckViewModel = ViewModelProvider(activity)[VersionCheckViewModel::class.java]
    val headers = linkedMapOf(
        "version" to getVersionName(activity),
        "deviceId" to getDeviceId(activity),
        "appId" to activity.packageName,
        "store" to AppPrefs.platformInfoData.store
    )
    versionCheckViewModel.requestVersionCheck(baseUrl, platform, marketId, headers)
}
