/*
 * Detects the device's CPU family, ARM revision and core count, and caches the results in static
 * flags that the getters expose. readCpuAllInfo must run first; until then every getter returns
 * false or 0. Detection asks the system property for the ABI list and parses /proc/cpuinfo only
 * when that gives no ARM or x86 answer. The core count is taken afterwards either way. getCpuName
 * is separate: it reads /proc/cpuinfo on each call and touches no cached state.
 */
package com.alvaza.base.lib.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class CpuInfoReader {

    private static boolean hasArm;

    private static boolean hasX86;

    private static int cpuCoresCount;

    private static boolean hasArmV7;

    private static boolean hasArmV8;

    /**
     * Reflects the flags set by readCpuAllInfo, so it is false if that has not run.
     */
    public static boolean isSupportedCPU() {
        return isARMCPU() || isX86CPU();

    }

    /**
     *
     * @return true if the CPU is ARM based
     */
    public static boolean isARMCPU() {
        return hasArm;
    }

    /**
     *
     * @return true if the CPU is Intel x86 based
     */
    public static boolean isX86CPU() {
        return hasX86;
    }

    /**
     *
     * @return cpu cores count ,return 0 if initialize is failed.
     */
    public static int getCPUCoresCount() {
        // Once readCpuAllInfo has run this is at least 1, since both ways of counting yield 1 or
        // more.
        return cpuCoresCount;
    }

    /**
     *
     * @return true if the CPU is Architecture version 7
     */
    public static boolean isARMV7() {
        return hasArmV7;
    }

    /**
     *
     * @return true if the CPU is Architecture version 8
     */
    public static boolean isARMV8() {
        // Only the ABI-list path sets this flag; the /proc/cpuinfo fallback never does.
        return hasArmV8;
    }

    /**
     * Returns the text after the first colon on the first line whose key contains "Hardware". That
     * text keeps its leading space, as in "Hardware\t: X" giving " X". Returns an empty string
     * when no such line exists and null when reading fails.
     */
    public static String getCpuName() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = "";
            String result = "";
            while ((text = br.readLine()) != null) {
                // Splitting on every colon keeps only the part up to a second colon if the value
                // contains one.
                String[] array = text.split(":");

                if (array != null && array.length > 1) {
                    text = array[0];
                    if (text.trim().contains("Hardware")) {
                        result = array[1];
                        break;
                    }
                }
            }
            br.close();
            fr.close();
            return result;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    public static void readCpuAllInfo() {
        String
                processor =
                "";
        String modelName = "";
        // A true result means the ABI list already set the flags, so /proc/cpuinfo is skipped; the
        // core count below is still computed.
        if (!checkAbiList()) {
            File file = new File("/proc/cpuinfo");
            Hashtable<String, String> hashtable = new Hashtable<String, String>();
            try {
                InputStream inputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader br = new BufferedReader(inputStreamReader);
                String text = "";

                while ((text = br.readLine()) != null) {
                    String[] array = text.split(":");

                    if (array != null && array.length > 1) {
                        // Keys lose tabs and surrounding spaces while values stay untrimmed.
                        // Repeated keys from per-core blocks overwrite one another, so the last
                        // block's value wins.
                        text = array[0].trim().replace("\t", "");
                        hashtable.put(text, array[1]);
                    }
                }
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (hashtable.containsKey("Processor")
                    || hashtable.containsKey("model name")) {
                processor = hashtable.get("Processor");
                if (processor == null)
                    processor = "";

                modelName = hashtable.get("model name");
                if (modelName == null)
                    modelName = "";
                // Either field containing "ARM" or "AA" counts as ARM.
                hasArm =
                        (processor.contains("ARM") || processor.contains("AA")
                                || modelName.contains("ARM") || modelName.contains("AA"));
                if (hasArm && hashtable.containsKey("CPU architecture")) {
                    int
                            _arch =
                            0;
                    try {
                        // A missing number or one that fails to parse leaves _arch at 0, so
                        // hasArmV7 stays false.
                        _arch = Integer
                                .parseInt(hashtable
                                        .get("CPU architecture")
                                        .trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (_arch >= 7) {
                        hasArmV7 = true;
                        // A processor string with "(v6l)" overrides an architecture value of 7 or
                        // more.
                        if (processor.contains("(v6l)"))
                            hasArmV7 = false;
                    }
                }
            }
            if (hashtable.containsKey("flags")
                    || hashtable.containsKey("vendor_id")) {
                // vendor_id takes precedence. The flags line is used only when vendor_id is absent
                // or empty, and then an "sse" substring marks x86.
                String cpuFeatures = hashtable.get("vendor_id");
                if (!TextUtils.isEmpty(cpuFeatures)) {
                    hasX86 = cpuFeatures.toLowerCase().contains("intel");
                } else {
                    cpuFeatures = hashtable.get("flags");
                    if (!TextUtils.isEmpty(cpuFeatures))
                        hasX86 = cpuFeatures.toLowerCase().contains("sse");
                }
            }

            hashtable.clear();
        }

        // API 17 and later use the runtime count; older releases count the cpuN entries in sysfs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cpuCoresCount = Runtime.getRuntime().availableProcessors();
        } else
            cpuCoresCount = countCpuDirectories();

    }

    private static int countCpuDirectories() {

        File[] files = new File("/sys/devices/system/cpu/").listFiles(
                new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        // Accepts names such as "cpu0" or "cpu12", where a digit follows "cpu",
                        // and drops entries such as "cpufreq".
                        return !filename.equals(".") &&
                                !filename.equals("..") &&
                                dir.isDirectory() &&
                                filename.startsWith("cpu") &&
                                filename.charAt(3) >= '0' &&
                                filename.charAt(3) <= '9';
                    }
                });
        if (files != null && files.length > 0) {
            return files.length;
        } else {
            // A failed listing or no matches falls back to 1 core.
            return 1;
        }
    }

    /**
     * Returns true only when the first output line identifies ARM or x86. Empty output or an
     * IOException returns false, which sends the caller to /proc/cpuinfo.
     */
    private static boolean checkAbiList() {
        Process process = null;
        boolean
                result =
                false;
        try {
            process = Runtime
                    .getRuntime()
                    .exec("getprop ro.product.cpu.abilist");

            InputStream inputStream = process.getInputStream();

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

            BufferedReader
                    bufferedReader =
                    new BufferedReader(inputStreamReader);
            String text = bufferedReader.readLine();
            if (!TextUtils.isEmpty(text)) {
                String str = text.toLowerCase();
                // Any x86 entry rules out ARM. "arm64-v8a,armeabi-v7a" sets ARM with both v7 and
                // v8, while "x86_64,x86,armeabi-v7a" sets only x86.
                hasArm = str.contains("arm") && !str.contains("x86");
                if (hasArm) {
                    hasArmV7 = str.contains("v7");
                    hasArmV8 = str.contains("v8");
                } else
                    hasX86 = str.contains("x86");
                result = hasArm || hasX86;

            }

            inputStream.close();
            bufferedReader.close();
            process.destroy();
        } catch (IOException e) {
            return false;
        }
        return result;
    }
}
