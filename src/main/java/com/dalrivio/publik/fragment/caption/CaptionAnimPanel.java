/*
 * Lets the user pick a caption's entry and exit animation from one horizontal list that an in tab
 * and an out tab share. A tab click sets activeTab, rebuilds the eight list items, and scrolls to
 * and checks the position remembered for that side. An item click stores its position in inIndex
 * or outIndex and tells the AnimSwitchListener which side changed. buildCurrentAnimation and
 * buildAnimation turn those positions into a CaptionAnimation whose move targets come from the
 * caption rectangle. setIndexes restores saved positions, and setPanelEnabled switches every leaf
 * view under the root on or off.
 */
package com.dalrivio.publik.fragment.caption;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.models.caption.CaptionAnimation;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.ImageTextAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.publik.model.AnimationItem;

import java.util.ArrayList;

public class CaptionAnimPanel {

    /**
     * List positions chosen for each side, both starting at 0 ("none"); buildAnimation gives
     * meaning to 0 through 7, in the order loadItems builds the list.
     */
    private int inIndex;
    private int outIndex;
    /**
     * Holds the pair as "in-out" text from buildKey, for example "3-5".
     */
    private String indexKey;
    private View rootView;
    private ExtTextView inButton;
    private ExtTextView outButton;
    private RecyclerView recyclerView;
    private ImageTextAdapter adapter;
    /**
     * Selects which index onItemSelected writes and which one loadItems marks checked; it starts
     * at 1 because the constructor selects the in button.
     */
    private int activeTab = 1; // 1: in, 2: out
    private ArrayList<AnimationItem> items = new ArrayList<>();
    private Context context;
    private AnimSwitchListener listener;

    public CaptionAnimPanel(Context activity, View root, AnimSwitchListener listener) {
        context = activity;
        rootView = root;
        this.listener = listener;

        // One marker drawable is moved between the two buttons as a bottom compound drawable; its
        // bounds must be set here because setCompoundDrawables draws with the bounds a drawable
        // already has.
        Drawable drawable = activity.getResources().getDrawable(R.drawable.vepub_prompt_point_white);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        inButton = root.findViewById(R.id.btn_anim_in);
        outButton = root.findViewById(R.id.btn_anim_out);
        inButton.setSelected(true);
        inButton.setOnClickListener(v -> onInClick(drawable, v));
        outButton.setOnClickListener(v -> onOutClick(drawable, v));
        recyclerView = root.findViewById(R.id.rv_anim);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ImageTextAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setSelectEnabled(true);
        adapter.setOnItemClickListener((position, m) -> {
            onItemSelected(position, m);
        });
        // This call needs the adapter created and attached above, since loadItems hands the list
        // to it.
        loadItems(true);
    }

    /**
     * activeTab is set before loadItems so the rebuilt list is checked at inIndex; the scroll and
     * the explicit check then bring the stored choice into view.
     */
    private void onInClick(Drawable drawable, View v) {
        inButton.setSelected(true);
        outButton.setSelected(false);

        activeTab = 1;
        inButton.setCompoundDrawables(null, null, null, drawable);
        outButton.setCompoundDrawables(null, null, null, null);
        loadItems(true);
        recyclerView.scrollToPosition(inIndex);
        adapter.setChecked(inIndex);
    }

    private void onOutClick(Drawable drawable, View v) {
        inButton.setSelected(false);
        outButton.setSelected(true);
        activeTab = 2;
        inButton.setCompoundDrawables(null, null, null, null);
        outButton.setCompoundDrawables(null, null, null, drawable);
        loadItems(false);
        recyclerView.scrollToPosition(outIndex);
        adapter.setChecked(outIndex);
    }

    /**
     * The clicked position is stored unchanged as the active side's index, so list order and
     * buildAnimation's cases must stay aligned.
     */
    private void onItemSelected(int position, Object m) {
        if (activeTab == 1) {
            inIndex = position;
            listener.onAnimSwitched(true);
        } else {
            outIndex = position;
            listener.onAnimSwitched(false);
        }
    }

    public CaptionAnimation buildCurrentAnimation(RectF rectF) {
        return buildAnimation(rectF, inIndex, outIndex);
    }

