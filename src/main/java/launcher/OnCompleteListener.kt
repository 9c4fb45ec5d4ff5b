package launcher

import androidx.activity.result.ActivityResultLauncher

/** Asks for the notification permission when the first-start guide is closed. */
typealias OnCompleteListener = ActivityResultLauncher<String>
