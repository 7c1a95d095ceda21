/*
 * Binds a list of case records to adapter rows. getCount and getItem read the list given to the
 * constructor, and getView inflates a row only when none is recycled and caches its six child
 * views in a ViewHolder stored as the row's tag. It then fills in the doctor avatar, name, publish
 * time, thumbnail, title and read count. Image paths that start with a slash are made absolute
 * against fixed hosts before they go to BaseActivity.loadImage.
 */
package com.valtaren.valtaren.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.CaseInfo;
import com.valtaren.valtaren.view.CircleImageView;

import java.util.List;

/**
 * 患者病例列表adapter
 */
public class PatientCasesAdapter extends BaseAdapter {

    private Context context;
    private List<CaseInfo> caseInfos;

    public PatientCasesAdapter(Context context, List<CaseInfo> caseInfos) {
        this.context = context;
        this.caseInfos = caseInfos;
    }

    @Override
    public int getCount() {
        return caseInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return caseInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CaseInfo caseInfo = caseInfos.get(position);
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag, so findViewById runs only once
        // per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.patient_case_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imgHead = (CircleImageView) convertView.findViewById(R.id.imgHead);
            viewHolder.tvDoctorName = (TextView) convertView.findViewById(R.id.tvDoctorName);
            viewHolder.tvPublishTime = (TextView) convertView.findViewById(R.id.tvPublishTime);
            viewHolder.imgThumb = (ImageView) convertView.findViewById(R.id.imgThumb);
            viewHolder.tvCaseTitle = (TextView) convertView.findViewById(R.id.tvCaseTitle);
            viewHolder.tvReadCount = (TextView) convertView.findViewById(R.id.tvReadCount);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String urlStr = caseInfo.getDoctorInfo().getPictureUrl();
        // A leading slash marks a server-relative path. The slash is dropped and the rest is
        // appended to a base that already ends in a slash, so "/a/b.png" becomes the base plus
        // "a/b.png". Empty or other values reach loadImage unchanged.
        if (!TextUtils.isEmpty(urlStr) && urlStr.startsWith("/")) {
            urlStr = urlStr.substring(1);
            urlStr = "http://www.clinic-portal.example/" + urlStr;
        }
        BaseActivity.loadImage(context, false, urlStr, viewHolder.imgHead);
        viewHolder.tvDoctorName.setText(caseInfo.getDoctorInfo().getName());
        // Keeps characters 0 to 10 only, so the value needs at least 11 characters; a "YYYY-MM-DD
        // hh:mm" style value shows as "YYYY-MM-DD ".
        viewHolder.tvPublishTime.setText(caseInfo.getPublishTime().substring(0, 11));
        urlStr = caseInfo.getThumb();
        if (!TextUtils.isEmpty(urlStr) && urlStr.startsWith("/")) {
            // Here the leading slash is kept, because this prefix ends with the port rather than a
            // slash.
            urlStr = "http://203.0.113.10:8080" + urlStr;
        }
        Log.d("debug", "" + urlStr);
        BaseActivity.loadImage(context, false, urlStr, viewHolder.imgThumb);
        viewHolder.tvCaseTitle.setText(caseInfo.getTitle());
        viewHolder.tvReadCount.setText("阅读：" + caseInfo.getReadCount());
        return convertView;
    }

    class ViewHolder {
        CircleImageView imgHead;
        TextView tvDoctorName;
        TextView tvPublishTime;
        ImageView imgThumb;
        TextView tvCaseTitle;
        TextView tvReadCount;
    }
}
