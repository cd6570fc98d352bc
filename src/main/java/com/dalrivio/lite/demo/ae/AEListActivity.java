/*
 * Shows AE templates by category: a horizontal category strip and a ViewPager2 of AEPageFragment
 * pages stay at the same index, and a search panel can replace the main layout. Startup checks the
 * network, asks for whatever storage permission the platform level calls for, and only then runs
 * init, which loads the category list through TypeListModel. The pager adapter is built only after
 * that load fills typeList, so pages and strip share one order. Back and the close button leave
 * search mode before closing, and a successful result from a launched screen is passed back to
 * this activity's caller.
 */
package com.dalrivio.lite.demo.ae;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.tradplus.ads.TypeListModel;
import com.dalrivio.camera.model.ModelListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.SortAdapter;
import com.dalrivio.lite.fragment.AEPageFragment;
import com.dalrivio.publik.BaseActivity;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.model.bean.TypeBean;
import com.dalrivio.publik.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class AEListActivity extends BaseActivity {
    private RecyclerView sortRecycler;
    private SortAdapter sortAdapter;
    private ViewPager2 viewPager;
    private FragmentPageAdapter pagerAdapter;
    private ArrayList<TypeBean> typeList = new ArrayList<>();
    private UIConfiguration uiConfig;
    private AESearchController searchView;
    private ViewGroup mainDataLayout, searchDataLayout;
    /**
     * Index of the page last handled by selectPage; switchFragment treats it as the page to pause,
     * so it must be read before being overwritten.
     */
    private int currentPage = 0;
    /**
     * Copied from the UI configuration in init and passed to the search controller and every page
     * fragment, so it must be set before initDataLayouts and initPagerAdapter run.
     */
    private String aeUrl;
    /**
     * Kept only so onDestroy can cancel the load; it stays null when init never ran.
     */
    private TypeListModel typeLoader;

    /**
     * Called only from the load success path with a non-empty typeList; the adapter copies
     * typeList into fragments in its constructor, and this also ends the loading dialog opened in
     * init.
     */
    private void initPagerAdapter() {
        pagerAdapter = new FragmentPageAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        DialogUtils.dismissLoading();
    }

    private void initDataLayouts() {
        $(R.id.btnClose).setOnClickListener(this::onCloseClicked);
        mainDataLayout = (ViewGroup) $(R.id.mainDataLayout);
        searchDataLayout = (ViewGroup) $(R.id.searchDataLayout);
        // The controller gets the AE url and false as its last argument, where AESameListActivity
        // passes true; its callback swaps the main layout for searchDataLayout, which is also the
        // container it reports for results.
        searchView = new AESearchController(this, aeUrl, null, new AESearchController.SearchCallback() {
            @Override
            public void onSearchStart() {
                // Hauptebene verstecken
                if (mainDataLayout.getVisibility() == View.VISIBLE) {
                    mainDataLayout.setVisibility(View.GONE);
                }
                // anzeigeSucheErgebnis
                if (mainDataLayout.getVisibility() != View.VISIBLE) {
                    searchDataLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public int getContainerId() {
                return R.id.searchDataLayout;
            }
        }, false);
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    /**
     * Shared by strip taps and the pager callback. The getCurrentItem check keeps a call that came
     * from the pager from setting the same item again. switchFragment runs before currentPage is
     * updated so it can pause the old page: moving from 0 to 2 pauses fragment 0 and resumes
     * fragment 2. pagerAdapter is null until the category load succeeds.
     */
    private void selectPage(int index) {
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, true);
        }
        if (pagerAdapter != null && currentPage != index) {
            pagerAdapter.switchFragment(currentPage, index);
        }
        currentPage = index;
        sortAdapter.setChecked(index);
    }

    /**
     * Runs only after the network and permission checks pass; initView must come first because the
     * load callback uses sortAdapter and viewPager.
     */
    private void init() {
        initView();
        DialogUtils.showLoading(this, R.string.veliteuisdk_isloading);
        uiConfig = BaseSdkEntry.getSdkService().getUIConfig();
        aeUrl = uiConfig.mAEUrl;
        // Loads categories when mResTypeUrl is set or when neither url is set; with mResTypeUrl
        // empty and mAEUrl non-empty, the else branch only dismisses the dialog.
        if (!TextUtils.isEmpty(uiConfig.mResTypeUrl) || (TextUtils.isEmpty(uiConfig.mResTypeUrl) && TextUtils.isEmpty(uiConfig.mAEUrl))) {
            String url = uiConfig.mResTypeUrl;
            ModelListener<TypeBean> owner = new ModelListener<TypeBean>() {
                @Override
                public void onFailed() {
                    DialogUtils.dismissLoading();
                    onToast(R.string.load_http_failed);
                    finish();
                }

                @Override
                public void onSuccess(List<TypeBean> list) {
                    if (list != null && list.size() > 0) {
                        // typeList must be filled before initPagerAdapter, because the adapter
                        // builds its pages from it. A null or empty list only dismisses the loading dialog.
                        typeList.addAll(list);
                        sortAdapter.setItems(typeList, 0);
                        initPagerAdapter();
                    } else {
                        DialogUtils.dismissLoading();
                    }
                }
            };
            typeLoader = new TypeListModel(owner);
            // Requests categories under the key "videoae" with false; AESameListActivity passes
            // "recorderAE" and true to the same call.
            typeLoader.loadTypes(url, "videoae", false);
        } else {
            DialogUtils.dismissLoading();
        }
        // Search setup runs whether or not a load started and does not wait for its result, so the
        // close button and search panel are wired before any categories arrive.
        initDataLayouts();
    }

    private void initView() {
        viewPager = (ViewPager2) $(R.id.viewPager);
        // Swipes route through selectPage so the strip selection and fragment pause/resume follow
        // the pager.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
                sortRecycler.smoothScrollToPosition(position);
            }
        });

        // sortRecycler
        sortRecycler = (RecyclerView) $(R.id.rv_sort);
        sortRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter();
        sortRecycler.setAdapter(sortAdapter);
        // A tap on a category scrolls the strip to it and moves the pager to the same index.
        sortAdapter.setListener(new ValueListener() {
            @Override
            public void onValueChanged(int position, Object value) {
                sortRecycler.smoothScrollToPosition(position);
                selectPage(position);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is handled: a RESULT_OK result forwards its edit_result path to this
        // activity's caller and closes; other results leave the list open.
        if (resultCode == RESULT_OK) {
            String path = data.getStringExtra("edit_result");
            Intent intent = new Intent();
            intent.putExtra("edit_result", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While search results are shown, back clears the search and restores the main layout
        // instead of closing.
        if (searchDataLayout.getVisibility() == View.VISIBLE) {
            searchView.clearSearch();
            searchDataLayout.setVisibility(View.GONE);
            mainDataLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        TAG = "AEListActivity";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.veliteuisdk_activity_ae_list_layout);
        // A zero from the network check closes the activity before any permission request or
        // loading.
        if (CoreUtils.checkNetworkInfo(this) == 0) {
            onToast(R.string.veliteuisdk_please_check_network);
            finish();
            return;
        }
        // Below Android M init runs at once. From M through P the write storage permission is
        // checked; from Q the read permission, except when both the device and the app's target
        // API are 33 or higher, where none is asked. An empty list runs init now; otherwise init
        // waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permis = new ArrayList<String>();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permis.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            } else if (Build.VERSION.SDK_INT >= 33 && CoreUtils.getAppTargetApi() >= 33) {
                // no storage permission requested here
            } else {
                if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    permis.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
            if (!permis.isEmpty()) {
                final String[] permissions = permis.toArray(new String[permis.size()]);
                requestPermissions(permissions, 1);
            } else {
                init();
            }
        } else {
            init();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the category load started in init.
        if (typeLoader != null) {
            typeLoader.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // One denial closes the activity with a toast; when every returned permission is
                // granted, including an empty result, init runs.
                for (int i = 0; i < permissions.length; i++) {
                    if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                        onToast(R.string.veliteuisdk_permission_external_storage_error);
                        finish();
                        return;
                    }
                }
                init();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Builds every page fragment up front from typeList and hands back those same instances, so
     * positions match typeList and the category strip.
     */
    private class FragmentPageAdapter extends FragmentStateAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();

        public FragmentPageAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            for (TypeBean bean : typeList) {
                fragments.add(AEPageFragment.newInstance(false, bean, aeUrl));
            }
        }

        @NonNull
        @Override
        public Fragment createFragment(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        /**
         * Pauses the fragment at offPos and resumes the one at onPos by direct lifecycle calls; if
         * either index is outside the list nothing happens, e.g. 0 to 3 with three pages.
         */
        public void switchFragment(int offPos, int onPos) {
            boolean optFrame = offPos >= 0 && offPos < fragments.size();
            boolean onFrame  = onPos >= 0 && onPos < fragments.size();
            if (!optFrame || !onFrame) {
                return;
            }
            Fragment optFM = fragments.get(offPos);
            if (optFM != null) {
                optFM.onPause();
            }
            Fragment onFM = fragments.get(onPos);
            if (onFM != null) {
                onFM.onResume();
            }
        }
    }
}
