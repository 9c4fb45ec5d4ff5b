package com.velrito.bomtoon.tw.utils

import app.push.PushMessagingService
import com.velrito.bomtoon.tw.plus.R

/** The app's push service: the notification look of this app. */
class TWFcmService : PushMessagingService() {
    var notificationCount = 0
    val notificationColor: Int? get() = getColor(R.color.bomtoon)
    val smallIconResV31 = R.drawable.ic_notification
    val smallIconRes = R.drawable.ic_notification
    val largeIconRes = R.drawable.ic_launcher
    val appNameRes = R.string.app_name
    val appIconRes = R.drawable.ic_launcher
}
