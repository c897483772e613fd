/*
 * Shows picked images as grid cells followed by one trailing add cell drawn with the img_add
 * drawable, up to three images. getCount adds that extra cell, and getView decides per position
 * whether a cell shows a loaded image with its delete icon, the add drawable, or nothing once
 * three images exist. Delete taps go to the AddImageOnClickListener together with the type given
 * at construction.
 */
package com.ixsario.zd.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixsario.zd.R;
import com.ixsario.zd.util.Utils;

import java.util.List;

public class RegisterAdapter extends BaseAdapter{
	
	private List<String> imgUrls;
	private Context context;
	
	private AddImageOnClickListener addImageOnClickListener;
	
	private int type;
	
	public RegisterAdapter(Context context,AddImageOnClickListener addImageOnClickListener,int type,List<String> imgUrls) {
		this.context=context;
		this.addImageOnClickListener=addImageOnClickListener;
		this.imgUrls=imgUrls;
		this.type=type;
	}
	@Override
	public int getCount() {
		// One cell more than there are images, for the add cell; for example 2 URLs give 3 cells,
		// where positions 0 and 1 are images and position 2 is the add cell.
		return imgUrls!=null?imgUrls.size()+1:1;
	}

	@Override
	public Object getItem(int position) {
		return imgUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		
		ViewHolder holder=null;
		
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_addimg, null);
			holder.iv_item_addimg=(ImageView) convertView.findViewById(R.id.iv_item_addimg);
			holder.iv_item_detail=(ImageView) convertView.findViewById(R.id.iv_item_detail);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// The listener is set on every cell, but the add cell hides the delete icon so only image
		// cells can fire it; type lets the caller tell which image group the position belongs to.
		holder.iv_item_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addImageOnClickListener.deleteImage(position,type);
			}
		});
		// A recycled cell may be the hidden trailing one, so the image view is shown again first.
		holder.iv_item_addimg.setVisibility(View.VISIBLE);
		if(imgUrls.size()==0){ //没有图片
			//加载默认图片
			holder.iv_item_addimg.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.img_add));
			holder.iv_item_detail.setVisibility(View.GONE);
		}else if(imgUrls.size()>0&&imgUrls.size()<3){//大于0 小于3
			if(position<imgUrls.size()){
				// Each URL passes through Utils.replaceImgUrl before Glide loads it into the cell.
				Glide.with(context).load(Utils.replaceImgUrl(imgUrls.get(position))).into(holder.iv_item_addimg);
				holder.iv_item_detail.setVisibility(View.VISIBLE);
			}else{//显示添加图片
				holder.iv_item_detail.setVisibility(View.GONE);
				holder.iv_item_addimg.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.img_add));
			}
		}else if(imgUrls.size()==3){//等于3张
			// With 3 images the count is 4 and position 3 is the add cell, which is hidden
			// entirely so no further image can be added.
			if(position==imgUrls.size()){
				holder.iv_item_detail.setVisibility(View.GONE);
				holder.iv_item_addimg.setVisibility(View.GONE);
			}else{
				Glide.with(context).load(Utils.replaceImgUrl(imgUrls.get(position))).into(holder.iv_item_addimg);
				holder.iv_item_detail.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	class ViewHolder{
		ImageView iv_item_addimg,iv_item_detail;
	}
	public interface AddImageOnClickListener{
		void deleteImage(int position,int type);
	}
}
