package com.quatetra.sdk.bindphone;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.loading.LoadingDialog;

public class BindPhoneListener extends RequestListener<Object> {

	public final BindPhonePresenter navigator;

	public BindPhoneListener(BindPhonePresenter navigator) {
		this.navigator = navigator;
	}

	@Override
	public void onSuccess(Object data) {
		Result result = (Result) data;
		// Any code other than 200 counts as a failed bind. showError also dismisses the loading
		// dialog, so both branches close it.
		if (result.getCode() != 200) {
			((BindPhoneFragment) navigator.fragment).showError(result.getMsg());
			return;
		}
		BindPhoneFragment fragment = (BindPhoneFragment) navigator.fragment;
		LoadingDialog.dismiss();
		fragment.navigator.onBindSuccess();
	}

	@Override
	public void onFailed(VolleyError error) {
		((BindPhoneFragment) navigator.fragment).showError(error.getMessage());
	}
}
