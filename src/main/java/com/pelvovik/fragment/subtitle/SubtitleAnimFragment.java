/*
 * Lets the user choose a subtitle's entrance, exit and whole-duration animations, and set their
 * timing and karaoke colour. Categories load from two URLs given to newInstance and read back in
 * onAttach. onCreateView builds the views, then initSortList fills a tab list and a ViewPager2 of
 * item pages. A tapped item goes through applyAnimChange, which registers it if needed and stores
 * it in animIn, animOut or animRepeat. notifyAnimChanged then sends all three to the AnimCallback.
 * setCallback must be called before any selection or drag, and setLimitDuration before categories
 * load or setWordInfo runs, because those paths read the fields without further checks.
 */
package com.pelvovik.fragment.subtitle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DoubleHeadedDragBar;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.AnimPaintUtils;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.PaintCallback;
import com.tradplus.ads.AnimInfoListener;
import com.pelvovik.model.SortModelEx;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Also receives custom paint results through onPaintResult, which applies them with the same
 * duration rules as a normal selection.
 */
public class SubtitleAnimFragment extends BaseFragment implements PaintCallback {

    private CustomLoadingView loadingView;
    private RecyclerView sortList;
    private SortAdapter sortAdapter;
    private ViewPager2 viewPager;
    private EditDataPageAdapter pageAdapter;
    /**
     * Filtered, renamed categories in the order the loader returns them; page and tab positions
     * elsewhere are matched against this list.
     */
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();

    private AnimCallback callback;

    private String typeUrl;
    private String dataUrl;

    /**
     * Holds a category (sort) id, not a resource id; it is set from sortItems entries and from
     * clicked sorts.
     */
    private String selectedId;
    private int currentPage = 0;//当前索引page
    /**
     * Index of the chosen item inside the current page's list; index 0 is the no-effect entry, so
     * choosing it clears the anim for that type.
     */
    private int selectedIndex;//选中的位置
    private DoubleHeadedDragBar timeBar;
    private ExtSeekBar2 cycleBar;
    /**
     * Upper end of the time bar, in seconds; setWordInfo replaces it.
     */
    private float maxDuration = 10;
    private final float minDuration = 0.1f;//最短时长

    /**
     * Seconds that the full cycle bar stands for: with a limit of 5, progress 50 of 100 gives 2.5
     * s.
     */
    private float cycleLimit = 5f;

    /**
     * After a selection, choosing a whole-duration anim clears in and out, and choosing in or out
     * clears the whole-duration one, so repeat never coexists with the other two from this
     * fragment's own choices.
     */
    private AnimInfo animIn;
    private AnimInfo animOut;
    private AnimInfo animRepeat;

    /**
     * Anims whose engine registration succeeded, searched by code so the same resource is not
     * registered twice.
     */
    private final ArrayList<AnimInfo> registeredAnims = new ArrayList<>();

    private SortModelEx sortLoader;
    private int animType;//1 入场 2 出场 3 全程

    private FrameLayout colorLayout;//是卡拉OK的颜色选择界面
    private HorizontalScrollView colorScroll;
    private ColorDragView colorDragView;
    private int color = Color.BLUE;

    private ArrayList<String> hideNameList;

    private int spanCount = 1;
    private boolean isHorizontal = true;
    private AnimInfoListener paintListener;
    /**
     * When set, the exit category is dropped, the whole-duration page moves to position 1, and the
     * maximum duration is capped at 5000 ms.
     */
    private boolean limitDuration = false;

    /**
     * Linear scan by code; the first match is returned as a copy, so the registered instance keeps
     * its own settings. With no match, the passed instance itself comes back and later setters
     * change the page's object.
     */
    private AnimInfo findOrCopyAnim(AnimInfo animInfo) {
        for (AnimInfo registeredAnim : registeredAnims) {
            if (registeredAnim.getCode() == animInfo.getCode()) {
                return registeredAnim.copy();
            }
        }
        return animInfo;
    }

