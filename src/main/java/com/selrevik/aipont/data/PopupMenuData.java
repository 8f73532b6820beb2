package com.selrevik.aipont.data;

/**
 * One entry of a popup menu: an icon resource, a title, and whether it can be chosen.
 */
public class PopupMenuData {
    private int icon;
    private String title;
    private boolean enable;

    public PopupMenuData(int icon, String title, boolean enable) {
        this.icon = icon;
        this.title = title;
        this.enable = enable;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnable() {
        return enable;
    }
}
