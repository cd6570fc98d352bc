/*
 * Hosts three pages in a ViewPager and keeps a bottom radio group in step with it both ways.
 * Tapping a button sets the pager's page, and a selected page checks the matching button. Every
 * activity result first goes to dispatchActivityResult. handleEditResult stores an exported edited
 * video in the database and opens the first stored video of its type for preview. The home and
 * drafts fragments are held so the drafts list can be refreshed when a draft is added, and
 * onSettingsChanged and onDestroy drop those references.
 */
package com.ve.proxy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.pro.fragment.EditorDraftFragment
import com.pro.fragment.HomeFragment
import com.pro.fragment.LiteFunctionsFragment
import com.ve.demo.R
import com.ve.demo.XPreviewActivity
import com.ve.demo.databinding.ProActivityMainLayoutBinding
import com.ve.demo.dbhelper.DbHelper
import com.ve.demo.model.VideoInfo
import com.ve.demo.utils.SDKUtils
import com.alvaza.VirtualVideo
import com.alvaza.base.lib.utils.FileUtils
import com.alvaza.base.lib.utils.StatusBarUtil
import com.dalrivio.publik.adapter.MyPagerAdapter

class MainActivity : AbsMainActivity() {

    private lateinit var binding: ProActivityMainLayoutBinding
    private var homeFragment: HomeFragment? = null
    private var editorDraftFragment: EditorDraftFragment? = null

    private val previewRequestCode = 300
    private val editRequestCode = 301

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProActivityMainLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        StatusBarUtil.setImmersiveStatusBar(this, true)
        initView()
        prepareEdit()

        // List order fixes the page indexes: 0 is home, 1 is tools and 2 is drafts, as used by
        // onPageSelected, the select*Tab methods and onDraftAdded.
        var fragmentList = ArrayList<Fragment>()

        homeFragment = HomeFragment.newInstance()
        fragmentList.add(homeFragment!!)
        fragmentList.add(LiteFunctionsFragment.newInstance())
        editorDraftFragment =
            EditorDraftFragment.newInstance()
        fragmentList.add(editorDraftFragment!!)

        // Titles pair with fragmentList by index, so both arrays must keep the same order.
        var titleArray = arrayOf("home", "tools", "mine")

        var adapter =
            MyPagerAdapter(supportFragmentManager, titleArray, fragmentList) //准备数据适配器
        binding.mainVPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Any position other than 1 or 2, including 0, checks rbHome.
            override fun onPageSelected(position: Int) {
                when (position) {
                    1 -> {
                        binding.rgMain.check(R.id.rbTool);
                    }
                    2 -> {
                        binding.rgMain.check(R.id.rbMine);
                    }
                    else -> {
                        binding.rgMain.check(R.id.rbHome);
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // A limit equal to the page count (3) keeps every page alive while swiping, so the held
        // fragment references stay attached and can be refreshed.
        binding.mainVPager.setOffscreenPageLimit(adapter.count)

        binding.mainVPager.setAdapter(adapter) // 设置适配器到控件上
    }

    private fun initView() {
        binding.rbHome.setOnClickListener(View.OnClickListener { selectHomeTab() })
        // Checking rbHome up front matches the pager's initial page 0, since no page-change event
        // fires for it.
        binding.rbHome.setChecked(true)
        binding.rbTool.setOnClickListener(View.OnClickListener { selectToolTab() })
        binding.rbMine.setOnClickListener(View.OnClickListener { selectMineTab() })
    }

    private fun selectHomeTab() {
        binding.mainVPager.setCurrentItem(0)
    }

    private fun selectToolTab() {
        binding.mainVPager.setCurrentItem(1)
    }

    private fun selectMineTab() {
        binding.mainVPager.setCurrentItem(2)
    }

    /**
     * Switches to the drafts page and reloads the draft list. This is skipped when the fragment
     * reference has been cleared.
     */
    override fun onDraftAdded() {
        binding.mainVPager.setCurrentItem(2)
        if (editorDraftFragment != null) {
            editorDraftFragment!!.refresh()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The base handling runs for every result; the 500 case below is extra.
        dispatchActivityResult(requestCode, resultCode, data)
        // The drafts page opens a draft's editor on this activity under 500; its result is the page's too.
        if (requestCode == 500) {
            editorDraftFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun handleEditResult(context: Context, requestCode: Int, resultCode: Int, data: Intent) {
        val editVideo: String? = data.getStringExtra("edit_result")
        // A missing extra or a path that does not exist ends the method without changes.
        if (FileUtils.isExist(editVideo)) {
            val videoPath: String = SDKUtils.onVideoExport(
                this, editVideo
            )
            val videoInfo =
                VideoInfo(
                    this,
                    videoPath,
                    System.currentTimeMillis(),
                    (VirtualVideo.getMediaInfo(videoPath, null) * 1000).toInt()
                )
            // The !! throws if getInstance returns null.
            DbHelper.getInstance(this)!!.insert(videoInfo)
            val videoInfoList: List<VideoInfo>? =
                DbHelper.getInstance(this)!!.getVideoList(videoInfo.type)
            // Only the list's first entry is previewed, and only when the list is non-empty.
            if (videoInfoList != null && videoInfoList.size > 0) {
                XPreviewActivity.onPlayVideo(
                    this,
                    videoInfoList[0],
                    previewRequestCode
                )
            }
        }
    }

    override fun onSettingsChanged() {
        // After this, onDraftAdded still switches to page 2 but skips the refresh, and results for
        // 500 are no longer forwarded.
        homeFragment = null
        editorDraftFragment = null
    }

    override fun onDestroy() {
        // Clears the anonymous listener, which holds the binding, before the activity is torn
        // down.
        binding.mainVPager.setOnPageChangeListener(null)
        super.onDestroy()
        editorDraftFragment = null
    }
}
