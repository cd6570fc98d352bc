package com.pelvovik.model.template;

/**
 * Whether a step of writing or reading a template went well; when not, why.
 */
public class ResultInfo {
    private final String failMessage;

    /**
     * A success.
     */
    public ResultInfo() {
        failMessage = null;
    }

    /**
     * A failure, with what failed.
     */
    public ResultInfo(String failMessage) {
        this.failMessage = failMessage == null ? "" : failMessage;
    }

    public boolean isFail() {
        return failMessage != null;
    }

    @Override
    public String toString() {
        return isFail() ? "fail: " + failMessage : "ok";
    }
}
