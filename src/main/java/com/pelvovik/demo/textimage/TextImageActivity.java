/*
 * Lets the user enter a title and message, or fetch them from a web link, choose a TTS voice, and
 * turn the text into scenes for the edit screen. startTextConversion calls viewModel.start on a
 * pool thread and then shows a cancellable loading dialog. Progress LiveData updates that dialog,
 * and the items LiveData reaches onResultsReady. onResultsReady builds the scene, result-text and
 * sound lists and launches the edit screen; that screen's result is forwarded before this activity
 * finishes. Links from the "link" extra or the clipboard go through promptUrl and loadArticle to
 * showUrlResult, which fills both fields. A keyboard listener moves the panels while the keyboard
 * is up, and voices are picked in an AnchorListFragment through the AnchorHost methods.
 */
package com.pelvovik.demo.textimage;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.textToSpeech.fragment.AnchorListFragment;
import com.pelvovik.demo.textToSpeech.vm.TTSViewModel;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.dialog.ClearAlertDialog;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.whisper.ResultText;
import com.pelvovik.demo.textToSpeech.fragment.AnchorHost;
import com.tradplus.ads.KeyboardVisibilityHelper;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

public class TextImageActivity extends BaseActivity implements AnchorHost {

    private View sureButton;

    /**
     * Resting Y positions captured once after the first layout; onKeyboardShown uses
     * contentLayoutY and onKeyboardHidden restores emptyLayoutY.
     */
    private float contentLayoutY, emptyLayoutY;

    private TextImageActivityViewModel viewModel;

    private TextView convertButton;

    private EditText titleEdit;
    private EditText msgEdit;

    private TextView progressText;

    private ActivityResultLauncher resultLauncher;
    private TTSViewModel ttsViewModel;

    private ImageView anchorIcon;
    private TextView anchorName;

    private ViewGroup fragmentContainer;

    /**
     * Last of the title, message or URL fields to gain focus; hideKeyboard closes the keyboard
     * through it.
     */
    private EditText focusedEdit;

    /**
     * Zero means not yet recorded; showUrlPanel records it after the panel's first layout and
     * restores it on later shows.
     */
    private float urlContentY;
    private LoadingDialog loadingDialog;

    private ViewGroup aiGroup;

    private ViewGroup contentLayout;

    private ViewGroup urlContent;

    private RelativeLayout emptyLayout;

    /**
     * True between the keyboard listener's onKeyboardShown and onKeyboardHidden, whichever panel
     * is open; each callback checks it so repeated calls do nothing.
     */
    private boolean urlShowing = false;
    private ImageView customIcon;
    private ImageView aiIcon;

    /**
     * Only reads the clipboard; the 100 ms delay comes from the postDelayed call in onCreate.
     */
    private void checkClipboardDelayed() {
        readClipboard();
    }

    /**
     * Run through post so the views are laid out and getY returns real positions, not zero.
     */
    private void recordLayoutPositions() {
        emptyLayoutY = emptyLayout.getY();
        contentLayoutY = contentLayout.getY();
    }

    private ViewGroup urlLayout;
    private EditText urlEdit;
    private AnchorListFragment anchorFragment;
    private TextView urlConvertButton;

    /**
     * Currently selected voice.
     */
    @Override
    public ItemVoice getSelectedVoice() {
        // LiveData getValue gives null until a voice has been set.
        return ttsViewModel.getSelectedVoice().getValue();
    }

