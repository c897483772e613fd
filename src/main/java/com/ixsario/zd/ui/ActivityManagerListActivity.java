/*
 * Lists activities in three tabs by state (0, 1 and 2) plus a search view (state -1). Each view is
 * backed by its own fragment, and each fragment is swapped into one shared container. Tab taps
 * swap the fragment and set the static sActivityState. The search button copies the keyword and
 * time range into static fields. getDataList builds a signed JSON request and sends it through the
 * static helper, tagged with the requested state. successCallback uses that tag to pick one of
 * four refresh methods, each filling the matching fragment's list and total. onRestart reloads
 * page 1 of the current state, and onDestroy puts the static filters back to their defaults.
 */
package com.ixsario.zd.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.entity.ActivityEntity;
import com.ixsario.zd.fragment.HDjxzFragment;
import com.ixsario.zd.fragment.HDsearchFragment;
import com.ixsario.zd.fragment.HDwksFragment;
import com.ixsario.zd.fragment.HDyjsFragment;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.UtilJSONHelper;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.LoadingDialog;
import com.ixsario.zd.weight.TimeSelectorDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动管理
 */
public class ActivityManagerListActivity extends FragmentActivity implements TimeSelectorDialog.OnSheetItemClickListener, HttpUtilHelper.HttpUtilHelperCallback {
    // fragment
    private HDsearchFragment hDsearchFragment;
    /**
     * All four fragments are created once in initView. Each tab switch puts the same instance
     * back, so fields kept on the object, such as page, total and the entity list, stay across
     * switches.
     */
    private HDwksFragment hDwksFragment;
    private HDjxzFragment hdJxzFragment;
    private HDyjsFragment hDyjsFragment;

    /**
     * True while the search fragment is shown. A second search tap then sends a request directly
     * instead of swapping fragments. Every tab tap sets it back to false.
     */
    private boolean isSearch = false;

    private TimeSelectorDialog timeDialog;
    /**
     * Set to 0 when the start-time field opens the time dialog and to 1 for the end-time field.
     * onClick(String) reads it to decide which field receives the picked time.
     */
    private int timeType;

    /**
     * Static so the static getDataList can reach them. Each onCreate replaces them with this
     * instance's, so getDataList works only after initView has run.
     */
    private static HttpUtilHelper helper;
    private static LoadingDialog loadingDialog;

    @ViewInject(R.id.tv_hds_wks)
    private TextView tv_hds_wks;//未开始
    @ViewInject(R.id.v_hds_wks)
    private View v_hds_wks;

    @ViewInject(R.id.tv_hds_jxz)
    private TextView tv_hds_jxz;//进行中
    @ViewInject(R.id.v_hds_jxz)
    private View v_hds_jxz;

    @ViewInject(R.id.tv_hds_yjs)
    private TextView tv_hds_yjs;//已结束
    @ViewInject(R.id.v_hds_yjs)
    private View v_hds_yjs;

    @ViewInject(R.id.et_hds_goodname)
    private EditText et_hds_goodname;//活动内容（关键词）

    @ViewInject(R.id.et_hds_start_time)
    private TextView et_hds_start_time;

    @ViewInject(R.id.et_hds_endt_time)
    private TextView et_hds_endt_time;

    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;//标题

