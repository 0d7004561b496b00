/* Stand-in for the uni-app host's module base: the host sets the page instance before JS calls it. */
package io.dcloud.feature.uniapp.common

import io.dcloud.feature.uniapp.UniSDKInstance

open class UniModule {
    lateinit var mUniSDKInstance: UniSDKInstance
}
