/*
 * Pad variant of the cover root fragment: a factory with empty arguments plus a pad-specific
 * layout; the rest comes from CoverRootBaseFragment.
 */
package com.pelvovik.fragment.cover;

import android.os.Bundle;

import com.pelvovik.R;

public class PadCoverRootFragment extends CoverRootBaseFragment {
    public static PadCoverRootFragment newInstance() {
        Bundle args = new Bundle();
        PadCoverRootFragment fragment = new PadCoverRootFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    int getLayoutId() {
        return R.layout.vemultitrack_fragment_cover_layout_pad;
    }
}