    /**
     * The 1.f forces float division; integer division would give 0 for any progress below max.
     * Example: progress 20 of max 100 with a limit of 5 gives 1.0 s. Zero progress becomes 0.01 s,
     * so a cycle duration is never zero.
     */
    private float getCycleDurationFromBar() {
        float f = cycleBar.getProgress() * 1.f / cycleBar.getMax() * cycleLimit;
        if (f <= 0)
            f = 0.01f;
        return f;
    }

    /**
     * Null when animType is not 1, 2 or 3, or when nothing of that type is chosen.
     */
    private AnimInfo getCurrentAnim() {
        if (animType == 1) {
            return animIn;
        } else if (animType == 2) {
            return animOut;
        } else if (animType == 3) {
            return animRepeat;
        }
        return null;
    }

    private void initSortList() {
        // The adapter reports clicks to onSortSelected with the tapped position and category id.
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortList.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((GenericCallback<String>) this::onSortSelected);
        // Both URLs are required; otherwise the error view is shown with retry disabled, and
        // sortLoader stays null, so reloadLoading does nothing.
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            sortLoader = new SortModelEx(getContext(), typeUrl, dataUrl, "ani_subtitle", new SortModelEx.SortCallback() {
                @Override
                public void onSortsLoaded(ArrayList<ISortApi> allSort) {
                    sortItems.clear();
                    for (ISortApi sort : allSort) {
                        // Only the three names below are kept; any other category is dropped. The
                        // type string is set to "1", "2" or "3", which is later read with
                        // Integer.parseInt.
                        if ("in".equals(sort.getName())) {
                            sort.setName(getString(R.string.edit_menu_anim_in));
                            sort.setType(String.valueOf(1));
                            sortItems.add(sort);
                        } else if ("out".equals(sort.getName())) {
                            if (!limitDuration) {
                                sort.setName(getString(R.string.edit_menu_anim_out));
                                sort.setType(String.valueOf(2));
                                sortItems.add(sort);
                            }
                        } else if ("repeat".equals(sort.getName())) {
                            sort.setName(getString(R.string.edit_menu_anim_repeat));
                            sort.setType(String.valueOf(3));
                            sortItems.add(sort);
                        }
                    }
                    // The adapter is filled before the empty check, so an empty result still
                    // clears the tab list.
                    sortAdapter.setItems(sortItems, 0);
                    if (sortItems.size() <= 0) {
                        // Goes through the same error view as a network failure; its reload calls
                        // getApiSort again.
                        onFailed(getString(R.string.data_null));
                        return;
                    }
                    setupPages();
                }

                @Override
                public void onFailed(String error) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(error);
                }
            });
            sortLoader.getApiSort();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }

    private void setupPages() {
        // One category or none needs no tab strip.
        sortList.setVisibility(sortItems.size() <= 1 ? View.GONE : View.VISIBLE);
        // Old page fragments are cleared before the adapter is replaced on a reload.
        if (pageAdapter != null)
            pageAdapter.clearFragments();
        CategoryConfig config = new CategoryConfig();
        config.type = "ani_subtitle";
        config.dataUrl = dataUrl;
        config.isHorizontal = isHorizontal;
        config.spanCount = spanCount;
        config.hideNameList = hideNameList;
        pageAdapter = new EditDataPageAdapter(this, sortItems, config, new DataSelectionFragment.OnItemSelectListener() {
            @Override
            public void onListChanged(int sortPosition, ArrayList data) {
                // Only the visible page's list load hides the loading view and restores the stored
                // selection; loads of off-screen pages are ignored here.
                if (sortPosition == currentPage) {
                    loadingView.setVisibility(View.GONE);
                    selectedId = sortItems.get(sortPosition).getId();
                    refreshSelection();
                }
            }

            @Override
            public void onItemClicked(int sortPosition, Object data, ISortApi sort) {
                // A second tap on the already selected paint-mode item does not re-apply it.
                // Instead it hands the current anim for animType (or that item when none is set)
                // to paintListener. The check reads the stored item at currentPage and
                // selectedIndex, not the tapped data.
                if (selectedIndex == sortPosition && Objects.equals(selectedId, sort.getId())) {
                    AnimInfo animInfo = (AnimInfo) pageAdapter.getFragmentValue(currentPage, selectedIndex);
                    if (animInfo.isPaintMode()) {
                        if (paintListener != null) {
                            AnimInfo anim = getCurrentAnim();
                            paintListener.onAnimInfoChanged(anim == null ? animInfo : anim);
                        }
                        return;
                    }
                }
                pageAdapter.findSelected(sort.getId(), sortPosition);//标记被选中的资源
                selectedId = sort.getId();
                // Works because initSortList rewrote every kept category's type to a number
                // string.
                animType = Integer.parseInt(sort.getType());
                selectedIndex = sortPosition;//标记新的选择位置索引
                applyAnimChange();
            }
        });
        currentPage = 0;//首次默认选中第0个
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // Keeping every page alive lets getFragmentValue and indexOfItem reach any category's
        // fragment, not only the visible one.
        viewPager.setOffscreenPageLimit(sortItems.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps tabs, selection marks and bars in step with the pager.
                currentPage = position;
                selectedId = sortItems.get(position).getId();
                sortAdapter.selectById(selectedId);
                sortList.scrollToPosition(position);//给一个position来定位RecyclerView，让指定索引的项目出现在屏幕上；

                ISortApi item = sortAdapter.getSelectedItem();
                if (item != null) {
                    int tabType = Integer.parseInt(item.getType());
                    AnimInfo temp = null;
                    // Looks up the applied anim for this tab's type and marks its resource on the
                    // page; with none applied, the first item is marked instead.
                    if (tabType == 1) {
                        temp = animIn;
                    } else if (tabType == 2) {
                        temp = animOut;
                    } else if (tabType == 3) {
                        temp = animRepeat;
                    }
                    if (temp != null) {
                        selectedIndex = pageAdapter.indexOfItem(currentPage, temp.getResourceId());
                        pageAdapter.setFragmentMark(currentPage, temp.getResourceId());
                    } else {
                        pageAdapter.findSelected(selectedId, 0);
                    }
                }
                updateTimeBars();
            }
        });
    }

    private void onSortSelected(int position, String id) {
        selectedId = id;
        // Kept before setCurrentItem, whose page callback overwrites currentPage.
        int oldPage = currentPage;
        // ViewPager2 only fires onPageSelected on a real change, so the page is switched only when
        // it differs.
        if (viewPager.getCurrentItem() != position)
            viewPager.setCurrentItem(position, true);
        if (pageAdapter != null) {
            pageAdapter.switchPage(oldPage, position);
            pageAdapter.setFragmentPosition(position, 0);
        }
        // Set again here because no page callback runs when the pager was already on this
        // position.
        currentPage = position;
        updateTimeBars();
    }

    /**
     * Stored so that later karaoke selections can resend it through callback; pos is not used.
     */
    private void onColorChanged(int color, int pos) {
        this.color = color;
        if (callback != null)
            callback.onColorSelected(color);
    }

    public static SubtitleAnimFragment newInstance(String typeUrl, String dataUrl) {
        SubtitleAnimFragment animFragment = new SubtitleAnimFragment();
        Bundle bundle = new Bundle();
        // The same keys are read back in onAttach.
        bundle.putString("type_url", typeUrl);
        bundle.putString("data_url", dataUrl);
        animFragment.setArguments(bundle);
        return animFragment;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void applyAnimChange() {
        // isActive comes from BaseFragment; while it is false a click only updates the fields set
        // in onItemClicked.
        if (!isActive) {
            return;
        }
        sortAdapter.selectById(selectedId);
        AnimInfo animInfo = (AnimInfo) pageAdapter.getFragmentValue(currentPage, selectedIndex);
        // Null when the page holds no item at selectedIndex, for example before its list has
        // loaded.
        if (animInfo == null) {
            return;
        }
        //判断当前资源是否已下载：非无效果资源（selectedIndex ==0 没有下载项，但是已选择）且未下载 未下载的，记录当前索引，刷新列表 已下载的，进入下一步操作
        if (selectedIndex != 0 && !animInfo.isDownloaded()) {
            //记录当前索引，刷新列表，下次针对已下载项确定选择
            pageAdapter.setFragmentValue(currentPage, selectedIndex);
            return;
        }

        //已下载项，指定类型，判断是否注册，未注册的，注册后再继续下一步操作
        AnimInfo curInfo = findOrCopyAnim(animInfo);
        // Applies to the copy of a registered anim, or to the page's own object when there was
        // none.
        curInfo.setAnimType(animType);
        //只为已下载且未注册的项注册
        if (selectedIndex != 0 && curInfo.getAnimId() == -1) {
            if (registerAnim(curInfo)) {
                // The lists are refreshed so that the pages reflect the new registration; on
                // failure no field is changed.
                pageAdapter.notifyDataSetChanged();
            } else {
                //注册失败了，不操作
                return;
            }
        }

        if (animType == 1) {//入场，默认应该有时长
            // A left handle at or below 0.1 s falls back to 1 s: a handle at 0.1 gives 1 s, at 2.5
            // gives 2.5 s. Karaoke anims take it as cycle duration, others as animation duration.
            float duration = timeBar.getLeftProgress() <= minDuration ? 1f : timeBar.getLeftProgress();
            if (curInfo.isKok()) {
                curInfo.setCycleDuration(duration);
            } else {
                curInfo.setAnimDuration(duration);
            }
            animIn = (selectedIndex == 0) ? null : curInfo;
            animRepeat = null;
        } else if (animType == 2) {//出场，默认应该有时长
            // Same rule as the entrance case, but read from the right handle.
            float duration = timeBar.getRightProgress() <= minDuration ? 1f : timeBar.getRightProgress();
            if (curInfo.isKok()) {
                curInfo.setCycleDuration(duration);
            } else {
                curInfo.setAnimDuration(duration);
            }
            animOut = (selectedIndex == 0) ? null : curInfo;
            animRepeat = null;//切换为出场动画时，移除全程动画配置
        } else if (animType == 3) {//全程动画，无需指定时长
            animIn = null;
            animOut = null;
            curInfo.setCycleDuration(getCycleDurationFromBar());//全程动画的周期时长取自滑动条
            animRepeat = (selectedIndex == 0) ? null : curInfo;
        }
        // Karaoke anims are always reported as type 3 and the stored colour is resent, whatever
        // animType was.
        if (curInfo.isKok()) {
            notifyAnimChanged(3);//卡拉OK
            callback.onColorSelected(color);
        } else {
            notifyAnimChanged(animType);
        }
    }

    /**
     * Only successful registrations are cached; a failed one can be tried again on the next
     * selection.
     */
    private boolean registerAnim(AnimInfo animInfo) {
        //注册动画到引擎
        boolean registered = TemplateUtils.registeredAnim(animInfo);
        if (registered) {
            addRegisteredAnim(animInfo);
        }
        return registered;
    }

    /**
     * 刷新选中状态
     */
    private void refreshSelection() {
        // Called before the pages exist, for example when shown before categories finish loading,
        // it does nothing.
        if (pageAdapter == null)
            return;
        // The first non-null of in, out and repeat decides which tab is restored, so an exit anim
        // is not shown when an entrance anim also exists.
        AnimInfo animInfo = animIn;//先查找动画
        if (animInfo == null) {
            animInfo = animOut;
        }
        if (animInfo == null) {
            animInfo = animRepeat;
        }
        if (animInfo == null) {//为null重置
            sortAdapter.selectPosition(0);//选中第0个动画分类
            sortList.scrollToPosition(0);//动画类型的指定定位-动画资源分类
            viewPager.setCurrentItem(0, true);//动画类型的指定定位-动画资源
            pageAdapter.switchPage(currentPage, 0);
            selectedId = sortAdapter.getSelectedId();
            pageAdapter.findSelected(selectedId, 0);//标记被选中的资源
            pageAdapter.setFragmentPosition(0, 0);
            animType = 1;
            currentPage = 0;
            selectedIndex = 0;
        } else {//当前分类定位-动画类型
            animType = animInfo.getAnimType();
            // Tab positions 0, 1 and 2 are assumed to hold in, out and whole-duration; with
            // limitDuration the exit tab is absent, so whole-duration is at position 1.
            if (animType == 1) {
                sortAdapter.selectPosition(0);
            } else if (animType == 2) {
                sortAdapter.selectPosition(1);
            } else if (animType == 3) {
                sortAdapter.selectPosition(limitDuration ? 1 : 2);
            }
            // getChecked can be negative when nothing is checked; page 0 is used then.
            currentPage = sortAdapter.getChecked();
            if (currentPage < 0)
                currentPage = 0;
            pageAdapter.switchPage(currentPage, sortAdapter.getChecked());
            sortList.scrollToPosition(currentPage);
            viewPager.setCurrentItem(currentPage, false);//设置当前动画类型为动画资源第几个定位，如入场默认，退场详细资源定位等等，指定定位-动画资源
            selectedIndex = pageAdapter.indexOfItem(currentPage, animInfo.getResourceId());//搜索当前已应用的资源，选中
            pageAdapter.setFragmentMark(currentPage, animInfo.getResourceId());//选中时，根据当前已应用资源，将已应用的资源，设置为选择状态，同上
            pageAdapter.updateFragment(currentPage, animInfo.getResourceId(), animInfo.getAnimId(), animInfo.isKok(), animInfo.isPaintMode(), animInfo.getWriteMode());
        }
        if (colorLayout != null) {
            // The value returned by setSelectColor is used as the horizontal scroll offset that
            // brings the chosen swatch into view.
            colorScroll.smoothScrollTo(colorDragView.setSelectColor(color), 0);
        }
        updateTimeBars();
    }

    /**
     * type 1 入场 2 出场 3 代表全程动画
     */
    private void notifyAnimChanged(int type) {
        // All three anims are sent every time; type only says which one changed, with 3 also used
        // for any karaoke change.
        callback.updateAnims(type, animIn, animOut, animRepeat);
        updateTimeBars();
    }

    /**
     * Null is skipped; duplicates are not checked here because findOrCopyAnim runs first on the
     * selection paths.
     */
    private void addRegisteredAnim(AnimInfo animInfo) {
        if (animInfo == null)
            return;
        registeredAnims.add(animInfo);
    }

    private void updateCycleBarMax() {
        if (callback.getData() != null) {
            // The proportion is 100 / cycleLimit: 20 for a 5 s limit, 50 for 2 s. It is only set
            // when the callback has data.
            cycleBar.setProportion(100f / cycleLimit);
        }
    }

    private void initView() {
        Context context = getContext();
        loadingView = $(R.id.loading);
        // Without a context the loading view keeps its default background.
        if (context != null)
            loadingView.setBackground(ContextCompat.getColor(context, R.color.fragment_bg));
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                // Cancel on the loading view goes through onBackPressed.
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (sortLoader != null) {
                    sortLoader.getApiSort();
                    return true;
                }
                return false;
            }
        });
        sortList = $(R.id.rv_sort);
        viewPager = $(R.id.viewpager);
        // Pages change only through the tab list, so onSortSelected and onPageSelected stay the
        // only paths.
        viewPager.setUserInputEnabled(false);//禁止滑动
        timeBar = $(R.id.bar_time);
        timeBar.setPoint(BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_bar_left),
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_double_bar_right),
                20);
        timeBar.setMinValue(minDuration);
        timeBar.setMaxValue(maxDuration);
        // A handle is hidden when its anim is missing or karaoke, because a karaoke anim's time is
        // a cycle duration.
        if (animIn == null || animIn.isKok()) {
            timeBar.setIsDrawLeft(false);
        } else {
            timeBar.setLeftProgress(animIn.getAnimDuration());
        }
        if (animOut == null || animOut.isKok()) {
            timeBar.setIsDrawRight(false);
        } else {
            timeBar.setRightProgress(animOut.getAnimDuration());
        }
        timeBar.addDoubleListener(new DoubleHeadedDragBar.OnDoubleDragListener() {
            // These record the last handle dragged so that onUp can report the right type; they
            // persist across drags.
            boolean fromLeft = false;
            boolean isKok = false;

            @Override
            public void onDown() {
                // Playback is paused as soon as a handle is touched.
                callback.onVideoPause();
            }

            @Override
            public void onLeft(float progress) {
                fromLeft = true;
                isKok = false;
                if (animIn != null) {
                    isKok = animIn.isKok();
                    if (isKok) {
                        // For karaoke, the handle sets the cycle time and the animation itself is
                        // stretched to the full maxDuration.
                        animIn.setCycleDuration(progress);
                        animIn.setAnimDuration(maxDuration);
                    } else {
                        animIn.setAnimDuration(progress);
                    }
                }
            }

            @Override
            public void onRight(float progress) {
                fromLeft = false;
                isKok = false;
                if (animOut != null) {
                    isKok = animOut.isKok();
                    if (isKok) {
                        animOut.setCycleDuration(progress);
                        animOut.setAnimDuration(maxDuration);
                    } else {
                        animOut.setAnimDuration(progress);
                    }
                }
            }

            @Override
            public void onUp() {
                // Karaoke gives 3, otherwise left gives 1 and right gives 2; this is sent even
                // when the dragged side had no anim.
                notifyAnimChanged(isKok ? 3 : (fromLeft ? 1 : 2));
            }
        });
        cycleBar = $(R.id.bar_cycle_duration);
        if (animRepeat != null) {
            // Duration to progress: 2 s of a 5 s limit on a bar with max 100 gives 40; with no
            // repeat anim the default 1 s gives 20.
            cycleBar.setProgress((int) ((animRepeat.getCycleDuration() / cycleLimit) * cycleBar.getMax()));
        } else {
            cycleBar.setProgress((int) ((1f / cycleLimit) * cycleBar.getMax()));
        }
        cycleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change anims, so the setProgress calls in updateTimeBars do not
                // write back into them.
                if (fromUser) {
                    float duration = getCycleDurationFromBar();
                    // Pages 0, 1 and 2 are taken as in, out and whole-duration, matching the order
                    // the categories are added in initSortList (without the exit page when
                    // limitDuration is set).
                    if (currentPage == 0) {
                        if (animIn != null && animIn.isKok()) {
                            animIn.setCycleDuration(duration);
                        }
                    } else if (currentPage == 1 && !limitDuration) {
                        if (animOut != null && animOut.isKok()) {
                            animOut.setCycleDuration(duration);
                        }
                    } else if (currentPage == (limitDuration ? 1 : 2)) {//全程动画
                        if (animRepeat != null) {
                            animRepeat.setCycleDuration(duration);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Every case notifies as type 3, because the cycle bar only drives karaoke and
                // whole-duration timing.
                if (currentPage == 0) {
                    if (animIn != null && animIn.isKok()) {
                        notifyAnimChanged(3);
                    }
                } else if (currentPage == 1 && !limitDuration) {
                    if (animOut != null && animOut.isKok()) {
                        notifyAnimChanged(3);
                    }
                } else if (currentPage == (limitDuration ? 1 : 2)) {//全程动画
                    if (animRepeat != null) {
                        notifyAnimChanged(3);
                    }
                }
            }
        });
        colorLayout = $(R.id.fl_color);
        colorScroll = $(R.id.hsv_color);
        colorDragView = $(R.id.color);
        colorDragView.setColorChangedListener(this::onColorChanged);
        // Scrolls the colour strip to the current colour, using the same offset rule as
        // refreshSelection.
        colorScroll.smoothScrollTo(colorDragView.setSelectColor(color), 0);
    }

    private void updateTimeBars() {
        // Null until initView runs, for example when setWordInfo is called before the view exists.
        if (timeBar == null)
            return;
        if (animIn != null) {
            // A karaoke anim shows its cycle time on the handle and others show their animation
            // time; missing anims hide their handle.
            timeBar.setLeftProgress(animIn.isKok() ? animIn.getCycleDuration() : animIn.getAnimDuration());
        } else {
            timeBar.setIsDrawLeft(false);
        }
        if (animOut != null) {
            timeBar.setRightProgress(animOut.isKok() ? animOut.getCycleDuration() : animOut.getAnimDuration());
        } else {
            timeBar.setIsDrawRight(false);
        }
        if (currentPage == 0) {
            cycleBar.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
            // On the entrance page the time bar stays visible while either an entrance or an exit
            // anim exists, because both share the bar.
            if (animIn == null) {
                timeBar.setVisibility(animOut == null ? View.GONE : View.VISIBLE);
            } else {
                timeBar.setVisibility(View.VISIBLE);
                if (animIn.isKok()) {
                    colorLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (currentPage == 1 && !limitDuration) {
            cycleBar.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
            if (animOut == null) {
                timeBar.setVisibility(animIn == null ? View.GONE : View.VISIBLE);
            } else {
                timeBar.setVisibility(View.VISIBLE);
                if (animOut.isKok()) {
                    colorLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (currentPage == (limitDuration ? 1 : 2)) {
            timeBar.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
            if (animRepeat == null) {
                cycleBar.setVisibility(View.GONE);
            } else {
                if (animRepeat.isKok()) {
                    colorLayout.setVisibility(View.VISIBLE);
                }
                cycleBar.setVisibility(View.VISIBLE);
                float cycleDuration = animRepeat.getCycleDuration();
                // A near-zero stored cycle is shown as 1 s; for example 0.00005 s becomes progress
                // 20 of 100 with a 5 s limit.
                if (cycleDuration <= 0.0001f) {
                    cycleDuration = 1f;
                }
                int progress = (int) ((cycleDuration / cycleLimit) * cycleBar.getMax());
                cycleBar.setProgress(progress);
                updateCycleBarMax();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Missing arguments leave both URLs null, and initSortList then shows its error.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            typeUrl = bundle.getString("type_url");
            dataUrl = bundle.getString("data_url");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Pad layouts use a vertical grid of four columns; others use one horizontal row. Both
        // values go into the CategoryConfig built in setupPages.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_anim, container, false);
            isHorizontal = false;
            spanCount = 4;
        } else {
            spanCount = 1;
            isHorizontal = true;
            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_anim, container, false);
        }
        // initView comes first because the loader callbacks and refreshSelection use the views it
        // looks up.
        initView();
        initSortList();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the tabs and marks are restored from the current
        // anims.
        if (!hidden) {
            refreshSelection();
        }
    }

    @Override
    public int onBackPressed() {
        return -1;
    }

    /**
     * One-way switch, read when categories load and in setWordInfo, so it has to be called before
     * both.
     */
    public void setLimitDuration() {
        this.limitDuration = true;
    }

    /**
     * 不显示在列表中的名称
     */
    public void setHideNameList(ArrayList<String> hideNameList) {
        this.hideNameList = hideNameList;
    }

    public void setCallback(AnimCallback callback) {
        this.callback = callback;
    }

    public void setPaintListener(AnimInfoListener paintListener) {
        this.paintListener = paintListener;
    }

    public void setWordInfo(WordInfoExt info) {
        // Null resets everything to defaults: no anims, 3 s max, blue colour and a 5 s cycle
        // limit.
        if (info == null) {
            animIn = null;
            animOut = null;
            animRepeat = null;
            maxDuration = 3f;
            color = Color.BLUE;
            cycleLimit = 5f;
        } else {
            animIn = info.getAnimIn();
            animOut = info.getAnimOut();
            animRepeat = info.getAnimGroup();
            // Durations come in milliseconds. With limitDuration an 8000 ms subtitle gives a 5 s
            // bar; without it, 8 s.
            maxDuration = TimeUtils.ms2s(limitDuration ? Math.min(5000, info.getDuration()) : info.getDuration());//因为时长单位是毫秒，需要转换为秒
            color = info.getCaptionItem().getKtvColor();
            // The cycle limit is the shorter of 5 s and the subtitle: 2000 ms gives 2 s, 9000 ms
            // gives 5 s.
            cycleLimit = Math.min(5f, TimeUtils.ms2s(info.getDuration()));
        }
        // Views are touched only once created; otherwise initView picks the values up later.
        if (timeBar != null) {
            timeBar.setMaxValue(maxDuration);
            timeBar.setMinValue(minDuration);
            updateTimeBars();
            if (colorLayout != null) {
                colorScroll.smoothScrollTo(colorDragView.setSelectColor(color), 0);
            }
        }
    }

    @Override
    public void onPaintResult(AnimPaint animPaint) {
        // Works on a copy of the selected page item, so the page's own object keeps no custom
        // paint.
        AnimInfo animInfo = (AnimInfo) pageAdapter.getFragmentValue(currentPage, selectedIndex);
        if (animInfo == null)
            return;
        animInfo = animInfo.copy();//暂存当前操作
        animInfo.setAnimType(animType);
        // A null paint removes the custom paint. Otherwise a new anim built from the paint is
        // registered, and only on success is it attached.
        if (animPaint == null) {
            animInfo.setCustomPaint(null);
        } else {
            AnimInfo temp = AnimPaintUtils.createAnimInfo(getContext(), animPaint, animInfo, 100);
            //选择时，需要先注册资源再进行应用
            if (registerAnim(temp)) {
                animInfo.setCustomPaint(temp);
            } else {//注册失败，不响应选择
                Log.e(fragmentId, "changePaint: registered:" + temp);
                return;
            }
        }
        // The duration and type rules match applyAnimChange, including the 1 s fallback and
        // clearing the opposite kind of anim.
        if (animType == 1) {//入场，默认应该有时长
            float duration = timeBar.getLeftProgress() <= minDuration ? 1f : timeBar.getLeftProgress();
            if (animInfo.isKok()) {
                animInfo.setCycleDuration(duration);
            } else {
                animInfo.setAnimDuration(duration);
            }
            animIn = selectedIndex == 0 ? null : animInfo;
            animRepeat = null;
        } else if (animType == 2) {
            float duration = timeBar.getRightProgress() <= minDuration ? 1f : timeBar.getRightProgress();
            if (animInfo.isKok()) {
                animInfo.setCycleDuration(duration);
            } else {
                animInfo.setAnimDuration(duration);
            }
            animOut = selectedIndex == 0 ? null : animInfo;
            animRepeat = null;
        } else if (animType == 3) {
            animIn = null;
            animOut = null;
            animInfo.setCycleDuration(getCycleDurationFromBar());
            animRepeat = selectedIndex == 0 ? null : animInfo;
        }
        // As in applyAnimChange, karaoke results are reported as type 3 along with the stored
        // colour.
        if (animInfo.isKok()) {
            notifyAnimChanged(3);
            callback.onColorSelected(color);
        } else {
            notifyAnimChanged(animType);
        }
    }

    /**
     * Implemented by the host: it gets colour changes, every anim update with all three slots, and
     * pause requests on drag start. getData is only checked against null before the cycle bar is
     * scaled.
     */
    public interface AnimCallback {
        void onColorSelected(int color);

        void updateAnims(int type, AnimInfo inAnim, AnimInfo outAnim, AnimInfo repeatAnim);

        Object getData();

        void onVideoPause();
    }
}
