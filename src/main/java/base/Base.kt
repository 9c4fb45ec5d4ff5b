package base

import androidx.appcompat.app.AppCompatActivity

/** Base of the splash screen. */
open class BaseActivity : AppCompatActivity()
