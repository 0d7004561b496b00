/*
 * Stand-in for the uni-app host's page instance: it holds the page's context and hands global events on
 * to the page's JS-side listener.
 */
package io.dcloud.feature.uniapp

import android.content.Context

class UniSDKInstance(val context: Context) {
    var globalEventListener: ((eventName: String, params: Map<String, Any>) -> Unit)? = null

    fun fireGlobalEventCallback(eventName: String, params: Map<String, Any>) {
        globalEventListener?.invoke(eventName, params)
    }
}
