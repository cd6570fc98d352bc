/*
 * Edits a mask's text caption: its text, position, line spacing, word kerning, font and animation.
 * All work goes through the MaskHost given by setHost, which supplies the mask, the overlay editor
 * and the video. loadCaption creates a default caption when the mask has none and fills the
 * controls from it. Three tabs share one container: align shows no panel, while font and animation
 * show child panels that are hidden rather than removed, so each is built once and reused. An
 * animation paint picker opens in a second overlay container, and leaving through back or save
 * detaches the editor's keyboard callback and cancels through the host.
 */
package com.pelvovik.fragment.mask;

import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.SubtitleAnimFragment;
import com.pelvovik.fragment.subtitle.SubtitleFontFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.FontInfo;
import com.pelvovik.model.WordInfoExt;
import com.dalrivio.camera.ui.ExtSeekBar3;
import com.pelvovik.utils.ScreenUtils;
import com.tradplus.ads.PaintCallback;
import com.tradplus.ads.OverlayEditController;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.MaskObject;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.Locale;

public class TextFragment extends BaseFragment {
    /**
     * Supplies the mask, editor and video for every action; loadCaption does nothing while it is
     * null, so it must be set before the view is used.
     */
    private MaskHost host;
    private ImageView clearButton;
    private TextView keyframeButton;
    private TextView alignButton;
    private TextView fontButton;
    private TextView animButton;
    private LinearLayout inputLayout;
    private FragmentContainerView fragmentContainer;
    /**
     * Child panel now shown in R.id.fragment, or null while the align tab is active; the keyboard
     * callback reads it to restore the matching tab highlight.
     */
    private BaseFragment currentFragment;
    /**
     * Picker shown in the separate R.id.fragments overlay; it is rebuilt on each open and set back
     * to null when its onSure fires.
     */
    private AnimPaintFragment animPaintFragment;

    private TextView subtitleEdit;
    private TextView lineSpacingText;
    private ExtSeekBar3 lineSpacingBar;
    /**
     * Value on the seek bar listener's scale: progress 10 is 0, progress 0 is -1, and each step
     * above 10 adds 1/90.
     */
    private float lineSpacing;
    private TextView wordKerningText;
    private ExtSeekBar3 wordKerningBar;
    /**
     * Kept on the same scale as lineSpacing.
     */
    private float wordKerning;

    /**
     * Both tab panels are created lazily on their first tab click and then kept for reuse.
     */
    private SubtitleFontFragment fontFragment;
    private SubtitleAnimFragment animFragment;

    /**
     * The align methods treat the show rect as lying in a 0..1 space, as the 0, 0.5 and 1 targets
     * show, and they only translate it, so its size is kept; here a rect spanning 0.3 to 0.5 moves
     * to span 0 to 0.2.
     */
    private void alignTop(View v) {
        CaptionExtObject captionObject = host.getMask().getCaption();
        RectF rectF = captionObject.getShowRectF();
        rectF.offset(0, -rectF.top);
        // The moved rect is handed back through refreshShowRectF, and refreshCaption then has the
        // editor redraw the mask.
        captionObject.refreshShowRectF(rectF, true);
        refreshCaption();
    }

    private void alignVerticalCenter(View v) {
        CaptionExtObject captionObject = host.getMask().getCaption();
        RectF rectF = captionObject.getShowRectF();
        // With top 0.2 and bottom 0.4, centerY is 0.3, so the offset of 0.2 moves the rect to span
        // 0.4 to 0.6.
        rectF.offset(0, 0.5f - rectF.centerY());
        captionObject.refreshShowRectF(rectF, true);
        refreshCaption();
    }

    private void alignBottom(View v) {
        CaptionExtObject captionObject = host.getMask().getCaption();
        RectF rectF = captionObject.getShowRectF();
        // The offset is 1 minus bottom, so the bottom edge lands on 1.
        rectF.offset(0, 1 - rectF.bottom);
        captionObject.refreshShowRectF(rectF, true);
        refreshCaption();
    }

