/*
 * Lists withdrawal records: each row's title comes from the withdrawal channel code and its status
 * line from the review state code, followed by the creation time and the withdrawn amount
 * formatted by Utils.formatMoney. Both codes end in a catch-all branch, so an unknown channel
 * value reads as bank card and an unknown state as completed.
 */
package com.ixsario.zd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.entity.TiXianRecordEntity;
import com.ixsario.zd.util.Utils;

import java.util.List;

public class TiXianAdapter extends BaseAdapter{
	
	private List<TiXianRecordEntity> recordEntities;
	
	private Context context;
	
	public TiXianAdapter(Context context,List<TiXianRecordEntity> recordEntities) {
		this.context=context;
		this.recordEntities=recordEntities;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so getView never indexes it.
		return recordEntities!=null?recordEntities.size():0;
	}

	@Override
	public Object getItem(int position) {
		return recordEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		
		ViewHolder holder;
		// Child views are looked up once per inflated row and kept in its tag for reuse when the
		// row is recycled.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_tixian, null);
			holder.item_tixian_title=(TextView) convertView.findViewById(R.id.item_tixian_title);
			holder.item_tixian_type=(TextView) convertView.findViewById(R.id.item_tixian_type);
			holder.item_tixian_time=(TextView) convertView.findViewById(R.id.item_tixian_time);
			holder.item_tixian_money=(TextView) convertView.findViewById(R.id.item_tixian_money);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		//0--支付宝  1--微信   其他--银行卡
		if(recordEntities.get(position).sDrawWay==0){
			holder.item_tixian_title.setText("支付宝提现");
		}else if(recordEntities.get(position).sDrawWay==1){
			holder.item_tixian_title.setText("微信提现");
		}else{
			holder.item_tixian_title.setText("银行卡提现");
		}
		//0-待审核  1-通过  2-拒绝  其他-已完成
		if(recordEntities.get(position).iState==0){
			holder.item_tixian_type.setText("待审核");
		}else if(recordEntities.get(position).iState==1){
			holder.item_tixian_type.setText("已通过");
		}else if(recordEntities.get(position).iState==2){
			holder.item_tixian_type.setText("已拒绝");
		}else{
			holder.item_tixian_type.setText("已完成");
		}
 		// Every text view is set on each bind, so a recycled row shows nothing from the record it
 		// held before.
 		holder.item_tixian_time.setText(recordEntities.get(position).dCreatTime);
		// The amount is printed as formatted, with no sign prefix and no colour change.
		holder.item_tixian_money.setText(Utils.formatMoney(recordEntities.get(position).iDrawIntegral));
		return convertView;
	}

	class ViewHolder{
		TextView item_tixian_title,item_tixian_type,item_tixian_time,item_tixian_money;
	}
}
