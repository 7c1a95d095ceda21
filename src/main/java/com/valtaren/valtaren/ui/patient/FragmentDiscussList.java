/*
 * Lists message-board entries for either a patient or a doctor. The arguments choose the role:
 * without a DoctorId the cached user's own id is sent as a patient, and with one the id is sent as
 * a doctor. getData posts the list request through getAPI. onSuccessed appends the reply to list
 * unless it repeats the last stored entry, then dealDiscusses derives mainDiscusses. Both lists
 * feed the adapter. Refresh resets to page 1, while a scroll to the bottom or load-more requests
 * currentPage again.
 */
package com.valtaren.valtaren.ui.patient;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.Discuss;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.model.UserType;
import com.valtaren.valtaren.ui.adapter.DiscussUserAdapter;
import com.valtaren.valtaren.ui.view.XListView;
import com.valtaren.valtaren.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言
 */
@SuppressLint("NewApi")
public class FragmentDiscussList extends BaseFragment implements XListView.IXListViewListener {

    XListView listview;

    /**
     * Read from the "orderStatus" argument and sent as the IsReply filter.
     */
    int Status;

    private DiscussUserAdapter adapter;

    /**
     * All fetched entries. mainDiscusses holds the subset without a separator, and both are handed
     * to the adapter, so they must be changed in place.
     */
    List<Discuss> list = new ArrayList<Discuss>();

    List<Discuss> mainDiscusses = new ArrayList<>();

    int userType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments must be non-null here, or this line throws.
        Status = args.getInt("orderStatus");
        DoctorId = args.getString("DoctorId");
        if (TextUtils.isEmpty(DoctorId)) {
            DoctorId = SPUtil.getUserCache(getActivity()).getUserId();
            userType = UserType.patient.value();
        } else {
            userType = UserType.doctor.value();
        }
        // The first request starts in onCreate, before the list view exists.
        showDialog();
        getData(currentPage);
    }

    String DoctorId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_ordered_list, container, false);
        findViewById(root);
        return root;
    }

    private int currentPage = 1;

    /**
     * A page this large normally returns everything in one request.
     */
    int pageSize = 99999;

    void findViewById(View v) {
        listview = (XListView) v.findViewById(R.id.listview);
        listview.setEmptyView(v.findViewById(R.id.empty_layout));
        // The footer's pull-to-load is off; loading at the bottom comes from the scroll listener
        // below.
        listview.setPullLoadEnable(false);
        listview.setXListViewListener(this);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops with the last row visible, currentPage is requested again.
                // A reply with empty data changes nothing.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = view.getLastVisiblePosition();
                    if (lastVisibleItem == view.getCount() - 1) {
                        getData(currentPage);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        adapter = new DiscussUserAdapter(getActivity(), mainDiscusses, list, false);
        listview.setAdapter(adapter);
    }

    void getData(int page) {
        RequestParams pams = new RequestParams();
        pams.add("UserId", DoctorId);
        pams.add("UserType", userType + "");
        pams.add("IsReply", Status + "");
        pams.add("Password", SPUtil.getUserCache(getActivity()).getPassword());
        pams.add("PageIndex", page + "");
        pams.add("PageSize", pageSize + "");
        getAPI("http://api.example/MessageBoard/ListForMyselft", pams);
    }

    @Override
    public void onRefresh() {
        // The refresh indicator stops at once instead of waiting for the reply.
        listview.stopRefresh();
        currentPage = 1;
        getData(currentPage);
    }

    @Override
    public void onLoadMore() {
        listview.stopLoadMore();
        getData(currentPage);
    }

    @Override
    public void onSuccessed(String text) {
        super.onSuccessed(text);
        if (!TextUtils.isEmpty(text)) {
            try {
                Result result = JSON.parseObject(text, Result.class);
                if (!result.getResult().equals("1")) {
                    showToast(R.string.serverError);
                } else {
                    if (!TextUtils.isEmpty(result.getData())) {
                        // Page 1 clears the list first, so a refresh replaces the entries rather
                        // than appending to them.
                        if (currentPage == 1) {
                            list.clear();
                        }
                        Boolean fBoolean = true;
                        List<Discuss> diss = JSON.parseArray(result.getData(), Discuss.class);
                        // If any incoming ptsId ends with the last stored entry's ptsId, the whole
                        // batch is rejected with a no-more-data toast and currentPage stays put.
                        // The check is a suffix match, so a last id of "17" also matches an
                        // incoming "117".
                        if (list.size() > 0) {
                            Discuss theLastDiscuss = list.get(list.size() - 1);
                            for (int i = 0; i < diss.size(); i++) {
                                if (diss.get(i).getPtsId().endsWith(theLastDiscuss.getPtsId())) {
                                    fBoolean = false;
                                }
                            }
                        }
                        if (fBoolean) {
                            list.addAll(diss);
                            dealDiscusses();
                            // The page advances only after a batch is accepted.
                            currentPage++;
                            adapter.notifyDataSetChanged();
                        } else {
                            showToast("已无更多数据");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while parsing or merging shows the data error toast.
                showToast(R.string.dataError);
            }
        }
    }

    private void dealDiscusses() {
        mainDiscusses.clear();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            Discuss discuss = list.get(i);
            String[] data = discuss.getContent().split("##dorretro##");
            // An entry with no separator splits into one piece and counts as a main entry; entries
            // with a separator stay only in list.
            if (data.length == 1) {
                mainDiscusses.add(discuss);
            }
        }
    }

    @Override
    public void onFailured(String text) {
        super.onFailured(text);
        showToast(R.string.serverError);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                getActivity().finish();
                break;
            case R.id.btn_right:
                User user = SPUtil.getUserCache(getActivity());
                // An isReply value below 1 shows a prompt; otherwise ActivityAsk opens with this
                // fragment's DoctorId.
                if (user.getIsReply() < 1) {
                    showToast("请先完善个人信息");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("DoctorId", DoctorId);
                    goActivity(ActivityAsk.class, bundle);
                }
                break;
        }
    }
}
