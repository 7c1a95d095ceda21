/*
 * Renders each question as a row with a name, its date, the question, the reply and a collapsible
 * block of follow-ups. While rendering, getView stores in mpNum, per thread id, the number of
 * follow-ups plus one, and the follow-up button reads that value when clicked, so a row must be
 * drawn before its button can pass a sequence number. The button opens the ask screen with the
 * doctor id, the thread id, the next number and the result of isOnly, but only after checks for
 * login, a completed profile and an existing reply. On the doctor side the asker's name is masked
 * to its first character.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtaren.valtaren.AutoLogin;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Discuss;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.patient.ActivityAsk;
import com.valtaren.valtaren.util.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists questions from dlist. Under each question it nests the follow-ups from allDiscusses whose
 * content has that question's ptsId as its third "##dorretro##" field.
 */
public class DiscussUserAdapter extends BaseAdapter {
    private List<Discuss> dlist;
    private Context context;
    private Resources res;
    private List<Discuss> allDiscusses;
    /**
     * When true the row shows the masked user name and the stage; when false it shows the doctor's
     * name and leaves the stage view as it was.
     */
    private Boolean isFromDoctor = false;//判断是否为医生端调用
    /**
     * Cached user read once at construction; getView compares its id with each question's user id
     * to decide whether the follow-up button appears.
     */
    private User user;

    public DiscussUserAdapter(Context context, List<Discuss> questions, List<Discuss> allDiscusses, Boolean isFromDoctor) {
        this.context = context;
        this.dlist = questions;
        this.isFromDoctor = isFromDoctor;
        res = context.getResources();
        this.allDiscusses = allDiscusses;
        this.user = SPUtil.getUserCache(context);

    }

    @Override
    public int getCount() {
        return dlist.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Replaces only the question list; follow-ups are still matched against the allDiscusses list
     * given to the constructor.
     */
    public void refresh(List<Discuss> discusses) {
        this.dlist = discusses;
        notifyDataSetChanged();
    }

    // 每个问题的追问序号
    private Map<String, Integer> mpNum = new HashMap<String, Integer>();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_discuss_list_item,
                    parent, false);

            viewHolder.imgDoctor = (ImageView) convertView.findViewById(R.id.imgDoctor);
            viewHolder.tvDoctor = (TextView) convertView.findViewById(R.id.tvDoctor);
            viewHolder.tvMotherStage = (TextView) convertView.findViewById(R.id.tvMotherStage);
            viewHolder.tvMessageDate = (TextView) convertView.findViewById(R.id.tvMessageDate);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.tvReplyDate = (TextView) convertView.findViewById(R.id.tvReplyDate);
            viewHolder.tvReply = (TextView) convertView.findViewById(R.id.tvReply);
            viewHolder.rlReply = (RelativeLayout) convertView.findViewById(R.id.rl_reply);
            viewHolder.btnZhuiWen = (Button) convertView.findViewById(R.id.btn_zhuiwen);
            viewHolder.tvZhanKai = (TextView) convertView.findViewById(R.id.tv_zhankai);
            viewHolder.llSubQuestions = (LinearLayout) convertView.findViewById(R.id.ll_sub_questions);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Discuss discuss = dlist.get(position);
        if(isFromDoctor){
            // subSequence(0, 1) keeps the first character, so a three-character name shows as that
            // character followed by three asterisks; the name must not be empty.
            viewHolder.tvDoctor.setText(discuss.getUserName().subSequence(0, 1) + "***");
            viewHolder.tvMotherStage.setText(discuss.getStage());
        }else {
            viewHolder.tvDoctor.setText(discuss.getDoctorName());
        }

