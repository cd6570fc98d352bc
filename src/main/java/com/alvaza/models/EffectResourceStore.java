/*
 * Lets an object hold one opaque data value through a setter and getter.
 */
package com.alvaza.models;

public interface EffectResourceStore {
    void setData(Object object);

    Object getData();
}
