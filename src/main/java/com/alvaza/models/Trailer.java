/*
 * Holds the path of an opening or closing clip together with its duration and fade duration.
 */
package com.alvaza.models;

public class Trailer {

	private String path;
	/**
	 * Both durations are stored as given, with no range check.
	 */
	private float trailerDuration, fadeDuration;

	/**
	 * 
	 * @param path
	 *            片头片尾路径
	 * @param duration
	 *            时长
	 */
	public Trailer(String path, float duration) {
		// Fade duration defaults to 0.
		this(path, duration, 0);
	}

	public Trailer(String path, float trailerDuration, float fadeDuration) {
		super();
		this.path = path;
		this.trailerDuration = trailerDuration;
		this.fadeDuration = fadeDuration;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public float getTrailerDuration() {
		return trailerDuration;
	}

	public void setTrailerDuration(float trailerDuration) {
		this.trailerDuration = trailerDuration;
	}

	public float getFadeDuration() {
		return fadeDuration;
	}

	public void setFadeDuration(float fadeDuration) {
		this.fadeDuration = fadeDuration;
	}

}
