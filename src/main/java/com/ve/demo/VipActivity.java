/*
 * Sells VIP access through Google Play Billing: monthly and yearly subscriptions, plus a one-time
 * "vip_vlever_forever" in-app item, while a promo video loops muted. onCreate first fills the
 * option rows from SKU prices cached in SharedPreferences. It then starts the billing handler,
 * whose successful setup triggers the live subscription query, the owned-purchase check, the
 * forever-item lookup and the free-trial badge refresh. Buying maps the checked, enabled option to
 * a SKU id, places the order, re-initializes VipManager and closes with RESULT_OK. A tappable
 * message line opens agreement screens or a restore flow that sends the user to the Play Store and
 * re-checks VIP state on return.
 */
package com.ve.demo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.res.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.ve.demo.model.SkuList;
import com.ve.demo.ui.CheckableLinearLayout;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ParcelableUtils;
import com.alvaza.base.lib.utils.StatusBarUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.synerel.ChangeLanguageHelper;
import com.synerel.FunctionManager;
import com.synerel.Utils;
import com.synerel.VipManager;
import com.synerel.base.LanguageActivity;
import com.synerel.gplay.GPlayHandler;
import com.synerel.gplay.ISkuDeatilsCallBack;
import com.synerel.listener.IGPlay;
import com.synerel.listener.IGPlayListener;
import com.synerel.listener.IOrderCallBack;
import com.synerel.listener.IQuerySubCallBack;
import com.synerel.model.IOrderInfo;
import com.synerel.model.KV;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief Vip购买
 */
public class VipActivity extends LanguageActivity {

    /**
     * Preference key for the subscription SKU list, stored as a parcel string in "vipSkuList";
     * read in onCreate, written in mIQuerySubCallBack.onSuccess.
     */
    private final String KEY_SKU_LIST = "skuList";
    /**
     * Preference key for the forever in-app SKU list; read in onCreate, written by queryForever.
     */
    private final String KEY_INAPP_LIST = "inAppList";
    private SharedPreferences mPreferences;
    /**
     * SKU lists from an earlier run, used only to prefill prices before billing answers; each is
     * null-checked before use.
     */
    private SkuList mSkuList;
    private SkuList mInAppList;

    @BindView(R2.id.ve_tv_title)
    TextView mTvTitle;
    @BindView(R2.id.ve_iv_mute)
    ImageView mIvMute;

    @BindView(R2.id.ve_btn_buy_now)
    View mBtnBuyNow;
    @BindView(R2.id.ve_rb_year_layout)
    CheckableLinearLayout mRbYearLayout;
    @BindView(R2.id.ve_rb_year)
    AppCompatRadioButton mRbYear;
    @BindView(R2.id.ve_rb_mouth_layout)
    CheckableLinearLayout mRbMouthLayout;
    @BindView(R2.id.ve_rb_mouth)
    AppCompatRadioButton mRbMouth;
    @BindView(R2.id.ve_rb_forever_layout)
    CheckableLinearLayout mRbForeverLayout;
    @BindView(R2.id.ve_rb_forever)
    AppCompatRadioButton mRbForever;
    @BindView(R2.id.ve_tv_month_sub_fllow)
    TextView mTvMonthSkuSubed;
    @BindView(R2.id.ve_tv_forever_sub_fllow)
    TextView mTvForeverSkuSubed;
    @BindView(R2.id.ve_tv_year_sub_fllow)
    TextView mTvYearSkuSubed;
    @BindView(R2.id.vip_m_unvip_layout)
    View mUnVipLayout;
    @BindView(R2.id.vip_vip_privilege_layout)
    ViewGroup mVipPrivilegeLayout;
    @BindView(R2.id.vip_tv_forever_cost_real)
    TextView mTvForeverCostReal;
    @BindView(R2.id.ve_tv_free_month)
    TextView mTvFreeMonth;
    @BindView(R2.id.ve_tv_free_year)
    TextView mTvFreeYear;
    @BindView(R2.id.ve_tv_year_cost_scr)
    TextView mTvYearCostSrc;
    @BindView(R2.id.ve_tv_mouth_cost_real)
    TextView mTvMouthCostReal;
    @BindView(R2.id.ve_tv_mouth_cost_src)
    TextView mTvMouthCostSrc;
    @BindView(R2.id.ve_tv_forever_cost_src_line)
    TextView mTvForeverCostSrc;
    @BindView(R2.id.vip_tv_vip_time)
    TextView mVipTime;
    @BindView(R2.id.vip_tv_msg)
    TextView mTvVipMsg;

