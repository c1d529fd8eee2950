package com.valvaria.dotrace.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import dagger.android.AndroidInjection
import io.reactivex.disposables.CompositeDisposable

open class BaseActivity : AppCompatActivity() {

    val disposable = CompositeDisposable()

    /**
     * Injection happens before super.onCreate, so injected fields are ready for the subclass's
     * onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.clear()
    }
}
