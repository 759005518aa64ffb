/*
 * Stand-in for com.allenliu.versionchecklib (not served by any registry here): the request
 * parameters of a version check.
 */
package com.allenliu.versionchecklib.core.http;

import java.util.LinkedHashMap;

public class HttpParams extends LinkedHashMap<String, Object> {
}
