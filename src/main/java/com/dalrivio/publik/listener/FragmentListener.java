package com.dalrivio.publik.listener;

import androidx.fragment.app.Fragment;

/**
 * 当Fragment被选中侦听器
 */
public interface FragmentListener {
    /**
     * 所选内容
     *
     * @param index
     * @param selectedFragment
     */
    void onFragmentSelected(int index, Fragment selectedFragment);
}
