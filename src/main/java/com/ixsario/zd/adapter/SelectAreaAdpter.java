/*
 * Renders a list of AreaEntity items as single-line rows, each showing the entity's text field,
 * for picking an area; getItem returns the entity itself so a click handler can read the chosen
 * one.
 */
package com.ixsario.zd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.entity.AreaEntity;

import java.util.List;

public class SelectAreaAdpter extends BaseAdapter{
	
    private Context context;
	
	private List<AreaEntity> areaLists;
	
	public SelectAreaAdpter(Context context,List<AreaEntity> areaLists) {
		this.context = context;
		this.areaLists = areaLists;
	}

	@Override
	public int getCount() {
		return areaLists.size();
	}

	@Override
	public Object getItem(int position) {
		return areaLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_area, null);

			holder.tv_select_area = (TextView) convertView
					.findViewById(R.id.tv_select_area);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_select_area.setText(areaLists.get(position).text);
		
		return convertView;
	}

	class ViewHolder{
		TextView tv_select_area;
	}
	
}