    private void alignLeft(View v) {
        CaptionExtObject captionObject = host.getMask().getCaption();
        RectF rectF = captionObject.getShowRectF();
        rectF.offset(-rectF.left, 0);
        captionObject.refreshShowRectF(rectF, true);
        refreshCaption();
    }

    private void alignHorizontalCenter(View v) {
        CaptionExtObject captionObject = host.getMask().getCaption();
        RectF rectF = captionObject.getShowRectF();
        rectF.offset(0.5f - rectF.centerX(), 0);
        captionObject.refreshShowRectF(rectF, true);
        refreshCaption();
    }

    private void alignRight(View v) {
        CaptionExtObject captionObject = host.getMask().getCaption();
        RectF rectF = captionObject.getShowRectF();
        rectF.offset(1 - rectF.right, 0);
        captionObject.refreshShowRectF(rectF, true);
        refreshCaption();
    }

    /**
     * Hides rather than removes, so the font and animation panels keep their state and
     * showChildFragment can simply show them again.
     */
    private void hideCurrentFragment() {
        if (currentFragment != null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .hide(currentFragment)
                    .commitAllowingStateLoss();
        }
        // The container is collapsed as well, because the align tab has no panel.
        fragmentContainer.setVisibility(View.GONE);
        currentFragment = null;
    }

    /**
     * Empties both the field and the caption text, then reapplies spacing so that refreshMeasuring
     * re-measures the now empty caption.
     */
    private void onClearText(View v) {
        subtitleEdit.setText("");
        clearButton.setVisibility(View.GONE);
        host.getMask().getCaption().setText(null);
        applyCaptionSpacing();
    }

    private void onSubtitleClick(View v) {
        // Only the text field checks ScreenUtils.isKeyboardShown; the keyframe button opens input
        // without that check.
        if (!ScreenUtils.isKeyboardShown(getActivity())) {
            openTextInput();
        }
    }

    private void onKeyframeClick(View v) {
        openTextInput();
    }

    /**
     * The align buttons sit in the main layout, so no child panel is shown; like every tab switch,
     * this hides the editor's input first.
     */
    private void onAlignTabClick(View v) {
        alignButton.setSelected(true);
        fontButton.setSelected(false);
        animButton.setSelected(false);

        pauseEditor();
        hideCurrentFragment();
    }

    /**
     * A null font info clears the font file; in either case the caption is re-measured after the
     * change.
     */
    private void applyFont(FontInfo info) {
        CaptionExtObject captionObject = host.getMask().getCaption();
        if (null == info) {
            captionObject.getCaptionItem().setFontFile(null);
        } else {
            captionObject.getCaptionItem().setFontFile(info.getLocalPath());
        }
        captionObject.refreshMeasuring();
    }

    private void onFontTabClick(View v) {
        alignButton.setSelected(false);
        fontButton.setSelected(true);
        animButton.setSelected(false);

        pauseEditor();
        // Built once from the SDK's UI configuration and reused on later clicks; its listener
        // passes each chosen font to applyFont.
        if (null == fontFragment) {
            UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
            fontFragment = SubtitleFontFragment.newInstance(
                    configuration.mResTypeUrl,
                    configuration.fontUrl,
                    configuration.mMinVerSub
            );
            fontFragment.setListener(fontInfo -> {
                applyFont(fontInfo);
            });
        }
        showChildFragment(fontFragment);
    }

    /**
     * Opens the paint picker for this animation, with animFragment passed as the PaintCallback
     * that receives the picked paint.
     */
    private void applyAnim(AnimInfo info) {
        showAnimPaint(info, animFragment);
    }

