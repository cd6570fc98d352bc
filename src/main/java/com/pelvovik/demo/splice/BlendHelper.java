package com.pelvovik.demo.splice;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alvaza.AlvaZa;
import com.alvaza.models.MediaObject;
import com.alvaza.models.UniformParam;
import com.alvaza.models.VisualCustomFilter;
import com.dalrivio.publik.model.GridInfo;
import com.pelvovik.R;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.utils.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The splice's blend (each cell fades into its neighbours along the sides it shares with them)
 * and the selected cell's menu (replace, rotate, mirror).
 */
public class BlendHelper {
    /**
     * The blend filter's parameters: how far each side fades, as a part of the cell.
     */
    static final String[] EDGES = {"featherLeft", "featherTop", "featherRight", "featherBottom"};

    private static final String SHADER = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float featherLeft;\n"
            + "uniform float featherTop;\n"
            + "uniform float featherRight;\n"
            + "uniform float featherBottom;\n"
            + "float fade(float d, float w) {\n"
            + "    return w <= 0.0 ? 1.0 : smoothstep(0.0, w, d);\n"
            + "}\n"
            + "void main() {\n"
            + "    vec4 c = texture2D(uTexture, vTexCoord);\n"
            + "    float a = fade(vTexCoord.x, featherLeft) * fade(vTexCoord.y, featherTop)\n"
            + "            * fade(1.0 - vTexCoord.x, featherRight) * fade(1.0 - vTexCoord.y, featherBottom);\n"
            + "    gl_FragColor = c * a;\n"
            + "}\n";

    /**
     * The widest fade, as a part of the cell, at strength 1.
     */
    private static final float MAX_FEATHER = 0.5f;

    private final Context context;

    public BlendHelper(Context context) {
        this.context = context;
    }

    /**
     * Registers the blend filter with the engine.
     *
     * @return the filter, its four sides at 0
     */
    public EffectFilterInfo loadBlendFilter(Context context) {
        File shader = new File(context.getCacheDir(), "splice_blend.frag");
        try (FileOutputStream out = new FileOutputStream(shader)) {
            out.write(SHADER.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        VisualCustomFilter filter = new VisualCustomFilter().setName("splice_blend")
                .setFragmentShader(shader.getAbsolutePath());
        EffectFilterInfo info = new EffectFilterInfo("splice_blend", null, null, 0, "blend");
        info.setCoreFilterId(AlvaZa.registerCustomFilter(context, filter));
        List<UniformParam> params = new ArrayList<>();
        for (String edge : EDGES) {
            UniformParam param = new UniformParam(edge, "float");
            param.addFrame(new UniformParam.Frame(0, 0));
            params.add(param);
        }
        info.setParamList(params);
        return info;
    }

    /**
     * Sets the fade of each side the cell shares with another (one not on the frame's edge) to
     * the strength, the others to none. The params become the cell's own copies.
     *
     * @param refresh whether the media already plays (it is refreshed so the player takes it)
     */
    public void applyBlend(MediaObject media, List<UniformParam> params, GridInfo gridInfo, float strength,
                           boolean refresh) {
        RectF rect = gridInfo.getRect();
        float feather = Math.max(0f, Math.min(1f, strength)) * MAX_FEATHER;
        boolean[] inner = {rect.left > 0, rect.top > 0, rect.right < 1, rect.bottom < 1};
        for (int i = 0; i < params.size(); i++) {
            UniformParam param = params.get(i).copy();
            for (int edge = 0; edge < EDGES.length; edge++) {
                if (EDGES[edge].equals(param.getParamName())) {
                    for (UniformParam.Frame frame : param.getFrameArray()) {
                        frame.value = inner[edge] ? feather : 0f;
                    }
                }
            }
            params.set(i, param);
        }
        if (refresh && null != media) {
            media.refresh();
        }
    }

    /**
     * Turns the media over left to right (horizontal) or top to bottom, from the way it lies.
     */
    public void applyMirror(boolean horizontal, MediaObject media) {
        media.setFlipType(horizontal ? TimeUtils.getHorizontalFlipType(media) : TimeUtils.getVerticalFlipType(media));
    }

    /**
     * Shows the cell's menu under the view; the screen (a {@link SpliceCallback}) does each item.
     */
    public void showMenu(View anchor, PopupWindow.OnDismissListener dismissListener) {
        View content = LayoutInflater.from(context).inflate(R.layout.splice_popup_menu, null);
        PopupWindow menu = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menu.setBackgroundDrawable(new ColorDrawable(0xFF2B2B2B));
        menu.setOutsideTouchable(true);
        menu.setOnDismissListener(dismissListener);
        SpliceCallback callback = (SpliceCallback) context;
        View.OnClickListener listener = v -> {
            menu.dismiss();
            int id = v.getId();
            if (id == R.id.splice_menu_replace) {
                callback.openMediaPicker();
            } else if (id == R.id.splice_menu_rotate) {
                callback.rotateSelected();
            } else if (id == R.id.splice_menu_mirror_h) {
                callback.mirrorHorizontal();
            } else if (id == R.id.splice_menu_mirror_v) {
                callback.mirrorVertical();
            }
        };
        content.findViewById(R.id.splice_menu_replace).setOnClickListener(listener);
        content.findViewById(R.id.splice_menu_rotate).setOnClickListener(listener);
        content.findViewById(R.id.splice_menu_mirror_h).setOnClickListener(listener);
        content.findViewById(R.id.splice_menu_mirror_v).setOnClickListener(listener);
        menu.showAsDropDown(anchor, anchor.getWidth() / 4, -anchor.getHeight() / 2);
    }
}
