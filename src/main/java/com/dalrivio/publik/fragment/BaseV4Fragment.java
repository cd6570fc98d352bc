/*
 * A lighter base on EventFragment that keeps the activity context from onCreate and a rootView set
 * by subclasses. findView, $ and findViewById call rootView directly, so they throw before it is
 * assigned, whereas findViewOrNull returns null then.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.synerel.base.EventFragment;

public class BaseV4Fragment extends EventFragment {
    protected Context context;
    protected String tag = "BaseV4Fragment";
    protected String fragmentName = toString();
    protected View rootView;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = getActivity();

    }


    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public <T extends View> T $(int id) {
        return rootView.findViewById(id);
    }

    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    public View findViewOrNull(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        return null;
    }

}
