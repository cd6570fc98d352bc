package com.tradplus.ads;

import com.pelvovik.model.TextNode;

import java.util.List;

/**
 * Result of an AsrEngine run.
 */
public interface AsrListener {

    void onSuccess(List<TextNode> nodes);

    void onFailed(String msg);
}
