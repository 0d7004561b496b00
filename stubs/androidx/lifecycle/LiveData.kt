/*
 * Stand-in for androidx LiveData and Observer (served only as AARs): each value set reaches the observers
 * whose owner is not destroyed.
 */
package androidx.lifecycle

fun interface Observer<T> {
    fun onChanged(value: T)
}

open class LiveData<T> {
    private val observers = mutableListOf<Pair<LifecycleOwner, Observer<in T>>>()

    fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        observers += owner to observer
    }

    internal fun setValue(value: T) {
        observers.filter { it.first.lifecycle.currentState != Lifecycle.State.DESTROYED }
            .forEach { it.second.onChanged(value) }
    }
}
