/*
 * Shows the merchant's customer comments in a paged pull-to-refresh list where rows can be ticked
 * one by one or all at once. The selected rows can then be marked as not needing a reply or handed
 * to a reply screen. getCommentList and commentNotReply post signed JSON requests with tags 1 and
 * 2, and successCallback and errorCallback branch on that tag. page, commentEntities and each
 * entity's isSelect flag are the shared state: refresh gestures set page, a list reply appends to
 * or replaces commentEntities, and the click handlers join the selected IDs into sId. When the
 * static isRefresh is true, onRestart reloads from page one.
 */
package com.ixsario.zd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.adapter.CommentListAdapter;
import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.entity.CommentEntity;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评价管理列表
 *
 */
public class CommentListActivity extends Activity implements HttpUtilHelper.HttpUtilHelperCallback{

    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.ll_commentlist_error)
    private LinearLayout ll_commentlist_error;
    @ViewInject(R.id.ll_commentlist_bottom)
    private LinearLayout ll_commentlist_bottom;
    @ViewInject(R.id.iv_commentlist_all)
    private ImageView iv_commentlist_all;
    @ViewInject(R.id.prsv_commentlist)
    private PullToRefreshListView prsv_commentlist;

    private PullToRefreshBase.OnRefreshListener2<ListView> oListener2_active;
    /**
     * Backs the adapter directly: it is changed in place and the adapter is notified, never
     * swapped for a new list.
     */
    private List<CommentEntity> commentEntities = new ArrayList<CommentEntity>();
    private CommentListAdapter adapter;
    private HttpUtilHelper helper;
    private LoadingDialog loadingDialog;
    /**
     * Static, so it is shared by every instance; this class reads it in onRestart but never
     * changes it.
     */
    public static boolean isRefresh = false;
    /**
     * Unsigned request string of the most recent call, overwritten by each request.
     */
    private String strSign;
    public int rows = 10;
    /**
     * One-based; pull-up raises it before the request, and a failed list request lowers it back so
     * the same page is tried again.
     */
    public int page = 1;
    /**
     * Comma-joined IDs of the selected comments, rebuilt by getSid before each use.
     */
    private String sId = "";
    private int totalNum = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentlist);
        MyApplication.addActivity(this);
        initView();
    }

    @Override protected void onRestart() {
        super.onRestart();
        // Returning to this screen resets page so the reply replaces the whole list instead of
        // appending to it.
        if (isRefresh){
            page = 1;
            getCommentList(Utils.getUserID(this), rows, page);
            Utils.logCat("评价管理刷新数据============>");
        }
    }

    private void initView() {
        ViewUtils.inject(this);
        tv_title_name.setText("评价管理");
        helper = new HttpUtilHelper(this, this);
        loadingDialog = new LoadingDialog(this);

        adapter = new CommentListAdapter(this, commentEntities);
        prsv_commentlist.setAdapter(adapter);

        oListener2_active = new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getCommentList(Utils.getUserID(CommentListActivity.this), rows, page);
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request so the reply can use page == 1 to choose between
                // replacing and appending.
                page = page + 1;
                getCommentList(Utils.getUserID(CommentListActivity.this), rows, page);
            }
        };

        prsv_commentlist.setOnRefreshListener(oListener2_active);

        prsv_commentlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one here: position 1 maps to entity 0.
                if (commentEntities.get(position-1).isSelect){
                    commentEntities.get(position-1).isSelect = false;
                }else {
                    commentEntities.get(position-1).isSelect = true;
                }

                // Adds one for each selected entry and subtracts one for each unselected one, so
                // the total equals the size only when every entry is selected; with 3 entries and
                // 2 selected it is 2 - 1 = 1.
                totalNum = 0;
                for (int i=0;i<commentEntities.size();i++){
                    if (commentEntities.get(i).isSelect){
                        totalNum = totalNum + 1;
                    }else {
                        totalNum = totalNum - 1;
                    }
                }
                if (totalNum==commentEntities.size()){
                    iv_commentlist_all.setSelected(true);
                }else {
                    iv_commentlist_all.setSelected(false);
                }
                adapter.notifyDataSetChanged();
            }
        });

        // First load, with page still at its initial 1.
        getCommentList(Utils.getUserID(this), rows, page);

    }

    public void onClick(View view){
        switch (view.getId()){
            case R.id.ll_title_back:
                finish();
                break;
            case R.id.ll_commentlist_all:
                // Toggles the select-all icon and copies its new state onto every loaded entry.
                if (iv_commentlist_all.isSelected()){
                    iv_commentlist_all.setSelected(false);
                    refreshList(false);
                }else {
                    iv_commentlist_all.setSelected(true);
                    refreshList(true);
                }
                break;
            case R.id.tv_commentlist_no:
                // Rebuilds sId from the current flags; an empty result means nothing is selected.
                getSid(commentEntities);
                if (Utils.isEmpty(sId)){
                    Utils.showToast(this, "请选择不回复的商品");
                }else {
                    commentNotReply(Utils.getUserID(this), sId);
                }

                break;
            case R.id.tv_commentlist_hf:
                getSid(commentEntities);
                if (Utils.isEmpty(sId)){
                    Utils.showToast(this, "请选择评价");
                }else {
                    // The comma-joined IDs travel to HuiFuActivity under the "sId" extra.
                    startActivity(new Intent(this, HuiFuActivity.class).putExtra("sId", sId));
                }
                break;
        }
    }

    private void refreshList(boolean b){
        for (int i=0;i<commentEntities.size();i++){
            commentEntities.get(i).isSelect = b;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取选中的sid字段
     *
     * @param commentEntities
     */
    private void getSid(List<CommentEntity> commentEntities){
        // Cleared first so IDs from an earlier selection never carry over.
        sId = "";
        for (int i=0;i<commentEntities.size();i++){
            if (commentEntities.get(i).isSelect){
                sId = sId + commentEntities.get(i).sId + ",";
            }
        }
        if (sId.length()>1){
            // For selected IDs a and b the loop yields "a,b,", and the trailing comma is cut to
            // leave "a,b".
            sId = sId.substring(0, sId.length()-1);
        }
    }

    /**
     * 拆分出string的图片值，填入各条评价的图片列表
     *
     * @param commentEntities
     */
    private List<CommentEntity> getCommentImg(List<CommentEntity> commentEntities){
       // Adds each comma-separated image name to the entity's own imgList, in place; the returned
       // list holds the same entity objects, and the caller relies only on that in-place change.
       List<CommentEntity> coEntities = new ArrayList<CommentEntity>();
        if (commentEntities==null || commentEntities.size()==0)return coEntities;
        String[] imgs;
        for (int i=0;i<commentEntities.size();i++){
            if (Utils.isEmpty(commentEntities.get(i).sCommentImg)){
                coEntities.add(commentEntities.get(i));
            }else {
                if (commentEntities.get(i).sCommentImg.contains(",")){
                    // "a.jpg,b.jpg" gives two entries; split drops trailing empty pieces, so
                    // "a.jpg," gives one.
                    imgs = commentEntities.get(i).sCommentImg.split(",");
                    for (int j=0;j<imgs.length;j++){
                        commentEntities.get(i).imgList.add(imgs[j]);
                    }
                    coEntities.add(commentEntities.get(i));
                }else {
                    // A value without a comma is added whole as the only image.
                    commentEntities.get(i).imgList.add(commentEntities.get(i).sCommentImg);
                    coEntities.add(commentEntities.get(i));
                }
            }

        }
        return coEntities;
    }

    //获取评论列表
    private void getCommentList(String loginbusinessId, int rows, int page){
        try {
            RequestParams params = new RequestParams("UTF-8");
            JSONObject objectParam = new JSONObject();

            // Paging values are nested under "param", while the login ID stays at the top level.
            objectParam.put("rows", rows);
            objectParam.put("page", page);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", "business.comment.get.list");
            jsonObject.put("appkey", "YOUR_APP_KEY");
            jsonObject.put("timestamp", Utils.getTimestamp());
            jsonObject.put("noncestr", Utils.getRandomString(10));
            jsonObject.put("loginbusinessId", loginbusinessId);
            jsonObject.put("param", objectParam);
            strSign = jsonObject.toString();
            jsonObject.put("signature", Utils.buildSign(strSign));

            params.setBodyEntity(new StringEntity(Utils.setSign(strSign), "UTF-8"));

            params.setContentType("application/json");
            loadingDialog.show();
            // Tag 1 routes the reply to the list-loading branch of both callbacks.
            helper.doCommandHttpJson(params, 1);
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }

    //不回复评论
    private void commentNotReply(String loginbusinessId, String sId){
        try {
            RequestParams params = new RequestParams("UTF-8");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", "business.comment.not.reply");
            jsonObject.put("appkey", "YOUR_APP_KEY");
            jsonObject.put("timestamp", Utils.getTimestamp());
            jsonObject.put("noncestr", Utils.getRandomString(10));
            jsonObject.put("loginbusinessId", loginbusinessId);
            // The comma-joined ID string is sent as a single top-level field.
            jsonObject.put("sId", sId);
            strSign = jsonObject.toString();
            jsonObject.put("signature", Utils.buildSign(strSign));

            params.setBodyEntity(new StringEntity(Utils.setSign(strSign), "UTF-8"));

            params.setContentType("application/json");
            loadingDialog.show();
            // Tag 2 routes the reply to the not-reply branch.
            helper.doCommandHttpJson(params, 2);
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }

    @Override public void successCallback(int tag, String result) {
        try {
            loadingDialog.dismiss();
            // Ends the pull gesture for every reply, including replies to the not-reply request.
            prsv_commentlist.onRefreshComplete();
            JSONObject object = new JSONObject(result);
            switch (tag){
                case 1:
                    if (object.getBoolean("success")) {
                        // Page one replaces the list, so pull-down and reload never duplicate
                        // rows.
                        if (page == 1){
                            commentEntities.clear();
                        }
                        // Marks where this page's rows start: with 10 loaded, page 2 adds rows 10
                        // to 19, and only subList(10, 20) gets its images split.
                        int start = commentEntities.size();
                        JSONArray dataarray = object.getJSONObject("data").getJSONArray("data");
                        for (int i=0;i<dataarray.length();i++){
                            commentEntities.add(UtilJSONHelper.getSingleBean(dataarray.getString(i), CommentEntity.class));
                        }
                        //只处理本页新加的评价，避免已加载的图片重复
                        getCommentImg(commentEntities.subList(start, commentEntities.size()));
                        adapter.notifyDataSetChanged();
                        // Pull-up stays enabled while fewer rows are loaded than the server's
                        // total: 20 of 25 allows both directions, while 25 of 25 allows only
                        // pull-down.
                        if (commentEntities.size()<object.getJSONObject("data").getInt("total")){
                            prsv_commentlist.setMode(PullToRefreshBase.Mode.BOTH);
                        }else {
                            prsv_commentlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        // Rolls back the raise made by pull-up so the next pull-up asks for the
                        // same page again.
                        if (page > 1) page--;
                        Utils.showToast(this, object.getString("message"));
                    }
                    break;
                case 2:
                    if (object.getBoolean("success")) {
                        // After comments are marked, the list reloads from page one; the new
                        // entities arrive unselected, which clears the old selection.
                        page = 1;
                        getCommentList(Utils.getUserID(this), rows, page);
                    } else {
                        Utils.showToast(this, object.getString("message"));
                    }
                    break;
            }

        }catch (Exception e){
            // Reached on an unparsable reply or a missing key; the message depends only on which
            // request the tag names.
            if (tag==1){
                Utils.showToast(this, "获取数据失败");
            }else {
                Utils.showToast(this, "操作失败");
            }
        }
        finally {
            // Runs after every reply: an empty list swaps the list and the bottom action bar for
            // the error view.
            if (commentEntities !=null && commentEntities.size()!=0){
                ll_commentlist_error.setVisibility(View.GONE);
                prsv_commentlist.setVisibility(View.VISIBLE);
                ll_commentlist_bottom.setVisibility(View.VISIBLE);
            }else {
                ll_commentlist_error.setVisibility(View.VISIBLE);
                prsv_commentlist.setVisibility(View.GONE);
                ll_commentlist_bottom.setVisibility(View.GONE);
            }
        }
    }

    @Override public void errorCallback(int tag) {
        // Ends the pull gesture and hides the dialog before the failure is reported, so the list
        // does not stay in a refreshing state.
        prsv_commentlist.onRefreshComplete();
        loadingDialog.dismiss();
        if (tag==1){
            // Same page rollback as a success=false list reply.
            if (page > 1) page--;
            Utils.showToast(this, "获取数据失败");
        }else {
            Utils.showToast(this, "操作失败");
        }
        // Switches between the list and the error view by whether any rows are loaded.
        if (commentEntities !=null && commentEntities.size()!=0){
            ll_commentlist_error.setVisibility(View.GONE);
            prsv_commentlist.setVisibility(View.VISIBLE);
        }else {
            ll_commentlist_error.setVisibility(View.VISIBLE);
            prsv_commentlist.setVisibility(View.GONE);
        }
    }
}
