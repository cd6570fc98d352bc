package com.alvaza.internal.editor.modal;

import android.renderscript.Matrix4f;

import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;

/**
 * Shader settings, looked up by key; setters return this so calls can be chained.
 */
public interface ShaderParams {

    float[] getFloatArray(String key);

    ShaderParams setMatrix(String key, Matrix4f value);

    float[] getFloatUniform(String key);

    /**
     * When append is true, the values are added to those already stored under vertex instead of
     * replacing them.
     */
    ShaderParams setUniforms(String vertex, UniformValue[] value, boolean append);

    ShaderParams setTextureNames(String[] names);

    ShaderParams setKey(String key);

    Matrix4f getMatrix(String key);

    String[] getTextureNames();

    UniformValue[] getUniforms(String vertex);

    ShaderParams setFloatArray(String keyName, float[] value);

    ShaderParams setTitle(String title);

    ShaderParams setStrength(float value);

    ShaderParams setVector(String key);

    ShaderParams setVector(String key, float[] vector);

    String getFragmentShader();

    String getKey();

    int getLayerCount();

    float getStrength();

    int getTextureIndex(String name);

    TextureResource[] getTextures();

    String getTitle();

    ShaderParams setShaderName(String shader);

    String getShaderName();

    /**
     * Returns the settings encoded as bytes.
     */
    byte[] serialize();

    ShaderParams setInt(String key, int value);

    ShaderParams setTextures(TextureResource[] values);

}
