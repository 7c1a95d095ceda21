/*
 * Shop screen with two pages in a ViewPager, the followed doctors' goods and recommended
 * medicines, plus a search box that filters both by name. The tab labels and the pager are kept in
 * step both ways: tapping a label moves the pager, and a page change, from a tap or a swipe,
 * recolors the labels.
 */
package com.dorretro.pns.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valtaren.valtaren.BaseFragment;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.ui.FragmentDisplay;
import com.valtaren.valtaren.ui.FragmentShop;

/**
 * 云商城：关注医生的商品（FragmentShop）与推荐药品（FragmentDisplay）两页，可按名称搜索
 */
public class FragmentYunShop extends BaseFragment {

    /**
     * Created once and held by the parent, so the search watcher can call both pages directly.
     */
    private FragmentShop fragmentShop = new FragmentShop();
    private FragmentDisplay fragmentDisplay = new FragmentDisplay();
    private ViewPager viewPager;
    private TextView[] tabs = new TextView[2];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_yun_shop, container, false);
        tabs[0] = (TextView) root.findViewById(R.id.tv_tab_shop);
        tabs[1] = (TextView) root.findViewById(R.id.tv_tab_display);
        tabs[0].setOnClickListener(this);
        tabs[1].setOnClickListener(this);

        viewPager = (ViewPager) root.findViewById(R.id.viewPager);
        // The child fragment manager is used because the pages live inside this fragment; getItem
        // always returns the two held instances.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? fragmentShop : fragmentDisplay;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Keeps the label colors matching the current page after swipes as well as taps.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTabSelected(position);
            }
        });
        // The pager starts on page 0, so the first label is colored to match.
        setTabSelected(0);

        EditText etSearch = (EditText) root.findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Every edit runs the trimmed text on both pages; a page whose view does not exist yet
            // is skipped and does not receive that query.
            @Override
            public void afterTextChanged(Editable s) {
                String name = s.toString().trim();
                if (fragmentShop.getView() != null) {
                    fragmentShop.search(name);
                }
                if (fragmentDisplay.getView() != null) {
                    fragmentDisplay.search(name);
                }
            }
        });
        return root;
    }

    /**
     * The selected label gets the primary color and the other gets black.
     */
    private void setTabSelected(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.colorPrimary : R.color.black));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_shop:
                // setCurrentItem triggers onPageSelected, which recolors the labels.
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_tab_display:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }
}
