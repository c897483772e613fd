/*
 * Lists balance or points change records: each row shows a title chosen from the record's iSource
 * code, the record's own source text beneath it, its creation time and its amount. Gains are drawn
 * in a pink accent with a leading plus and anything else in dark grey, with every amount passed
 * through Utils.formatMoney.
 */
package com.ixsario.zd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.entity.RecordEntity;
import com.ixsario.zd.util.Utils;

import java.util.List;

public class ShouZhiAdapter extends BaseAdapter{
	
	private List<RecordEntity> recordEntities;
	
	private Context context;
	
	public ShouZhiAdapter(Context context,List<RecordEntity> recordEntities) {
		this.context=context;
		this.recordEntities=recordEntities;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so getView is never called for it.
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
		// Child views are looked up once per inflated row and kept in its tag, so recycled rows
		// skip findViewById.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_shouzhi, null);
			holder.item_jifeng_title=(TextView) convertView.findViewById(R.id.item_jifeng_title);
			holder.item_jifeng_type=(TextView) convertView.findViewById(R.id.item_jifeng_type);
			holder.item_jifeng_time=(TextView) convertView.findViewById(R.id.item_jifeng_time);
			holder.item_jifeng_money=(TextView) convertView.findViewById(R.id.item_jifeng_money);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		
		// Every branch shows sSourceText as the subtitle, falling back to an empty string when
		// Utils.isEmpty reports it empty, so for codes 0 to 7 a recycled row never keeps the
		// previous record's subtitle.
		if(recordEntities.get(position).iSource==0){         //0--订单赠送  1--取消订单  2--退货  3--积分支付 4--充值 5--提现  6--平台赠送 7--商家赠送
			holder.item_jifeng_title.setText("订单赠送");
			holder.item_jifeng_type.setText(Utils.isEmpty(recordEntities.get(position).sSourceText)?"":recordEntities.get(position).sSourceText);
		}else if(recordEntities.get(position).iSource==1){
			holder.item_jifeng_title.setText("取消订单");
			holder.item_jifeng_type.setText(Utils.isEmpty(recordEntities.get(position).sSourceText)?"":recordEntities.get(position).sSourceText);
		}else if(recordEntities.get(position).iSource==2){
			holder.item_jifeng_title.setText("退货");
			holder.item_jifeng_type.setText(Utils.isEmpty(recordEntities.get(position).sSourceText)?"":recordEntities.get(position).sSourceText);
		}else if(recordEntities.get(position).iSource==3){
			holder.item_jifeng_title.setText("积分支付");
			holder.item_jifeng_type.setText(Utils.isEmpty(recordEntities.get(position).sSourceText)?"":recordEntities.get(position).sSourceText);
		}else if(recordEntities.get(position).iSource==4){
			holder.item_jifeng_title.setText("充值");
			holder.item_jifeng_type.setText(Utils.isEmpty(recordEntities.get(position).sSourceText)?"":recordEntities.get(position).sSourceText);
		}else if(recordEntities.get(position).iSource==5){
			holder.item_jifeng_title.setText("提现");
			holder.item_jifeng_type.setText(Utils.isEmpty(recordEntities.get(position).sSourceText)?"":recordEntities.get(position).sSourceText);
		}else if(recordEntities.get(position).iSource==6){
			holder.item_jifeng_title.setText("平台赠送");
			holder.item_jifeng_type.setText(Utils.isEmpty(recordEntities.get(position).sSourceText)?"":recordEntities.get(position).sSourceText);
		}else if(recordEntities.get(position).iSource==7){
			holder.item_jifeng_title.setText("商家赠送");
			holder.item_jifeng_type.setText(Utils.isEmpty(recordEntities.get(position).sSourceText)?"":recordEntities.get(position).sSourceText);
		}
		holder.item_jifeng_time.setText(recordEntities.get(position).dCreateTime);
		// Only a strictly positive amount gets the plus sign and accent colour; for example 12.5
		// shows as a plus followed by its formatted value in pink, while 0 and -3 take the grey
		// branch with no sign added.
		if(recordEntities.get(position).dOptionIntegral>0){
			// The colour literals are ARGB with a full alpha byte, so the amount text is drawn
			// opaque.
			holder.item_jifeng_money.setTextColor(0xffff86a1);
			holder.item_jifeng_money.setText("+"+Utils.formatMoney(recordEntities.get(position).dOptionIntegral));
		}else{
			holder.item_jifeng_money.setTextColor(0xff464646);
			holder.item_jifeng_money.setText(Utils.formatMoney(recordEntities.get(position).dOptionIntegral));
		}
		
		return convertView;
	}

	class ViewHolder{
		TextView item_jifeng_title,item_jifeng_type,item_jifeng_time,item_jifeng_money;
	}
}
