/*
 * Value holder for one promoted app. The constructor takes all five values, and the getters return
 * them as given. The class has no setters, so an item's values never change after it is built.
 */
package com.belvaren.talkingspunya.dialog;

/**
 * One entry of the friends' apps grid.
 */
public final class PromoAppItem {
    private int iconId;
    private String title;
    private String packageName;
    private boolean installed;
    /**
     * Kept apart from packageName; both are stored as given and returned unchanged.
     */
    private String link;

    public PromoAppItem(int iconId, String title, String packageName, boolean installed, String link) {
        this.iconId = iconId;
        this.title = title;
        this.packageName = packageName;
        this.installed = installed;
        this.link = link;
    }

    public final int getIconId() {
        return iconId;
    }

    public final String getTitle() {
        return title;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final boolean isInstalled() {
        return installed;
    }

    public final String getLink() {
        return link;
    }
}
