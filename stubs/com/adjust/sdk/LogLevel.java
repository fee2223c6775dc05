/*
 * Stand-in for the Adjust attribution SDK's log levels (an attribution service, not rebuilt). Only
 * the level the SDK asks for exists.
 */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
