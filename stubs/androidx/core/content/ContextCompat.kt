/* Stand-in for androidx ContextCompat (served only as an AAR): the platform calls it wraps. */
package androidx.core.content

import android.content.Context

object ContextCompat {
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)

    @JvmStatic
    fun getColor(context: Context, id: Int): Int = context.getColor(id)
}
