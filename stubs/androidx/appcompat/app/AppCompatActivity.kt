/*
 * Stand-in for androidx AppCompatActivity (served only as an AAR): an Activity that is a LifecycleOwner
 * whose Lifecycle follows the activity's own callbacks.
 */
package androidx.appcompat.app

import android.app.Activity
import android.app.FragmentManager
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

open class AppCompatActivity : Activity(), LifecycleOwner {

    private val registry = object : Lifecycle() {
        var state = State.INITIALIZED
        val observers = mutableListOf<LifecycleEventObserver>()

        override val currentState: State
            get() = state

        // Unlike androidx LifecycleRegistry, which takes any LifecycleObserver and replays the
        // events up to the current state, this stub accepts only LifecycleEventObserver (others
        // throw ClassCastException) and replays nothing.
        override fun addObserver(observer: LifecycleObserver) {
            observers += observer as LifecycleEventObserver
        }

        override fun removeObserver(observer: LifecycleObserver) {
            observers -= observer as LifecycleEventObserver
        }

        fun handle(event: Event) {
            state = event.targetState
            observers.toList().forEach { it.onStateChanged(this@AppCompatActivity, event) }
        }
    }

    override val lifecycle: Lifecycle
        get() = registry

    @Suppress("DEPRECATION")
    val supportFragmentManager: FragmentManager
        get() = fragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registry.handle(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        registry.handle(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        registry.handle(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        registry.handle(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        registry.handle(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroy() {
        registry.handle(Lifecycle.Event.ON_DESTROY)
        super.onDestroy()
    }
}
