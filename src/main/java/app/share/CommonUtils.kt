/*
 * Top-level helpers for an Android app. They share images to two social apps, save base64 data
 * URLs into the public Downloads collection, read the app version and a cached device id, turn
 * JSON into query strings, and build styled alert dialogs. The image share runs in order:
 * fetchBitmap downloads the picture, saveBitmapToCache writes it and returns a content Uri, and
 * createShareIntent builds the launch intent around that Uri. The top-level vars are process-wide
 * state that any caller can read and change. Every function takes its Context or Activity as an
 * argument and keeps no reference to it.
 */
package app.share

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import app.media.MediaSaveRunnable
import com.velrito.bomtoon.tw.plus.R
import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import org.json.JSONObject

/**
 * Blocking network read on the caller's thread, so call it off the main thread. Any failure
 * returns null, including the main-thread network exception, and so does a stream that
 * BitmapFactory cannot decode.
 */
public fun fetchBitmap(downloadUrl: String): Bitmap? {
    return try {
        java.net.URL(downloadUrl).openStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        null
    }
}

public fun saveBitmapToCache(context: Context, fileName: String, bitmap: Bitmap): Uri? {
    return try {
        // 인텐트가 접근할 수 있는 곳에 임시파일 저장
        val cacheDir = File(context.cacheDir, "shareImages")
        // mkdir creates only the last level, which is enough because context.cacheDir already
        // exists.
        if (!cacheDir.exists()) {
            cacheDir.mkdir()
        }
        val cacheFile = File(cacheDir, fileName)
        // An existing file with the same name is reused, and FileOutputStream truncates it, so a
        // repeated fileName overwrites the previous image.
        cacheFile.createNewFile()
        val fos = FileOutputStream(cacheFile)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        fos.close()

        // The authority must match a FileProvider declared in the manifest whose paths cover this
        // cache folder; otherwise getUriForFile throws and the catch returns null.
        FileProvider.getUriForFile(context, context.packageName + ".provider", cacheFile)
    } catch (e: Exception) {
        null
    }
}

/**
 * Returns a chooser wrapping an ACTION_SEND intent pinned to the matching app's package. If that
 * app is not installed it returns a market page intent for it, and it returns null when callFrom
 * is neither "twitter" nor "facebook".
 */
public fun createShareIntent(context: Context, cacheFileUri: Uri, shareBody: String, callFrom: String): Intent? {
    var shareIntent: Intent?

    // 설치된 앱 중에서 필요한 것 찾기
    val resolvedInfoList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // Only launcher activities are listed. On API 33 and up the ResolveInfoFlags overload
        // replaces the int-flag one.
        context.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER),
            PackageManager.ResolveInfoFlags.of(PackageManager.GET_META_DATA.toLong())
        )
    } else {
        // Flags 로 얻어오는 ResolveInfo 설정
        context.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER),
            PackageManager.GET_META_DATA
        )
    }
    val shareList = ArrayList<Intent>()
    val shareText = Intent(Intent.ACTION_SEND)
    shareText.setType("image/*")
    shareText.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // 인텐트를 받는 앱에게 URI 읽기 권한을 허용
    for (resInfo in resolvedInfoList) {
        // 각각의 복사된 인텐트에 리스트 중 한가지 앱을 설정하고, 필요한 extras 를 인텐트에 포함시킨다
        val sharingIntent = shareText.clone() as Intent
        val packageName = resInfo.activityInfo.packageName
        // Read access to the Uri is granted to every listed launcher package, not only the one
        // that gets picked below.
        context.grantUriPermission(packageName, cacheFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // An intent is kept only when both callFrom and the installed package agree. For example,
        // callFrom "twitter" adds nothing from a phone that has only the facebook package.
        if (callFrom == "twitter" && packageName.equals("com.twitter.android")) {
            // 이미지와 text 를 첨부한다.
            sharingIntent.setType("image/*")
            sharingIntent.putExtra(Intent.EXTRA_STREAM, cacheFileUri)
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            sharingIntent.setPackage(packageName)
            shareList.add(sharingIntent)
        } else if (callFrom == "facebook" && packageName.equals("com.facebook.katana")) {
            // 이미지와 text 를 첨부한다.
            sharingIntent.setType("image/*")
            sharingIntent.putExtra(Intent.EXTRA_STREAM, cacheFileUri)
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            sharingIntent.setPackage(packageName)
            shareList.add(sharingIntent)
        }
    }

    // With no matching package, the user is sent to the store page of the app that callFrom asked
    // for.
    shareIntent = if (shareList.size == 0) {
        // 앱이 없을 때
        if (callFrom == "twitter") {
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android"))
        } else if (callFrom == "facebook") {
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.facebook.katana"))
        } else
            null
    } else {
        // 앱에 따른 선택창 팝업
        Intent.createChooser(shareList.removeAt(0), "")
    }
    return shareIntent
}

