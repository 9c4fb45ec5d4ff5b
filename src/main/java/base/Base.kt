package base

import androidx.appcompat.app.AppCompatActivity

typealias AbsMainActivity = app.billing.BaseActivity

/** Base of the splash screen. */
open class BaseActivity : AppCompatActivity()
