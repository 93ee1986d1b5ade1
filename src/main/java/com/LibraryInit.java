/*
 * Holds one process-wide value string; each init call replaces it whole.
 */
package com;

public final class LibraryInit {
    public static String value = "";

    private LibraryInit() {
    }

    public static void init(String value) {
        LibraryInit.value = value;
    }
}
