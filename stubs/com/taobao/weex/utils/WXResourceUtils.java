/* Stand-in for the Weex host, which no registry here serves: only what RichAlertWXModule and RichAlert call. */
package com.taobao.weex.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class WXResourceUtils {
    /**
     * Parses a colour such as "#FF0000", "#80FF0000" or "red". Null, empty or unreadable text
     * gives defColor.
     */
    public static int getColor(String color, int defColor) {
        if (TextUtils.isEmpty(color)) {
            return defColor;
        }
        try {
            // Here "#F00" and "rgb(255,0,0)" give defColor; Weex parses both.
            return Color.parseColor(color.trim());
        } catch (IllegalArgumentException e) {
            return defColor;
        }
    }
}
