/*
 * Shows the same category strip and pager screen as AEListActivity, but loads categories under
 * "recorderAE" and uses the configured filter url for search and for every page. onCreate checks
 * the network, builds the views, then loadTypes starts the category request and wires the search
 * panel at once; the pager adapter is attached only after categories arrive. When a launched
 * screen succeeds, its picture path, video path and action code are passed back to this activity's
 * caller. Back and close leave search mode before closing.
 */
package com.dalrivio.lite.demo.ae;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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

public class AESameListActivity extends BaseActivity {
    private RecyclerView sortRecycler;
    private SortAdapter sortAdapter;
    private ViewPager2 viewPager;
    private FragmentPageAdapter pagerAdapter;
    private ArrayList<TypeBean> typeList = new ArrayList<>();
    private AESearchController searchView;
    private ViewGroup mainDataLayout, searchDataLayout;
    private int currentPage = 0;
    /**
     * Both are read from the UI configuration in loadTypes; filterUrl feeds the search controller
     * and every page fragment.
     */
    private String resTypeUrl, filterUrl;

    /**
     * Runs only on a non-empty load result; the page set is fixed from typeList at this point.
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
        // Passes true as the last argument, where AEListActivity passes false.
        searchView = new AESearchController(this, filterUrl, null, new AESearchController.SearchCallback() {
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
        }, true);
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    /**
     * Used for strip taps: moves the pager if needed, then pauses the previous page and resumes
     * the new one before currentPage is updated.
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

    private void initView() {
        viewPager = (ViewPager2) $(R.id.viewPager);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Swipes repeat selectPage's bookkeeping without calling setCurrentItem, since the
                // pager already shows this position.
                if (pagerAdapter != null && position != currentPage) {
                    pagerAdapter.switchFragment(currentPage, position);
                }
                currentPage = position;
                sortAdapter.setChecked(position);
                sortRecycler.smoothScrollToPosition(position);
            }
        });

        // sortRecycler
        sortRecycler = (RecyclerView) $(R.id.rv_sort);
        sortRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter();
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setListener(new ValueListener() {
            @Override
            public void onValueChanged(int position, Object value) {
                sortRecycler.smoothScrollToPosition(position);
                selectPage(position);
            }
        });
    }

    /**
     * Lädt die Kategorien und richtet danach die Suchansicht ein.
     */
    public void loadTypes() {
        // The urls are read fresh from the SDK configuration on each call, and the loading dialog
        // stays up until the callback ends it.
        UIConfiguration uiConfig = BaseSdkEntry.getSdkService().getUIConfig();
        resTypeUrl = uiConfig.mResTypeUrl;
        filterUrl = uiConfig.filterUrl;
        DialogUtils.showLoading(this, R.string.veliteuisdk_isloading);
        ModelListener<TypeBean> owner = new ModelListener<TypeBean>() {
            @Override
            public void onFailed() {
                // A failed load closes the activity after a toast; an empty result only dismisses
                // the dialog and leaves no pages.
                DialogUtils.dismissLoading();
                onToast(R.string.load_http_failed);
                finish();
            }

            @Override
            public void onSuccess(List<TypeBean> list) {
                if (list != null && list.size() > 0) {
                    typeList.addAll(list);
                    sortAdapter.setItems(typeList, 0);
                    initPagerAdapter();
                } else {
                    DialogUtils.dismissLoading();
                }
            }
        };
        TypeListModel typeLoader = new TypeListModel(owner);
        // Requests categories under "recorderAE" with true; the callback above handles the
        // outcome.
        typeLoader.loadTypes(resTypeUrl, "recorderAE", true);
        // Search wiring does not wait for the load, so the close button is active while loading.
        initDataLayouts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK from any request, the picture path, video path and action are copied into a
        // new result for this activity's caller; an absent action becomes -1.
        if (resultCode == RESULT_OK) {
            String picPath = data.getStringExtra("intent_key_picture_path");
            String videoPath = data.getStringExtra("intent_key_video_path");
            Intent intent = new Intent();
            intent.putExtra("intent_key_picture_path", picPath);
            intent.putExtra("intent_key_video_path", videoPath);
            int action = data.getIntExtra("intent_key_action", -1);
            intent.putExtra("intent_key_action", action);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "AESameListActivity";
        setContentView(R.layout.veliteuisdk_activity_ae_list_layout);
        // A zero from the network check closes the activity before any view setup or loading.
        if (CoreUtils.checkNetworkInfo(this) == 0) {
            onToast(R.string.veliteuisdk_please_check_network);
            finish();
            return;
        }
        // Views must exist before loadTypes, whose callback fills sortAdapter and sets the pager
        // adapter.
        initView();
        loadTypes();
    }

    /**
     * Builds every page fragment up front from typeList, in list order, and returns those same
     * instances by position.
     */
    private class FragmentPageAdapter extends FragmentStateAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();

        public FragmentPageAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            for (TypeBean bean : typeList) {
                fragments.add(AEPageFragment.newInstance(true, bean, filterUrl));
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
         * An index outside 0..size-1 on either side makes this a no-op; otherwise the old page is
         * paused and the new one resumed.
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
