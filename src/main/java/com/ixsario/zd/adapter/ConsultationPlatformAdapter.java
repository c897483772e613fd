package com.ixsario.zd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.entity.CustomerEntity;

import java.util.List;

/**
 * 咨询平台：客服电话一行，每个客服 QQ 一行。
 */
public class ConsultationPlatformAdapter extends BaseAdapter {
	private List<CustomerEntity> customerEntities;
	private Context context;

	public ConsultationPlatformAdapter(List<CustomerEntity> customerEntities, Context context) {
		this.customerEntities = customerEntities;
		this.context = context;
	}

	public int getCount() {
		return customerEntities != null ? customerEntities.size() : 0;
	}

	public Object getItem(int position) {
		return customerEntities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_platform, null);
		}
		CustomerEntity entity = customerEntities.get(position);
		ImageView iv_item_platform_logo = (ImageView) convertView.findViewById(R.id.iv_item_platform_logo);
		TextView tv_item_platform_name = (TextView) convertView.findViewById(R.id.tv_item_platform_name);
		if (entity.isQQ) {
			iv_item_platform_logo.setImageResource(R.drawable.img_open_qq);
			tv_item_platform_name.setText(entity.sServiceName + "  QQ：" + entity.sQQNum);
		} else {
			iv_item_platform_logo.setImageResource(R.drawable.img_call_phone);
			tv_item_platform_name.setText("客服电话：" + entity.sQQNum);
		}
		return convertView;
	}
}
