/*
 * Runs at splash start-up and chooses between the first-run guide and the push popup, then wires
 * purchase results and opens billing for one package. A first start is the absence of
 * "is_not_first_start". That flag is written on the first run, so later calls go to
 * showPushPopupIfNeeded. Android 13 and later hide the push hint and lower versions show it. The
 * start button's GuideClickListener gets mode 0 or 1 to match.
 */
package app.main

import android.os.Build
import android.view.View
import app.billing.BillingManager
import com.velrito.bomtoon.tw.activity.BomtoonTWMainActivity
import databinding.SplashBinding
import androidx.activity.result.ActivityResultLauncher
import app.share.AppPrefs

class FirstStartAction(private val binding: SplashBinding, private val activity: BomtoonTWMainActivity, private val onComplete: ActivityResultLauncher<String>) : () -> Unit {

    override fun invoke() {

        val isFirstStart = !AppPrefs.getBoolean("is_not_first_start")
        // TIRAMISU is API 33. A first start on API 34 takes this branch with mode 0, while one on
        // API 30 takes the next branch with mode 1.
        if (isFirstStart && Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT)
        {
            binding.guideLayout.visibility = View.VISIBLE
            AppPrefs.putBoolean("is_not_first_start", true)
            AppPrefs.putBoolean("show_push_popup", true)
            binding.pushHint.visibility = View.GONE
            binding.startButton.setOnClickListener(GuideClickListener(onComplete, 0))
        }
        else if (isFirstStart) // first start below API 33: the push hint is shown
        {
            binding.guideLayout.visibility = View.VISIBLE
            AppPrefs.putBoolean("is_not_first_start", true)
            AppPrefs.putBoolean("show_push_popup", true)
            binding.pushHint.visibility = View.VISIBLE
            binding.startButton.setOnClickListener(GuideClickListener(onComplete, 1))
        }
        else
        {
            activity.showPushPopupIfNeeded(binding)
        }

        // The purchase result listener and the billing connection are set up only for the
        // "com.velrito.bomtoon.tw" package.
        if("com.velrito.bomtoon.tw" == activity.packageName) {
            activity.purchaseResultListener = PurchaseResultListener(activity)

            val billingManager = BillingManager.getInstance(activity)
            billingManager.startConnection()
        }
    }
}
