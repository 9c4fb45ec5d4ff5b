/*
 * Downloads the image at downloadUrl, saves it as a cache file and builds a Twitter share intent.
 * If any step returns null, the function returns quietly and next is never called.
 */
package app.share

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

public suspend fun twitterShareCoroutine(downloadUrl: String, context: Context, fileName: String, message: String, next: suspend (Intent) -> Unit) {
    // downloadUrl로부터 비트맵 가져오기
    val bitmap = fetchBitmap(downloadUrl) ?: return

    // 캐시 디렉터리에 임시파일 저장
    val uri = saveBitmapToCache(context, fileName, bitmap) ?: return

    // Twitter 에 공유하는 Intent 생성
    val intent = createShareIntent(context, uri, message, "twitter") ?: return

    // next always runs on the main dispatcher, whichever dispatcher the caller used for the fetch
    // and save steps above.
    withContext(Dispatchers.Main) {
        next(intent)
    }
}
