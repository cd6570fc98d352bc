/*
 * Shows the overlay items (IPip) that cover the current playhead and lets the user change their
 * stacking order. collectPipsAt filters the host's PipSortList by time, and by class or
 * apply-range mode, walking it from last to first. The top and bottom buttons and drag moves
 * reorder sortList, pass the new insert point to the editor video through updatePIPInsertAt, and
 * refresh the editor and the list. Position updates from the host collect the list again and
 * redraw only when the collected set looks different. The host and provider come from onAttach or
 * attachHost and are used from onCreateView onward.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.adapter.LevelAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.listener.RecycItemTouchHelperCallback;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.PipSortList;
import com.tradplus.ads.LevelPopupHelper;

import java.util.ArrayList;
import java.util.List;

public class LevelFragment extends BaseFragment implements PositionListener {

    private EditorHost editorHost;
    private PipProvider pipProvider;
    private LevelAdapter levelAdapter;
    private RecyclerView levelRecycler;
    private TextView bottomButton;
    private TextView topButton;
    private TextView listTypeText;

    private PipSortList sortList;
    private LevelPopupHelper listTypeDialog;
    private boolean isPad = false;
    /**
     * Set by attachHost, and hides the list-type selector once the views exist.
     */
    private boolean hideArrowWhenAttached = false;
    /**
     * True keeps only items of the current item's class, or of the sticker/text group. False shows
     * every track.
     */
    private boolean trackFilter = true;
    /**
     * Recomputed in updateTypeLabel from the current item. It switches collection to apply-range
     * effects only.
     */
    private boolean applyToRange = false;
    private boolean paramReported = false;
    /**
     * The last list shown, used by collectPipsAt to notice new items.
     */
    private ArrayList<IPip> displayedPips = new ArrayList<>();
    private boolean listChanged = false;
    private IPip currentPip;
    /**
     * Stays -1 until onCreateView reads the current item's type.
     */
    private int levelType = -1;

    private void updateButtonsEnabled(int position) {
        // With nothing checked (-1), both buttons are disabled. A single-item list also disables
        // both.
        topButton.setEnabled(position > 0);
        bottomButton.setEnabled(position < levelAdapter.getItemCount() - 1 && position >= 0);
    }

    private void updateTypeLabel() {
        // Follows the current item every time the label updates, which also changes what
        // collectPipsAt collects.
        applyToRange = currentPip instanceof ExtEffectInfo && ((ExtEffectInfo) currentPip).getApplyRange() == 1;
        if (trackFilter)
            listTypeText.setText(listTypeDialog.getTypeLabel(levelType, currentPip));
        else
            listTypeText.setText(R.string.vemultitrack_level_all_track);
    }

    private void onItemMoved(IPip pip, IPip beforePip) {
        reportEditMenu();

        // A drag passes the item and the one it now sits before. A null neighbour is passed
        // through to the editor unchanged.
        sortList.move(pip, beforePip);
        editorHost.getEditorVideo().updatePIPInsertAt(pip.getPip(), beforePip != null ? beforePip.getPip() : null, true);
        editorHost.getEditor().refresh();
        updateButtonsEnabled(levelAdapter.getChecked());
    }

    private void initView() {
        levelRecycler = findView(R.id.rv_level);
        Context context = getContext();
        if (context == null)
            return;
        // Without a context the adapter stays null, and showPips then returns without drawing.
        levelAdapter = new LevelAdapter(context, Glide.with(this));

        levelAdapter.setOnPipSwapListener(this::onItemMoved);
        levelAdapter.setOnItemClickListener((GenericCallback<IPip>) (position, pip) -> onItemClick(position, pip));

        ItemTouchHelper itemTouchHelper;
        itemTouchHelper = new ItemTouchHelper(new RecycItemTouchHelperCallback(levelAdapter, false));
        itemTouchHelper.attachToRecyclerView(levelRecycler);

        levelRecycler.setAdapter(levelAdapter);
        // Fills the list for the current playhead as soon as the adapter is set.
        onGetPosition(editorHost.getCurrentPosition());
    }

    private void onItemClick(int position, IPip pip) {
        currentPip = pip;
        pipProvider.onPipChanged(pip.getId());
        updateButtonsEnabled(position);
    }

    private void onBottomClick(View v) {
        int position = levelAdapter.getChecked();
        // The checked index must fall within the adapter before the item is moved.
        if (position < 0 || position >= levelAdapter.getItemCount())
            return;

        IPip pip = levelAdapter.getPip(position);
        if (pip == null)
            return;

        reportEditMenu();
        // bottom returns the item to insert before. Null is forwarded to updatePIPInsertAt as it
        // is.
        IPip downPip = sortList.bottom(pip, trackFilter, applyToRange);
        editorHost.getEditorVideo().updatePIPInsertAt(pip.getPip(), downPip != null ? downPip.getPip() : null, true);
        editorHost.getEditor().refresh();
        currentPip = pip;
        refreshList();
        // Scrolls only if the moved item is still checked in the rebuilt list.
        if (levelAdapter.getChecked() >= 0)
            levelRecycler.smoothScrollToPosition(levelAdapter.getChecked());
    }

    private void onListTypeClick(View v) {
        showListTypeDialog(v);
    }

    private void onSureClick(View v) {
        onBackPressed();
    }

    private List<IPip> collectPipsAt(int position) {
        List<IPip> pips = new ArrayList<>();
        // Without a current item there is nothing to match, so the list is empty.
        if (currentPip == null)
            return pips;

        int count = sortList.size();
        String className = currentPip.getClass().getName();
        Log.e(fragmentId, "loadData: " + currentPip);

        // Walks from the end of sortList, so the result is in reverse of the stored order. Bound
        // collage items are always skipped.
        for (int i = count - 1; i >= 0; i--) {
            IPip pip = sortList.get(i);
            if (pip instanceof CollageInfo && ((CollageInfo) pip).isBindScene())
                continue;

            Log.e(fragmentId, "loadData: " + i + " /" + count + " " + position + "  line:" + pip.getStart() + "<>" + pip.getEnd());

            // In apply-range mode only effects with apply range 1 whose span includes the position
            // are collected.
            if (applyToRange) {
                if (pip instanceof ExtEffectInfo && ((ExtEffectInfo) pip).getApplyRange() == 1) {
                    if (pip.getStart() <= position && pip.getEnd() >= position) {
                        pips.add(pip);
                        if (!listChanged && !displayedPips.contains(pip))
                            listChanged = true;
                    }
                }
            } else {
                if (pip instanceof ExtEffectInfo) {
                    ExtEffectInfo ext = (ExtEffectInfo) pip;
                    // In other modes, effects with apply range 1, and range-0 effects that carry a
                    // media object, are left out.
                    if (ext.getApplyRange() == 1 || (ext.getApplyRange() == 0 && ext.getPIPMediaobject() != null))
                        continue;
                }

                // Both ends are inclusive. An item running from 5000 to 8000 is collected at
                // position 5000 and at position 8000.
                if (pip.getStart() <= position && pip.getEnd() >= position) {
                    if (trackFilter) {
                        String name = pip.getClass().getName();
                        // Matches the exact class name, or two classes that are both in the
                        // sticker/text group.
                        if (TextUtils.equals(name, className) || (PipSortList.mStickerText.contains(className) && PipSortList.mStickerText.contains(name))) {
                            pips.add(pip);
                            // listChanged rises only when a collected item was not shown before.
                            // Removed items are caught by the caller's size check.
                            if (!listChanged && !displayedPips.contains(pip))
                                listChanged = true;
                        }
                    } else {
                        pips.add(pip);
                        if (!listChanged && !displayedPips.contains(pip))
                            listChanged = true;
                    }
                }
            }
        }

        return pips;
    }

    private void refreshList() {
        listChanged = true;
        // Always redraws, since showPips is called no matter what collection found.
        showPips(collectPipsAt(editorHost.getCurrentPosition()));
    }

    private void showPips(List<IPip> data) {
        if (levelAdapter == null)
            return;
        displayedPips.clear();
        displayedPips.addAll(data);
        // -1 when the current item is not in the new list, so nothing is checked.
        int checkedIndex = currentPip != null ? data.indexOf(currentPip) : -1;
        int count = data.size();
        for (int i = 0; i < count; i++)
            Log.e(fragmentId, "loadVideo: " + i + "/" + count + " " + data.get(i));
        Log.e(fragmentId, "loadVideo: " + checkedIndex + " " + currentPip);

        // An empty list hides the tips and data views and shows the no-data view.
        if (data.size() == 0) {
            findView(R.id.tvTips).setVisibility(View.GONE);
            findView(R.id.no_data).setVisibility(View.VISIBLE);
            findView(R.id.dataLayout).setVisibility(View.GONE);
        } else {
            findView(R.id.tvTips).setVisibility(View.VISIBLE);
            findView(R.id.no_data).setVisibility(View.GONE);
            findView(R.id.dataLayout).setVisibility(View.VISIBLE);
        }

        levelAdapter.setPips(data, checkedIndex);
        updateButtonsEnabled(levelAdapter.getChecked());
    }

    public static LevelFragment newInstance() {
        return new LevelFragment();
    }

    private void showListTypeDialog(View v) {
        listTypeDialog.show(v, levelType, currentPip, new LevelPopupHelper.TypeSelectListener() {
            @Override
            public void onTypeChanged(boolean track) {
                // Changing the filter updates the label and rebuilds the list with the new mode.
                trackFilter = track;
                updateTypeLabel();
                refreshList();
            }

            @Override
            public boolean getType() {
                return trackFilter;
            }
        });
    }

    private void reportEditMenu() {
        // The step is saved at most once until paramReported is reset when the fragment is shown
        // again or its view is created.
        if (!paramReported) {
            paramReported = true;
            editorHost.getParamHandler().saveStep(context.getString(R.string.edit_menu_level), 19);
        }
    }

    public void attachHost(EditorHost host, PipProvider provider) {
        editorHost = host;
        pipProvider = provider;
        // If the views do not exist yet, the runnable posted in onCreateView reads this flag and
        // hides the selector later.
        hideArrowWhenAttached = true;
        if (listTypeText != null) {
            listTypeText.setVisibility(View.INVISIBLE);
            findView(R.id.iv_arrow).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assigned only when the context implements the interface. When it does, the value
        // replaces one set earlier by attachHost.
        if (context instanceof EditorHost)
            editorHost = (EditorHost) context;
        if (context instanceof PipProvider)
            pipProvider = (PipProvider) context;
    }

    @Override
    public int onBackPressed() {
        // Leaves the editor without saving anything, because every reorder has already been sent
        // to the editor.
        editorHost.exitEdit(false);
        return -1;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        listTypeDialog = new LevelPopupHelper(getActivity());

        if (isPad)
            rootView = inflater.inflate(R.layout.fragment_edit_pad_level, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_edit_level, container, false);

        topButton = findView(R.id.ivTop);
        bottomButton = findView(R.id.ivBottom);
        topButton.setOnClickListener(view -> {
            int position = levelAdapter.getChecked();
            if (position < 0)
                return;

            IPip pip = levelAdapter.getPip(position);
            if (pip == null)
                return;

            reportEditMenu();
            IPip topPip = sortList.top(pip, trackFilter, applyToRange);
            editorHost.getEditorVideo().updatePIPInsertAt(pip.getPip(), topPip != null ? topPip.getPip() : null, true);
            editorHost.getEditor().refresh();
            currentPip = pip;
            refreshList();
            levelRecycler.smoothScrollToPosition(0);
        });
        bottomButton.setOnClickListener(view -> onBottomClick(view));
        listTypeText = findView(R.id.tvListType);
        findView(R.id.viewListType).setOnClickListener(view -> onListTypeClick(view));
        findView(R.id.btnSure).setOnClickListener(view -> onSureClick(view));
        TextView title = findView(R.id.tvTitle);
        title.setText(R.string.edit_menu_levels);
        if (editorHost != null) {
            // Registers for position updates, which onDestroy removes. sortList is set only when a
            // host is present.
            editorHost.registerPositionListener(this);
            sortList = editorHost.getParamHandler().getPipList();
        }
        // The provider must be set by now, through onAttach or attachHost.
        currentPip = pipProvider.getPip();
        levelType = LevelPopupHelper.getPipType(currentPip);
        Log.e(fragmentId, "onCreateView: " + levelType + " " + currentPip);
        // Each new view starts with the same-track filter.
        trackFilter = true;

        initView();
        updateTypeLabel();
        // Posted so the hiding runs after layout, covering an attachHost call made before the
        // views existed.
        listTypeText.post(new Runnable() {
            @Override
            public void run() {
                if (hideArrowWhenAttached) {
                    listTypeText.setVisibility(View.INVISIBLE);
                    findView(R.id.iv_arrow).setVisibility(View.INVISIBLE);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editorHost != null)
            editorHost.unregisterPositionListener(this);
    }

    @Override
    public void onGetPosition(int current) {
        // Position updates are ignored while isActive is false.
        if (!isActive)
            return;

        if (currentPip != null) {
            // Reset before collecting, so only items new in this pass raise it. A redraw also
            // happens when the count differs.
            listChanged = false;
            List<IPip> data = collectPipsAt(current);
            if (listChanged || displayedPips.size() != data.size())
                showPips(data);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On show, the sort list and current item are reloaded and the displayed list is
        // forgotten, so the list is fully rebuilt.
        if (!hidden) {
            paramReported = false;
            displayedPips.clear();
            sortList = editorHost.getParamHandler().getPipList();
            currentPip = pipProvider.getPip();
            Log.e(fragmentId, "onHiddenChanged: " + currentPip);
            levelType = LevelPopupHelper.getPipType(currentPip);
            updateTypeLabel();
            refreshList();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paramReported = false;
        // Fills the list again for the current playhead once the view exists.
        onGetPosition(editorHost.getCurrentPosition());
    }
}
