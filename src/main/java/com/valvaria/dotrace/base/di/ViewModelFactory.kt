/*
 * A Dagger ViewModel factory that ignores the requested class and returns whatever view model its
 * injected lazy provider holds.
 */
package com.valvaria.dotrace.base.di

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import dagger.Lazy

import javax.inject.Inject

class ViewModelFactory<out V : ViewModel>
@Inject constructor(private val viewModel: Lazy<V>) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Dagger's Lazy keeps the instance it first creates, so repeated calls get the same view
        // model, and a mismatched modelClass fails with ClassCastException at the caller.
        return viewModel.get() as T
    }
}
