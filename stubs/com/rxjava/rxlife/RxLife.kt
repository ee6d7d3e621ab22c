// Stand-in for the unserved RxLife library (com.rxjava.rxlife.RxLife): `observable.to(RxLife.toMain(owner))` delivers
// results on the main thread and disposes the subscription when the LifecycleOwner is destroyed.
package com.rxjava.rxlife

import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.ObservableConverter

object RxLife {

    @JvmStatic
    fun <T> toMain(owner: LifecycleOwner): ObservableConverter<T, ObservableLife<T>> =
        ObservableConverter { upstream -> ObservableLife(upstream.observeOn(AndroidSchedulers.mainThread()), owner) }
}
