/*
 * Shows the VIP purchase screen: a looping promo video, the subscription and one-time plans with
 * their prices, and a linked text line for the agreement and restore actions. Billing results
 * arrive through LiveData on VipViewModel, and the observers registered in initViewModel update
 * the plan rows, the free-trial badges and the owned state. Product lists are saved to
 * SharedPreferences as parcel strings, so the next launch can show the last known prices before
 * fresh details arrive. Buying, restoring and the Play Store round trip all return here and
 * refresh the VIP state through checkVipUI.
 */
package com.ve.demo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.facade.annotation.Route
import com.android.billingclient.api.BillingClient
import com.dalrira.R
import com.dalrira.databinding.BuyActivityVipLayoutBinding
import com.ve.demo.model.SkuList
import com.alvaza.base.lib.utils.CoreUtils
import com.alvaza.base.lib.utils.LogUtil
import com.alvaza.base.lib.utils.ParcelableUtils
import com.alvaza.base.lib.utils.StatusBarUtil
import com.synerel.FunctionManager
import com.synerel.Utils
import com.synerel.VipManager
import com.synerel.base.LanguageActivity

import java.io.File

@Route(path = "/xpp/vip")
class VipActivity : LanguageActivity() {

    /**
     * Created in onCreate before any other method touches views, so every helper assumes it is
     * initialized.
     */
    private lateinit var bind: BuyActivityVipLayoutBinding
    private var mPreferences: SharedPreferences? = null
    /**
     * Set only in the video's prepared callback, so it stays null until the video has loaded, and
     * mute clicks do nothing before then.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Records in onPause whether the video was playing, so onResume restarts it only in that case.
     */
    private var nLastIsPlaying: Boolean = false

    private val KEY_SKU_LIST = "skuList"
    private val KEY_INAPP_LIST = "inAppList"
    /**
     * Current video volume for both channels, either 1.0 or 0.0. It is applied again on each
     * prepare, so a muted state survives a re-prepare.
     */
    private var factor = 1.0f

    private val mViewModel by lazy { ViewModelProvider(this).get(VipViewModel::class.java) }

    /**
     * Marks a plan as owned: shows its owned label, disables both buttons of the pair and unchecks
     * it, so onBuy, which requires an enabled and checked button, can no longer pick that plan.
     * Unknown ids are only logged.
     */
    private fun checkSkuSubStateUI(skuId: String) {
        LogUtil.i(TAG, "checkSkuSubStateUI: $skuId")
        when (skuId) {
            "pid_vlever_1_month" -> {
                bind.vipMonthOwned?.visibility = View.VISIBLE
                bind.vipMonth?.isEnabled = false
                bind.vipMonthCheck?.isEnabled = false
                bind.vipMonthCheck?.isChecked = false
            }
            "pid_vlever_1_year" -> {
                bind.vipYearOwned?.visibility = View.VISIBLE
                bind.vipYear?.isEnabled = false
                bind.vipYearCheck?.isEnabled = false
                bind.vipYearCheck?.isChecked = false
            }
            "vip_vlever_forever" -> {
                bind.vipForeverOwned?.visibility = View.VISIBLE
                bind.vipForever?.isEnabled = false
                bind.vipForeverCheck?.isEnabled = false
                bind.vipForeverCheck?.isChecked = false
            }
            else -> {
                Log.e(TAG, "checkSkuSubStateUI: $skuId")
            }
        }
    }

    /**
     * Hides the loading indicator, then shows either the plan list (not VIP) or the active-VIP
     * text (VIP); the two are never visible together.
     */
    private fun checkVipUI() {
        bind.vipState?.vipStateLoading?.visibility = View.GONE
        val vip = VipManager.getInstance().isVip
        if (vip) {
            //已经是vip
            bind.vipPlans?.visibility = View.GONE
            bind.vipState.vipActiveText?.visibility = View.VISIBLE
        } else {
            bind.vipPlans?.visibility = View.VISIBLE
            bind.vipState.vipActiveText?.visibility = View.GONE
        }
    }

