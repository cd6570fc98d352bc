/*
 * Process-wide singleton that carries text-template session data between panel instances: chosen
 * music, timed text nodes, raw strings, the last template mode and list position, and first-use
 * flags. The setters replace list contents by clearing and refilling, so the list objects handed
 * out by the getters stay the same instances. reset returns every field to its initial value.
 */
package com.dalrivio.lite.demo.zishuo;

import com.alvaza.Music;
import com.dalrivio.publik.model.bean.TextNode;

import java.util.ArrayList;

public class ZishuoState {

    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static ZishuoState instance = new ZishuoState();

    private ArrayList<Music> musics = new ArrayList<>();
    private ArrayList<TextNode> textNodes = new ArrayList<>();
    public ArrayList<String> strings = new ArrayList<>();
	/**
	 * 是否已启动使用字说
	 */
	private boolean flag = false;
	/**
	 * 前一次的文字模板
	 */
	private int mode = 1; //1 旋转模板  2 渐变模板
	/**
	 * Index of the last chosen template within the current mode.
	 */
	private int position = 0;
	/**
	 * Stays true until the panel has sent its default rotate style once.
	 */
	private boolean applyDefault = true;

    public static ZishuoState getInstance() {
        return instance;
    }

    private ZishuoState() {

    }

    public void setMusics(ArrayList<Music> musics) {
        if (this.musics != null) {
            this.musics.clear();
            this.musics.addAll(musics);
        }
    }

    public ArrayList<Music> getMusics() {
        return musics;
    }

    public void clearMusics() {
        musics.clear();
    }

    public void setTextNodes(ArrayList<TextNode> textNodes) {
        this.textNodes.clear();
        this.textNodes.addAll(textNodes);
    }

    public ArrayList<TextNode> getTextNodes() {
        return textNodes;
    }

    /**
     * Returns the longer of the summed music durations and the end time of the last text node, so
     * nodes are expected in time order. Example: tracks of 4 and 5 give 9, and a last node ending
     * at 7.5 still yields 9.
     */
    public float getTotalDuration() {
        float audioDur = 0;
        float textDur = 0;
        for (Music music : musics) {
            audioDur += music.getDuration();
        }
        if (this.textNodes.size() > 0) {
            textDur = this.textNodes.get(this.textNodes.size() - 1).getEndTime();
        }
        return audioDur > textDur ? audioDur : textDur;
    }

    public ArrayList<String> getStrings() {
        return strings;
    }

    public void setStrings(ArrayList<String> strings) {
        this.strings.clear();
        this.strings.addAll(strings);
    }

    /**
     * Also restores applyDefault, so the next panel applies the default style again.
     */
    public void reset() {
		flag = false;
		mode = 1;
		position = 0;
		applyDefault = true;
		musics.clear();
        strings.clear();
        textNodes.clear();
    }

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isApplyDefault() {
		return applyDefault;
	}

	public void setApplyDefault(boolean applyDefault) {
		this.applyDefault = applyDefault;
	}
}
