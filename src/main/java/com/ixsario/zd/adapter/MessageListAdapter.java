/*
 * Shows MessageEntity rows with title, time, content and an unread marker, plus a delete area
 * whose click is passed to the OnDeleteMsgLister given at construction. The adapter removes
 * nothing itself; the listener receives only the row position and is left to change the list and
 * refresh the view.
 */
package com.ixsario.zd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.zd.R;
import com.ixsario.zd.entity.MessageEntity;

import java.util.List;

public class MessageListAdapter extends BaseAdapter
{
	private List<MessageEntity> messageEntities;
	/**
	 * Receives delete clicks; it is called with the position of the row whose delete area was
	 * tapped.
	 */
	private OnDeleteMsgLister onDeleteMsgLister;
	private Context context;
	public MessageListAdapter(List<MessageEntity> messageEntities, Context context,OnDeleteMsgLister onDeleteMsgLister) {
		this.messageEntities=messageEntities;
		this.onDeleteMsgLister=onDeleteMsgLister;
		this.context=context;
	}
	@Override
    public int getCount() {
		// A null list counts as empty and yields zero rows.
		return messageEntities!=null?messageEntities.size():0;
    }
 
	@Override
    public Object getItem(int position) {
		return messageEntities.get(position);
    }
 
	@Override
    public long getItemId(int position) {
	    return position;
    }
 
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// The layout is inflated and its views are looked up only for a new row; recycled rows
		// reuse the holder from the tag.
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_message, null);
			holder.tv_msg_title=(TextView)convertView.findViewById(R.id.tv_msg_title);
			holder.tv_msg_isread=(TextView)convertView.findViewById(R.id.tv_msg_isread);
			holder.tv_msg_time=(TextView)convertView.findViewById(R.id.tv_msg_time);
			holder.tv_msg_content=(TextView)convertView.findViewById(R.id.tv_msg_content);
			holder.ll_msg_detele=(LinearLayout)convertView.findViewById(R.id.ll_msg_detele);
			convertView.setTag(holder);
			
		} else {
			holder=(ViewHolder)convertView.getTag();
			
		}
		// The listener is set again on every bind so that a recycled row reports its current
		// position, not the one it had when first inflated.
		holder.ll_msg_detele.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the position is passed, so the listener has to look it up in the same list
				// this adapter shows.
				onDeleteMsgLister.onDeleteMsg(position);
				
			}
		});
		
		 holder.tv_msg_title.setText(messageEntities.get(position).sTitle);
		 holder.tv_msg_time.setText(messageEntities.get(position).dCreatTime);
		 holder.tv_msg_content.setText(messageEntities.get(position).sContent);
		 // Both branches set the marker's visibility, so a recycled row never keeps the previous
		 // message's read state; read messages hide it with GONE.
		 if (messageEntities.get(position).bIsRead) {
			 holder.tv_msg_isread.setVisibility(View.GONE);
		 } else {
			 holder.tv_msg_isread.setVisibility(View.VISIBLE);
		 }
		 
		return convertView;
    }
	class ViewHolder {
		TextView tv_msg_isread;
		TextView tv_msg_title;
		TextView tv_msg_time;
		TextView tv_msg_content;
		LinearLayout ll_msg_detele;
    }
	/**
	 * Callback the owner implements to handle a delete tap for the given row position.
	 */
	public interface OnDeleteMsgLister {
		public void onDeleteMsg(int position);
	}
}
