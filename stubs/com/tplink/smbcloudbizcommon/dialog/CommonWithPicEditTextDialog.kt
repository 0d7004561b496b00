/*
 * Stand-in for the camera SDK's input dialog: a title, a hint text, an edit field limited to the given
 * length, and a confirm button reported to the listener, which decides when the dialog closes.
 */
package com.tplink.smbcloudbizcommon.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText

@Suppress("DEPRECATION")
class CommonWithPicEditTextDialog : DialogFragment() {
    private var title = ""
    private var tipsHint = ""
    private var outSideCancelEnable = false
    private lateinit var editText: EditText
    private var listener: ((CommonWithPicEditTextDialog) -> Unit)? = null

    fun getEditText(): EditText = editText

    fun setOnClickListener(listener: (CommonWithPicEditTextDialog) -> Unit) = apply { this.listener = listener }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(activity).setTitle(title).setMessage(tipsHint).setView(editText)
            .setPositiveButton("确定", null).setNegativeButton("取消", null).create()
            .apply { setCanceledOnTouchOutside(outSideCancelEnable) }

    override fun onStart() {
        super.onStart()
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { listener?.invoke(this) }
    }

    companion object {
        fun newInstance(
            title: String,
            cancelEnable: Boolean,
            outSideCancelEnable: Boolean,
            maxTipsInputLength: Int,
            editHint: String,
            tipsHint: String,
            isShowSeekPwdTips: Boolean,
            context: Context
        ) = CommonWithPicEditTextDialog().apply {
            this.title = title
            this.tipsHint = tipsHint
            this.outSideCancelEnable = outSideCancelEnable
            isCancelable = cancelEnable
            editText = EditText(context).apply {
                hint = editHint
                filters = arrayOf(InputFilter.LengthFilter(maxTipsInputLength))
            }
        }
    }
}
