/*
 * Binds a list of orders to rows that each show the order number, delivery mode, buyer phone,
 * creation time and total, plus a nested non-scrolling list of the order's goods rendered by
 * TuiKuanGoodAdapter. getView reuses or inflates a row, then action fills it and wires its clicks.
 * Every click is forwarded to the OnOrderManagerActionLister given to the constructor, identified
 * by the row position. The orderType fixed at construction decides whether rows show their action
 * button.
 */
package com.ixsario.zd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.entity.OrderEntity;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.NoScrollListView;

import java.util.List;

public class OrderManagerAdapter extends BaseAdapter{

	private List<OrderEntity> orderEntities;
	private Context context;
	
	private int orderType;
	
	private OnOrderManagerActionLister onOrderActionLister;
	
	public OrderManagerAdapter(Context context,List<OrderEntity> orderEntities,OnOrderManagerActionLister onOrderActionLister,int orderType) {
		this.orderEntities=orderEntities;
		this.context=context;
		this.orderType=orderType;
		this.onOrderActionLister=onOrderActionLister;
	}
	@Override
	public int getCount() {
		// A null list is reported as zero rows, so getView and action are never asked for a
		// position in it.
		return orderEntities!=null?orderEntities.size():0;
	}

	@Override
	public Object getItem(int position) {
		return orderEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		
		// The holder caches the row's child views in the row's tag, so findViewById runs only when
		// a row is first inflated and recycled rows reuse those lookups.
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_order_manager, null);
			holder.tv_item_o_ordernum=(TextView) convertView.findViewById(R.id.tv_item_o_ordernum); //订单号
			holder.tv_item_o_type=(TextView) convertView.findViewById(R.id.tv_item_o_type);          //派送方式
			holder.tv_item_o_phone=(TextView) convertView.findViewById(R.id.tv_item_o_phone);        //用户手机号
			holder.tv_item_o_time=(TextView) convertView.findViewById(R.id.tv_item_o_time);          //下单时间
			holder.tv_item_o_allmoney=(TextView) convertView.findViewById(R.id.tv_item_o_allmoney);  //总价	
			holder.btn_item_o_qrxf=(Button) convertView.findViewById(R.id.btn_item_o_qrxf); 
			holder.nslv_o_goods=(NoScrollListView) convertView.findViewById(R.id.nslv_o_goods);
			holder.item_ddxq=(LinearLayout) convertView.findViewById(R.id.item_ddxq);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		action(holder,position);
		// A fresh goods adapter is built on every bind, so a recycled row's nested list always
		// shows the goods of the order now at this position; the field keeps only the most
		// recently bound one.
		adapter=new TuiKuanGoodAdapter(context,orderEntities.get(position).orderGoodEntities);
		holder.nslv_o_goods.setAdapter(adapter);
		return convertView;
	}
	private TuiKuanGoodAdapter adapter;
	/**
	 * Runs on every bind, recycled rows included, so each view state and listener is set again
	 * here; the listeners capture this call's position and replace the ones left over from the
	 * row's previous order.
	 */
	public void action(ViewHolder holder,final int position){
		// only order type 0 shows the action button
		if(orderType==0){
			holder.btn_item_o_qrxf.setVisibility(View.VISIBLE);
		}else if(orderType==2){
			holder.btn_item_o_qrxf.setVisibility(View.GONE);
		}else if(orderType==3){
			holder.btn_item_o_qrxf.setVisibility(View.GONE);
		}else if(orderType==4){
			holder.btn_item_o_qrxf.setVisibility(View.GONE);
		}
		// Delivery mode 0 reads as in-store consumption; every other value reads as shop delivery.
		if(orderEntities.get(position).iSendType==0){
			holder.tv_item_o_type.setText("到店消费");
		}else{
			holder.tv_item_o_type.setText("店家配送");
		}
		holder.tv_item_o_ordernum.setText("订单号:"+orderEntities.get(position).sOrderNo);
		holder.tv_item_o_phone.setText("手机号:"+orderEntities.get(position).sReceiverPhone);
		holder.tv_item_o_time.setText(orderEntities.get(position).dCreatTime);
		holder.tv_item_o_allmoney.setText("¥"+Utils.formatMoney(orderEntities.get(position).dOrderPrice));
		
		//点击事件
		holder.btn_item_o_qrxf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onOrderActionLister.onClickOrderManagerLister(position);
			}
		});
		holder.item_ddxq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onOrderActionLister.onItemClickOrderManagerLister(position);
			}
		});
		// Tapping any goods line in the nested list reports the outer order position, the same as
		// tapping the order body, so both reach the same item callback.
		holder.nslv_o_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int i, long l) {
				onOrderActionLister.onItemClickOrderManagerLister(position);
			}
		});
	}
	/**
	 * Taps on the action button arrive at onClickOrderManagerLister; taps on the order body or on
	 * any of its goods arrive at onItemClickOrderManagerLister.
	 */
	public interface OnOrderManagerActionLister{
		void onClickOrderManagerLister(int position);
		void onItemClickOrderManagerLister(int position);
	}
	class ViewHolder{
		TextView tv_item_o_ordernum,tv_item_o_type,tv_item_o_phone,tv_item_o_time,tv_item_o_allmoney;
		Button btn_item_o_qrxf;
		NoScrollListView nslv_o_goods;
		LinearLayout item_ddxq;
	}

}
