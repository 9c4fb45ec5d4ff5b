/*
 * Robolectric tests of the push messaging service. Each test delivers a data map to
 * onMessageReceived and reads the posted notifications back from the shadow NotificationManager.
 * receive counts the notifications before delivery and returns only the first one posted after it,
 * or null when nothing new appears. Image URLs point either at the stub backend or at an address
 * that cannot be fetched, so both the fetched-image path and the fallback path are exercised.
 */
package com.velrito.bomtoon.tw

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.velrito.bomtoon.tw.utils.TWFcmService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() = Host.setUp()

    private fun receive(vararg data: Pair<String, String>): Notification? {
        val before = manager.allNotifications.size
        Robolectric.setupService(TWFcmService::class.java).onMessageReceived(RemoteMessage(mapOf(*data)))
        // For a message with no data, nothing is expected to be posted, so the condition is
        // already true and the wait returns at once instead of timing out.
        Host.waitFor("notification") { manager.allNotifications.size > before || data.isEmpty() }
        return manager.allNotifications.drop(before).firstOrNull()
    }

    @Test
    fun bigPictureFormFetchesItsImagesAndOpensMainWithTheTarget() {
        // Type 1 is the big-picture form; its title, picture and tap target all come from the data
        // map.
        val notification = receive(
            "type" to "1", "title" to "新作上架", "contents" to "第一話免費", "target" to "EVENT", "subTarget" to "7",
            "params" to "42", "pushId" to "p-1", "bigImage" to "${Host.backend.baseUrl}/img/big.png",
            "smallImage" to "${Host.backend.baseUrl}/img/small.png"
        )!!
        assertEquals("BOMTOON+", notification.channelId)
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("BOMTOON+"))
        assertEquals("新作上架", notification.extras.getString(Notification.EXTRA_TITLE))
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE))
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(BomtoonTWMainActivity::class.java.name, tap.component!!.className)
        // The target, sub target, params and push id are copied onto the tap intent under noti_
        // keys, checked here in that order.
        assertEquals(listOf("EVENT", "7", "42", "p-1"), listOf("noti_target", "noti_sub_target", "noti_params", "noti_push_id").map(tap::getStringExtra))
    }

    @Test
    fun iconFormFallsBackToTheAppIconAndAMessageWithoutDataPostsNothing() {
        // The icon URL cannot be fetched, so the large icon must come from the app icon.
        val notification = receive("type" to "2", "title" to "活動", "contents" to "限時", "iconImage" to "http://127.0.0.1:1/none.png")!!
        assertEquals("活動", notification.extras.getString(Notification.EXTRA_TITLE))
        assertNotNull(notification.getLargeIcon())
        // A message with no data posts nothing, leaving only the single notification from above.
        assertEquals(null, receive())
        assertEquals(1, manager.allNotifications.size)
    }

    @Test
    fun newTokenIsStored() {
        Robolectric.setupService(TWFcmService::class.java).onNewToken("token-42")
        // The token is stored under push_token in the preferences named after the package.
        assertTrue(app.getSharedPreferences(app.packageName, 0).getString("push_token", "") == "token-42")
    }
}
