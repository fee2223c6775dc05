/*
 * Holds the game identifier as a single public static string.
 */
package com.solvarex.sdk;

public class SdkConfig
{
    //游戏Id
    public static String gameOP = "1429";
}
