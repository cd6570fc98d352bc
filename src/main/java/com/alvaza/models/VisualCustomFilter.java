/*
 * Describes a custom shader effect, used either as a filter or as a transition, identified by a
 * builtin name or backed by a ShaderParams object from the editor. A ShaderParams is created only
 * when the builtin name is empty. For builtins every setter therefore does nothing, and getters
 * return null or 0. The id and the Transition come from the builtin name when there is one, and
 * otherwise from the shader params' id.
 */
package com.alvaza.models;

import android.renderscript.Matrix4f;
import android.text.TextUtils;

import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ShaderParams;

import java.io.Serializable;

/**
 * 自定义滤镜（VisualCustomFilter）是可以保存的。
 * 
 */
public final class VisualCustomFilter implements Serializable {

    /**
     * A non-empty value marks a builtin effect and means shaderParams stays null for the object's
     * lifetime.
     */
    private String builtin;
    private boolean byTransition = false;
    private ShaderParams shaderParams;

    public VisualCustomFilter() {
        this(false);
    }

    public VisualCustomFilter(boolean byTransition) {
        this(byTransition, null);
    }

    public VisualCustomFilter(boolean byTransition, String builtin) {

        this.builtin = builtin;
        this.byTransition = byTransition;
        // Null or empty builtin names both count as custom and get shader params. A transition
        // starts with its texture names cleared to null.
        if (TextUtils.isEmpty(builtin)) {
            shaderParams = EnhanceVideoEditor.createShaderParams();

            if (byTransition) {
                shaderParams.setTextureNames((String[]) null);
            }
        }
    }

    /**
     * 是否转场用法
     * 
     * @return
     */
    public boolean useByTransition() {
        return byTransition;
    }

    /**
     * 是否内建效果
     * 
     * @return
     */
    public boolean isBuiltin() {
        // TextUtils treats both null and the empty string as not builtin.
        return !TextUtils.isEmpty(builtin);
    }

    /**
     * 内建的名称
     * 
     * @return
     */

    public String getBuiltin() {
        return builtin;
    }

    /**
     * 滤镜id
     * 
     * @return
     */
    public int getId() {
        // A builtin transition always yields 0. A builtin filter named "illusion" in any case
        // yields 65557, and any other builtin name falls through to 0. A custom effect uses the
        // shader params' id.
        if (isBuiltin()) {
            if (byTransition)
                return 0;
            if ("illusion".equalsIgnoreCase(builtin)) {
                return 65557;
            }
        } else {
            return shaderParams.getId();
        }

        return 0;
    }

    public Transition getTransition() {
        // Builtin names are matched case-insensitively, e.g. "UP" gives TRANSITION_TO_UP. An
        // unknown builtin name, or any filter not used as a transition, gives TRANSITION_NULL. A
        // custom transition is built from the shader params' id.
        if (byTransition) {
            if (isBuiltin()) {
                if ("blinkblack".equalsIgnoreCase(builtin)) {
                    return new Transition(TransitionType.TRANSITION_BLINK_BLACK);
                } else if ("blinkwhite".equalsIgnoreCase(builtin)) {
                    return new Transition(TransitionType.TRANSITION_BLINK_WHITE);
                } else if ("overlap".equalsIgnoreCase(builtin)) {
                    return new Transition(TransitionType.TRANSITION_OVERLAP);
                } else if ("up".equalsIgnoreCase(builtin)) {
                    return new Transition(TransitionType.TRANSITION_TO_UP);
                } else if ("down".equalsIgnoreCase(builtin)) {
                    return new Transition(TransitionType.TRANSITION_TO_DOWN);
                } else if ("left".equalsIgnoreCase(builtin)) {
                    return new Transition(TransitionType.TRANSITION_TO_LEFT);
                } else if ("right".equalsIgnoreCase(builtin)) {
                    return new Transition(TransitionType.TRANSITION_TO_RIGHT);
                } else {
                    return new Transition(TransitionType.TRANSITION_NULL);
                }
            } else {
                return new Transition(shaderParams.getId());
            }
        }
        return new Transition(TransitionType.TRANSITION_NULL);
    }

    /**
     * 设置滤镜名称
     * 
     * @param name
     * @return
     */
    public VisualCustomFilter setName(String name) {

        // Every accessor below checks for null shader params first, so calls on a builtin are
        // silently ignored.
        if (shaderParams != null)
            shaderParams.setName(name);
        return this;
    }

    /**
     * 取滤镜名称
     * 
     * @return
     */
    public String getName() {

        if (shaderParams != null)
            return shaderParams.getTitle();
        return null;
    }

    /**
     * 设置滤镜时长
     * 
     * @param duration
     * @return
     */
    public VisualCustomFilter setDuration(float duration) {

        if (shaderParams != null)
            shaderParams.setAlpha(duration);
        return this;
    }

    /**
     * 取滤镜时长
     * 
     * @return
     */
    public float getDuration() {

        // A builtin reports 0, which cannot be told apart from a stored duration of 0.
        if (shaderParams != null)
            return shaderParams.getAlpha();
        return 0;
    }

    /**
     * 设置顶点着色器
     * 
     * @param shader
     * @return
     */
    public VisualCustomFilter setVertexShader(String shader) {

        if (shaderParams != null)
            shaderParams.setShaderName(shader);
        return this;
    }

