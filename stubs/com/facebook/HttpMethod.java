/*
 * Stand-in for the Facebook SDK's HTTP method enum (used by the app only as a plain enum).
 */
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}
