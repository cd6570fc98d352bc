package com.synerel.model;

/**
 * One named value of an analytics event.
 */
public class KV {
    public final String key;
    public final String value;

    public KV(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
