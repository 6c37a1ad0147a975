// Stands in for NetEase NIM UIKit's PinYin (pinyin table for the kit's contact search, not served here): the contact
// search is not here and the app converts no text, so there is no table to load or check.
package com.netease.nim.uikit.business.contact.core.query;

import android.content.Context;

public class PinYin {
    public static void init(Context context) {
    }

    public static void validate() {
    }
}
