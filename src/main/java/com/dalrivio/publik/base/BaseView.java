package com.dalrivio.publik.base;

/**
 * View side of a presenter: shows that its data is loading.
 */
public interface BaseView {
    void showLoading();
}
