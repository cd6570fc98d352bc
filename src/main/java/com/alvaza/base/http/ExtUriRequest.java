package com.alvaza.base.http;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A POST request: the URI and either form parameters or a JSON text body.
 */
public class ExtUriRequest {

    private final String uri;
    private final List<NameValuePair> params;
    private final String content;

    public ExtUriRequest(String uri, NameValuePair... params) {
        this.uri = uri;
        this.params = params == null ? new ArrayList<NameValuePair>() : new ArrayList<>(Arrays.asList(params));
        this.content = null;
    }

    public ExtUriRequest(String uri, String content) {
        this.uri = uri;
        this.params = new ArrayList<>();
        this.content = content;
    }

    public String getUri() {
        return uri;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    /** @return the text body, or null for a form request */
    public String getContent() {
        return content;
    }
}
