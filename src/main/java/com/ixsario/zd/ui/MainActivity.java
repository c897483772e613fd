/*
 * Serves as the home menu: it sends most tiles to the login screen when no user ID is stored,
 * shows badge counts, and handles logout and double-back exit. While a user ID is stored, each
 * resume posts a signed business.getnumber request (tag 1), and its result fills the four badges.
 * After that reply, whether it worked or not, a business.ispaypwd request (tag 2) is sent unless
 * one has already succeeded, and it saves the pay-password flag as IsPay. The isLoadingIsPay field
 * ties the two requests together and is reset on logout.
 */
package com.ixsario.zd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsario.zd.R;
import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.entity.MainNumEntity;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.UtilJSONHelper;
import com.ixsario.zd.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MainActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.tv_main_ordernum)
	private TextView tv_main_ordernum;
	@ViewInject(R.id.tv_main_tknum)
	private TextView tv_main_tknum;
	@ViewInject(R.id.tv_main_pjnum)
	private TextView tv_main_pjnum;
	@ViewInject(R.id.tv_main_msgnum)
	private TextView tv_main_msgnum;
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;

	@ViewInject(R.id.ll_title_back)
	private LinearLayout ll_title_back;

	@ViewInject(R.id.btn_exit)
	private Button btn_exit;

	/**
	 * 接口助手
	 */
	private HttpUtilHelper helper;
	/**
	 * sign
	 */
	private String strSign;

	private MainNumEntity mainNumEntity;

	/**
	 * Set true only when a tag 2 reply succeeds, so until then every count refresh triggers
	 * another pay-password query.
	 */
	private boolean isLoadingIsPay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication.addActivity(this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty user ID counts as logged in: only then are counts fetched and the exit
		// button shown.
		if (!Utils.isEmpty(Utils.getUserID(this))) {
			getNum();
			btn_exit.setVisibility(View.VISIBLE);
		} else {
			btn_exit.setVisibility(View.GONE);
		}
	}

	private void initView() {
		ViewUtils.inject(this);
		ll_title_back.setVisibility(View.GONE);
		tv_title_name.setText("首页");

		helper = new HttpUtilHelper(this, this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_exit:
			// Logout blanks the stored session and resets isLoadingIsPay so the next login queries
			// the pay-password flag again. The badges are hidden by hand because setViewValues
			// only runs after a new count reply.
			Utils.saveSharedPreferences(this, "sId", "");
			Utils.saveBooleanSharedPreferences(this, "IsPay", false);
			isLoadingIsPay = false;
			tv_main_ordernum.setVisibility(View.INVISIBLE);
			tv_main_tknum.setVisibility(View.INVISIBLE);
			tv_main_pjnum.setVisibility(View.INVISIBLE);
			tv_main_msgnum.setVisibility(View.INVISIBLE);
			startActivity(new Intent(this, LoginActivity.class));
			break;
		// Every tile except rl_main_zxpt sends a user with no stored user ID to the login screen
		// instead of its target.
		case R.id.rl_main_shopping:
			if (Utils.isEmpty(Utils.getUserID(this))) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, StoreInformationActivity.class));
			}
			break;
		case R.id.rl_main_goods:
			if (Utils.isEmpty(Utils.getUserID(this))) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, GoodListActivity.class));
			}
			break;
		case R.id.rl_main_ordes:
			if (Utils.isEmpty(Utils.getUserID(this))) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, OrderListManagerActivity.class));
			}
			break;
		case R.id.rl_main_hd:
			if (Utils.isEmpty(Utils.getUserID(this))) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, ActivityManagerListActivity.class));
			}
			break;
		case R.id.rl_main_tk:
			if (Utils.isEmpty(Utils.getUserID(this))) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, TuiKuanMangerActivity.class));
			}
			break;
		case R.id.rl_main_pl:
			if (Utils.isEmpty(Utils.getUserID(this))) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, CommentListActivity.class));
			}
			break;
		case R.id.rl_main_wdjf:
			if (Utils.isEmpty(Utils.getUserID(this))) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, MyIntegralActivity.class));
			}
			break;
		case R.id.rl_main_zsjf:
			if (Utils.isEmpty(Utils.getUserID(this))) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, GiveIntegralActivity.class));
			}
			break;
		case R.id.rl_main_msg:
			if (Utils.isEmpty(Utils.getUserID(this))) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, MessageListActivity.class));
			}
			break;
		case R.id.rl_main_zxpt:
			startActivity(new Intent(this, ConsultationPlatformActivity.class));
			break;
		case R.id.rl_main_set:
			if (Utils.isEmpty(Utils.getUserID(this))) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, SettingActivity.class));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置界面数据
	 * 
	 */
	private void setViewValues(MainNumEntity entity) {
		try {
			// Each badge follows the same rule: zero hides it with INVISIBLE, which keeps its
			// layout space, and large values are capped. For example, order 150 shows 99+ and
			// order 7 shows 7. Only zero hides, so a negative count would still be shown as text.
			if (entity.order == 0) {
				tv_main_ordernum.setVisibility(View.INVISIBLE);
			} else {
				if (entity.order > 99) {
					tv_main_ordernum.setText("99+");
					tv_main_ordernum.setVisibility(View.VISIBLE);
				} else {
					tv_main_ordernum.setText(entity.order + "");
					tv_main_ordernum.setVisibility(View.VISIBLE);
				}
			}

			if (entity.refund == 0) {
				tv_main_tknum.setVisibility(View.INVISIBLE);
			} else {
				if (entity.refund > 99) {
					tv_main_tknum.setText("99+");
					tv_main_tknum.setVisibility(View.VISIBLE);
				} else {
					tv_main_tknum.setText(entity.refund + "");
					tv_main_tknum.setVisibility(View.VISIBLE);
				}
			}

			if (entity.comment == 0) {
				tv_main_pjnum.setVisibility(View.INVISIBLE);
			} else {
				if (entity.comment > 99) {
					tv_main_pjnum.setText("99+");
					tv_main_pjnum.setVisibility(View.VISIBLE);
				} else {
					tv_main_pjnum.setText(entity.comment + "");
					tv_main_pjnum.setVisibility(View.VISIBLE);
				}
			}

			if (entity.msg == 0) {
				tv_main_msgnum.setVisibility(View.INVISIBLE);
			} else {
				// The message badge has a lower cap than the others: msg 12 shows 9+, and msg 9
				// shows 9.
				if (entity.msg > 9) {
					tv_main_msgnum.setText("9+");
					tv_main_msgnum.setVisibility(View.VISIBLE);
				} else {
					tv_main_msgnum.setText(entity.msg + "");
					tv_main_msgnum.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			// A null entity lands here as a NullPointerException and leaves the badges as they
			// were.
			e.printStackTrace();
		}
	}

	/**
	 * 获取数量
	 * 
	 */
	private void getNum() {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject json = new JSONObject();
			json.put("method", "business.getnumber");
			json.put("appkey", "YOUR_APP_KEY");
			json.put("timestamp", Utils.getTimestamp());
			json.put("noncestr", Utils.getRandomString(10));
			json.put("loginbusinessId", Utils.getUserID(this));
			// The request fields are serialised before signature is added, and the body is built
			// from that snapshot by Utils.setSign. strSign is a field shared with
			// businessIsPayPwd, but each method overwrites it before using it.
			strSign = json.toString();
			json.put("signature", Utils.buildSign(strSign));
			params.setBodyEntity(new StringEntity(Utils.setSign(strSign), "UTF-8"));
			params.setContentType("application/json");
			helper.doCommandHttpJson(params, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否设置过支付密码
	 * 
	 */
	private void businessIsPayPwd(String sId) {
		try {
			RequestParams params = new RequestParams("UTF-8");
			JSONObject json = new JSONObject();
			json.put("method", "business.ispaypwd");
			json.put("appkey", "YOUR_APP_KEY");
			json.put("timestamp", Utils.getTimestamp());
			json.put("noncestr", Utils.getRandomString(10));
			json.put("loginbusinessId", sId);
			strSign = json.toString();
			json.put("signature", Utils.buildSign(strSign));
			params.setBodyEntity(new StringEntity(Utils.setSign(strSign), "UTF-8"));
			params.setContentType("application/json");
			// Tag 2 sends this reply to the branch that saves bIsPayPwd under IsPay; no further
			// request follows it.
			helper.doCommandHttpJson(params, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		try {
			JSONObject json = new JSONObject(result);
			switch (tag) {
			case 1:
				if (json.getBoolean("success")) {
					mainNumEntity = UtilJSONHelper.getSingleBean(json.getString("data"), MainNumEntity.class);
					setViewValues(mainNumEntity);
				}
				break;
			case 2:
				if (json.getBoolean("success")) {
					isLoadingIsPay = true;
					JSONObject data = json.getJSONObject("data");
					// Only a reply with success true changes IsPay. A false or failed reply leaves
					// the flag as it was and isLoadingIsPay false, so the next count refresh asks
					// again.
					Utils.saveBooleanSharedPreferences(this, "IsPay", data.getBoolean("bIsPayPwd"));
				}
				break;
			default:
				break;
			}

		} catch (Exception e) {

		} finally {
			// Because this sits in finally, the follow-up runs even when the count reply cannot be
			// parsed or reports failure. The tag check stops a tag 2 reply from starting another
			// tag 2 request.
			if (tag == 1 && !isLoadingIsPay) {
				businessIsPayPwd(Utils.getUserID(this));
			}
		}
	}

	@Override
	public void errorCallback(int tag) {
		// A network failure of the count request still triggers the pay-password query, as the
		// finally block does; a failed tag 2 request is not retried here.
		if (tag == 1 && !isLoadingIsPay) {
			businessIsPayPwd(Utils.getUserID(this));
		}
	}

	/**
	 * Time of the last back press that showed the exit toast; because it starts at 0, the first
	 * press always shows the toast.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second back press within 2000 ms exits through MyApplication.AppExit. For example,
			// presses at 10000 and 11500 ms exit, while presses at 10000 and 12500 ms show the
			// toast again. Returning true consumes the key, so the activity does not simply close.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				MyApplication.AppExit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
