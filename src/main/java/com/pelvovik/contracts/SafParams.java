/*
 * Document picker options: the MIME types to offer and whether several files may be picked at
 * once.
 */
package com.pelvovik.contracts;

public class SafParams {
    String[] mimeTypes;
    boolean allowMultiple = false;

    public SafParams(String[] mimeTypes, boolean allowMulit){
        this.mimeTypes = mimeTypes;
        this.allowMultiple = allowMulit;
    }

}
