/*
 * Keeps the text-animation editor's state (scene length, aspect ratio, background, background
 * music, extra clips, voice-bearing text nodes) and assembles it into a VirtualVideo. buildScene
 * creates one scene holding either a muted video or a transparent placeholder image, applies the
 * background, adds the scene and then all audio tracks, and can add caption templates. The other
 * methods read or set mix factors across the same audio lists, or delete the clips' files.
 */
package com.pelvovik.demo.text.vm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import com.pelvovik.demo.text.bean.BackgroundBean;
import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TextAnimActivityViewModel extends ViewModel {

    public float startTime;
    public float sceneDuration;
    /**
     * Width over height; 9/16 matches the default of ProportionFragmentViewModel.
     */
    public float aspectRatio = 9f / 16;
    public BackgroundBean background;
    public MusicInfo musicInfo;
    public final ArrayList<WordInfoExt> wordInfos = new ArrayList<>();
    public final ArrayList<Music> musics = new ArrayList<>();

    public final ArrayList<TextNode> textNodes = new ArrayList<>();

    public final List<TextNode> pendingNodes = new ArrayList<>();


    public TextAnimActivityViewModel() {

        // Starts as opaque black (alpha 0xFF).
        background = new BackgroundBean(0xFF000000);
    }


    /**
     * Media and background are set on the scene before it is added, and the audio after. Because
     * addAudioTracks rewrites each voice clip's timeline range, every call re-places those clips.
     * template decides whether wordInfos captions are added as subtitle templates.
     */
    public Scene buildScene(VirtualVideo virtualVideo, CanvasFragmentViewModel canvasFragmentViewModel, boolean template) {
        //创建场景
        Scene scene = VirtualVideo.createScene();
        //设置背景
        if (canvasFragmentViewModel.getUseVideoBackground() && !TextUtils.isEmpty(canvasFragmentViewModel.videoPath)) {
            try {
                MediaObject media = new MediaObject(canvasFragmentViewModel.videoPath);
                media.setAudioMute(true);
                scene.addMedia(media);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            //设置其他背景，默认为透明色背景。这里为透明占位
            try {
                // The placeholder is 360 pixels wide, with its height taken from the aspect ratio:
                // 9/16 gives 360 / 0.5625 = 640. Its intrinsic duration of sceneDuration gives the
                // scene its length.
                Bitmap bitmap = Bitmap.createBitmap(360, (int) (360 / aspectRatio), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.TRANSPARENT);
                MediaObject mediaObject = new MediaObject(bitmap);
                mediaObject.setClearImageDefaultAnimation(true);//清除图片默认的动画
                mediaObject.setIntrinsicDuration(sceneDuration);
                scene.addMedia(mediaObject);
                bitmap.recycle();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // 设置场景背景
        applyBackground(scene);

        virtualVideo.addScene(scene);

        //添加音乐 设置音乐范围
        addAudioTracks(virtualVideo);

        // 添加字幕
        if (wordInfos != null && template) {
            for (WordInfoExt wordInfoExt : wordInfos) {
                virtualVideo.addSubTemplate(wordInfoExt.getCaption());
            }
        }


        return scene;

    }

    /**
     * Recreates the black default if the background was cleared, then overwrites both its color
     * and its path.
     */
    public void updateBackground(int color, String path) {
        if (background == null) {
            background = new BackgroundBean(0xFF000000);
        }

        background.setColor(color);
        background.setPath(path);
    }


    /**
     * Deletes the file behind each extra clip and each node's voice clip, ignoring delete results;
     * the Music objects remain in their lists.
     */
    public void deleteTempFiles() {
        for (Music music : musics) {
            File f = new File(music.getMusicPath());
            f.delete();
        }
        if (textNodes.size() > 0) {
            for (TextNode node : textNodes) {
                Music music = node.getTTSMusic();
                if (music != null) {
                    File f = new File(music.getMusicPath());
                    f.delete();
                }
            }
        }
    }

    /**
     * Returns {voice mix, music mix}. The first value comes from the first extra clip, otherwise
     * from the first node's voice clip; the second comes from the background music; -1 stands
     * where no source exists. Reading one clip is enough because setMixFactors gives every clip
     * the same value.
     */
    public int[] getMixFactors() {
        int mix = -1;
        if (musics.size() > 0) {
            mix = musics.get(0).getMixFactor();
        }
        if (mix == -1 && textNodes.size() > 0) {
            Music music = textNodes.get(0).getTTSMusic();
            if (music != null) {
                mix = music.getMixFactor();
            }
        }

        int music = -1;
        if (this.musicInfo != null && this.musicInfo.getMusic() != null) {
            music = this.musicInfo.getMusic().getMixFactor();
        }
        return new int[]{mix, music};
    }

    /**
     * Adds background music first, then extra clips, then node voice clips. A clip rejected with
     * InvalidArgumentException is logged and skipped while the rest are still added.
     */
    public void addAudioTracks(VirtualVideo virtualVideo) {
        //添加音乐 设置音乐范围
        if (musicInfo != null && musicInfo.getMusic() != null) {
            try {
                virtualVideo.addMusic(musicInfo.getMusic());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        if (musics.size() > 0) {
            for (Music music : musics) {
                try {
                    virtualVideo.addMusic(music);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        if (textNodes.size() > 0) {
            for (TextNode node : textNodes) {
                Music music = node.getTTSMusic();
                if (music != null) {
                    try {
                        // Moves the clip to begin at the node's word start (milliseconds to
                        // seconds) while keeping its length; e.g. a start of 2500 ms and a range
                        // of 10–12.6 give 2.5–5.1.
                        float start = node.getWordExt().getStart() / 1000f;
                        music.setTimelineRange(start, music.getTimelineEnd() - music.getTimelineStart() + start);
                        virtualVideo.addMusic(music);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }


    public void applyBackground(Scene scene) {
        MediaObject mediaObject = background.createMediaObject(aspectRatio);
        if (mediaObject != null) {
            scene.setBackground(mediaObject);
        } else {
            scene.setBackground(background.getColor());
        }

    }

    /**
     * The value passed as color becomes the mix factor of every extra clip and voice clip;
     * background music is set separately by setMusicMixFactor.
     */
    public void setMixFactors(int color) {
        if (musics.size() > 0) {
            for (Music music : musics) {
                music.setMixFactor(color);
            }
        }
        if (textNodes.size() > 0) {
            for (TextNode node : textNodes) {
                Music music = node.getTTSMusic();
                if (music != null) {
                    music.setMixFactor(color);
                }
            }
        }
    }

    public void setMusicMixFactor(int MixFactor) {
        if (this.musicInfo != null && this.musicInfo.getMusic() != null) {
            this.musicInfo.getMusic().setMixFactor(MixFactor);
        }
    }

}
