package com.pelvovik.api;

import com.pelvovik.model.TextNode;

import java.util.ArrayList;

/**
 * Hears the texts recognised from speech.
 */
public interface TextCallback {

    /**
     * @param nodes the lines recognised, with their times
     */
    void onSuccess(ArrayList<TextNode> nodes);

    void onFailed(String message);
}