        viewHolder.tvMessageDate.setText(discuss.getCreatedOn());
        if (res != null) {
            // Only the text before the first separator is the question; the span from 0 to 3
            // covers the three characters of the fixed prefix and colours them with the top bar
            // colour.
            SpannableStringBuilder style = new SpannableStringBuilder("提问："+discuss.getContent().split("##dorretro##")[0]);
            style.setSpan(new ForegroundColorSpan(res.getColor(R.color.topBar_bg_color)), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.tvTitle.setText(style);
        } else {
            viewHolder.tvTitle.setText("提问："+discuss.getContent().split("##dorretro##")[0]);
        }
        viewHolder.tvReply.setText(discuss.getReply().split("##dorretro##")[0]);

        // A reply counts as missing when there is no reply date or the reply is exactly one space;
        // the placeholder string then replaces the text set just above and the colour turns gray.
        if (TextUtils.isEmpty(discuss.getReplydate() )||discuss.getReply().equals(" ")) {
            viewHolder.tvReply.setText(R.string.noReply);
            viewHolder.tvReply.setTextColor(context.getResources().getColor(R.color.gray));
        }
        viewHolder.tvReplyDate.setText(discuss.getReplydate() );
        //加载头像
        BaseActivity.loadImage(context, false, discuss.getUserPictrue(), viewHolder.imgDoctor);
        // The question's user id is converted to text for the comparison; only the user who asked
        // sees the follow-up button.
        if(!user.getUserId().equals(""+discuss.getUserId())){
            viewHolder.btnZhuiWen.setVisibility(View.GONE);
        }else{
            viewHolder.btnZhuiWen.setVisibility(View.VISIBLE);
        }

        // Copied into final locals so that the listeners, created anew on each bind, act on this
        // row's views.
        final TextView tvZhankai = viewHolder.tvZhanKai;
        final RelativeLayout rlZhankai = viewHolder.rlReply;
        final LinearLayout llSubQuestions = viewHolder.llSubQuestions;
        viewHolder.btnZhuiWen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = SPUtil.getUserCache(context);
                // Checks run in order (login, completed profile, then an existing reply), and only
                // the first failing one shows its message.
                if (!AutoLogin.isLogin(context)) {
                    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                } else if (user.getIsPerfect() < 1) {
                    Toast.makeText(context, "请先完善个人信息", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(discuss.getReply()) || discuss.getReply().equals(" ")) {
                    Toast.makeText(context, "医生还没回复，暂时不能追问哦!", Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("DoctorId", discuss.getDoctorId());
                    bundle.putBoolean("isZhuiWen", true);
                    // Integer addition happens before the string concatenation: with two
                    // follow-ups mpNum holds 3, so "4" is passed as the next number.
                    bundle.putString("num", mpNum.get(discuss.getPtsId()) + 1 + "");
                    bundle.putString("ptsId", discuss.getPtsId());
                    bundle.putBoolean("isOnly", isOnly(discuss.getPtsId()));
                    Intent intent = new Intent(context, ActivityAsk.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });

        rlZhankai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the follow-up block and switches the label text to match the new state.
                if (llSubQuestions.isShown()) {
                    llSubQuestions.setVisibility(View.GONE);
                    tvZhankai.setText("展开 <<");
                } else {
                    llSubQuestions.setVisibility(View.VISIBLE);
                    tvZhankai.setText("收起 >>");
                }
            }
        });
        String ptsId = discuss.getPtsId();
        List<Discuss> subDiscusses = new ArrayList<Discuss>();
        // Scans all of allDiscusses on every bind; entries with fewer than three separator fields
        // never match.
        for (int i = 0, len = allDiscusses.size(); i < len; i++) {
            String content = allDiscusses.get(i).getContent();
            String[] data = content.split("##dorretro##");
            if (data.length > 2 && data[2].equals(ptsId)) {
                subDiscusses.add(allDiscusses.get(i));
            }
        }

        int len = subDiscusses.size();
        // Rewritten each time the row is drawn, so the value reflects the follow-ups found at the
        // most recent bind.
        mpNum.put(ptsId, len + 1);
        // Cleared first because a recycled row still holds the follow-up views of its previous
        // question.
        viewHolder.llSubQuestions.removeAllViews();
        for (int i = 0; i < len; i++) {
            final Discuss dis = subDiscusses.get(i);
            // Inflated with a null parent, so the item root's layout params are not applied before
            // addView.
            View view = LayoutInflater.from(context).inflate(R.layout.user_sub_consult_item, null);
            TextView tvStage = (TextView) view.findViewById(R.id.tv_stage);
            // The stage view is hidden for follow-ups even though its text is still set below.
            tvStage.setVisibility(View.GONE);
            TextView tvConsultDate = (TextView) view.findViewById(R.id.tv_consult_date);
            TextView tvConsultContent = (TextView) view.findViewById(R.id.tv_consult_content);
            TextView tvReplyDate = (TextView) view.findViewById(R.id.tv_reply_date);
            TextView tvReplyContent = (TextView) view.findViewById(R.id.tv_reply_content);
            tvStage.setText(dis.getStage());
            tvConsultDate.setText(dis.getCreatedOn());
            tvConsultContent.setText(dis.getContent().split("##dorretro##")[0]);
            tvReplyDate.setText(dis.getReplydate());
            // A null reply gives empty text here; the check below then replaces an empty or
            // single-space reply with a fixed notice.
            tvReplyContent.setText(dis.getReply() == null ? "" : dis.getReply().split("##dorretro##")[0]);
            if (TextUtils.isEmpty(dis.getReply()) || dis.getReply().equals(" ")) {
                tvReplyContent.setText("医生暂未回复~~~");
            }

            viewHolder.llSubQuestions.addView(view);
        }

        return convertView;
    }


    /**
     * Looks at every answered entry of the thread, meaning the question or a follow-up. Returns
     * true as soon as one reply's second "##dorretro##" field is not "all". Returns false if every
     * answered reply says "all" or nothing is answered. Any answered reply must have at least two
     * fields.
     */
    private boolean isOnly(String ptsId) {
        for (int i = 0, len = allDiscusses.size(); i < len; i++) {
            String[] data = allDiscusses.get(i).getContent().split("##dorretro##");
            if (allDiscusses.get(i).getPtsId().equals(ptsId) || (data.length > 2 && data[2].equals(ptsId))) {
                if (TextUtils.isEmpty(allDiscusses.get(i).getReply()) || allDiscusses.get(i).getReply().equals(" ")) {
                    continue;
                }
                // A reply split into "text" and "all" lets the loop continue; one whose second
                // field is anything else returns true at once.
                if (!allDiscusses.get(i).getReply().split("##dorretro##")[1].equals("all")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One per inflated row, stored as the row's tag so recycled rows skip the view lookups.
     */
    static class ViewHolder {
        ImageView imgDoctor;
        TextView tvDoctor;
        TextView tvMotherStage;
        TextView tvMessageDate;
        TextView tvTitle;
        TextView tvReplyDate;

        TextView tvReply;
        Button btnZhuiWen;
        RelativeLayout rlReply;
        TextView tvZhanKai;
        LinearLayout llSubQuestions;
    }
}
