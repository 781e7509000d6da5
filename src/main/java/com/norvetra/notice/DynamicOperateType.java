package com.norvetra.notice;

/**
 * 动态变更的操作类型, sent as operate_type with norvetra.intent.action.UPDATE_DYNAMIC.
 */
public enum DynamicOperateType {
    DELETE(0), // 删除
    UPDATE(1); // 修改(评论、赞)

    public final int value;

    DynamicOperateType(int value) {
        this.value = value;
    }
}
