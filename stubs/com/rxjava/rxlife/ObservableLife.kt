// Stand-in for the unserved RxLife library (com.rxjava.rxlife.ObservableLife): subscribes and disposes the
// subscription on the owner's ON_DESTROY (at once if the owner is already destroyed).
package com.rxjava.rxlife

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

class ObservableLife<T> internal constructor(
    private val upstream: Observable<T>,
    private val owner: LifecycleOwner
) {

    fun subscribe(onNext: Consumer<in T>): Disposable = bind(upstream.subscribe(onNext))

    fun subscribe(onNext: Consumer<in T>, onError: Consumer<in Throwable>): Disposable =
        bind(upstream.subscribe(onNext, onError))

    /**
     * The observer stays registered until ON_DESTROY even after the stream has ended, while RxLife
     * also removes it when the stream completes or fails.
     */
    private fun bind(disposable: Disposable): Disposable {
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            disposable.dispose()
            return disposable
        }
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    lifecycle.removeObserver(this)
                    disposable.dispose()
                }
            }
        })
        return disposable
    }
}
