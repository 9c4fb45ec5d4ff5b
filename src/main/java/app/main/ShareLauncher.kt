package app.main

import android.content.Intent
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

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
                ShareDialog(activity).show(content)
            }
        } else if (intent != null) {
            activity.startActivity(intent)
        }
    }
}
