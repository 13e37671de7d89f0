package com.bytedance.sdk.openadsdk.abx.validation;

/** How bad a DSL error is: FATAL stops the dynamic-link runtime, WARNING is only reported. */
public enum ErrorLevel {
    FATAL,
    WARNING
}