    /**
     * Uses the purchase history already held by FunctionManager when it is non-empty. Otherwise it
     * starts a query, whose result is handled by the mLiveListHistoryRecord observer, which sets
     * the same two badges.
     */
    private fun freshFreeState() {
        val listSubHistory = FunctionManager.getInstance().purchaseHistoryAsyncSubs
        LogUtil.i(TAG, "freshFreeState: $listSubHistory")
        if (listSubHistory != null && listSubHistory.size > 0) {
            bind.vipMonthFree?.visibility =
                if (mViewModel.enableItemFree(listSubHistory, "pid_vlever_1_month"))
                    View.VISIBLE else View.GONE
            bind.vipYearFree?.visibility =
                if (mViewModel.enableItemFree(listSubHistory, "pid_vlever_1_year"))
                    View.VISIBLE else View.GONE

        } else {
            //获取历史记录
            mViewModel.queryPurchaseHistoryAsyncSubs();
        }
    }

    private fun initListener() {
        bind.vipBuy?.setOnClickListener {
            onBuy()
        }

        bind.vipBack?.setOnClickListener {
            onBackPressed()
        }
        // Buttons come in pairs (vipYearCheck, vipYear) and so on. A click on either one passes the
        // check of its pair, so both buttons select the same plan.
        bind.vipYearCheck?.setOnClickListener {
            setChecked(bind.vipYearCheck)
        }
        bind.vipYear?.setOnClickListener {
            setChecked(bind.vipYearCheck)
        }
        bind.vipMonthCheck?.setOnClickListener {
            setChecked(bind.vipMonthCheck)
        }
        bind.vipMonth?.setOnClickListener {
            setChecked(bind.vipMonthCheck)
        }
        bind.vipForeverCheck?.setOnClickListener {
            setChecked(bind.vipForeverCheck)
        }
        bind.vipForever?.setOnClickListener {
            setChecked(bind.vipForeverCheck)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bind.vipMute?.visibility = View.VISIBLE
            bind.vipMute?.setOnClickListener {
                onMuteClick()
            }
        } else {
            bind.vipMute?.visibility = View.GONE
        }
    }

