/*
 * Fragment base that injects its Dagger dependencies in onCreate and clears a shared
 * CompositeDisposable in onDestroy, so subscriptions subclasses add end with the fragment.
 */
package com.valvaria.dotrace.base

import android.os.Bundle
import android.support.v4.app.Fragment
import dagger.android.support.AndroidSupportInjection
import io.reactivex.disposables.CompositeDisposable

open class BaseFragment : Fragment() {

    val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        AndroidSupportInjection.inject(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // clear, unlike dispose, leaves the container usable for later adds.
        disposable.clear()
    }
}
