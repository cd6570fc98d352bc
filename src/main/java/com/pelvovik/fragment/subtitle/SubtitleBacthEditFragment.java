/*
 * Lets the user edit the video's subtitles as a list: view each one, retype its text, delete one
 * or several, and jump the player to a subtitle. It keeps a local copy of the host's subtitle list
 * in words. Every edit or delete goes to both that copy and the host's param handler, then the
 * adapter and the count label are refreshed. Before the first change in a session it saves one
 * undo step, tracked by edited, which onBackPressed and onHiddenChanged clear. highlightAt scrolls
 * the list to the playing subtitle, and once syncPlayhead has run, scrolling while the player is
 * paused seeks it to the first fully visible subtitle.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.BacthEditAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.model.WordInfoExt;
import com.tradplus.ads.OverlayEditController;
import com.alvaza.base.lib.utils.InputUtls;

import java.util.ArrayList;

/**
 * 字幕批量编辑
 */
public class SubtitleBacthEditFragment extends BaseFragment {
    /**
     * Built in initView; its row callbacks drive onEdit, onDelete and whether the delete button is
     * enabled.
     */
    private BacthEditAdapter adapter;
    /**
     * Copy of the host's subtitle list, reloaded when the edit panel closes and when the fragment
     * is shown again; adapter positions index into it.
     */
    private ArrayList<WordInfoExt> words = new ArrayList<>();
    private RecyclerView listView;
    private RelativeLayout editPanel;
    private EditText textInput;
    /**
     * Subtitle loaded into the input box by onEdit; until then it is null, and typing changes no
     * subtitle.
     */
    private WordInfoExt selectedWord;
    private TextView deleteView;
    private TextView countView;
    private TextView selectView;

    /**
     * 是否是已经选择
     */
    private boolean selectMode;
    /**
     * 是否已经编辑过了
     */
    private boolean edited = false;
    /**
     * True while onEdit loads a subtitle into the input box.
     */
    private boolean loadingText = false;
    /**
     * Must be set through setEditCallback before a row is edited or deleted, since both handlers
     * call it directly.
     */
    private OverlayEditController editCallback;
    /**
     * Host activity, taken from the context in onAttach.
     */
    private EditorHost editorHost;
    /**
     * Index last scrolled to by highlightAt, or -1 before any; it stops a repeated scroll to the
     * same subtitle.
     */
    int lastHighlighted = -1;
    private ImageView backgroundView;
    private GenericCallback selectListener;
    /**
     * Stays false until syncPlayhead has run, so scrolls before the first highlight never seek the
     * player.
     */
    private boolean playbackSynced = false;
    private boolean padMode = false;

