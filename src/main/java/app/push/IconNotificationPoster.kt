/*
 * Sets a notification's large icon and posts it under the given id. The icon is the message's
 * image when it loads, otherwise the app's own large icon resource.
 */
package app.push

import android.app.NotificationManager
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import com.velrito.bomtoon.tw.utils.TWFcmService

/** Posts an icon-form notification: the message's icon image, or the app's icon when it cannot be fetched. */
class IconNotificationPoster(
    val service: PushMessagingService,
    val iconImage: String?,
    val builder: NotificationCompat.Builder,
    val manager: NotificationManager,
    val id: Int
) : Runnable {
    override fun run() {
        val icon = PushMessagingService.loadBitmap(iconImage)
            ?: BitmapFactory.decodeResource(service.resources, (service as TWFcmService).largeIconRes)
        builder.setLargeIcon(icon)
        manager.notify(id, builder.build())
    }
}