    /**
     * These filters are static, so they outlive this instance until onDestroy clears them.
     * onRestart reads them back for the search reload.
     */
    public static String keyword = "";        //关键词
    public static String StartTime = "";	//开始时间
    public static String EndTime = ""; //结束时间
    /**
     * The value -1 is also used here: it is set when the search fragment is swapped in. The
     * default of 1 matches the in-progress fragment that initView attaches first.
     */
    public static int sActivityState = 1;		//活动状态     0代表未开始  1代表进行中  2代表已结束


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activitylist_manager);
        MyApplication.addActivity(this);
        // initView must run after setContentView, because ViewUtils.inject looks up the annotated
        // views in this layout.
        initView();
    }

    @Override
    protected void onRestart() {
        // On returning to this screen, the fragment for the current state is reset to page 1 and
        // reloaded. A state value other than -1, 0, 1 or 2 reloads nothing.
        super.onRestart();
        switch (sActivityState) {
            case -1: // 查询
                // Only the search case sends the saved keyword and time range. The three tab cases
                // send empty filters and their fixed state, so a tab reload ignores any earlier
                // search text.
                hDsearchFragment.page = 1;
                getDataList(hDsearchFragment.rows, hDsearchFragment.page, keyword, Utils.getUserID(this), StartTime, EndTime, sActivityState);
                break;
            case 0: // 未开始
                // Resetting page to 1 makes the matching refresh method clear the list before
                // adding the reply, so the reload replaces the rows instead of appending to them.
                hDwksFragment.page = 1;
                getDataList(hDwksFragment.rows, hDwksFragment.page, "", Utils.getUserID(this), "", "", 0);
                break;
            case 1: // 进行中
                hdJxzFragment.page = 1;
                getDataList(hdJxzFragment.rows, hdJxzFragment.page, "", Utils.getUserID(this), "", "", 1);
                break;
            case 2: // 已结束
                hDyjsFragment.page = 1;
                getDataList(hDyjsFragment.rows, hDyjsFragment.page, "", Utils.getUserID(this), "", "", 2);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting here means a new instance starts unfiltered, on state 1, in step with the tab
        // that initView selects.
        keyword = "";
        StartTime = "";
        EndTime = "";
        sActivityState = 1;
    }

    // 初始化组件
    private void initView() {
        ViewUtils.inject(this);
        tv_title_name.setText("活动管理");
        // The in-progress tab is marked selected to match the fragment committed below and the
        // default sActivityState of 1.
        tv_hds_jxz.setSelected(true);
        v_hds_jxz.setSelected(true);

        // This assigns the static helper and dialog that getDataList uses. Replies go back to this
        // instance's successCallback and errorCallback.
        helper = new HttpUtilHelper(this, this);
        loadingDialog = new LoadingDialog(this);
        // One dialog serves both time fields; timeType tells them apart.
        timeDialog = new TimeSelectorDialog(this, this).builder();

        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        hdJxzFragment = new HDjxzFragment();
        hDwksFragment = new HDwksFragment();
        hDyjsFragment = new HDyjsFragment();
        hDsearchFragment = new HDsearchFragment();
        // Only the in-progress fragment is attached at start. The other three are swapped in later
        // by onClick.
        transaction.replace(R.id.ll_activitylist_manager, hdJxzFragment);
        transaction.commit();
    }

    public void onClick(View view) {
        FragmentManager managerCenter = this.getSupportFragmentManager();
        // A transaction is begun on every tap, but only branches that swap fragments commit it.
        FragmentTransaction transactionCenter = managerCenter.beginTransaction();

        switch (view.getId()) {
            case R.id.et_hds_start_time: // 开始时间
                timeType = 0;
                timeDialog.show();
                break;
            case R.id.et_hds_endt_time: // 结束时间
                timeType = 1;
                timeDialog.show();
                break;
            case R.id.btn_hds_search: // 高级搜索
                // The filters are read into the static fields before the branch below, so a first
                // search and a repeat search both use the current input.
                keyword = et_hds_goodname.getText().toString().trim();
                StartTime = et_hds_start_time.getText().toString().trim();
                EndTime = et_hds_endt_time.getText().toString().trim();
                // Old results are cleared and paging restarts at 1, so the new query's reply fills
                // an empty list.
                hDsearchFragment.activityEntities.clear();
                hDsearchFragment.page = 1;

                // Until a time is picked, the time fields show placeholder text, and that text is
                // turned into an empty filter. Example: if the end field is never touched, EndTime
                // becomes "".
                if (StartTime.equals("请选择开始时间")) {
                    StartTime = "";
                }
                if (EndTime.equals("请选择结束时间")) {
                    EndTime = "";
                }

                // On the first search this branch only swaps in the search fragment and sets state
                // -1; it sends no request itself. While the search fragment stays shown, later
                // taps go to the else branch.
                if (!isSearch) {
                    isSearch = true;
                    tv_hds_jxz.setSelected(false);
                    v_hds_jxz.setSelected(false);
                    tv_hds_wks.setSelected(false);
                    v_hds_wks.setSelected(false);
                    tv_hds_yjs.setSelected(false);
                    v_hds_yjs.setSelected(false);
                    transactionCenter.replace(R.id.ll_activitylist_manager, hDsearchFragment);
                    transactionCenter.commit();
                    sActivityState = -1;
                } else {
                    // sActivityState is -1 at this point, so the reply's tag sends it to
                    // searchRefresh.
                    getDataList(hDsearchFragment.rows, hDsearchFragment.page, keyword, Utils.getUserID(this), StartTime, EndTime, sActivityState);
                }

                break;
            case R.id.rl_hds_jxz: // 进行中
                // Leaving search, so the next search tap swaps the search fragment back in.
                isSearch = false;
                // Tapping the tab that is already selected does nothing, so no replace and no
                // state change happen.
                if (!tv_hds_jxz.isSelected()) {
                    tv_hds_jxz.setSelected(true);
                    v_hds_jxz.setSelected(true);
                    tv_hds_wks.setSelected(false);
                    v_hds_wks.setSelected(false);
                    tv_hds_yjs.setSelected(false);
                    v_hds_yjs.setSelected(false);
                    transactionCenter.replace(R.id.ll_activitylist_manager, hdJxzFragment);
                    transactionCenter.commit();
                    sActivityState = 1;
                }
                break;
            case R.id.rl_hds_wks: // 未开始
                isSearch = false;
                if (!tv_hds_wks.isSelected()) {
                    tv_hds_jxz.setSelected(false);
                    v_hds_jxz.setSelected(false);
                    tv_hds_wks.setSelected(true);
                    v_hds_wks.setSelected(true);
                    tv_hds_yjs.setSelected(false);
                    v_hds_yjs.setSelected(false);
                    transactionCenter.replace(R.id.ll_activitylist_manager, hDwksFragment);
                    transactionCenter.commit();
                    sActivityState = 0;
                }
                break;
            case R.id.rl_hds_yjs: // 已结束
                isSearch = false;
                // This checks the indicator view rather than the text. Every branch sets the two
                // together, so the check gives the same result as the other tabs' checks.
                if (!v_hds_yjs.isSelected()) {
                    tv_hds_jxz.setSelected(false);
                    v_hds_jxz.setSelected(false);
                    tv_hds_wks.setSelected(false);
                    v_hds_wks.setSelected(false);
                    tv_hds_yjs.setSelected(true);
                    v_hds_yjs.setSelected(true);
                    transactionCenter.replace(R.id.ll_activitylist_manager, hDyjsFragment);
                    transactionCenter.commit();
                    sActivityState = 2;
                }
                break;
            case R.id.ll_title_back: // 退出
                finish();
                break;
        }
    }

    @Override
    public void onClick(String strTime) {
        Utils.logCat("选择的时间==========>" + strTime);
        if (timeType == 0) {
            et_hds_start_time.setText(strTime);
        } else {
            et_hds_endt_time.setText(strTime);
        }
    }

    /**
     * 获取数据事件
     */
    public static void getDataList(int rows, int page, String keyword, String loginbusinessId, String StartTime, String EndTime, int sActivityState) {
        try {
            // Paging and the keyword go inside "param". The state and the time range sit at the
            // top level of the request, next to the method name and login id.
            RequestParams params = new RequestParams("UTF-8");

            JSONObject objectParam = new JSONObject();
            objectParam.put("rows", rows);
            objectParam.put("page", page);
            objectParam.put("keyword", keyword);

            JSONObject object = new JSONObject();
            object.put("method", "business.salespromotion.get.list");
            object.put("appkey", "YOUR_APP_KEY");
            // Each request carries a fresh timestamp and a 10-character random string from Utils.
            object.put("timestamp", Utils.getTimestamp());
            object.put("noncestr", Utils.getRandomString(10));
            object.put("loginbusinessId", loginbusinessId);
            object.put("param", objectParam);

            object.put("StartTime", StartTime);
            object.put("EndTime", EndTime);
            object.put("sActivityState", sActivityState);
            // strSign is the request serialised before "signature" is added. The body is built from
            // strSign by Utils.setSign.
            String strSign = object.toString();
            // The signature is computed over strSign, which was taken before this key was added,
            // so the signature is not part of the signed text.
            object.put("signature", Utils.buildSign(strSign));
            params.setBodyEntity(new StringEntity(Utils.setSign(strSign), "UTF-8"));
            params.setContentType("application/json");
            // The dialog shown here is closed by successCallback, by errorCallback, or by the
            // catch below.
            loadingDialog.show();
            // The tag carries the state asked for, so the reply fills that tab's list.
            helper.doCommandHttpJson(params, sActivityState);
        } catch (Exception e) {
            e.printStackTrace();
            // Closes the dialog in case it was already shown when the failure happened.
            loadingDialog.dismiss();
        }
    }


    @Override
    public void successCallback(int tag, String dataInfo) {
        JSONObject object;
        try {
            // Dismissed before parsing, so the dialog closes even when the reply is not JSON. Only
            // that parse failure reaches the toast below, because each refresh method catches its
            // own errors.
            loadingDialog.dismiss();
            object = new JSONObject(dataInfo);
            // Tags 0, 1 and 2 go to their tabs. Any other tag, in practice -1 from a search, goes
            // to searchRefresh.
            if (tag == 0) {
                wksRefresh(object); // 未开始
            } else if (tag == 1) {
                jxzRefresh(object); // 进行中
            } else if (tag == 2) {
                yjsRefresh(object); // 已结束
            } else {
                searchRefresh(object); // 查询
            }
        } catch (Exception e) {
            Utils.showToast(ActivityManagerListActivity.this, "获取数据失败");
        }
    }

    @Override
    public void errorCallback(int tag) {
        // Only the dialog is closed. The current list stays as it was and no message is shown.
        loadingDialog.dismiss();
    }

    // ***********************************************************刷新fragment数据*****************************************************//
    private void jxzRefresh(JSONObject object) {
        // The reply is expected as {success, message, data:{data:[...], total}}. Each array
        // element is read in its string form and turned into an ActivityEntity. Any exception,
        // such as a missing key, is only printed, so a failure partway through the loop leaves the
        // entities added so far.
        try {
            if (object.getBoolean("success")) {
                // Page 1 replaces the list and later pages append to it. Example: a page-2 reply
                // with 10 items turns a 10-item list into 20 items.
                if (hdJxzFragment.page == 1) {
                    hdJxzFragment.activityEntities.clear();
                }
                JSONArray array = object.getJSONObject("data").getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    hdJxzFragment.activityEntities.add(UtilJSONHelper.getSingleBean(array.getString(i), ActivityEntity.class));
                }
                // The server's total is stored after the loop. The fragment's refresh then sees
                // both the new list and the new total.
                hdJxzFragment.total = object.getJSONObject("data").getInt("total");
                hdJxzFragment.refresh();
            } else {
                // When success is false, the list is left unchanged and the server's message is
                // shown.
                Utils.showToast(ActivityManagerListActivity.this, object.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void wksRefresh(JSONObject object) {
        // Works the same way as jxzRefresh, but fills the state-0 fragment.
        try {
            if (object.getBoolean("success")) {
                if (hDwksFragment.page == 1) {
                    hDwksFragment.activityEntities.clear();
                }
                JSONArray array = object.getJSONObject("data").getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    hDwksFragment.activityEntities.add(UtilJSONHelper.getSingleBean(array.getString(i), ActivityEntity.class));
                }
                hDwksFragment.total = object.getJSONObject("data").getInt("total");
                hDwksFragment.refresh();
            } else {
                Utils.showToast(ActivityManagerListActivity.this, object.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void yjsRefresh(JSONObject object) {
        // Works the same way as jxzRefresh, but fills the state-2 fragment.
        try {
            if (object.getBoolean("success")) {
                if (hDyjsFragment.page == 1) {
                    hDyjsFragment.activityEntities.clear();
                }
                JSONArray array = object.getJSONObject("data").getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    hDyjsFragment.activityEntities.add(UtilJSONHelper.getSingleBean(array.getString(i), ActivityEntity.class));
                }
                hDyjsFragment.total = object.getJSONObject("data").getInt("total");
                hDyjsFragment.refresh();
            } else {
                Utils.showToast(ActivityManagerListActivity.this, object.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void searchRefresh(JSONObject object) {
        // Works the same way as jxzRefresh, but fills the search fragment. It is reached for any
        // tag other than 0, 1 or 2.
        try {
            if (object.getBoolean("success")) {
                if (hDsearchFragment.page == 1) {
                    hDsearchFragment.activityEntities.clear();
                }
                JSONArray array = object.getJSONObject("data").getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    hDsearchFragment.activityEntities.add(UtilJSONHelper.getSingleBean(array.getString(i), ActivityEntity.class));
                }
                hDsearchFragment.total = object.getJSONObject("data").getInt("total");
                hDsearchFragment.refresh();
            } else {
                Utils.showToast(ActivityManagerListActivity.this, object.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
