package com.ve.demo

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.tradplus.ads.open.banner.TPBanner
import com.ve.demo.databinding.ActivityLanguageLayoutBinding
import com.alvaza.base.lib.utils.StatusBarUtil
import com.dalrivio.publik.BaseActivity
import com.synerel.ChangeLanguageHelper
import com.synerel.model.KV

class LanguageActivity : BaseActivity() {

    private lateinit var binding: ActivityLanguageLayoutBinding
    private var nDst: Int = 0
    private var nLanguageCode: Int = 0
    private var nResultOk: Boolean = false
    private val mRbListener = View.OnClickListener { v ->
        val key: String
        binding.rbSys.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        binding.rbSize1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        binding.rbSize2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

        when (v.id) {
            R.id.rbSize_1 -> {
                binding.rbSize1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.config_rb_sure_p, 0)
                key = "zh"
                onSelected(1)
            }
            R.id.rbSize_2 -> {
                binding.rbSize2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.config_rb_sure_p, 0)
                key = "en"
                onSelected(2)
            }
            else -> {
                binding.rbSys.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.config_rb_sure_p, 0)
                key = "sys"
                onSelected(0)
            }
        }
        //切换语言, KV参数(set_language_sel)
        onEvent("set_language_sel", KV("set_language_sel", key));
    }


    private fun onChangeAppLanguage(newLanguage: Int) {
        if (newLanguage == ChangeLanguageHelper.getCurrentLanguage()) {
            return
        }
        ChangeLanguageHelper.changeAppLanguage(this, newLanguage)
        recreate()
    }

    private fun onSelected(language: Int) {
        nDst = language
        onChangeAppLanguage(language)
    }

    override fun onBackPressed() {
        if (nDst == nLanguageCode && !nResultOk) {
            //没有切换语言
            super.onBackPressed()
            return
        }
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLanguageLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        StatusBarUtil.setImmersiveStatusBar(this, true)
        //语言页面
        onEvent("LanguageActivity")
        binding.titlebar.ivLeft?.setImageResource(R.mipmap.main_back)
        binding.titlebar.tvTitle.setText(R.string.config_language)
        val array = resources.getStringArray(R.array.language)
        binding.rbSys?.text = array[0]
        binding.rbSize1.text = array[1]
        binding.rbSize2.text = array[2]

        nLanguageCode = ChangeLanguageHelper.getAppLanguage(this)
        nDst = nLanguageCode
        when (nLanguageCode) {
            0 -> {
                binding.rbSys.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.config_rb_sure_p, 0)
                binding.languageRG.check(R.id.rbSys)
            }
            1 -> {
                binding.rbSize1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.config_rb_sure_p, 0)
                binding.languageRG.check(R.id.rbSize_1)
            }
            2 -> {
                binding.rbSize2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.config_rb_sure_p, 0)
                binding.languageRG.check(R.id.rbSize_2)
            }
        }
        binding.rbSys?.setOnClickListener(mRbListener)
        binding.rbSize1?.setOnClickListener(mRbListener)
        binding.rbSize2?.setOnClickListener(mRbListener)
        initBanner(`$`(R.id.banner) as TPBanner, "YOUR_TRADPLUS_BANNER_UNIT_ID");

        binding.titlebar.ivLeft.setOnClickListener{
            onBackPressed()
        }
    }

    private val SAVE_KEY = "nResultOk"

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        nResultOk = savedInstanceState.getBoolean(SAVE_KEY)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        nResultOk = nResultOk || nDst != nLanguageCode
        outState.putBoolean(SAVE_KEY, nResultOk)
        super.onSaveInstanceState(outState)
    }
}
