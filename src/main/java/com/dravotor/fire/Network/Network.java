/*
 * A runtime method annotation that NetworkManager finds by reflection. Its netType decides which
 * connectivity changes reach the annotated method.
 */
package com.dravotor.fire.Network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method(NetType) of a registered object that NetworkManager calls on connectivity changes. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Network {
    /**
     * NetworkManager.onReceive compares this with the current NetType, and AUTO matches every
     * change.
     */
    NetType netType();
}
