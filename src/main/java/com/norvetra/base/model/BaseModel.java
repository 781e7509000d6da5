/*
 * Code and error text shared by server replies; BaseList and DynamicModel extend it to add their
 * payloads.
 */
package com.norvetra.base.model;

/**
 * 服务器返回的基本数据: ResultCode and ErrorInfo.
 */
public class BaseModel {
    private int code;
    private String errorInfo;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
