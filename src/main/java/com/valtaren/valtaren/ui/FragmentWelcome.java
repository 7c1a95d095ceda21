/*
 * Shows four guide images in a ViewPager with a row of dot indicators, where the disabled dot
 * marks the current page. Swiping reaches onPageSelected, which moves the dot. Tapping a dot moves
 * both the pager and the dot. Both the skip image and the button on the last page store the
 * current version code through SPUtil.saveLastversion, open ActivityLogin with isCheckVersion set
 * to true, and finish this activity.
 */
package com.valtaren.valtaren.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import area.wheel.widget.adapters.BaseImgPageAdapter;

import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.util.SPUtil;
import com.valtaren.valtaren.util.Util;

import java.util.ArrayList;
import java.util.List;

public class FragmentWelcome extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager vp;
    /**
     * The order of this list is the page order, and its size sets how many dots are used. The
     * layout's ll must hold at least that many ImageView children.
     */
    private List<Integer> mDataList;
    /**
     * Holds the index of the dot that is currently disabled, which is always the page the user is
     * on.
     */
    private  int currentIndex;
    private ImageView[] dots;
    private ImageView imgJump;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataList = new ArrayList<Integer>();
        mDataList.add(R.drawable.guide_1);
        mDataList.add(R.drawable.guide_2);
        mDataList.add(R.drawable.guide_3);
        mDataList.add(R.drawable.guide_4);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_welcome, container, false);
        imgJump=(ImageView)root.findViewById(R.id.imgJump);
        imgJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the version code before leaving. Finishing the activity means Back will
                // not reopen the guide.
                int currVer = Util.getVerCode(getActivity());
                SPUtil.saveLastversion(getActivity(),currVer);
                startActivity(new Intent(getActivity(), ActivityLogin.class).putExtra("isCheckVersion",true));
                getActivity().finish();
            }
        });
        return root;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vp = (ViewPager) view.findViewById(R.id.viewpager);
        GuideAdapter guideAdapter = new GuideAdapter(getActivity());
        vp.setAdapter(guideAdapter);
        guideAdapter.setData(mDataList);
        vp.setOnPageChangeListener(this);
        initDots(view);
    }

    private void initDots(View v) {
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll);
        dots = new ImageView[mDataList.size()];
        for (int i = 0; i < mDataList.size(); i++) {
            // Dot i is the ith child of ll. Its tag i is what onClick reads back to find the page.
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setOnClickListener(this);
            dots[i].setTag(i);
        }
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);

    }

    /**
     * 设置当前页面显示
     */
    private void setCurView(int position){
        // Positions outside 0 to size-1 are ignored.
        if(position < 0 || position > mDataList.size() -1){
            return;
        }
        vp.setCurrentItem(position);
    }

    /**
     * 设置当前指示点
     */
    private void setCurDot(int positon){
        // Returns early for out-of-range positions or the dot already selected. For example,
        // moving from dot 0 to dot 2 disables dot 2, re-enables dot 0 and sets currentIndex to 2.
        if(positon < 0 || positon > mDataList.size() - 1
                || currentIndex == positon){
            return;
        }
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = positon;
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }
    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
    }
    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        setCurView(position);
        // setCurrentItem may already have reached setCurDot through onPageSelected. In that case
        // this second call returns early, because currentIndex already equals position.
        setCurDot(position);
    }
    /**
     * Builds one page per image. The last index inflates guide_pager_item with a button that
     * leaves the guide the same way imgJump does, and every other index is a plain ImageView
     * stretched with FIT_XY.
     */
    class GuideAdapter extends BaseImgPageAdapter<Integer> {
        public GuideAdapter(Context context) {
            super(context);
        }

        @Override
        public View bindData(Integer data, int index) {
            View view = null;
            if(index == (mDataList.size()-1)){
                view = View.inflate(getActivity(), R.layout.guide_pager_item, null);
                ImageView ivGuide = (ImageView) view.findViewById(R.id.iv_guide_item);
                ivGuide.setImageResource(data);
                Button btnGuide = (Button) view.findViewById(R.id.btn_guide);
                btnGuide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int currVer = Util.getVerCode(mContext);
                        SPUtil.saveLastversion(mContext,currVer);
                        startActivity(new Intent(getActivity(), ActivityLogin.class).putExtra("isCheckVersion",true));
                        getActivity().finish();
                    }
                });
            }else{
                ImageView ivGuide = new ImageView(getActivity());
                ivGuide.setScaleType(ImageView.ScaleType.FIT_XY);
                ivGuide.setImageResource(data);
                view = ivGuide;
            }
            return view;
        }

    }



}
