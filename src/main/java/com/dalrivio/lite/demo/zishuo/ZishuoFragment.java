/*
 * Hosts the text-template panel. Three radio buttons choose a rotate, wipe or vertical text style,
 * five more buttons pass their clicks to a TextPanelListener, and a horizontal list offers
 * ZishuoItem styles. On creation it reads the last mode, list position and first-use flag from the
 * ZishuoState singleton and checks the matching radio button. Each style choice writes the mode
 * and position back to ZishuoState, so a recreated panel restores them. setListener must be called
 * before the view is built, because initStyleList only sends the default rotate style to a
 * listener that is already set.
 */
package com.dalrivio.lite.demo.zishuo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.zishuo.adapter.ZishuoStyleAdapter;
import com.dalrivio.lite.demo.zishuo.textstyle.CharAnimTextStyle;
import com.dalrivio.lite.demo.zishuo.textstyle.TextStyle;
import com.dalrivio.lite.demo.zishuo.textstyle.VerticalTextStyle;
import com.dalrivio.lite.demo.zishuo.textstyle.WipeTextStyle;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.listener.ItemClickListener;

import java.util.ArrayList;

/**
 * 字说入口Fragment
 */
public class ZishuoFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView styleList;
    private EditorHost host;
    private ZishuoStyleAdapter styleAdapter;
    /**
     * Template family: 1 is rotate (CharAnimTextStyle), 2 is horizontal wipe and 3 is vertical;
     * initViews treats any other value as rotate.
     */
    private int textMode = 1;//记录文字进入模板的位置
    /**
     * Restored from ZishuoState in onCreateView and passed to the adapter as its checked item.
     */
    private int stylePosition = 0;
	/**
	 * 首次进入时应用默认模板
	 */
	private boolean applyDefaultStyle = true;
    /**
     * Receives style choices and button clicks once setListener has been called.
     */
    private TextPanelListener listener;

    private TextStyle rotateStyle;
    private TextStyle horizontalStyle;
    private TextStyle verticalStyle;

    public static ZishuoFragment newInstance() {
        return new ZishuoFragment();
    }

	/**
	 * View id of the last clicked panel button, or -1 after clearChecked; initViews seeds it with
	 * the radio button that matches textMode.
	 */
	private int checkedId = -1;

	public int getCheckedId() {
		return checkedId;
	}

	public void clearChecked(){
		checkedId = -1;
	}


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorHost, or this cast throws when the fragment
        // attaches.
        host = (EditorHost) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // State is read before initViews because the radio button checked there depends on
        // textMode.
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_zishuo, container, false);
        textMode = ZishuoState.getInstance().getMode();
        stylePosition = ZishuoState.getInstance().getPosition();
        applyDefaultStyle = ZishuoState.getInstance().isApplyDefault();
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initStyleList();
    }

    private void initViews() {
        styleList = (RecyclerView) findView(R.id.rv_style);

        findView(R.id.rb_rotate_text).setOnClickListener(this);
        findView(R.id.rb_horizontal_text).setOnClickListener(this);
        findView(R.id.rb_vertical_text).setOnClickListener(this);
        findView(R.id.rb_word).setOnClickListener(this);
        findView(R.id.rb_sticker).setOnClickListener(this);
        findView(R.id.rb_music).setOnClickListener(this);
        findView(R.id.rb_sound_effect).setOnClickListener(this);
        findView(R.id.rb_background).setOnClickListener(this);

        // Example: a saved mode of 2 checks the horizontal button and records its id, while 1 or
        // any unexpected value selects rotate.
        if (textMode == 2) {
            ((RadioButton) findView(R.id.rb_horizontal_text)).setChecked(true);
            checkedId = R.id.rb_horizontal_text;
        } else if (textMode == 3) {
            ((RadioButton) findView(R.id.rb_vertical_text)).setChecked(true);
            checkedId = R.id.rb_vertical_text;
        } else {
            ((RadioButton) findView(R.id.rb_rotate_text)).setChecked(true);
            checkedId = R.id.rb_rotate_text;
        }
        // measure(0, 0) passes UNSPECIFIED specs, so the button reports its natural width before
        // layout.
        findView(R.id.rb_word).measure(0, 0);
        // 增加空白区域
        int width = findView(R.id.rb_word).getMeasuredWidth();
        // Spreads the five function buttons across the screen, using rb_word's width for all five:
        // screen width minus five button widths minus six 15dp gaps, split into six parts and
        // clamped at 0. Example: a 1080px screen, 150px buttons and 45px per 15dp give (1080 - 750
        // - 270) / 6 = 10px of left padding.
        int space = Math.max(0, (CoreUtils.getMetrics().widthPixels - width * 5 - CoreUtils.dpToPixel(15.0f) * 6) / 6);
        findView(R.id.rb_word).setPadding(space, 0, 0, 0);
        findView(R.id.rb_sticker).setPadding(space, 0, 0, 0);
        findView(R.id.rb_music).setPadding(space, 0, 0, 0);
        findView(R.id.rb_sound_effect).setPadding(space, 0, 0, 0);
        findView(R.id.rb_background).setPadding(space, 0, 0, 0);

    }

    private void initStyleList() {
        styleAdapter = new ZishuoStyleAdapter(mItems, getContext());
        styleList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        styleList.setAdapter(styleAdapter);
        // A click checks the item, sends its TextStyle with no text override, and saves the
        // current mode and position; position -1 is ignored.
        styleAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object object) {
                if (position != -1) {
                    styleAdapter.setCheckedPosition(position);
                    if (listener != null) {
                        listener.onStyleSelected(((ZishuoItem) object).getTextStyle(), null);
                    }
                    stylePosition = position;
                    ZishuoState.getInstance().setMode(textMode);
                    ZishuoState.getInstance().setPosition(position);
                }
            }
        });
        // One style object is kept per mode, so switching back to a mode passes the same instance
        // to the listener again.
        rotateStyle = new CharAnimTextStyle(getContext());
        horizontalStyle = new WipeTextStyle(getContext());
        verticalStyle = new VerticalTextStyle(getContext());

        // On first entry the rotate style is sent once, and the shared flag is then cleared so
        // later recreations keep the user's choice.
        if (applyDefaultStyle) {
            if (listener != null) {
                listener.onStyleSelected(rotateStyle, null);
            }
            ZishuoState.getInstance().setApplyDefault(false);
        }
        // Restores the saved checked item; unlike a click, this path does not call
        // onStyleSelected.
        styleAdapter.setCheckedPosition(stylePosition);
    }

    private ArrayList<ZishuoItem> mItems = new ArrayList<>();

    @Override
    public void onClick(View view) {
        // Recorded for every button, not only the three style buttons.
        checkedId = view.getId();
        if (view.getId() == R.id.rb_rotate_text) {
            applyTextStyle(rotateStyle, 1, null);
        } else if (view.getId() == R.id.rb_horizontal_text) {
            applyTextStyle(horizontalStyle, 2, null);
        } else if (view.getId() == R.id.rb_vertical_text) {
            applyTextStyle(verticalStyle, 3, null);
        } else if (view.getId() == R.id.rb_word) {
            listener.onWordClick();
        } else if (view.getId() == R.id.rb_sticker) {
            listener.onStickerClick();
        } else if (view.getId() == R.id.rb_sound_effect) {
            listener.onSoundEffectClick();
        } else if (view.getId() == R.id.rb_music) {
            listener.onMusicClick();
        } else if (view.getId() == R.id.rb_background) {
            listener.onBackgroundClick();
        }
    }

    /**
     * Saves the new mode and resets the saved list position to 0; text goes straight to the
     * listener, and every caller here passes null.
     */
    private void applyTextStyle(TextStyle textStyle, int mode, String text) {

        textMode = mode;
        if (listener != null) {
            listener.onStyleSelected(textStyle, text);
        }
        ZishuoState.getInstance().setMode(textMode);
        ZishuoState.getInstance().setPosition(0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Call before the view is created so the default-style notification in initStyleList reaches
     * this listener.
     */
    public void setListener(TextPanelListener listener) {
        this.listener = listener;
    }

    /**
     * onStyleSelected carries the chosen style and optional text; the other callbacks mirror the
     * five function buttons.
     */
    public interface TextPanelListener {
        void onStyleSelected(TextStyle style, String text);

        void onWordClick();

        void onStickerClick();

        void onSoundEffectClick();

        void onMusicClick();

        void onBackgroundClick();
    }
}
