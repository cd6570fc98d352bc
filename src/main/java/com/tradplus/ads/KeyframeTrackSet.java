/*
 * Builds one path animation and one integer animation for each ShapeMask. They are kept in two
 * lists parallel to the source list, so index i in every list refers to the same mask. The getters
 * return the stored lists themselves.
 */
package com.tradplus.ads;

import render.ShapeMask;

import com.alvaza.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class KeyframeTrackSet {
  private final List<ShapeMask> sources;
  private final List<BaseKeyframeAnimation2<com.tradplus.ads.PathData, Path>> pathAnimations;
  private final List<BaseKeyframeAnimation2<Integer, Integer>> intAnimations;

  public KeyframeTrackSet(List<ShapeMask> sources) {
    this.sources = sources;

    pathAnimations = new ArrayList<>(sources.size());
    intAnimations = new ArrayList<>(sources.size());
    // Creating both animations in the same pass is what keeps all three lists aligned by index.
    for (int i = 0; i < sources.size(); i++) {
      pathAnimations.add(sources.get(i).getPath().createAnimation());
      intAnimations.add(sources.get(i).getIntValue().createAnimation());
    }
  }

  public List<BaseKeyframeAnimation2<com.tradplus.ads.PathData, Path>> getPathAnimations() {
    return pathAnimations;
  }

  public List<ShapeMask> getSources() {
    return sources;
  }

  public List<BaseKeyframeAnimation2<Integer, Integer>> getIntAnimations() {
    return intAnimations;
  }
}
