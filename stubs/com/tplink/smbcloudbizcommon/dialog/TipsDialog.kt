/* Stand-in for the camera SDK's tips dialog: a message, a title and buttons, each reported to the listener. */
package com.tplink.smbcloudbizcommon.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.DialogInterface
import android.os.Bundle

@Suppress("DEPRECATION")
class TipsDialog : DialogFragment() {
    private var content = ""
    private var title = ""
    private var outSideCancelEnable = false
    private val buttons = LinkedHashMap<Int, String>()
    private var listener: ((Int, TipsDialog) -> Unit)? = null

    fun addButton(which: Int, text: String) = apply { buttons[which] = text }

    fun setOnClickListener(listener: (Int, TipsDialog) -> Unit) = apply { this.listener = listener }

    fun show(manager: FragmentManager) = show(manager, TAG)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity).setTitle(title).setMessage(content)
        buttons.forEach { (which, text) ->
            val onClick = DialogInterface.OnClickListener { _, _ -> listener?.invoke(which, this) }
            if (which == BUTTON_CANCEL) builder.setNegativeButton(text, onClick) else builder.setPositiveButton(text, onClick)
        }
        return builder.create().apply { setCanceledOnTouchOutside(outSideCancelEnable) }
    }

    companion object {
        private const val TAG = "TipsDialog"
        private const val BUTTON_CANCEL = 1

        fun newInstance(content: String, title: String, cancelEnable: Boolean, outSideCancelEnable: Boolean) =
            TipsDialog().apply {
                this.content = content
                this.title = title
                this.outSideCancelEnable = outSideCancelEnable
                isCancelable = cancelEnable
            }
    }
}
