/*
 * Receives Firebase data messages and turns each into a notification. It reads the payload fields,
 * creates the notification channel on API 26 and up, builds a launch intent carrying the routing
 * fields, and prepares a shared NotificationCompat builder. Image downloads and posting then
 * happen on a new thread: NotificationPoster handles type "1" and IconNotificationPoster handles
 * everything else. New FCM tokens are saved to shared preferences. The companion supplies the
 * bitmap download and time text that NotificationPoster uses.
 */
package app.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import app.share.AppPrefs
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.velrito.bomtoon.tw.plus.R
import com.velrito.bomtoon.tw.utils.TWFcmService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.net.HttpURLConnection

/**
 * 서버를 통해 전송된 수신 메시지를 처리합니다.
 */
abstract class PushMessagingService: FirebaseMessagingService() {

    /**
     * Declared final, so subclasses cannot override it. The instance must also be a TWFcmService,
     * because the casts below throw otherwise.
     */
    final override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Messages with no data payload post nothing here.
        if (remoteMessage.data.isEmpty()) {
            return
        }

        // 메시지 데이터 추출
        val payload: Map<String, String?> = remoteMessage.data
        // Every missing key yields null, which reaches the intent extras and posters unchanged.
        val type : String? = payload.getOrDefault("type", null)
        val title = payload.getOrDefault("title", null)
        val contents = payload.getOrDefault("contents", null)
        val params = payload.getOrDefault("params", null)
        val smallImage = payload.getOrDefault("smallImage", null)
        val bigImage = payload.getOrDefault("bigImage", null)
        val target = payload.getOrDefault("target", null)
        val iconImage = payload.getOrDefault("iconImage", null)
        val subTarget = payload.getOrDefault("subTarget", null)
        val pushId = payload.getOrDefault("pushId", null)


        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= Build.VERSION_CODES.O) {//26
            val serv = this as TWFcmService

            val name: CharSequence = serv.getString(R.string.app_name)
            val description: String = serv.getString(R.string.app_name)
            // The name, description and channel id all come from the same app_name string.
            val channelId: String = serv.getString(R.string.app_name)
            // Api 26 이상 채널 설정
            val channel: NotificationChannel = NotificationChannel(
                channelId,
                name,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setDescription(description)
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            val notificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // This runs on every message; creating a channel whose id already exists does not make
            // a second one.
            notificationManager.createNotificationChannel(channel)
        }

        val serv = this as TWFcmService
        // 팝업 클릭시 실행할 intent
        val intent = Intent(serv, BomtoonTWMainActivity::class.java)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP) // 기존에 있는 Activity 는 모두 파괴.
        // These four extras carry the routing fields to the launched activity, and each is null
        // where the payload lacked it.
        intent.putExtra("noti_params", params)
        intent.putExtra("noti_sub_target", subTarget)
        intent.putExtra("noti_target", target)
        intent.putExtra("noti_push_id", pushId)

        // toInt keeps only the low 32 bits of the millisecond clock, so the id can be negative.
        // The counter makes two messages in the same millisecond differ: clock bits 1000 with
        // counts 0 and 1 give 1000 and 1001. The id doubles as the PendingIntent request code,
        // which keeps each tap intent distinct.
        val notificationId = (System.currentTimeMillis()).toInt() + serv.notificationCount++

        // Pending intent
        val pendingIntent = if (sdkInt >= Build.VERSION_CODES.S) {
            // API 31 and up require an explicit mutability flag; FLAG_UPDATE_CURRENT refreshes the
            // extras of a matching pending intent.
            PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        // builder 생성.
        val builder = NotificationCompat.Builder(this, getString(serv.appNameRes))

        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        builder.setContentIntent(pendingIntent)
        builder.setAutoCancel(true)
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        if (sdkInt >= Build.VERSION_CODES.S) {//31

            builder.setColorized(true)
            // The notification is tinted with notificationColor only when the service provides
            // one; otherwise the default color stays.
            val color = serv.notificationColor
            if (null != color) {
                builder.setColor(color)
            }
            builder.setSmallIcon(serv.smallIconResV31)

        } else {

            builder.setSmallIcon(serv.smallIconRes)
        }
        // bigImage, smallImage 를 사용하는 형식.
        if ("1" == type) {
            val nm: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            Thread(NotificationPoster(
                this,
                bigImage,
                smallImage,
                builder,
                title,
                contents,
                nm,
                notificationId
            )).start()
        } else { // iconImage 를 사용하는 형식.
            // Title and text are set here because IconNotificationPoster receives only the icon
            // URL, builder, manager and id.
            builder.setContentTitle(title)
            builder.setContentText(contents)
            val nm: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            Thread(IconNotificationPoster(
                this,
                iconImage,
                builder,
                nm,
                notificationId
            )).start()
        }
    }

    /**
     * Also points AppPrefs at this package-named preference file; apply writes the token under
     * push_token asynchronously.
     */
    final override fun onNewToken(token: String) {

        val pref: SharedPreferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        AppPrefs.sharedPreferences = pref
        AppPrefs.sharedPreferences.edit().putString("push_token", token).apply()
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    companion object {

        @JvmStatic
        fun loadBitmap(url: String?): Bitmap? {
            var bitmap: Bitmap? = null
            if (url == null || "" == url) return null
            try {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.doInput = true
                conn.useCaches = false
                conn.content
                bitmap = conn.inputStream.use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log(url)
            }

            return bitmap
        }

        // 오전/오후 hh:mm 형식으로 반환.
        @JvmStatic
        fun currentTimeText(): String {
            // aa is the AM/PM marker and hh the 12-hour clock, so 14:05 becomes PM 02:05 in an
            // English locale; the marker text follows the default locale.
            val sdf = SimpleDateFormat("aa hh:mm", Locale.getDefault())
            return sdf.format(Date())
        }
    }
}
