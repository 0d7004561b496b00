/* Stand-in for the camera SDK's image loading: decodes the local image file into the view. */
package com.tplink.smbcloudbizcommon

import android.graphics.BitmapFactory
import android.widget.ImageView

object TPGlideUtils {
    fun loadImageWithOutCache(imageView: ImageView, path: String) {
        imageView.setImageBitmap(BitmapFactory.decodeFile(path))
    }
}
