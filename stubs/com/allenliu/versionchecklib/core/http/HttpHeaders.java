// Stands in for CheckVersionLib's HttpHeaders (com.allenliu.versionchecklib, not served here):
// the request headers sent with the version request.
package com.allenliu.versionchecklib.core.http;

import java.util.LinkedHashMap;

public class HttpHeaders extends LinkedHashMap<String, String> {
}
