/*
 * Stand-in for the uni-app host's component API: the host mounts a component (its host view comes from
 * initComponentHostView), sets props by their UniComponentProp name and passes the page's lifecycle on.
 */
package io.dcloud.feature.uniapp.ui.component

import android.content.Context
import android.view.View
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class UniComponentProp(val name: String)

open class AbsVContainer<T : View>

abstract class UniComponent<T : View>(
    instance: UniSDKInstance?,
    parent: AbsVContainer<*>?,
    basicComponentData: AbsComponentData<*>?
) {
    val mUniSDKInstance: UniSDKInstance = instance!!

    val context: Context
        get() = mUniSDKInstance.context

    val hostView: T by lazy { initComponentHostView(context) }

    protected abstract fun initComponentHostView(context: Context): T

    fun setProperty(name: String, value: Any) {
        javaClass.methods.first { it.getAnnotation(UniComponentProp::class.java)?.name == name }.invoke(this, value)
    }

    open fun onActivityResume() {}

    open fun onActivityPause() {}

    open fun onActivityDestroy() {}
}
