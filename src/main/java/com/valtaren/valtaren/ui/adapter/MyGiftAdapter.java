/*
 * Lists the gifts the user has received, drawn from a list of Gift2. Each row shows the picture,
 * the name and the money, plus the creation date and the giver's patient name. getView binds
 * through a ViewHolder kept in the row's tag, and there is no refresh method, so the list is fixed
 * when the adapter is built.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Gift;
import com.valtaren.valtaren.model.Gift2;

import java.util.List;

public class MyGiftAdapter extends BaseAdapter {
	private List<Gift2> gifts;
	private Context context;

	public MyGiftAdapter(Context context, List<Gift2> gifts) {
		this.context = context;
		this.gifts = gifts;
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Gift2.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.my_gift_list_item, parent, false);


			// btnGift is looked up and stored in the holder, but getView never binds it.
			viewHolder.btnGift = (Button) convertView.findViewById(R.id.btn_gift);
			viewHolder.imgGift = (ImageView) convertView.findViewById(R.id.img_gift);
			viewHolder.tvGiftName = (TextView) convertView.findViewById(R.id.tv_gift_name);
			viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tvGive = (TextView) convertView.findViewById(R.id.tv_give);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Read as Gift so the shared fields are bound through that type. Gift2 alone supplies the
		// date and patient name.
		Gift gift = gifts.get(position);
		BaseActivity.loadImage(context, false, gift.getPictrueUlr(), viewHolder.imgGift);
		viewHolder.tvGiftName.setText(gift.getName());
		viewHolder.tvMoney.setText(gift.getMoney());

		// Checks that the element is a Gift2 before the cast, and it fails only for a null
		// element, which has already thrown at getPictrueUlr. On a recycled row this means the
		// date and giver text are always rebound and never left over from an earlier row.
		if(gift instanceof Gift2){
			Gift2 g = (Gift2)gift;
			viewHolder.tvDate.setText(g.getCreatedOnStr());
			viewHolder.tvGive.setText(g.getPatientName());
		}
		return convertView;
	}
	
	static class ViewHolder {
		ImageView imgGift;

		Button btnGift;
		TextView tvGiftName;
		TextView tvMoney;
		TextView tvDate;
		TextView tvGive;
	}
}
