/* Stand-in for the camera SDK's time formatting. */
package com.tplink.smbcloudbizcommon

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TPTransformUtil {
    fun getSimpleDateFormatInGMT8(pattern: String): SimpleDateFormat =
        SimpleDateFormat(pattern, Locale.CHINA).apply { timeZone = TimeZone.getTimeZone("GMT+8") }

    fun getTimeStringFromUTCLong(format: SimpleDateFormat, utcMillis: Long): String = format.format(Date(utcMillis))
}
