// Stands in for NetEase NIM UIKit's UIKitOptions (IM UI kit, not served here): the options NimUIKit.init takes.
package com.netease.nim.uikit.api;

public class UIKitOptions {
    /** Where the kit keeps its cached files. */
    public String appCacheDir;
}
