/*
 * Shows up to 16 menu entries in 16 fixed button slots and forwards each tap to the host's
 * Callback. The list arrives as a Parcelable array in the arguments under "data_list" and is read
 * back in onAttach. That read has to happen before onCreateView runs initView. Slots beyond the
 * list's length are made invisible instead of bound.
 */
package com.pro.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelvovik.base.BaseV4Fragment
import com.ve.demo.Callback
import com.ve.demo.MenuBean
import com.ve.demo.databinding.FragmentSmallFunctionsLayoutBinding
import com.ve.demo.ui.MenuView

/**
 * 简化后的功能页面
 */
class SmallFunctionsFragment : BaseV4Fragment() {

    private var menuBeans: java.util.ArrayList<MenuBean>? = null

    companion object{
        @JvmStatic
        fun newInstance( list:java.util.ArrayList<MenuBean>?): SmallFunctionsFragment {
            val fragment =
                SmallFunctionsFragment()
            val bundle = Bundle()
            // The key must match the one read in onAttach; putParcelableArrayList requires
            // MenuBean to be Parcelable.
            bundle.putParcelableArrayList("data_list",list)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun onMenuClick(menuView: MenuView) {
        // The host gets the MenuView's name, not the slot index.
        callback.onMenu(menuView.name)
    }
    private fun bindMenuView(menuView:MenuView,menuBean: MenuBean){
        menuView.setDrawables(menuBean.coverId)
        menuView.setText(menuBean.name)
    }

    private fun initView() {
        val arr = mutableListOf(binding?.btn1,binding?.btn2,binding?.btn3,binding?.btn4,binding?.btn5
            ,binding?.btn6,binding?.btn7,binding?.btn8,binding?.btn9,binding?.btn10,
            binding?.btn11,binding?.btn12,binding?.btn13,binding?.btn14,binding?.btn15,binding?.btn16)
        val count = 16
        for (i in 0 until count) {
            // Same as i < size. With 10 beans, slots 0 to 9 are bound and slots 10 to 15 are
            // hidden; beans past the sixteenth are never shown.
            if (i<=(menuBeans!!.size-1)) {
                val menuView = arr[i]
                if (menuView != null) {
                    bindMenuView(menuView,menuBeans!![i])
                    menuView.setOnClickListener {
                        onMenuClick(menuView)
                    }
                }
            } else {
                // INVISIBLE keeps the empty slot's space, so the bound buttons stay where the
                // layout places them.
                arr[i]?.visibility = View.INVISIBLE
            }
        }
    }
    private lateinit var callback: Callback
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement Callback; the lateinit callback
        // is set here, before any click can fire.
        callback = context as Callback
        menuBeans = arguments?.getParcelableArrayList("data_list")
    }
    private var binding: FragmentSmallFunctionsLayoutBinding? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSmallFunctionsLayoutBinding.inflate(inflater, container, false)

        initView()
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
