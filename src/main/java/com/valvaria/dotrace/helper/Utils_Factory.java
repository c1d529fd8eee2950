/*
 * Dagger factory for Utils with no dependencies, so one shared instance serves every create() call
 * while get() builds a new Utils each time.
 */
package com.valvaria.dotrace.helper;

import dagger.internal.Factory;

public final class Utils_Factory implements Factory<Utils> {

    private static final Utils_Factory INSTANCE = new Utils_Factory();

    @Override
    public Utils get() {
        return new Utils();
    }
    public static Utils_Factory create() {
        return INSTANCE;
    }

}
