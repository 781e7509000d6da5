/*
 * A plain bean for one share-dialog cell: a type, an icon resource id, a title and a package name,
 * each with a getter and setter. ShareAdapter reads only the icon id and the title when it draws a
 * cell. The no-argument constructor leaves type and icon at 0 and both strings null.
 */
package com.norvetra.sharesdk;

/**
 * 分享平台: one cell of the share dialog. type is a PlatformType value.
 */
public class PlatformModel {
    private int type;
    private int iconId;
    private String title;
    private String packageStr; // 系统分享时的应用包名

    public PlatformModel() {
    }

    public PlatformModel(int type, int iconId, String title) {
        this.type = type;
        this.iconId = iconId;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackageStr() {
        return packageStr;
    }

    public void setPackageStr(String packageStr) {
        this.packageStr = packageStr;
    }
}
