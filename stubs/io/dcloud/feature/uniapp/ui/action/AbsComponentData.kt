/* Stand-in for the uni-app host's component data; this host keeps none. */
package io.dcloud.feature.uniapp.ui.action

open class AbsComponentData<T>
