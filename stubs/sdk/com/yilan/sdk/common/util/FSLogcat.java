// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.common.util.FSLogcat): the debug switch.
package com.yilan.sdk.common.util;

public class FSLogcat {
    public static boolean DEBUG = false;
}
