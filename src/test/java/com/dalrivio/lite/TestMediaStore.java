package com.dalrivio.lite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A test's media store: a subclass answers query with the test's rows; nothing is written to it. */
public abstract class TestMediaStore extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
