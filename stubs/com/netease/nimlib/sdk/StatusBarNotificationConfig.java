// Stands in for NetEase NIM SDK's StatusBarNotificationConfig (IM service, not served here): how incoming messages are
// announced in the status bar. No messages arrive through the stand-in, so it has no settings.
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
}
