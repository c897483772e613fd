/*
 * Shows the platform's consultation contacts as a tappable list, where each row either opens a QQ
 * chat or dials a phone number. At creation it binds the views, attaches an adapter to the shared
 * customerEntities list and sends a single signed JSON request. HttpUtilHelper reports back
 * through successCallback or errorCallback, and both dismiss the loading dialog. successCallback
 * appends one row per contact and then notifies the adapter. onItemClick reads the same list by
 * position to decide which action to start.
 */
package com.ixsario.zd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.adapter.ConsultationPlatformAdapter;
import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.entity.CustomerEntity;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 咨询平台
 * 
 */
public class ConsultationPlatformActivity extends Activity implements
		AdapterView.OnItemClickListener, HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;

	@ViewInject(R.id.lv_cplatform)
	private ListView lv_cplatform;

	private ConsultationPlatformAdapter adapter;

	private HttpUtilHelper helper;

	private LoadingDialog loadingDialog;

	/**
	 * Backing list for the adapter; rows are only ever appended, by successCallback, and are never
	 * cleared.
	 */
	private List<CustomerEntity> customerEntities = new ArrayList<CustomerEntity>();

	/**
	 * Holds the most recently built row; each contact gets a fresh instance before it is added.
	 */
	private CustomerEntity customerEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultation_platform);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		// Must run first, because every later line here uses the injected title and list views.
		ViewUtils.inject(this);

		helper = new HttpUtilHelper(this, this);
		loadingDialog = new LoadingDialog(this);

		tv_title_name.setText("咨询平台");

		lv_cplatform.setOnItemClickListener(this);

		// The adapter receives this same list instance, so rows added later appear once
		// notifyDataSetChanged is called.
		adapter = new ConsultationPlatformAdapter(customerEntities, this);

		lv_cplatform.setAdapter(adapter);

		// The only request in this screen, so the list is filled once for each time the screen is
		// created.
		getdata();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取数据
	 */
	public void getdata() {
		try {

			RequestParams params = new RequestParams("UTF-8");

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("method", "admin.consulting.info");
			jsonObject.put("appkey", "YOUR_APP_KEY");
			jsonObject.put("timestamp", Utils.getTimestamp());
			jsonObject.put("noncestr", Utils.getRandomString(10));

			// The signature is built from this text before the signature key is added, so it
			// covers only the fields put above.
			String strSign = jsonObject.toString();
			jsonObject.put("signature", Utils.buildSign(strSign));

			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),
					"UTF-8"));
			params.setContentType("application/json");
			// Shown before sending; each callback and the catch below dismiss it.
			loadingDialog.show();
			helper.doCommandHttpJson(params, 1);

		} catch (Exception e) {

			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position matches list order, because the adapter reads the same list; isQQ alone
		// selects the action.
		if (customerEntities.get(position).isQQ) {
			Utils.openQQ(this, customerEntities.get(position).sQQNum);
		} else {
			// On a phone row, sQQNum holds the service phone number rather than a QQ number.
			Utils.callPhone(this, customerEntities.get(position).sQQNum);
		}

	}

	@Override
	public void successCallback(int tag, String result) {

		loadingDialog.dismiss();

		try {

			JSONObject jsonObject = new JSONObject(result);

			// When success is false, nothing is added and the server's message is shown instead.
			if (jsonObject.getBoolean("success")) {

				JSONObject dataobject = jsonObject.getJSONObject("data");

				// A phone row is added only when serviceTel is present and non-empty, and it is
				// appended before any QQ rows.
				if (dataobject.has("serviceTel")
						&& !Utils.isEmpty(dataobject.getString("serviceTel"))) {

					customerEntity = new CustomerEntity();
					customerEntity.isQQ = false;
					customerEntity.sQQNum = dataobject.getString("serviceTel");
					customerEntities.add(customerEntity);
				}
				
				/**
				 * 客服QQ
				 */
				JSONArray jsonarray = dataobject.getJSONArray("serviceQQ");
				// Example: one service phone plus two QQ entries gives three rows, with the phone
				// at position 0 and the QQ entries at 1 and 2 in array order.
				for (int i = 0; i < jsonarray.length(); i++) {

					customerEntity = new CustomerEntity();
					customerEntity.isQQ = true;
					customerEntity.sQQNum = jsonarray.getJSONObject(i)
							.getString("sQQNum");
					customerEntity.sServiceName = jsonarray.getJSONObject(i)
							.getString("sServiceName");
					customerEntities.add(customerEntity);
				}
				// Redraws the list only after every row from this response has been appended.
				adapter.notifyDataSetChanged();

			} else {
				Utils.showToast(this, jsonObject.getString("message"));
			}

		} catch (Exception e) {

		}
	}

	@Override
	public void errorCallback(int tag) {

		loadingDialog.dismiss();
	}
}
