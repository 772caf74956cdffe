/*
 * Stand-in for Tencent's QQ sign-in SDK (not served by any registry here): only the members
 * LoginActivity calls. See README.md.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
