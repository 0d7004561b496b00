/* Stand-in for the camera SDK's title bar: a left image, a centre text, a right text and a divider. */
package com.tplink.smbcloudbizcommon

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class TitleBar(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val leftImage = ImageView(context)
    private val centerText = TextView(context).apply { textSize = 17f }
    private val rightText = TextView(context).apply { setPadding(24, 0, 24, 0) }
    private val divider = View(context).apply { setBackgroundColor(Color.LTGRAY) }

    init {
        addView(leftImage, LayoutParams(-2, -1, Gravity.START))
        addView(centerText, LayoutParams(-2, -2, Gravity.CENTER))
        addView(rightText, LayoutParams(-2, -2, Gravity.END or Gravity.CENTER_VERTICAL))
        addView(divider, LayoutParams(-1, 1, Gravity.BOTTOM))
    }

    fun updateBackgroundResource(resId: Int) = setBackgroundResource(resId)

    fun updateLeftImage(resId: Int, listener: OnClickListener) {
        leftImage.setImageResource(resId)
        leftImage.setOnClickListener(listener)
    }

    fun updateDividerVisibility(visibility: Int) {
        divider.visibility = visibility
    }

    fun updateCenterText(text: String, color: Int) {
        centerText.text = text
        centerText.setTextColor(color)
    }

    fun updateRightText(text: String, color: Int, listener: OnClickListener) {
        rightText.text = text
        rightText.setTextColor(color)
        rightText.setOnClickListener(listener)
    }
}