    private void onAnimTabClick(View v) {
        alignButton.setSelected(false);
        fontButton.setSelected(false);
        animButton.setSelected(true);

        pauseEditor();
        if (null == animFragment) {
            UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
            animFragment = SubtitleAnimFragment.newInstance(
                    configuration.mResTypeUrl,
                    configuration.subUrl
            );
            // One name is handed to the panel through setHideNameList.
            ArrayList<String> list = new ArrayList<>();
            list.add("卡拉OK");
            animFragment.setHideNameList(list);
            animFragment.setCallback(new SubtitleAnimFragment.AnimCallback() {
                // Applies one animation to every non-null caption item, with mode code 1 when
                // is_init is set and 2 otherwise; a null animation passes id 0 and zero durations.
                private void applyAnimation(AnimInfo animInfo, boolean is_init) {
                    CaptionExtObject caption = host.getMask().getCaption();
                    if (caption == null) return;
                    ArrayList<CaptionItem> captionItems = caption.getCaptionAll();
                    if (null != captionItems) {
                        for (CaptionItem item : captionItems) {
                            if (item != null) {
                                if (null == animInfo) {
                                    item.setAnimation(is_init ? 1 : 2, 0, 0, 0f, false);
                                } else {
                                    // A custom paint's anim id takes precedence over the info's
                                    // own id.
                                    int animId = null != animInfo.getCustomPaint() ? animInfo.getCustomPaint().getAnimId()
                                            : animInfo.getAnimId();

                                    item.setAnimation(is_init ? 1 : 2,
                                            animId,
                                            animInfo.getAnimDuration(),
                                            animInfo.getCycleDuration(),
                                            animInfo.mIsKok
                                    );
                                }
                            }
                        }
                    }
                }

                @Override
                public void onColorSelected(int color) {
                    // Sets the color on every non-null caption item, then refreshes the caption
                    // once and asks the host to update.
                    CaptionExtObject caption = host.getMask().getCaption();
                    ArrayList<CaptionItem> captionItems = caption.getCaptionAll();
                    if (captionItems != null) {
                        for (CaptionItem item : captionItems) {
                            if (item != null) {
                                item.setKtvColor(color);
                            }
                        }
                    }
                    caption.refresh(false, false);
                    host.update();
                }

                @Override
                public void updateAnims(int position, AnimInfo animInfo, AnimInfo animInfo1, AnimInfo animInfo2) {
                    // animInfo1 is applied first with is_init false; then animInfo, or animInfo2
                    // when animInfo is null, is applied with is_init true, and each call walks
                    // every item.
                    applyAnimation(animInfo1, false);
                    if (null == animInfo) {
                        applyAnimation(animInfo2, true);
                    } else {
                        applyAnimation(animInfo, true);
                    }

                    // The caption is refreshed once after both calls, and only then does the host
                    // update.
                    CaptionExtObject caption = host.getMask().getCaption();
                    caption.refresh(false, false);
                    host.update();
                }

                @Override
                public Object getData() {
                    // Gives the panel the mask's current caption object.
                    return host.getMask().getCaption();
                }

                @Override
                public void onVideoPause() {
                    host.onVideoPause();
                }
            });
            // Requests to open the paint picker go through applyAnim.
            animFragment.setPaintListener(animInfo -> {
                applyAnim(animInfo);
            });
        }
        showChildFragment(animFragment);
    }

    /**
     * The align tab starts selected because no child panel is shown at first.
     */
    private void initView() {
        inputLayout = $(R.id.llInput);
        keyframeButton = $(R.id.btnKeyframe);
        alignButton = $(R.id.btnAlign);
        fontButton = $(R.id.btnFont);
        animButton = $(R.id.btnAnim);
        fragmentContainer = $(R.id.fragment);

        alignButton.setSelected(true);

        keyframeButton.setOnClickListener(this::onKeyframeClick);
        alignButton.setOnClickListener(this::onAlignTabClick);
        fontButton.setOnClickListener(this::onFontTabClick);
        animButton.setOnClickListener(this::onAnimTabClick);

        $(R.id.subtitle_save).setOnClickListener(this::onSaveClick);
    }

