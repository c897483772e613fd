/*
 * Renders the goods lines of an order: name, quantity, thumbnail, a price chosen by the item's
 * activity code with a matching badge, and a spec line joined from three spec values.
 * OrderManagerAdapter builds one per order row for its nested list. The spec text is assembled in
 * the strGuiGe field during each bind and stripped of empty segments before display.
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
import com.ixsario.zd.entity.OrderGoodEntity;
import com.ixsario.zd.util.Utils;

import java.util.List;

public class TuiKuanGoodAdapter extends BaseAdapter{
	
	private List<OrderGoodEntity> goodEntities;
	
	private Context context;
	
	public TuiKuanGoodAdapter(Context context,List<OrderGoodEntity> goodEntities) {
		this.context=context;
		this.goodEntities=goodEntities;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_tk_good, null);
			holder.tv_item_tk_name=(TextView) convertView.findViewById(R.id.tv_item_tk_name);
			holder.tv_item_tk_guige=(TextView) convertView.findViewById(R.id.tv_item_tk_guige);
			holder.tv_item_tk_price=(TextView) convertView.findViewById(R.id.tv_item_tk_price);
			holder.tv_item_tk_goodnum=(TextView) convertView.findViewById(R.id.tv_item_tk_goodnum);
			holder.iv_item_tk_icon=(ImageView) convertView.findViewById(R.id.iv_item_tk_icon);
			holder.iv_item_tk_cx=(ImageView) convertView.findViewById(R.id.iv_item_tk_cx);
			if(position ==0){
				holder.iv_item_tk_cx.setImageResource(R.drawable.img_mj);
			}else{
				holder.iv_item_tk_cx.setImageResource(R.drawable.img_cx); 
			}
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.tv_item_tk_name.setText(goodEntities.get(position).sGoodsName);
		holder.tv_item_tk_goodnum.setText("x"+goodEntities.get(position).sGoodsNum);
		
		// Glide shows img_default while loading and if the load fails, so a recycled row never
		// keeps the previous item's thumbnail.
		Glide.with(context).load(goodEntities.get(position).sGoodsImg).placeholder(R.drawable.img_default).error(R.drawable.img_default).into(holder.iv_item_tk_icon);
		//0-没有参与活动,使用当前价格 1 打折商品 其他 满减
		if(goodEntities.get(position).iActivityWay==0){
			holder.iv_item_tk_cx.setVisibility(View.INVISIBLE);
			holder.tv_item_tk_price.setText("¥"+Utils.formatMoney(goodEntities.get(position).dPrice));
		}else if(goodEntities.get(position).iActivityWay==1){
			holder.iv_item_tk_cx.setVisibility(View.VISIBLE);
			holder.iv_item_tk_cx.setImageResource(R.drawable.img_cx);
			holder.tv_item_tk_price.setText("¥"+Utils.formatMoney(goodEntities.get(position).dPrice1));
		}else{
			holder.iv_item_tk_cx.setVisibility(View.VISIBLE);
			holder.iv_item_tk_cx.setImageResource(R.drawable.img_mj);
			holder.tv_item_tk_price.setText("¥"+Utils.formatMoney(goodEntities.get(position).dPrice));
		}
		
		// Empty spec values leave adjacent slashes: values A, empty, C join as A//C and the
		// replace below yields A/C; values A, B, empty join as A/B/ and the trailing-slash trim
		// yields A/B; three empty values give //, then /, then an empty string.
		strGuiGe=goodEntities.get(position).sStandardValue1+"/"+
				          goodEntities.get(position).sStandardValue2+"/"+
				          goodEntities.get(position).sStandardValue3;
		if(!Utils.isEmpty(strGuiGe)){
			if(strGuiGe.contains("//")){
				strGuiGe=strGuiGe.replace("//", "/");
			}
		}
		if(!Utils.isEmpty(strGuiGe)){
			if(strGuiGe.substring(strGuiGe.length()-1, strGuiGe.length()).equals("/")){
				strGuiGe=strGuiGe.substring(0, strGuiGe.length()-1);
			}
		}
		holder.tv_item_tk_guige.setText("规格："+strGuiGe);
		return convertView;
	}
	/**
	 * Scratch value rewritten on every bind; it carries nothing from one row to the next.
	 */
	private String strGuiGe="";
	class ViewHolder{
		TextView tv_item_tk_name,tv_item_tk_guige,tv_item_tk_price,tv_item_tk_goodnum;
		ImageView iv_item_tk_icon,iv_item_tk_cx;
	}
}
