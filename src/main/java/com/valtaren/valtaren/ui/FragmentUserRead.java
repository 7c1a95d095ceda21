/*
 * Shows a paged list of inbox messages filtered by the IsRead argument, for either a patient or a
 * doctor account. onCreate starts loading page 1. getData sends a page request through getAPI, and
 * replies reach the overridden onSuccessed, which appends the page and advances currentPage.
 * Pull-to-refresh restarts at page 1, and scrolling to the last row while idle asks for the next
 * page. ArticleClick events from the EventBus remove the clicked message, and in the read list
 * they also trigger a full reload.
 */
package com.valtaren.valtaren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.event.ArticleClick;
import com.valtaren.valtaren.model.AppInfo;
import com.valtaren.valtaren.model.MyInBox;
import com.valtaren.valtaren.model.Result;
import com.valtaren.valtaren.model.User;
import com.valtaren.valtaren.model.UserType;
import com.valtaren.valtaren.ui.adapter.MyInBoxArticleAdapter;
import com.valtaren.valtaren.ui.view.XListView;
import com.valtaren.valtaren.util.SPUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FragmentUserRead extends BaseFragment implements XListView.IXListViewListener{
    XListView listView;
    MyInBoxArticleAdapter lvAdapter;
    /**
     * The same list object is handed to the adapter, so every change here is followed by
     * notifyDataSetChanged.
     */
    List<MyInBox> messages=new ArrayList<MyInBox>();
    int readStatus;
    /**
     * Holds the 1-based number of the next page to request. It is advanced only after a page is
     * accepted, so repeating a request for it is harmless.
     */
    private int currentPage = 1;
    int pageSize=20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args=getArguments();
        EventBus.getDefault().register(this);
        // This value is sent as the IsRead parameter and compared with AppInfo.IsRead in onEvent.
        readStatus=args.getInt("IsRead");
        showDialog();
        getData(currentPage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Removes the list entry whose MyMessageId matches the event's id and refreshes the adapter.
     * When this fragment shows read messages, it then reloads from page 1 so the server's list
     * replaces the local one.
     */
    public void onEvent(ArticleClick event) {
        if(messages!=null&&messages.size()>0){
        for(int i=0;i<messages.size();i++){
            if(messages.get(i).getMyMessageId().equals(event.getId())){
                messages.remove(i);
                lvAdapter.notifyDataSetChanged();
            }
        }}
        if(readStatus== AppInfo.IsRead.intValue()) onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_ordered_list, container, false);
        initListView(root);
        return root;
    }
    void initListView(View root){
        listView = (XListView) root.findViewById(R.id.listview);
        listView.setEmptyView(root.findViewById(R.id.empty_layout));
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions are offset by one from messages: position 0 is ignored, and
                // position 1 opens messages[0].
                if(messages==null||messages.size()==0||i-1<0)return;
                Intent intent=new Intent(getActivity(),ActivityUserInBoxDetail.class);
                intent.putExtra("MyInBox",messages.get(i-1));
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pull-load is disabled in this method, so this stands in for load-more. When
                // scrolling stops with the last row visible, currentPage, which is already the
                // next unfetched page, is requested.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && absListView.getLastVisiblePosition()
                        == absListView.getCount() - 1) {
                    getData(currentPage);
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        lvAdapter=new MyInBoxArticleAdapter(getActivity().getApplicationContext(), messages);
        listView.setAdapter(lvAdapter);

    }
    /**
     * Patient accounts query the user message list with UserId. Every other user type queries the
     * doctor list with DoctorId. Both send the cached password, and all values are sent as
     * strings.
     */
    void getData(int pageintex){
        User u=SPUtil.getUserCache(getActivity());
        RequestParams pams=new RequestParams();
        pams.add("IsRead",""+readStatus);
        pams.add("PageIndex",""+pageintex);
        pams.add("PageSize",""+pageSize);
        if(u.getUserType() == UserType.patient.value()) {
            pams.add("UserId",u.getUserId());
            pams.add("Password",u.getPassword());
            getAPI("http://api.app.example/SystemMessage/UserMessageList", pams);
        }else{
            pams.add("DoctorId",u.getUserId());
            pams.add("Password",u.getPassword());
            getAPI("http://api.app.example/SystemMessage/DoctorMessageList", pams);
        }

    }
    @Override
    public void onSuccessed(String text) {
        super.onSuccessed(text);
        try{
            if(!TextUtils.isEmpty(text)){
                Result result=JSON.parseObject(text,Result.class);
                if(!TextUtils.isEmpty(result.getData())){
                    // Page 1 clears the old rows only when its reply arrives, so a refresh swaps
                    // the content in one step rather than leaving the list blank while waiting.
                    if (currentPage == 1)
                        messages.clear();
                    Boolean fBoolean=true;
                    List<MyInBox> list=JSON.parseArray(result.getData(),MyInBox.class);

                    if(list!=null&&list.size()!=0){
                        // A page containing the id of the current last message is treated as
                        // already loaded, so nothing is appended and currentPage stays put. For
                        // example, if the list ends with id 40 and the returned page holds 39, 40
                        // and 41, the whole page is dropped and the toast is shown.
                        if (messages.size()>0){
                            MyInBox thelast=messages.get(messages.size()-1);
                            for(int i=0;i<list.size();i++){
                                if(thelast.getMyMessageId().equals(list.get(i).getMyMessageId())) {
                                    fBoolean = false;}
                            }
                        }
                        if(fBoolean){
                            messages.addAll(list);
                            currentPage++;
                            lvAdapter.notifyDataSetChanged();
                        }else{
                            showToast("已无更多数据");
                        }
                    }else {
                        // An empty page changes nothing and shows no toast, unlike empty data
                        // above.
                        fBoolean=false;
                    }
                }else{
                    showToast("已无更多数据");
                }
            }
        }catch (Exception e){
            showToast(R.string.dataError);
        }
    }

    @Override
    public void onFailured(String text) {
        showToast(R.string.serverError);
    }

    @Override
    public void onRefresh() {
        // Stops the refresh indicator immediately instead of waiting for the reply.
        listView.stopRefresh();
        currentPage=1;
        getData(currentPage);
    }

    @Override
    public void onLoadMore() {
        listView.stopLoadMore();
        getData(currentPage);
    }
}
