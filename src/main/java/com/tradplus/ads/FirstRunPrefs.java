package com.tradplus.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Both flags read true until their setter runs. They live in the private "veuisdksp" preferences
 * file.
 */
public class FirstRunPrefs
{
  public static boolean isFirstRun(Context paramContext)
  {
    return paramContext.getSharedPreferences("veuisdksp", 0).getBoolean("isfirst", true);
  }
  
  public static boolean isOSFirstRun(Context paramContext)
  {
    return paramContext.getSharedPreferences("veuisdksp", 0).getBoolean("OSDisfirst", true);
  }
  
  public static void setFirstRunDone(Context paramContext)
  {
    SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("veuisdksp", 0).edit();
    localEditor.putBoolean("isfirst", false);
    // apply() updates memory at once and writes to disk in the background.
    localEditor.apply();
  }
  
  public static void setOSFirstRunDone(Context paramContext)
  {
    SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("veuisdksp", 0).edit();
    localEditor.putBoolean("OSDisfirst", false);
    localEditor.apply();
  }
}
