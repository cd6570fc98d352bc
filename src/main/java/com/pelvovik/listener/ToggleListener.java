package com.pelvovik.listener;

public interface ToggleListener {
    /**
     * onToggle reports a toggle; setToggled sets the state directly.
     */
    public void onToggle();

    void setToggled(boolean flag);
}
