/*
 * Backs a doctor list with one row per Doctor, and lets the user follow a doctor by tapping the
 * row's attention icon. getView binds each row and gives its icon a listener that calls attention
 * with that row's doctor id. attention builds the response handler and hands it to accesUrl, which
 * checks login and network before sending the request. When the server answers "1", the chosen
 * doctor id is written to the cached User and saved, and several EventBus events announce the
 * change. The User is read from the cache once, in the constructor, and that same object is
 * changed later.
 */
package com.valtaren.valtaren.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.event.AttentionEvent;
import com.valtaren.valtaren.event.AttentionUpdateEvent;
import com.valtaren.valtaren.event.EventUpdateHome;
import com.valtaren.valtaren.event.ItemRefreshEvent;
import com.valtaren.valtaren.model.Doctor;
import com.valtaren.valtaren.model.Favorite;
import com.valtaren.valtaren.model.ModuleType;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.ui.FragmentMainDoctor;
import com.valtaren.valtaren.util.NetworkUitls;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.view.CircleImageView;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * 描述：医生列表的Adapter
 */
public class FamousDoctorAdapter extends BaseAdapter {
    private List<Doctor> doctors;
    private Context context;
    /**
     * Null when the two-argument constructor is used. After a successful follow, attention then
     * casts context to Activity and finishes it, so that constructor needs an Activity context.
     */
    private FragmentMainDoctor fragment;
    private User user;

    public FamousDoctorAdapter(Context context, FragmentMainDoctor fragment, List<Doctor> doctors) {
        this.context = context;
        this.fragment = fragment;
        this.doctors = doctors;
        // Read only here, so a login or logout after the adapter is built is not seen by
        // accesUrl's checks or by attention's update.
        user = SPUtil.getUserCache(context);
    }

    public FamousDoctorAdapter(Context context, List<Doctor> doctors) {
        this.context = context;
        this.doctors = doctors;
        user = SPUtil.getUserCache(context);
    }

    @Override
    public int getCount() {
        return doctors.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void refresh(List<Doctor> doctors) {
        // Swaps the list reference rather than copying it, so later changes to the caller's list
        // show up on the next redraw.
        this.doctors = doctors;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated only when none is recycled. Recycled rows reuse the ViewHolder
        // kept in the view's tag, so findViewById runs once per row view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_main_doctor_item_new, parent, false);

            viewHolder.imgHead = (CircleImageView) convertView.findViewById(R.id.imgHead);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvJobCaste = (TextView) convertView.findViewById(R.id.tvJobCaste);
            viewHolder.tvGoodAt = (TextView) convertView.findViewById(R.id.tvGoodAt);
            viewHolder.tvAttentionNum = (TextView) convertView.findViewById(R.id.tvAttentionNum);
            viewHolder.imgAttention = (ImageView) convertView.findViewById(R.id.imgAttention);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listener can capture it. Every bind sets a new listener, so a
        // recycled row always follows the doctor it now shows.
        final Doctor dot = doctors.get(position);
        // Joining with "" turns any value into a String. setText then gets a CharSequence and
        // never the int overload that takes a resource id.
        viewHolder.tvName.setText("" + dot.getName());
        viewHolder.tvJobCaste.setText("" + dot.getJobCaste());
        viewHolder.tvGoodAt.setText("擅长：" + dot.getSpecialty());
        String url = dot.getHeadPicUrl();
        // The head picture path is used as a path relative to the host and is joined on as it is,
        // with no empty check.
        url = "http://www.health-app.example/" + url;
        BaseActivity.loadImage(context, false, url, viewHolder.imgHead);
        viewHolder.tvAttentionNum.setText("" + dot.getAttentionNum());
        viewHolder.imgAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attention(dot.getDoctorId());
            }
        });

        return convertView;
    }

    void attention(final String doctorId) {
        String url = "http://api.health-app.example/V2/Favorite/Favorite";
        RequestParams pams = new RequestParams();
        // Only the action type is set here. The user, doctor and module fields are added in
        // accesUrl, and only after its checks pass.
        pams.add("Type", Favorite.attention.value() + "");

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    Result r = JSON.parseObject(content, Result.class);
                    // Only the string "1" counts as success. Any other result is ignored with no
                    // message.
                    if (r.getResult().equals("1")) {
                        Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
                        // The id is saved before any event is posted, so the cache already holds
                        // it when the events go out.
                        user.setFavoriteDoctorId(doctorId);
                        SPUtil.saveUserInfo(context, user);
                        EventBus.getDefault().post(new ItemRefreshEvent(user.getFavoriteDoctorId()));

                        EventBus.getDefault().post(new EventUpdateHome(doctorId));
                        EventBus.getDefault().post(new AttentionUpdateEvent());
                        EventBus.getDefault().post(new AttentionEvent(user.getFavoriteDoctorId(), 0));
                        // In the two-argument form, fragment is null and context is cast to
                        // Activity.
                        if (fragment == null) ((Activity) context).finish(); // the home tab stays open
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Toast.makeText(context, R.string.serverError, Toast.LENGTH_SHORT).show();
            }
        };
        accesUrl(url, pams, handler, doctorId);
    }

    void accesUrl(String url, RequestParams pams, AsyncHttpResponseHandler handler, String doctorId) {
        // An empty id or "0" counts as not logged in. The request is then skipped, so the handler
        // never runs.
        if (TextUtils.isEmpty(user.getUserId()) || "0".equals(user.getUserId())) {
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            boolean isNetConnected = NetworkUitls.getInstance().isNetworkConnected(context);
            if (!isNetConnected) {
                Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            } else {
                // These parameters are added only once both checks pass, so a blocked call leaves
                // pams holding just the Type added in attention.
                pams.add("UserId", user.getUserId());
                pams.add("ObjectId", doctorId);
                pams.add("ModuleType", ModuleType.doctor.value() + "");

                pams.add("UserType", user.getUserType() + "");
                pams.add("Password", user.getPassword());
                AsyncHttpClient httpclient = new AsyncHttpClient();
                // 60 * 1000 = 60000 ms.
                httpclient.setTimeout(60 * 1000);
                httpclient.get(url, pams, handler);
            }
        }
    }


    /**
     * FavDoctorAdapter also uses this holder, so its fields must match the ids in
     * fragment_main_doctor_item_new.
     */
    static class ViewHolder {
        CircleImageView imgHead;
        TextView tvName;
        TextView tvJobCaste;
        TextView tvGoodAt;
        TextView tvAttentionNum;
        ImageView imgAttention;
    }

}
