/*
 * Hosts the mask editor for one media object: a strip of mask shapes, a feather slider, and a
 * MaskMediaView overlay added to an external container for on-screen dragging. The caller must
 * supply the container, the media object and the listener before the view is created, because
 * initView reads all three. The mask's geometry lives in fragment fields. Every change from the
 * overlay, the slider or the invert call rebuilds the shared MaskObject from those fields, stores
 * it on the media object and notifies the listener. A copy taken in setMediaObject lets a
 * confirmed cancel restore the mask as it was before editing.
 */
package com.dalrivio.publik.fragment;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.MaskAdapter;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.ui.edit.MaskMediaView;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.MaskUtils;

public class MaskFragment extends BaseFragment {
    private FrameLayout container;
    private MediaObject mediaObject;
    private MaskListener maskListener;
    private MaskMediaView maskMediaView;
    /**
     * Working copy of the mask geometry. The overlay's touch callback and the slider update these
     * fields, and every push to the media object rebuilds the mask from all of them.
     */
    private PointF center = new PointF(0, 0);
    private float angle, distance = 0, cornerRadius = 0f, width = 1, height = 1, feather = 0;
    private boolean invert = false;
    private MaskObject maskObject;
    private MaskObject originalMaskObject;
    /**
     * Index into MaskUtils.maskNames. It selects the overlay's shape, the mask id and the name
     * written into the mask, and mode 0 hides the feather row.
     */
    private int maskMode = 0;
    private boolean hasMask = false;
    private MaskAdapter maskAdapter;
    private RecyclerView typeRecyclerView;
    private ExtSeekBar2 strengthSeekBar;

    private LinearLayout emergenceLayout;
    private TextView positionText;

