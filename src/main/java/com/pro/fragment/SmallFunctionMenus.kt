/*
 * Builds the ordered list of 16 menu entries for the small-functions page, each a localized label
 * plus an icon resource. Labels are resolved through resolveString when buildSmallMenus runs, so a
 * call made after a locale change yields labels in the new language. Every call returns a new
 * list. The count equals the 16 fixed slots in SmallFunctionsFragment, which fills slot i with
 * entry i of the list it is given and hides any slot past the list's end.
 */
package com.pro.fragment

import android.content.Context
import androidx.annotation.StringRes
import com.ve.demo.MenuBean
import com.ve.demo.R

object SmallFunctionMenus {
    /**
     * Thin wrapper over Context.getString; an unknown id throws Resources.NotFoundException.
     */
    fun resolveString(context: Context, @StringRes strId: Int): String {
        return context.getString(strId)
    }

    @JvmStatic
    fun buildSmallMenus(context: Context): List<MenuBean> {
        // The order below is display order. If this list is given to SmallFunctionsFragment, a
        // 17th entry would not show, because its loop stops at 16 slots. Removing an entry leaves
        // the last slot invisible.
        val result: MutableList<MenuBean> = ArrayList()
        result.add(
            MenuBean(
                resolveString(context, R.string.home_page_live_room),
                R.drawable.ic_small_function_live_room
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.home_page_tts),
                R.drawable.ic_small_function_text_to_speech
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.vemultitrack_text_image),
                R.drawable.app_ic_text_image
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.home_page_kadian),
                R.drawable.ic_small_function_kadian
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.textVideo4),
                R.drawable.ic_small_function_text_animation
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.split),
                R.mipmap.menu_split
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.home_page_recognition_subtitles),
                R.drawable.ic_small_function_identifying_subtitles
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.home_page_watermark),
                R.drawable.ic_small_function_watermark
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.vemultitrack_shake),
                R.drawable.ic_small_function_shake
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.home_page_toning),
                R.mipmap.menu_tone
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.home_page_speed),
                R.mipmap.menu_speed
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.home_page_dubbing),
                R.drawable.ic_small_function_dubbing
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.home_page_cover2),
                R.mipmap.menu_cover
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.filter),
                R.mipmap.menu_filter
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.effect),
                R.mipmap.menu_effects
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.home_page_video_spilce),
                R.mipmap.menu_splice
            )
        )
        // The caller gets its own ArrayList; changing it does not affect later calls.
        return result
    }
}
