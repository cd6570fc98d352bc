/*
 * Builds the ordered menu list for the simplified tools page, pairing each localized label with an
 * icon resource. buildLiteMenus resolves every label through resolveString at call time, so labels
 * follow the given context's current resources, and it returns a new list of 17 entries on each
 * call. List order is the order shown on screen, since LiteFunctionsFragment hands this list to
 * SmallFunctionsAdapter, which binds entry i to position i.
 */
package com.pro.fragment

import android.content.Context
import androidx.annotation.StringRes
import com.ve.demo.MenuBean
import com.ve.demo.R

object LiteFunctionMenus {
    /**
     * Plain wrapper over Context.getString; an id missing from the resources makes it throw
     * Resources.NotFoundException rather than return an empty label.
     */
    fun resolveString(context: Context, @StringRes strId: Int): String {
        return context.getString(strId)
    }

    fun buildLiteMenus(context: Context): List<MenuBean> {
        val result: MutableList<MenuBean> = ArrayList()
        result.add(
            MenuBean(
                resolveString(context, R.string.videoMatting),
                R.drawable.ic_smll_function_video_matting
            )
        )

        result.add(
            MenuBean(
                resolveString(context, R.string.srSample3),
                R.drawable.ic_small_function_recorder
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.aloneVideoTranscod),
                R.drawable.ic_smll_function_transcod
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.menu_reverse),
                R.mipmap.menu_reverse
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.aloneVideoCrop),
                R.mipmap.menu_crop
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.aloneVideoIntercept),
                R.drawable.ic_smll_function_intercept
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.compressionVideo),
                R.mipmap.menu_zip
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.aloneExtractSound),
                R.drawable.ic_smll_function_extract_sound
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.join),
                R.drawable.ic_small_function_transition
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.menu_caption),
                R.mipmap.menu_caption
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.sticker),
                R.mipmap.menu_sticker
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.menu_collage),
                R.mipmap.menu_collage
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.graffiti),
                R.mipmap.menu_graffie
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.lite_dewatermark),
                R.drawable.ic_small_function_watermark_removal
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.menu_beauty),
                R.mipmap.btn_beauty
            )
        )
        // The fully qualified R here is the same com.ve.demo.R imported above, so these last two
        // entries use the same resource class as the rest.
        result.add(
            MenuBean(
                resolveString(context, R.string.menu_sound_effect),
                com.ve.demo.R.mipmap.menu__voicefx
            )
        )
        result.add(
            MenuBean(
                resolveString(context, R.string.menu_gif),
               com.ve.demo.R.mipmap.menu__gif
            )
        )
        // Declared as a read-only List, but backed by a fresh ArrayList that no other call shares.
        return result
    }
}
