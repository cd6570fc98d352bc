/*
 * Holds the parameters of one shader effect, such as name, alpha, shader name, tag, an extra
 * value, float arrays, uniform values and input textures, behind the ShaderParams interface, with
 * setters that return this for chaining. Uniforms of every kind (int, matrix, float array) are
 * stored as non-empty UniformValue arrays keyed by name, and the typed getters read their first
 * element. toByteArray writes the fields into a ParcelBuffer in a fixed order, with writeUniforms
 * and writeTextures adding the variable-length parts.
 */
package com.alvaza.internal.effect.filter;

import android.renderscript.Matrix4f;

import com.alvaza.customFilter.TextureResource;
import com.alvaza.customFilter.UniformValue;
import com.alvaza.internal.editor.modal.ShaderParams;
import com.alvaza.internal.editor.utils.ParcelBuffer;

import java.util.HashMap;
import java.util.Map;

public class ShaderEffectParams implements ShaderParams {

    private float alpha;
    private String tag;
    /**
     * A nonzero value makes toByteArray also write extraValue; zero omits it.
     */
    private int extraType = 0;
    private String extraValue;
    private String shaderName;
    /**
     * Starts as a single texture named inputImageTexture, so getLayerCount is 1 until textures are
     * replaced.
     */
    private TextureResource[] textures = {new TextureResource("inputImageTexture")};
    /**
     * version and effectId stay -1 until set.
     */
    private int version = -1;
    private String name;
    private String id;
    private int effectId = -1;
    /**
     * floatArrays (putFloats, getFloatArrayByName) and uniforms (setUniforms, setFloatArray,
     * getFloatArray) are separate stores; an array put in one is not visible through the other's
     * getter.
     */
    private Map<String, float[]> floatArrays = new HashMap<>();
    private Map<String, UniformEntry> uniforms = new HashMap<>();
    /**
     * Per map entry it writes the key, the flag, a value count, then for each value its
     * timelineFrom, timelineTo, interpolation ordinal and value; a count of -1 stands for no
     * values. HashMap iteration order is unspecified, so entries can come out in any order and a
     * reader has to match them by key.
     */
    private void writeUniforms(ParcelBuffer parcelBuffer){
        parcelBuffer.write(uniforms.size());
        for(Map.Entry<String,UniformEntry> entry:uniforms.entrySet()){
            parcelBuffer.write(entry.getKey());
            UniformEntry uniformEntry=entry.getValue();
            UniformValue[] uniformValues=uniformEntry.values;
            parcelBuffer.write(uniformEntry.flag);
            if(uniformValues!=null&&uniformValues.length>0){
                parcelBuffer.write(uniformValues.length);
                for (UniformValue uniformValue:uniformValues){
                    if(uniformValue==null){
                        // A null slot is written as UniformValue(0) so the count already written
                        // still matches the records that follow.
                        uniformValue=new UniformValue(0);
                    }
                    parcelBuffer.write(uniformValue.getTimelineFrom());
                    parcelBuffer.write(uniformValue.getTimelineTo());
                    // Stored as the enum ordinal, so reordering that enum changes the meaning of
                    // saved bytes.
                    parcelBuffer.write(uniformValue.getInterpolation().ordinal());
                    parcelBuffer.write(uniformValue.getValue());
                }
            }else{
                parcelBuffer.write(-1);
            }
        }

    }

    /**
     * Writes the texture count and then each resource's own encoding, or -1 when textures is null
     * or empty.
     */
    private void writeTextures(ParcelBuffer parcelBuffer){

        if(textures!=null&&textures.length>0){
            parcelBuffer.write(textures.length);
            for (TextureResource textureResource:textures){
                textureResource.writeParcel(parcelBuffer);
            }
        }else{
            parcelBuffer.write(-1);
        }
    }
    @Override
    public TextureResource[] getTextures() {
        return this.textures;
    }


    @Override
    public UniformValue[] getUniformValues(String name) {
        // Returns the stored array itself, so changes made by the caller show up in later reads
        // and in serialization.
        if(uniforms.containsKey(name)){
            return uniforms.get(name).values;
        }
        return null;
    }


    @Override
    public String getShaderName() {
        return this.shaderName;
    }


    @Override
    public float[] getFloatArray(String name) {
        // Reads only the first value; values past index 0 are not consulted here.
        UniformValue[] uniformValues =getUniformValues(name);
        if(uniformValues!=null&&uniformValues.length>0) {
          return   uniformValues[0].getFloatArrayValue();
        } else{
            return null;
        }
    }

