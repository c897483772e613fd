/*
 * Shows a grid of areas in a modal dialog and reports the tapped position to a callback. The
 * constructor only stores the list and callback and reads the default display. builder() must run
 * before setCancelable() or show(), because it creates the dialog that both of them use. A tap
 * calls changeArea with the cell position and then dismisses the dialog, so each showing yields at
 * most one pick.
 */
package com.ixsario.zd.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixsario.zd.R;
import com.ixsario.zd.adapter.SelectAreaAdpter;
import com.ixsario.zd.entity.AreaEntity;

import java.util.List;

/**
 * 自定义的AlertDialogArea
 */
public class AlertDialogArea {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private NoScrollGridView nsgv_select_area;
	private List<AreaEntity> areaLists;
	private SelectAreaCallback callback;
	private SelectAreaAdpter areaAdapter;
	private Display display;

	public AlertDialogArea(Context context, List<AreaEntity> areaLists,
			SelectAreaCallback callback) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The display is read once here, and builder() later takes its width to size the dialog
		// background.
		display = windowManager.getDefaultDisplay();
		this.areaLists = areaLists;
		this.callback = callback;
	}

	public AlertDialogArea builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.area_alertdialog, null);

		// 获取自定义Dialog布局中的控件
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		nsgv_select_area = (NoScrollGridView) view
				.findViewById(R.id.nsgv_select_area);
		areaAdapter = new SelectAreaAdpter(context, areaLists);
		nsgv_select_area.setAdapter(areaAdapter);
		nsgv_select_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				callback.changeArea(position);
				// The dialog field is assigned further down in builder(), but the listener reads
				// it only on a click, and by then the field is set.
				dialog.dismiss();
			}
		});

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		// Once the content is set, the background gets a width of display width × 0.75 truncated
		// to int and wraps its height; for example, a 1080-pixel display gives 810.
		dialog.setContentView(view);

		// 调整dialog背景大小
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.75), FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	/**
	 * 
	 * isCancelable :设置此对话框是否可以用“返回键”取消
	 */
	public AlertDialogArea setCancelable(boolean isCancelable) {
		// The dialog is null until builder() has run.
		dialog.setCancelable(isCancelable);
		return this;
	}

	public AlertDialogArea show() {
		dialog.show();
		return this;
	}

	/**
	 * 点击地区事件
	 * 
	 * 
	 */
	public interface SelectAreaCallback {
		/**
		 * Receives the grid position of the tapped area and runs before the dialog is dismissed.
		 */
		public void changeArea(int position);
	}
}
