/*
 * Keeps two independent first-run flags in the private veuisdksp shared preferences. Each flag
 * reads true until its setter stores false.
 */
package com.tradplus.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstRunPrefs
{
  public static boolean isFirstRun(Context context)
  {
    return context.getSharedPreferences("veuisdksp", Context.MODE_PRIVATE).getBoolean("isfirst", true);
  }
  
  public static boolean isOSFirstRun(Context context)
  {
    return context.getSharedPreferences("veuisdksp", Context.MODE_PRIVATE).getBoolean("OSDisfirst", true);
  }
  
  /**
   * apply writes to disk in the background but updates the in-memory value at once, so an
   * immediate isFirstRun call already sees false.
   */
  public static void setFirstRunDone(Context context)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("veuisdksp", Context.MODE_PRIVATE).edit();
    editor.putBoolean("isfirst", false);
    editor.apply();
  }
  
  public static void setOSFirstRunDone(Context context)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("veuisdksp", Context.MODE_PRIVATE).edit();
    editor.putBoolean("OSDisfirst", false);
    editor.apply();
  }
}
