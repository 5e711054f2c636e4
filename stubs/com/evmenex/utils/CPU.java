/*
 * Stand-in for the native CPU feature probe: reads the feature flags from /proc/cpuinfo and
 * returns them as bits (ARM: 1 ARMv7, 2 VFPv3, 4 NEON, 8 idiv, 16 crc32, 32 ASIMD or AArch64;
 * x86: 1 SSSE3, 2 POPCNT, 4 MOVBE), 0 when nothing is known.
 */
package com.evmenex.utils;

import java.io.BufferedReader;
import java.io.FileReader;

public class CPU {
    private static final String[] ARM = {"v7l", "vfpv3", "neon", "idiva", "crc32", "asimd"};
    private static final String[] X86 = {"ssse3", "popcnt", "movbe"};

    public static int getFeature() {
        StringBuilder text = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = in.readLine()) != null) text.append(' ').append(line.toLowerCase());
        } catch (Exception e) {
            return 0;
        }
        String[] names = text.indexOf("flags") >= 0 && text.indexOf("vendor_id") >= 0 ? X86 : ARM;
        int feature = 0;
        for (int i = 0; i < names.length; i++) {
            if (text.indexOf(names[i]) >= 0) feature |= 1 << i;
        }
        return feature;
    }
}
