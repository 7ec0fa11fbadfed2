package com.quatetra.sdk.bindphone;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.self.ui.LoadingDialog;

public class BindPhoneListener extends RequestListener<Object> {

	public final BindPhoneFragment fragment;

	public BindPhoneListener(BindPhoneFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(Object data) {
		Result result = (Result) data;
		// Any code other than 200 counts as a failed bind. bindFailed also dismisses the loading
		// dialog, so both branches close it.
		if (result.getCode() != 200) {
			fragment.bindFailed(result.getMsg());
			return;
		}
		LoadingDialog.close();
		fragment.navigator.onBindSuccess();
	}

	@Override
	public void onFailed(VolleyError error) {
		fragment.bindFailed(error.getMessage());
	}
}
