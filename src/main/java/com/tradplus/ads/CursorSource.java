/*
 * Package-private interface that returns a Cursor for a queried Uri.
 */
package com.tradplus.ads;

import android.database.Cursor;
import android.net.Uri;

interface CursorSource {
    Cursor query(Uri uri);
}