/**
 * Top-level mutable values live once per process. downloadId starts at -1 before any id is stored.
 */
var downloadManager: DownloadManager? = null
var downloadId: Long = -1
var downloadReceiver: BroadcastReceiver? = null
var isReceiverRegistered = false

/** One download or image share at a time: set while one runs. */
var isDownloading = false
fun saveBase64ToMediaStore(context: Activity, base64: String) {
    // Every "data:" occurrence is removed, and then the text is split on either ';' or ','. For
    // "data:image/png;base64,AAAA" this gives ["image/png", "base64", "AAAA"], so index 0 is the
    // MIME type and index 2 is the payload.
    val path = Regex("data:").replace(base64, "");
    val appendInfoRegex = ";";
    val splitedBase64 = path.split(appendInfoRegex, ",");
    val mediaType = splitedBase64[0].trim();
    val fileData = splitedBase64[2].trim();
    var decodedFile = Base64.decode(fileData, Base64.DEFAULT);
    val currentDateTime = Date()
    val dateFormat = SimpleDateFormat("yyyy.MM.dd.HH.mm.ss.SSS")
    // The name is a timestamp to the millisecond plus the MIME subtype, so "image/png" ends in
    // ".png". Two saves in the same millisecond would collide.
    val mediaFileName = dateFormat.format(currentDateTime) + "." + mediaType.split("/")[1].trim();
    val mediaValues = ContentValues().apply{
        put(MediaStore.Downloads.DISPLAY_NAME, mediaFileName)
        put(MediaStore.Downloads.TITLE, mediaFileName)
        put(MediaStore.Downloads.MIME_TYPE, mediaType)
        put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        // IS_PENDING 1 keeps the new Downloads entry hidden from other apps until it is cleared
        // after the write. MediaStore.Downloads needs API 29 or later.
        put(MediaStore.Downloads.IS_PENDING, 1)
    }
    val mediaUri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, mediaValues);
    if(mediaUri != null) {
        try {
            // If the bytes are not a decodable image, decodedBitmap is null. The compress call in
            // the png, jpeg or webp branches then throws, and the catch deletes the entry.
            val decodedBitmap = BitmapFactory.decodeByteArray(decodedFile, 0, decodedFile.size)
            val os = context.contentResolver.openOutputStream(mediaUri)
            if(os != null) os.use {
                // Matching uses contains on the MIME text. Only these three are re-encoded at
                // quality 100; anything else, such as "image/jpg", goes to the raw write branch.
                if(mediaType.contains("png")) {
                    decodedBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                } else if(mediaType.contains("jpeg")) {
                    decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                } else if(mediaType.contains("webp")) {
                    if(Build.VERSION_CODES.R <= Build.VERSION.SDK_INT) {
                        decodedBitmap.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, os);
                    } else {
                        @Suppress("DEPRECATION")
                        decodedBitmap.compress(Bitmap.CompressFormat.WEBP, 100, os);
                    }
                } else {
                    // Other types, such as gif, are saved as they came.
                    os.write(decodedFile)
                }
                os.flush();
                os.close();
                mediaValues.clear();
                // Clearing the values before the update keeps it from rewriting name, path and
                // type; it only publishes the finished file.
                mediaValues.put(MediaStore.Downloads.IS_PENDING, 0);
                context.contentResolver.update(mediaUri, mediaValues, null, null);
            }
        } catch(e: Exception) {
            // The unfinished entry is removed, so no broken file stays in Downloads.
            context.contentResolver.delete(mediaUri, null, null)
        }
    }
}

public fun getVersionName(context: Context): String {

    try {
        // The PackageInfoFlags overload is used only above API 33, and the int-flag call covers
        // API 33 and below. Any exception yields the fixed "0.0.0".
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            return context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0)).versionName;
        }
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch(e: Exception) {
        return "0.0.0"
    }
}

public fun getDeviceId(context: Context): String {
    // AppPrefs is initialised on every call, before the read, so this works even when nothing else
    // has set it up yet.
    AppPrefs.init(context)
    var id = AppPrefs.getString("device_id", "")
    // The ANDROID_ID is read only when nothing is stored under "device_id", and it is then cached
    // so later calls return the stored value.
    if("" == id) {
        id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        AppPrefs.putString("device_id", id)
    }
    return id
}
public fun hasValidValue(key: String, jsonObject: JSONObject): Boolean {
    // All three checks must pass. {"a":null} and {"a":"null"} both give false, and {"a":0} gives
    // true because getString turns 0 into "0".
    return jsonObject.has(key) && !jsonObject.isNull(key) && jsonObject.getString(key) != "null"
}

