package com.valvaria.dotrace.extension

import android.text.Editable
import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun String.toEditable(): Editable = Editable.Factory.getInstance().newEditable(this)
