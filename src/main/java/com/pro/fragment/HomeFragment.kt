/*
 * Builds the home screen: a record/photo button, a create-video button, and a ViewPager2 of
 * small-function menu pages. onAttach stores the host activity as the Callback that receives menu
 * taps. onViewCreated splits the menus from SmallFunctionMenus into lists of 16 and gives the
 * pager an adapter built from the first list.
 */
package com.pro.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.ve.demo.Callback
import com.ve.demo.MenuBean
import com.ve.demo.R
import com.ve.demo.databinding.ProHomePageLayoutBinding
import com.ve.proxy.MainActivity
import com.dalrivio.publik.fragment.BaseV4Fragment

class HomeFragment : BaseV4Fragment() {
    /**
     * Nullable and set to null in onDestroyView, so the fragment does not hold views after they
     * are destroyed; every use goes through ?. accordingly.
     */
    private var binding: ProHomePageLayoutBinding? = null
    /**
     * Set in onAttach by casting the context, so a host that does not implement Callback throws
     * ClassCastException there.
     */
    private lateinit var callback: Callback
    private val firstPageMenus = ArrayList<MenuBean>()
    private val secondPageMenus = ArrayList<MenuBean>()
    private val thirdPageMenus = ArrayList<MenuBean>()
    private var pagerAdapter: MenuPagerAdapter? = null
    private val viewCache:MutableMap<Int,View> = mutableMapOf()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as Callback
    }

    /**
     * Clears first so that a repeated onViewCreated does not append duplicates. Example: 40 menus
     * put indexes 0–15 in the first list, 16–31 in the second and 32–39 in the third; any index
     * from 48 up falls outside every range and is added to none.
     */
    private fun loadMenus() {
        firstPageMenus.clear()
        secondPageMenus.clear()
        thirdPageMenus.clear()
        //小功能
        val menus = SmallFunctionMenus.buildSmallMenus(requireContext())
        val length = menus.size
        for (i in 0 until length) {
            val menu = menus[i]
            when (i) {
                in 0 until 16 -> {
                    firstPageMenus.add(menu)
                }
                in 16 until 32 -> {
                    secondPageMenus.add(menu)
                }
                in 32 until 48 -> {
                    thirdPageMenus.add(menu)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ProHomePageLayoutBinding.inflate(inflater, container, false)
        rootView = binding?.root
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadMenus()
        binding?.apply {
            // These binding fields are nullable, so each listener is attached only when that view
            // exists in the inflated layout.
            recordTakePhotos?.setOnClickListener {
                callback.onMenu(getString(R.string.home_page_record_take_photos))
            }
            createVideo?.setOnClickListener {
                (requireActivity() as MainActivity).openMediaPickerWithAd()
            }
            viewPager?.let { viewPager ->
                viewPager.adapter = MenuPagerAdapter(activity).also { pagerAdapter = it }
            }
        }
    }

    fun clearViewCache(){
        viewCache.clear()
    }

    /**
     * Dereferences the activity with !!, so it must be built while the fragment is attached.
     */
    private inner class MenuPagerAdapter(activity: FragmentActivity?) :
        FragmentStateAdapter(activity!!) {
        private val fragments: ArrayList<Fragment> = ArrayList()

        init {
            // Only the first list is turned into a page, so getItemCount returns 1.
            fragments.add(SmallFunctionsFragment.newInstance(firstPageMenus))
        }

        override fun getItemCount(): Int {
            return fragments.size
        }

        override fun createFragment(position: Int): Fragment {
            // Returns the instance created in init rather than a new fragment on each call.
            return fragments[position]
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): HomeFragment {
            val args = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
