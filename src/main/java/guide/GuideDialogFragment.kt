/*
 * Shows one full-screen translucent dialog whose only content is the drawable passed as
 * "image_id"; tapping the image dismisses it.
 */
package guide

import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.velrito.bomtoon.tw.plus.R

/** A page's guide image over the page; a tap closes it. */
class GuideDialogFragment : DialogFragment() {
    val fragmentTag = "guideDialog"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.dialog_guide)
        dialog.findViewById<ImageView>(R.id.iv_guide).apply {
            // Read when the dialog is built, so the argument must be set before the fragment is
            // shown; without the key the id is 0.
            setImageResource(requireArguments().getInt("image_id"))
            setOnClickListener { dismiss() }
        }
        return dialog
    }
}
