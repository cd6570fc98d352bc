/*
 * Visits the direct children of a ViewGroup, passing each child, this traverser and the shared
 * rootInfo to ViewCallback.processView, which can call traverse again to go deeper. When
 * hasAccessibilityDelegate is set on API 21 or later, children are visited in ascending z order.
 * Otherwise, and for every non-ViewGroup root, child index order applies, with no visit at all for
 * a non-ViewGroup. getViewRect reports a view's on-screen position and size.
 */
package com.tradplus.ads;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ViewTreeTraverser implements ViewVisitor {

  /**
   * One scratch array is reused by every getViewRect call, and its values are copied into the
   * result right away.
   */
  private final int[] location = new int[2];

  private void traverseChildren(ViewGroup parent, JSONObject rootInfo,
      ViewCallback callback, boolean captureImage) {
    for (int childIndex = 0; childIndex < parent.getChildCount(); childIndex++) {
      callback.processView(parent.getChildAt(childIndex), this, rootInfo, captureImage);
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void traverseChildrenByZ(ViewGroup parent, JSONObject rootInfo,
      ViewCallback callback, boolean captureImage) {
    Map<Float, ArrayList<View>> zLevels = new HashMap<>();
    for (int childIndex = 0; childIndex < parent.getChildCount(); childIndex++) {
      final View child = parent.getChildAt(childIndex);
      // Children are grouped by their exact z value; within a group they keep child index order.
      ArrayList<View> levelSet = zLevels.get(child.getZ());
      if (null == levelSet) {
        levelSet = new ArrayList<>();
        zLevels.put(child.getZ(), levelSet);
      }
      levelSet.add(child);
    }

    ArrayList<Float> zKeys = new ArrayList<>(zLevels.keySet());
    // Ascending sort means the lowest z is visited first, so views drawn on top come last.
    Collections.sort(zKeys);

    for (Float z : zKeys) {
      ArrayList<View> levelChildren = zLevels.get(z);
      for (View child : levelChildren) {
        callback.processView(child, this, rootInfo, captureImage);
      }
    }
  }

  @Override
  public JSONObject getViewRect(View view) {
    if (view == null) {
      // A null view yields an all-zero rectangle instead of failing.
      return RectJson.create(0, 0, 0, 0);
    }

    final int width = view.getWidth();
    final int height = view.getHeight();

    // 获取视图在屏幕上的位置
    view.getLocationOnScreen(location);
    return RectJson.create(location[0], location[1], width, height);
  }

  @Override
  public void traverse(View rootView, JSONObject rootInfo, ViewCallback callback,
      boolean hasAccessibilityDelegate, boolean captureImagesForView) {
    if (!(rootView instanceof ViewGroup)) {
      // 非 ViewGroup 没有子视图
      return;
    }

    final ViewGroup parent = (ViewGroup) rootView;
    if (hasAccessibilityDelegate && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      traverseChildrenByZ(parent, rootInfo, callback, captureImagesForView);
    } else {
      traverseChildren(parent, rootInfo, callback, captureImagesForView);
    }
  }

}
