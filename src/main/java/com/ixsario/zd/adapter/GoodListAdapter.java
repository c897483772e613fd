/*
 * Lists GoodEntity items as item_goodlist rows, reusing inflated rows through a ViewHolder in the
 * view tag. Each bind sets a shelf status label from iShelvesState and a promotion badge from
 * iActivityWay. It also sets the goods name and the selection icon's state, and loads the goods
 * image through Glide with img_default as placeholder and error image.
 */
package com.ixsario.zd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.zd.R;
import com.ixsario.zd.entity.GoodEntity;

import java.util.List;

public class GoodListAdapter extends BaseAdapter
{
	private Context context;
	private List<GoodEntity> goodEntities;
	public GoodListAdapter(Context context,List<GoodEntity> goodEntities) {
		this.context=context;
		this.goodEntities=goodEntities;
		
	}
	@Override
    public int getCount() {
	    // A null list counts as empty and yields zero rows.
	    return goodEntities!=null?goodEntities.size():0;
    }
 
	@Override
    public Object getItem(int position) {
		return goodEntities.get(position);
    }
 
	@Override
    public long getItemId(int position) {
	    return position;
    }
  
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// The layout is inflated and its five child views are looked up only for a new row;
		// recycled rows reuse the cached holder.
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_goodlist, null);
			holder.tv_item_allgood_name=(TextView)convertView.findViewById(R.id.tv_item_allgood_name);
			holder.tv_item_allgood_type=(TextView)convertView.findViewById(R.id.tv_item_allgood_type);
			holder.iv_item_allgood_isslect=(ImageView)convertView.findViewById(R.id.iv_item_allgood_isslect);
			holder.iv_item_allgood_icon=(ImageView)convertView.findViewById(R.id.iv_item_allgood_icon);
			holder.iv_item_allgood_cx=(ImageView)convertView.findViewById(R.id.iv_item_allgood_cx);
			convertView.setTag(holder);
			
		} else {
			holder=(ViewHolder)convertView.getTag();
			
		}
		// Only iShelvesState 1 shows the on-shelf label; every other value, including 0 and
		// unknown codes, shows the off-shelf label.
		if (goodEntities.get(position).iShelvesState==1) {
			holder.tv_item_allgood_type.setText("状态：上架");
		} else {
			holder.tv_item_allgood_type.setText("状态：下架");
		}
		
		// Way 0 makes the badge INVISIBLE while keeping its space; 1 shows img_cx, and any other
		// value, including 2 or a negative code, shows img_mj.
		if (goodEntities.get(position).iActivityWay==0) {
			holder.iv_item_allgood_cx.setVisibility(View.INVISIBLE);
		} else if (goodEntities.get(position).iActivityWay==1) {
			holder.iv_item_allgood_cx.setImageResource(R.drawable.img_cx);
			holder.iv_item_allgood_cx.setVisibility(View.VISIBLE);
		} else {
			holder.iv_item_allgood_cx.setImageResource(R.drawable.img_mj);
			holder.iv_item_allgood_cx.setVisibility(View.VISIBLE);
		}
		holder.tv_item_allgood_name.setText(goodEntities.get(position).sGoodsName);
		// The selected state lets a state-list drawable show the item as ticked or unticked.
		holder.iv_item_allgood_isslect.setSelected(goodEntities.get(position).isSelect);
		
		// img_default is shown while loading and when the image URL fails to load.
		Glide.with(context)
		.load(goodEntities.get(position).sGoodsADImg)
		.placeholder(R.drawable.img_default)
		.error(R.drawable.img_default)
		.into(holder.iv_item_allgood_icon);
		
		return convertView;
    }
	class ViewHolder {
		TextView tv_item_allgood_name;
		TextView tv_item_allgood_type;
		ImageView iv_item_allgood_isslect;
		ImageView iv_item_allgood_icon;
		ImageView iv_item_allgood_cx;
    }


}
