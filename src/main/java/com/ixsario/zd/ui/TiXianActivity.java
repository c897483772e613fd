/*
 * Lets the user turn available integral points into a withdrawal request. On creation it fetches
 * the user's integral balance (request tag 1). As points are typed, a watcher clamps them to that
 * balance and shows the amount at 25 points per unit, with two decimals. Tapping an option picks
 * the payout way, and submitting validates the form and posts the request (tag 2). Both replies
 * arrive in successCallback, which branches on the tag, so iIntegral and dDrawPrice are shared
 * state filled by the fetch and the watcher before submit reads them.
 */
package com.ixsario.zd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.fragment.TiXianFragment;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.MD5Utils;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class TiXianActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback {

	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	
    @ViewInject(R.id.et_tx_nowcode)
    private TextView et_tx_nowcode;
    
    @ViewInject(R.id.et_tx_code)
    private EditText et_tx_code;
    
    @ViewInject(R.id.et_tx_money)
    private TextView et_tx_money;
    
    @ViewInject(R.id.et_tx_num)
    private EditText et_tx_num;
    
    @ViewInject(R.id.et_tx_name)
    private EditText et_tx_name;
    
    @ViewInject(R.id.et_tx_pwd)
    private EditText et_tx_pwd;
    
    @ViewInject(R.id.iv_tx_zfb)
    private ImageView iv_tx_zfb;
    
    @ViewInject(R.id.iv_tx_wx)
    private ImageView iv_tx_wx;
    
    @ViewInject(R.id.iv_tx_yl)
    private ImageView iv_tx_yl;
    
    
    /**
     * Runs both requests and reports back to this activity with the tag passed to
     * doCommandHttpJson.
     */
    private HttpUtilHelper helper;
	
	
	private LoadingDialog loadingDialog;
	
	
	private String iDrawIntegral;
	/**
	 * Two-decimal amount string set by the points watcher and sent unchanged with the request.
	 */
	private String dDrawPrice;
	private String sReceiveCarID;
	private String sReceiveName;
	private String payPwd;
	
	/**
	 * Balance from the tag 1 reply; it stays 0 until that reply arrives, so any positive input
	 * typed earlier is clamped to 0.
	 */
	private int iIntegral = 0;
	private DecimalFormat df ;
	
	/**
	 * Payout way code: 0, 1 or 2 for the three option images in order; the default 0 matches the
	 * first option.
	 */
	private int sDrawWay = 0;
	
	private float dprice = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian);
		MyApplication.addActivity(this);
		initView();
	}

	private void initView() {
		ViewUtils.inject(this);
		tv_title_name.setText("提现");
		df = new DecimalFormat("0.00");
		// The watcher formats with df, so df must be created before the watcher is attached.
		editTextChangedListener();
		
		helper = new HttpUtilHelper(this, this);
		
		loadingDialog = new LoadingDialog(this);
		
		// getIntegral uses both helper and loadingDialog, so they must exist before this call; the
		// dialog stays up until a callback dismisses it.
		getIntegral(Utils.getUserID(this));
		
		
	}
	
	private void editTextChangedListener() {
		et_tx_code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				try {
					if(s.length() > 0){
						// Long.parseLong rejects decimals and values beyond long range; the
						// exception is caught below and leaves the amount label unchanged, so only
						// whole numbers update it.
						if(Long.parseLong(s.toString()) == 0){
							et_tx_money.setText("¥0");
						}else{
							
							if(Float.parseFloat(s.toString())>iIntegral){
								/*输入积分大于可用积分*/
								dprice = (float)iIntegral/25;
								// Resetting the text re-enters this watcher with the balance
								// itself, which then takes the else branch; e.g. with a balance of
								// 100, typing 250 becomes "100" and shows ¥4.00.
								et_tx_code.setText(iIntegral+"");
							}else{
								// e.g. 50 points gives 2.0, shown as ¥2.00.
								dprice = Float.parseFloat(s.toString())/25;
							}
							
							dDrawPrice = df.format(dprice);
							et_tx_money.setText("¥"+dDrawPrice);
						}
						
					}else{
						/*当无输入时*/
						et_tx_money.setText("¥0");
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
	}
	
	
	/**
	 * Dispatches on view id: back, the three payout options, and submit.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		/*返回*/
		case R.id.ll_title_back:
			finish();
			break;
			/*提现方式*/
		case R.id.iv_tx_zfb:
			// The chosen option gets the shape_tx background and the other two get dr_tm, so
			// exactly one looks selected.
			iv_tx_zfb.setBackgroundResource(R.drawable.shape_tx);
			iv_tx_wx.setBackgroundResource(R.drawable.dr_tm);
			iv_tx_yl.setBackgroundResource(R.drawable.dr_tm);
			sDrawWay = 0;
			break;
		case R.id.iv_tx_wx:
			iv_tx_zfb.setBackgroundResource(R.drawable.dr_tm);
			iv_tx_wx.setBackgroundResource(R.drawable.shape_tx);
			iv_tx_yl.setBackgroundResource(R.drawable.dr_tm);
			sDrawWay = 1;
			break;
		case R.id.iv_tx_yl:
			iv_tx_zfb.setBackgroundResource(R.drawable.dr_tm);
			iv_tx_wx.setBackgroundResource(R.drawable.dr_tm);
			iv_tx_yl.setBackgroundResource(R.drawable.shape_tx);
			sDrawWay = 2;
			break;
		
		/*提交申请*/
		case R.id.btn_tx_commint:
			
			// All fields are read first; the checks below stop at the first failure with a toast,
			// starting with whether a payment password has been set (the IsPay preference).
			iDrawIntegral = et_tx_code.getText().toString();
			sReceiveCarID = et_tx_num.getText().toString();
			sReceiveName = et_tx_name.getText().toString();
			payPwd = et_tx_pwd.getText().toString();
			
			if(!Utils.getBooleanSharedPreferences(this, "IsPay")){
				Utils.showToast(this, "您未设置交易密码");
				return;
			}
			
			// Only the exact text "0" is rejected here; the amount sent is whatever the watcher
			// last computed.
			if(Utils.isEmpty(iDrawIntegral)||iDrawIntegral.equals("0")){
				Utils.showToast(this, "请输入大于零的提现积分");
				return;
			}
			
			if(Utils.isEmpty(sReceiveCarID)){
				Utils.showToast(this, "请输入账号/卡号");
				return;
			}
			
			if(Utils.isEmpty(sReceiveName)){
				Utils.showToast(this, "请输入姓名");
				return;
			}
			
			if(Utils.isEmpty(payPwd)){
				Utils.showToast(this, "请输入支付密码");
				return;
			}
			
			// The password is passed on MD5-hashed.
			apply(Utils.getUserID(this),iDrawIntegral,dDrawPrice,sDrawWay,sReceiveCarID,sReceiveName,MD5Utils.MD5(payPwd));
			
			break;

		default:
			break;
		}
	}
	
	 
	
	 /**
     * 根据用户ID查询提现积分
     * @param loginbusinessId
     */
    private void getIntegral(String loginbusinessId){
    	// The body carries the method name, app key, timestamp, a 10-character random string and
    	// the user ID; any exception while building it is logged and closes the dialog.
    	try {
			RequestParams params = new RequestParams("UTF-8");
			
			JSONObject object = new JSONObject();
			object.put("method", "business.obtain.integral");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			
			object.put("loginbusinessId", loginbusinessId);
			
			// strSign is taken before signature is added, so the signature covers only the other
			// fields, and the body is built from this snapshot through Utils.setSign.
			String strSign = object.toString();
			
			object.put("signature", Utils.buildSign(strSign));
			
			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),"UTF-8"));
			
			params.setContentType("application/json");
			
			loadingDialog.show();
			
			// Tag 1 routes the reply to the balance branch of successCallback.
			helper.doCommandHttpJson(params, 1);
			
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
    }
    
    /**
     * 根据商家ID申请提现-变更积分
     * @param loginbusinessId
     * @param iDrawIntegral
     * @param dDrawPrice
     * @param sDrawWay
     * @param sReceiveCarID
     * @param sReceiveName
     */
    private void apply(String loginbusinessId,String iDrawIntegral,String dDrawPrice,
    		int sDrawWay,
    		String sReceiveCarID,
    		String sReceiveName,
    		String payPwd){
    	try {
			RequestParams params = new RequestParams("UTF-8");
			
			// Withdrawal details go in a nested draw object, while the password and user ID sit at
			// the top level beside the common fields.
			JSONObject draw = new JSONObject();
			draw.put("iDrawIntegral", iDrawIntegral);
			draw.put("dDrawPrice", dDrawPrice);
			draw.put("sDrawWay", sDrawWay);
			draw.put("sReceiveCarID", sReceiveCarID);
			draw.put("sReceiveName", sReceiveName);
			
			JSONObject object = new JSONObject();
			object.put("method", "business.drawmoney.apply");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			
			object.put("loginbusinessId", loginbusinessId);
			object.put("payPwd", payPwd);
			object.put("draw", draw);
			
			// Same signing order as getIntegral: take the snapshot, sign it, then build the body
			// from the snapshot.
			String strSign = object.toString();
			
			object.put("signature", Utils.buildSign(strSign));
			
			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),"UTF-8"));
			
			params.setContentType("application/json");
			
			loadingDialog.show();
			
			// Tag 2 routes the reply to the withdrawal branch.
			helper.doCommandHttpJson(params, 2);
			
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
    }
    
    
	@Override
	public void successCallback(int tag, String result) {
		try {
			// The dialog is dismissed before parsing, so a malformed reply still closes it.
			loadingDialog.dismiss();
			JSONObject object = new JSONObject(result);
			switch (tag) {
			case 1:
				if(object.getBoolean("success")){
	                    
	                  JSONObject data = object.getJSONObject("data");
	                  // Stored for the watcher's clamp and shown through Utils.formatMoney.
	                  iIntegral = data.getInt("iIntegral");
	                  
	                  et_tx_nowcode.setText(Utils.formatMoney(iIntegral));
	             
	            }else{
	                Utils.showToast(this, object.getString("message"));
	            }
				
				break;
			case 2:
				if(object.getBoolean("success")){
					// Sets the static TiXianFragment.isRefresh flag, then opens the success screen
					// and finishes this one, so back does not return to the submitted form.
					TiXianFragment.isRefresh = true;
					startActivity(new Intent(this,TiXianSuccessActivity.class));
					finish();
	            }else{
	                Utils.showToast(this, object.getString("message"));
	            }
				
				break;
				
			default:
				break;
			}
		} catch (Exception e) {
			// Parse failures show a toast only for the submit request; a bad balance reply is
			// silent and leaves iIntegral as it was.
			if(tag == 2){
				 Utils.showToast(this, "提现申请提交失败");
			}
		}
		
	}

	@Override
	public void errorCallback(int tag) {
		loadingDialog.dismiss();
		if(tag == 2){
			 Utils.showToast(this, "提现申请提交失败");
		}
	}

}
