/*
 * Runs the merchant sign-up screen: it loads the county list, sends SMS verification codes with a
 * 60-second resend lock, collects three groups of uploaded photos, checks the form and posts the
 * registration. All network calls go through one HttpUtilHelper, and each reply comes back to
 * successCallback or errorCallback tagged with one of the request constants. The field type
 * records which photo grid opened the picker, so the later camera result, upload and list update
 * all land in that grid. The county dialog exists only after the area reply arrives; if that
 * request fails or returns nothing, the screen closes.
 */
package com.ixsario.zd.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.adapter.RegisterAdapter;
import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.entity.AreaEntity;
import com.ixsario.zd.util.CameraUtils;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.MD5Utils;
import com.ixsario.zd.util.UtilJSONHelper;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.ActionSheetDialog;
import com.ixsario.zd.weight.AlertDialog;
import com.ixsario.zd.weight.AlertDialogArea;
import com.ixsario.zd.weight.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback,
		RegisterAdapter.AddImageOnClickListener, AlertDialogArea.SelectAreaCallback {

	/**
	 * Request tags passed to HttpUtilHelper and returned in the callbacks; they must stay distinct
	 * so each reply reaches its own branch.
	 */
	private final int URL_UPLOAD_IMG = 100;
	private final int GET_CODE = 101;
	private final int GET_AREA = 102;
	private final int BUSINESS_REGISTER = 103;

	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.et_register_name)
	private EditText et_register_name;
	@ViewInject(R.id.et_register_code)
	private EditText et_register_code;
	@ViewInject(R.id.et_register_pwd)
	private EditText et_register_pwd;
	@ViewInject(R.id.et_register_qpwd)
	private EditText et_register_qpwd;
	@ViewInject(R.id.et_register_djmc)
	private EditText et_register_djmc;
	@ViewInject(R.id.et_register_ssqx)
	private TextView et_register_ssqx;
	@ViewInject(R.id.et_register_djdz)
	private EditText et_register_djdz;
	@ViewInject(R.id.et_register_zydz)
	private EditText et_register_zydz;
	@ViewInject(R.id.et_register_kfdh)
	private EditText et_register_kfdh;
	@ViewInject(R.id.et_register_lxrxm)
	private EditText et_register_lxrxm;
	@ViewInject(R.id.iv_register_isok)
	private ImageView iv_register_isok;
	@ViewInject(R.id.btn_register_getcode)
	private Button btn_register_getcode;
	@ViewInject(R.id.gv_register_yyzz)
	private GridView gv_register_yyzz;
	@ViewInject(R.id.gv_register_mhz)
	private GridView gv_register_mhz;
	@ViewInject(R.id.gv_register_sfz)
	private GridView gv_register_sfz;

	private ActionSheetDialog actionSheetDialog;
	private AlertDialogArea alertDialogArea;
	private HttpUtilHelper helper;
	private LoadingDialog loadingDialog;
	private CameraUtils cameraUtils;
	private Bitmap bitmap;
	private RegisterAdapter adapterY;
	private RegisterAdapter adapterM;
	private RegisterAdapter adapterS;
	private TimeCount time;

	/**
	 * Snapshot of the form taken on the register click; sPhone is also set when a code is
	 * requested.
	 */
	private String sPwd, sPwd1, sCode, sPhone, sStoreName, sAddress, sMainProducts, sServicePhone, sName;
	/**
	 * Each list of uploaded paths joined by Utils.getListResult; an empty result counts as a
	 * missing field.
	 */
	private String sBusinessLicense = "", sStoreImg = "", sIDCardImg1 = "";
	/**
	 * Uploaded file paths per grid; the adapters get these lists, and refreshData and deleteImage
	 * change them before resetting the adapter.
	 */
	private List<String> imgYUrls = new ArrayList<String>();
	private List<String> imgMUrls = new ArrayList<String>();
	private List<String> imgSUrls = new ArrayList<String>();

	/**
	 * sCounty and iCountyID stay empty until changeArea runs, so registration is refused until a
	 * county is picked.
	 */
	private String sCounty = "", iCountyID = "", strImagePath = "";
	/**
	 * Grid that last opened the picker (1, 2 or 3), read by refreshData when the upload reply
	 * arrives.
	 */
	private int type = 1;
	private List<AreaEntity> areaEntities = new ArrayList<AreaEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		MyApplication.addActivity(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no further ticks update the button after the screen is gone.
		time.cancel();
	}

	private void initView() {
		ViewUtils.inject(this);
		tv_title_name.setText("商家注册");
		iv_register_isok.setSelected(true);

		// 实例化计时器类
		time = new TimeCount(60000, 1000);

		// helper and loadingDialog must exist before getArea, which uses both.
		helper = new HttpUtilHelper(this, this);
		loadingDialog = new LoadingDialog(this);

		getArea();

		adapterY = new RegisterAdapter(this, this, 1, imgYUrls);
		gv_register_yyzz.setAdapter(adapterY);
		adapterM = new RegisterAdapter(this, this, 2, imgMUrls);
		gv_register_mhz.setAdapter(adapterM);
		adapterS = new RegisterAdapter(this, this, 3, imgSUrls);
		gv_register_sfz.setAdapter(adapterS);

		cameraUtils = new CameraUtils(this);

		// Only a click on the cell at index size(), one past the last stored path, opens the
		// picker; clicks on existing images do nothing here.
		gv_register_yyzz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				if (position == imgYUrls.size()) {
					showDialog().show();
					type = 1;
				}
			}
		});

		gv_register_mhz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				if (position == imgMUrls.size()) {
					showDialog().show();
					type = 2;
				}
			}
		});

		gv_register_sfz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				if (position == imgSUrls.size()) {
					showDialog().show();
					type = 3;
				}
			}
		});
	}

	/**
	 * Dispatches clicks by view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_title_back:
			finish();
			break;
		case R.id.et_register_ssqx:
			// areaEntities is empty until the area request succeeds; alertDialogArea is built at
			// that point too.
			if (areaEntities.size() == 0) {
				Utils.showToast(this, "没有相关区域信息");
			} else {
				alertDialogArea.show();
			}
			break;
		case R.id.btn_register_getcode:
			sPhone = et_register_name.getText().toString();
			if (Utils.isMobile(sPhone)) {
				getCode(sPhone);
			} else {
				Utils.showToast(this, "格式不正确");
			}
			break;
		case R.id.tv_register_isok:
		case R.id.iv_register_isok:
			if (iv_register_isok.isSelected()) {
				iv_register_isok.setSelected(false);
			} else {
				iv_register_isok.setSelected(true);
			}
			break;
		case R.id.tv_register_agreement:
			startActivity(new Intent(this, AgreementActivity.class));
			break;
		case R.id.btn_register:
			// Checks run in a fixed order and stop at the first failure: phone format, password of
			// at least six characters (so "12345" fails), both passwords equal, every field and
			// photo group non-empty, then the agreement box selected.
			sPhone = et_register_name.getText().toString().trim();
			sCode = et_register_code.getText().toString().trim();
			sPwd = et_register_pwd.getText().toString().trim();
			sPwd1 = et_register_qpwd.getText().toString().trim();
			sStoreName = et_register_djmc.getText().toString().trim();
			sAddress = et_register_djdz.getText().toString().trim();
			sMainProducts = et_register_zydz.getText().toString().trim();
			sServicePhone = et_register_kfdh.getText().toString().trim();
			sName = et_register_lxrxm.getText().toString().trim();
			sBusinessLicense = Utils.getListResult(imgYUrls);
			sStoreImg = Utils.getListResult(imgMUrls);
			sIDCardImg1 = Utils.getListResult(imgSUrls);
			if (!Utils.isEmpty(sPhone) && Utils.isMobile(sPhone)) {
				if (!Utils.isEmpty(sPwd) && sPwd.length() >= 6) {
					if (sPwd.equals(sPwd1)) {
						if (!Utils.isEmpty(sIDCardImg1) && !Utils.isEmpty(sStoreImg) && !Utils.isEmpty(sBusinessLicense)
								&& !Utils.isEmpty(sName) && !Utils.isEmpty(sServicePhone) && !Utils.isEmpty(sMainProducts)
								&& !Utils.isEmpty(sAddress) && !Utils.isEmpty(sCounty) && !Utils.isEmpty(sStoreName)
								&& !Utils.isEmpty(sPwd1) && !Utils.isEmpty(sCode)) {
							if (iv_register_isok.isSelected()) {
								register(sPhone, sPwd, sStoreName, sCounty, iCountyID, sAddress, sMainProducts, sServicePhone, sName,
										sBusinessLicense, sStoreImg, sIDCardImg1, sCode);
							} else {
								Utils.showToast(this, "请阅读注册许可协议");
							}
						} else {
							Utils.showToast(this, "请完善注册信息");
						}
					} else {
						Utils.showToast(this, "两次输入的密码不一致");
					}
				} else {
					Utils.showToast(this, "请输入有效的密码");
				}
			} else {
				Utils.showToast(this, "请输入有效的手机号码");
			}
			break;
		}
	}

	/**
	 * Builds a fresh sheet on every call; either choice starts an activity whose result comes back
	 * through onActivityResult.
	 */
	private ActionSheetDialog showDialog() {

		actionSheetDialog = new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						cameraUtils.startActionCamera();
					}
				}).addSheetItem("选择照片", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						cameraUtils.startImagePick();
					}
				});
		return actionSheetDialog;
	}

	/**
	 * Adds the uploaded path to the list chosen by type, then sets the same adapter again so the
	 * grid redraws. An empty path is ignored.
	 */
	private void refreshData(String imgUrl) {
		if (!Utils.isEmpty(imgUrl)) {
			switch (type) {
			case 1:
				imgYUrls.add(imgUrl);
				gv_register_yyzz.setAdapter(adapterY);
				break;
			case 2:
				imgMUrls.add(imgUrl);
				gv_register_mhz.setAdapter(adapterM);
				break;
			case 3:
				imgSUrls.add(imgUrl);
				gv_register_sfz.setAdapter(adapterS);
				break;
			}
		}
	}

	// 获取验证码
	private void getCode(String strPhone) {
		try {
			RequestParams params = new RequestParams("UTF-8");

			JSONObject object = new JSONObject();
			object.put("method", "app.validcode");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));

			object.put("sPhone", strPhone);
			object.put("type", "3");

			// strSign is taken before the signature field is added, so Utils.buildSign only sees
			// the fields above; the body is built by Utils.setSign from that same text.
			String strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));
			// A failure anywhere in building the request skips the send and closes the loading
			// dialog in the catch.
			params.setBodyEntity(new StringEntity(Utils.setSign(strSign), "UTF-8"));
			params.setContentType("application/json");
			loadingDialog.show();
			helper.doCommandHttpJson(params, GET_CODE);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	// 获取区县
	private void getArea() {
		try {
			RequestParams params = new RequestParams("UTF-8");

			JSONObject object = new JSONObject();
			object.put("method", "home.countydata");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));

			String strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));
			params.setBodyEntity(new StringEntity(Utils.setSign(strSign), "UTF-8"));
			params.setContentType("application/json");
			// The dialog is shown after the request is handed off; any reply dismisses it in the
			// callbacks.
			helper.doCommandHttpJson(params, GET_AREA);
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	// 注册
	private void register(String sPhone, String sPwd, String sStoreName, String sCounty, String iCountyID, String sAddress,
			String sMainProducts, String sServicePhone, String sName, String sBusinessLicense, String sStoreImg, String sIDCardImg1,
			String sCode) {
		try {
			loadingDialog.show();
			RequestParams params = new RequestParams("UTF-8");
			JSONObject info = new JSONObject();
			info.put("sPhone", sPhone);
			// The password is sent as its MD5 hash, never in plain text.
			info.put("sPwd", MD5Utils.MD5(sPwd));
			info.put("sStoreName", sStoreName);
			info.put("sCounty", sCounty);
			info.put("iCountyID", iCountyID);
			info.put("sAddress", sAddress);
			info.put("sMainProducts", sMainProducts);
			info.put("sServicePhone", sServicePhone);
			info.put("sName", sName);
			info.put("sBusinessLicense", sBusinessLicense);
			info.put("sStoreImg", sStoreImg);
			info.put("sIDCardImg1", sIDCardImg1);

			JSONObject object = new JSONObject();
			object.put("method", "business.register");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));

			// The code sits beside info at the top level, not inside it.
			object.put("sCode", sCode);
			object.put("info", info);

			String strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));
			params.setBodyEntity(new StringEntity(Utils.setSign(strSign), "UTF-8"));
			params.setContentType("application/json");
			helper.doCommandHttpJson(params, BUSINESS_REGISTER);
		} catch (Exception e) {
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	@Override
	public void successCallback(int tag, String result) {
		try {
			// The dialog is dismissed before parsing, so a malformed reply still clears it; parse
			// errors are then swallowed by the empty catch.
			loadingDialog.dismiss();
			JSONObject object = new JSONObject(result);
			switch (tag) {
			case URL_UPLOAD_IMG:// 图片上传
				// A successful upload reply carries the stored path in filePath, which goes to the
				// grid recorded in type.
				if (object.getString("state").equals("SUCCESS")) {
					refreshData(object.getString("filePath"));
				} else {
					Utils.showToast(this, object.getString("error"));
				}
				break;
			case GET_CODE:
				Utils.showToast(this, object.getString("message"));
				if (object.getBoolean("success")) {
					// The countdown starts only when the server reports success, so a failed send
					// leaves the button clickable.
					time.start();
				}
				break;
			case GET_AREA:
				if (object.getBoolean("success")) {
					JSONArray array = object.getJSONArray("data");
					areaEntities.clear();
					for (int i = 0; i < array.length(); i++) {
						// The list is cleared first, so a repeated reply replaces the old entries
						// instead of adding to them.
						areaEntities.add(UtilJSONHelper.getSingleBean(array.getString(i), AreaEntity.class));
					}
					if (areaEntities.size() != 0) {
						alertDialogArea = new AlertDialogArea(this, areaEntities, this).builder().setCancelable(true);
					} else {
						Utils.showToast(this, "未获取到区县数据");
						// The screen closes when no county is returned, since registration needs
						// one.
						finish();
					}
				} else {
					Utils.showToast(this, "未获取到区县数据");
					finish();
				}
				break;
			case BUSINESS_REGISTER:
				if (object.getBoolean("success")) {
					// Success shows a dialog that cannot be cancelled; only its button closes the
					// screen, so the message stays until the user taps it.
					new AlertDialog(this).builder().setMsg(object.getString("message")).setCancelable(false)
							.setNegativeButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							}).show();
				} else {
					Utils.showToast(this, object.getString("message"));
				}
				break;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void errorCallback(int tag) {
		loadingDialog.dismiss();
		if (tag == GET_CODE) {
			Utils.showToast(this, "获取验证码失败");
		} else if (tag == URL_UPLOAD_IMG) {
			Utils.showToast(this, "图片上传失败");
		} else if (tag == BUSINESS_REGISTER) {
			Utils.showToast(this, "注册提交失败");
		} else if (tag == GET_AREA) {
			Utils.showToast(this, "获取区县失败");
			finish();
		}
	}

	@Override
	public void deleteImage(int position, int type) {
		switch (type) {
		case 1:
			imgYUrls.remove(position);
			gv_register_yyzz.setAdapter(adapterY);
			break;
		case 2:
			imgMUrls.remove(position);
			gv_register_mhz.setAdapter(adapterM);
			break;
		case 3:
			imgSUrls.remove(position);
			gv_register_sfz.setAdapter(adapterS);
			break;
		}
	}

	@Override
	public void changeArea(int position) {
		// position indexes areaEntities in the order they came from the area reply; both the label
		// and the id sent on registration come from that entry.
		et_register_ssqx.setText(areaEntities.get(position).text);
		// Opaque dark grey text marks the field as filled.
		et_register_ssqx.setTextColor(0xff666666);
		sCounty = areaEntities.get(position).text;
		iCountyID = areaEntities.get(position).id;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks or photos return another result code and are ignored.
		if (resultCode == RESULT_OK) {
			strImagePath = cameraUtils.getPhotoPath(requestCode, data, this);
			if (!Utils.isEmpty(strImagePath)) {
				// The rotation is read from the original file before decoding, then the rotated
				// bitmap is saved under the name selectPic and that file is uploaded.
				int degree = cameraUtils.getBitmapDegree(strImagePath);
				bitmap = cameraUtils.getPhoto(strImagePath);
				if (bitmap != null) {
					String newFilePath = CameraUtils.saveMyBitmap("selectPic", cameraUtils.rotateBitmapByDegree(bitmap, degree), this);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(newFilePath, options);
					helper.newUploadImage(URL_UPLOAD_IMG, newFilePath,
							"http://203.0.113.10:8092/api/upload/controller?appKey=YOUR_UPLOAD_APP_KEY&action=custom&module=Android&field=AndroidPicture&wh=100,100&mode=W");
					// The upload reply comes back with tag URL_UPLOAD_IMG and goes through
					// refreshData using the type that was current when the picker opened.
					loadingDialog.show();
				}
			}
		}
	}

	/**
	 * Locks the verification button while counting down.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_register_getcode.setText("\t获取验证码\t");
			btn_register_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_register_getcode.setClickable(false);

			// Integer division drops the fraction, so 59998 ms left shows 59.
			btn_register_getcode.setText("\t" + millisUntilFinished / 1000 + "秒后重新发送\t");
		}
	}
}
