// Stands in for NetEase NIM SDK's SDKOptions (IM service, not served here): the options NIMClient.init takes. The
// stand-in connects to no server, so it has none to set.
package com.netease.nimlib.sdk;

public class SDKOptions {
}
