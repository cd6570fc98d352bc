/*
 * Hosts the simplified tools grid. It attaches to a host that must implement Callback, inflates
 * its layout, and fills a RecyclerView through SmallFunctionsAdapter with LiteFunctionMenus
 * entries. It then forwards each tapped item's name to the host.
 */
package com.pro.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.pelvovik.base.BaseV4Fragment
import com.pelvovik.listener.GenericCallback
import com.ve.demo.Callback
import com.ve.demo.MenuBean
import com.ve.demo.R
import com.ve.demo.databinding.ProFragmentFunLayoutBinding

/**
 * 简化后的功能页面
 */
class LiteFunctionsFragment : BaseV4Fragment() {

    companion object{
        @JvmStatic
        fun newInstance(): LiteFunctionsFragment {
            val fragment =
                LiteFunctionsFragment()
            val bundle = Bundle()
            // The bundle stays empty; nothing in this class reads arguments.
            fragment.arguments = bundle
            return fragment
        }
    }
    private var callback :Callback? = null
    private var binding :ProFragmentFunLayoutBinding?= null

    private fun onItemClick(position: Int, menuBean: MenuBean) {
        // Only the bean's name reaches the host, so the receiver tells items apart by name, not by
        // position.
        callback?.onClickLite(menuBean.name)
    }

    private fun initView() {
        // Returns early if the binding is gone, so this must run after inflation in onCreateView.
        val binding = binding?:return
        val rvData = binding.rvData
        val adapter = SmallFunctionsAdapter()
        adapter.setMenuBeans(LiteFunctionMenus.buildLiteMenus(requireContext()))
        adapter.setListener(GenericCallback<MenuBean>{position,data->
            onItemClick(position,data)
        })
        rvData.adapter = adapter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException when the host does not implement Callback.
        callback = context as Callback
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ProFragmentFunLayoutBinding.inflate(inflater, container, false)
        binding?.tvTitle?.setText(R.string.utils)
        // Runs after the binding is assigned; the adapter and its labels are rebuilt each time the
        // view is recreated.
        initView()
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the views be collected while the fragment instance lives on,
        // such as on the back stack.
        binding = null
    }
}
