/*
 * Edits one subtitle over a black preview clip and hands the edited subtitle back to the caller as
 * the activity result. createIntent packs the subtitle and an aspect ratio, and onCreate runs
 * init, which reads them back, wires the buttons and player, creates the input panel, builds the
 * preview and opens the style menu. The style, animation, font and flower menus share one
 * container through showMenuFragment, with currentFragment recording which one is visible. Each
 * menu callback changes the subtitle's caption item and then calls refreshCaption. A color picker
 * overlays the ll_fragment area until onBackPressed removes it, and confirming returns the
 * subtitle with RESULT_OK.
 */
package com.pelvovik.demo.text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.text.helper.SubtitleInputPanel;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.SubtitleAnimFragment;
import com.pelvovik.fragment.subtitle.SubtitleColorFragment;
import com.pelvovik.fragment.subtitle.SubtitleFlowerFragment;
import com.pelvovik.fragment.subtitle.SubtitleFontFragment;
import com.pelvovik.fragment.subtitle.SubtitleStyleFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.FontInfo;
import com.pelvovik.model.PresetStyle;
import com.pelvovik.model.WordInfoExt;
import com.dalrivio.publik.model.flower.Flower;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionItem;

/**
 * 字幕编辑
 */
public class SubtitleEditActivity extends BaseActivity {
    /**
     * Player view bound in initPlayer; every playback, seek and refresh call in this class goes
     * through it.
     */
    private VirtualVideoView preview;
    private VirtualVideo virtualVideo;
    private WordInfoExt wordInfo;
    private SubtitleInputPanel toolHelper;
    /**
     * Menu fragment currently visible in menuContainer; the show*Menu guards and onKeyboardHidden
     * read it to decide what to do.
     */
    private BaseFragment currentFragment;
    private SubtitleAnimFragment animFragment;
    private SubtitleFontFragment fontFragment;
    private SubtitleStyleFragment styleFragment;
    private SubtitleFlowerFragment flowerFragment;
    private RadioGroup menuGroup;
    /**
     * Created on demand by showColorFragment and set back to null by onBackPressed, so each color
     * pick after a close starts from a new instance.
     */
    private SubtitleColorFragment colorFragment;
    /**
     * Width divided by height of the preview, 1.0 when the caller supplied no "asp" extra.
     */
    private float aspectRatio = 1.0f;

    /**
     * Hands the edited subtitle to the input panel so its text can be typed.
     */
    private void onKeyboardClick(View v) {
        toolHelper.bindCaption(wordInfo);
    }

    private void onColorClick(View v) {
        showStyleMenu();
    }

    private void onAnimClick(View v) {
        showAnimMenu();
    }

    private void onFontClick(View v) {
        showFontMenu();
    }

    private void onFlowerClick(View v) {
        showFlowerMenu();
    }

