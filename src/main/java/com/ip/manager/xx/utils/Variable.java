package com.ip.manager.xx.utils;

/**
 * Keys shared between callers of getDataNote and setDataNote.
 */
public class Variable {
    // Key of the last looked-up address in the app's SharedPreferences; IpService compares against it.
    public static final String IP = "IP";
}
