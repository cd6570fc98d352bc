package com.pelvovik.model;

/** A server-side switch for a feature (e.g. "edge_tts"): its name and status (1 on). */
public class FunctionInfo {

    private final String name;
    private final int status;

    public FunctionInfo(String name, int status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public boolean enable() {
        return status == 1;
    }
}
