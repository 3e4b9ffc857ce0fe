/*
 * Stands in for the QQ open SDK (com.tencent.tauth, not served by Maven Central):
 * the error passed to IUiListener.onError (the stand-in never fails a share).
 */
package com.tencent.tauth;

/**
 * QQ操作的错误
 */
public class UiError {
}
