/*
 * Lets the user pick a transition between video scenes, set its duration, draw one at random or
 * clear it. Categories come from a SortModelEx request and fill both a horizontal category strip
 * (SortAdapter) and a ViewPager2 of item pages (EditDataPageAdapter), kept in step with each
 * other. A tapped item is resolved into a Transition, stored in currentTransition and pushed to
 * the EditorHost through applyToScenes. The shared fields currentTransition, currentId, lastId,
 * currentPage and selectedIndex carry the selection between the adapter, pager, slider and button
 * callbacks. onCreateView must run initView, initSortAdapter and initSortData in that order,
 * because each one uses views or adapters made by the one before.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.beats.TransitionLoader;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 转场页面
 */
public class TransitionFragment extends BaseFragment {
    /**
     * Both lists get the same categories in onSortsLoaded: sortList backs the strip and
     * pageSortList backs the pages, so a category's index is also its page position.
     */
    private final ArrayList<ISortApi> sortList = new ArrayList<>();
    private final ArrayList<ISortApi> pageSortList = new ArrayList<>();
    protected ImageView noneButton;
    private EditorHost editHost;
    private RecyclerView sortRecycler;
    private SortAdapter sortAdapter;
    private ViewPager2 viewPager;
    /**
     * Index into pageSortList of the shown page; selectedIndex is the clicked item's position
     * inside that page.
     */
    private int currentPage = 0;
    private int selectedIndex;
    /**
     * Seconds. The slider maps onto minDuration to minDuration + durationRange, so 0.1 to 2.0 by
     * default.
     */
    private float transitionDuration = 1;
    private ExtSeekBar2 durationSeekBar;
    private TextView durationText;
    private View maskBar;
    /**
     * dataUrl, typeUrl and minVersion are read from the arguments in onAttach.
     */
    private String dataUrl;
    private String typeUrl;
    private int minVersion;
    private EditDataPageAdapter pageAdapter;
    /**
     * Category id of the last click or of the restored tag, used to mark the strip after a reload
     * and to clear item marks.
     */
    private String lastId;
    private Transition currentTransition;

    private SimpleActionListener editListener;
    private TextView randomButton;
    private final float minDuration = 0.1f;
    private float durationRange = 1.9f;
    /**
     * Always two decimals, e.g. 1.5 is shown as "1.50".
     */
    private final DecimalFormat durationFormat = new DecimalFormat("##0.00");
    private CustomLoadingView loadingView;
    /**
     * Makes saveStepText run once per showing of this page; onHiddenChanged resets it.
     */
    private boolean paramApplied = false;
    private TextView globalButton;
    private CheckBox applyAllBox;
    /**
     * Set in onCreateView: the pad layout uses false and 5 columns, the phone layout true and 1.
     */
    private boolean isPhoneLayout = true;
    private int columnCount = 1;
    private View fragmentContainer;
    /**
     * Set by the random button so the next onItemClicked keeps that button selected instead of
     * clearing it.
     */
    private boolean awaitingRandom;
    private TransitionLoader randomHelper;
    private String currentId;
    private SortModelEx sortModel;
    /**
     * True while a category request is in flight, so onHiddenChanged does not send a second one.
     */
    private boolean loadingSort = false;

    public TransitionFragment() {
    }