    /**
     * Controls write to the caption as they change, so saving only has to leave the screen the
     * same way back does.
     */
    private void onSaveClick(View v) {
        onBackPressed();
    }

    private void applyMask(MaskObject maskObject) {
        host.getEditor().selectMask(maskObject);
    }

    public static TextFragment newInstance() {
        return new TextFragment();
    }

    /**
     * Attaches the virtual video, initializes defaults with the hint string, flags the item as a
     * mask, and sets the timeline from the first two entries of host.getTime(); it measures last,
     * after all settings are in place.
     */
    private WordInfoExt createWordInfo() {
        WordInfoExt wordInfoExt = new WordInfoExt();
        wordInfoExt.setVirtualVideo(host.getVirtualVideo(), host.getVirtualView());
        int[] time = host.getTime();
        wordInfoExt.initDefault(getString(R.string.sub_hint));
        wordInfoExt.getCaption().getCaptionItem().setMask(true);
        wordInfoExt.setTimeline(time[0], time[1]);
        wordInfoExt.refreshMeasuring();
        return wordInfoExt;
    }

    private void loadCaption() {
        // Returns early until the seek bar views exist and a host is set.
        if (lineSpacingText == null || host == null) return;
        MaskObject mask = host.getMask();
        // A mask without a caption gets a default text caption built by createWordInfo, after
        // which the host refreshes.
        if (mask.getCaption() == null) {
             mask.buildTextMask(createWordInfo().getCaption());
            host.refresh();
        }

        CaptionExtObject caption = mask.getCaption();
        if (caption == null) return;

        String s = caption.getText();
        subtitleEdit.setText(s);
        if (TextUtils.isEmpty(s)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }

        // Maps stored values back to progress with the inverse of the listener formula: 0.5 gives
        // 10 + 45 = 55, and -0.5 gives -5 + 10 = 5. If setProgress fires the listener, the field
        // is recomputed from the truncated progress, so 0.505 becomes progress 55 and then 0.5.
        lineSpacing = caption.getCaptionItem().getLineSpacing();
        wordKerning = caption.getCaptionItem().getWordKerning();
        if (lineSpacing >= 0) {
            lineSpacingBar.setProgress((int) (10 + lineSpacing * 90));
            lineSpacingText.setText(String.format(Locale.CHINA, "%d%%", (int) (lineSpacing * 100)));
        } else {
            lineSpacingBar.setProgress((int) (lineSpacing * 10f + 10));
            lineSpacingText.setText(String.format(Locale.CHINA, "%d%%", (int) (lineSpacing * 100)));
        }

        if (wordKerning >= 0) {
            wordKerningBar.setProgress((int) (10 + wordKerning * 90));
            wordKerningText.setText(String.format(Locale.CHINA, "%d%%", (int) (wordKerning * 100)));
        } else {
            wordKerningBar.setProgress((int) (wordKerning * 10 + 10));
            wordKerningText.setText(String.format(Locale.CHINA, "%d%%", (int) (wordKerning * 100)));
        }


        // Selecting the mask is posted to the view's message queue, so it runs after the current
        // setup pass rather than during it.
        subtitleEdit.post(() -> {
            applyMask(mask);
        });
        // Each load installs a new callback that captures this mask and caption; onBackPressed
        // clears it.
        host.getEditor().setKeyboardCallback(new OverlayEditController.KeyboardCallback() {
            @Override
            public void onKeyboardVisible(boolean isVisible) {
                // The field is resynced from the caption on every keyboard change, which picks up
                // text typed through the editor.
                subtitleEdit.setText(mask.getCaption().getText());
                if (isVisible) {
                    // INVISIBLE keeps the input row's space in the layout while the keyboard is
                    // up.
                    inputLayout.setVisibility(View.INVISIBLE);
                    keyframeButton.setSelected(true);
                    alignButton.setSelected(false);
                    fontButton.setSelected(false);
                    animButton.setSelected(false);
                } else {
                    inputLayout.setVisibility(View.VISIBLE);
                    keyframeButton.setSelected(false);
                    // When the keyboard closes, the highlight returns to the tab whose panel is
                    // shown, or to align when none is.
                    if (currentFragment instanceof SubtitleFontFragment) {
                        fontButton.setSelected(true);
                    } else if (currentFragment instanceof SubtitleAnimFragment) {
                        animButton.setSelected(true);
                    } else {
                        alignButton.setSelected(true);
                    }
                }
            }

            @Override
            public void onDelete() {
                // Tears down in order: drops the selection and label receiver, removes the
                // caption's lite objects, clears the mask's text with a null caption, then leaves
                // the screen.
                host.getEditor().clearSelection();
                host.getEditor().unregisterLabelReceiver();
                caption.removeListLiteObject();
                mask.buildTextMask(null);
                onBackPressed();
            }
        });
    }

