/*
 * Process-wide settings holder. init binds a plain SharedPreferences file and an encrypted one,
 * both named after the package. platformInfoData and localized are filled by other code during
 * start. init must run before any getter, or the lateinit read throws, and the URL and store
 * getters also need platformInfoData set. The access token lives in the secure file, everything
 * else in the plain one.
 */
package app.share

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.velrito.lib.data.LocalizedText
import com.velrito.lib.ui.data.PlatformInfoData
import common.Environment
import org.json.JSONObject


/**
 * The app's settings: its preferences file, the server it talks to, the platform info and the
 * localized texts of this run.
 */
object AppPrefs {
    lateinit var sharedPreferences: SharedPreferences
    lateinit var encryptedSharedPreferences: SharedPreferences
    lateinit var platformInfoData: PlatformInfoData
    /**
     * Starts at PRODUCT; nothing in this object changes it.
     */
    var environment = Environment.PRODUCT
    /**
     * Null until loaded, so callers supply fallback texts.
     */
    var localized: LocalizedText? = null

    fun init(context: Context) {
        sharedPreferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        // Both files are opened again on every init, which runs on each onLogout and
        // setCallerActivity call.
        encryptedSharedPreferences = try {
            EncryptedSharedPreferences.create(
                context.packageName + "_secure", MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), context,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            // Without the Android keystore the secure file stays private but unencrypted.
            context.getSharedPreferences(context.packageName + "_secure", Context.MODE_PRIVATE)
        }
    }

    /**
     * Lets callers check before touching platformInfoData, whose read throws until it is set.
     */
    fun isPlatformInfoDataInitialized() = ::platformInfoData.isInitialized

    /** The activity in front binds the preferences to its own context. */
    fun setCallerActivity(activity: Activity) = init(activity)

    fun getBoolean(key: String) = sharedPreferences.getBoolean(key, false)
    /**
     * The default comes first here, unlike getString.
     */
    fun getInt(default: Int, key: String) = sharedPreferences.getInt(key, default)
    /**
     * A stored null also comes back as the default.
     */
    fun getString(key: String, default: String) = sharedPreferences.getString(key, default) ?: default
    fun putBoolean(key: String, value: Boolean) = sharedPreferences.edit().putBoolean(key, value).apply()
    fun putString(key: String, value: String) = sharedPreferences.edit().putString(key, value).apply()

    /**
     * An empty string when no token is saved.
     */
    fun getAccessToken() = encryptedSharedPreferences.getString("access_token", "") ?: ""
    fun saveAccessToken(token: String) = encryptedSharedPreferences.edit().putString("access_token", token).apply()

    /** The API base, always ending in a slash. */
    fun getBaseUrl() = platformInfoData.apiUrl.let { if (it.endsWith("/")) it else "$it/" }
    /**
     * The same value as getBaseUrl, the API base with its trailing slash.
     */
    fun getApiKey() = getBaseUrl()
    fun getApiSecret() = platformInfoData.clientId
    fun getStore() = platformInfoData.store
    fun getStoreCode() = platformInfoData.storeType

    /** The page's purchase JSON as request fields. */
    fun requestParams(purchaseJson: String): LinkedHashMap<String, String> {
        // Throws JSONException on text that is not a JSON object. Each value becomes its text
        // form: {"a":1,"b":{"c":2}} gives a="1" and b="{\"c\":2}", and a JSON null gives "null".
        val json = JSONObject(purchaseJson)
        val params = LinkedHashMap<String, String>()
        for (key in json.keys()) params[key] = json.get(key).toString()
        return params
    }

    /** Ends the resend of the push key and agreement: the retry counters start again. */
    fun clearPushSettings() = sharedPreferences.edit()
        .remove("push_key_resend_count").remove("push_agreement_resend_count").apply()
}
