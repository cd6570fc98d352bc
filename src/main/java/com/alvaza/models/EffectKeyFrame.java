package com.alvaza.models;

import android.os.Parcel;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

/**
 * An effect's adjustable values at a time of the effect (atTime, seconds from its start): its
 * speed, the length of one run and its uniform params. Between two keyframes the params move
 * linearly from one's values to the next's.
 */
public class EffectKeyFrame {
    private float atTime;
    private float speed = 1;
    private float duration;
    private ArrayList<UniformParam> uniformParamList = new ArrayList<>();

    public EffectKeyFrame(float atTime) {
        this.atTime = atTime;
    }

    public float getAtTime() {
        return atTime;
    }

    public void setAtTime(float atTime) {
        this.atTime = atTime;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public ArrayList<UniformParam> getUniformParamList() {
        return uniformParamList;
    }

    /**
     * Takes the effect's current values (copies of its params).
     */
    public void setParam(EffectInfo effect) {
        speed = effect.getSpeed();
        duration = effect.getDuration();
        ArrayList<UniformParam> params = UniformParam.copyList(effect.getUniformParamList());
        uniformParamList = params == null ? new ArrayList<UniformParam>() : params;
    }

    /**
     * Takes another keyframe's values; the time stays.
     */
    public void resetValue(EffectKeyFrame other) {
        speed = other.speed;
        duration = other.duration;
        ArrayList<UniformParam> params = UniformParam.copyList(other.uniformParamList);
        uniformParamList = params == null ? new ArrayList<UniformParam>() : params;
    }

    public EffectKeyFrame copy() {
        EffectKeyFrame frame = new EffectKeyFrame(atTime);
        frame.resetValue(this);
        return frame;
    }

    /**
     * Parameters of the stretch from this keyframe to end for the effect in slot index: each param
     * moves from this keyframe's value to end's.
     */
    public VisualM.FilterParams build(EffectKeyFrame end, int index) {
        VisualM.FilterParams params = new VisualM.FilterParams();
        params.id = index;
        for (UniformParam param : uniformParamList) {
            List<UniformParam.Frame> from = param.getFrameArray();
            UniformParam to = end == null ? null : find(end.uniformParamList, param.getParamName());
            if (from.isEmpty()) {
                continue;
            }
            float start = from.get(0).value;
            float stop = to != null && !to.getFrameArray().isEmpty() ? to.getFrameArray().get(0).value : start;
            params.putFloat(param.getParamName(), start, stop, VisualM.Interpolator2.LINER);
        }
        return params;
    }

    private static UniformParam find(List<UniformParam> params, String name) {
        for (UniformParam param : params) {
            if (param.getParamName().equals(name)) {
                return param;
            }
        }
        return null;
    }

    static void writeList(Parcel dest, List<EffectKeyFrame> frames) {
        dest.writeInt(frames == null ? -1 : frames.size());
        if (frames != null) {
            for (EffectKeyFrame frame : frames) {
                dest.writeFloat(frame.atTime);
                dest.writeFloat(frame.speed);
                dest.writeFloat(frame.duration);
                UniformParam.writeList(dest, frame.uniformParamList);
            }
        }
    }

    static List<EffectKeyFrame> readList(Parcel in) {
        int count = in.readInt();
        if (count < 0) {
            return null;
        }
        List<EffectKeyFrame> frames = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            EffectKeyFrame frame = new EffectKeyFrame(in.readFloat());
            frame.speed = in.readFloat();
            frame.duration = in.readFloat();
            ArrayList<UniformParam> params = UniformParam.readList(in);
            frame.uniformParamList = params == null ? new ArrayList<UniformParam>() : params;
            frames.add(frame);
        }
        return frames;
    }
}
