package app.main

import android.content.Intent
import androidx.fragment.app.m0_2
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.facebook.FacebookException
import com.facebook.share.model.ShareLinkContent
import kotlin.jvm.internal.t_2

/**
 * FACEBOOK 타입이면 페이스북 공유 다이얼로그로 링크를 공유하고, 그 외 타입은 전달받은 인텐트를 실행합니다.
 */
class ShareLauncher(val activity: BomtoonTWMainActivity) :
    (String, Intent?, ShareLinkContent?) -> Unit {
    override fun invoke(type: String, intent: Intent?, content: ShareLinkContent?) {
        // Only FACEBOOK with non-null content shows the dialog. FACEBOOK without content does
        // nothing, and the passed intent is never used for that type.
        if (type == "FACEBOOK") {
            if (content != null) {
                val dialog = u5.d_2(activity)
                dialog.e = true
                val mode = i5.q_2.d
                // The handler list is filled from f on first use, and later shares reuse it.
                if (dialog.b == null) {
                    dialog.b = dialog.f
                }
                val handlers = dialog.b as List<*>
                // 콘텐츠를 처리할 수 있는 첫 번째 모드 핸들러로 호출 정보를 만듭니다.
                var appCall: i5.a_2? = null
                for (handler in handlers) {
                    val modeHandler = handler as u5.b_2
                    if (!modeHandler.a(content)) {
                        continue
                    }
                    // A FacebookException while building the call becomes an error call instead of
                    // being thrown, so the loop still ends with a call to launch.
                    appCall = try {
                        modeHandler.b(content)
                    } catch (e: FacebookException) {
                        val errorCall = dialog.c()
                        i5.m_2.g(errorCall, e)
                        errorCall
                    }
                    break
                }
                // If no handler accepts the content, an error call carrying this message is used
                // instead.
                val call = appCall ?: dialog.c().also {
                    i5.m_2.g(
                        it,
                        FacebookException("Unable to show the provided content via the web or the installed version of the Facebook app. Some dialogs are only supported starting API 14.")
                    )
                }
                var launchIntent: Intent? = null
                var requestCode = 0
                // An e.i_2 host launches through a registry launcher keyed by the request code.
                // Any other host falls back to startActivityForResult on dialog.a.
                if (dialog.a() is e.i_2) {
                    val registry = (dialog.a() as e.i_2).j()
                    // Each read of the call is guarded by n5.a_2.b, and any throw goes to
                    // n5.a_2.a. On either path launchIntent stays null and requestCode stays 0.
                    if (!n5.a_2.b(call)) {
                        try {
                            launchIntent = call.c
                        } catch (e: Throwable) {
                            n5.a_2.a(call, e)
                        }
                    }
                    if (launchIntent != null) {
                        if (!n5.a_2.b(call)) {
                            try {
                                requestCode = call.a
                            } catch (e: Throwable) {
                                n5.a_2.a(call, e)
                            }
                        }
                        // The reference is filled only after registration, because the callback is
                        // built before the launcher exists.
                        val launcherRef = t_2()
                        val launcher = registry.d(
                            "facebook-dialog-request-$requestCode",
                            m0_2(1),
                            i5.o_2(requestCode, launcherRef)
                        )
                        launcherRef.X = launcher
                        launcher.a(launchIntent)
                        call.b()
                    }
                    call.b()
                } else {
                    val hostActivity = dialog.a
                    if (hostActivity != null) {
                        if (!n5.a_2.b(call)) {
                            try {
                                launchIntent = call.c
                            } catch (e: Throwable) {
                                n5.a_2.a(call, e)
                            }
                        }
                        if (!n5.a_2.b(call)) {
                            try {
                                requestCode = call.a
                            } catch (e: Throwable) {
                                n5.a_2.a(call, e)
                            }
                        }
                        hostActivity.startActivityForResult(launchIntent, requestCode)
                        call.b()
                    }
                }
            }
        } else if (intent != null) {
            activity.startActivity(intent)
        }
    }
}
