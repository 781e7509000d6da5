/*
 * Gives each user type a fixed int code, read through getValue.
 */
package com.norvetra.base.model;

/**
 * 用户类型 (login UserType)
 */
public enum PersonType {
    STUDENT(0),
    TEACHER(1),
    PRINCIPAL(2);

    private final int value;

    PersonType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
