/*
 * Lets the user change a promotion's start and end time. The screen is filled from the launching
 * Intent's sId, dStartTime and dEndtime extras, and one shared TimeSelectorDialog fills whichever
 * time field was tapped. The submit button posts a signed JSON request through HttpUtilHelper,
 * which answers through successCallback or errorCallback. On a true success flag the activity sets
 * the static isRefresh flags of four fragments and closes. timeType is the state linking the tap
 * that opened the dialog to the field that receives the picked time.
 */
package com.ixsario.zd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.fragment.HDjxzFragment;
import com.ixsario.zd.fragment.HDsearchFragment;
import com.ixsario.zd.fragment.HDwksFragment;
import com.ixsario.zd.fragment.HDyjsFragment;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.LoadingDialog;
import com.ixsario.zd.weight.TimeSelectorDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UpdateTimeActivity extends Activity implements TimeSelectorDialog.OnSheetItemClickListener,HttpUtilHelper.HttpUtilHelperCallback{
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.et_up_start_time)
	private TextView et_up_start_time;
	@ViewInject(R.id.et_up_end_time)
	private TextView et_up_end_time;
	
	private LoadingDialog loadingDialog;
	private TimeSelectorDialog timeDialog;
	private String dStartTime,dEndtime,sId;
	private HttpUtilHelper helper;
	/**
	 * Written by onClick(View) before the dialog opens and read by onClick(String); any value
	 * other than 0 is treated as the end time.
	 */
	private int timeType ;//0开始时间，1结束时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_time);
		MyApplication.addActivity(this);
		initView();
	}
	
	private void initView(){
		// Injection must run first, or the annotated TextViews are still null when they are set
		// below.
		ViewUtils.inject(this);
		tv_title_name.setText("修改时间");
		helper = new HttpUtilHelper(this, this);
		loadingDialog = new LoadingDialog(this);
		sId = getIntent().getStringExtra("sId");
		dStartTime= getIntent().getStringExtra("dStartTime");
		dEndtime = getIntent().getStringExtra("dEndtime");
		// Empty extras leave the field text untouched, while the backing string keeps whatever the
		// Intent gave and is sent as-is on submit.
		if(!Utils.isEmpty(dStartTime)){
			et_up_start_time.setText(dStartTime);
		}
		if(!Utils.isEmpty(dEndtime)){
			et_up_end_time.setText(dEndtime);
		}
		timeDialog = new TimeSelectorDialog(this,this).builder();
	}

	public void onClick(View v){
		switch (v.getId()) {
		case R.id.et_up_start_time:
			timeType = 0;
			timeDialog.show();
			break;
		case R.id.et_up_end_time:
			timeType =1;
			timeDialog.show();
			break;
		case R.id.btn_update_time_commint:
			// The check uses the backing strings, not the TextView text; when Utils.compareDate
			// returns true, a toast shows and no request is sent.
			if (Utils.compareDate(dStartTime, dEndtime)) {
				Utils.showToast(this, "开始时间不能比结束时间小");
				return;
			}
			actionEditTime(Utils.getUserID(this),sId,dStartTime,dEndtime);
			break;
		case R.id.ll_title_back:
			finish();
			break;
		}
	}

	@Override
	public void onClick(String strTime) {
		Utils.logCat("时间==========》"+strTime);
		if (timeType==0) {
			dStartTime = strTime;
			et_up_start_time.setText(strTime);
		}else{
			dEndtime = strTime;
			et_up_end_time.setText(strTime);
		}
	}
	
private void actionEditTime(String loginbusinessId,String sId,String dStartTime,String dEndtime){
		
		try {
			// The request JSON carries the method name, app key, timestamp, a 10-character random
			// string and the edit fields.
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "business.salespromotion.edit.time");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("loginbusinessId", loginbusinessId);
			object.put("sId", sId);
			object.put("dStartTime", dStartTime);
			object.put("dEndtime", dEndtime);
			// strSign is captured before "signature" is added, so it lacks that field; the body is
			// built from Utils.setSign(strSign), not from object.
			String strSign = object.toString();
			
			object.put("signature", Utils.buildSign(strSign));
			params.setBodyEntity(new StringEntity(Utils.setSign(strSign), "UTF-8"));
			params.setContentType("application/json");
			// Shown before sending; both callbacks dismiss it, and the catch dismisses it if
			// building the request fails.
			loadingDialog.show();
			helper.doCommandHttpJson(params, 1);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		try {
			// Dismissed first so the dialog closes even when parsing the response fails.
			loadingDialog.dismiss();
			JSONObject object = new JSONObject(result);
			Utils.showToast(this, object.getString("message"));
			if (object.getBoolean("success")) {
				// These static flags are shared with the fragments so they can see that a time was
				// changed.
				HDwksFragment.isRefresh = true;
				HDjxzFragment.isRefresh = true;
				HDyjsFragment.isRefresh = true;
				HDsearchFragment.isRefresh = true;
				finish();
			}
		} catch (Exception e) {
			// Missing "message" or "success" keys, or non-JSON text, end up here and the screen
			// stays open.
			Utils.showToast(this, "操作失败");
		}
	}

	@Override
	public void errorCallback(int tag) {
		// Also reached with tag -1 when HttpUtilHelper finds no network.
		loadingDialog.dismiss();
		Utils.showToast(this, "操作失败");
	}
}