    @BindView(R2.id.m_vv_media_player)
    VirtualVideoView mVvMediaPlayer;

    private Unbinder mUnbinder;

    /**
     * Live subscription details from the latest query; null until that query answers (or if it
     * answers null). buyImp refuses to order while this is null, and enableItem reads free-trial
     * periods from it.
     */
    private List<SkuDetails> mDetailsList;

    private MediaObject mediaObject;
    private VirtualVideo mVirtualVideo;
    private IGPlay mGPlay;
    /**
     * Reset at the start of every purchase attempt so a failed attempt leaves no stale order
     * behind.
     */
    private IOrderInfo mOrderInfo;
    /**
     * Live forever-item details from queryForever; getTargetSku checks it before the subscription
     * list.
     */
    private SkuDetails mInAppSku;

    /**
     * Receives the subscription query result: wraps each SkuDetails in a SkuInfo, refreshes prices
     * and trial badges, and persists the list so the next launch can show prices at once.
     */
    private IQuerySubCallBack mIQuerySubCallBack = new IQuerySubCallBack() {
        @Override
        public void onSuccess(List<SkuDetails> skuDetails) {
            LogUtil.i(TAG, "onSuccess: " + skuDetails);
            mDetailsList = skuDetails;
            if (skuDetails != null) {
                List<SkuList.SkuInfo> list = new ArrayList<>();
                for (int i = 0, size = skuDetails.size(); i < size; i++) {
                    list.add(new SkuList.SkuInfo(skuDetails.get(i)));
                }
                updateSkuUI(list);
                // Runs after mDetailsList is assigned, because enableItem needs the trial periods
                // it holds.
                freshFreeState();
                SharedPreferences.Editor edit = mPreferences.edit();
                edit.putString(KEY_SKU_LIST, ParcelableUtils.toParcelStr(new SkuList(list)));
                edit.apply();
            } else {
                // A null result is handled like a billing disconnect in onCreate: report a timeout
                // and keep buying disabled.
                onGPlayTimeout();
                mBtnBuyNow.setEnabled(false);
            }
        }
    };


