/*
 * Shows and edits the business's store profile. On open it fetches store info (tag 1), parses
 * "data" and "data.StoreInfo" into a UserInfoEntity, and fills the views in setViewValues. Tapping
 * the logo opens an action sheet for camera or gallery. onActivityResult rotates, re-saves and
 * uploads the chosen picture (tag 2), and the returned path becomes sStoreLogo. Save checks the
 * logo, contact name and service phone, sends them nested under "business" (tag 3), and closes the
 * screen on success. All three requests share the loading dialog and the two callbacks, which
 * branch on the tag.
 */
package com.ixsario.zd.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ixsario.zd.R;
import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.entity.UserInfoEntity;
import com.ixsario.zd.util.CameraUtils;
import com.ixsario.zd.util.GlideCircleTransform;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.ActionSheetDialog;
import com.ixsario.zd.weight.LoadingDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class StoreInformationActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback {
    @ViewInject(R.id.tv_title_name) private TextView tv_title_name;
    @ViewInject(R.id.iv_store_logo) private ImageView iv_store_logo;
    @ViewInject(R.id.tv_store_name) private TextView tv_store_name;
    @ViewInject(R.id.tv_store_address) private TextView tv_store_address;
    @ViewInject(R.id.tv_store_canping) private TextView tv_store_canping;
    @ViewInject(R.id.et_store_lname) private EditText et_store_lname;
    @ViewInject(R.id.et_store_phone) private EditText et_store_phone;
    @ViewInject(R.id.tv_store_df) private TextView tv_store_df;
    @ViewInject(R.id.tv_store_spzjs) private TextView tv_store_spzjs;
    @ViewInject(R.id.tv_store_orderNum) private TextView tv_store_orderNum;
    @ViewInject(R.id.tv_store_money) private TextView tv_store_money;
    @ViewInject(R.id.tv_store_num) private TextView tv_store_num;
    private HttpUtilHelper helper;
    private ActionSheetDialog actionSheetDialog;
    private LoadingDialog loadingDialog;
    private RequestManager requestManager;
    /**
     * Local path of the picture from the latest OK activity result.
     */
    private String strImagePath = "";
    private Bitmap bitmap;
    private CameraUtils cameraUtils;
    /**
     * Logo path sent on save. It starts empty and is set either from the fetched store info or
     * from an upload reply; save refuses to send while it is empty.
     */
    private String sStoreLogo ="";
    /**
     * Name and phone are read from the edit fields only when save is pressed, then passed to
     * editStoreInfo.
     */
    private String sName = "";
    private String sServicePhone = "";
    /**
     * Built fresh from each successful fetch reply and handed to setViewValues.
     */
    private UserInfoEntity userInfoEntity ;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_information);
        MyApplication.addActivity(this);
        initView();
    }
    private void initView(){
        ViewUtils.inject(this);
        tv_title_name.setText("店铺信息");
        helper = new HttpUtilHelper(this, this);
        loadingDialog = new LoadingDialog(this);
        // Glide is bound to this activity, so loads started through it follow the activity's
        // lifecycle.
        requestManager = Glide.with(this);
        // Constructed with this activity, so the camera and gallery results come back to
        // onActivityResult here.
        cameraUtils = new CameraUtils(this);
        getStoreInfo(Utils.getUserID(this));
    }
    public void onClick(View v){
        switch (v.getId()){
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.btn_save: //保存店铺信息
                sName = et_store_lname.getText().toString();
                sServicePhone = et_store_phone.getText().toString();
                // The logo is checked first. Example: the fetch failed and nothing was uploaded,
                // so sStoreLogo is empty and the logo toast shows even if name and phone are
                // filled.
                if (Utils.isEmpty(sStoreLogo)){
                    Utils.showToast(this, "请选择店铺logo");
                } else if (Utils.isEmpty(sName)) {
                    Utils.showToast(this, "请输入联系人姓名");
                } else if (Utils.isEmpty(sServicePhone)) {
                    Utils.showToast(this, "请输入客服电话");
                } else {
                    editStoreInfo(Utils.getUserID(this), sStoreLogo, sName, sServicePhone);
                }
                break;
            case R.id.iv_store_logo:
                // A new action sheet is built on every tap.
                showDialog().show();
                break;
        }
    }
    /**
     * The sheet can't be dismissed by the back key or by touching outside it. Each item starts an
     * intent whose result arrives in onActivityResult.
     */
    private ActionSheetDialog showDialog(){
        actionSheetDialog = new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("拍照",ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        cameraUtils.startActionCamera();
                    }
                }).addSheetItem("选择照片", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        cameraUtils.startImagePick();
                    }
                });
        return actionSheetDialog;
    }
    /**
     * Fills every view from the entity. Glide loads the logo with a circle transform and uses the
     * comment icon both while loading and on error. Any exception is swallowed, so the views after
     * the failing line stay unfilled.
     */
    private void setViewValues(UserInfoEntity userInfoEntity){
        try {
            requestManager.load(userInfoEntity.sStoreLogo)
                    .transform(new GlideCircleTransform(this))
                    .placeholder(R.drawable.img_comment_icon)
                    .crossFade()
                    .error(R.drawable.img_comment_icon)
                    .into(iv_store_logo);
            tv_store_name.setText(userInfoEntity.sStoreName); //店铺名称
            tv_store_address.setText(userInfoEntity.sAddress); //地址
            tv_store_canping.setText(userInfoEntity.sMainProducts); //主营产品
            et_store_lname.setText(userInfoEntity.sName); //联系人
            et_store_phone.setText(userInfoEntity.sServicePhone);
            // Counts and scores arrive as strings, and a unit is appended. For example, avgScore
            // "4.5" is shown as "4.5分".
            tv_store_df.setText(userInfoEntity.avgScore + "分"); //店铺评分
            tv_store_spzjs.setText(userInfoEntity.TotalGoodsNum + "件"); //商品总件数
            tv_store_orderNum.setText(userInfoEntity.CompleteOrderNum + "单"); //完成单数
            tv_store_money.setText("¥"+userInfoEntity.CompleteOrderPrice);  //完成订单销售额
            tv_store_num.setText(userInfoEntity.CustomersNum + "人"); //下单人数
            // Copied last, so it is set only when every view above was filled without an
            // exception.
            sStoreLogo = userInfoEntity.sStoreLogo;
        } catch (Exception e){
        }
    }
    /**
     * Fetches store info, signed like the other requests. The reply comes back with tag 1.
     */
    private void getStoreInfo(String loginbusinessId){
        try {
            RequestParams params = new RequestParams("UTF-8");
            JSONObject json = new JSONObject();
            json.put("method", "business.store.info");
            json.put("appkey", "YOUR_APP_KEY");
            json.put("timestamp", Utils.getTimestamp());
            json.put("noncestr", Utils.getRandomString(10));
            json.put("loginbusinessId", loginbusinessId);
            String value = json.toString();
            json.put("signature", Utils.buildSign(value));
            params.setBodyEntity(new StringEntity(Utils.setSign(value), "UTF-8"));
            params.setContentType("application/json");
            loadingDialog.show();
            helper.doCommandHttpJson(params, 1);
        } catch (Exception e){
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }
    /**
     * The editable fields go into a nested "business" object.
     */
    private void editStoreInfo(String loginbusinessId, String sStoreLogo, String sName, String sServicePhone){
        try {
            RequestParams params = new RequestParams("UTF-8");
            JSONObject jsonb = new JSONObject();
            jsonb.put("sStoreLogo", sStoreLogo);
            jsonb.put("sName", sName);
            jsonb.put("sServicePhone", sServicePhone);
            JSONObject json = new JSONObject();
            json.put("method", "business.store.info.edit");
            json.put("appkey", "YOUR_APP_KEY");
            json.put("timestamp", Utils.getTimestamp());
            json.put("noncestr", Utils.getRandomString(10));
            json.put("loginbusinessId", loginbusinessId);
            json.put("business", jsonb);
            // Serialized after "business" is attached, so the signature covers the nested fields
            // too.
            String value = json.toString();
            json.put("signature", Utils.buildSign(value));
            params.setBodyEntity(new StringEntity(Utils.setSign(value), "UTF-8"));
            params.setContentType("application/json");
            loadingDialog.show();
            helper.doCommandHttpJson(params, 3);
        } catch (Exception e){
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }
    /**
     * Dismisses first, then parses and branches on the tag. The upload reply has a different
     * shape: "state" plus "filePath" or "error" instead of "success" and "message".
     */
    @Override public void successCallback(int tag, String result) {
        try {
            loadingDialog.dismiss();
            JSONObject json = new JSONObject(result);
            switch (tag){
                case 1: //获取店铺信息
                    if (json.getBoolean("success")) {
                        // getString and getJSONObject throw if a key is missing. Any missing key
                        // goes to the catch and shows the fetch-failure toast before any view is
                        // filled.
                        userInfoEntity = new UserInfoEntity();
                        userInfoEntity.avgScore = json.getJSONObject("data").getString("avgCompositeScores");
                        userInfoEntity.TotalGoodsNum = json.getJSONObject("data").getString("sumGoodsNum");
                        userInfoEntity.CompleteOrderNum = json.getJSONObject("data").getString("CompleteOrderNum");
                        userInfoEntity.CompleteOrderPrice = json.getJSONObject("data").getString("CompleteOrderPrice");
                        userInfoEntity.CustomersNum = json.getJSONObject("data").getString("CustomersNum");
                        userInfoEntity.sServicePhone = json.getJSONObject("data").getJSONObject("StoreInfo").getString("sServicePhone");
                        userInfoEntity.sName = json.getJSONObject("data").getJSONObject("StoreInfo").getString("sName");
                        userInfoEntity.sMainProducts = json.getJSONObject("data").getJSONObject("StoreInfo").getString("sMainProducts");
                        userInfoEntity.sAddress = json.getJSONObject("data").getJSONObject("StoreInfo").getString("sAddress");
                        userInfoEntity.sStoreName = json.getJSONObject("data").getJSONObject("StoreInfo").getString("sStoreName");
                        userInfoEntity.sStoreLogo = json.getJSONObject("data").getJSONObject("StoreInfo").getString("sStoreLogo");
                        setViewValues(userInfoEntity);
                    } else {
                        Utils.showToast(this, json.getString("message"));
                    }
                    break;
                case 2: //上传头像
                    // Compared case-sensitively with "SUCCESS". A missing "state" throws, and the
                    // catch shows the upload-failure toast.
                    if (json.getString("state").equals("SUCCESS")){
                        requestManager.load(json.getString("filePath"))
                                .transform(new GlideCircleTransform(this))
                                .placeholder(R.drawable.img_login_logo)
                                .crossFade()
                                .error(R.drawable.img_login_logo)
                                .into(iv_store_logo);
                        // The uploaded path replaces the logo that save will send; the preview
                        // above shows it right away, with the login logo as placeholder.
                        sStoreLogo = json.getString("filePath");
                    } else {
                        Utils.showToast(this, json.getString("error"));
                    }
                    break;
                case 3: //修改店铺信息
                    if (json.getBoolean("success")) {
                        Utils.showToast(this, json.getString("message"));
                        // Closes only when the server reports success; otherwise the server's
                        // message is shown and the edits stay on screen.
                        finish();
                    } else {
                        Utils.showToast(this, json.getString("message"));
                    }
                    break;
            }
        } catch (Exception e){
            // Maps the tag to a failure toast; an unknown tag shows nothing.
            if (tag == 1) {
                Utils.showToast(this, "获取商家信息失败");
            } else if (tag == 2) {
                Utils.showToast(this, "上传头像失败");
            } else if (tag == 3) {
                Utils.showToast(this, "修改店铺信息失败");
            }
        }
    }
    /**
     * Network failures use the same tag-to-message mapping as parse failures.
     */
    @Override public void errorCallback(int tag) {
        loadingDialog.dismiss();
        if (tag == 1) {
            Utils.showToast(this, "获取商家信息失败");
        } else if (tag == 2) {
            Utils.showToast(this, "上传头像失败");
        } else if (tag == 3) {
            Utils.showToast(this, "修改店铺信息失败");
        }
    }
    /**
     * Both the camera and gallery results arrive here; requestCode and data are handed to
     * getPhotoPath to resolve the file. Non-OK results, such as a cancel, are ignored.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            strImagePath = cameraUtils.getPhotoPath(requestCode, data,this);
            if (!Utils.isEmpty(strImagePath)) {
                // The rotation is read from the original file before decoding, because the
                // re-saved copy is written already rotated.
                int degree = cameraUtils.getBitmapDegree(strImagePath);
                bitmap = cameraUtils.getPhoto(strImagePath);
                if (bitmap != null) {
                    // Writes the rotated bitmap under the name "selectPic" and returns the new
                    // path, and that copy is what gets uploaded.
                    String newFilePath = CameraUtils
                            .saveMyBitmap("selectPic",
                                    cameraUtils.rotateBitmapByDegree(bitmap, degree),this);
                    // With inJustDecodeBounds set, decodeFile fills in only the image size and
                    // returns no bitmap.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(newFilePath, options);
                    // The upload reply comes back through the shared callbacks with tag 2.
                    helper.newUploadImage(2, newFilePath, "http://203.0.113.10:8092/api/upload/controller?appKey=YOUR_UPLOAD_APP_KEY&action=custom&module=Android&field=AndroidPicture&wh=100,100&mode=W");
                    // Shown after the upload starts; either callback dismisses it.
                    loadingDialog.show();
                }
            }
        }
    }
}
