/*
 * Base class for the editor panels. It keeps an `active` flag in step with the lifecycle and picks
 * up optional host callbacks from the attached context or activity. It reads three launch flags
 * from the arguments in onCreate. Subclasses must assign rootView in onCreateView, because view
 * lookup, visibility changes and setViewVisible all go through it. It also provides child-fragment
 * swapping, toasts that are skipped once the panel is detached, list centring, and the width and
 * margin layout of a timeline thumbnail strip shared with its scroll view.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.FragmentCallback;
import com.dalrivio.publik.listener.PlaybackTimeSource;
import com.dalrivio.publik.listener.TimelineProvider;
import com.dalrivio.publik.listener.ToggleListener;
import com.dalrivio.publik.model.ICommon;
import com.dalrivio.publik.ui.TipPopupHelper;
import com.dalrivio.publik.ui.edit.OSDThumbNailLines;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;

import java.util.List;

public class BaseFragment extends Fragment {
    protected Context context;
    /**
     * Set true from onCreate through onResume, and false from onPause onward and after recycle().
     */
    protected boolean active = false;
    protected View rootView;
    protected String tag = "baseFragment";
    /**
     * Fixed once, when the field is initialised, from the instance's default toString().
     */
    protected String fragmentName = toString();
    protected boolean smallFunction = false;//小功能入口进入
    protected boolean goneBottomMenu;
    protected boolean visibleFlag = false;
    protected FragmentCallback fragmentCallback;
    protected int fragmentType;
    /**
     * Stays null when the host activity does not implement TimelineProvider; setupThumbNailLines
     * then measures the strip itself.
     */
    protected TimelineProvider timelineProvider;
    protected ToggleListener toggleListener;
    protected String title;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each host callback is taken only if the host implements that interface, so any callback
        // field may stay null and every use needs a null check.
        if (context instanceof FragmentCallback) {
            this.fragmentCallback = (FragmentCallback) context;
        }

        if (getActivity() instanceof TimelineProvider) {
            timelineProvider = (TimelineProvider) getActivity();
        }
        // A host that shows or hides its own bars when a panel opens its sub-menu.
        if (context instanceof ToggleListener) {
            toggleListener = (ToggleListener) context;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The context field is null before onCreate, including during onAttach, which uses its own
        // parameter.
        context = getActivity();
        active = true;
        Bundle arguments = getArguments();
        // With no arguments, the three fields are reset explicitly. A missing key also falls back
        // to false or 0 through the getters' defaults.
        if (arguments != null) {
            smallFunction = arguments.getBoolean("Small_function", false);
            goneBottomMenu = arguments.getBoolean("param_gone_bottom_menu", false);
            fragmentType = arguments.getInt("TYPE_function", 0);
        } else {
            smallFunction = false;
            goneBottomMenu = false;
            fragmentType = 0;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a layout id, the super call returns null, so subclasses override this method and
        // set rootView themselves.
        active = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onResume() {
        active = true;

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    public void onDestroyView() {
        active = false;
        // The shared tip popup is dismissed before the view hierarchy is torn down.
        TipPopupHelper.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        active = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        active = false;
        super.onDestroy();
    }

    /**
     * Returns null when onCreateView has not yet assigned rootView; the view's type is not checked
     * here, so a wrong target type fails only at the caller.
     */
    public <T extends View> T findView(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        }
        return null;
    }

    /**
     * The panels' short form of {@link #findView(int)}.
     */
    public <T extends View> T $(int id) {
        return findView(id);
    }

    public void setViewVisible(int viewId, boolean visible) {
        // Passes animation id 0, so the change is never animated; hiding uses GONE rather than
        // INVISIBLE.
        setVisibilityAnimated(viewId, visible ? View.VISIBLE : View.GONE,
                0);
    }

    protected void setVisibilityAnimated(int viewId, int visibility, int animId) {
        final View view = findView(viewId);
        if (view != null) {
            // Any running animation is cleared first. A new one is loaded only for a positive
            // animId and a real change of visibility, so repeating the current state never replays
            // it. An unknown view id does nothing.
            view.clearAnimation();
            if (animId > 0 && view.getVisibility() != visibility) {
                Animation mAnim = AnimationUtils.loadAnimation(
                        getContext(), animId);
                view.setAnimation(mAnim);
            }
            view.setVisibility(visibility);
        }
    }

    public int onBackPressed() {
        // Default back handling returns 0; BeautyFragment returns -1 after opening its own dialog.
        return 0;
    }


    public void onFinish() {

    }

    public void onPrepare() {
    }

    /**
     * Shows a child panel in this panel's container, in place of the one shown there.
     */
    protected void replaceChildFragment(int containerId, Fragment fragment) {
        // Unlike replaceFragment, this does no id or null check. commitAllowingStateLoss does not
        // throw after state is saved, but the change may then be lost on restore.
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * The host is done with the panel: it stops counting as active; panels free their own data.
     */
    public void recycle() {
        active = false;
    }

    protected void showToastRes(int stringRes) {
        if (getContext() != null) {
            // Nothing is shown once the fragment is detached and getContext() is null.
            Toast.makeText(getContext(), getContext().getString(stringRes), Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToast(String text) {
        if (getContext() != null) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 将条目滚动到中间位置
     *
     * @param curPos 当前位置
     * @param recv   列表
     */
    public static void scrollToCenter(int curPos, RecyclerView recv) {
        // For a LinearLayoutManager, half the visible span is added, so the target lands past
        // curPos. Example: items 10 to 20 visible and curPos 30 give pos 35. Any other manager
        // scrolls straight to curPos.
        RecyclerView.LayoutManager manager = recv.getLayoutManager();
        int pos = curPos;
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
            int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastItem = linearLayoutManager.findLastVisibleItemPosition();
            pos = curPos + (lastItem - firstItem) / 2;
        }
        // Clamped to [0, itemCount-1]. With no items, min gives -1 and max lifts it to 0.
        manager.scrollToPosition(Math.max(0, Math.min(pos, manager.getItemCount() - 1)));
    }

    public int getTimelinePosition(int defaultpos, ICommon item) {

        int curPos = defaultpos;
        if (item != null) {
            // The item's start is truncated to int and offset by 20; for example, a start of 1000
            // gives 1020. A null item returns defaultpos unchanged.
            curPos = (int) item.getStart() + 20;
        }
        return curPos;
    }

    public boolean hasItems(List<? extends Object> list, int type) {
        // True for any non-empty list; a null list throws.
        return list.size() > 0;
    }

    /**
     * 设置布局内容
     */
    protected void replaceFragment(int layoutId, Fragment fragment) {
        // A zero layout id or a null fragment makes this a no-op.
        if (layoutId != 0 && fragment != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(layoutId, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * 移除fragment
     */
    protected void removeFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    /**
     * 设置ThumbNailLines宽度
     *
     * @param tm      时长
     * @param tlLines 线条
     * @param scroll  界面
     */
    protected final void setupThumbNailLines(int halfWidth, final OSDThumbNailLines tlLines, int tm, final TimelineHorizontalScrollView scroll) {
        // Two ways to size the strip. With provider ranges r, the width is r[0]-r[2]-r[3] plus
        // padding on both sides, the height is r[1], and the side margins are r[2] and r[3] less
        // the padding. Example: r={1000,60,100,100} with padding 10 gives width 820, margins 90
        // and 90, and a scroll line width of 800. Otherwise the strip measures itself from the
        // duration and halfWidth, and both margins are halfWidth-padding, so the line starts and
        // ends at the centre of the parent.
        scroll.setHalfParentWidth(halfWidth);
        int[] lineSize;
        LinearLayout.LayoutParams params;

        final int[] timelineWidthRanges;
        if (timelineProvider != null && (timelineWidthRanges = timelineProvider.getTimelineWidthRanges()) != null) {
            int width = timelineWidthRanges[0] - timelineWidthRanges[2] - timelineWidthRanges[3] + tlLines.getpadding() * 2;
            int[] widthAndHeight = {width, timelineWidthRanges[1]};
            lineSize = widthAndHeight;
            tlLines.setLineSize(tm, lineSize);
            params = new LinearLayout.LayoutParams(width, widthAndHeight[1]);
            params.setMargins(timelineWidthRanges[2] - tlLines.getpadding(), 0, timelineWidthRanges[3] - tlLines.getpadding(), 0);
        } else {
            int[] measured = tlLines.setTimelineDuration(tm, halfWidth);
            lineSize = new int[]{measured[0] + tlLines.getpadding() * 2, measured[1]};
            params = new LinearLayout.LayoutParams(lineSize[0], lineSize[1]);
            int left = halfWidth - tlLines.getpadding();
            params.setMargins(left, 0, left, 0);
        }
        // In both branches, the scroll view gets the line width without the two paddings.
        scroll.setLineWidth(lineSize[0] - tlLines.getpadding() * 2);
        scroll.setDuration(tm);
        tlLines.setLayoutParams(params);
        // The strip receives a playback-time callback only when the host activity provides one.
        if (getActivity() instanceof PlaybackTimeSource) {
            tlLines.setCallBack((PlaybackTimeSource) getActivity());
        }
    }

    /**
     * 设置ThumbNailLines宽度
     *
     * @param tm      时长
     * @param tlLines 线条
     * @param scroll  界面
     */
    protected final void setupOSDThumbNailLines(int halfWidth, final OSDThumbNailLines tlLines, int tm, final TimelineHorizontalScrollView scroll) {
        // Always uses the measured path. The right margin also adds the dp_73 dimension. Example:
        // halfWidth 540, padding 10 and a measured width of 2000 give params width 2020, a left
        // margin of 530 and a right margin of 530+dp_73. The scroll line width is the raw measured
        // width of 2000.
        scroll.setHalfParentWidth(halfWidth);
        int[] lineSize;
        LinearLayout.LayoutParams params;


        lineSize = tlLines.setTimelineDuration(tm, halfWidth);
        params = new LinearLayout.LayoutParams(lineSize[0] + tlLines.getpadding() * 2, lineSize[1]);
        int left = halfWidth - tlLines.getpadding();
        params.setMargins(left, 0, left + (int) getResources().getDimension(R.dimen.dp_73), 0);

        scroll.setLineWidth(lineSize[0]);
        scroll.setDuration(tm);
        tlLines.setLayoutParams(params);
        if (getActivity() instanceof PlaybackTimeSource) {
            tlLines.setCallBack((PlaybackTimeSource) getActivity());
        }
    }
}