    /**
     * Rebuilds playback from scratch: resets engine and view, loops, puts mediaObject alone in one
     * scene and builds it into the view. Starts only when isStart is true. An
     * InvalidStateException is just logged, so the view stays unbuilt.
     */
    private void reload(boolean isStart) {
        try {
            mVirtualVideo.reset();
            mVvMediaPlayer.reset();
            // Auto repeat keeps the promo clip looping for as long as the screen is open.
            mVvMediaPlayer.setAutoRepeat(true);
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject);
            mVirtualVideo.addScene(scene);
            mVirtualVideo.build(mVvMediaPlayer);
            if (isStart)
                mVvMediaPlayer.start();
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 静音
     */
    @OnClick(R2.id.ve_iv_mute)
    public void onMuteClick() {
        // Toggles sound by mix factor: exactly 100 becomes 0 with the mute icon; any other value
        // becomes 100 with the normal icon. initPlayer sets 0, so the first tap turns sound on.
        if (mediaObject != null) {
            if (mediaObject.getMixFactor()==100) {
                mediaObject.setMixFactor( 0);
                mIvMute.setImageResource( R.mipmap.buy_music_original_mute);
            } else {
                mediaObject.setMixFactor( 100);
                mIvMute.setImageResource( R.mipmap.buy_music_original_n);
            }
        }
    }


    /**
     * Captured in onPause and read in onResume, so the video resumes only if it was playing when
     * the screen was left.
     */
    private boolean nLastIsPlaying = false;

    /**
     * Copies the asset vip.mp4 into the cache directory once, skipped when the file already
     * exists, so MediaObject can open it by path. Tapping the video view toggles pause and play.
     */
    private void initPlayer() {
        File path = new File(getCacheDir(), "vip.mp4");
        String filepath = path.getAbsolutePath();
         if (!path.exists())
            CoreUtils.assetRes2File(getAssets(), "vip.mp4", filepath);

        mVirtualVideo = new VirtualVideo();
        try {
            mediaObject = new MediaObject(filepath);
            // The clip starts silent; onMuteClick switches the mix factor between 0 and 100.
            mediaObject.setMixFactor(0); // 静音
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        mVvMediaPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                LogUtil.i(TAG, "onPlayerPrepared: " + mVvMediaPlayer.getDuration());
            }

            @Override
            public void onPlayerCompletion() {
                LogUtil.i(TAG, "onPlayerCompletion: " + this);
            }

            @Override
            public void onGetCurrentPosition(float v) {
            }
        });
        mVvMediaPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVvMediaPlayer.isPlaying()) {
                    mVvMediaPlayer.pause();
                } else {
                    mVvMediaPlayer.start();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen language before super, so every resource
        // this activity loads resolves in that locale.
        super.attachBaseContext(ChangeLanguageHelper.attachBaseContext(newBase, ChangeLanguageHelper.getAppLanguage(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.buy_activity_vip_layout);
        StatusBarUtil.setTranslucentStatus(this, true);

        // Cached SKU lists are decoded before the views are bound but only applied after the Play
        // check passes.
        mPreferences = getSharedPreferences("vipSkuList", MODE_PRIVATE);
        mSkuList = ParcelableUtils.toParcelObj(mPreferences.getString(KEY_SKU_LIST, ""), SkuList.CREATOR);
        mInAppList = ParcelableUtils.toParcelObj(mPreferences.getString(KEY_INAPP_LIST, ""), SkuList.CREATOR);

        TAG="VipActivity";
        mUnbinder = ButterKnife.bind(this);

        initPlayer();
        // A non-null dialog means the Play check failed. The video is then built but not started,
        // the activity finishes when the dialog is dismissed, and the early return skips all
        // billing setup, leaving mGPlay null.
        Dialog supportGooglePlay = Utils.isSupportGooglePlay(this);
        reload(supportGooglePlay == null);

        // All three option rows stay hidden until updateSkuUI or updateInAppUI has data for them.
        mRbMouthLayout.setVisibility(View.GONE);
        mRbYearLayout.setVisibility(View.GONE);
        mRbForeverLayout.setVisibility(View.GONE);

        if (supportGooglePlay != null) {
            mVipPrivilegeLayout.setVisibility(View.GONE);
            supportGooglePlay.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            return;
        }
        // Fixed price text shown until cached or live SKU prices replace it.
        mTvMouthCostSrc.setText(getString(R.string.vip_mouth_cost, "10"));
        mTvMouthCostReal.setText(getString(R.string.vip_mouth_cost, "10"));
        mTvYearCostSrc.setText(getString(R.string.vip_year_cost, "99"));
        mTvForeverCostSrc.setText(getString(R.string.vip_forever_cost, "100"));
        mTvForeverCostReal.setText(getString(R.string.vip_forever_cost, "100"));

        checkVipUI();

        // The cached prefill shows rows and enables the buy button; the disable call at the end of
        // onCreate undoes the enable.
        if (mSkuList != null) {
            updateSkuUI(mSkuList.getList());
        }
        if (mInAppList != null) {
            updateInAppUI(mInAppList.getList());
        }

        mGPlay = new GPlayHandler(this);
        mGPlay.init(new IGPlayListener() {
            @Override
            public void onLoginSuccess() {
                // Nothing todo
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // OK runs the data queries, and BILLING_UNAVAILABLE shows a settings hint. Any
                // other response code is ignored.
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.OK:
                        // querySubList answers asynchronously, so freshFreeState below may run
                        // before mDetailsList exists; the callback calls it again once details
                        // arrive.
                        mGPlay.querySubList(mIQuerySubCallBack);
                        checkSubedUI();
                        queryForever();
                        freshFreeState();
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        onGPlayError(R.string.goto_setting_google);
                        break;
                }
            }


            @Override
            public void onBillingServiceDisconnected() {
                // A lost billing connection disables buying; it is re-enabled only by a later SKU
                // update.
                onGPlayTimeout();
                mBtnBuyNow.setEnabled(false);
            }
        });
        initVipMsg();
        // Buying stays off until a live query calls updateSkuUI or updateInAppUI, even if cached
        // prices are already showing.
        mBtnBuyNow.setEnabled(false);
    }

    /**
     * Logs each in-app purchase history record with its position, or the response code when the
     * query fails.
     */
    private void test() {
        mGPlay.queryPurchaseHistoryAsyncInApp(new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (int i = 0, size = purchaseHistoryRecordList.size(); i < size; i++) {
                        PurchaseHistoryRecord purchaseHistoryRecord = purchaseHistoryRecordList.get(i);
                        Log.e(TAG, "queryPurchaseHistoryAsyncInApp: " + i + "/" + size + " >" + purchaseHistoryRecord);
                    }
                } else {
                    Log.e(TAG, "queryPurchaseHistoryAsyncInApp: " + billingResult.getResponseCode() + " >" + purchaseHistoryRecordList);
                }
            }
        });
    }

    /**
     * Sets the free-trial badges. A non-empty history cached in FunctionManager is used directly;
     * otherwise history is queried. An OK answer with no records shows both badges, since no trial
     * has been used. For example, history holding "pid_vlever_1_month" hides the month badge,
     * while a year SKU with a trial period and no history entry shows the year badge.
     */
    private void freshFreeState() {
        List<PurchaseHistoryRecord> purchaseHistoryAsyncSubs = FunctionManager.getInstance().getPurchaseHistoryAsyncSubs();
        LogUtil.i(TAG, "freshFreeState: " + purchaseHistoryAsyncSubs);
        if (purchaseHistoryAsyncSubs != null && purchaseHistoryAsyncSubs.size() > 0) {
            mTvFreeMonth.setVisibility(enableItem(purchaseHistoryAsyncSubs, "pid_vlever_1_month") ? View.VISIBLE : View.GONE);
            mTvFreeYear.setVisibility(enableItem(purchaseHistoryAsyncSubs, "pid_vlever_1_year") ? View.VISIBLE : View.GONE);
        } else {
            mGPlay.queryPurchaseHistoryAsyncSubs(new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                    // isDestroyed guards against touching views after the activity is gone, since
                    // the answer arrives asynchronously.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !isDestroyed()) {
                        if (purchaseHistoryRecordList != null && purchaseHistoryRecordList.size() > 0) {
                            mTvFreeMonth.setVisibility(enableItem(purchaseHistoryRecordList, "pid_vlever_1_month") ? View.VISIBLE : View.GONE);
                            mTvFreeYear.setVisibility(enableItem(purchaseHistoryRecordList, "pid_vlever_1_year") ? View.VISIBLE : View.GONE);
                        } else {
                            mTvFreeMonth.setVisibility(View.VISIBLE);
                            mTvFreeYear.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

    }

    /**
     * Returns false if the SKU appears in purchase history, because a trial was already used.
     * Otherwise it returns true only when the live details for that SKU carry a non-empty
     * free-trial period. It is also false when details are not loaded yet or the SKU is absent.
     */
    private boolean enableItem(List<PurchaseHistoryRecord> list, String s) {
        if (list != null)
            for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                if (TextUtils.equals(s, purchaseHistoryRecord.getSku()))
                    return false;
            }
        if (mDetailsList != null) {
            for (SkuDetails details : mDetailsList) {
                if (TextUtils.equals(details.getSku(), s))
                    return !TextUtils.isEmpty(details.getFreeTrialPeriod());
            }
        }
        return false;
    }

    /**
     * Reads owned subscriptions and in-app items synchronously, and locks the row of each purchase
     * in PURCHASED state. VipManager then gets both full lists, including purchases in other
     * states.
     */
    private void checkSubedUI() {
        //获取已经Sub成功item
        List<Purchase> list = mGPlay.queryPurchasesSubs();
        if (list != null && list.size() > 0) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                    checkSkuSubStateUI(purchase.getSku());
            }
        }
        List<Purchase> listInApp = mGPlay.queryPurchasesInApp();
        LogUtil.i(TAG, "onBillingSetupFinished: inapp " + listInApp);
        if (listInApp != null && listInApp.size() > 0) {
            for (Purchase purchase : listInApp) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                    checkSkuSubStateUI(purchase.getSku());
            }
        }
        VipManager.getInstance().init(list, listInApp);
    }

    /**
     * Looks up the forever in-app item. Only a non-null result updates the row and the cache.
     * Failures are only logged, so the row appears only if cached data showed it.
     */
    private void queryForever() {
        mGPlay.queryInAppList("vip_vlever_forever", new ISkuDeatilsCallBack() {
            @Override
            public void onSkuDetails(SkuDetails item) {
                Log.e(TAG, "onSkuDetails: " + item);
                mInAppSku = item;
                if (item != null) {
                    List<SkuList.SkuInfo> list = new ArrayList<>();
                    list.add(new SkuList.SkuInfo(item));
                    updateInAppUI(list);
                    mInAppList = new SkuList(list);
                    SharedPreferences.Editor edit = mPreferences.edit();
                    edit.putString(KEY_INAPP_LIST, ParcelableUtils.toParcelStr(mInAppList));
                    edit.apply();
                }
            }

            @Override
            public void onFailed(int responseCode, String debugMessage) {
                Log.e(TAG, "onFailed: " + responseCode + ">" + debugMessage);
            }
        });
    }

    /**
     * The VIP time label is hidden in both cases; only the choice between the purchase layout and
     * the privilege layout follows VipManager.
     */
    private void checkVipUI() {
        mVipTime.setVisibility(View.GONE);
        if (VipManager.getInstance().isVip()) {
            mUnVipLayout.setVisibility(View.GONE);
            mVipPrivilegeLayout.setVisibility(View.VISIBLE);
        } else {
            mUnVipLayout.setVisibility(View.VISIBLE);
            mVipPrivilegeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Any non-null list, even an empty one, enables buying and shows the month and year rows. SKUs
     * other than the two subscriptions are ignored. The monthly row's original and real price both
     * use the original price. Each SkuInfo must have a non-null sku.
     */
    private void updateSkuUI(List<SkuList.SkuInfo> skuDetails) {
        if (skuDetails != null) {
            mBtnBuyNow.setEnabled(true);
            mRbMouthLayout.setVisibility(View.VISIBLE);
            mRbYearLayout.setVisibility(View.VISIBLE);
            for (int i = 0, size = skuDetails.size(); i < size; i++) {
                SkuList.SkuInfo item = skuDetails.get(i);
                Log.e(TAG, "updateSkuUI: " + item);
                if (item.getSku().equals("pid_vlever_1_month")) {
                    mTvMouthCostSrc.setText(getString(R.string.vip_mouth_cost, item.getOriginalPrice()));
                    mTvMouthCostReal.setText(getString(R.string.vip_mouth_cost, item.getOriginalPrice()));
                } else if (item.getSku().equals("pid_vlever_1_year")) {
                    mTvYearCostSrc.setText(getString(R.string.vip_year_cost, item.getOriginalPrice()));
                }
            }
        }
    }

    /**
     * Any non-null list enables buying and shows the forever row; only "vip_vlever_forever"
     * updates its enabled state and price text.
     */
    private void updateInAppUI(List<SkuList.SkuInfo> inAppList) {
        if (inAppList != null) {
            mBtnBuyNow.setEnabled(true);
            mRbForeverLayout.setVisibility(View.VISIBLE);
            for (int i = 0, size = inAppList.size(); i < size; i++) {
                SkuList.SkuInfo item = inAppList.get(i);
                if (item.getSku().equals("vip_vlever_forever")) {
                    mRbForeverLayout.setEnabled(true);
                    mTvForeverCostSrc.setText(getString(R.string.vip_forever_cost, item.getOriginalPrice()));
                    mTvForeverCostReal.setText(getString(R.string.vip_forever_cost, item.getOriginalPrice()));
                }
            }
        }
    }


    /**
     * Marks an owned SKU: shows its label, then disables and unchecks its row. Unchecking ensures
     * onBuy can never pick an owned item. Unknown SKUs change nothing, and cacheSku must not be
     * null.
     */
    private void checkSkuSubStateUI(String cacheSku) {
        LogUtil.i(TAG, "checkSkuSubStateUI: " + cacheSku);
        if (cacheSku.equals("pid_vlever_1_month")) {
            mTvMonthSkuSubed.setVisibility(View.VISIBLE);
            mRbMouthLayout.setEnabled(false);
            mRbMouth.setEnabled(false);
            mRbMouth.setChecked(false);
        } else if (cacheSku.equals("pid_vlever_1_year")) {
            mTvYearSkuSubed.setVisibility(View.VISIBLE);
            mRbYearLayout.setEnabled(false);
            mRbYear.setEnabled(false);
            mRbYear.setChecked(false);
        } else if (cacheSku.equals("vip_vlever_forever")) {
            mTvForeverSkuSubed.setVisibility(View.VISIBLE);
            mRbForeverLayout.setEnabled(false);
            mRbForever.setEnabled(false);
            mRbForever.setChecked(false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only if onPause found the video playing, so a video the user paused stays
        // paused.
        if (nLastIsPlaying) {
            mVvMediaPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playing state is saved before pausing, because isPlaying would report false afterwards.
        nLastIsPlaying = mVvMediaPlayer.isPlaying();
        if (nLastIsPlaying) {
            mVvMediaPlayer.pause();
        }
    }


    /**
     * Request code for the Play Store launch in restoreImp; other request codes go to the billing
     * handler.
     */
    private final int RC_RESTORE = 999;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the Play Store, owned purchases are re-read and the message and layouts
        // rebuilt. If the user is now VIP, the screen closes with RESULT_OK.
        if (requestCode == RC_RESTORE) {
            checkSubedUI();
            initVipMsg();
            checkVipUI();
            if (VipManager.getInstance().isVip()) {
                onToast(R.string.restore_success);
                setResult(Activity.RESULT_OK);
                onBackPressed();
            }
        } else if (mGPlay != null) {
            mGPlay.onActivityResult(requestCode, resultCode, data);
        }
    }

    @OnClick(R2.id.ve_btn_left)
    public void onMBtnLeftClicked() {
        onBackPressed();
    }

    @OnClick({R2.id.ve_rb_year, R2.id.ve_rb_year_layout})
    public void onMRbYearClicked() {
        setChecked(mRbYear);
    }

    @OnClick({R2.id.ve_rb_mouth, R2.id.ve_rb_mouth_layout})
    public void onMRbMouthClicked() {
        setChecked(mRbMouth);
    }

    @OnClick({R2.id.ve_rb_forever, R2.id.ve_rb_forever_layout})
    public void onMRbForeverClicked() {
        setChecked(mRbForever);
    }

    /**
     * Acts as a radio group across three separate layouts: only the passed button and its layout
     * end up checked. For example, setChecked(mRbMouth) checks month and unchecks year and
     * forever.
     */
    private void setChecked(RadioButton radioButton) {
        mRbYear.setChecked(radioButton == mRbYear);
        mRbYearLayout.setChecked(radioButton == mRbYear);
        mRbMouth.setChecked(radioButton == mRbMouth);
        mRbMouthLayout.setChecked(radioButton == mRbMouth);
        mRbForever.setChecked(radioButton == mRbForever);
        mRbForeverLayout.setChecked(radioButton == mRbForever);
    }

    /**
     * Stops and cleans up the player before releasing the engine, recycles billing, and unbinds
     * views last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVvMediaPlayer != null) {
            mVvMediaPlayer.stop();
            mVvMediaPlayer.cleanUp();
        }
        if (mVirtualVideo != null) {
            mVirtualVideo.release();
        }
        if (mGPlay != null) {
            mGPlay.recycle();
            mGPlay = null;
        }
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    private void onToast(int resId) {
        onToast(getString(resId));
    }

    private void onToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @OnClick(R2.id.ve_btn_buy_now)
    public void onBuy() {
        String skuName = null;
        mOrderInfo = null;
        // Priority is year, then month, then forever, and each needs its row enabled and checked.
        // Owned rows are disabled by checkSkuSubStateUI, so they are skipped.
        if (mRbYearLayout.isEnabled() && mRbYear.isChecked())
            skuName = "pid_vlever_1_year";
        else if (mRbMouthLayout.isEnabled() && mRbMouth.isChecked())
            skuName = "pid_vlever_1_month";
        else if (mRbForever.isEnabled() && mRbForever.isChecked())
            skuName = "vip_vlever_forever";
        // No selection gives a hint toast instead of an order.
        if (TextUtils.isEmpty(skuName)) {
            onToast(R.string.select_sub_avisible);
            return;
        }
        buyImp(skuName);
    }

    /**
     * 发起购买
     *
     * @param skuName 购买的Id
     */
    private void buyImp(String skuName) {
        // Live subscription details are required even for the forever item; without them the user
        // sees a timeout toast.
        if (mDetailsList == null) {
            onToast(R.string.connect_gplay_timeout);
            return;
        }
        mOrderInfo = null;
        SkuDetails details = getTargetSku(skuName);
        if (details != null) {
            mOrderInfo = new IOrderInfo(details);
            mOrderInfo.setSkuId(skuName);
            // The forever SKU is ordered as an in-app item; every other SKU is ordered as a
            // subscription.
            mOrderInfo.setType(skuName.equals("vip_vlever_forever") ? IOrderInfo.Type.inApp : IOrderInfo.Type.sub);
            onEvent("SubscriptionVip", new KV("skuId", skuName));
            mGPlay.orderInAppById(mOrderInfo, new IOrderCallBack() {
                @Override
                public void onSuccess(String s, String s1) {
                    onEvent("SubscriptionVipSuccess", new KV("skuId", s), new KV("token", s1));
                    // After success, VipManager is rebuilt from fresh queries, so checkVipUI sees
                    // the new state before the screen closes with RESULT_OK.
                    VipManager.getInstance().init(mGPlay.queryPurchasesSubs(), mGPlay.queryPurchasesInApp());
                    checkSkuSubStateUI(s);
                    checkVipUI();
                    setResult(Activity.RESULT_OK);
                    onBackPressed();
                }

                @Override
                public void onFailed(int i, String s) {
                    Log.e(TAG, "onFailed: " + i + "  msg:" + s);
                    onOrderFailed(i, s);
                }
            });
        } else {
            onToast(R.string.buy_failed);
        }
    }

    /**
     * A code of -200 means a login failure. ITEM_ALREADY_OWNED shows the message passed in, and
     * anything else shows a generic purchase failure.
     */
    private void onOrderFailed(int responseCode, String msg) {
        if (responseCode == -200) {
            onToast(R.string.gl_login_failed);
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            onToast(msg);
        } else {
            onToast(R.string.buy_failed);
        }
    }

    /**
     * Returns the forever item first if it matches, then the first matching subscription detail.
     * Returns null when nothing matches or skuName is empty.
     */
    private SkuDetails getTargetSku(String skuName) {
        if (mInAppSku != null && TextUtils.equals(mInAppSku.getSku(), skuName)) {
            return mInAppSku;
        }
        if (mDetailsList != null && !TextUtils.isEmpty(skuName)) {
            for (int i = 0, size = mDetailsList.size(); i < size; i++) {
                SkuDetails details = mDetailsList.get(i);
                if (details.getSku().equals(skuName))
                    return details;
            }
        }
        return null;
    }

    /**
     * Splits the message string at "|" into tappable parts that open the agreement screens and,
     * for non-VIP users, start a restore. For VIP users the text is cut at the last "|", leaving
     * two parts. Each span ends one character before its "|". For example, with "Terms |Privacy
     * |Restore": index=6 gives [0,5) "Terms", index2=15 gives [7,14) "Privacy", and [16,23) covers
     * "Restore".
     */
    private void initVipMsg() {
        String vip_msg_info = getString(R.string.vip_msg_info_1);
        boolean isVip = VipManager.getInstance().isVip();
        if (isVip) {
            vip_msg_info = vip_msg_info.substring(0, vip_msg_info.lastIndexOf("|"));
        }
        final String keyStr1 = "|";
        final int color = ContextCompat.getColor(this, R.color.vip_info_color);
        final int index = vip_msg_info.indexOf(keyStr1);
        SpannableString ss = new SpannableString(vip_msg_info);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(color);
                textPaint.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                UserAgreementActivity.gotoAgree(VipActivity.this, false);
            }
        }, 0, index - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isVip) {
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint textPaint) {
                    textPaint.setColor(color);
                    textPaint.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    UserAgreementActivity.gotoAgree(VipActivity.this, true);
                }
            }, index + 1, vip_msg_info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            final int index2 = vip_msg_info.indexOf(keyStr1, index + 1);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint textPaint) {
                    textPaint.setColor(color);
                    textPaint.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    UserAgreementActivity.gotoAgree(VipActivity.this, true);
                }
            }, index + 1, index2 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint textPaint) {
                    textPaint.setColor(color);
                    textPaint.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    onRestore();
                }
            }, index2 + 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        mTvVipMsg.setText(ss);
        mTvVipMsg.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Generic subscriptions page, and a deep link that is formatted with a SKU and this app's
     * package name.
     */
    private final String PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions";
    private final String PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";

    /**
     * A false return from the history query gives an immediate failure toast. An OK answer with
     * records calls restoreImp, which opens the Play Store subscriptions page. An OK answer with
     * no records shows "restore_success_failed", and any other code shows restore failed.
     */
    private void onRestore() {
        if (!mGPlay.queryPurchaseHistoryAsyncSubs(new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                LogUtil.i(TAG, "onPurchaseHistoryResponse: " + billingResult.getResponseCode() + " >" + purchaseHistoryRecordList);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (purchaseHistoryRecordList != null && purchaseHistoryRecordList.size() > 0) {
                        restoreImp(purchaseHistoryRecordList.size() > 0 ? null : purchaseHistoryRecordList.get(0).getSku());
                    } else {
                        onToast(getString(R.string.restore_success_failed));
                    }
                } else {
                    onToast(R.string.restore_failed);
                }
            }
        })) {
            onToast(R.string.restore_failed);
        }
    }

    /**
     * A null sku opens the generic subscriptions URL; otherwise the deep link is filled with the
     * sku and package name. The intent is limited to the Play Store app, so a missing store makes
     * the launch throw, which is caught and logged. The result returns through onActivityResult
     * with RC_RESTORE.
     */
    private void restoreImp(String sku) {
        String url = sku == null ? PLAY_STORE_SUBSCRIPTION_URL : String.format(PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL, sku, getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setPackage("com.android.vending");
        try {
            startActivityForResult(intent, RC_RESTORE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