    private void initView() {
        // editorHost is already set here, because onAttach runs before onCreateView calls
        // initView.
        words = new ArrayList<>(editorHost.getParamHandler().getWordExts());

        textInput = $(R.id.subtitle_et);
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {
                // Saves one undo step, under the batch-edit label with code 3002, before the first
                // change. Changes made while onEdit loads a subtitle into the box do not count, so
                // loading a subtitle saves no step.
                // edited is reset in onBackPressed and onHiddenChanged.
                if (!edited && !loadingText) {
                    edited = true;
                    editorHost.getParamHandler().saveStep(getString(R.string.edit_menu_batch_edit), 3002);
                }
                // An empty box stores the hint text into the subtitle instead of an empty string.
                boolean isHint = charSequence.length() <= 0;
                if (selectedWord != null) {
                    if (isHint) {
                        selectedWord.setText(textInput.getHint().toString());
                    } else {
                        String content = charSequence.toString();
                        // With a positive max-lines setting, the stored text is cut to that many
                        // characters; for example, max 2 and "abcd" stores "ab", while the box
                        // itself still shows "abcd".
                        int maxLines = textInput.getMaxLines();
                        if (maxLines > 0 && content.length() > maxLines) {
                            selectedWord.setText(content.substring(0, maxLines));
                        } else {
                            selectedWord.setText(content);
                        }
                    }
                    // The word is re-measured before the adapter redraws its row, so the row shows
                    // the new text.
                    selectedWord.refreshMeasuring();
                    adapter.updateItem(selectedWord);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editPanel = $(R.id.rl_subtitle);
        backgroundView = $(R.id.ivBackground);
        deleteView = $(R.id.tvDelete);
        countView = $(R.id.tvNum);
        countView.setText(getString(R.string.vemultitrack_sub_num, words.size()));
        selectView = $(R.id.tvSelect);
        listView = $(R.id.rvData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        adapter = new BacthEditAdapter(context);
        adapter.setEditListener(new BacthEditAdapter.EditListener() {

            @Override
            public void onSelectionChanged(boolean hasSelection) {
                // Delete is enabled only while at least one row is selected.
                if (hasSelection) {
                    deleteView.setEnabled(true);
                } else {
                    deleteView.setEnabled(false);
                }
            }

            @Override
            public void onDelete(int index) {
                // The player is paused, and the same first-change undo step as for typing is taken
                // before anything is removed.
                editorHost.onVideoPause();
                if (!edited) {
                    edited = true;
                    editorHost.getParamHandler().saveStep(getString(R.string.edit_menu_batch_edit), 3002);
                }
                // The word is read through words before words.remove(index), since after removal
                // that index points at the next subtitle.
                editorHost.getParamHandler().removeWordExtById(words.get(index));
                words.get(index).getCaption().removeListLiteObject();
                words.remove(index);
                // The overlay selection is cleared and the editor refreshed, so the removed
                // subtitle is no longer drawn.
                editCallback.clearSelection();
                editorHost.getEditor().refresh();
                adapter.setItems(words);
                countView.setText(getString(R.string.vemultitrack_sub_num, words.size()));
            }

            @Override
            public void onEdit(int index) {
                editorHost.onVideoPause();
                // index comes from the adapter and points into words, the list last given to
                // setItems.
                selectedWord = words.get(index);
                //跳转时间并选中
                editCallback.setWordExt(selectedWord);
                // Seeks to the subtitle's start plus 50, so for a subtitle longer than that the
                // player lands inside it.
                editorHost.onSeekTo(selectedWord.getStart() + 50, true);

                listView.scrollToPosition(index);
                LinearLayoutManager manager = (LinearLayoutManager) listView.getLayoutManager();
                // An offset of 0 puts the edited row at the top of the list.
                manager.scrollToPositionWithOffset(index, 0);


                //显示编辑输入框
                editPanel.setVisibility(View.VISIBLE);
                String wordText = selectedWord.getText();

                // setText fires onTextChanged while loadingText is set, so no undo step is saved;
                // the caret then goes to the end.
                loadingText = true;
                textInput.setText(wordText);
                loadingText = false;
                textInput.setSelection(wordText.length());
                // Opens the soft keyboard on the box after the text and caret are in place.
                InputUtls.showInput(textInput);

            }
        });
        listView.setAdapter(adapter);
        adapter.setItems(words);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                //获取第一个完整显示的位置
                if (!editorHost.getEditor().isPlaying() && playbackSynced) {
                    editorHost.getEditor().pause();
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    //第一个完整的item位置
                    int vfirst = layoutManager.findFirstCompletelyVisibleItemPosition();
                    // -1 means no row is fully visible, and then no seek happens.
                    if (vfirst > -1) {
                        // Clears the highlight, then passes the visible subtitle's start time, so
                        // the adapter marks rows by time.
                        adapter.setHighlightIndex(-1);
                        editorHost.onSeekTo(words.get(vfirst).getStart(), true);
                        adapter.setCurrentTime(words.get(vfirst).getStart());
                    }

                }
            }
        });

        // A background tap first closes an open edit panel; only a tap with no panel open leaves
        // the fragment.
        backgroundView.setOnClickListener(this::onCloseClick);

        selectView.setOnClickListener(this::toggleSelectMode);

        deleteView.setOnClickListener(this::deleteSelected);
        // Posted so the first highlight runs after the list has been laid out.
        listView.post(this::syncPlayhead);


    }

    private void hideKeyboard() {
        InputUtls.hideKeyboard(textInput);
    }


    private void onCloseClick(View view) {
        hideKeyboard();
        if (editPanel.getVisibility() == View.VISIBLE) {
            editPanel.setVisibility(View.GONE);

            // Rebuilds the local list from the handler, so the rows match the handler's subtitles
            // after editing.
            words = new ArrayList<>(editorHost.getParamHandler().getWordExts());
            adapter.setItems(words);
        } else {
            onBackPressed();
        }

    }

