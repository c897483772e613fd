/*
 * Shows six number wheels in a bottom sheet, set to the current time, and on confirm passes the
 * chosen time as a formatted string to the listener before dismissing. Wheel items are indexes, so
 * the year adds firstYear and the month and day add one when formatted. Changing the year or month
 * rebuilds the day wheel so it holds that month's days.
 */
package com.ixsario.zd.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixsario.zd.R;
import com.ixsario.zd.datepicker.wheelview.OnWheelChangedListener;
import com.ixsario.zd.datepicker.wheelview.WheelView;
import com.ixsario.zd.datepicker.wheelview.adapter.NumericWheelAdapter;

import java.util.Calendar;
import java.util.Locale;

/**
 * 底部弹出的时间选择框：年、月、日、时、分、秒六个滚轮，确定后回调 "yyyy-MM-dd HH:mm:ss"。
 */
public class TimeSelectorDialog {
	/**
	 * The year wheel spans this many years on each side of the current year, 21 items, with the
	 * current year at index YEARS_AROUND.
	 */
	private static final int YEARS_AROUND = 10;

	private Context context;
	private Dialog dialog;
	private OnSheetItemClickListener listener;
	private WheelView year, month, day, time, min, sec;
	private int firstYear;

	public interface OnSheetItemClickListener {
		void onClick(String strTime);
	}

	public TimeSelectorDialog(Context context, OnSheetItemClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public TimeSelectorDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		LinearLayout ll_time = (LinearLayout) view.findViewById(R.id.ll_time);
		View picker = LayoutInflater.from(context).inflate(R.layout.wheel_date_picker, ll_time, true);
		year = (WheelView) picker.findViewById(R.id.year);
		month = (WheelView) picker.findViewById(R.id.month);
		day = (WheelView) picker.findViewById(R.id.day);
		time = (WheelView) picker.findViewById(R.id.time);
		min = (WheelView) picker.findViewById(R.id.min);
		sec = (WheelView) picker.findViewById(R.id.sec);

		Calendar now = Calendar.getInstance();
		firstYear = now.get(Calendar.YEAR) - YEARS_AROUND;
		year.setViewAdapter(new NumericWheelAdapter(context, firstYear, firstYear + 2 * YEARS_AROUND, "%04d"));
		month.setViewAdapter(new NumericWheelAdapter(context, 1, 12, "%02d"));
		time.setViewAdapter(new NumericWheelAdapter(context, 0, 23, "%02d"));
		min.setViewAdapter(new NumericWheelAdapter(context, 0, 59, "%02d"));
		sec.setViewAdapter(new NumericWheelAdapter(context, 0, 59, "%02d"));
		year.setCurrentItem(YEARS_AROUND);
		// Calendar.MONTH counts from 0, matching the month wheel's item indexes.
		month.setCurrentItem(now.get(Calendar.MONTH));
		// The day wheel has no adapter until updateDays runs, so this call must follow the year
		// and month and come before the day is chosen.
		updateDays();
		day.setCurrentItem(now.get(Calendar.DAY_OF_MONTH) - 1);
		time.setCurrentItem(now.get(Calendar.HOUR_OF_DAY));
		min.setCurrentItem(now.get(Calendar.MINUTE));
		sec.setCurrentItem(now.get(Calendar.SECOND));
		OnWheelChangedListener monthChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		// The year listens too, because February has 29 days in a leap year.
		year.addChangingListener(monthChanged);
		month.addChangingListener(monthChanged);

		view.findViewById(R.id.txt_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Items 10, 1 and 4 on the year, month and day wheels give the current year, month
				// 02 and day 05; the fixed locale keeps the format the same on every device.
				listener.onClick(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d:%02d",
						firstYear + year.getCurrentItem(), month.getCurrentItem() + 1, day.getCurrentItem() + 1,
						time.getCurrentItem(), min.getCurrentItem(), sec.getCurrentItem()));
				dialog.dismiss();
			}
		});
		dialog = ActionSheetDialog.bottomSheet(context, view);
		return this;
	}

	/** The day wheel holds as many days as the chosen month has. */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time fields, so only the year, the month and day 1 count
		// toward the maximum.
		calendar.clear();
		calendar.set(firstYear + year.getCurrentItem(), month.getCurrentItem(), 1);
		int picked = day.getCurrentItem();
		day.setViewAdapter(new NumericWheelAdapter(context, 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
		// The picked index is put back so the chosen day stays when the month changes.
		day.setCurrentItem(picked);
	}

	public void show() {
		dialog.show();
	}
}
