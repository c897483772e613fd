/*
 * Shows each ChongZhiRecordEntity as an item_chongzhi row holding its order number, creation time
 * and amount. Rows are reused through a ViewHolder stored in the view's tag, and the amount is
 * formatted by Utils.formatMoney.
 */
package com.ixsario.zd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.entity.ChongZhiRecordEntity;
import com.ixsario.zd.util.Utils;

import java.util.List;

public class ChongZhiAdapter extends BaseAdapter
{
	private Context context;
	private List<ChongZhiRecordEntity> recordEntities;
	
	public ChongZhiAdapter(Context context,List<ChongZhiRecordEntity> recordEntities) {
		this.context=context;
		this.recordEntities=recordEntities;		
	}
	@Override
    public int getCount() {
	    // A null list counts as empty and yields zero rows.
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
    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// The layout is inflated and its three text views are looked up only for a new row; a
		// recycled row supplies them from its tag.
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_chongzhi, null);
			holder.item_chongzhi_type=(TextView)convertView.findViewById(R.id.item_chongzhi_type);
			holder.item_chongzhi_time=(TextView)convertView.findViewById(R.id.item_chongzhi_time);
			holder.item_chongzhi_money=(TextView)convertView.findViewById(R.id.item_chongzhi_money);
			convertView.setTag(holder);
			
		} else {
			holder=(ViewHolder)convertView.getTag();
			
		}
		// The order number is shown after a fixed "订单号:" label.
		holder.item_chongzhi_type.setText("订单号:"+recordEntities.get(position).sOrderNo);
		holder.item_chongzhi_time.setText(recordEntities.get(position).dCreateTime);
		// The raw iIntegray value goes through Utils.formatMoney, so the shown format is whatever
		// that helper returns.
		holder.item_chongzhi_money.setText(Utils.formatMoney(recordEntities.get(position).iIntegray));
		
		
		return convertView;
    }
	class ViewHolder {
		TextView item_chongzhi_type;
		TextView item_chongzhi_time;
		TextView item_chongzhi_money;
	}


}
