/*
 * Platform, version and remote config data for the main and splash screens, published through
 * LiveData. MainViewModel.request fetches a Domain on the IO dispatcher and passes it, or the
 * exception, to one of two RequestCallbacks, whose kind picks the LiveData. VersionCheckViewModel
 * posts VersionCheckData("ERROR") when its call throws. SplashViewModel stores its result in
 * GlobalData. ConfigUpdateHandler activates updated remote values and posts the guide flag.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.net.ApiService
import app.remote.RemoteConfigInitializer
import app.share.AppPrefs
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.velrito.lib.data.Common
import com.velrito.lib.data.Domain
import com.velrito.lib.data.VersionCheckData
import com.velrito.bomtoon.tw.BomtoonTWApplication
import common.Environment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import util.GlobalData

/** The app's platform data at an asset host for this app version. */
open class AssetRequest(val host: String, val version: String, val appCode: String, val extra: Any?)

/** The same data, asked again when the platform info was lost. */
class PlatformRequest(host: String, version: String, appCode: String, extra: Any?) : AssetRequest(host, version, appCode, extra)

/** Platform data of the main screen: its domains and the refreshed ones (platformData). */
class MainViewModel : ViewModel() {
    val domains = MutableLiveData<Domain>()
    val platformData = MutableLiveData<Domain>()

    fun request(request: AssetRequest, onSuccess: RequestCallback, onFailure: RequestCallback) {
        // The work runs on the IO dispatcher, so both callbacks are called off the main thread;
        // RequestCallback therefore uses postValue.
        viewModelScope.launch(Dispatchers.IO) {
            val domain = try {
                // A new ApiService is built for each request from the host, app code and version;
                // any Exception goes to onFailure.
                ApiService.create(request.host, request.appCode, request.version).platformData(request.appCode, request.version)
            } catch (e: Exception) {
                onFailure(e)
                // Leaving the coroutine here keeps onSuccess from running after a failure.
                return@launch
            }
            onSuccess(domain)
        }
    }
}

/**
 * Kinds 0 and 1 answer the asset request, 2 and 3 the platform request; a failure hands on an empty
 * Domain, so the stored hosts stay.
 */
class RequestCallback(val viewModel: MainViewModel, val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        // Anything that is not a Domain, including the exception passed by onFailure, becomes an
        // empty Domain(), so observers always get a value.
        val domain = result as? Domain ?: Domain()
        // For example, kind 1 posts to domains and kind 2 to platformData; any kind above 3 also
        // goes to platformData.
        if (kind < 2) viewModel.domains.postValue(domain) else viewModel.platformData.postValue(domain)
    }
}

/** The version check's answer. */
class VersionCheckViewModel : ViewModel() {
    val versionCheck = MutableLiveData<VersionCheckData>()

    suspend fun requestVersionCheck(baseUrl: String, platform: String, marketId: String, headers: LinkedHashMap<String, String>) {
        val result = try {
            ApiService.create(baseUrl, platform, marketId).versionCheck(platform, marketId, headers)
        } catch (e: Exception) {
            // A failed call still posts, so observers see the failure as the "ERROR" value rather
            // than as silence.
            VersionCheckData("ERROR")
        }
        versionCheck.postValue(result)
    }
}

/** Remote config updates: whether guide images are shown. */
class RemoteConfigViewModel : ViewModel() {
    val updateEvent = MutableLiveData<Boolean>()

    companion object {
        // Created on first use and shared by every instance and by ConfigUpdateHandler.
        val remoteConfig by lazy { RemoteConfigInitializer() }
    }
}

/** Activates a remote config update and hands on its guide flag. */
class ConfigUpdateHandler(val kind: Int, val viewModel: RemoteConfigViewModel) : ConfigUpdateListener {
    override fun onUpdate(configUpdate: ConfigUpdate) {
        RemoteConfigViewModel.remoteConfig.activate()
        viewModel.updateEvent.postValue(RemoteConfigViewModel.remoteConfig.getBoolean("isShowGuideImage"))
    }

    /** A failed update keeps the active values; the next update brings the flag. */
    override fun onError(error: FirebaseRemoteConfigException) = Unit
}

/** The splash screen's app info. */
class SplashViewModel : ViewModel() {
    suspend fun loadInfo(sessionId: String, appTag: String, userToken: String) {
        // PRODUCT and STAGE have their own asset hosts; LOCAL and DEV both use the dev host.
        val host = when (AppPrefs.environment) {
            Environment.PRODUCT -> "https://assets.studio-cdn.example"
            Environment.STAGE -> "https://stage-assets.studio-cdn.example"
            else -> "https://dev-assets.studio-cdn.example"
        }
        try {
            // appInfo changes only when the call succeeds. If the call throws, the next line is
            // skipped and common also keeps its old value.
            GlobalData.appInfo = ApiService.create(host, appTag, sessionId).platformData(appTag, BomtoonTWApplication.getVersionName())
            // Built from the localized confirm text, which is null when any link of that chain is
            // null.
            GlobalData.common = Common(AppPrefs.localized?.common?.confirm)
        } catch (e: Exception) {
            // Left unset: the splash asks again on its next resume.
        }
    }
}
