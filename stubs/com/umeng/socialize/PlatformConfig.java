// Stands in for Umeng share's PlatformConfig (com.umeng.socialize, share-core, not served here):
// a plain stand-in that only records the platform keys the app configures; no sharing SDK is behind it.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    /** Platform name → {app id, secret or key}. */
    public static final Map<String, String[]> configs = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        configs.put("WEIXIN", new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        configs.put("QQ", new String[]{appId, appKey});
    }
}