    /**
     * Both sides start from a MOVE animation, and each branch below sets one side's type and
     * parameters. For a rectangle 200 wide and 80 high with top 0, in index 1 moves from (101, 40)
     * and in index 2 moves from (-100, 40).
     */
    public CaptionAnimation buildAnimation(RectF rectF, int inIndex1, int outIndex1) {
        CaptionAnimation captionAnimation = new CaptionAnimation(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);

        // Position 0 clears the in type; a value outside 0 to 7 matches no branch and leaves the
        // in side as the constructor made it.
        if (inIndex1 == 0) {
            // no in animation
            captionAnimation.setAnimationTypeIn(null);
        } else {
            if (inIndex1 == 1) {
                captionAnimation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
                captionAnimation.setMoveIn(new PointF(rectF.width() / 2f + 1,
                        rectF.centerY()), 2);
            } else if (inIndex1 == 2) {
                captionAnimation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
                captionAnimation.setMoveIn(new PointF(-rectF.width() / 2f,
                        rectF.centerY()), 2);
            } else if (inIndex1 == 3) {
                captionAnimation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
                // Vertical moves keep the center x; with height 80, index 3 uses y 41 and index 4
                // uses y -40.
                captionAnimation.setMoveIn(new PointF(rectF.centerX(),
                        rectF.height() / 2f + 1), 2);
            } else if (inIndex1 == 4) {
                captionAnimation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
                captionAnimation.setMoveIn(new PointF(rectF.centerX(),
                        -rectF.height() / 2f), 2);
            } else if (inIndex1 == 5) {
                // Position 5 is labelled zoom on the in tab and narrow on the out tab; both map to
                // ZOOM with the same arguments.
                captionAnimation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM);
                captionAnimation.setZoomIn(0, 2);
            } else if (inIndex1 == 6) {
                // Position 6 maps to EXPAND; the in side passes false as the second argument and
                // the out side passes true.
                captionAnimation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND);
                captionAnimation.setExpandIn(2, false);
            } else if (inIndex1 == 7) {
                captionAnimation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE, 2);
                captionAnimation.setFadeIn(2);
            }
        }
        if (outIndex1 == 0) {
            // no out animation
            captionAnimation.setAnimationTypeOut(null);
        } else {
            // The out side reuses the in side's targets with positions 1 and 2 swapped and 3 and 4
            // swapped; for example, out 1 ends at (-100, 40) for a 200-wide rectangle.
            if (outIndex1 == 1) {
                // move to left
                captionAnimation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
                captionAnimation.setMoveOut(new PointF(-rectF.width() / 2f,
                        rectF.centerY()), 2);
            } else if (outIndex1 == 2) {
                // move to right
                captionAnimation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
                captionAnimation.setMoveOut(new PointF(rectF.width() / 2f + 1,
                        rectF.centerY()), 2);
            } else if (outIndex1 == 3) {
                // move to top
                captionAnimation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
                captionAnimation.setMoveOut(new PointF(rectF.centerX(),
                        -rectF.height() / 2f), 2);
            } else if (outIndex1 == 4) {
                // move to bottom
                captionAnimation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
                captionAnimation.setMoveOut(new PointF(rectF.centerX(),
                        rectF.height() / 2f + 1), 2);
            } else if (outIndex1 == 5) {
                captionAnimation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM);
                captionAnimation.setZoomOut(0, 2);
            } else if (outIndex1 == 6) {
                captionAnimation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND);
                captionAnimation.setExpandOut(2, true);
            } else if (outIndex1 == 7) {
                captionAnimation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE, 2);
                captionAnimation.setFadeOut(2);
            }
        }
        return captionAnimation;
    }


    /**
     * Rebuilds the eight items in buildAnimation's order: none, four pushes, zoom or narrow,
     * scroll, fade. The shared list is cleared first so repeated tab clicks do not append
     * duplicates. The adapter gets the active tab's index as its checked position.
     */
    private void loadItems(boolean isIn) {
        items.clear();
        items.add(new AnimationItem(context.getString(R.string.none), R.drawable.vepub_subtitle_anim_none));
        items.add(new AnimationItem(context.getString(R.string.caption_anim_push_left),
                R.drawable.vepub_subtitle_anim_left));
        items.add(new AnimationItem(context.getString(R.string.caption_anim_push_right),
                R.drawable.vepub_subtitle_anim_right));
        items.add(new AnimationItem(context.getString(R.string.caption_anim_push_top),
                R.drawable.vepub_subtitle_anim_top));
        items.add(new AnimationItem(context.getString(R.string.caption_anim_push_bottom),
                R.drawable.vepub_subtitle_anim_bottom));
        if (isIn) {
            items.add(new AnimationItem(context.getString(R.string.caption_anim_zoom),
                    R.drawable.vepub_subtitle_anim_zoom));
        } else {
            items.add(new AnimationItem(context.getString(R.string.caption_anim_narrow),
                    R.drawable.vepub_subtitle_anim_narrow));
        }
        items.add(new AnimationItem(context.getString(R.string.caption_anim_scroll),
                R.drawable.vepub_subtitle_anim_scroll));
        // Only the label of the last item changes with the side; both sides use the same icon.
        items.add(new AnimationItem(context.getString(isIn ? R.string.caption_anim_fade_in : R.string.caption_anim_fade_out),
                R.drawable.vepub_subtitle_anim_fade_in));
        adapter.addAll(items, activeTab == 1 ? inIndex : outIndex);
    }

    /**
     * Stores both positions without rebuilding the list or calling the listener, and checks
     * whichever position belongs to the currently selected button.
     */
    public void setIndexes(int inIndex, int outIndex) {
        this.inIndex = inIndex;
        this.outIndex = outIndex;
        indexKey = buildKey();
        adapter.setChecked(inButton.isSelected() ? inIndex : outIndex);
    }

    /**
     * rootView must be a ViewGroup, or the cast throws ClassCastException; each direct child is
     * handed to setViewEnabled.
     */
    public void setPanelEnabled(boolean enable) {
        ViewGroup vp = (ViewGroup) rootView;
        int count = vp.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = vp.getChildAt(i);
            setViewEnabled(v, enable);
        }
    }

    /**
     * Recurses through nested groups and changes only leaf views, setting clickable and enabled
     * together; null children are skipped and the groups themselves keep their state.
     */
    private void setViewEnabled(View v, boolean enable) {
        if (v instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) v;
            int count = vp.getChildCount();
            for (int j = 0; j < count; j++) {
                View vv = vp.getChildAt(j);
                setViewEnabled(vv, enable);
            }
        } else if (v != null) {
            v.setClickable(enable);
            v.setEnabled(enable);
        }
    }

    public int getInIndex() {
        return inIndex;
    }

    public int getOutIndex() {
        return outIndex;
    }

    /**
     * For inIndex 3 and outIndex 5 this gives "3-5".
     */
    private String buildKey() {
        return String.format("%d-%d", inIndex, outIndex);
    }

    /**
     * isIn is true when the change came from the in tab and false when it came from the out tab.
     */
    public interface AnimSwitchListener {
        void onAnimSwitched(boolean isIn);
    }
}
