/*
 * Plain envelope with getters and setters. code is boxed, so a reply without a code leaves it
 * null, and a check written as Integer.valueOf(200).equals(code) then reads as failure instead of
 * throwing.
 */
package com.quatetra.sdk.internal.data;

/**
 * Every server answer: code 200 is success, any other code is a refusal explained by msg. data is
 * absent when the request carries no data back or was refused.
 */
public class Result<T> {

    private Integer code;
    private String msg;
    private T data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
