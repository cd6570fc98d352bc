package com.alvaza.models;

import android.os.Parcel;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

/**
 * A uniform of an effect's shader that the user may adjust: its name, its type ("float") and its
 * values at times of one run of the effect (seconds). A frame keeps the value it came with, to
 * which onReset returns.
 */
public class UniformParam {

    public static class Frame {
        private final float atTime;
        private final float defaultValue;
        public float value;

        public Frame(float atTime, float value) {
            this.atTime = atTime;
            this.defaultValue = value;
            this.value = value;
        }

        public float getAtTime() {
            return atTime;
        }

        public float getDefaultValue() {
            return defaultValue;
        }

        public Frame copy() {
            Frame frame = new Frame(atTime, defaultValue);
            frame.value = value;
            return frame;
        }
    }

    private final String paramName;
    private final String type;
    private final ArrayList<Frame> frames = new ArrayList<>();

    public UniformParam(String paramName, String type) {
        this.paramName = paramName;
        this.type = type;
    }

    public String getParamName() {
        return paramName;
    }

    /**
     * What the adjust menus name the param by: its name.
     */
    public String getMark() {
        return paramName;
    }

    public ArrayList<Frame> getFrameArray() {
        return frames;
    }

    public void addFrame(Frame frame) {
        frames.add(frame);
    }

    /**
     * Every frame back to the value it came with.
     */
    public void onReset() {
        for (Frame frame : frames) {
            frame.value = frame.defaultValue;
        }
    }

    public UniformParam copy() {
        UniformParam param = new UniformParam(paramName, type);
        for (Frame frame : frames) {
            param.frames.add(frame.copy());
        }
        return param;
    }

    /**
     * Puts the param into the effect's parameters: one value, or (with several frames) from the
     * first frame's value to the last one's over the run.
     */
    public void build(VisualM.FilterParams params) {
        if (frames.isEmpty()) {
            return;
        }
        Frame first = frames.get(0);
        Frame last = frames.get(frames.size() - 1);
        if (frames.size() == 1) {
            params.putFloat(paramName, first.value);
        } else {
            params.putFloat(paramName, first.value, last.value, VisualM.Interpolator2.LINER);
        }
    }

    static void writeList(Parcel dest, List<UniformParam> params) {
        dest.writeInt(params == null ? -1 : params.size());
        if (params != null) {
            for (UniformParam param : params) {
                dest.writeString(param.paramName);
                dest.writeString(param.type);
                dest.writeInt(param.frames.size());
                for (Frame frame : param.frames) {
                    dest.writeFloat(frame.atTime);
                    dest.writeFloat(frame.defaultValue);
                    dest.writeFloat(frame.value);
                }
            }
        }
    }

    static ArrayList<UniformParam> readList(Parcel in) {
        int count = in.readInt();
        if (count < 0) {
            return null;
        }
        ArrayList<UniformParam> params = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            UniformParam param = new UniformParam(in.readString(), in.readString());
            int frames = in.readInt();
            for (int j = 0; j < frames; j++) {
                Frame frame = new Frame(in.readFloat(), in.readFloat());
                frame.value = in.readFloat();
                param.frames.add(frame);
            }
            params.add(param);
        }
        return params;
    }

    static ArrayList<UniformParam> copyList(List<UniformParam> params) {
        if (params == null) {
            return null;
        }
        ArrayList<UniformParam> copy = new ArrayList<>();
        for (UniformParam param : params) {
            copy.add(param.copy());
        }
        return copy;
    }
}
