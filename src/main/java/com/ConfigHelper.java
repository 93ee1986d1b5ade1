/*
 * Holds one process-wide config string; each setup call replaces it whole.
 */
package com;

public final class ConfigHelper {
    public static String config = "";

    private ConfigHelper() {
    }

    public static void setup(String config) {
        ConfigHelper.config = config;
    }
}
