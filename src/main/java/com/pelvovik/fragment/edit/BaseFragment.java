/*
 * Shared base for the editor's panel fragments: it keeps the inflated rootView, the host Activity
 * as context, and an isActive flag that follows creation, hiding and destruction. On attach to an
 * EditorHost whose getContainer() is null, it removes itself unless removeIfNoContainer is false.
 * Subclasses look up views through $ or findView, show messages through the toast helpers, and
 * override onBackPressed, which returns 0 by default.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.listener.EditorHost;
import com.pelvovik.utils.DialogToastUtils;

public class BaseFragment extends Fragment {
    /**
     * Assigned by subclasses in onCreateView; $ and setViewVisibility depend on it.
     */
    protected View rootView;
    /**
     * Null until onCreate, where it is set to the activity.
     */
    protected Context context;
    protected String fragmentTag = "baseFragment";
    /**
     * Set from the default toString when the instance is built.
     */
    protected String fragmentId = toString();
    /**
     * True from onCreate until onDestroy, and false while hidden.
     */
    protected boolean isActive = false;
    protected boolean removeIfNoContainer = true;
    protected boolean isLoaded = false;
    /**
     * Remove Fragment
     */
    private void removeFragment() {
        if(getActivity() != null) {
            FragmentManager fragmentManager = getFragmentManagerSafe();
            if (fragmentManager == null)
                return;

            // Committing while allowing state loss lets removal proceed even after the activity
            // has saved its state.
            FragmentTransaction localFragmentTransaction = fragmentManager.beginTransaction();
            localFragmentTransaction.remove(this);
            localFragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Gets the interface view
     */
    public <T extends View> T $(int viewId) {
        // Throws NullPointerException if called before rootView is inflated.
        return rootView.findViewById(viewId);
    }

    /**
     * The panels' other name for {@link #$(int)}.
     */
    public <T extends View> T findView(int viewId) {
        return $(viewId);
    }

    public FragmentManager getFragmentManagerSafe() {
        FragmentManager manager = getParentFragmentManager();
        // Falls back to the activity's manager when no parent manager is returned.
        return manager != null ? manager : requireActivity().getSupportFragmentManager();
    }

    protected void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void showAlert(String msg) {
        DialogToastUtils.showToastSafe(getContext(), "", msg, Toast.LENGTH_SHORT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EditorHost) {
            // This check runs inside onAttach, so subclasses that call super.onAttach may already
            // be queued for removal when their own code runs.
            if (removeIfNoContainer && ((EditorHost) context).getContainer() == null) {
                removeFragment();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        isActive = true;
    }

    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isActive = !hidden;
    }

    protected void onToast(@StringRes int id) {
        DialogToastUtils.showToastRes(getContext(), 0, id, Toast.LENGTH_SHORT);
    }

    public void setViewVisibility(int id, boolean isVisible) {
        // Example: setViewVisibility(id, false) hides the view with GONE and without animation,
        // since anim is 0.
        setViewVisibility(id, isVisible ? View.VISIBLE : View.GONE, 0);
    }

    protected void onToast(String msg) {
        DialogToastUtils.showToast(getContext(), "", msg, Toast.LENGTH_SHORT);
    }

    protected void setViewVisibility(int id, int visibility, int anim) {
        View view = $(id);
        if (view != null) {
            // Any running animation is cleared first, so a new state is never overridden by an
            // older animation.
            view.clearAnimation();
            // The animation is loaded only when the visibility actually changes and a resource id
            // is given.
            if (anim > 0 && (view.getVisibility() != visibility)) {
                view.setAnimation(AnimationUtils.loadAnimation(getContext(), anim));
            }
            view.setVisibility(visibility);
        }
    }

    public int onBackPressed() {
        // Default result; the subclasses shown return -1.
        return 0;
    }

    public void resetView(){

    }

}
