/*
 * Builds the provider's banner once, when the class loads: an ASCII art block followed by one
 * version line, and getVersion returns that same string on every call.
 */
package com.quatetix;

public class Version {

    private static final String IMG =
            "   _____                        ______________\t\n" +
                    "  / ____      ___  ______ _    / / ____/ ____/\t\n" +
                    "  \\__ | | /| / | |/_/ __ `__  / / /   / __/   \n" +
                    " ___/ | |/ |/ _>  </ /_/ / /_/ / /___/ /___   \t\n" +
                    "/____/|__/|__/_/|_|\\__,_/\\____/\\____/_____/ \n" +
                    "                                              \t\n";


    /**
     * The version line is appended to the art here, so getVersion does no string work of its own.
     */
    private static final String SWXAJCE_VERSION = IMG +
            " Version:        <" + "v" + "5.3.3.RELEASE" + ">  " + "Release-5.3.3.7\n";

    /**
     * 获取API版本
     */
    public static String getVersion() {
        return SWXAJCE_VERSION;
    }

}