    /**
     * 取顶点着色器
     * 
     * @return
     */
    public String getVertexShader() {
        if (shaderParams != null)
            return shaderParams.getShaderName();
        return null;
    }

    /**
     * 设置片断着色
     * 
     * @param shader
     * @return
     */
    public VisualCustomFilter setFragmentShader(String shader) {

        if (shaderParams != null)
            shaderParams.setTitle(shader);
        return this;
    }

    /**
     * 取片断着色器
     * 
     * @return
     */
    public String getFragmentShader() {

        if (shaderParams != null)
            return shaderParams.getFragmentShader();
        return null;
    }

    /**
     * 设置着色器顶点数组
     * 
     * @param key
     * @param attribute
     * @return
     */
    public VisualCustomFilter setAttribute(String key, float[] attribute) {

        if (shaderParams != null)
            shaderParams.putFloats(key, attribute);
        return this;
    }

    /**
     * 取顶点数组属性
     * 
     * @param key
     * @return
     */
    public float[] getAttribute(String key) {
        if (shaderParams != null)
            return shaderParams.getFloatArrayByName(key);
        return null;
    }

    /**
     * 设置四阶矩阵variable
     * 
     * @param key
     * @param mat4
     * @return
     */
    public VisualCustomFilter setUniform(String key, Matrix4f mat4) {

        if (shaderParams != null)
            shaderParams.setMat4(key, mat4);
        return this;
    }

    /**
     * 取四阶矩阵
     * 
     * @param key
     * @return
     */
    public Matrix4f getMat4Uniform(String key) {

        if (shaderParams != null)
            return shaderParams.getMat4(key);
        return null;
    }

    /**
     * 设置浮点variable
     * 
     * @param key
     * @param v
     * @return
     */
    public VisualCustomFilter setUniform(String key, float v) {

        // Wraps the single value in a one-element array, e.g. 0.5f becomes {0.5f}, and stores it
        // through the float-array overload.
        if (shaderParams != null)
            return setUniform(key, new float[] {
                v
            });
        return this;
    }

    /**
     * 设置浮点数组variable
     * 
     * @param key
     * @param attribute
     * @return
     */
    public VisualCustomFilter setUniform(String key, float[] attribute) {

        if (shaderParams != null)
            shaderParams.setFloatArray(key, attribute);
        return this;
    }

    /**
     * 取浮点数组
     * 
     * @param key
     * @return
     */
    public float[] getFloatArrayUniform(String key) {

        if (shaderParams != null)
            return shaderParams.getFloatArray(key);
        return null;
    }

    /**
     * 设置整数variable
     * 
     * @param key
     * @param v
     * @return
     */
    public VisualCustomFilter setUniform(String key, int v) {

        if (shaderParams != null)
            shaderParams.setUniforms(key, v);
        return this;
    }

    /**
     * 取整数variable
     * 
     * @param key
     * @return
     */
    public int getIntegerUniform(String key) {

        // Returns 0 for builtins as well as for a stored 0.
        if (shaderParams != null)
            return shaderParams.getInt(key);
        return 0;
    }

    /**
     * 设置UniformValue variable
     * 
     * @param key
     * @param u
     * @return
     */
    public VisualCustomFilter setUniform(String key, UniformValue[] u) {
        // Delegates with addNub set to false.
        return setUniform(key, u, false);
    }

    public VisualCustomFilter setUniform(String key, UniformValue[] u, boolean addNub) {

        if (shaderParams != null)
            shaderParams.setUniforms(key, u, addNub);
        return this;
    }

    /**
     * 取UniformValue数组
     * 
     * @param key
     * @return
     */
    public UniformValue[] getUniformValues(String key) {

        if (shaderParams != null)
            return shaderParams.getUniformValues(key);
        return null;
    }

    /**
     * 设置纹理名字
     * 
     * @param textureNames
     * @return
     */
    public VisualCustomFilter setTextureNames(String[] textureNames) {

        if (shaderParams != null)
            shaderParams.setTextureNames(textureNames);
        return this;
    }

    /**
     * 取纹理名字
     * 
     * @return
     */
    public String[] getTextureNames() {

        if (shaderParams != null)
            return shaderParams.getTextureNames();
        return null;
    }

    /**
     * 设置纹理资源
     * 
     * @param textureResources
     * @return
     */
    public VisualCustomFilter setTextureResources(TextureResource[] textureResources) {

        if (shaderParams != null)
            shaderParams.setTextures(textureResources);
        return this;
    }

    /**
     * 取纹理资源
     * 
     * @return
     */
    public TextureResource[] getTextureResources() {

        if (shaderParams != null)
            return shaderParams.getTextures();
        return null;
    }

    /**
     * 设置着色脚本文件
     * 
     * @param shaderScript
     * @return
     */
    public VisualCustomFilter setScript(String shaderScript) {

        // The script text is stored as the shader params' key, and getScript reads it back from
        // there.
        if (shaderParams != null) {
            shaderParams.setKey(shaderScript);
        }
        return this;
    }

    /**
     * 取着色脚本文件
     * 
     * @return
     */
    public String getScript() {

        if (shaderParams != null) {
            return shaderParams.getKey();
        }
        return null;

    }

    /**
     * @hide
     */
    public ShaderParams getFilterInternl() {
        // Returns the live shader params rather than a copy, so changes made through it affect
        // this filter. It is null for builtins.
        return shaderParams;
    }
}
