/*
 * Builds and posts one push notification off the main thread, downloading an optional big picture
 * and an optional small image whose corners it rounds. The template depends on the API level. API
 * 31 and up use the standard large icon and big-picture style. API 28 exactly uses custom
 * RemoteViews layouts for the collapsed and expanded views. Other levels use a custom collapsed
 * view only when the small image loaded, plus the standard big-picture style. Missing or failed
 * images fall back to the service's large icon resource, and the caller's builder is finished and
 * posted under the given id.
 */
package app.push

import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.velrito.bomtoon.tw.plus.R
import com.velrito.bomtoon.tw.utils.TWFcmService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.URL
import java.net.HttpURLConnection

/**
 * run casts service to TWFcmService for its resource ids, so any other subclass makes that cast
 * throw.
 */
class NotificationPoster(
    val service: PushMessagingService,
    val bigImage: String?,
    val smallImage: String?,
    val builder: NotificationCompat.Builder,
    val title: String?,
    val contents: String?,
    val manager: NotificationManager,
    val id: Int
) : Runnable {

    override fun run() {
        var bitmapLarge: Bitmap? = null
        var bitmapSmall: Bitmap? = null

        // Null and empty URLs both skip the download; loadBitmap itself returns null on failure.
        if (bigImage != null && "" != bigImage) {
            bitmapLarge = PushMessagingService.loadBitmap(bigImage)
        }
        if (smallImage != null && "" != smallImage) {
            try {
                // The cast accepts http and https URLs. Any other scheme throws, and the catch below
                // leaves bitmapSmall null.
                val conn = URL(smallImage).openConnection() as HttpURLConnection
                conn.doInput = true
                conn.useCaches = false
                conn.content
                // decodeStream returns null for data it cannot decode, so the width read below
                // then throws and the catch takes over.
                val tempBitmap = conn.inputStream.use { BitmapFactory.decodeStream(it) }
                // ARGB_8888 keeps an alpha channel, so the clipped corners can stay transparent.
                bitmapSmall = Bitmap.createBitmap(tempBitmap.width, tempBitmap.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmapSmall)
                val paint = Paint()
                val rect = Rect(0, 0, tempBitmap.width, tempBitmap.height)
                val rectF = RectF(rect)
                // The corner radius is fixed in pixels, not scaled: a 100×100 image and a
                // 1000×1000 image both get 25-pixel corners.
                val roundPx = 25f
                paint.isAntiAlias = true
                // Clears to fully transparent, then draws an opaque rounded mask; SRC_IN then
                // keeps image pixels only where the mask was drawn.
                canvas.drawARGB(0, 0, 0, 0)
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                canvas.drawBitmap(tempBitmap, rect, rect, paint)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log(smallImage)
                // Resets to null because the exception may come after createBitmap already
                // assigned a partly drawn bitmap, and null selects the fallback icon below.
                bitmapSmall = null
            }
        }
        val sdkInt = Build.VERSION.SDK_INT
        // On API 31 and up, uses the standard template with a large icon and, if downloaded, a big
        // picture.
        if (sdkInt >= android.os.Build.VERSION_CODES.S) {
            if (bitmapSmall == null) {
                // Without a small image, the service's large icon resource stands in.
                bitmapSmall = BitmapFactory.decodeResource(service.resources, (service as TWFcmService).largeIconRes)
                builder.setLargeIcon(bitmapSmall)
            } else {
                builder.setLargeIcon(bitmapSmall)
            }

            if (bitmapLarge != null) {
                val bigPictureStyle = NotificationCompat.BigPictureStyle()
                bigPictureStyle.bigPicture(bitmapLarge)
                // Clears the large icon while expanded, so only the big picture shows.
                bigPictureStyle.bigLargeIcon(null as Bitmap?)
                builder.setStyle(bigPictureStyle)
            }

            builder.setContentTitle(title)
            builder.setContentText(contents)
        } else if (android.os.Build.VERSION_CODES.P == sdkInt) {
            if (bitmapSmall != null) {
                val smallRemoteViews = RemoteViews(service.packageName, R.layout.notification_small)
                smallRemoteViews.setImageViewBitmap(R.id.image_app, bitmapSmall)
                smallRemoteViews.setTextViewText(R.id.tv_date, PushMessagingService.currentTimeText())
                smallRemoteViews.setTextViewText(R.id.tv_app_name, service.resources.getText((service as TWFcmService).appNameRes))
                smallRemoteViews.setImageViewResource(R.id.iv_app_icon, (service as TWFcmService).appIconRes)
                smallRemoteViews.setTextViewText(com.singular.sdk.R.id.title, title)
                smallRemoteViews.setTextViewText(com.singular.sdk.R.id.text, contents)
                builder.setCustomContentView(smallRemoteViews)
            } else {
                val largeIcon = BitmapFactory.decodeResource(service.resources, (service as TWFcmService).largeIconRes)
                val smallRemoteViews = RemoteViews(service.packageName, R.layout.notification_small_no_image)
                smallRemoteViews.setImageViewBitmap(R.id.image_app, largeIcon)
                smallRemoteViews.setTextViewText(R.id.tv_date, PushMessagingService.currentTimeText())
                smallRemoteViews.setTextViewText(R.id.tv_app_name, service.resources.getText((service as TWFcmService).appNameRes))
                smallRemoteViews.setImageViewResource(R.id.iv_app_icon, (service as TWFcmService).appIconRes)
                smallRemoteViews.setTextViewText(com.singular.sdk.R.id.title, title)
                smallRemoteViews.setTextViewText(com.singular.sdk.R.id.text, contents)
                builder.setCustomContentView(smallRemoteViews)
            }

            // The expanded custom view is set only when the big picture downloaded; otherwise no
            // custom expanded view is set.
            if (bitmapLarge != null) {
                val bigRemoteViews = RemoteViews(service.packageName, R.layout.notification_big)
                bigRemoteViews.setImageViewBitmap(R.id.image_app, bitmapLarge)
                bigRemoteViews.setTextViewText(R.id.tv_date, PushMessagingService.currentTimeText())
                bigRemoteViews.setTextViewText(R.id.tv_app_name, service.resources.getText((service as TWFcmService).appNameRes))
                bigRemoteViews.setImageViewResource(R.id.iv_app_icon, (service as TWFcmService).appIconRes)
                bigRemoteViews.setTextViewText(com.singular.sdk.R.id.title, title)
                bigRemoteViews.setTextViewText(com.singular.sdk.R.id.text, contents)
                builder.setCustomBigContentView(bigRemoteViews)
            }
        } else {
            // All other API levels get a custom collapsed view when the small image loaded, and
            // otherwise the standard title, text and large icon resource.
            if (bitmapSmall != null) {
                val smallRemoteViews = RemoteViews(service.packageName, R.layout.notification_small)
                smallRemoteViews.setImageViewBitmap(R.id.image_app, bitmapSmall)
                smallRemoteViews.setTextViewText(R.id.tv_date, PushMessagingService.currentTimeText())
                smallRemoteViews.setTextViewText(R.id.tv_app_name, service.resources.getText((service as TWFcmService).appNameRes))
                smallRemoteViews.setImageViewResource(R.id.iv_app_icon, (service as TWFcmService).appIconRes)
                smallRemoteViews.setTextViewText(com.singular.sdk.R.id.title, title)
                smallRemoteViews.setTextViewText(com.singular.sdk.R.id.text, contents)
                builder.setCustomContentView(smallRemoteViews)
            } else {
                builder.setLargeIcon(BitmapFactory.decodeResource(service.resources, (service as TWFcmService).largeIconRes))
                builder.setContentTitle(title)
                builder.setContentText(contents)
            }

            // Unlike API 31, the expanded picture here also carries the title and contents as its
            // summary and big title.
            if (bitmapLarge != null) {
                val bigPictureStyle = NotificationCompat.BigPictureStyle()
                bigPictureStyle.bigPicture(bitmapLarge)
                bigPictureStyle.bigLargeIcon(null as Bitmap?)
                bigPictureStyle.setSummaryText(contents)
                bigPictureStyle.setBigContentTitle(title)
                builder.setStyle(bigPictureStyle)
            }
        }
        // Posts from this worker thread; reusing an id that is already shown replaces that
        // notification.
        manager.notify(id, builder.build())
    }
}
