/*
 * Interface for a shader's parameter set. Every setter returns ShaderParams, so calls can be
 * chained. Getters take a key, name, vertex string or texture name, and also give textures, alpha,
 * layer count, version and id, plus a byte form from toByteArray.
 */
package com.alvaza.internal.editor.modal;

import android.renderscript.Matrix4f;

import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;

public interface ShaderParams {

    float[] getFloatArray(String key);

    ShaderParams setMat4(String key, Matrix4f value);

    float[] getFloatArrayByName(String key);

    /**
     * One of two overloads: this one takes an array with an append flag, the other takes a single
     * int for a key.
     */
    ShaderParams setUniforms(String vertex, UniformValue[] value, boolean append);

    ShaderParams setTextureNames(String[] names);

    ShaderParams setKey(String key);

    Matrix4f getMat4(String key);

    String[] getTextureNames();

    UniformValue[] getUniformValues(String vertex);

    ShaderParams setFloatArray(String keyName, float[] value);

    ShaderParams setTitle(String title);

    ShaderParams setAlpha(float value);

    ShaderParams setVector(String key);

    ShaderParams putFloats(String key, float[] vector);

    String getFragmentShader();

    String getKey();

    int getLayerCount();

    float getAlpha();

    int getTextureIndex(String name);

    TextureResource[] getTextures();

    String getTitle();

    ShaderParams setShaderName(String shader);

    String getShaderName();

    byte[] toByteArray();

    ShaderParams setUniforms(String key, int value);

    ShaderParams setTextures(TextureResource[] values);

    ShaderParams setName(String name);

    int getInt(String key);

    int getVersion();

    /**
     * The id the editor registers the filter under.
     */
    ShaderParams setId(int id);

    int getId();

}
