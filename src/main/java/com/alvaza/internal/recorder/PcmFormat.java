/*
 * Pairs an id, which the recorder divides buffer bytes by, with the value it passes to AudioRecord
 * as the encoding.
 */
package com.alvaza.internal.recorder;

enum PcmFormat {
	PCM_8BIT(1, 3), PCM_16BIT(2, 2);

	private int id;
	private int bytesPerSample;

	PcmFormat(int id, int bytesPerSample) {
		this.id = id;
		this.bytesPerSample = bytesPerSample;
	}

	public int getId() {
		return id;
	}

	public int getBytesPerSample() {
		return bytesPerSample;
	}

}
