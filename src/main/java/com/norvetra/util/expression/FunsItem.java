/*
 * An immutable entry for a button in the function panel: a string resource for its name, a
 * drawable resource for its icon, and the ChatFileType it stands for.
 */
package com.norvetra.util.expression;

import com.norvetra.chat.model.ChatFileType;

/**
 * 功能面板（FunctionContainer）中的一个按钮：名称、图标和对应的文件类型
 */
public class FunsItem {
    private int nameId;
    private int iconId;
    private ChatFileType fileType;

    public FunsItem(int nameId, int iconId, ChatFileType fileType) {
        this.nameId = nameId;
        this.iconId = iconId;
        this.fileType = fileType;
    }

    public int getNameId() {
        return nameId;
    }

    public int getIconId() {
        return iconId;
    }

    public ChatFileType getFileType() {
        return fileType;
    }
}
