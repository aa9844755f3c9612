// Stand-in for the TopRightMenu popup library (not served by any registry): one entry of the popup menu.
package com.zaaach.toprightmenu;

public class MenuItem {

    private int icon;
    private String text;

    public MenuItem(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
