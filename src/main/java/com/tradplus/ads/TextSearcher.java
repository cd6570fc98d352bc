/*
 * Runs keyword-driven recognition on a local audio file through Audio2TextModel, which is built
 * with the current access and refresh tokens, and reports the resulting text nodes to an
 * AsrListener. A non-empty node list counts as success. A null result or an empty list reports
 * failure with the message.
 */
package com.tradplus.ads;

import android.content.Context;

import com.pelvovik.model.TextNode;
import com.pelvovik.model.bean.FindText;

import java.util.List;

public class TextSearcher implements AsrEngine {
    private final String keyword;
    private Audio2TextModel searchClient;

    public TextSearcher(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void start(Context context, AsrListener listener, String localFilePath) {
        searchClient = new Audio2TextModel(TokenManager.getAccessToken(), TokenManager.getRefreshToken());
        searchClient.setEngineModel(keyword);
        searchClient.startRecognition(localFilePath, (text, msg) -> notifyResult(listener, text, msg));
    }

    private void notifyResult(AsrListener listener, FindText text, String msg) {
        if (listener != null) {
            List<TextNode> textNodeList = text != null ? text.getTextNode() : null;
            if (textNodeList != null && textNodeList.size() > 0) {
                listener.onSuccess(textNodeList);
            } else {
                listener.onFailed(msg);
            }
            // The client is released only when a listener was given; once it is released, cancel
            // does nothing.
            searchClient = null;
        }
    }

    @Override
    public void cancel() {
        if (searchClient != null) {
            searchClient.cancel();
            searchClient = null;
        }
    }
}
