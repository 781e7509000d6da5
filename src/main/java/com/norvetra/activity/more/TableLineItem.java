/*
 * Describes one row of a grouped table list: its place in the group, its style, and the icon,
 * texts, link, counts and click state to show. GroupType and ItemType are nested enums. A new row
 * starts with NORMAL style and clickable set, while groupType stays null until set.
 */
package com.norvetra.activity.more;

/**
 * 表格列表（学校、我的）的一行，按用户缓存为 Gson
 */
public class TableLineItem {

    /**
     * 行在所在分组中的位置
     */
    public enum GroupType {
        SINGLE, TOP, MIDDLE, BOTTOM
    }

    /**
     * 行的样式；value 用作 RecyclerView 的 view type，不能是 0（普通行）或 -1（底部加载）
     */
    public enum ItemType {
        /**
         * The values 1 to 3 are fixed in the constructor calls rather than taken from ordinal(),
         * so reordering the constants keeps each view type the same. A new style needs a value
         * distinct from these and from 0 and -1.
         */
        NORMAL(1), AVATAR(2), DIVIDER(3);

        public int value;

        ItemType(int value) {
            this.value = value;
        }
    }

    /**
     * Null until set; there is no default group position.
     */
    private GroupType groupType;
    /**
     * Because the class has a no-argument constructor, Gson keeps this NORMAL default when a
     * cached entry lacks the key.
     */
    private ItemType itemType = ItemType.NORMAL;
    private String iconUrl;
    /**
     * 功能类型，如 127 头像行、121 账号行
     */
    private int funType;
    private String title;
    /**
     * 标题下方的小字
     */
    private String titleSub;
    /**
     * 右侧的说明文字
     */
    private String subTitle;
    private String webUrl;
    private int lastId;
    /**
     * 大于 0 时显示未读红点
     */
    private int message;
    /**
     * 不可点击时隐藏箭头并忽略点击
     */
    private boolean clickable = true;

    public GroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getFunType() {
        return funType;
    }

    public void setFunType(int funType) {
        this.funType = funType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleSub() {
        return titleSub;
    }

    public void setTitleSub(String titleSub) {
        this.titleSub = titleSub;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public int getLastId() {
        return lastId;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    /**
     * Rows are clickable unless setClickable(false) is called, because the field starts true.
     */
    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
