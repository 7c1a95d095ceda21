/*
 * Shows a list of images whose addresses come from one JSON reply fetched from a fixed server
 * address. onCreateView inflates the layout, initView binds a QualificationAdapter to the
 * ListView, and getQualifications then requests the list through the inherited httpUtil. A
 * successful reply replaces the contents of the qualifications field, which the adapter reads
 * directly, and notifyDataSetChanged redraws the rows, each loaded into an ImageView by Glide.
 * Non-200 statuses and request failures are sent to Bugly's CrashReport as a ServerException, and
 * a request failure also shows a toast.
 */
package com.dorretro.pns.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.dorretro.pns.exceptions.ServerException;
import com.dorretro.pns.utils.HttpUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.util.NetworkUitls;

import java.util.ArrayList;
import java.util.List;

public class FragmentQualifications extends BaseFragment {


    private ListView lvQualifications;
    private QualificationAdapter adapter;
    /**
     * Filled by the request callback and read by the adapter without a copy; each entry is a full
     * image address.
     */
    private List<String> qualifications = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_goods_qualification_layout, container, false);
        initView(v);
        getQualifications();
        return v;
    }

    private void initView(View v) {
        lvQualifications = (ListView) v.findViewById(R.id.lv_qualifications);
        adapter = new QualificationAdapter();
        lvQualifications.setAdapter(adapter);
    }

    private void getQualifications() {
        if (!NetworkUitls.getInstance().isNetworkConnected(getActivity())) {
            showToast("无网络连接，请联网后重试");
        }
        String url = "http://203.0.113.10:8080/images/qualifications/images.jsp";
        httpUtil.get(url, new HttpUtil.OnResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // Only a 200 status is parsed; any other status goes to the crash reporter with
                // the code in its message and shows nothing to the user.
                if (statusCode == 200) {
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject object = JSON.parseObject(content);
                        // getInteger yields an Integer, so a reply without a count key fails when
                        // it is unboxed here.
                        int count = object.getInteger("count");
                        // A count of zero or less keeps the old entries; otherwise the loop runs
                        // over the name array's own size, not over count.
                        if (count > 0) {
                            qualifications.clear();
                            JSONArray array = object.getJSONArray("name");
                            String picUrl = object.getString("url");
                            for (int i = 0; i < array.size(); i++) {
                                // Each address is plain concatenation, so url must end with its
                                // own separator: for url "p/" and name "a.jpg" the entry is
                                // "p/a.jpg".
                                qualifications.add(picUrl + array.get(i).toString());
                            }
                            // Must follow the list change so the ListView asks the adapter for the
                            // new count and rows.
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    CrashReport.postCatchedException(new ServerException("getQualifications: " + statusCode));
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                showToast(R.string.serverError);
                CrashReport.postCatchedException(new ServerException("getQualifications: " + error.getMessage()));
            }
        });
    }


    class QualificationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return qualifications.size();
        }

        @Override
        public Object getItem(int position) {
            return qualifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A recycled row keeps its ViewHolder in the tag, so the item layout is inflated and
            // searched only for new rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.qualification_item_layout, parent, false);
                vh = new ViewHolder();
                vh.imgView = (ImageView) convertView.findViewById(R.id.img_view);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Glide bound to the fragment stops loads with the fragment's lifecycle, and loading
            // into a recycled ImageView replaces that view's earlier request.
            Glide.with(FragmentQualifications.this).load(qualifications.get(position)).into(vh.imgView);
            return convertView;
        }

        class ViewHolder {
            ImageView imgView;
        }
    }
}
