/*
 * Shows a chat between a sales agent and the current user as a list of bubbles. Agent words appear
 * on the left, and the user's own words appear on the right with the cached head picture. A
 * timestamp header appears above the first message and above any message sent more than 20 minutes
 * after the one before it, so each bind reads both its own item and the previous one. Times are
 * parsed with the pattern yyyy-MM-dd HH:mm:ss.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.SaleAgentChatWord;
import com.valtaren.valtaren.util.SPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ChatWordAdapter extends BaseAdapter {
    private Context context;
    private List<SaleAgentChatWord> saleAgentChatWords;

    public ChatWordAdapter(Context context, List<SaleAgentChatWord> saleAgentChatWords) {
        this.context = context;
        this.saleAgentChatWords = saleAgentChatWords;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return saleAgentChatWords.get(position);
    }

    @Override
    public int getCount() {
        return saleAgentChatWords.size();
    }

    /**
     * Both sides live in one layout, and each bind shows one side and hides the other, so a
     * recycled row cannot keep the wrong side visible.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        SaleAgentChatWord chatWord = saleAgentChatWords.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_word_adapter_item_layout, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.llLeft = (LinearLayout) convertView.findViewById(R.id.llLeft);
            viewHolder.llRight = (LinearLayout) convertView.findViewById(R.id.llRight);
            viewHolder.tvContentL = (TextView) convertView.findViewById(R.id.tvContentL);
            viewHolder.tvContentR = (TextView) convertView.findViewById(R.id.tvContentR);
            viewHolder.imgHeadL = (ImageView) convertView.findViewById(R.id.iconL);
            viewHolder.imgHeadR = (ImageView) convertView.findViewById(R.id.iconR);
            viewHolder.tvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The text is always set; only its visibility below depends on the gap to the previous
        // message.
        viewHolder.tvDateTime.setText(chatWord.getCreateTime());
        if (position == 0) {
            viewHolder.tvDateTime.setVisibility(View.VISIBLE);
        } else {
            String lastTime = saleAgentChatWords.get(position - 1).getCreateTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // If parsing fails, the values left at 0 make the gap 0 or negative, so the header
            // stays hidden.
            long last = 0, now = 0;
            try {
                last = sdf.parse(lastTime).getTime();
                now = sdf.parse(chatWord.getCreateTime()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // 20 * 60 * 1000 is 1,200,000 ms. Messages at 10:00:00 and 10:25:00 differ by
            // 1,500,000 ms, so the second shows its time, while one sent at 10:15:00 would not.
            if (now - last > 20 * 60 * 1000) {
                viewHolder.tvDateTime.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvDateTime.setVisibility(View.GONE);
            }
        }

        // Agent messages use the left bubble, and no head picture is loaded for them.
        if (chatWord.getIsAgent()) {
            viewHolder.llLeft.setVisibility(View.VISIBLE);
            viewHolder.llRight.setVisibility(View.GONE);
            viewHolder.tvContentL.setText(chatWord.getWord());
        } else {
            viewHolder.llLeft.setVisibility(View.GONE);
            viewHolder.llRight.setVisibility(View.VISIBLE);
            viewHolder.tvContentR.setText(chatWord.getWord());
            // The right avatar is loaded only when the cached user has a head picture URL;
            // otherwise loadImage is not called.
            String url = SPUtil.getUserCache(context).getHeadPicUrl();
            if (!TextUtils.isEmpty(url)) {
                BaseActivity.loadImage(context, false, url, viewHolder.imgHeadR);
            }
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout llLeft, llRight;
        TextView tvContentL, tvContentR, tvDateTime;
        ImageView imgHeadL, imgHeadR;
    }
}