    /**
     * Any non-zero mode shows the feather row. Mode 0 uses INVISIBLE rather than GONE, which keeps
     * the row's space in the layout.
     */
    private void setEmergenceVisible(int i) {
        emergenceLayout.setVisibility(i == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void updateEmergence() {
        setEmergenceVisible(maskMode);
    }

    /**
     * Applies the invert flag by writing the whole current geometry into the mask, attaching it to
     * the media object and notifying the listener. It dereferences maskObject, so it needs the
     * view to have been created first.
     */
    public void setInvert2(boolean isSelect) {
        invert = isSelect;
        mediaObject.setMaskObject(maskObject.setSize(width, height).setCenter(center.x, center.y)
                .setAngle(angle).setCornerRadius(cornerRadius).setFeather(feather).setInvert(invert));
        maskObject.setDisf(distance);
        maskObject.setName(MaskUtils.getInstance().maskNames[maskMode]);
        // The arguments carry no values; the listener only learns that the mask stored on the
        // media object changed.
        maskListener.onMaskChanged(null, 0, 0, 0, 0, 0, 0);
    }

    public MaskFragment() {
    }

    public static MaskFragment newInstance() {
        Bundle args = new Bundle();
        MaskFragment fragment = new MaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    /**
     * Editing mutates the live MaskObject in place, so a copy of any existing mask is kept for
     * cancel to restore. With no mask, the saved copy is null and the mode starts at 0.
     */
    public void setMediaObject(MediaObject media, VirtualVideoView vv) {
        this.mediaObject = media;
        if (mediaObject != null && mediaObject.getMaskObject() != null) {
            // 克隆一份原始 MaskObject
            originalMaskObject = new MaskObject(mediaObject.getMaskObject());
        } else {
            // 没有原始蒙版则不保存引用
            originalMaskObject = null;
            maskMode = 0;
        }
    }

    public void setMaskListener(MaskListener listener) {
        this.maskListener = listener;
    }

    /**
     * Restores the copy taken in setMediaObject; a null copy removes the mask. It then closes
     * through onSure, the same as the sure button, and detaches the overlay from the container.
     */
    private void onCancelConfirmed(DialogInterface dialog, int which) {
        // 恢复到原始 MaskObject（可能为 null）
        mediaObject.setMaskObject(originalMaskObject);
        dialog.dismiss();
        maskListener.onSure();
        container.removeView(maskMediaView);
    }

    /**
     * Back only reports onCancel; the mask on the media object is left as edited.
     */
    @Override
    public int onBackPressed() {
        maskListener.onCancel();
        return super.onBackPressed();
    }

    private void showCancelDialog() {
        DialogUtils.createAlertDialog(mContext, mContext.getString(R.string.dialog_tips), mContext.getString(R.string.cancel_all_changed), mContext.getString(R.string.cancel), (dialog, which) -> {

        }, mContext.getString(R.string.sure), (dialog, which) -> {
            onCancelConfirmed(dialog, which);
        }, false, null).show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_mask, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        // Seeds the working fields from an existing mask, or else from defaults: centre at the
        // origin, unit size, and no rotation, corner radius, feather or inversion.
        maskObject = mediaObject.getMaskObject();
        if (maskObject != null) {
            center = maskObject.getCenter();
            angle = maskObject.getAngle();
            distance = maskObject.getDisf();
            cornerRadius = maskObject.getCornerRadius();
            width = maskObject.getSize().getWidth();
            height = maskObject.getSize().getHeight();
            feather = maskObject.getFeather();
            invert = maskObject.isInvert();
            maskMode = MaskUtils.getInstance().getIndex(maskObject.getName());
            // Any negative index from getIndex is clamped to 0, so maskNames[maskMode] stays a
            // valid lookup.
            maskMode = Math.max(0, maskMode);
        } else {
            center = new PointF(0, 0);
            angle = 0;
            distance = 0;
            cornerRadius = 0;
            width = 1;
            height = 1;
            feather = 0;
            invert = false;
            maskMode = 0;
        }

        // The show rect is treated as fractions of the container and scaled to pixels. For
        // example, with a container 1080 wide, a left of 0.25 becomes 270 px. The container must
        // already be laid out, or both sizes are 0.
        int[] size = {container.getWidth(), container.getHeight()};
        RectF oldRect = mediaObject.getShowRectF();
        RectF rectF = new RectF(oldRect.left * size[0], oldRect.top * size[1], oldRect.right * size[0], oldRect.bottom * size[1]);
        // With no mask, a fresh MaskObject is built here. It is attached to the media object only
        // on the first change.
        if (maskObject == null) {
            hasMask = false;
            maskObject = new MaskObject();
        } else {
            hasMask = true;
        }
        // A new overlay for a stored mask receives that mask's geometry through setRectData. A new
        // mask instead starts with id 0 and the overlay's own defaults. An overlay kept from an
        // earlier view is reused and refreshed from the current mask. The rotation is always
        // passed negated.
        if (maskMediaView == null) {
            if (!hasMask) {
                maskMediaView = new MaskMediaView(getActivity(), -mediaObject.getShowAngle(), rectF);
                maskMediaView.setMode(maskMode);
                maskObject.setMaskId(0);
            } else {
                maskMediaView = new MaskMediaView(getActivity(), -mediaObject.getShowAngle(), rectF);
                maskMode = MaskUtils.getInstance().getIndex(maskObject.getName());
                maskMode = Math.max(0, maskMode);
                maskMediaView.setMode(maskMode);
                maskObject.setMaskId(MaskUtils.getInstance().getMaskId(MaskUtils.getInstance().maskNames[maskMode]));
                maskMediaView.setRectData(-mediaObject.getShowAngle(), rectF, maskObject);
            }
        } else {
            maskMediaView.setMode(maskMode);
            maskObject.setMaskId(MaskUtils.getInstance().getMaskId(MaskUtils.getInstance().maskNames[maskMode]));
            maskMediaView.setRectData(-mediaObject.getShowAngle(), rectF, maskObject);
        }

        typeRecyclerView = (RecyclerView) $(R.id.mask_type);
        emergenceLayout = (LinearLayout) $(R.id.llEmergence);
        positionText = (TextView) $(R.id.tvPosition);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        typeRecyclerView.setLayoutManager(linearLayoutManager);

        maskAdapter = new MaskAdapter(Glide.with(this));
        maskAdapter.setItems(MaskUtils.getInstance().getMaskList(), maskMode);
        typeRecyclerView.setAdapter(maskAdapter);

        // Posted so the visibility is applied once the layout is attached.
        emergenceLayout.post(() -> updateEmergence());

        maskAdapter.setOnItemClickListener(new MaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int modeW) {
                // Switching shape updates the mode, the mask id and the overlay right away. The
                // mask's name is rewritten from maskMode on the next geometry or feather push.
                maskMode = modeW;
                setEmergenceVisible(modeW);
                maskObject.setMaskId(MaskUtils.getInstance().getMaskId(MaskUtils.getInstance().maskNames[maskMode]));
                maskMediaView.setMode(modeW);
            }
        });

        strengthSeekBar = (ExtSeekBar2) $(R.id.sbarStrength);

        strengthSeekBar.post(new Runnable() {
            @Override
            public void run() {
                // Feather in 0..1 maps to slider progress 0..100, so 0.35 gives 35.
                strengthSeekBar.setProgress((int) (feather * 100));
            }
        });

        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int lastProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied, so the programmatic setProgress above does not push
                // a mask.
                if (fromUser) {
                    lastProgress = progress;
                    positionText.setVisibility(View.INVISIBLE);
                    // Progress 35 gives feather 0.35. The value label is hidden while dragging and
                    // shows the last progress on release.
                    feather = 1.0f * progress / 100;
                    mediaObject.setMaskObject(maskObject.setSize(width, height).setCenter(center.x, center.y)
                            .setAngle(angle).setCornerRadius(cornerRadius).setFeather(feather).setInvert(invert));
                    maskObject.setDisf(distance);
                    maskObject.setName(MaskUtils.getInstance().maskNames[maskMode]);
                    maskListener.onMaskChanged(null, 0, 0, 0, 0, 0, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                positionText.setVisibility(View.VISIBLE);
                positionText.setText(lastProgress + "");
            }
        });

        maskMediaView.setTouchListener(new MaskMediaView.TouchListener() {
            @Override
            public void onRectChange(PointF poin0, float angle, float distance, float radius, float rectWidth, float rectHeight) {
                // Overlay drags replace the working geometry, including the centre point object
                // itself, then push the mask the same way the other paths do.
                MaskFragment.this.center = poin0;
                MaskFragment.this.angle = angle;
                MaskFragment.this.distance = distance;
                MaskFragment.this.cornerRadius = radius;
                MaskFragment.this.width = rectWidth;
                MaskFragment.this.height = rectHeight;
                mediaObject.setMaskObject(maskObject.setSize(rectWidth, rectHeight).setCenter(poin0.x, poin0.y)
                        .setAngle(angle).setCornerRadius(radius).setFeather(feather).setInvert(invert));
                maskObject.setDisf(distance);
                maskObject.setName(MaskUtils.getInstance().maskNames[maskMode]);
                maskListener.onMaskChanged(null, 0, 0, 0, 0, 0, 0);
            }
        });

        TextView textView = (TextView) $(R.id.tvBottomTitle);
        textView.setText(getString(R.string.mask));
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maskListener.onSure();
                container.removeView(maskMediaView);
            }
        });
        // A reused overlay may still sit in its old parent, and Android refuses to add a view that
        // already has a parent, so it is detached first.
        ViewParent viewParent = maskMediaView.getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(maskMediaView);
        }
        container.addView(maskMediaView);
    }

    /**
     * onSure also follows a confirmed cancel, so the host closes the same way in both cases.
     */
    public interface MaskListener {
        /**
         * 蒙版参数发生改变
         */
        void onMaskChanged(PointF poin0, float angle, float distance,
                           float radius, float width, float height,
                           float feather);


        /**
         * 确定
         */
        void onSure();

        /**
         * 取消
         */
        void onCancel();
    }
}
