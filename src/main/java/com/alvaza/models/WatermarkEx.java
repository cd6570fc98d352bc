/*
 * Media object type whose constructors each pass their arguments straight to MediaObject, adding
 * no fields.
 */
package com.alvaza.models;

import android.content.Context;

import com.alvaza.exception.InvalidArgumentException;

public class WatermarkEx extends MediaObject {
	public WatermarkEx(String _filepath) throws InvalidArgumentException {
		super(_filepath);
	}

	public WatermarkEx(Context _context, String _filepath)
			throws InvalidArgumentException {
		super(_context, _filepath);
	}

	public WatermarkEx(MediaObject _mediaObject) {
		super(_mediaObject);
	}

	/**
	 * Relies on MediaObject's no-argument constructor.
	 */
	public WatermarkEx() {
	}
}