    /**
     * Entering select mode clears all rows, disables delete until a row is picked and hides the
     * background. Leaving it clears the selection and hides delete.
     */
    private void toggleSelectMode(View view) {
        if (selectMode) {
            selectMode = false;
            selectView.setText(context.getResources().getText(R.string.vemultitrack_select));
            adapter.clearSelection();
            deleteView.setVisibility(View.GONE);
            deleteView.setEnabled(true);
            backgroundView.setVisibility(View.VISIBLE);
        } else {
            selectMode = true;
            adapter.setSelectAll(false);
            selectView.setText(context.getResources().getText(R.string.vemultitrack_deselect_all));
            deleteView.setEnabled(false);
            deleteView.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.GONE);
        }
    }


    /**
     * Removes every selected subtitle from the handler, from its caption and from the local list,
     * then redraws once.
     */
    private void deleteSelected(View view) {
        if (!edited) {
            edited = true;
            editorHost.getParamHandler().saveStep(getString(R.string.edit_menu_batch_edit), 3002);
        }
        ArrayList<Integer> selects = adapter.getSelectedIds();

        // After a removal, i steps back so the element that shifted into slot i is checked too.
        // For example, with ids 5, 6, 7 and 5, 6 selected, 5 is removed at i=0 and i becomes -1; 6
        // is then checked at i=0 and removed, leaving only 7.
        for (int i = 0; i < words.size(); i++) {
            for (int j = 0; j < selects.size(); j++) {
                if (words.get(i).getId() == selects.get(j)) {
                    editorHost.getParamHandler().removeWordExtById(words.get(i));
                    words.get(i).getCaption().removeListLiteObject();
                    words.remove(i);
                    i--;
                    break;
                }
            }
        }
        editorHost.getEditor().refresh();
        adapter.setItems(words);
        countView.setText(getString(R.string.vemultitrack_sub_num, words.size()));
    }

    private void syncPlayhead() {
        // Divided by 1000f because highlightAt takes seconds and multiplies back; for example,
        // 2500 becomes 2.5 and then 2500 again.
        highlightAt(editorHost.getCurrentPosition() / 1000f);
        playbackSynced = true;
    }

    public static SubtitleBacthEditFragment newInstance() {
        SubtitleBacthEditFragment fragment = new SubtitleBacthEditFragment();
        return fragment;
    }

    public void setEditCallback(OverlayEditController callback) {
        this.editCallback = callback;
    }


    public void setSelectListener(GenericCallback onSelected) {
        this.selectListener = onSelected;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The hosting activity must implement EditorHost, or this cast throws ClassCastException.
        editorHost = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        // Clearing edited makes the next session save a fresh undo step before its first change.
        edited = false;
        editorHost.setPanelVisible(false);
        return -1;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Pads get their own layout; both layouts must hold every view id that initView looks up.
        padMode = SdkEntry.getSdkService().getUIConfig().isPad();
        if (padMode) {

            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_bacth_edit, container, false);
        } else {

            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_bacth_edit, container, false);
        }
        // initView runs only after rootView is inflated, because it looks up views.
        initView();
        return rootView;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On each re-show, the list, count and highlight are rebuilt from the handler, and the
        // next change saves a new undo step.
        if (hidden == false) {
            edited = false;
            words = new ArrayList<>(editorHost.getParamHandler().getWordExts());
            adapter.setItems(words);
            countView.setText(getString(R.string.vemultitrack_sub_num, words.size()));
            highlightAt(editorHost.getCurrentPosition() / 1000f);

        }

    }

    /**
     * Turns seconds into whole units (2.5 gives 2500) and scrolls to the first subtitle whose
     * start ≤ time ≤ end, unless that index equals lastHighlighted. It returns at once if initView
     * has not built the adapter yet.
     */
    public void highlightAt(float positionSec) {
        if (adapter == null) return;
        int curTime = (int) (positionSec * 1000);
        for (int i = 0; i < words.size(); i++) {
            WordInfoExt word = words.get(i);
            // Both bounds are inclusive, so at a shared boundary the earlier subtitle wins. A
            // match equal to lastHighlighted is passed over, and later subtitles are still
            // checked.
            if (word.getStart() <= curTime && word.getEnd() >= curTime && lastHighlighted != i) {
                adapter.setCurrentTime(curTime);
                lastHighlighted = i;

                listView.scrollToPosition(i);
                LinearLayoutManager manager = (LinearLayoutManager) listView.getLayoutManager();
                manager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }



}