    /**
     * Rebuilds the whole preview from scratch. Both the engine and the view are reset first, so
     * calling it again never stacks scenes or templates.
     */
    private void buildPreview() {
        virtualVideo.reset();
        preview.reset();
        preview.setPreviewAspectRatio(aspectRatio);
        try {
            int perWidth = 360;
            // The height comes from the fixed 360 px width, e.g. a 16:9 ratio gives 360 / 1.7778 =
            // 202.5, which the int cast truncates to 202.
            Bitmap bitmap = Bitmap.createBitmap(perWidth, (int) (perWidth / aspectRatio), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(ContextCompat.getColor(this, R.color.black));
            MediaObject object = new MediaObject(bitmap);
            object.setClearImageDefaultAnimation(true);
            // The still image lasts as long as the subtitle; the millisecond duration is converted
            // with TimeUtils.ms2s.
            object.setIntrinsicDuration(TimeUtils.ms2s(wordInfo.getDuration()));
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(object);
            virtualVideo.addScene(scene);
            bitmap.recycle();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // Sits outside the first try, so the subtitle template is added even when creating the
        // background scene threw.
        virtualVideo.addSubTemplate(wordInfo.getCaption());
        try {
            preview.setViewBackgroundColor(ContextCompat.getColor(this, R.color.vemultitrack_main_bg_color));
            // A failed build only shows a toast; the activity stays open with an empty preview.
            virtualVideo.build(preview);
        } catch (InvalidStateException e) {
            onToast(e.toString());
        }
    }

    /**
     * The "wordInfo" and "asp" keys must match the ones init reads back.
     */
    public static Intent createIntent(Context context, WordInfoExt wordInfo, float aspectRatio) {
        Intent intent = new Intent(context, SubtitleEditActivity.class);
        intent.putExtra("wordInfo", wordInfo);
        intent.putExtra("asp", aspectRatio);
        return intent;
    }

    /**
     * Hides confirm and cancel while the picker covers the screen, because onBackPressed is the
     * only way to close it and restore them. The picker is seeded with the swatch's current color.
     */
    private void showColorFragment(int color) {
        $(R.id.btn_cancel).setVisibility(View.INVISIBLE);
        $(R.id.btn_sure).setVisibility(View.INVISIBLE);
        $(R.id.ll_fragment).setVisibility(View.VISIBLE);
        if (colorFragment == null)
            colorFragment = SubtitleColorFragment.newInstance(color);
        colorFragment.applyColor(color);
        getSupportFragmentManager().beginTransaction().add(R.id.ll_fragment, colorFragment).show(colorFragment).commitAllowingStateLoss();
        // The listener is set again on every call. Preview colors are applied live through
        // applyStyleColor, and a confirmed color is stored on the style fragment's swatch before
        // the overlay is closed.
        colorFragment.setColorListener(new SubtitleColorFragment.ColorListener() {
            @Override
            public void onColorConfirmed(boolean isEnabled, int currentColor) {
                styleFragment.setSwatchesState(isEnabled, currentColor);
                onBackPressed();
            }

            @Override
            public void onColorPreview(int previewColor) {
                applyStyleColor(previewColor);
            }
        });
    }

    /**
     * Null-safe re-render of the subtitle with refresh(false); updateAnims is the only caller
     * shown passing true.
     */
    private void refreshCaption() {
        if (wordInfo != null) {
            wordInfo.refresh(false);
        }
    }

    /**
     * Sends a picked color to whichever property the style fragment's open submenu edits. Stroke
     * and shadow treat 0 as "turn off", while text and label take 0 as an ordinary color value.
     * Any other menu type leaves the subtitle unchanged.
     */
    private void applyStyleColor(int color) {
        SubtitleStyleFragment.MenuType type = styleFragment.getCurrentMenu();
        if (type == SubtitleStyleFragment.MenuType.TEXT) {
            styleFragment.setTextColor(color);
            if (wordInfo != null) {
                wordInfo.getCaptionItem().setTextColor(color);
            }
            refreshCaption();
        } else if (type == SubtitleStyleFragment.MenuType.STROKE) {
            styleFragment.setStrokeColor(color);
            if (color == 0) {
                wordInfo.getCaptionItem().setOutline(false);
            } else {
                wordInfo.getCaptionItem().setOutline(true);
                wordInfo.getCaptionItem().setOutlineColor(color);
                // Rewrites the existing outline width with itself, so only the color changes when
                // the stroke is enabled.
                wordInfo.getCaptionItem().setOutlineWidth(wordInfo.getCaptionItem().getOutlineWidth());
            }
            refreshCaption();
        } else if (type == SubtitleStyleFragment.MenuType.SHADOW) {
            styleFragment.setShadowColor(color);
            if (color == 0) {
                wordInfo.getCaptionItem().setShadow(false);
            } else {
                // Keeps the current radius, distance and angle, and then the current shadow alpha,
                // so only the shadow color changes.
                wordInfo.getCaptionItem().setShadow(color, wordInfo.getCaptionItem().getShadowRadius(), wordInfo.getCaptionItem().getShadowDistance(), wordInfo.getCaptionItem().getShadowAngle());
                wordInfo.getCaptionItem().setShadowAlpha(wordInfo.getCaptionItem().getShadowAlpha());
            }
            refreshCaption();
        } else if (type == SubtitleStyleFragment.MenuType.LABEL) {
            styleFragment.setLabelColor(color);
            wordInfo.getCaptionItem().setBackgroundColor(color);
            refreshCaption();
        }
    }

    private void pausePlayback() {
        preview.pause();
    }

    private void startPlayback() {
        preview.start();
    }

    /**
     * Without a subtitle in the intent, the activity finishes before any views, player or panel
     * are set up. initView and initPlayer must run before the panel is created, because the
     * panel's listener returns preview. buildPreview must come after both, because it uses
     * preview, virtualVideo and wordInfo.
     */
    private void init() {
        wordInfo = getIntent().getParcelableExtra("wordInfo");
        if (wordInfo == null) {
            finish();
            return;
        }
        aspectRatio = getIntent().getFloatExtra("asp", 1.0f);
        // Pins the subtitle to the 0–3000 ms range of the preview clip, whatever timing it had in
        // the caller.
        wordInfo.setTimeline(0, 3000);
        // Clears key-frame animation so the editor shows the subtitle without it.
        wordInfo.getCaption().setKeyAnimate(null);
        initView();
        initPlayer();
        toolHelper = new SubtitleInputPanel(this, $(R.id.ll_root), new SubtitleInputPanel.InputPanelListener() {
            @Override
            public VirtualVideoView getEditor() {
                return preview;
            }

            @Override
            public void onKeyboardHidden() {
                // Re-checks the menu button that matches the visible fragment once the keyboard
                // closes, so the bar agrees with the menu on screen. The layout listener is then
                // removed.
                if (currentFragment instanceof SubtitleStyleFragment) {
                    menuGroup.check(R.id.btnColor);
                } else if (currentFragment instanceof SubtitleAnimFragment) {
                    menuGroup.check(R.id.btnAnim);
                } else if (currentFragment instanceof SubtitleFontFragment) {
                    menuGroup.check(R.id.btnFont);
                } else if (currentFragment instanceof SubtitleFlowerFragment) {
                    menuGroup.check(R.id.btnFlower);
                }
                toolHelper.removeLayoutListener();
            }

            @Override
            public void onKeyboardShown() {

            }
        });

        buildPreview();
        // Shows the frame at 1000 ms rather than the first frame.
        seekTo(1000);
        showStyleMenu();
    }

    private void initView() {
        $(R.id.btn_sure).setOnClickListener(view -> {
            onSureClick(view);
        });
        $(R.id.btn_cancel).setOnClickListener(view -> {
            onCancelClick(view);
        });

        $(R.id.btnKeyboard).setOnClickListener(view -> onKeyboardClick(view));
        $(R.id.btnColor).setOnClickListener(view -> onColorClick(view));
        $(R.id.btnAnim).setOnClickListener(view -> onAnimClick(view));
        $(R.id.btnFont).setOnClickListener(view -> onFontClick(view));
        $(R.id.btnFlower).setOnClickListener(view -> onFlowerClick(view));
    }

    /**
     * Hides the previous menu, then adds the new one if it is not yet attached or simply shows it
     * if it is. A null fragment is ignored and leaves currentFragment unchanged. Each step is its
     * own transaction committed allowing state loss, so it does not throw after state is saved.
     */
    private void showMenuFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }

        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().add(R.id.menuContainer, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }

    /**
     * Reselecting the menu that is already visible does nothing. The fragment is built once, with
     * resource URLs from the SDK's UI configuration, and reused afterwards.
     */
    private void showAnimMenu() {
        if (currentFragment != null && currentFragment instanceof SubtitleAnimFragment)
            return;
        if (animFragment == null) {
            UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
            animFragment = SubtitleAnimFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.filterUrl);
            animFragment.setCallback(new SubtitleAnimFragment.AnimCallback() {

                @Override
                public void onColorSelected(int color) {
                    // Stores the picked color with setKokColor and re-renders the subtitle.
                    wordInfo.setKokColor(color);
                    refreshCaption();
                }

                @Override
                public void updateAnims(int index, AnimInfo inInfo, AnimInfo loopInfo, AnimInfo outInfo) {
                    // Applies the in, loop and out animations, re-renders with refresh(true), then
                    // seeks to 50 ms and plays so the new animation runs from near the start. The
                    // index argument is not used.
                    wordInfo.setAnim(inInfo, loopInfo, outInfo);
                    wordInfo.refresh(true);
                    seekTo(50);
                    startPlayback();
                }

                @Override
                public Object getData() {
                    return wordInfo;
                }

                @Override
                public void onVideoPause() {
                    pausePlayback();
                }
            });
        }

        showMenuFragment(animFragment);
    }

