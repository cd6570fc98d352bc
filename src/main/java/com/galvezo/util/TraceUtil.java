package com.galvezo.util;

import android.annotation.TargetApi;
import android.os.Trace;

/**
 * Performs trace operations if the API is available on the current device.
 */
public final class TraceUtil {

  /**
   * @see Trace#beginSection(String)
   */
  public static void beginSection(String sectionName) {
    // android.os.Trace exists only from API 18. On older devices the calls do nothing.
    if (Util.SDK_INT >= 18) {
      beginSectionV18(sectionName);
    }
  }

  /**
   * Kept in separate methods so Trace is referenced only behind the SDK check.
   */
  @TargetApi(18)
  private static void beginSectionV18(String sectionName) {
    Trace.beginSection(sectionName);
  }

  /**
   * @see Trace#endSection()
   */
  public static void endSection() {
    if (Util.SDK_INT >= 18) {
      endSectionV18();
    }
  }

  @TargetApi(18)
  private static void endSectionV18() {
    Trace.endSection();
  }

}
