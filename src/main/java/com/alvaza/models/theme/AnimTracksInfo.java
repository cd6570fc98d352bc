/*
 * Parses a JSON block of keyframe tracks and turns each pair of neighbouring keyframes into a MOVE
 * animation effect for the editor. fromJson converts seconds to milliseconds and hands each track
 * object to AnimTrack.parse. That step makes positions relative to the video centre, scales about
 * the pivot with a matrix shared through MVUtil, and stores rectangles as fractions of the video
 * size. toMediaItems then places each move at beginTime plus the keyframe times, clamped to
 * duration, using a gray flag taken from the theme's effects.
 */
package com.alvaza.models.theme;

import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AnimTracksInfo {
    final int beginTime;
    final int duration;
    final int width;
    final int height;
    final String type;
    final List<AnimTrack> tracks;

    private AnimTracksInfo(int begintime, int duration, int w, int h, String type, List<AnimTrack> tracks) {
        this.beginTime = begintime;
        this.duration = duration;
        this.width = w;
        this.height = h;
        this.type = TextUtils.isEmpty(type) ? "normal" : type;
        this.tracks = tracks;
    }

    /**
     * Returns null when there are no tracks, and an empty list when only one track exists or every
     * later keyframe time is 0.
     */
    public List<M> toMediaItems(ThemeInfo themeInfo) {
        if (tracks.size() > 0) {
            List<M> list = new ArrayList<M>();
            // The gray flag comes from the first effect whose filterType is buildin; it stays 0
            // when no such effect exists.
            int grayFlag = 0;
            for (RecordResult result : themeInfo.getEffects()) {
                if ("buildin".equalsIgnoreCase(result.getFilterType())) {
                    grayFlag = result.getGrayFlag();
                    break;
                }
            }

            for (int i = 0; i < tracks.size(); ++i) {
                // Each track pairs with the next one, skipping pairs whose end keyframe has time
                // 0. Example: keyframes at 0, 1000 and 2500 with beginTime 2000 and duration 2000
                // give moves over 2000–3000 and 3000–4000, since 2500 is clamped to 2000.
                if (i + 1 < tracks.size() && tracks.get(i + 1).time > 0) {
                    AnimTrack next = tracks.get(i + 1);
                    AnimTrack prev = tracks.get(i);
                    AnimationEffects effects = new AnimationEffects(VisualM.AnimationType.MOVE,
                            beginTime + Math.min(prev.time, this.duration),
                            beginTime + Math.min(next.time, this.duration));
                    effects.setShowRect(prev.rect, next.rect);
                    effects.setDisplayRects(prev.mappedRect, next.mappedRect);
                    effects.setGrayFlag(grayFlag);
                    effects.setOffset(prev.fadeIn, next.fadeOut);
                    list.add(effects);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Returns null after printing the trace when any required key is missing or malformed,
     * including in a single track, since a JSONException aborts the whole parse.
     */
    public static AnimTracksInfo fromJson(JSONObject jo) {
        try {
            JSONArray array = jo.getJSONArray("tracks");
            int w = jo.getInt("w");
            int h = jo.getInt("h");
            List<AnimTrack> list = new ArrayList<AnimTrack>();
            for (int i = 0; array != null && i < array.length(); ++i) {
                AnimTrack track = AnimTrack.parse(w, h, array.getJSONObject(i));
                if (track != null)
                    list.add(track);
            }
            // Seconds become whole milliseconds by truncation: 1.5 gives 1500.
            return new AnimTracksInfo((int) (jo.getDouble("begintime") * 1000),
                    (int) (jo.getDouble("duration") * 1000), w, h,
                    jo.getString("type"), list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static class AnimTrack {
        int time;
        RectF rect;
        RectF mappedRect;
        float left;
        int fadeIn;
        int fadeOut;
        float top;
        float scaleX;
        float scaleY;

        static AnimTrack parse(int videoW, int videoH, JSONObject json) throws JSONException {
            AnimTrack track = new AnimTrack();
            track.time = (int) (json.getDouble("tp") * 1000);
            // x and y become offsets from the video centre: x 960 on a 1920-wide video gives left
            // 0.
            track.left = (float) json.getDouble("x") - videoW / 2f;
            track.top = (float) json.getDouble("y") - videoH / 2f;
            track.pivotX = json.getInt("cx");
            track.pivotY = json.getInt("cy");
            track.scaleX = (float) json.getDouble("sw");
            track.scaleX = track.scaleX == 0 ? 1f : track.scaleX;
            track.scaleY = (float) json.getDouble("sh");
            track.scaleY = track.scaleY == 0 ? 1f : track.scaleY;
            track.rect = new RectF(track.left, track.top, track.left + videoW, track.top + videoH);
            // When both scales exceed 1, rect keeps its unscaled size and mappedRect holds the
            // normalised frame scaled by the inverse about the pivot. Example: 1920x1080, scale 2,
            // pivot 960,540 gives 480,270,1440,810, that is 0.25,0.25,0.75,0.75.
            if (track.scaleX > 1f && track.scaleY > 1) {
                RectF rect = new RectF(0, 0, videoW, videoH);
                track.mappedRect = new RectF(rect);
                // The matrix lives in the MVUtil singleton and is reused by every call, so it is
                // reset before each new scale.
                MVUtil.getInstance().matrix.reset();
                MVUtil.getInstance().matrix.setScale(1f / track.scaleX, 1f / track.scaleY, track.pivotX, track.pivotY);
                MVUtil.getInstance().matrix.mapRect(track.mappedRect, rect);
                track.mappedRect.left /= videoW;
                track.mappedRect.right /= videoW;
                track.mappedRect.top /= videoH;
                track.mappedRect.bottom /= videoH;
            } else if (!(track.scaleX == 1 && track.scaleY == 1)) {
                RectF rect = new RectF(track.rect);
                MVUtil.getInstance().matrix.reset();
                MVUtil.getInstance().matrix.setScale(track.scaleX, track.scaleY, track.pivotX, track.pivotY);
                MVUtil.getInstance().matrix.mapRect(track.rect, rect);
            }
            // rect ends as fractions of the video size: a left of -192 on a 1920-wide video
            // becomes -0.1.
            track.rect.left /= videoW;
            track.rect.right /= videoW;
            track.rect.top /= videoH;
            track.rect.bottom /= videoH;
            track.fadeIn = (int) (json.getDouble("fi") * 1000);
            track.fadeOut = (int) (json.getDouble("fo") * 1000);
            return track;
        }

        int pivotX;
        int pivotY;
    }
}
