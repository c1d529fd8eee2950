/*
 * RecyclerView adapter base in which subclasses pick a layout per item and build the holder for
 * it. The layout resource id doubles as the view type, so onCreateViewHolder inflates the view
 * type directly. Clicks that subclasses report through performClick reach subscribers of
 * observeClickListener.
 */
package com.valvaria.dotrace.base

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

abstract class BaseAdapter<T>(private var listItems: List<T?> = emptyList()) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val clickListenerPublishSubject = PublishSubject.create<T>()

    fun observeClickListener(): Observable<T> {
        return clickListenerPublishSubject
    }

    /**
     * A null item emits nothing, and the subject delivers only to subscribers present at that
     * moment.
     */
    fun performClick(data: T?) {
        data?.let {
            clickListenerPublishSubject.onNext(it)
        }
    }

    fun setItems(listItems: List<T?>) {
        this.listItems = listItems
        // Redraws the whole list with no diffing.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(viewType, parent, false)
        return getViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Unchecked cast, so every holder must implement Binder or this throws ClassCastException.
        val binder = holder as Binder<T>
        binder.bind(listItems[position])
    }

    override fun getItemCount(): Int = listItems.size

    override fun getItemViewType(position: Int): Int {
        return getLayoutId(position, listItems[position])
    }

    /**
     * Needs to be overridden by children to return item layout resource id
     */
    protected abstract fun getLayoutId(position: Int, data: T?): Int

    /**
     * Children return the view holder for the inflated item view.
     */
    abstract fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder

    interface Binder<in T> {
        fun bind(data: T?)
    }
}
