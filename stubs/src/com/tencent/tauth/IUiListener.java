/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), an outside sign-in service that no package
 * registry serves: the callback the app implements.
 */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
