/*
 * Concrete PipTextRootBaseFragment whose own code only packs its arguments into a Bundle and names
 * its layout resource.
 */
package com.pelvovik.fragment.pipText;

import android.os.Bundle;

import com.pelvovik.R;
import com.pelvovik.model.CollageInfo;

public class PipTextFragment extends PipTextRootBaseFragment {

    public static PipTextFragment newInstance(CollageInfo collectionsItem, boolean edit) {
        Bundle args = new Bundle();
        // These argument keys are plain strings, so any code reading them must use the same
        // spelling.
        args.putParcelable("intent_extra_collections", collectionsItem);
        args.putBoolean("edit", edit);
        PipTextFragment fragment = new PipTextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.vemultitrack_fragment_pip_text_layout;
    }
}
