/*
 * Edits the grid-ruler settings kept in the draft's RulerInfo: locking, visibility, the
 * visible-area flag and the horizontal and vertical line counts. Each control's listener writes
 * into the shared rulerInfo and calls applyRulerInfo, which pushes the whole object to the
 * RulerView and EditDragView supplied through RulerViewProvider. loadRulerInfo creates the
 * RulerInfo if the draft has none and syncs the controls from it; it runs after initView on
 * creation and again whenever the fragment is shown. The radio group swaps between the area panel
 * and the count controls, with the one seek bar standing for either the horizontal or the vertical
 * count.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ListSeekBarView;
import com.pelvovik.ui.edit.RulerView;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class RulerFragment extends BaseFragment {
    private EditorHost callback;
    private CheckBox lockingCheckBox;
    private CheckBox areaCheckBox;
    private ListSeekBarView valueSeekBar;
    private CheckBox visibleCheckBox;
    private LinearLayout areaContainer;
    private RadioGroup menuGroup;
    private RulerInfo rulerInfo;
    /**
     * Without a provider, edits are still stored in rulerInfo but nothing is redrawn.
     */
    private RulerViewProvider viewProvider;

    /**
     * Pushes the full object on every change rather than only the changed field, so the ruler view
     * always matches rulerInfo.
     */
    private void applyRulerInfo() {
        if (viewProvider != null && rulerInfo != null) {
            viewProvider.getRulerView().setRulerInfo(rulerInfo);
            viewProvider.getEditDragView().setVisibleArea(rulerInfo.isVisibleArea());
        }
    }

    private void loadRulerInfo() {
        ShortVideoInfoImp info = DraftManager.getInstance().getShortVideoInfoImp();
        if (info != null) {
            // rulerInfo is set before the setChecked calls below, so listeners fired by those
            // state changes pass their null checks and write the same values back.
            rulerInfo = info.getRulerInfo();
            if (rulerInfo == null) {
                rulerInfo = new RulerInfo();
                info.setRulerInfo(rulerInfo);
            }
            lockingCheckBox.setChecked(rulerInfo.isLocking());
            visibleCheckBox.setChecked(rulerInfo.isVisible());
            areaCheckBox.setChecked(rulerInfo.isVisibleArea());
            if (menuGroup.getCheckedRadioButtonId() == R.id.rbHorizontal) {
                // Seek bar index is count minus 3, because its items run from "3" to "12"; e.g. 5
                // lines is index 2.
                valueSeekBar.setIndex(rulerInfo.getHorizontalNum() - 3);
            } else {
                valueSeekBar.setIndex(rulerInfo.getVerticalNum() - 3);
            }
            applyRulerInfo();
        }
    }

    private void onSureClick(View v) {
        onBackPressed();
    }

    private void onLockingChanged(CompoundButton button, boolean checked) {
        // Changes made before loadRulerInfo finds a draft are ignored by this null check.
        if (rulerInfo != null) {
            rulerInfo.setLocking(checked);
            applyRulerInfo();
        }
    }

    private void onVisibleChanged(CompoundButton button, boolean checked) {
        if (rulerInfo != null) {
            rulerInfo.setVisible(checked);
            applyRulerInfo();
        }
    }

    private void onNumberSelected(int position, String string) {
        if (rulerInfo != null) {
            if (menuGroup.getCheckedRadioButtonId() == R.id.rbHorizontal) {
                // Inverse of the load mapping: index 0 stores 3 lines, index 9 stores 12.
                rulerInfo.setHorizontalNum(position + 3);
            } else {
                rulerInfo.setVerticalNum(position + 3);
            }
            applyRulerInfo();
        }
    }


    /**
     * Listeners are registered before rulerInfo is loaded; each one guards against null for that
     * reason.
     */
    private void initView() {
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        //locking
        lockingCheckBox = (CheckBox) findView(R.id.cbLocking);
        lockingCheckBox.setOnCheckedChangeListener((bt, check) -> onLockingChanged(bt, check));
        //visible
        visibleCheckBox = (CheckBox) findView(R.id.cbVisible);
        visibleCheckBox.setOnCheckedChangeListener((bt, check) -> onVisibleChanged(bt, check));
        //number
        areaContainer = (LinearLayout) findView(R.id.llArea);
        valueSeekBar = (ListSeekBarView) findView(R.id.lsbValue);
        ArrayList<String> items = new ArrayList<>();
        items.add("3");
        items.add("4");
        items.add("5");
        items.add("6");
        items.add("7");
        items.add("8");
        items.add("9");
        items.add("10");
        items.add("11");
        items.add("12");
        valueSeekBar.setData(items, 9);
        valueSeekBar.setTextSize(CoreUtils.dpToPixel(16f));
        valueSeekBar.setSeparation(10);
        valueSeekBar.setListener((position, string) -> onNumberSelected(position, string));
        menuGroup = (RadioGroup) findView(R.id.rgMenu);
        menuGroup.setOnCheckedChangeListener((group, checkedId) -> onMenuChanged(group, checkedId));

        //area
        areaCheckBox = (CheckBox) findView(R.id.cbArea);
        areaCheckBox.setOnCheckedChangeListener((bt, b) -> onVisibleAreaChanged(bt, b));
    }

    /**
     * The area tab needs no rulerInfo, but the count tabs do, so without one their controls are
     * not swapped back in.
     */
    private void onMenuChanged(RadioGroup g, int id) {
        if (id == R.id.rbArea) {
            areaContainer.setVisibility(View.VISIBLE);
            valueSeekBar.setVisibility(View.GONE);
            lockingCheckBox.setVisibility(View.GONE);
            visibleCheckBox.setVisibility(View.GONE);
        } else if (rulerInfo != null) {
            areaContainer.setVisibility(View.GONE);
            valueSeekBar.setVisibility(View.VISIBLE);
            lockingCheckBox.setVisibility(View.VISIBLE);
            visibleCheckBox.setVisibility(View.VISIBLE);
            if (id == R.id.rbHorizontal) {
                valueSeekBar.setIndex(rulerInfo.getHorizontalNum()-3);
            } else if (id == R.id.rbVertical) {
                valueSeekBar.setIndex(rulerInfo.getVerticalNum()-3);
            }
        }
    }


    private void onVisibleAreaChanged(CompoundButton button, boolean checked) {
        if (rulerInfo != null) {
            rulerInfo.setVisibleArea(checked);
            applyRulerInfo();
        }
    }

    /**
     * The fragment is inert until the host calls setRulerViewProvider and the draft holds a
     * ShortVideoInfoImp.
     */
    public static RulerFragment newInstance() {
        return new RulerFragment();
    }

    public void setRulerViewProvider(RulerViewProvider viewProvider) {
        this.viewProvider = viewProvider;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.callback = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        // Settings are already written into the draft's RulerInfo, so leaving just exits the
        // editor with nothing more to save.
        callback.exitEdit(false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_ruler, container, false);
        initView();
        loadRulerInfo();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads so the controls reflect the draft's RulerInfo, which may have been replaced
        // while the fragment was hidden.
        if (!hidden) {
            loadRulerInfo();
        }
    }

    /**
     * Supplies the views that display the ruler; applyRulerInfo needs both getters to return
     * non-null views.
     */
    public interface RulerViewProvider {

        RulerView getRulerView();

        EditDragView getEditDragView();
    }
}
