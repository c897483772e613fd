/*
 * Shows the signed-in user's messages in a paged pull-to-refresh list, opens a message when its
 * row is tapped and deletes one on request. Each server call builds a signed JSON body and hands
 * it to HttpUtilHelper with a tag: 1 for a list page and 2 for a delete. The reply comes back to
 * successCallback or errorCallback, which switch on that tag. The page counter and deleteItem are
 * shared between the request methods and the callbacks: page is advanced before a load and rolled
 * back on failure, and deleteItem remembers which row to remove once a delete succeeds.
 */
package com.ixsario.zd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.adapter.MessageListAdapter;
import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.entity.MessageEntity;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.UtilJSONHelper;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.LoadingDialog;
import com.ixsario.zd.weight.PullToRefreshBase;
import com.ixsario.zd.weight.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心
 *
 */
public class  MessageListActivity extends Activity implements MessageListAdapter.OnDeleteMsgLister,
        AdapterView.OnItemClickListener , HttpUtilHelper.HttpUtilHelperCallback{

    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;

    @ViewInject(R.id.ll_msg_list_error)
    private LinearLayout ll_msg_list_error;
    @ViewInject(R.id.lv_message_list)
    private PullToRefreshListView lv_message_list;
    /**
     * Backing list owned by this screen and handed to the adapter, so changes here show up only
     * after adapter.notifyDataSetChanged().
     */
    private List<MessageEntity> messageEntities = new ArrayList<MessageEntity>();
    private MessageListAdapter adapter;
    /**
     * Created on the first row tap and reused afterwards; its msgId extra is overwritten on each
     * tap.
     */
    private Intent intent;


    /**
     * Page size sent with every list request; with total 23, pages 1, 2 and 3 hold 10, 10 and 3
     * messages.
     */
    private final int rows = 10;
    /**
     * Always at least 1. Pull-down resets it to 1, pull-up increments it before the request, and a
     * failed load steps it back.
     */
    private int page = 1; //页数
    private HttpUtilHelper helper;
    private LoadingDialog loadingDialog;
    private PullToRefreshBase.OnRefreshListener2<ListView> oListener2_active;
    /**
     * Adapter index of the most recent delete request, read when the tag-2 reply arrives.
     */
    private int deleteItem;

    /**
     * Registers this screen with MyApplication and then builds the views; initView depends on the
     * layout already being set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messge_list);
        MyApplication.addActivity(this);
        initView();
    }

    private void initView() {
        ViewUtils.inject(this);
        tv_title_name.setText("消息中心");

        helper = new HttpUtilHelper(this, this);
        loadingDialog = new LoadingDialog(this);
        adapter = new MessageListAdapter(messageEntities, this,this);
        lv_message_list.setAdapter(adapter);
        lv_message_list.setOnItemClickListener(this);

        // First page is requested before the refresh listener is attached, so the initial load
        // does not go through the pull handlers.
        getMessageList(Utils.getUserID(this), rows, page);

        oListener2_active=new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 makes successCallback clear the old entries before adding
                // the fresh ones.
                page = 1;
                getMessageList(Utils.getUserID(MessageListActivity.this), rows, page);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the call; errorCallback and a failed reply decrement it, so a
                // failed page 3 leaves page at 2 and the next pull-up retries page 3.
                page++;
                getMessageList(Utils.getUserID(MessageListActivity.this), rows, page);
            }
        };
        lv_message_list.setOnRefreshListener(oListener2_active);
    }
    /**
     * Only the title back button is handled; any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                finish();
                break;
        }

    }

    @Override
    //删除消息按钮事件
    public void onDeleteMsg(int position) {

        Utils.logCat("删除消息===》"+position);
        deleteItem = position;
        // The adapter position is used directly as the index into messageEntities.
        deleteMessage(Utils.getUserID(MessageListActivity.this),  messageEntities.get(position).msgId);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Utils.logCat("msgId========>" + position);
        if (intent == null)
            intent = new Intent(MessageListActivity.this, MessagActivity.class);
        // Row position is shifted down by one before indexing, so the row at position 1 maps to
        // messageEntities.get(0).
        intent.putExtra("msgId", messageEntities.get(position - 1).msgId);
        startActivity(intent);
        // Marks the message read locally only, without a server call; the next page-1 reload
        // replaces it with whatever the server returns.
        messageEntities.get(position - 1).bIsRead = true;
        adapter.notifyDataSetChanged();
    }
    /**
     * 获取消息列表
     * @param loginbusinessId 登陆者ID
     * @param rows 每页条数
     * @param page 当前页
             */
        private void getMessageList(String loginbusinessId, int rows, int page){
            try {
                RequestParams params = new RequestParams(HTTP.UTF_8);
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("rows", rows);
                jsonParam.put("page", page);

                JSONObject json = new JSONObject();
                json.put("method", "business.message.get.list");
                json.put("appkey", "YOUR_APP_KEY");
                json.put("timestamp", Utils.getTimestamp());
                json.put("noncestr", Utils.getRandomString(10));
                json.put("loginbusinessId", loginbusinessId);
                json.put("param", jsonParam);

                // The sign source is captured before the signature is added, so the signature
                // covers every other field but not itself.
                String strSignSource = json.toString();
                json.put("signature", Utils.buildSign(strSignSource));
                // The request body is built from the pre-signature text after it goes through
                // Utils.setSign.
                StringEntity se = new StringEntity(Utils.setSign(strSignSource), HTTP.UTF_8);
                params.setBodyEntity(se);
                params.setContentType("application/json");
                loadingDialog.show();
                // Tag 1 routes the reply to the list branch of successCallback and errorCallback.
                helper.doCommandHttpJson(params, 1);
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }

        private void deleteMessage(String loginbusinessId,String msgId){
            try {
                RequestParams params = new RequestParams(HTTP.UTF_8);

                JSONObject json = new JSONObject();
                json.put("method", "business.message.delete");
                json.put("appkey", "YOUR_APP_KEY");
                json.put("timestamp", Utils.getTimestamp());
                json.put("noncestr", Utils.getRandomString(10));
                json.put("msgId",msgId);
                json.put("loginbusinessId", loginbusinessId);

                String strSignSource = json.toString();
                json.put("signature", Utils.buildSign(strSignSource));
                StringEntity se = new StringEntity(Utils.setSign(strSignSource), HTTP.UTF_8);
                params.setBodyEntity(se);
                params.setContentType("application/json");
                loadingDialog.show();
                // Tag 2 routes the reply to the delete branch, which removes the row at
                // deleteItem.
                helper.doCommandHttpJson(params, 2);
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }

        }


    @Override
    public void successCallback(int tag, String result) {
        try {
            // The refresh spinner and dialog are closed before parsing, so they close even when
            // parsing throws and control moves to errorCallback.
            lv_message_list.onRefreshComplete();
            loadingDialog.dismiss();
            JSONObject json = new JSONObject(result);
            switch (tag) {
                case 1:
                    if (json.getBoolean("success")) {
                        JSONObject jdata = json.getJSONObject("data");
                        JSONArray jarr = jdata.getJSONArray("data");
                        // Only page 1 replaces the list; later pages append to what is already
                        // there.
                        if (page == 1) {
                            messageEntities.clear();
                        }
                        for (int i = 0; i < jarr.length(); i++) {
                            MessageEntity entity = UtilJSONHelper.getSingleBean(jarr
                                    .getString(i), MessageEntity.class);
                            messageEntities.add(entity);
                        }
                        // When the loaded count reaches the server total, pull-up is turned off.
                        // With total 23, the mode stays BOTH after 10 and 20 items and switches to
                        // PULL_FROM_START at 23.
                        if (messageEntities.size() == json.getJSONObject("data")
                                .getInt("total")) {
                            lv_message_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            lv_message_list.setMode(PullToRefreshBase.Mode.BOTH);

                        }
                    } else {
                        // A rejected page request undoes the increment made by onPullUpToRefresh.
                        if (page > 1) page--;
                        Utils.showToast(this, json.getString("message"));
                    }
                    // Runs after both success and rejection, so an empty list always shows the
                    // error layout in place of the list.
                    if (messageEntities.size() == 0) {
                        ll_msg_list_error.setVisibility(View.VISIBLE);
                        lv_message_list.setVisibility(View.GONE);
                    } else {
                        adapter.notifyDataSetChanged();
                        ll_msg_list_error.setVisibility(View.GONE);
                        lv_message_list.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    if (json.getBoolean("success")) {
                        // The row is removed only after the server confirms the delete; on
                        // rejection the list is left unchanged.
                        messageEntities.remove(deleteItem);
                        adapter.notifyDataSetChanged();
                    }else {
                        Utils.showToast(this, json.getString("message"));
                    }
                    break;


            }
        } catch (Exception e) {
            // Any parse failure, such as a missing success or data key, is handled as a failed
            // request for the same tag, which for tag 1 also rolls the page back.
            errorCallback(tag);
        }
    }

    @Override
    public void errorCallback(int tag) {
        loadingDialog.dismiss();
        // Only list loads touch page and the refresh state; a failed delete only shows a toast.
        if (tag == 1) {
            if (page > 1) page--;
            lv_message_list.onRefreshComplete();
            Utils.showToast(MessageListActivity.this, "获取数据失败");
        }else if (tag==2)
            Utils.showToast(MessageListActivity.this, "删除消息失败");
    }

}
