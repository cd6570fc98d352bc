/*
 * Turns a string array into equal-width text radio buttons and reports the position the user
 * checks. setItems rebuilds the children, and the checked-change listener maps the checked id back
 * to a child index before calling the IListener.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A horizontal group of text choices built from a string array; reports the checked position.
 */
public class ExtRadioGroup extends RadioGroup {

    public interface IListener {
        void onChecked(int checkedPosition);
    }

    private IListener listener;

    public ExtRadioGroup(Context context) {
        this(context, null);
    }

    public ExtRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setOnCheckedChangeListener((group, checkedId) -> {
            // The position is the child's index, so it follows the order of the items array given
            // to setItems.
            int position = indexOfChild(findViewById(checkedId));
            if (listener != null && position >= 0) {
                listener.onChecked(position);
            }
        });
    }

    public void setIListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the choices with items and checks the one at checkedPosition.
     */
    public void setItems(int checkedPosition, String[] items) {
        IListener current = listener;
        // The listener is set aside while the buttons are rebuilt, so checking the initial button
        // does not report a choice.
        listener = null;
        removeAllViews();
        for (int i = 0; i < items.length; i++) {
            RadioButton button = new RadioButton(getContext());
            button.setId(generateViewId());
            button.setText(items[i]);
            button.setGravity(Gravity.CENTER);
            // With the button drawable removed, only the centred text shows.
            button.setButtonDrawable(null);
            // Width 0 with weight 1 gives every choice an equal share of the row.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            // A checkedPosition outside the array leaves every button unchecked.
            if (i == checkedPosition) {
                button.setChecked(true);
            }
        }
        listener = current;
    }
}
