/*
 * Builder collects a context, mime type, chooser title, file uri and an optional target component,
 * and build copies them into final fields. shareBySystem turns them into one ACTION_SEND intent
 * carrying the uri as its stream with read permission granted. With both component names set, the
 * intent goes straight to that activity; otherwise it is wrapped in a chooser.
 */
package com.ve.demo.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Shares one file through Android's share sheet, or straight to one app's share screen when a
 * component is given. Built with {@link Builder}.
 */
public class Share2 {
    private final Context context;
    private final String contentType;
    private final String title;
    private final Uri shareFileUri;
    private final String componentPackageName;
    private final String componentClassName;

    private Share2(Builder builder) {
        context = builder.context;
        contentType = builder.contentType;
        title = builder.title;
        shareFileUri = builder.shareFileUri;
        componentPackageName = builder.componentPackageName;
        componentClassName = builder.componentClassName;
    }

    /**
     * Starts the share; nothing happens without a file to share.
     */
    public void shareBySystem() {
        if (shareFileUri == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        // An empty type, as when setContentType was given null or "", falls back to the generic
        // file type.
        share.setType(TextUtils.isEmpty(contentType) ? ShareContentType.FILE : contentType);
        share.putExtra(Intent.EXTRA_STREAM, shareFileUri);
        // Lets the receiving app open a content uri, such as one from FileUtil, without holding a
        // permission of its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent intent = share;
        // Both names are needed; with only one set, the chooser is shown instead.
        if (!TextUtils.isEmpty(componentPackageName) && !TextUtils.isEmpty(componentClassName)) {
            share.setComponent(new ComponentName(componentPackageName, componentClassName));
        } else {
            // From here on, intent is the chooser rather than share, so the new-task flag below
            // goes on the chooser.
            intent = Intent.createChooser(share, title);
        }
        // Starting an activity from a context that is not an activity, such as the Application,
        // needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static class Builder {
        private final Context context;
        /**
         * The generic file type stays in place unless setContentType replaces it.
         */
        private String contentType = ShareContentType.FILE;
        private String title;
        private Uri shareFileUri;
        private String componentPackageName;
        private String componentClassName;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentType(@ShareContentType String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setShareToComponent(String packageName, String className) {
            this.componentPackageName = packageName;
            this.componentClassName = className;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
