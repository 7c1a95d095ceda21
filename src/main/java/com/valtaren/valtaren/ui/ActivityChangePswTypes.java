/*
 * Lets the user choose how to change the password: rlType1 opens ActivityUserChangePwd and rlType2
 * opens ActivityLoginForgotPwdPhone. Either choice finishes this screen right after starting the
 * next one, so Back from that screen skips this chooser.
 */
package com.valtaren.valtaren.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;

public class ActivityChangePswTypes extends BaseActivity {

    private RelativeLayout rlType1,rlType2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_types);

        findViewById();
    }

    private void findViewById() {
        setTitle();
        tvTitle.setText("修改密码");
        btnRight.setVisibility(View.GONE);

        rlType1 = (RelativeLayout) findViewById(R.id.rlType1);
        rlType2 = (RelativeLayout) findViewById(R.id.rlType2);

        rlType1.setOnClickListener(this);
        rlType2.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlType1:
                goActivity(ActivityUserChangePwd.class);
                finish();
                break;
            case R.id.rlType2:
                goActivity(ActivityLoginForgotPwdPhone.class);
                finish();
                break;
            case R.id.btn_left:
                finish();
                break;
        }
    }
}
