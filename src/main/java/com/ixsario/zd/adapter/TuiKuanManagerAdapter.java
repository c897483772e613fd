package com.ixsario.zd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.zd.R;
import com.ixsario.zd.entity.OrderTuiKuanEntity;
import com.ixsario.zd.util.Utils;
import com.ixsario.zd.weight.NoScrollListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 退款列表：每行一笔退款，含订单号、退款号、金额、原因、电话、图片和商品；
 * type 1 待审核、2 已同意、3 已拒绝、4 已完成，各自显示对应的操作按钮。
 */
public class TuiKuanManagerAdapter extends BaseAdapter {

	/** Button labels per type: left, center, right; null hides the button. */
	private static final String[][] ACTIONS = { { null, "拒绝", "同意" }, { "重新审核", "拒绝", "完成退款" },
			{ null, null, "重新审核" }, { null, null, null } };

	private Context context;
	private OnOrderActionLister lister;
	private int type;
	private List<OrderTuiKuanEntity> tuiKuanEntities;

	public TuiKuanManagerAdapter(Context context, OnOrderActionLister lister, int type,
			List<OrderTuiKuanEntity> tuiKuanEntities) {
		this.context = context;
		this.lister = lister;
		this.type = type;
		this.tuiKuanEntities = tuiKuanEntities;
	}

	public int getCount() {
		return tuiKuanEntities != null ? tuiKuanEntities.size() : 0;
	}

	public Object getItem(int position) {
		return tuiKuanEntities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_tk_manager, null);
			holder.tv_item_tk_order = (TextView) convertView.findViewById(R.id.tv_item_tk_order);
			holder.tv_item_tk_type = (TextView) convertView.findViewById(R.id.tv_item_tk_type);
			holder.tv_item_tk_orderl = (TextView) convertView.findViewById(R.id.tv_item_tk_orderl);
			holder.nslv_item_tk = (NoScrollListView) convertView.findViewById(R.id.nslv_item_tk);
			holder.tv_item_tk_answer = (TextView) convertView.findViewById(R.id.tv_item_tk_answer);
			holder.ll_item_tk_imgs = (LinearLayout) convertView.findViewById(R.id.ll_item_tk_imgs);
			holder.iv_item_tk_imgs = new ImageView[] { (ImageView) convertView.findViewById(R.id.iv_item_tk_img1),
					(ImageView) convertView.findViewById(R.id.iv_item_tk_img2),
					(ImageView) convertView.findViewById(R.id.iv_item_tk_img3) };
			holder.tv_item_tk_phone = (TextView) convertView.findViewById(R.id.tv_item_tk_phone);
			holder.buttons = new Button[] { (Button) convertView.findViewById(R.id.btn_item_tk_left),
					(Button) convertView.findViewById(R.id.btn_item_tk_center),
					(Button) convertView.findViewById(R.id.btn_item_tk_right) };
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderTuiKuanEntity entity = tuiKuanEntities.get(position);
		holder.tv_item_tk_order.setText("订单号：" + entity.sOrderNo);
		holder.tv_item_tk_type.setText("退款金额：¥" + Utils.formatMoney(entity.dRefundMoney));
		holder.tv_item_tk_orderl.setText("退款号：" + entity.sRefundNo);
		holder.nslv_item_tk.setAdapter(new TuiKuanGoodAdapter(context, entity.goodEntities));
		holder.tv_item_tk_answer.setText("退款原因：" + (Utils.isEmpty(entity.dRefundReason) ? "" : entity.dRefundReason));
		holder.tv_item_tk_phone.setText("联系电话：" + (Utils.isEmpty(entity.sPhone) ? "" : entity.sPhone));

		final ArrayList<String> imgList = new ArrayList<String>();
		if (!Utils.isEmpty(entity.dRefundImg)) {
			imgList.addAll(Arrays.asList(entity.dRefundImg.split(",")));
		}
		holder.ll_item_tk_imgs.setVisibility(imgList.isEmpty() ? View.GONE : View.VISIBLE);
		for (int i = 0; i < holder.iv_item_tk_imgs.length; i++) {
			final int index = i;
			ImageView image = holder.iv_item_tk_imgs[i];
			if (i < imgList.size()) {
				image.setVisibility(View.VISIBLE);
				Glide.with(context).load(Utils.replaceImgUrl(imgList.get(i))).placeholder(R.drawable.logo)
						.error(R.drawable.logo).into(image);
				image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						lister.onImageLister(index, imgList);
					}
				});
			} else {
				image.setVisibility(View.GONE);
			}
		}

		for (int i = 0; i < holder.buttons.length; i++) {
			final int which = i;
			String label = ACTIONS[type - 1][i];
			holder.buttons[i].setVisibility(label == null ? View.GONE : View.VISIBLE);
			holder.buttons[i].setText(label);
			holder.buttons[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (which == 0) {
						lister.onLeftActionLister(position);
					} else if (which == 1) {
						lister.onCenterActionLister(position);
					} else {
						lister.onRightActionLister(position);
					}
				}
			});
		}
		return convertView;
	}

	public interface OnOrderActionLister {
		void onLeftActionLister(int position);

		void onCenterActionLister(int position);

		void onRightActionLister(int position);

		void onImageLister(int position, ArrayList<String> imgUrls);
	}

	class ViewHolder {
		TextView tv_item_tk_order;
		TextView tv_item_tk_type;
		TextView tv_item_tk_orderl;
		NoScrollListView nslv_item_tk;
		TextView tv_item_tk_answer;
		LinearLayout ll_item_tk_imgs;
		ImageView[] iv_item_tk_imgs;
		TextView tv_item_tk_phone;
		Button[] buttons;
	}
}