public fun jsonToQuery(jsonString: String): String {
    try {
        val json = JSONObject(jsonString)

        // The map only supplies the key order and removes "redirectUrl". The values are read again
        // from json, so a nested object is sent as its JSON text.
        val map = jsonToMap(json).entries.filter { entry ->
            entry.key != "redirectUrl"
        }.associate { (k, v) -> k to v }

        // Keys and values are URL-encoded as UTF-8 form data. {"a":"x y","redirectUrl":"u","b":1}
        // becomes "a=x+y&b=1". Input that fails to parse returns an empty string.
        return map.map { (key, _) ->
            key
        }.joinToString(separator = "&") { key -> "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(json.get(key).toString(), "UTF-8")}" }
    } catch (e: Exception) {
        return ""
    }
}

/**
 * Nested JSONObjects become LinkedHashMaps recursively. Arrays and JSONObject.NULL are stored
 * unchanged, and the key order follows jsonObject.keys().
 */
fun jsonToMap(jsonObject: JSONObject): LinkedHashMap<String, Any> {
    val map = LinkedHashMap<String, Any>()
    val keys: Iterator<String> = jsonObject.keys()

    while (keys.hasNext()) {
        val key = keys.next()
        val value: Any = jsonObject.get(key)

        if (value is JSONObject) {
            map[key] = jsonToMap(value)
        } else {
            map[key] = value
        }
    }

    return map
}

public fun downloadBase64Image(context: Activity, base64: String) {
    val regex = "data:"
    val path = regex.toRegex().replace(base64, "")
    val appendInfoRegex = ";"
    // This uses the same data URL parsing and file naming as saveBase64ToMediaStore.
    val splitedBase64 = path.split(appendInfoRegex, ",")
    val mediaType = splitedBase64[0].trim()
    val fileData = splitedBase64[2].trim()
    var decodedFile = Base64.decode(fileData, Base64.DEFAULT);

    val currentDateTime = Date()
    val dateFormat = SimpleDateFormat("yyyy.MM.dd.HH.mm.ss.SSS")
    val mediaFileName = dateFormat.format(currentDateTime) + "." + mediaType.split("/")[1].trim()

    val mainHandler = Handler(context.mainLooper)
    // The save is posted to the main thread's queue, so this function returns before
    // MediaSaveRunnable runs.
    mainHandler.post(MediaSaveRunnable(decodedFile, mediaFileName, mediaType, context))
}

public fun createErrorDialog(activity: AppCompatActivity, isTwitter: Boolean, dialogListener: DialogInterface.OnClickListener?): AlertDialog {
    val localized = AppPrefs.localized
    // When the localized strings are missing, each text falls back to the fixed English wording.
    val message = if(isTwitter) {localized?.errorMsg?.twitterError ?: "Please check your SNS setting."} else {localized?.errorMsg?.facebookError ?: "Please check your SNS setting."}
    val okString = localized?.common?.ok ?: "ok"
    val builder = AlertDialog.Builder(activity, R.style.alertDialogTheme)
    builder.setMessage(message)
    // A null listener gets the default DialogButtonListener(3) instead of a plain dismiss.
    if(dialogListener == null) {
        builder.setPositiveButton(okString, DialogButtonListener(3));
    } else {
        builder.setPositiveButton(okString, dialogListener);
    }
    return builder.create()
}

public fun setMessageTextSize(dialog: Dialog) {
    // The message view belongs to the dialog's own layout, so it is found only after the dialog
    // has built its content, for example after show().
    val messageTextView = dialog.findViewById<TextView>(android.R.id.message)
    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
}

public fun createMessageDialog(activity: Activity, message: String, title: String?, okString: String, noString: String, dialogListener: DialogInterface.OnClickListener?): AlertDialog {
    val builder = AlertDialog.Builder(activity, R.style.alertDialogTheme);
    if(title != null) {
        builder.setTitle(title);
    }
    builder.setMessage(message)
    // A null listener still lets the positive button dismiss the dialog.
    builder.setPositiveButton(okString, dialogListener);
    builder.setNegativeButton(noString, DialogButtonListener(4))
    // Not cancelable, so the back key and outside touches cannot close it; only one of the two
    // buttons can.
    builder.setCancelable(false);
    return builder.create()
}

public fun createChoiceDialog(activity: Activity, isUpdated: Boolean, title: String, message: String, updateString: String, closeString: String, dialogUpdateListener: DialogInterface.OnClickListener?, dialogCloseListener: DialogButtonListener?): AlertDialog {
    val builder = AlertDialog.Builder(activity, R.style.alertDialogTheme)
    builder.setTitle(title)
    builder.setMessage(message)
    builder.setPositiveButton(updateString, dialogUpdateListener)
    // When isUpdated is true there is no close button and the dialog cannot be cancelled, so the
    // update button is the only way out.
    if(!isUpdated) {
        builder.setNegativeButton(closeString, dialogCloseListener)
    }
    builder.setCancelable(false)
    return builder.create()
}
