/*
 * Stand-in for the AdsMogo ad SDK's log switch (stubs/, see README).
 */
package com.adsmogo.util;

public class L {
    public static boolean debug = true;
}