    /**
     * Text used for the voice preview; falls back to a default when the message is empty.
     */
    @Override
    public String getPreviewText() {
        String title = msgEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.vemultitrack_text_image_preview);
        }
        return title;
    }

    @Override
    public void selectVoice(ItemVoice voice) {
        // postValue delivers the voice later on the main thread, where the observer updates the
        // anchor name and icon.
        ttsViewModel.getSelectedVoice().postValue(voice);
    }

    @Override
    public void onBackPressed() {
        // Closes layers in order: the voice fragment first, unless its own onBackPressed returns
        // nonzero to consume the press; then the URL panel; otherwise default back handling.
        if (fragmentContainer != null && fragmentContainer.getVisibility() == View.VISIBLE) {
            if(anchorFragment != null && anchorFragment.onBackPressed() != 0){
                return;
            }
            if(anchorFragment != null){
                getSupportFragmentManager().beginTransaction().remove(anchorFragment).commitAllowingStateLoss();
                anchorFragment = null;
            }
            fragmentContainer.setVisibility(View.GONE);
        } else if (urlLayout.getVisibility() == View.VISIBLE) {
            // While the keyboard is up, back only hides the keyboard, and a second press closes
            // the URL panel.
            if (urlShowing) {
                InputUtls.hideKeyboard(urlEdit);
            } else {
                urlLayout.setVisibility(View.GONE);
            }
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before observeViewModel because the observers write to views it looks
        // up. emptyLayout and contentLayout must be set before the keyboard listener is attached,
        // because it reads them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_text_image_layout);
        // Keeps the screen on for the whole screen's life, including long conversions.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ttsViewModel = new ViewModelProvider(this).get(TTSViewModel.class);
        ttsViewModel.loadVoices(this);
        // The launcher is registered in onCreate because androidx requires registration before the
        // activity is started.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            handleEditResult(result);
        });

        viewModel = new ViewModelProvider(this).get(TextImageActivityViewModel.class);
        initView();
        observeViewModel();
        sureButton = $(R.id.btnTextSure);
        titleEdit.setOnFocusChangeListener((v, hasFocus) -> onTitleFocusChanged(v, hasFocus));
        msgEdit.setOnFocusChangeListener((v, hasFocus) -> onMsgFocusChanged(v, hasFocus));
        sureButton.setOnClickListener((v) -> onSureClick(v));
        emptyLayout = $(R.id.rl_empty);
        contentLayout = $(R.id.contentLayout);
        emptyLayout.post(() -> recordLayoutPositions());
        KeyboardVisibilityHelper.attach(this, keyboardListener);
        initUrlView();
        String link = getIntent().getStringExtra("link");
        // A "link" extra starting with "http", in any case, is offered at once; otherwise the
        // clipboard is checked 100 ms later.
        if (!TextUtils.isEmpty(link) && link.toLowerCase().startsWith("http")) {
            promptUrl(link);
        } else {
            titleEdit.postDelayed(() -> checkClipboardDelayed(), 100);
        }
    }

    @Override
    public void onSure() {
        // Closes the voice list the same way back does, removing the fragment and dropping the
        // reference so the next open creates a fresh one.
        if(anchorFragment != null){
            getSupportFragmentManager().beginTransaction().remove(anchorFragment).commitAllowingStateLoss();
            anchorFragment = null;
        }
        fragmentContainer.setVisibility(View.GONE);
    }


    /**
     * Clears any earlier URL. On first show it records the panel's Y after layout; later it
     * restores that Y in case the keyboard listener moved it.
     */
    private void showUrlPanel() {
        urlEdit.setText("");
        urlLayout.setVisibility(View.VISIBLE);
        if (urlContentY == 0) {
            urlLayout.post(() -> recordUrlY());
        } else {
            urlContent.setY(urlContentY);
        }
    }

    private void observeViewModel() {
        viewModel.getTextData().observe(this, (msg) -> {
            onExportError(msg);
        });
        viewModel.getItemsData().observe(this, (list) -> {
            onResultsReady(list);
        });
        ttsViewModel.getSelectedVoice().observe(this, (voice) -> {
            updateAnchorVoice(voice);
        });
        viewModel.getModeData().observe(this, (mode) -> {
            updateAiCustomSelection(mode);
        });
        viewModel.getProgressData().observe(this, (p) -> {
            updateProgress(p);
        });
        viewModel.getArticleData().observe(this, (ret) -> {
            showUrlResult(ret);
        });
    }

    /**
     * Turns a fraction into a truncated percent; for example 0.375 becomes 37 and shows "37%".
     * Updates are ignored when no dialog is open.
     */
    private void updateProgress(Float progress) {
        if (progress != null && loadingDialog != null) {
            int value = (int) (progress * 100);
            String text = getString(R.string.vemultitrack_text_image_process_ing, value + "%");
            loadingDialog.setProgress(text);
        }
    }

    /**
     * Rejects text that does not start with "http" in any case. Either dialog button clears the
     * clipboard, and the positive one also starts loading the article.
     */
    private void promptUrl(String url) {
        if (TextUtils.isEmpty(url) || !url.toLowerCase().startsWith("http")) {
            return;
        }
        ClearAlertDialog dialog = ClearAlertDialog.showAlert(this, getString(R.string.vemultitrack_text_image_url_clipboard), url, getString(R.string.vemultitrack_text_image_url_clipboard_pos));
        dialog.setPositiveButton((dialogInterface, i) -> {
            startConvert(url);
            clearClipboard();
        });
        dialog.setNegativeButton((dialogInterface, i) -> {
            clearClipboard();
        });
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     */
    public static void start(Context context, String link, int requestCode) {
        Intent intent = new Intent(context, TextImageActivity.class);
        intent.putExtra("link", link);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initUrlView() {
        urlContent = $(R.id.urlContent);
        urlLayout = $(R.id.urlLayout);
        urlEdit = $(R.id.etUrlText);
        $(R.id.tvUrlCopy).setOnClickListener((v) -> {
            onUrlCopyClick(v);
        });
        urlLayout.setOnClickListener((v) -> {
            onUrlLayoutClick(v);
        });
        $(R.id.btnUrlClose).setOnClickListener((v) -> {
            onUrlCloseClick(v);
        });
        urlConvertButton = $(R.id.btnUrlConvert);
        urlConvertButton.setOnClickListener((v) -> {
            onUrlConvertClick(v);
        });
        urlEdit.setOnFocusChangeListener((v, hasFocus) -> {
            onUrlFocusChanged(v, hasFocus);
        });
        urlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button looks enabled from 2 characters on, but convertUrl itself only
                // rejects empty or blank text.
                urlConvertButton.setSelected(s.length() >= 2);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Any non-null message closes the loading dialog and shows the same export-failed toast; the
     * message text itself is not shown.
     */
    private void onExportError(String msg) {
        if (msg != null) {
            dismissLoading();
            onToast(R.string.export_failed);
        }

    }

    /**
     * Each element is cast to ItemBean. Scenes and result texts get one entry per item, but sounds
     * only for items that have one, so the sound list can be shorter. The trimmed title goes along
     * to the edit screen.
     */
    private void onResultsReady(List list) {
        if (list != null && list.size() > 0) {
            dismissLoading();
            ArrayList<Scene> scenes = new ArrayList<>();
            ArrayList<ResultText> results = new ArrayList<>();
            ArrayList<ExtSoundInfo> sounds = new ArrayList<>();
            for (Object o : list) {
                ItemBean bean = (ItemBean) o;
                scenes.add(bean.getScene());
                results.add(bean.getResultText());
                if (bean.getSoundInfo() != null) {
                    sounds.add(bean.getSoundInfo());
                }
            }
            Intent intent =AbstractEditActivity.createEditIntent(TextImageActivity.this,titleEdit.getText().toString().trim(), scenes, results, sounds);
            resultLauncher.launch(intent);
        }
    }

    /**
     * Passes RESULT_OK and its data back to the caller, and finishes this screen whatever the
     * result code.
     */
    private void handleEditResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, result.getData());
        }
        finish();
    }

    /**
     * Moves the input panels above the soft keyboard while it is shown and restores them afterwards.
     */
    private KeyboardVisibilityHelper.KeyboardListener keyboardListener = new KeyboardVisibilityHelper.KeyboardListener() {
        @Override
        public void onKeyboardHidden() {
            if (!urlShowing) {
                return;
            }
            urlShowing = false;

            if (urlLayout.getVisibility() == View.VISIBLE) {
                urlContent.setY(urlContentY);
            } else {
                sureButton.setVisibility(View.GONE);
                emptyLayout.setY(emptyLayoutY);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) msgEdit.getLayoutParams();
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                msgEdit.setLayoutParams(params);
            }
        }

        @Override
        public void onKeyboardShown(int keyboardHeight) {
            if (urlShowing) {
                return;
            }
            urlShowing = true;
            if (urlLayout.getVisibility() == View.VISIBLE) {
                // Puts the bottom of the URL content at keyboardHeight.
                float h = keyboardHeight - urlContent.getHeight();
                urlContent.setY(h);
            } else {
                sureButton.setVisibility(View.VISIBLE);
                float top = keyboardHeight - contentLayoutY - CoreUtils.dpToPixel(51) - emptyLayout.getHeight();
                emptyLayout.setY(top);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) msgEdit.getLayoutParams();
                params.height = (int) top;
                msgEdit.setLayoutParams(params);
            }
        }
    };

    /**
     * Sets the current clip again and then sets the text to null; any exception is printed and
     * swallowed.
     */
    private void clearClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            try {
                ClipData clipData = clipboardManager.getPrimaryClip();
                clipboardManager.setPrimaryClip(clipData);
                clipboardManager.setText(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Looks only at the first clip item's text; items with no text are skipped, and promptUrl
     * filters out anything that is not a link.
     */
    private void readClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager.hasPrimaryClip()) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                CharSequence text = item.getText();
                if (text != null) {
                    promptUrl(text.toString());
                }
            }
        }
    }

    /**
     * Counts the untrimmed message length, spaces included. The convert button looks enabled from
     * 2 characters on, while startTextConversion only rejects text that is empty after trimming.
     */
    private TextWatcher textCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = msgEdit.getText().toString().length();
            convertButton.setSelected(len >= 2);
            progressText.setText(getString(R.string.vemultitrack_text_image_text_num, len));
        }
    };

    private void recordUrlY() {
        urlContentY = urlContent.getY();
    }

    /**
     * A null voice is ignored; an empty cover URL falls back to a built-in drawable, and both use
     * 4 dp rounded corners.
     */
    private void updateAnchorVoice(ItemVoice voice) {
        if (voice != null) {
            anchorName.setText(voice.getTitle());
            int roundCorner = CoreUtils.dpToPixel(4);
            String cover = voice.getCover();
            if (!TextUtils.isEmpty(cover)) {
                GlideImageLoader.loadRoundedImage(Glide.with(this), anchorIcon, cover, roundCorner);
            } else {
                GlideImageLoader.loadRoundedResource(Glide.with(this), anchorIcon, R.drawable.vemultitrack_ic_tts_gender_nan, roundCorner);
            }
        }
    }

    /**
     * Mode 1 selects the custom icon; any other value selects the AI one.
     */
    private void updateAiCustomSelection(Integer mode) {
        if(mode == 1){
            aiIcon.setSelected(false);
            customIcon.setSelected(true);
        }else{
            aiIcon.setSelected(true);
            customIcon.setSelected(false);
        }
    }

    /**
     * An existing dialog is reused, and cancelable only matters when a new dialog is built. The
     * dialog is always non-cancelable by the system; cancelable only attaches the listener that
     * stops the work.
     */
    private void showLoading(String msg, boolean cancelable) {
        if (loadingDialog == null) {
            LoadingDialog.Builder builder = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false);
            if(cancelable){
                builder.setListener(() -> onLoadingCancel());
            }
            loadingDialog = builder.create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(msg);
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The reference is cleared even when the dialog was not showing, so the next showLoading
        // builds a new one.
        loadingDialog = null;
    }

    /**
     * Closes the dialog and tells the view model to stop its current work.
     */
    private void onLoadingCancel() {
        loadingDialog.dismiss();
        loadingDialog = null;
        viewModel.cancel();
    }

    private void initView() {
        $(R.id.btnClose).setOnClickListener((v) -> {
            onCloseClick(v);
        });
        fragmentContainer = $(R.id.fragment);
        titleEdit = $(R.id.etTitle);
        msgEdit = $(R.id.etMsg);
        progressText = $(R.id.tvProgress);
        msgEdit.addTextChangedListener(textCountWatcher);
        aiGroup = $(R.id.vgAI);
        aiIcon = $(R.id.ivAI);
        customIcon = $(R.id.ivCustom);
        aiGroup.setOnClickListener((v) -> onAiClick(v));
        customIcon.setOnClickListener((v) -> onCustomClick(v));

        convertButton = $(R.id.convert);
        convertButton.setSelected(false);
        convertButton.setOnClickListener((v) -> {
            onConvertClick(v);
        });
        anchorName = $(R.id.tvAnchor);
        anchorIcon = $(R.id.ivAnchor);
        $(R.id.groupAnchor).setOnClickListener((v) -> {
            onAnchorClick(v);
        });
        progressText.setText(getString(R.string.vemultitrack_text_image_text_num, 0));
    }

    private void onAnchorClick(View v) {
        showAnchorFragment();
    }

    /**
     * The fragment is built once from the SDK UI configuration's URLs and reused until back or
     * onSure removes it.
     */
    private void showAnchorFragment() {
        if (anchorFragment == null) {
            UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
            anchorFragment = AnchorListFragment.newInstance(uiConfiguration.mResTypeUrl,uiConfiguration.filterUrl);
        }
        fragmentContainer.setVisibility(View.VISIBLE);
        changeFragment(fragmentContainer.getId(), anchorFragment);
    }

    private void onConvertClick(View v) {
        startTextConversion();
    }

    /**
     * Rejects blank text and no network before starting anything; the selected voice may still be
     * null here.
     */
    private void startTextConversion() {
        String text = msgEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            onToast(R.string.vemultitrack_text_image_text_null);
            return;
        }
        if (CoreUtils.checkNetworkInfo(this) == 0) {
            // 提示用户网络错误
            onToast(R.string.vecamera_please_check_network);
            return;
        }
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Carries viewModel.start's result from onBackground to onEnd.
            boolean success;

            @Override
            public void onBackground() {
                success = viewModel.start(TextImageActivity.this, text, ttsViewModel.getSelectedVoice().getValue());
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (success) {
                    // On success the dialog opens at "0%" and progress updates take over;
                    // otherwise a query-error toast shows.
                    showLoading(getString(R.string.vemultitrack_text_image_process_ing, "0%"), true);
                } else {
                    onToast(R.string.vemultitrack_text_image_query_error);
                }
            }
        });

    }

    private void onUrlCopyClick(View v) {
        // sureButton is visible only between the listener's onKeyboardShown and onKeyboardHidden,
        // i.e. while the panels are shifted. In that case the keyboard is hidden first and the URL panel opens 100 ms later.
        if (sureButton.getVisibility() == View.VISIBLE) {
            hideKeyboard();
            urlLayout.postDelayed(() -> {
                reshowUrlPanel();
            }, 100);
        } else {
            showUrlPanel();
        }
    }

    private void onUrlLayoutClick(View v) {
        onBackPressed();
    }

    private void onUrlCloseClick(View v) {
        onBackPressed();
    }

    private void onUrlConvertClick(View v) {
        convertUrl();
    }

    private void onUrlFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            focusedEdit = (EditText) v;
        }
    }

    /**
     * When the message field already has text, a confirm dialog appears first, since the loaded
     * article will replace both fields; only its positive button starts loading.
     */
    private void convertUrl() {
        String text = urlEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (CoreUtils.checkNetworkInfo(this) == 0) {
            // 提示用户网络错误
            onToast(R.string.vecamera_please_check_network);
            return;
        }
        InputUtls.hideKeyboard(urlEdit);
        urlLayout.setVisibility(View.GONE);
        String msg = msgEdit.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            startConvert(text);
        } else {
            ClearAlertDialog dialog = new ClearAlertDialog(this);
            dialog.show();
            dialog.setPositiveButton((d, i) -> {
                confirmConvert(text, d, i);
            });
        }
    }

    private void confirmConvert(String text, DialogInterface dialogInterface, int i) {
        startConvert(text);
    }

    private void startConvert(String text) {
        showLoading(getString(R.string.loading), true);
        viewModel.loadArticle(text);
    }

    /**
     * ret[0] is the title and ret[1] the body. An empty title counts as failure and shows an alert
     * whose OK button does nothing; otherwise both fields are filled.
     */
    private void showUrlResult(String[] ret) {
        if (ret != null) {
            dismissLoading();
            Log.e(tag, "initUrlView: " + ret);
            if (TextUtils.isEmpty(ret[0])) {
                DialogToastUtils.createAlertDialogRes(TextImageActivity.this, 0,
                        R.string.vemultitrack_text_image_url_failed_tip, R.string.vemultitrack_text_image_url_failed_tip_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, 0, null);
            } else {
                titleEdit.setText(ret[0]);
                msgEdit.setText(ret[1]);
            }
        }
    }
    /**
     * Runs after the 100 ms delay in onUrlCopyClick, once the keyboard has been hidden.
     */
    private void reshowUrlPanel() {
        showUrlPanel();
    }

    private void onMsgFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            focusedEdit = (EditText) v;
        }
    }

    private void onTitleFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            focusedEdit = (EditText) v;
        }
    }

    private void onCloseClick(View v) {
        onBackPressed();
    }

    private void onAiClick(View v) {
        // Mode changes go through the LiveData so updateAiCustomSelection redraws both icons; 0
        // selects AI and 1 selects custom.
        viewModel.getModeData().postValue(0);
    }
    private void onCustomClick(View v) {
        viewModel.getModeData().postValue(1);
    }
    private void onSureClick(View v) {
        // Only hides the keyboard; onKeyboardHidden then hides this button and restores the
        // layout.
        hideKeyboard();
    }

    private void hideKeyboard() {
        if (focusedEdit != null) {
            InputUtls.hideKeyboard(focusedEdit);
        }
    }
}
