/*
 * Pipeline mode enum with NONE as its only constant.
 */
package com.quatetra.sdk.text;

/**
 * 管道运行模式
 */
public enum Mode {
    NONE
}