    /**
     * Dismisses the input panel and returns the edited subtitle under the same "wordInfo" key the
     * intent used.
     */
    private void onSure() {
        toolHelper.dismiss();
        Intent intent = new Intent();
        intent.putExtra("wordInfo", wordInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showStyleMenu() {
        if (currentFragment != null && currentFragment instanceof SubtitleStyleFragment)
            return;
        if (styleFragment == null) {
            styleFragment = SubtitleStyleFragment.newInstance(true, false);
            styleFragment.setStyleListener(new SubtitleStyleFragment.StyleChangeListener() {

                @Override
                public void setTextAlpha(float value) {
                    wordInfo.getCaptionItem().setAlpha(value);
                    refreshCaption();
                }

                @Override
                public void setShadow(int shadowColor, float radius, float intensity, float angle, float alpha) {
                    // A shadow color of 0 disables the shadow; any other value sets color, radius,
                    // intensity and angle, then alpha.
                    if (shadowColor == 0) {
                        wordInfo.getCaptionItem().setShadow(false);
                    } else {
                        wordInfo.getCaptionItem().setShadow(shadowColor, radius, intensity, angle);
                        wordInfo.getCaptionItem().setShadowAlpha(alpha);
                    }
                    refreshCaption();
                }

                @Override
                public void setBold(boolean enable) {
                    wordInfo.getCaptionItem().setBold(enable);
                    refreshCaption();
                }

                @Override
                public void setLabelColor(int color) {
                    wordInfo.getCaptionItem().setBackgroundColor(color);
                    refreshCaption();
                }

                @Override
                public void setSwatchColor(int color) {
                    showColorFragment(color);
                }

                @Override
                public void clearState() {

                }

                @Override
                public void setSpacing(float size, float lineHeight) {
                    // Unregisters and re-registers the subtitle with the input panel before the
                    // spacing changes. refreshMeasuring is called afterwards instead of
                    // refreshCaption.
                    toolHelper.unregisterCaption(wordInfo);
                    toolHelper.registerCaption(wordInfo);
                    CaptionItem captionItem = wordInfo.getCaptionItem();
                    captionItem.setLineSpacing(lineHeight);
                    captionItem.setWordKerning(size);
                    wordInfo.refreshMeasuring();
                }

                @Override
                public void setStroke(int color, float width) {
                    if (color == 0) {
                        wordInfo.getCaptionItem().setOutline(false);
                    } else {
                        wordInfo.getCaptionItem().setOutline(true);
                        wordInfo.getCaptionItem().setOutlineColor(color);
                        wordInfo.getCaptionItem().setOutlineWidth(width);
                    }
                    refreshCaption();
                }

                @Override
                public void setUnderline(boolean enable) {
                    wordInfo.getCaptionItem().setUnderline(enable);
                    refreshCaption();
                }

                @Override
                public void setItalic(boolean enable) {
                    wordInfo.getCaptionItem().setItalic(enable);
                    refreshCaption();
                }

                @Override
                public void setAlign(int xAlignment, int yAlignment) {
                    wordInfo.getCaptionItem().setAlignment(xAlignment, yAlignment);
                    refreshCaption();
                }

                @Override
                public void startColorPick() {

                }

                // Copies every preset field onto the caption item and records the preset id on the
                // subtitle. A stroke color of 0 turns the outline off; otherwise the width is the
                // preset value divided by five, e.g. 10 gives 2.0. A shadow color of 0 turns the
                // shadow off; otherwise the preset's shadow value is used for both radius and
                // distance, with angle 0. refreshEffect runs before the re-render.
                @Override
                public void applyPreset(PresetStyle preset) {
                    wordInfo.setStyleId(preset.getId());
                    CaptionItem captionItem = wordInfo.getCaptionItem();

                    captionItem.setBold(preset.isBold());
                    captionItem.setItalic(preset.isItalic());
                    captionItem.setTextColor(preset.getTextColor());
                    captionItem.setAlpha(preset.getAlpha());

                    captionItem.setBackgroundColor(preset.getLabel());

                    if (preset.getStrokeColor() == 0) {
                        captionItem.setOutline(false);
                    } else {
                        captionItem.setOutline(true);
                        captionItem.setOutlineColor(preset.getStrokeColor());
                        captionItem.setOutlineWidth(preset.getStrokeValue() / 5.0f);
                    }

                    if (preset.getShadowColor() == 0) {
                        captionItem.setShadow(false);
                    } else {
                        captionItem.setShadow(preset.getShadowColor(), preset.getShadowValue(), preset.getShadowValue(), 0.0f);
                    }

                    captionItem.refreshEffect();
                    refreshCaption();
                }

                @Override
                public void onColor(int color) {
                    wordInfo.getCaptionItem().setTextColor(color);
                    refreshCaption();
                }
            });
            // The subtitle is handed over only when the fragment is first built; later show calls
            // reuse it.
            styleFragment.setWordInfo(wordInfo);
        }
        showMenuFragment(styleFragment);
    }

    private void showFlowerMenu() {
        if (currentFragment != null && currentFragment instanceof SubtitleFlowerFragment)
            return;
        if (flowerFragment == null) {
            UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
            // Like the font menu, the flower menu is built once from the SDK's resource type URL
            // and subtitle URL.
            flowerFragment = SubtitleFlowerFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.subUrl);
            flowerFragment.setListener(flower -> {
                onFlowerSelected(flower);
            });
        }
        showMenuFragment(flowerFragment);
    }

    private void showFontMenu() {
        if (currentFragment != null && currentFragment instanceof SubtitleFontFragment)
            return;
        if (fontFragment == null) {
            UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
            // Also receives the SDK's mMinVerSub value.
            fontFragment = SubtitleFontFragment.newInstance(uiConfig.mResTypeUrl, uiConfig.subUrl, uiConfig.mMinVerSub);
            fontFragment.setListener(info -> {
                onFontSelected(info);
            });
        }
        showMenuFragment(fontFragment);
    }

    /**
     * Creates the engine and the player listener. The prepared callback runs only after
     * buildPreview builds the preview, and init calls buildPreview after creating toolHelper, so
     * the panel already exists when the callback uses it.
     */
    private void initPlayer() {
        preview = $(R.id.epvPreview);
        virtualVideo = new VirtualVideo();
        preview.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerCompletion() {
                pausePlayback();
            }

            @Override
            public void onPlayerPrepared() {
                // Binds the subtitle to the engine and view, centers it at the midpoint (0.5,
                // 0.5), registers it with the panel and measures it. An empty subtitle gets the
                // text panel opened 400 ms later, so the user can type straight away.
                wordInfo.setVirtualVideo(virtualVideo, preview);
                wordInfo.getCaption().setCenter(new PointF(0.5f, 0.5f));
                toolHelper.registerCaption(wordInfo);
                wordInfo.refreshMeasuring();
                if (TextUtils.isEmpty(wordInfo.getCaptionItem().getTextContent()))
                    preview.postDelayed(() -> {
                        bindWordInfo();
                    }, 400);
            }

            private void bindWordInfo() {
                toolHelper.bindCaption(wordInfo);
            }

            @Override
            public void onGetCurrentPosition(float currentPosition) {

            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                // Shows the error code as a toast and returns false.
                onToast("error" + what);
                return false;
            }
        });
    }

    /**
     * Takes milliseconds; e.g. 1000 is passed to the player as TimeUtils.ms2s(1000).
     */
    private void seekTo(int time) {
        preview.seekTo(TimeUtils.ms2s(time));
    }

    /**
     * Applies the flower, re-renders the subtitle and refreshes the preview so the change appears
     * even while paused; font selection follows the same steps.
     */
    private void onFlowerSelected(Flower flower) {
        wordInfo.setFlower(flower);
        refreshCaption();
        preview.refresh();
    }

    private void onFontSelected(FontInfo info) {
        wordInfo.setFontInfo(info);
        refreshCaption();
        preview.refresh();
    }

    private void onSureClick(View v) {
        this.onSure();
    }

    private void onCancelClick(View v) {
        this.onBackPressed();
    }

    /**
     * While the color overlay is visible, Back only closes it. The picker is removed and the
     * confirm and cancel buttons come back. Otherwise the panel is dismissed and the default
     * handling finishes the activity without setting a result, so the caller gets Android's
     * default RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if ($(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            if (colorFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(colorFragment).commitAllowingStateLoss();
                colorFragment = null;
            }
            $(R.id.btn_cancel).setVisibility(View.VISIBLE);
            $(R.id.btn_sure).setVisibility(View.VISIBLE);
            $(R.id.ll_fragment).setVisibility(View.GONE);
            return;
        }
        toolHelper.dismiss();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_activity_text_anim_edit_text_layout);
        menuGroup = $(R.id.menu);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // toolHelper is still null when init finished early for a missing subtitle.
        if (toolHelper != null) {
            toolHelper.unregisterCaption(wordInfo);
        }
    }

    /**
     * Stops preview playback whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }
}