    @Override
    public ShaderParams setKey(String tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public String getKey() {
        return tag;
    }


   public ShaderEffectParams setVersion(int version) {
        this.version = version;
        return this;
    }

    @Override
    public ShaderParams setAlpha(float value) {
        this.alpha = value;
        return this;
    }

    @Override
    public ShaderParams setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public ShaderParams setUniforms(String name, int value) {
        UniformValue[] uniformValues = new UniformValue[]{
                new UniformValue(value)
        };
        return setUniforms(name,uniformValues);
    }

    @Override
    public ShaderParams setMat4(String name, Matrix4f value) {
       UniformValue[]uniformValues=new UniformValue[]{
               new UniformValue(value.getArray())
       };
        return setUniforms(name,uniformValues);
    }

    @Override
    public ShaderParams putFloats(String name, float[] floats) {
        floatArrays.put(name,floats);
        return this;
    }

    public ShaderParams setUniforms(String name,UniformValue[] uniforms){
        return setUniforms(name,uniforms,false);
    }

    @Override
    public ShaderParams setUniforms(String name,UniformValue[] uniforms,boolean specialGenerate){
        // Null or empty arrays are dropped silently, keeping any earlier entry for name; a
        // non-empty array replaces it.
        if(uniforms!=null&&uniforms.length>0) {
            this.uniforms.put(name,new UniformEntry(specialGenerate,uniforms));
        }
        return this;
    }
    @Override
    public ShaderParams setTextures(TextureResource[] textures) {
        this.textures = textures;
        return this;
    }

    @Override
    public ShaderParams setTextureNames(String[] textures) {
        // A null or empty array sets textures to null, which writeTextures encodes as -1 and
        // getLayerCount reports as 0.
        if(textures!=null&&textures.length>0) {
            this.textures = new TextureResource[textures.length];
            int index=0;
            for (String t : textures) {
                TextureResource resource=new TextureResource(t);
                this.textures[index]=resource;
                index++;
            }
        }else{
            this.textures=null;
        }
        return this;
    }

    public void setExtra(int extraType, String extra) {
        this.extraType = extraType;
        this.extraValue = extra;
    }

    @Override
    public byte[] toByteArray() {
        ParcelBuffer parcelBuffer = ParcelBuffer.obtain();
        try {
            // This write order is the byte layout; reading it back has to follow it exactly,
            // including extraValue appearing only for a nonzero extraType.
            parcelBuffer.write(version);
            parcelBuffer.write(name);
            parcelBuffer.write(alpha);
            parcelBuffer.write(shaderName);

            parcelBuffer.write(id);
            parcelBuffer.write(tag);

            parcelBuffer.write(extraType);
            if (extraType != 0) {
                parcelBuffer.write(extraValue);
            }
            // The cast makes the call resolve to the Object overload of write.
            parcelBuffer.write((Object) floatArrays);
            writeUniforms(parcelBuffer);
            writeTextures(parcelBuffer);
            return parcelBuffer.toByteArray();
        } finally {
            // Recycled in finally so the buffer is handed back even when a write throws.
            parcelBuffer.recycle();
        }
    }

    @Override
    public Matrix4f getMat4(String name) {
        UniformValue[] uniformValues = getUniformValues(name);
        if(uniformValues!=null&&uniformValues.length>0){
           return  uniformValues[0].getMat4Value();
        }else{
            return null;
        }
    }

    @Override
    public String getFragmentShader() {
        // Returns id, the value set by setTitle.
        return id;
    }

    @Override
    public ShaderParams setId(int effectId) {
        // effectId is not part of the toByteArray output.
        this.effectId = effectId;
        return this;
    }

    @Override
    public int getId() {
        return effectId;
    }

    @Override
    public int getLayerCount() {
        return textures != null ? textures.length : 0;
    }

    @Override
    public int getTextureIndex(String name) {
        // Linear scan returning the first index whose name matches; -1 when none match or textures
        // is null.
        for (int i = 0; textures != null && i < textures.length; i++) {
            if (textures[i].getTextureName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A vec4 of zeros under key.
     */
    @Override
    public ShaderParams setVector(String key) {
        return putFloats(key, new float[4]);
    }

    @Override
    public float getAlpha() {
        return alpha;
    }

    @Override
    public float[] getFloatArrayByName(String name) {
        return floatArrays.get(name);
    }

    @Override
    public int getInt(String name) {
        UniformValue[]values=getUniformValues(name);
        if(values!=null&&values.length>0){
            // Returns 0 both for a missing name and for a stored zero.
            return values[0].getIntegerValue();
        }
        return 0;
    }


    @Override
    public String[] getTextureNames() {
        if(textures!=null&&textures.length>0){
            String[] texturenames=new String[textures.length];
            int index=0;
            for(TextureResource resource:textures){
                texturenames[index]=resource.getTextureName();
                index++;
            }
            return texturenames;
        }
        return null;
    }

    @Override
    public ShaderParams setTitle(String title) {
        // Stores into id, which toByteArray writes after shaderName and getFragmentShader returns;
        // getTitle returns name, set by setName.
        this.id =title;
        return this;
    }

    @Override
    public String getTitle() {
        return this.name;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public ShaderParams setShaderName(String shaderName) {
        this.shaderName=shaderName;
        return this;
    }

    @Override
    public ShaderParams setFloatArray(String name, float[] floatArray) {
       return setUniforms(name,new UniformValue[]{
                new UniformValue(floatArray)
        });
    }

    /**
     * flag carries the specialGenerate argument of setUniforms and is written before the values.
     */
    private static class UniformEntry{

        public final boolean flag;
        public final UniformValue[] values;

        public UniformEntry(boolean flag, UniformValue[]values) {
            this.flag = flag;
            this.values = values;
        }
    }
}