    /**
     * A null fragment is ignored and the current panel stays shown.
     */
    private void showChildFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }

        FragmentManager fm = getChildFragmentManager();
        if (currentFragment != null) {
            fm.beginTransaction()
                    .hide(currentFragment)
                    .commitAllowingStateLoss();
        }

        // A fragment not yet added is first removed in its own transaction, then added to
        // R.id.fragment and shown; an added one only needs showing, since panels are hidden and
        // not removed. commitAllowingStateLoss lets these commits run even after state has been
        // saved.
        if (!fragment.isAdded()) {
            fm.beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();

            fm.beginTransaction()
                    .add(R.id.fragment, fragment)
                    .show(fragment)
                    .commitAllowingStateLoss();
        } else {
            fm.beginTransaction()
                    .show(fragment)
                    .commitAllowingStateLoss();
        }

        fragmentContainer.setVisibility(View.VISIBLE);
        currentFragment = fragment;
    }

    /**
     * Uses the R.id.fragments container, which is separate from the tab panels, so the picker does
     * not touch currentFragment; it applies the same remove-then-add steps as showChildFragment.
     */
    private void showOverlayFragment(BaseFragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        fm.beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss();

        fm.beginTransaction()
                .add(R.id.fragments, fragment)
                .show(fragment)
                .commitAllowingStateLoss();
        $(R.id.fragments).setVisibility(View.VISIBLE);
    }

    /**
     * A new picker is built on each call; its listener forwards each picked paint to paintListener
     * when that is non-null and reports parent as the animation being painted.
     */
    private void showAnimPaint(AnimInfo parent, PaintCallback paintListener) {
        animPaintFragment = AnimPaintFragment.newInstance();
        animPaintFragment.setListener(new AnimPaintFragment.AnimPaintListener() {
            @Override
            public void onPaintSelected(AnimPaint paint) {
                if (paintListener != null) {
                    paintListener.onPaintResult(paint);
                }
            }

            @Override
            public AnimInfo getParent() {
                return parent;
            }

            @Override
            public void onSure() {
                // Closing drops the reference and hides the overlay container.
                animPaintFragment = null;
                TextFragment.this.$(R.id.fragments).setVisibility(View.GONE);
            }
        });
        showOverlayFragment(animPaintFragment);
    }

    /**
     * Writes both spacing fields into the caption item together, so moving one slider also
     * rewrites the other's current value, then re-measures.
     */
    private void applyCaptionSpacing() {
        final CaptionExtObject captionObject = host.getMask().getCaption();
        CaptionItem captionItem = captionObject.getCaptionItem();
        captionItem.setLineSpacing(lineSpacing);
        captionItem.setWordKerning(wordKerning);
        captionObject.refreshMeasuring();
    }

    /**
     * Asks the editor to redraw the mask after its caption changed.
     */
    private void refreshCaption() {
        host.getEditor().refreshMask(host.getMask());
    }

    /**
     * Only hides the editor's text input; tab switches and back call this first.
     */
    private void pauseEditor() {
        host.getEditor().hideInput();
    }

    private void initSeekBars() {
        lineSpacingText = $(R.id.tv_line_spacing);
        lineSpacingBar = $(R.id.bar_line_spacing);
        lineSpacingBar.setLeftValue(0.1f);
        lineSpacingBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress 10 is zero: above it maps to 0..1, below it to -1..0
                if (progress > 10) {
                    // For example, progress 55 gives 45/90 = 0.5 and progress 5 gives -5/10 =
                    // -0.5, shown as 50% and -50% after truncation.
                    lineSpacing = (progress - 10) / 90f;
                } else {
                    lineSpacing = (progress - 10) / 10f;
                }
                lineSpacingText.setText(String.format(Locale.CHINA, "%d%%", (int) (lineSpacing * 100)));
                // A setProgress call from loadCaption arrives with fromUser false, so only user
                // drags rewrite the caption.
                if (fromUser) {
                    applyCaptionSpacing();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        wordKerningText = $(R.id.tv_wordKerning);
        wordKerningBar = $(R.id.bar_wordKerning);
        wordKerningBar.setLeftValue(0.1f);
        wordKerningBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the same mapping as line spacing: progress 10 is 0, progress 0 is -1, and
                // each step above 10 adds 1/90.
                if (progress > 10) {
                    wordKerning = (progress - 10) / 90f;
                } else {
                    wordKerning = (progress - 10) / 10f;
                }
                wordKerningText.setText(String.format(Locale.CHINA, "%d%%", (int) (wordKerning * 100)));
                if (fromUser) {
                    applyCaptionSpacing();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * The order matters because loadCaption reads the seek bars and input views, so those must be
     * looked up before it runs.
     */
    private void setupViews() {
        initView();
        initAlignButtons();
        initSeekBars();
        initSubtitleInput();
        loadCaption();
    }

    private void initAlignButtons(){
        $(R.id.btnAlignLeft).setOnClickListener(this::alignLeft);
        $(R.id.btnAlignCenterHor).setOnClickListener(this::alignHorizontalCenter);
        $(R.id.btnAlignRight).setOnClickListener(this::alignRight);
        $(R.id.btnAlignTop).setOnClickListener(this::alignTop);
        $(R.id.btnAlignCenterVer).setOnClickListener(this::alignVerticalCenter);
        $(R.id.btnAlignBottom).setOnClickListener(this::alignBottom);
    }

    private void initSubtitleInput() {
        subtitleEdit = $(R.id.subtitle_et);
        clearButton = $(R.id.ivClear);
        clearButton.setOnClickListener(this::onClearText);
        subtitleEdit.setOnClickListener(this::onSubtitleClick);
    }

    /**
     * Detaches the keyboard callback, the selection and the label receiver before the host
     * cancels, so editor events no longer reach this fragment.
     */
    @Override
    public int onBackPressed() {
        pauseEditor();
        host.getEditor().setKeyboardCallback(null);
        host.getEditor().clearSelection();
        host.getEditor().unregisterLabelReceiver();
        host.cancel();
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_mask_text, container, false);
        setupViews();
        return rootView;
    }

    /**
     * Reloads every time the fragment is shown again, picking up any change to the host's mask.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadCaption();
        }
    }

    /**
     * Must be called before the view is created for loadCaption to fill the controls, and before
     * any click, since every handler goes through the host.
     */
    public void setHost(MaskHost host) {
        this.host = host;
    }

    /**
     * Starts caption text editing in the editor; keyboard visibility then arrives through the
     * callback set in loadCaption.
     */
    public void openTextInput() {
        host.getEditor().editMaskCaption();
    }

    /**
     * Covers everything this fragment needs from its container; getTime must return at least two
     * entries, which become the default caption's timeline.
     */
    interface MaskHost {
        OverlayEditController getEditor();

        void update();

        MaskObject getMask();

        void cancel();

        VirtualVideo getVirtualVideo();

        int[] getTime();

        VirtualVideoView getVirtualView();

        void onVideoPause();

        void refresh();
    }
}