    /**
     * The video is copied out of the assets into the cache directory only when the file is
     * missing, so later launches reuse the earlier copy.
     */
    private fun initPlayer() {

        val cacheFile = File(cacheDir, "vip.mp4");
        val path = cacheFile.absolutePath
        if (!cacheFile.exists()) {
            CoreUtils.assetRes2File(assets, "vip.mp4", path)
        }


        // Audio attributes are only set on API 26 and later; older devices keep the view's default
        // stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bind.vipVideo.setAudioAttributes(
                AudioAttributes.Builder().setLegacyStreamType(
                    AudioManager.STREAM_MUSIC
                ).build()
            )
        }
        bind.vipVideo.setOnPreparedListener { mp ->
            LogUtil.e(TAG, "onPrepared: " + mp?.getDuration())
            // Keeps the player so onMute and onMuteClick can change its volume, and applies the
            // current factor so the mute state holds after a new prepare.
            mediaPlayer = mp
            mp?.setVolume(factor, factor)
        }
        // Restarting from zero on completion makes the video loop for as long as the screen is
        // open.
        bind.vipVideo.setOnCompletionListener {
            bind.vipVideo.seekTo(0)
            bind.vipVideo.start()
        }

        bind.vipVideo?.setVideoPath(path)

        bind.vipVideo?.setOnClickListener {
            bind.vipVideo?.let {
                if (it.isPlaying) {
                    it.pause()
                } else {
                    it.start()
                }
            }
        }
    }

    /**
     * Every observer is bound to this activity's lifecycle, so callbacks stop once it is
     * destroyed. Registering them first in onCreate means no emission from mViewModel.init is
     * missed.
     */
    private fun initViewModel() {
        mViewModel.mLiveGPlayError.observe(this, Observer {
            // Only a non-OK code shows the error, but the buy button is disabled on every emission
            // of this LiveData.
            if (it != BillingClient.BillingResponseCode.OK) {
                onGPlayError(it)
            }
            bind.vipBuy?.isEnabled = false
        })
        mViewModel.mLiveGPlayDisconnected.observe(this, Observer {
            onGPlayTimeout()
            bind.vipBuy?.isEnabled = false
        })
        mViewModel.mLiveFeature.observe(this, Observer {
            freshFreeState()
            checkVipUI()
        })
        // A null list means the product query failed and is handled like a timeout. A non-null
        // list is shown, then saved under KEY_SKU_LIST for the next launch to read in onCreate.
        mViewModel.mLiveListProductDetails.observe(this, Observer {
            LogUtil.i(TAG, "mLiveListProductDetails: $it")
            if (it != null) {
                val skuInfos = arrayListOf<SkuList.SkuInfo>()
                it.forEach {
                    skuInfos.add(SkuList.SkuInfo(it))
                }

                updateSkuUI(skuInfos)
                freshFreeState()
                val skuList = SkuList(skuInfos)

                mPreferences?.edit()?.putString(KEY_SKU_LIST, ParcelableUtils.toParcelStr(skuList))
                    ?.apply()
            } else {
                onGPlayTimeout()
                bind.vipBuy?.isEnabled = false
            }
        })
        // The one-time product comes as a single item, so it is wrapped in a one-element list,
        // which lets it share the SkuList storage format under KEY_INAPP_LIST.
        mViewModel.mLiveInApp.observe(this, Observer {
            LogUtil.i(TAG, "onSuccess: $it")
            if (it != null) {
                val skuInfos = arrayListOf<SkuList.SkuInfo>()
                skuInfos.add(SkuList.SkuInfo(it))
                updateInAppUI(skuInfos)
                val skuList = SkuList(skuInfos)
                mPreferences?.edit()
                    ?.putString(KEY_INAPP_LIST, ParcelableUtils.toParcelStr(skuList))?.apply()
            }
        })
        mViewModel.mLiveListHistoryRecord.observe(this, Observer {
            // With no history at all, both free badges are shown. With history, enableItemFree
            // decides per plan.
            if (it != null && it.isNotEmpty()) {
                bind.vipMonthFree?.visibility =
                    if (mViewModel.enableItemFree(it, "pid_vlever_1_month"))
                        View.VISIBLE else View.GONE
                bind.vipYearFree?.visibility =
                    if (mViewModel.enableItemFree(it, "pid_vlever_1_year"))
                        View.VISIBLE else View.GONE
            } else {
                bind.vipMonthFree?.visibility = View.VISIBLE
                bind.vipYearFree?.visibility = View.VISIBLE
            }
        })
        mViewModel.mLivePurchasedSkuId.observe(this, Observer {
            checkSkuSubStateUI(it)
        })

        // A finished order refreshes the VIP view, reports RESULT_OK to the caller and closes the
        // screen.
        mViewModel.mLiveOrderSuccess.observe(this, Observer {
            checkVipUI()
            setResult(Activity.RESULT_OK)
            onBackPressed()
        })

        mViewModel.mLiveOrderFailed.observe(this, Observer {
            // ITEM_ALREADY_OWNED gets its own message; every other failure code gets the generic
            // one.
            if (it == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                onToast(R.string.buy_failed_already_owned)
            } else {
                onToast(R.string.buy_failed)
            }
        })
    }

    /**
     * Builds the info line from one string split by "|" characters, which stay in the displayed
     * text. Each link ends one character before the next bar. For "xx |yy |zz", iIndex1 is 3, the
     * first link covers 0..2 ("xx") and the second starts at 4. A VIP user gets the text cut at
     * the last bar, so "xx |yy " keeps only two links and drops the restore segment.
     */
    private fun initVipMsg() {
        var vip_msg_info_1 = getString(R.string.vip_msg_info_1)
        val vip = VipManager.getInstance().isVip
        if (vip) {
            vip_msg_info_1 =
                vip_msg_info_1.substring(0, vip_msg_info_1.lastIndexOf("|"))
        }

        // Position of the first bar. It splits the first agreement link (gotoAgree with false)
        // from the second one (gotoAgree with true).
        val iIndex1 = vip_msg_info_1.indexOf("|")

        var colorRes = ContextCompat.getColor(this, R.color.vip_info_color)
        val spannableString = SpannableString(vip_msg_info_1)
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                UserAgreementActivity.gotoAgree(this@VipActivity, false)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = colorRes
                ds.isUnderlineText = false
            }
        }, 0, (iIndex1 - 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // For a VIP user the second link runs to the end of the cut text. Otherwise a third bar
        // bounds it, and the text after that bar becomes the restore link.
        if (vip) {
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    UserAgreementActivity.gotoAgree(this@VipActivity, true)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = colorRes
                    ds.isUnderlineText = false
                }
            }, (iIndex1 + 1), vip_msg_info_1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            val iIndex2 = vip_msg_info_1.indexOf("|", iIndex1 + 1)
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    UserAgreementActivity.gotoAgree(this@VipActivity, true)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = colorRes
                    ds.isUnderlineText = false
                }
            }, (iIndex1 + 1), (iIndex2 - 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onRestore()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = colorRes
                    ds.isUnderlineText = false
                }
            }, (iIndex2 + 1), spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }


        bind.vipMsg?.text = spannableString
        // LinkMovementMethod is required for the ClickableSpans to receive taps; without it the
        // text renders but does nothing when tapped.
        bind.vipMsg?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Checks year, then month, then forever, and the first pair that is enabled and checked wins.
     * Owned plans are disabled by checkSkuSubStateUI, so they are skipped even if checked.
     */
    private fun onBuy() {
        var sku: String? = null
        if (bind.vipYear.isEnabled && bind.vipYearCheck.isChecked) {
            sku = "pid_vlever_1_year"
        } else if (bind.vipMonth.isEnabled && bind.vipMonthCheck.isChecked) {
            sku = "pid_vlever_1_month"
        } else if (bind.vipForeverCheck.isEnabled && bind.vipForeverCheck.isChecked) {
            sku = "vip_vlever_forever"
        }

        if (TextUtils.isEmpty(sku)) {
            onToast(R.string.select_sub_avisible)
            return
        }
        mViewModel.buyImp(sku)

    }

    private fun onMute() {
        factor = 0.0f
        bind.vipMute?.setImageResource(R.drawable.buy_music_original_mute)
        mediaPlayer?.setVolume(factor, factor)
    }

    /**
     * The toggle only works after the player is prepared. Muting goes through onMute, and unmuting
     * restores the factor to 1.0 and the normal icon before the volume is applied.
     */
    private fun onMuteClick() {
        mediaPlayer?.let {
            if (factor == 1.0f) {
                onMute()
            } else {
                factor = 1.0f
                bind.vipMute?.setImageResource(R.drawable.buy_music_original_n)
            }
            it.setVolume(factor, factor)
        }
    }

    /**
     * The ViewModel's onRestore returns false when the request could not be started, which shows
     * the failure toast at once. Otherwise the callback reports the result later. On an OK
     * response with records, only the first SKU of the first record is opened in the Play Store.
     */
    internal fun onRestore() {

        val onSuccess = mViewModel.onRestore { billingResult, purchaseHistoryRecords ->
            LogUtil.i(
                TAG,
                "onRestore: ${billingResult.responseCode} >$purchaseHistoryRecords"
            )
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (purchaseHistoryRecords == null || purchaseHistoryRecords.size <= 0) {
                    val resoreFailedInfo = getString(
                        R.string.restore_success_failed
                    )
                    onToast(resoreFailedInfo)
                } else {
                    if (purchaseHistoryRecords[0].skus.isNotEmpty()) {
                        restoreImp(purchaseHistoryRecords[0].skus[0])
                    }

                }
            } else {
                onToast(R.string.restore_failed)
            }
        }
        if (!onSuccess) {
            onToast(R.string.restore_failed)
        }


    }

    /**
     * Request code used to recognise the return from the Play Store in onActivityResult.
     */
    private val RC_RESTORE = 999
    private val PLAY_STORE_SUBSCRIPTION_URL =
        "https://play.google.com/store/account/subscriptions"
    private val PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL =
        "https://play.google.com/store/account/subscriptions?sku=%s&package=%s"

    private fun onToast(strId: Int) {
        val string = getString(strId)
        onToast(string)
    }

    private fun onToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * With a SKU, the URL gets the SKU and this app's package inserted in that order, which opens
     * the subscription's page. Without one, it opens the general subscriptions list. The intent is
     * limited to the Play Store app, and a failure to start it is caught and only printed.
     */
    private fun restoreImp(sku: String?) {
        val urlString: String
        if (null != sku) {
            urlString = String.format(PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL, sku, packageName)
        } else {
            urlString = PLAY_STORE_SUBSCRIPTION_URL
        }
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(urlString)
        i.setPackage("com.android.vending")
        try {
            startActivityForResult(i, RC_RESTORE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Every caller passes a *Check button, and both buttons of each pair are set from that one
     * comparison. For example, tapping vipYear calls setChecked(vipYearCheck), which checks
     * vipYear and vipYearCheck and unchecks the month and forever pairs.
     */
    private fun setChecked(rb: RadioButton?) {
        bind.vipYearCheck?.isChecked = rb == bind.vipYearCheck
        bind.vipYear?.isChecked = rb == bind.vipYearCheck
        bind.vipMonthCheck?.isChecked = rb == bind.vipMonthCheck
        bind.vipMonth?.isChecked = rb == bind.vipMonthCheck
        bind.vipForeverCheck?.isChecked = rb == bind.vipForeverCheck
        bind.vipForever?.isChecked = rb == bind.vipForeverCheck
    }

    /**
     * Only the forever product is handled. Matching it enables and shows its row and fills both
     * price labels from originalPrice; other SKUs are ignored without a log.
     */
    private fun updateInAppUI(list: List<SkuList.SkuInfo>?) {
        if (list != null) {
            list.forEach {
                Log.i(TAG, "updateInAppUI: item: $it")
                when (it.sku) {
                    "vip_vlever_forever" -> {
                        bind.vipForever?.isEnabled = true

                        bind.vipForeverPrice?.text = getString(R.string.vip_forever_cost, it.originalPrice)
                        bind.vipForeverPrice2?.text = getString(R.string.vip_forever_cost, it.originalPrice)

                        bind.vipForever?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Fills price labels and shows the row for each known subscription. The year plan has one
     * price label while the month plan fills two; unknown SKUs are logged as errors.
     */
    private fun updateSkuUI(list: List<SkuList.SkuInfo>?) {
        if (list != null) {
            list.forEach {
                LogUtil.i(TAG, "updateSkuUI: $it")
                when (it.sku) {
                    "pid_vlever_1_month" -> {
                        bind.vipMonthPrice?.text = getString(R.string.vip_mouth_cost, it.originalPrice)
                        bind.vipMonthPrice2?.text = getString(R.string.vip_mouth_cost, it.originalPrice)
                        bind.vipMonth?.visibility = View.VISIBLE
                    }
                    "pid_vlever_1_year" -> {
                        bind.vipYearPrice?.text = getString(R.string.vip_year_cost, it.originalPrice)
                        bind.vipYear?.visibility = View.VISIBLE
                    }
                    else -> Log.e(TAG, "updateSkuUI: ${it.sku}")
                }
            }
        }
    }

    /**
     * On return from the Play Store, the owned state, the info text and the VIP view are
     * refreshed. If the user is now VIP, the screen reports success and closes; otherwise it stays
     * open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RC_RESTORE -> {
                mViewModel.checkSubedUI()
                initVipMsg()
                checkVipUI()
                if (VipManager.getInstance().isVip) {
                    onToast(R.string.restore_success)
                    setResult(Activity.RESULT_OK)
                    onBackPressed()
                }
            }
        }
    }

    /**
     * Order matters here: the binding and observers come first, then cached product lists are
     * read, the player is set up, and only in the supported path does mViewModel.init start
     * billing work.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bind = BuyActivityVipLayoutBinding.inflate(layoutInflater)
        setContentView(bind.root)
        initViewModel()
        // The immersive status bar is skipped for one specific package name and applied for every
        // other one.
        if (!TextUtils.equals("com.gilisoft.screenrecorder", packageName)) {
            StatusBarUtil.setImmersiveStatusBar(this, true)
        }
        mPreferences = getSharedPreferences("vipSkuList", Context.MODE_PRIVATE)
        val skuStr = mPreferences?.getString(KEY_SKU_LIST, "")
        // Cached lists from an earlier visit. An empty or missing preference value is passed to
        // toParcelObj as it is, and the null checks below guard the result.
        val sku = ParcelableUtils.toParcelObj(skuStr, SkuList.CREATOR)

        val inAppStr = mPreferences?.getString(KEY_INAPP_LIST, "")
        val inApp = ParcelableUtils.toParcelObj(inAppStr, SkuList.CREATOR)

        TAG = "VipActivity"

        initPlayer()

        // A non-null result takes the unsupported path: plans stay hidden, the video is not
        // started, and dismissing the returned object finishes the activity.
        val supportGooglePlay = Utils.isSupportGooglePlay(this)
        if (supportGooglePlay == null) {
            bind.vipVideo.start()
        }

        // All plan rows start hidden and are only shown when a cached or fetched product list
        // names them.
        bind.vipMonth?.visibility = View.GONE
        bind.vipYear?.visibility = View.GONE
        bind.vipForever?.visibility = View.GONE

        if (supportGooglePlay != null) {
            bind.vipState?.vipActiveText?.visibility = View.GONE
            supportGooglePlay?.setOnDismissListener {
                finish()
            }
        } else {

            // Fixed price texts are written first; updateSkuUI and updateInAppUI overwrite them
            // when a cached or fetched list names that product.
            bind.vipMonthPrice?.text = getString(R.string.vip_mouth_cost, "10")
            bind.vipMonthPrice2?.text = getString(R.string.vip_mouth_cost, "10")
            bind.vipYearPrice?.text = getString(R.string.vip_year_cost, "99")
            bind.vipForeverPrice?.text = getString(R.string.vip_forever_cost, "100")
            bind.vipForeverPrice2?.text = getString(R.string.vip_forever_cost, "100")

            checkVipUI()
            if (sku != null) {
                sku.list?.let { updateSkuUI(it) }
            }
            if (inApp != null) {
                inApp.list?.let { updateInAppUI(it) }
            }

            mViewModel.init(this)
            initVipMsg()
        }

        // Listeners are attached in both paths, so back, plan selection and mute work even when
        // billing is unsupported.
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the video and releases its player when the screen is destroyed.
        bind.vipVideo?.stopPlayback()
    }

    override fun onPause() {
        super.onPause()

        // Pauses only a playing video and remembers that, so a video the user paused by tapping
        // stays paused after onResume.
        bind.vipVideo?.let {
            nLastIsPlaying = it.isPlaying
            if (nLastIsPlaying) {
                it.pause()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (nLastIsPlaying) {
            bind.vipVideo?.start()
        }
    }
}
