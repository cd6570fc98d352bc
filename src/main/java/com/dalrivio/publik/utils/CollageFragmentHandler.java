/*
 * Swaps a content view for a fragment hosted in a separate container, and back again. showFragment
 * hides the content view, reveals the container, replaces whatever fragment sits in the given
 * container id and remembers the new fragment. hideFragment removes that remembered fragment,
 * collapses the container and brings the content view back with a slide-in animation, telling the
 * caller when it ends. Both methods share currentFragment, so hideFragment only removes something
 * after a showFragment call.
 */
package com.dalrivio.publik.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.FragmentSwitchListener;

public class CollageFragmentHandler implements FragmentSwitchListener {

    private ViewGroup fragmentContainer;
    private View contentView;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private String tag = "VideoEditCollageHandler";

    public CollageFragmentHandler(View contentView, ViewGroup fragmentContainer, FragmentManager fragmentManager) {
        this.contentView = contentView;
        this.fragmentContainer = fragmentContainer;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void showFragment(int fragmentId, Fragment fragment) {
        currentFragment = fragment;

        // INVISIBLE keeps the content view's layout space while the container is shown on top.
        contentView.setVisibility(View.INVISIBLE);
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(fragmentId, fragment);
        // Commits even after the host has saved its state; such a transaction can be lost on
        // restore instead of throwing.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void hideFragment(AnimationEndCallback callback) {
        // With no prior showFragment there is nothing to remove, but the views are still reset and
        // the animation still runs.
        if (currentFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(currentFragment);
            transaction.commitAllowingStateLoss();
        }

        // GONE, unlike INVISIBLE in showFragment, also frees the container's layout space.
        fragmentContainer.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(contentView.getContext(), R.anim.editor_preview_slide_in);
        // The callback is used without a null check, so callers must pass a non-null one.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Called once the slide-in animation has ended.
                callback.onAnimationComplete();
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        contentView.startAnimation(animation);
    }
}
