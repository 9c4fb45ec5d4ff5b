/*
 * Writes bytes already held in memory into the shared Downloads collection through MediaStore,
 * then shows the file name in a toast.
 */
package app.media

import android.app.Activity
import android.content.ContentValues
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast

/** Saves decoded file bytes into the shared Downloads collection. */
class MediaSaveRunnable(val bytes: ByteArray, val fileName: String, val mediaType: String, val context: Activity) : Runnable {
    override fun run() {
        val values = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            put(MediaStore.Downloads.MIME_TYPE, mediaType)
            // RELATIVE_PATH and MediaStore.Downloads need API 29 or later.
            put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }
        // A null insert result ends the run with no toast. A null stream skips the write, but the
        // toast still shows.
        val uri = context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return
        context.contentResolver.openOutputStream(uri)?.use { it.write(bytes) }
        Toast.makeText(context, fileName, Toast.LENGTH_SHORT).show()
    }
}
