package com.dorretro.pns.activity;

import android.os.Bundle;
import android.view.View;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.ui.FragmentMainArticle;

/**
 * 关注医生的专业文章
 */
public class ArticleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_article);
        setTitle();
        tvTitle.setText("专业文章");
        btnRight.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_contain, new FragmentMainArticle()).commit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }
}
