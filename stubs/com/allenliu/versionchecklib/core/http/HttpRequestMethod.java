/*
 * Stand-in for com.allenliu.versionchecklib (not served by any registry here): how the version
 * check is sent.
 */
package com.allenliu.versionchecklib.core.http;

public enum HttpRequestMethod {
    GET, POST
}
