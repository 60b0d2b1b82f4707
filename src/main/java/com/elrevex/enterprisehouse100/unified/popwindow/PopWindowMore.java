package com.elrevex.enterprisehouse100.unified.popwindow;

/**
 * One entry of a list screen's "more" menu.
 */
public class PopWindowMore {
    public int iconRes;
    public String text;

    public PopWindowMore(int iconRes, String text) {
        this.iconRes = iconRes;
        this.text = text;
    }
}
