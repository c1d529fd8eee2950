/*
 * Declares no bindings, so including it in AppModule adds nothing to the graph.
 */
package com.valvaria.dotrace.base.di.module

import dagger.Module

@Module
class NetworkModule
