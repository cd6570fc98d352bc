/*
 * Contract for an effect exposing an id, a color and a duration.
 */
package com.alvaza.models.customfilter;

public interface IEffect {

	int getId();
    int getColor();
    float getDuration();
}
