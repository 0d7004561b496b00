/* Stand-in for the uni-app host's callback that carries a result back to JS. */
package io.dcloud.feature.uniapp.bridge

fun interface UniJSCallback {
    fun invoke(data: Any)
}
