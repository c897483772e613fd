/*
 * Shows one order's full details and lets the user act on it, either confirming in-store
 * consumption or sending the order. Each onResume maps the launch "type" to a request tag (1 for
 * in-store, 2 for delivery) and asks the server for the order, while a button press may send a
 * tag-3 "send goods" request. Every request goes through the shared HttpUtilHelper, which answers
 * in successCallback or errorCallback with the same tag. Detail responses fill goodEntities, which
 * the list adapter shares, and then setViewValues, which sets texts and hides rows by send type
 * and order state.
 */
package com.ixsario.zd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.adapter.TuiKuanGoodAdapter;
import com.ixsario.zd.command.MyApplication;
import com.ixsario.zd.entity.OrderEntity;
import com.ixsario.zd.entity.OrderGoodEntity;
import com.ixsario.zd.util.HttpUtilHelper;
import com.ixsario.zd.util.UtilJSONHelper;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.LoadingDialog;
import com.ixsario.zd.weight.NoScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity implements
		HttpUtilHelper.HttpUtilHelperCallback
{
	@ViewInject(R.id.tv_ddxq_userName)
	private TextView tv_ddxq_userName;
	@ViewInject(R.id.tv_ddxq_userPhone)
	private TextView tv_ddxq_userPhone;
	@ViewInject(R.id.tv_ddxq_address)
	private TextView tv_ddxq_address;
	@ViewInject(R.id.ll_ddxq_address)
	private LinearLayout ll_ddxq_address;
	@ViewInject(R.id.tv_ddxq_xffs)
	private TextView tv_ddxq_xffs;
	@ViewInject(R.id.tv_ddxq_xTime)
	private TextView tv_ddxq_xTime;
	@ViewInject(R.id.tv_ddxq_ordernum)
	private TextView tv_ddxq_ordernum;
	@ViewInject(R.id.tv_ddxq_ordertype)
	private TextView tv_ddxq_ordertype;
	@ViewInject(R.id.nslv_ddxq_goods)
	private NoScrollListView nslv_ddxq_goods;
	@ViewInject(R.id.tv_ddxq_allmoney)
	private TextView tv_ddxq_allmoney;
	@ViewInject(R.id.tv_ddxq_yf)
	private TextView tv_ddxq_yf;
	@ViewInject(R.id.tv_ddxq_yhqdk)
	private TextView tv_ddxq_yhqdk;
	@ViewInject(R.id.tv_ddxq_sfje)
	private TextView tv_ddxq_sfje;
	@ViewInject(R.id.tv_ddxq_zsjf)
	private TextView tv_ddxq_zsjf;
	@ViewInject(R.id.tv_ddxq_paytype)
	private TextView tv_ddxq_paytype;
	@ViewInject(R.id.tv_ddxq_bz)
	private TextView tv_ddxq_bz;
	@ViewInject(R.id.rl_ddxq_yf)
	private RelativeLayout rl_ddxq_yf;
	@ViewInject(R.id.rl_ddxq_fhtime)
	private RelativeLayout rl_ddxq_fhtime;
	@ViewInject(R.id.rl_ddxq_shtime)
	private RelativeLayout rl_ddxq_shtime;
	@ViewInject(R.id.rl_ddxq_xfsj)
	private RelativeLayout rl_ddxq_xfsj;
	@ViewInject(R.id.tv_ddxq_fhsj)
	private TextView tv_ddxq_fhsj;
	@ViewInject(R.id.tv_ddxq_shsj)
	private TextView tv_ddxq_shsj;
	@ViewInject(R.id.tv_ddxq_xfsj)
	private TextView tv_ddxq_xfsj;
	@ViewInject(R.id.btn_ddxq_commint)
	private Button btn_ddxq_commint;
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	/**
	 * Static, so all instances share it, and each initView replaces it; callbacks go to the
	 * activity that created it last.
	 */
	private static HttpUtilHelper helper;
	private List<OrderGoodEntity> goodEntities = new ArrayList<OrderGoodEntity>();
	/**
	 * 1为我的消费 2为配送待发货 3为配送带接收
	 */
	private int type = 1;
	private OrderEntity orderEntity;
	/**
	 * Static like helper; shown before each request and dismissed in both callbacks or when
	 * building the request throws.
	 */
	private static LoadingDialog loadingDialog;
	private String sId;
	/**
	 * The field default is -1, but initView reads the extra with default 0, so a missing extra
	 * counts as in-store for type 4.
	 */
	private int iSendType = -1;
	private TuiKuanGoodAdapter adapter;
	
	/**
	 * Registers this activity with MyApplication before the views are set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		MyApplication.addActivity(this);
		initView();
	}

	/**
	 * Refetches the order on every resume, so returning from OrderXiaoFeiActivity shows the
	 * updated state.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		viewVisibility(type);
	}

	/**
	 * Injection must run before any view field is used; the adapter wraps goodEntities itself, so
	 * later changes to that list only need notifyDataSetChanged.
	 */
	private void initView()
	{
		ViewUtils.inject(this);
		helper = new HttpUtilHelper(this, this);
		loadingDialog = new LoadingDialog(this);
		type = getIntent().getIntExtra("type", 1);
		sId = getIntent().getStringExtra("sId");
		iSendType = getIntent().getIntExtra("iSendType", 0);
		tv_title_name.setText("订单详情");
	    adapter = new TuiKuanGoodAdapter(this, goodEntities);
	    nslv_ddxq_goods.setAdapter(adapter);
	}

	/**
	 * A null order leaves every view unchanged. Rows are only hidden or shown in some states and
	 * never reset, and a field that is null or empty becomes "" before it is shown.
	 */
	private void setViewValues(OrderEntity orderEntity)
	{
		if (orderEntity != null)
		{
			tv_ddxq_userName
					.setText(Utils.isEmpty(orderEntity.sReceiverName) ? ""
							: orderEntity.sReceiverName);
			tv_ddxq_userPhone
					.setText(Utils.isEmpty(orderEntity.sReceiverPhone) ? ""
							: orderEntity.sReceiverPhone);
			tv_ddxq_address
					.setText(Utils.isEmpty(orderEntity.sReceiverAddress) ? ""
							: orderEntity.sReceiverAddress);
			tv_ddxq_xTime.setText(orderEntity.dBookTime);
			tv_ddxq_ordernum.setText(orderEntity.sOrderNo);
			// A send type of 0 means in-store; any other value takes the delivery branch.
			if (orderEntity.iSendType == 0)
			{
				tv_ddxq_xffs.setText("到店消费");
				if (orderEntity.iOrderState == 0)
				{
					tv_ddxq_ordertype.setText("待付款");
				}
				else if (orderEntity.iOrderState == 1)
				{
					tv_ddxq_ordertype.setText("待消费");
					// In-store orders have no delivery address, freight or ship and receive times,
					// so those rows are hidden.
					ll_ddxq_address.setVisibility(View.GONE);
					rl_ddxq_yf.setVisibility(View.GONE);
					rl_ddxq_fhtime.setVisibility(View.GONE);
					rl_ddxq_shtime.setVisibility(View.GONE);
					rl_ddxq_xfsj.setVisibility(View.GONE);
				}
				else if (orderEntity.iOrderState == 2)
				{
					tv_ddxq_ordertype.setText("待收货");
				}
				else if (orderEntity.iOrderState == 3)
				{
					tv_ddxq_ordertype.setText("已完成");
					ll_ddxq_address.setVisibility(View.GONE);
					rl_ddxq_yf.setVisibility(View.GONE);
					rl_ddxq_fhtime.setVisibility(View.GONE);
					rl_ddxq_shtime.setVisibility(View.GONE);
					// Only the consumption-time row is shown, and the button is hidden because the
					// order is already complete.
					rl_ddxq_xfsj.setVisibility(View.VISIBLE);
					btn_ddxq_commint.setVisibility(View.GONE);
				}
				else if (orderEntity.iOrderState == 4)
				{
					tv_ddxq_ordertype.setText("已取消");
				}
			}
			else
			{
				tv_ddxq_xffs.setText("店家配送");
				if (orderEntity.iOrderState == 0)
				{
					tv_ddxq_ordertype.setText("待付款");
				}
				else if (orderEntity.iOrderState == 1)
				{
					tv_ddxq_ordertype.setText("待发货");
				}
				else if (orderEntity.iOrderState == 2)
				{
					tv_ddxq_ordertype.setText("待收货");
					// A delivery order that is awaiting receipt or finished has nothing left to
					// send, so the action button is hidden.
					btn_ddxq_commint.setVisibility(View.GONE);
				}
				else if (orderEntity.iOrderState == 3)
				{
					tv_ddxq_ordertype.setText("已完成");
					btn_ddxq_commint.setVisibility(View.GONE);
				}
				else if (orderEntity.iOrderState == 4)
				{
					tv_ddxq_ordertype.setText("已取消");
				}
			}
			// Amounts are formatted by Utils.formatMoney and prefixed with the yuan sign.
			tv_ddxq_allmoney.setText("¥"
					+ Utils.formatMoney(orderEntity.dGoodsTotalPrice));
			tv_ddxq_yf.setText("¥"
					+ Utils.formatMoney(orderEntity.dTotalFreightPrice));
			tv_ddxq_yhqdk.setText("¥"
					+ Utils.formatMoney(orderEntity.dDiscountCouponsPrice));
			tv_ddxq_sfje.setText("¥"
					+ Utils.formatMoney(orderEntity.dOrderPrice));
			tv_ddxq_zsjf.setText(orderEntity.dPresentIntegral);
			// Pay type "0", "1" and "2" each have a label; any other non-empty value falls through
			// to the points-payment label.
			if (Utils.isEmpty(orderEntity.iPayType))
			{
				tv_ddxq_paytype.setText("");
			}
			else if (orderEntity.iPayType.equals("0"))
			{
				tv_ddxq_paytype.setText("银联支付");
			}
			else if (orderEntity.iPayType.equals("1"))
			{
				tv_ddxq_paytype.setText("微信支付");
			}
			else if (orderEntity.iPayType.equals("2"))
			{
				tv_ddxq_paytype.setText("支付宝支付");
			}
			else
			{
				tv_ddxq_paytype.setText("积分支付");
			}
			tv_ddxq_bz
					.setText(Utils.isEmpty(orderEntity.sBookRemark) ? ""
							: orderEntity.sBookRemark);
			// The consumption-time and receive-time rows both show sReceiverTime.
			tv_ddxq_xfsj
					.setText(Utils.isEmpty(orderEntity.sReceiverTime) ? ""
							: orderEntity.sReceiverTime);
			tv_ddxq_fhsj
					.setText(Utils.isEmpty(orderEntity.dDeliveryTime) ? ""
							: orderEntity.dDeliveryTime);
			tv_ddxq_shsj
					.setText(Utils.isEmpty(orderEntity.sReceiverTime) ? ""
							: orderEntity.sReceiverTime);
		}
	}

	/**
	 * Dispatches on the clicked view id. The action button opens OrderXiaoFeiActivity for type 1,
	 * and any other type sends the order.
	 */
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_ddxq_commint:
			if (type == 1)
			{
				startActivity(new Intent(this, OrderXiaoFeiActivity.class)
						.putExtra("sId", sId));
			}
			else
			{
				sendOrderAction(sId);
			}
			break;
		case R.id.ll_title_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Picks the request tag from type. For example, type 3 sets provisional labels and requests
	 * with tag 2, and type 4 with iSendType 1 also uses tag 2. Any type other than 1 to 4 sends no
	 * request.
	 */
	private void viewVisibility(int type)
	{
		switch (type)
		{
		case 1:
			tv_ddxq_xffs.setText("到店消费");
			btn_ddxq_commint.setText("确认消费");
			getOrderDetail(sId, 1);
			break;
		case 2:
			tv_ddxq_xffs.setText("店家配送");
			tv_ddxq_ordertype.setText("待发货");
			getOrderDetail(sId, 2);
			break;
		case 3:
			tv_ddxq_xffs.setText("店家配送");
			tv_ddxq_ordertype.setText("待收货");
			getOrderDetail(sId, 2);
			break;
		case 4:
			if (iSendType == 0)
			{
				getOrderDetail(sId, 1);
			}
			else
			{
				getOrderDetail(sId, 2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The tag chooses how the reply is handled but does not change the request, which asks for the
	 * order whose id is sId.
	 */
	private void getOrderDetail(String sId, int tag)
	{
		try
		{
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "business.get.order.detail");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sId", sId);
			// The signature is built from the JSON text captured before the "signature" field is
			// added, and the body is made from that same text by Utils.setSign.
			String strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));
			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),
					"UTF-8"));
			params.setContentType("application/json");
			// The dialog is shown only after the body is built, so a failure while building
			// dismisses a dialog that was never shown.
			loadingDialog.show();
			helper.doCommandHttpJson(params, tag);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	/**
	 * Same signed request layout as getOrderDetail, with the send-goods method, and the reply is
	 * handled as tag 3.
	 */
	private void sendOrderAction(String sId)
	{
		try
		{
			RequestParams params = new RequestParams("UTF-8");
			JSONObject object = new JSONObject();
			object.put("method", "business.order.send.goods");
			object.put("appkey", "YOUR_APP_KEY");
			object.put("timestamp", Utils.getTimestamp());
			object.put("noncestr", Utils.getRandomString(10));
			object.put("sId", sId);
			String strSign = object.toString();
			object.put("signature", Utils.buildSign(strSign));
			params.setBodyEntity(new StringEntity(Utils.setSign(strSign),
					"UTF-8"));
			params.setContentType("application/json");
			loadingDialog.show();
			helper.doCommandHttpJson(params, 3);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			loadingDialog.dismiss();
		}
	}

	/**
	 * Tags 1 and 2 are handled the same way. Any parse failure, such as a missing key or a
	 * non-JSON reply, lands in the catch and shows the failure toast for that tag.
	 */
	@Override
	public void successCallback(int tag, String result)
	{
		try
		{
			loadingDialog.dismiss();
			JSONObject object = new JSONObject(result);
			switch (tag)
			{
			case 1:
				if (object.getBoolean("success"))
				{
					orderEntity = UtilJSONHelper.getSingleBean(
							object.getJSONObject("data").getString("order"),
							OrderEntity.class);
					// The server field sReceiveTime is copied into sReceiverTime only when it is
					// non-empty. If the key is absent, getString throws and the whole detail load
					// counts as failed.
					if (!Utils.isEmpty(object.getJSONObject("data")
							.getJSONObject("order").getString("sReceiveTime")))
					{
						orderEntity.sReceiverTime = object.getJSONObject(
								"data").getJSONObject("order")
								.getString("sReceiveTime");
					}
					JSONArray array = object.getJSONObject("data")
							.getJSONArray("orderDetail");
					// The list is cleared before it is refilled, so a refetch on resume replaces
					// the goods instead of adding duplicates.
					goodEntities.clear();
					for (int i = 0; i < array.length(); i++)
					{
						goodEntities.add(UtilJSONHelper
								.getSingleBean(array.getString(i),
										OrderGoodEntity.class));
					}
					adapter.notifyDataSetChanged();
					setViewValues(orderEntity);
				}
				else
				{
					Utils.showToast(this, object.getString("message"));
				}
				break;
			case 2:
				if (object.getBoolean("success"))
				{
					orderEntity = UtilJSONHelper.getSingleBean(
							object.getJSONObject("data").getString("order"),
							OrderEntity.class);
					if (!Utils.isEmpty(object.getJSONObject("data")
							.getJSONObject("order").getString("sReceiveTime")))
					{
						orderEntity.sReceiverTime = object.getJSONObject(
								"data").getJSONObject("order")
								.getString("sReceiveTime");
					}
					JSONArray array = object.getJSONObject("data")
							.getJSONArray("orderDetail");
					goodEntities.clear();
					for (int i = 0; i < array.length(); i++)
					{
						goodEntities.add(UtilJSONHelper
								.getSingleBean(array.getString(i),
										OrderGoodEntity.class));
					}
					adapter.notifyDataSetChanged();
					setViewValues(orderEntity);
				}
				else
				{
					Utils.showToast(this, object.getString("message"));
				}
				break;
			// The server message is shown whether or not the request succeeded.
			case 3:
				Utils.showToast(this, object.getString("message"));
				if (object.getBoolean("success"))
				{
					// On success, the order list is refreshed through OrderListManagerActivity's
					// static method before this screen closes.
					OrderListManagerActivity.getOrderList(Utils
							.getUserID(this), 1, 2, 10, 1);
					this.finish();
				}
				break;
			default:
				break;
			}
		}
		catch (Exception e)
		{
			// The dialog was already dismissed at the top of the try block, so only the toast is
			// needed here.
			switch (tag)
			{
			case 1:
			case 2:
				Utils.showToast(this, "获取订单详情失败");
				break;
			case 3:
				Utils.showToast(this, "操作失败");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Called when the request itself fails, so the reply text is never parsed and the toast
	 * depends only on the tag.
	 */
	@Override
	public void errorCallback(int tag)
	{
		loadingDialog.dismiss();
		switch (tag)
		{
		case 1:
		case 2:
			Utils.showToast(this, "获取订单详情失败");
			break;
		case 3:
			Utils.showToast(this, "操作失败");
			break;
		default:
			break;
		}
	}
}
