/*
 * The media kind to pick, each with a fixed int code (IMAGE 0, VIDEO 1) that does not depend on
 * ordinal.
 */
package com.norvetra.util.imageselect;

/**
 * SelectPhotoActivity 选择的媒体：图片或视频（Intent 中传 value）
 */
public enum SelectType {
    IMAGE(0), VIDEO(1);

    public final int value;

    SelectType(int value) {
        this.value = value;
    }
}
