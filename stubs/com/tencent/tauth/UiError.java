/*
 * Stand-in for Tencent's QQ sign-in SDK: the error type handed to IUiListener.onError.
 */
package com.tencent.tauth;

/**
 * Carries no code or message, unlike the SDK's UiError.
 */
public class UiError {
}
