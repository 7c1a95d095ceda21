/*
 * Shows two tabs, professional articles and the classroom, as fragments in one container.
 * Switching hides the current fragment and shows or adds the other instead of replacing it, so
 * each keeps its state. current starts at -1 so that the first showTab(0) adds without hiding
 * anything.
 */
package com.dorretro.pns.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.ui.FragmentMainArticle;
import com.valtaren.valtaren.ui.FragmentMainClassroom;

/**
 * 关注医生的专业文章，另一页是优生优育课堂
 */
public class ArticleActivity extends BaseActivity {

    private TextView[] tabs = new TextView[2];
    /**
     * Both fragments are created once with the activity and reused on every switch.
     */
    private Fragment[] fragments = { new FragmentMainArticle(), new FragmentMainClassroom() };
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_article);
        setTitle();
        tvTitle.setText("专业文章");
        btnRight.setVisibility(View.GONE);
        tabs[0] = (TextView) findViewById(R.id.tvArticle);
        tabs[1] = (TextView) findViewById(R.id.tvClassroom);
        tabs[0].setOnClickListener(this);
        tabs[1].setOnClickListener(this);
        showTab(0);
    }

    /**
     * A click on the tab that is already shown does nothing.
     */
    private void showTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(fragments[current]);
        }
        if (fragments[index].isAdded()) {
            ft.show(fragments[index]);
        } else {
            ft.add(R.id.layout_contain, fragments[index]);
        }
        // commitNow applies the transaction at once, so isAdded is already correct on the next
        // click.
        ft.commitNow();
        current = index;
        // The selected tab gets the top-bar color and the other gets black.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.topBar_bg_color : R.color.black));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        case R.id.tvArticle:
            showTab(0);
            break;
        case R.id.tvClassroom:
            showTab(1);
            break;
        }
    }
}
