/*
 * Settings screen that shows the app version, the current language and the size of several cache
 * locations. It offers cache clearing, a store rating link, agreement pages, a VIP page and the
 * language screen. onCreate binds views, fills the labels and calls initCache, which builds
 * cacheList and sums its sizes into nCacheSize. onCacheClicked reads that total to decide whether
 * to offer clearing, and onClearImp empties the same locations and recomputes the total. A
 * language change returned from LanguageActivity recreates this screen and sets nResultOk, which
 * is saved across the recreate so onBackPressed can pass RESULT_OK to its own caller.
 */
package com.ve.demo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sr.uisdk.api.SRUISdkEntry;
import com.tradplus.ads.open.banner.TPBanner;
import com.ve.demo.utils.MyGlideModule;
import com.ve.proxy.core.ProxyHolder;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.StatusBarUtil;
import com.dalrivio.api.manager.ChangeLanguageHelper;
import com.dalrivio.publik.BaseActivity;
import com.dalrivio.publik.utils.PathManager;
import com.synerel.SysAlertDialog;
import com.synerel.interfaces.RoutePath;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * @说明 : 设置界面
 */
public class SettingActivity extends BaseActivity {
    private static final int REQUEST_SIZE_CODE = 300;
    private static final int RC_LOGIN = 302;
    @BindView(R.id.banner)
    TPBanner mTPBanner;
    @BindView(R.id.tvLanguageValue)
    TextView mTvLanguageValue;
    @BindView(R.id.ivLeft)
    ImageView mIvLeft;
    @BindView(R.id.tvAppVersion)
    TextView mTvAppVersion;
    @BindView(R.id.tvCacheValue)
    TextView mTvCacheValue;
    @BindView(R.id.tvGetVip)
    TextView mTvGetVip;
    @BindView(R.id.vipLayout)
    RelativeLayout mVipLayout;
    private Unbinder mUnbinder;
    private boolean nResultOk = false;
    private final String SAVE_KEY = "nResultOk";
    /**
     * Absolute paths whose contents count toward the cache size and are deleted when clearing.
     * initCache rebuilds the list from scratch.
     */
    private List<String> cacheList = new ArrayList<>();
    /**
     * Total cache bytes from the last initCache, including the proxy service and Glide caches.
     */
    private long nCacheSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_layout);
        StatusBarUtil.setTranslucentStatus(this, true);
        onEvent("SettingActivity");
        mUnbinder = ButterKnife.bind(this);
        mTvAppVersion.setText(getString(R.string.current_app_version, CoreUtils.getVersionName(this)));
        mIvLeft.setImageResource(R.mipmap.main_back);
        String[] languageTips = getResources().getStringArray(R.array.language);
        int language = ChangeLanguageHelper.getAppLanguage(this);
        // The stored language code is used directly as the index into the language labels, so it
        // must lie within the array's bounds.
        mTvLanguageValue.setText(languageTips[language]);
        initCache();
        initBanner(mTPBanner);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the language screen matters here. recreate reloads resources so
        // this screen shows the new language.
        if (resultCode == Activity.RESULT_OK && requestCode == LanguageActivity.REQUEST_LANGUAGE_CODE) {
            nResultOk = true;
            recreate();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps nResultOk across the recreate started in onActivityResult. Without it the flag
        // would be lost and the caller would not learn of the change.
        outState.putBoolean(SAVE_KEY, nResultOk);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            nResultOk = savedInstanceState.getBoolean(SAVE_KEY);
        }
    }

    @Override
    public void onBackPressed() {
        if (nResultOk) {
            // RESULT_OK is set before the default back handling finishes the activity, so it
            // reaches the caller.
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard makes unbind, which throws on a second call, run at most once.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    @OnClick(R.id.config_language_layout)
    public void onMConfigLanguageLayoutClicked() {
        startActivityForResult(new Intent(this, LanguageActivity.class), LanguageActivity.REQUEST_LANGUAGE_CODE);
    }

    @OnClick(R.id.config_score_layout)
    public void onMConfigScoreLayoutClicked() {
        launchAppDetail(getPackageName(), "com.android.vending");
    }

    boolean isInstallApp(Context context, String packageName) {
        // Returns true when the package manager knows the package, including uninstalled ones
        // through GET_UNINSTALLED_PACKAGES. A NameNotFoundException gives false.
        PackageManager manager = context.getPackageManager();
        try {
            manager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void launchAppDetail(String appPackageName, String marketPackageName) {
        // Opens the store's details page for appPackageName. An empty package name returns
        // silently, while a missing store app or any exception shows the unsupported-store toast.
        try {
            if (TextUtils.isEmpty(appPackageName))
                return;

            if (isInstallApp(this, marketPackageName)) {
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Restricting the intent to the store package means only that app is asked to
                // handle the market link.
                if (!TextUtils.isEmpty(marketPackageName))
                    intent.setPackage(marketPackageName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                onToast(R.string.device_un_support_gp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onToast(R.string.device_un_support_gp);
        }
    }

    @OnClick(R.id.config_privacy_policy_layout)
    public void onMConfigPrivacyPolicyLayoutClicked() {
        UserAgreementActivity.gotoAgree(this, false);
    }

    @OnClick(R.id.config_user_greement_layout)
    public void onMConfigUserGreementLayoutClicked() {
        UserAgreementActivity.gotoAgree(this, true);
    }

    @OnClick(R.id.ivLeft)
    public void onViewClicked() {
        onBackPressed();
    }

    @OnClick(R.id.config_cache_layout)
    public void onCacheClicked() {
        // The dialog appears only when the total exceeds 100 * 1024 = 102400 bytes. Smaller totals
        // make the tap do nothing.
        if (nCacheSize > 100 * 1024) {
            SysAlertDialog.StaticParams.showAlertDialog(this, 0, R.string.dialog_clear_cache, R.string.dialog_clear_cache_pos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onClearImp();
                }
            }, R.string.cancel, null, false, false);
        }
    }

    private void onClearImp() {
        File file;
        for (String path : cacheList) {
            file = new File(path);
            // Each path is deleted recursively and then recreated as an empty directory, so the
            // location still exists after clearing.
            FileUtils.deleteAll(file);
            file.mkdirs();
        }
        ProxyHolder.getService().clearCache(this);
        // Recomputes the list and the size shown after clearing.
        initCache();
    }

    private void initCache() {
        // Clearing first keeps repeated calls, such as the one from onClearImp, from adding the
        // same paths twice.
        cacheList.clear();
        cacheList.add(PathManager.getAeDir());
        File file = SRUISdkEntry.getRecordCacheDir(this);
        cacheList.add(new File(SRUISdkEntry.getRecordCacheDir(this), "video/cache").getAbsolutePath());
        cacheList.add(new File(SRUISdkEntry.getRecordCacheDir(this), "com_qq_download").getAbsolutePath());
        cacheList.add(new File(SRUISdkEntry.getRecordCacheDir(this), "video_thumbnails").getAbsolutePath());
        // Also counts every entry in the record cache directory whose name contains this app's
        // package name. list returns null when that directory does not exist or cannot be read,
        // and the check below handles that case.
        String[] list = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (name.contains(getPackageName())) {
                    return true;
                }
                return false;
            }
        });
        if (list != null && list.length > 0) {
            for (String dir : list) {
                cacheList.add(new File(file, dir).getAbsolutePath());
            }
        }
        nCacheSize = 0;
        for (int i = 0, l = cacheList.size(); i < l; i++) {
            nCacheSize += getFolderSize(new File(cacheList.get(i)));
        }
        nCacheSize += ProxyHolder.getService().getCacheSize();
        nCacheSize += MyGlideModule.getGlideCacheSize(this);
        mTvCacheValue.setText(getFormatSize(nCacheSize));
    }

    /**
     * 取得文件夹大小
     *
     * @return long
     */
    private long getFolderSize(File homeDir) {
        // Sums file lengths recursively through subdirectories. A null argument, a missing path or
        // a plain file gives 0, since listFiles returns null for anything that is not a readable
        // directory.
        if (homeDir == null) {
            return 0;
        }
        long size = 0;
        File[] fileList = homeDir.listFiles();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                size += fileList[i].isDirectory() ? getFolderSize(fileList[i])
                        : fileList[i].length();
            }
        }
        return size;
    }

    private String getFormatSize(double size) {
        // Truncates to whole mebibytes. For example, 5,500,000 bytes / 1024 / 1024 = 5.24, shown
        // as 5M, and anything under 1048576 bytes shows 0M.
        int result = (int) (size / 1024 / 1024);
        return result + "M";
    }

    @OnClick(R.id.vipLayout)
    public void onVipClicked() {
        // Opens the route from RoutePath through ARouter, passing RC_LOGIN as the request code.
        ARouter.getInstance().build(RoutePath.getVipPath()).navigation(this, RC_LOGIN);
    }
}
