/*
 * Shows a loading view in a dialog that a touch outside it does not close.
 */
package com.ixsario.zd.weight;

import android.app.Dialog;
import android.content.Context;

import com.ixsario.zd.R;

/**
 * 请求接口时显示的加载框。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.AlertDialogStyle);
		setContentView(R.layout.view_tips_loading);
		setCanceledOnTouchOutside(false);
	}
}
