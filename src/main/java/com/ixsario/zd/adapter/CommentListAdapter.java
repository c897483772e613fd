/*
 * Renders product comments as list rows showing the goods image, name, spec values, price,
 * commenter phone, score, text, time, an activity badge and up to three comment photos. Which
 * photo slots appear depends on sCommentImg and imgList: a comma in sCommentImg makes imgList
 * drive up to three thumbnails, and otherwise the single sCommentImg string is loaded into the
 * first slot. Tapping a thumbnail opens ImagePagerActivity with the row's whole imgList and that
 * thumbnail's index. The launch goes through a single Intent built in the constructor and reused
 * for every tap.
 */
package com.ixsario.zd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixsario.zd.R;
import com.ixsario.zd.entity.CommentEntity;
import com.ixsario.zd.ui.ImagePagerActivity;
import com.ixsario.zd.util.Utils;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private Context context;
	private List<CommentEntity> commentEntities;
	/**
	 * One Intent is shared by all rows; each tap overwrites its "image_urls" and "image_index"
	 * extras right before starting the activity, so each launch carries the values of the tap that
	 * started it.
	 */
	private Intent toImagePagerActivity;

	public CommentListAdapter(Context context,
			List<CommentEntity> commentEntities) {
		this.context = context;
		this.commentEntities = commentEntities;
		toImagePagerActivity = new Intent(context, ImagePagerActivity.class);
	}

	public int getCount() {
		// A null list counts as empty and yields zero rows.
		return commentEntities != null ? this.commentEntities.size() : 0;
	}

	public Object getItem(int position) {
		return commentEntities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and the thirteen view lookups happen only for a new row; recycled rows get the
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.itme_commentlist, null);
			holder.tv_item_commentlist_name = (TextView) convertView
					.findViewById(R.id.tv_item_commentlist_name);
			holder.tv_item_commentlist_guige = (TextView) convertView
					.findViewById(R.id.tv_item_commentlist_guige);
			holder.tv_item_commentlist_price = (TextView) convertView
					.findViewById(R.id.tv_item_commentlist_price);
			holder.tv_item_commentlist_phone = (TextView) convertView
					.findViewById(R.id.tv_item_commentlist_phone);
			holder.tv_item_commentlist_time = (TextView) convertView
					.findViewById(R.id.tv_item_commentlist_time);
			holder.tv_item_commentlist_conment = (TextView) convertView
					.findViewById(R.id.tv_item_commentlist_conment);

			holder.rb_item_commentlist_code = (RatingBar) convertView
					.findViewById(R.id.rb_item_commentlist_code);
			holder.ll_item_commentlist_imgs = (LinearLayout) convertView
					.findViewById(R.id.ll_item_commentlist_imgs);
			holder.iv_item_commentlist_select = (ImageView) convertView
					.findViewById(R.id.iv_item_commentlist_select);
			holder.iv_item_commentlist_icon = (ImageView) convertView
					.findViewById(R.id.iv_item_commentlist_icon);
			holder.iv_item_commentlist_cx = (ImageView) convertView
					.findViewById(R.id.iv_item_commentlist_cx);
			holder.iv_item_commentlist_img1 = (ImageView) convertView
					.findViewById(R.id.iv_item_commentlist_img1);
			holder.iv_item_commentlist_img2 = (ImageView) convertView
					.findViewById(R.id.iv_item_commentlist_img2);
			holder.iv_item_commentlist_img3 = (ImageView) convertView
					.findViewById(R.id.iv_item_commentlist_img3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Way 1 shows img_cx and way 2 shows img_mj; any other value makes the badge INVISIBLE,
		// which keeps its space in the layout, unlike GONE.
		if (this.commentEntities.get(position).iActivityWay == 1) {
			holder.iv_item_commentlist_cx.setVisibility(View.VISIBLE);
			holder.iv_item_commentlist_cx.setImageResource(R.drawable.img_cx);
		} else if (this.commentEntities.get(position).iActivityWay == 2) {
			holder.iv_item_commentlist_cx.setVisibility(View.VISIBLE);
			holder.iv_item_commentlist_cx.setImageResource(R.drawable.img_mj);
		} else {
			holder.iv_item_commentlist_cx.setVisibility(View.INVISIBLE);
		}

		// The photo container is hidden when the comment has no image string and shown otherwise;
		// the block further down decides which of the three slots inside it appear.
		if (Utils.isEmpty(this.commentEntities.get(position).sCommentImg)) {
			holder.ll_item_commentlist_imgs.setVisibility(View.GONE);
		} else {
			holder.ll_item_commentlist_imgs.setVisibility(View.VISIBLE);
		}

		Glide.with(context)
				.load(this.commentEntities.get(position).sGoodsImg)
				.placeholder(R.drawable.img_default)
				.error(R.drawable.img_default)
				.into(holder.iv_item_commentlist_icon);
		holder.tv_item_commentlist_name
				.setText(this.commentEntities.get(position).sGoodsName);
		// Spec text joins the non-empty values, putting a slash before the second and third ones;
		// for example "Red", "" and "XL" give "Red/XL". Because the slash does not depend on the
		// first value, "", "L" and "" give "/L".
		holder.tv_item_commentlist_guige
				.setText(new StringBuilder(String.valueOf(Utils
						.isEmpty(this.commentEntities
								.get(position).sStandardValue1) ? ""
						: this.commentEntities.get(position).sStandardValue1))
						.append(Utils
								.isEmpty(this.commentEntities
										.get(position).sStandardValue2) ? ""
								: ("/" + this.commentEntities
										.get(position).sStandardValue2))
						.append(Utils
								.isEmpty(this.commentEntities
										.get(position).sStandardValue3) ? ""
								: ("/" + this.commentEntities
										.get(position).sStandardValue3))
						.toString());

		// The price text is a "¥" sign followed by the Utils.formatMoney result.
		holder.tv_item_commentlist_price.setText("¥"
				+ Utils.formatMoney(this.commentEntities
						.get(position).sGoodsPrice));
		// An empty phone shows "匿名"; otherwise the number is passed through Utils.cutOutPhone
		// before display.
		holder.tv_item_commentlist_phone
				.setText(Utils
						.isEmpty(this.commentEntities
								.get(position).sPhone) ? "匿名"
						: Utils.cutOutPhone(this.commentEntities
								.get(position).sPhone));
		// iScore is passed straight to the rating bar as its rating.
		holder.rb_item_commentlist_code
				.setRating(this.commentEntities.get(position).iScore);
		holder.tv_item_commentlist_conment
				.setText(this.commentEntities.get(position).sContent);
		holder.tv_item_commentlist_time
				.setText(this.commentEntities.get(position).dCreatTime);

		// Runs only when there is a comment image string; when there is none, the container was
		// hidden above and the slots keep whatever a recycled row last held.
		if (!Utils
				.isEmpty(this.commentEntities.get(position).sCommentImg)) {
			// A comma marks several images, and for those the parsed imgList is used instead of
			// the raw string.
			if (this.commentEntities.get(position).sCommentImg
					.contains(",")) {
				// A null or empty imgList hides the whole container even though sCommentImg is
				// non-empty.
				if (this.commentEntities.get(position).imgList == null || this.commentEntities.get(position).imgList.size()==0) {
					holder.ll_item_commentlist_imgs.setVisibility(View.GONE);
				} else {
					// For one, two or three URLs, the first N slots are filled through
					// Utils.replaceImgUrl with logo as placeholder and error image, and the rest
					// are set to GONE; for example, size 2 fills slots one and two and hides slot
					// three. Sizes above three match no branch, so the slots keep their previous
					// images and visibility.
					if (this.commentEntities.get(position).imgList.size() == 1) {

						Glide.with(context)
								.load(Utils
										.replaceImgUrl(this.commentEntities.get(position).imgList.get(0)))
								.placeholder(R.drawable.logo)
								.error(R.drawable.logo)
								.into(holder.iv_item_commentlist_img1);
						holder.iv_item_commentlist_img1
								.setVisibility(View.VISIBLE);
						holder.iv_item_commentlist_img2
								.setVisibility(View.GONE);
						holder.iv_item_commentlist_img3
								.setVisibility(View.GONE);

					} else if (this.commentEntities.get(position).imgList.size() == 2) {

						Glide.with(context)
								.load(Utils
										.replaceImgUrl(this.commentEntities.get(position).imgList.get(0)))
								.placeholder(R.drawable.logo)
								.error(R.drawable.logo)
								.into(holder.iv_item_commentlist_img1);
						Glide.with(context)
								.load(Utils
										.replaceImgUrl(this.commentEntities.get(position).imgList.get(1)))
								.placeholder(R.drawable.logo)
								.error(R.drawable.logo)
								.into(holder.iv_item_commentlist_img2);
						holder.iv_item_commentlist_img1
								.setVisibility(View.VISIBLE);
						holder.iv_item_commentlist_img2
								.setVisibility(View.VISIBLE);
						holder.iv_item_commentlist_img3
								.setVisibility(View.GONE);

					} else if (this.commentEntities.get(position).imgList.size() == 3) {
						Glide.with(context)
								.load(Utils
										.replaceImgUrl(this.commentEntities.get(position).imgList.get(0)))
								.placeholder(R.drawable.logo)
								.error(R.drawable.logo)
								.into(holder.iv_item_commentlist_img1);
						Glide.with(context)
								.load(Utils
										.replaceImgUrl(this.commentEntities.get(position).imgList.get(1)))
								.placeholder(R.drawable.logo)
								.error(R.drawable.logo)
								.into(holder.iv_item_commentlist_img2);
						Glide.with(context)
								.load(Utils
										.replaceImgUrl(this.commentEntities.get(position).imgList.get(2)))
								.placeholder(R.drawable.logo)
								.error(R.drawable.logo)
								.into(holder.iv_item_commentlist_img3);
						holder.iv_item_commentlist_img1
								.setVisibility(View.VISIBLE);
						holder.iv_item_commentlist_img2
								.setVisibility(View.VISIBLE);
						holder.iv_item_commentlist_img3
								.setVisibility(View.VISIBLE);

					}
				}
			} else {
				// Without a comma the raw sCommentImg string, not passed through replaceImgUrl, is
				// loaded into slot one, and slots two and three are hidden.
				Glide.with(context)
						.load(this.commentEntities
								.get(position).sCommentImg)
						.placeholder(R.drawable.logo).error(R.drawable.logo)
						.into(holder.iv_item_commentlist_img1);

				holder.iv_item_commentlist_img2
						.setVisibility(View.GONE);
				holder.iv_item_commentlist_img3
						.setVisibility(View.GONE);
			}
		}

		// Mirrors isSelect onto the selection icon's selected state.
		holder.iv_item_commentlist_select
				.setSelected(this.commentEntities
						.get(position).isSelect);
		// Listeners are set again on every bind so that a recycled row opens the images of the row
		// it now shows; each slot sends imgList as "image_urls" and its own index, 0, 1 or 2, as
		// "image_index".
		holder.iv_item_commentlist_img1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				toImagePagerActivity.putStringArrayListExtra("image_urls",
						commentEntities.get(position).imgList);
				toImagePagerActivity.putExtra("image_index", 0);
				context.startActivity(toImagePagerActivity);
			}
		});
		holder.iv_item_commentlist_img2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				toImagePagerActivity.putStringArrayListExtra("image_urls",
						commentEntities.get(position).imgList);
				toImagePagerActivity.putExtra("image_index", 1);
				context.startActivity(toImagePagerActivity);
			}
		});
		holder.iv_item_commentlist_img3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				toImagePagerActivity.putStringArrayListExtra("image_urls",
						commentEntities.get(position).imgList);
				toImagePagerActivity.putExtra("image_index", 2);
				context.startActivity(toImagePagerActivity);
			}
		});

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so later binds skip findViewById.
	 */
	class ViewHolder {
		TextView tv_item_commentlist_name;
		TextView tv_item_commentlist_guige;

		TextView tv_item_commentlist_price;
		TextView tv_item_commentlist_phone;
		TextView tv_item_commentlist_time;
		TextView tv_item_commentlist_conment;
		RatingBar rb_item_commentlist_code;
		LinearLayout ll_item_commentlist_imgs;

		ImageView iv_item_commentlist_select;
		ImageView iv_item_commentlist_icon;
		ImageView iv_item_commentlist_cx;
		ImageView iv_item_commentlist_img1;
		ImageView iv_item_commentlist_img2;
		ImageView iv_item_commentlist_img3;
	}

}
