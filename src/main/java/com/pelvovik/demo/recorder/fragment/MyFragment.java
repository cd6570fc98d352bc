package com.pelvovik.demo.recorder.fragment;

import androidx.fragment.app.Fragment;

/**
 * The recorder's "My" page. The screen holds a field for it but the tab only tells that the page
 * is not there yet, so it has no content of its own.
 */
public class MyFragment extends Fragment {
}
