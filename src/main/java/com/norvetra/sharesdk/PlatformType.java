/*
 * Maps each share target to the integer code stored in PlatformModel; getByValue returns null for
 * a code with no constant, such as 6.
 */
package com.norvetra.sharesdk;

public enum PlatformType {
    WeChat(1), WechatMoments(2), Sina(3), QZone(4), QQ(5), TeacherChat(7);

    int value;

    PlatformType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static PlatformType getByValue(int type) {
        for (PlatformType pf : values()) {
            if (pf.getValue() == type) {
                return pf;
            }
        }
        return null;
    }
}
