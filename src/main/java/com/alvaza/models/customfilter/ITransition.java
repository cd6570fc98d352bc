/*
 * Contract for a transition exposing an id and its transition type.
 */
package com.alvaza.models.customfilter;

import com.alvaza.models.TransitionType;

public interface ITransition {

	int getId();
	TransitionType getTransitionType();
}
