/*
 * Holds its view through a WeakReference, so hasView turns false once the view is collected or
 * clearView runs.
 */
package com.dalrivio.publik.presenter;

import java.lang.ref.WeakReference;

public class BasePresenter<V> {

    protected WeakReference<V> view;

    public void setView(V view) {
        this.view= new WeakReference<>(view);
    }

    public void clearView() {
        view.clear();
    }


    public boolean hasView() {
        return view.get()!=null;
    }
}
