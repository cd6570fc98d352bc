/*
 * A labeled icon view that inflates its own layout into itself and fills it from XML attributes.
 * Callers can then change the icon, the label and the enabled state at runtime. Each setter
 * updates both the stored value and the child view.
 */
package com.ve.demo.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ve.demo.R

class MenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    var name: String? = null
        private set
    private var mIconId: Int
    private var mName: TextView? = null
    private var mIcon: ImageView? = null

    init {
        // menuIcon is read as the icon resource and menuName as the label text.
        val array = context.obtainStyledAttributes(attrs, R.styleable.demo_menuView)
        name = array.getString(R.styleable.demo_menuView_menuName)
        // -1 marks an absent icon attribute, so a background is set below only when one was given.
        mIconId = array.getResourceId(R.styleable.demo_menuView_menuIcon, -1)
        array.recycle()
        val inflater = LayoutInflater.from(context)
        // Passing this as the root attaches the layout's children to this LinearLayout, so the
        // findViewById calls below search them.
        inflater.inflate(R.layout.menu_view_layout, this)
        mName = findViewById(R.id.name)
        mIcon = findViewById(R.id.icon)
        if (name != null) {
            mName?.text = name
        }
        if (mIconId != -1) {
            mIcon?.setBackgroundResource(mIconId)
        }
    }

    fun setDrawables(id: Int) {
        mIconId = id
        mIcon?.setBackgroundResource(id)
    }

    /**
     * Passing the state to the icon and the label lets their state-dependent drawables and text
     * colors follow the row.
     */
    override fun setEnabled(enable: Boolean) {
        super.setEnabled(enable)
        mIcon?.isEnabled = enable
        mName?.isEnabled = enable
    }

    fun setText(text: String?) {
        name = text
        mName?.text = name
    }
}
