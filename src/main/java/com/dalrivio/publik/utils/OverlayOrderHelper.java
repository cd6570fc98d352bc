/*
 * Merges captions, stickers and graffiti into one list and sorts it by each item's on-top time. It
 * then adds the items to the video in ascending order of that time, choosing the add call by the
 * item's runtime type. Null or empty input lists are skipped.
 */
package com.dalrivio.publik.utils;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.caption.CaptionLiteObject;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.dalrivio.publik.model.ZOrderOnTopBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OverlayOrderHelper {
    public static void addOverlays(VirtualVideo virtualVideo,
                                   List<WordInfoExt> wordInfoList,
                                   List<StickerInfo> stickerInfoList,
                                   List<GraffitiInfo> graffitiInfoList
    ) {
        List<ZOrderOnTopBase> tops = new ArrayList<>();
        if (wordInfoList != null && wordInfoList.size() > 0) {
            for (WordInfoExt wordInfo :
                    wordInfoList) {
                tops.add(wordInfo);
            }
        }
        if (stickerInfoList != null && stickerInfoList.size() > 0) {
            for (StickerInfo stickerInfo :
                    stickerInfoList) {
                tops.add(stickerInfo);
            }
        }
        if (graffitiInfoList != null && graffitiInfoList.size() > 0) {
            for (GraffitiInfo graffitiInfo :
                    graffitiInfoList) {
                tops.add(graffitiInfo);
            }
        }

        // Collections.sort is stable, so items with equal times keep their insertion order: words,
        // then stickers, then graffiti.
        Collections.sort(tops,(o1, o2) -> (int)(o1.getZOrderOnTopTime()- o2.getZOrderOnTopTime()));
        int size = tops.size();
        for (int i = 0; i < size; i++) {
            ZOrderOnTopBase top = tops.get(i);
            LogUtil.i("SortHelper", "addSeo: "+i+"/"+size+" "+top.getZOrderOnTopTime()+" "+top);

            // WordInfoExt is tested before WordInfo, so an object matching both goes through
            // addSubTemplate rather than addCaption.
            if(top instanceof WordInfoExt){
                virtualVideo.addSubTemplate(((WordInfoExt) top).getCaption());
            }else if(top instanceof WordInfo){
                virtualVideo.addCaption(((WordInfo) top).getCaptionObject());
            }else if(top instanceof StickerInfo){
                // A sticker adds every lite object it holds, with one addSubtitle call for each.
                for (CaptionLiteObject lite:
                     ((StickerInfo) top).getList()) {
                    virtualVideo.addSubtitle(lite);
                }
            }else if(top instanceof  GraffitiInfo){
                virtualVideo.addSubtitle(((GraffitiInfo) top).getLiteObject());
            }
        }

    }
}
