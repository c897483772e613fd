/*
 * Binds a list of ActivityEntity records to list rows, inflating item_activity_manager only when
 * no recycled row is offered and caching its child views in a ViewHolder kept as the row's tag.
 * Each getView call turns the entity's numeric iActivityState and iActivityWay codes into a status
 * label and a badge image, loads the goods image through Glide, and copies isSelect onto the
 * selection icon. The adapter keeps the caller's list itself, so changes to that list appear only
 * after the list view is told to refresh, for example through notifyDataSetChanged.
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
import com.ixsario.zd.entity.ActivityEntity;

import java.util.List;

public class ActivityManagerAdapter extends BaseAdapter
{
	private Context context;
	private List<ActivityEntity> activityEntities;
	public ActivityManagerAdapter(Context context,List<ActivityEntity> activityEntities) {
		this.context=context;
		this.activityEntities=activityEntities;		
	}
	@Override
    public int getCount() {
		// A null list counts as empty, so the list view draws no rows instead of calling size on
		// null.
		return activityEntities!=null?activityEntities.size():0;
    }
 
	@Override
    public Object getItem(int position) {
		// Returns the entity itself; the position is expected to be below getCount.
		return activityEntities.get(position);
    }
 
	@Override
    public long getItemId(int position) {
	    // The row id is just the position, so ids follow the row slot rather than the entity when
	    // the list changes.
	    return position;
    }
  
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A null convertView means the list view has no recycled row to offer; the layout is
		// inflated and its views are looked up once here, and later calls for that row reuse them
		// through the tag.
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_activity_manager, null);
			holder.tv_item_am_name=(TextView)convertView.findViewById(R.id.tv_item_am_name);
			holder.tv_item_am_type=(TextView)convertView.findViewById(R.id.tv_item_am_type);
			holder.tv_item_am_time=(TextView)convertView.findViewById(R.id.tv_item_am_time);
			holder.iv_item_am_isslect=(ImageView)convertView.findViewById(R.id.iv_item_am_isslect);
			holder.iv_item_am_icon=(ImageView)convertView.findViewById(R.id.iv_item_am_icon);
			holder.iv_item_am_cx=(ImageView)convertView.findViewById(R.id.iv_item_am_cx);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder)convertView.getTag();
		}		
		
		// States 0, 1 and 2 map to not started, in progress and ended; any other value leaves the
		// label's text as it was.
		if (activityEntities.get(position).iActivityState==0) {
			holder.tv_item_am_type.setText("状态：未开始");
		} else if (activityEntities.get(position).iActivityState==1) {
			holder.tv_item_am_type.setText("状态：进行中");
		} else if (activityEntities.get(position).iActivityState==2) {
			holder.tv_item_am_type.setText("状态：已结束");
		}
		holder.tv_item_am_name.setText(activityEntities.get(position).sGoodsName);
		// Start and end times are joined with a tilde, so a start A and an end B show as "A~B".
		holder.tv_item_am_time.setText(activityEntities.get(position).dActivityStartTime+"~"+activityEntities.get(position).dActivityEndTime);
		
		// Glide shows img_default while the image loads and again if the load fails.
		Glide.with(context)
		.load(activityEntities.get(position).sGoodsADImg)
		.placeholder(R.drawable.img_default)
		.error(R.drawable.img_default)
		.into(holder.iv_item_am_icon);
		
		// Way 1 shows the img_cx badge and way 2 shows img_mj; any other value hides the badge
		// with GONE, which also frees its space.
		if (activityEntities.get(position).iActivityWay==1) {
			holder.iv_item_am_cx.setImageResource(R.drawable.img_cx);
			holder.iv_item_am_cx.setVisibility(View.VISIBLE);
		} else if (activityEntities.get(position).iActivityWay==2) {
			holder.iv_item_am_cx.setImageResource(R.drawable.img_mj);
			holder.iv_item_am_cx.setVisibility(View.VISIBLE);
		} else {
			holder.iv_item_am_cx.setVisibility(View.GONE);
			
		}
		// The selected state lets a state-list drawable in the layout show a ticked or unticked
		// icon.
		holder.iv_item_am_isslect.setSelected(activityEntities.get(position).isSelect);
		
		return convertView;
    }
	/**
	 * Caches the six child views of one inflated row so that later binds skip findViewById.
	 */
	class ViewHolder {
		TextView tv_item_am_name;
		TextView tv_item_am_type;
		TextView tv_item_am_time;
		ImageView iv_item_am_isslect;
		ImageView iv_item_am_icon;
		ImageView iv_item_am_cx;
    }


}