    /**
     * The bundle keys must match the ones read back in onAttach.
     */
    public static TransitionFragment newInstance(String builtInUrl, String typeUrl, int minVer) {
        TransitionFragment fragment = new TransitionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data_url", builtInUrl);
        bundle.putString("type_url", typeUrl);
        bundle.putInt("param_min_ver", minVer);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showFragment(BaseFragment targetFragment) {
        // commitAllowingStateLoss lets the swap go through even after state has been saved; the
        // container is then made visible to show the child.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment, targetFragment).commitAllowingStateLoss();
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null after a toast when the result reports an error; callers read null as "leave the
     * current transition unchanged".
     */
    private Transition resolveTransition(TransitionInfo info) {
        Transition transition = TransitionManager.getInstance().fixTransition(getContext(), info, info.getId());
        if (transition.isError()) {
            onToast(getString(R.string.error_format));
            return null;
        }
        return transition;
    }

    /**
     * An item with a type is resolved at once. A typeless one is resolved only if it is present
     * locally or built in; otherwise it returns null, and either shows a network toast or hands
     * the item back to the page adapter through setFragmentValue.
     */
    private Transition getSelectedTransition() {
        TransitionInfo item = (TransitionInfo) pageAdapter.getFragmentValue(currentPage, selectedIndex);
        if (item == null) {
            return null;
        }
        if (item.getType() == null) {
            if (item.isExistFile(getContext()) || item.isBuiltIn()) {
                return resolveTransition(item);
            }
            // A zero result is handled as having no connection.
            if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
                onToast(R.string.please_check_network);
            } else {
                pageAdapter.setFragmentValue(currentPage, selectedIndex);
            }
            return null;
        }
        return resolveTransition(item);
    }

    /**
     * Makes sure currentTransition is never null (a none transition lasting 1 second) before any
     * callback reads it, then starts the category request, but only when both URLs are set.
     */
    private void initSortData() {
        fragmentTag = getString(R.string.transition);
        if (null == currentTransition) {
            currentTransition = new Transition(TransitionType.TRANSITION_NULL);
            currentTransition.setDuration(1);
        }
        if (TextUtils.isEmpty(currentTransition.getTitle())) {
            currentTransition.setTitle(getString(R.string.vemultitrack_none));
        }
        noneButton = $(R.id.sort_none);
        noneButton.setOnClickListener(this::onNoneClick);

        // Binds the list while it is still empty, so the strip has data before the request
        // answers.
        sortAdapter.setItems(sortList, 0);
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "transition", new SortModelEx.SortCallback() {
                @Override
                public void onSortsLoaded(ArrayList<ISortApi> sorts) {
                    sortList.clear();
                    pageSortList.clear();
                    // A null result is handled like an empty one, which then shows the data_null
                    // error through onFailed.
                    if (null != sorts) {
                        sortList.addAll(sorts);
                        pageSortList.addAll(sorts);
                    }
                    sortAdapter.setItems(sortList, 0);
                    sortAdapter.selectById(lastId);
                    loadingSort = false;
                    if (pageSortList.size() <= 0) {
                        onFailed(getString(R.string.data_null));
                    } else {
                        setupPageAdapter();
                    }
                }

                @Override
                public void onFailed(String msg) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(msg);
                    loadingSort = false;
                }
            });
            requestSortData();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }

        // The helper hands its generated list to applyTransitions.
        randomHelper = new TransitionLoader(getContext(), this::applyTransitions);
    }

    private void initSortAdapter() {
        sortRecycler.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, true));
        sortAdapter = new SortAdapter(Glide.with(this), context);
        sortRecycler.setAdapter(sortAdapter);

        // The click hands over the position and id of the category.
        sortAdapter.setOnItemClickListener((GenericCallback<String>) this::onSortSelected);
    }

    /**
     * Runs after every category load, dropping the old page fragments before a new adapter
     * replaces them.
     */
    private void setupPageAdapter() {
        if (null != pageAdapter) {
            pageAdapter.clearFragments();
        }
        if (currentTransition != null) {
            Object tag = currentTransition.getTag();
            if (tag instanceof TransitionTagInfo) {
                TransitionTagInfo info = (TransitionTagInfo) tag;
                currentId = info.getSortId();
                sortAdapter.selectById(currentId);
                currentPage = sortAdapter.getChecked();
            }
        }
        // Guards against a negative checked index from the strip.
        if (currentPage < 0) {
            currentPage = 0;
        }
        // onListChanged acts only on the shown page: it hides the loading view and restores the
        // mark from currentTransition. onItemClicked records the ids and the position, then
        // applies the item.
        pageAdapter = new EditDataPageAdapter(this, pageSortList, dataUrl, "transition", isPhoneLayout, columnCount, new DataSelectionFragment.OnItemSelectListener() {
            @Override
            public void onListChanged(int page, ArrayList dataList) {
                if (page == currentPage) {
                    loadingView.setVisibility(View.GONE);
                    currentId = pageSortList.get(page).getId();
                    refreshSelection();
                }
            }

            @Override
            public void onItemClicked(int pagePos, Object item, ISortApi data) {
                pageAdapter.findSelected(data.getId(), pagePos);
                currentId = data.getId();
                lastId = currentId;
                selectedIndex = pagePos;
                applyCurrentTransition();
                // A click that comes from a random draw clears the flag and keeps the random
                // button lit; any other click turns it off.
                if (awaitingRandom) {
                    awaitingRandom = false;
                } else {
                    randomButton.setSelected(false);
                }
            }
        });
        currentPage = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, true);
        // Keeps up to three pages on each side alive so switching pages does not reload them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Keeps the strip in step when the user swipes pages.
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                currentId = pageSortList.get(position).getId();
                sortAdapter.selectById(currentId);
                sortRecycler.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void onNoneClick(View view) {
        clearTransition();
    }

    private void hideFragmentContainer() {
        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * More than one transition means one per scene. Each one's duration is capped at a third of
     * its own scene and of the next scene: scenes of 3 s and 1.5 s give min(1.0, 0.5) = 0.5 s. The
     * last scene uses only its own third. A single transition goes through the normal path, and an
     * empty list does nothing.
     */
    private void applyTransitions(ArrayList<Transition> transitions) {
        if (transitions.size() > 1) {
            List<Scene> sceneList = editHost.getSceneList();
            // Surplus transitions or scenes are ignored.
            int maxIndex = Math.min(transitions.size(), sceneList.size());
            for (int i = 0; i < maxIndex; i++) {
                Scene scene = sceneList.get(i);
                Transition transition = transitions.get(i);
                // A null entry leaves that scene's transition untouched.
                if (transition != null) {
                    float duration = scene.getDuration() / 3f;
                    if (i < maxIndex - 1) {
                        duration = Math.min(sceneList.get(i + 1).getDuration() / 3f, duration);
                    }
                    transition.setDuration(duration);
                    scene.setTransition(transition);
                    editHost.getEditorVideo().updateScene(scene);
                }
            }
            editHost.reload(true);
        } else if (transitions.size() == 1) {
            currentTransition = transitions.get(0);
            applyToScenes(false);
            refreshSelection();
        }
    }

    /**
     * setCurrentItem may fire onPageSelected, which rewrites currentPage; setFragmentPosition then
     * moves the new page to its first item.
     */
    private void onSortSelected(int pos, String id) {
        currentId = id;
        // switchPage needs the old page, which is kept before setCurrentItem updates currentPage.
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != pos) {
            viewPager.setCurrentItem(pos, true);
        }
        if (pageAdapter != null) {
            pageAdapter.switchPage(oldPage, pos);
            pageAdapter.setFragmentPosition(pos, 0);
        }
        currentPage = pos;
    }

    /**
     * A second press on the lit button clears the transition; a first press asks the helper for
     * one random transition.
     */
    private void onRandomClick(View view) {
        if (view.isSelected()) {
            view.setSelected(false);
            clearTransition();
        } else {
            awaitingRandom = true;
            view.setSelected(true);
            randomHelper.generateTransitions(1);
        }
    }

    /**
     * Opens the role editor in the child container. Position changes preview a window of 0.6 × the
     * duration on each side: if secondsToMs turns 1 into 1000, newPos 5000 plays 4400 to 5600,
     * with the start held at 0 or above.
     */
    private void onGlobalClick(View view) {
        TransitionRoleFragment fragment = TransitionRoleFragment.newInstance();
        fragment.setCallback(new TransitionRoleFragment.TransitionCallback() {
            @Override
            public void onPositionChanged(int timelinePos, int newPos) {
                if (newPos < 0) {
                    return;
                }
                int start = (int) (newPos - TimeUtils.secondsToMs(transitionDuration) * 0.6f);
                int end = (int) (newPos + TimeUtils.secondsToMs(transitionDuration) * 0.6f);
                editHost.playRange(timelinePos, Math.max(0, start), end);
            }

            @Override
            public EditorHost getEditor() {
                return editHost;
            }

            @Override
            public SimpleActionListener getRoleListener() {
                return editListener;
            }

            @Override
            public void onSure() {
                hideFragmentContainer();
            }
        });
        showFragment(fragment);
    }

    /**
     * loadingSort is set before the request and cleared by either callback.
     */
    private void requestSortData() {
        if (sortModel != null) {
            loadingSort = true;
            sortModel.getApiSort(minVersion);
        }
    }

    /**
     * Unmarks the page item, turns off random and applies a none transition. The none button is
     * disabled because there is nothing left to clear.
     */
    private void clearTransition() {
        if (pageAdapter != null) {
            pageAdapter.findSelected(currentId, -1);
        }
        randomButton.setSelected(false);
        createNoneTransition();
        applyToScenes(false);
        noneButton.setEnabled(false);
    }

    /**
     * Does nothing while the fragment is inactive. A null result keeps the previous transition and
     * the button state.
     */
    private void applyCurrentTransition() {
        if (!isActive) {
            return;
        }
        sortAdapter.selectById(currentId);
        Transition newTransition = getSelectedTransition();
        if (newTransition != null) {
            currentTransition = newTransition;
            applyToScenes(false);
            noneButton.setEnabled(true);
        }
    }

    /**
     * When currentTransition carries a TransitionTagInfo, its sort id and resource id bring back
     * the strip choice, the page and the item mark. Otherwise it disables the none button and
     * unmarks lastId.
     */
    private void refreshSelection() {
        updateMaskVisibility();
        if (sortRecycler != null && pageAdapter != null) {
            if (currentTransition != null) {
                Object tag = currentTransition.getTag();
                if (tag instanceof TransitionTagInfo) {
                    TransitionTagInfo info = (TransitionTagInfo) tag;
                    currentId = info.getSortId();
                    lastId = currentId;
                    sortAdapter.selectById(currentId);
                    currentPage = sortAdapter.getChecked();
                    viewPager.setCurrentItem(currentPage, true);
                    // Old and new page are the same here, so only the shown page is refreshed.
                    pageAdapter.switchPage(currentPage, currentPage);
                    pageAdapter.setFragmentMark(currentPage, info.getResourceId());
                    noneButton.setEnabled(true);
                    return;
                }
            }
            noneButton.setEnabled(false);
            pageAdapter.findSelected(lastId, -1);
        }
    }

    private void initView() {
        loadingView = $(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            // Returns true only when a request could be sent again.
            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort(minVersion);
                    return true;
                }
                return false;
            }
        });
        sortRecycler = $(R.id.sort_transition);
        viewPager = $(R.id.viewpager);
        randomButton = $(R.id.btn_random);
        durationText = $(R.id.tvTransitionDuration);
        randomButton.setOnClickListener(this::onRandomClick);
        applyAllBox = $(R.id.btnApplyAll);
        durationSeekBar = $(R.id.sbTransitionTime);
        durationSeekBar.setHidePrompt();
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the duration, so the programmatic setProgress calls do
                // not feed back.
                if (fromUser) {
                    // 0.f forces float division. With a max of 100, progress 50 gives 0.1 + 1.9 ×
                    // 0.5 = 1.05 s.
                    double duration = minDuration + durationRange * ((progress) / (seekBar.getMax() + 0.f));
                    durationText.setText(getString(R.string.long_s, durationFormat.format(duration)));
                    transitionDuration = (float) duration;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The duration is applied once, when the drag ends, and not on every step.
                applyToScenes(false);
            }
        });
        durationText.setText(getString(R.string.long_s, durationFormat.format(transitionDuration)));
        // The inverse of the drag mapping: 1 s with range 1.9 gives max × 0.9 / 1.9.
        durationSeekBar.setProgress((int) (durationSeekBar.getMax() * (transitionDuration - minDuration) / durationRange));
        maskBar = $(R.id.maskBar);
        fragmentContainer = rootView.findViewById(R.id.fragment);
        globalButton = $(R.id.btnGlobal);
        globalButton.setOnClickListener(this::onGlobalClick);
        updateGlobalButton();
    }

    /**
     * The mask shows when no real transition is set.
     */
    private void updateMaskVisibility() {
        if (maskBar == null) {
            return;
        }
        if (currentTransition == null || currentTransition.getType() == TransitionType.TRANSITION_NULL) {
            maskBar.setVisibility(View.VISIBLE);
        } else {
            maskBar.setVisibility(View.GONE);
        }
    }

    /**
     * With forceAll, the same Transition instance is listed once per scene, so every entry shares
     * one duration. A null currentTransition is first replaced by a none transition. With forceAll
     * and zero scenes, it returns before recording a step.
     */
    private void applyToScenes(boolean forceAll) {
        ArrayList<Transition> applyList = new ArrayList<>();
        if (currentTransition == null) {
            createNoneTransition();
        }
        if (forceAll) {
            for (int i = 0; i < editHost.getSceneNum(); i++) {
                applyList.add(currentTransition);
            }
        } else {
            applyList.add(currentTransition);
        }
        if (applyList.size() <= 0) {
            return;
        }
        for (Transition transition : applyList) {
            if (transition != null) {
                transition.setDuration(transitionDuration);
            }
        }
        // Records the edit step only on the first apply since the page was shown.
        if (!paramApplied) {
            paramApplied = true;
            editHost.getParamHandler().saveStepText(getString(R.string.transition));
        }
        updateMaskVisibility();
        editHost.setTransitions(applyList);
    }

    /**
     * Sets the field as well as building the transition; the tag's path copies the "none" title.
     */
    private void createNoneTransition() {
        Transition transition = currentTransition = new Transition(TransitionType.TRANSITION_NULL);
        transition.setTitle(getString(R.string.vemultitrack_none));
        TransitionTagInfo info = new TransitionTagInfo();
        info.setPath(transition.getTitle());
        transition.setTag(info);
    }

    /**
     * An open child editor is closed first. Otherwise, if apply-all is checked, it either asks for
     * one random transition per scene or applies the current one to every scene. It then drops
     * currentTransition and leaves edit mode. It returns -1 on both paths.
     */
    @Override
    public int onBackPressed() {
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            hideFragmentContainer();
            return -1;
        }
        if (applyAllBox.isChecked()) {
            if (randomButton.isSelected()) {
                randomHelper.generateTransitions(editHost.getSceneList().size());
            } else {
                applyToScenes(true);
            }
        }
        currentTransition = null;
        editHost.onVideoPause();
        editHost.exitEdit(false);
        return -1;
    }

    /**
     * INVISIBLE rather than GONE, so the button keeps its space in the layout when there are no
     * collages. Apply-all and random are reset each time.
     */
    public void updateGlobalButton() {
        if (editHost.getParamHandler().getCollages().size() < 1) {
            $(R.id.btnGlobal).setVisibility(View.INVISIBLE);
        } else {
            $(R.id.btnGlobal).setVisibility(View.VISIBLE);
        }
        applyAllBox.setChecked(false);
        randomButton.setSelected(false);
    }

    /**
     * maxRange is the upper bound in seconds. Given maxRange 1.5 and a transition of 2 s, the
     * duration becomes 1.5, the range 1.4, and the slider sits at max. A null transition keeps the
     * earlier duration. The null checks cover calls made before onCreateView.
     */
    public void setTransitionParams(float maxRange, Transition transition) {
        durationRange = (maxRange - minDuration);

        currentTransition = transition;

        if (null != currentTransition) {
            transitionDuration = currentTransition.getDuration();
        }
        transitionDuration = Math.min(transitionDuration, maxRange);
        if (durationText != null) {
            durationText.setText(getString(R.string.long_s, durationFormat.format(transitionDuration)));
        }
        if (durationSeekBar != null) {
            durationSeekBar.setProgress((int) (durationSeekBar.getMax() * (transitionDuration - minDuration) / durationRange));
        }
        refreshSelection();
    }

    /**
     * The host Context must implement both SimpleActionListener and EditorHost, or these casts
     * throw ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editListener = (SimpleActionListener) context;
        editHost = (EditorHost) context;
        Bundle bundle = getArguments();
        if (bundle != null) {
            dataUrl = bundle.getString("data_url");
            typeUrl = bundle.getString("type_url");
            minVersion = bundle.getInt("param_min_ver");
        }
    }

    /**
     * Pad screens get the pad layout with five columns per page.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            isPhoneLayout = false;
            columnCount = 5;
            rootView = inflater.inflate(R.layout.fragment_edit_pad_transition, container, false);
        } else {
            isPhoneLayout = true;
            columnCount = 1;
            rootView = inflater.inflate(R.layout.fragment_edit_transition, container, false);
        }
        loadingSort = false;
        // The confirm button follows the same path as back.
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        initView();
        initSortAdapter();
        initSortData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sortModel != null) {
            sortModel.recycle();
        }
    }

    /**
     * Each showing starts a fresh undo step. It retries the category request if none is running
     * and no categories were loaded.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            paramApplied = false;
            updateGlobalButton();
            if (!loadingSort && pageSortList.size() == 0) {
                requestSortData();
            }
        }
    }
}
