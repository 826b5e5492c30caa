/*
 * A property delegate whose value may be set exactly once: reading it before the first set, or
 * setting it a second time, throws IllegalStateException.
 */
package com.lannovia.exhibition.app

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class NotNullSingleValueVar<T> : ReadWriteProperty<Any?, T> {
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
            value ?: throw IllegalStateException("single value not initialized")

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // Assigning null leaves the slot empty, so a later set still succeeds.
        this.value = if (this.value == null) value else throw IllegalStateException(
            "single value already initialized"
        )
    }
}
