package com.ixsario.zd.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.zd.R;

/**
 * 底部弹出的选项菜单（拍照 / 选择照片），点一项回调它的序号后关闭。
 */
public class ActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;

	public enum SheetItemColor {
		Blue(R.color.actionsheet_blue);

		private final int colorRes;

		SheetItemColor(int colorRes) {
			this.colorRes = colorRes;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_bottom, null);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		dialog = bottomSheet(context, view);
		return this;
	}

	/** A full-width dialog at the bottom of the screen, closed by its txt_cancel. */
	static Dialog bottomSheet(Context context, View view) {
		final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(context.getResources().getDisplayMetrics().widthPixels,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		final int which = lLayout_content.getChildCount() + 1;
		float density = context.getResources().getDisplayMetrics().density;
		TextView item = new TextView(context);
		item.setText(strItem);
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER);
		item.setMinHeight((int) (48 * density));
		item.setBackgroundResource(R.drawable.actionsheet_middle_selector);
		item.setTextColor(context.getResources().getColor(color.colorRes));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(which);
				dialog.dismiss();
			}
		});
		lLayout_content.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
