/*
 * Shows a list of patient photo entries (titled as flags) passed in by the caller and enlarges a
 * tapped entry's image. onCreate reads the serialized list from the "flags" extra before
 * findViewById binds it to FlagDetailAdapter and installs the click handler. Adapter and handler
 * share one list, so a row position is also the index of its PatientPhotoInfo.
 */
package com.valtaren.valtaren.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.R;
import com.valtaren.valtaren.model.PatientPhotoInfo;
import com.valtaren.valtaren.ui.adapter.FlagDetailAdapter;

import java.util.List;

public class ActivityMoreFlags extends BaseActivity {

    private ListView lvFlags;
    private FlagDetailAdapter adapter;

    private List<PatientPhotoInfo> patientPhotoInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_flags);

        // Unchecked cast from the "flags" extra; the caller must supply a Bundle with a
        // List<PatientPhotoInfo> under that key.
        patientPhotoInfos = (List<PatientPhotoInfo>) getIntent().getExtras().getSerializable("flags");
        findViewById();
    }

    private void findViewById() {
        setTitle();

        tvTitle.setText("更多锦旗");
        btnLeft.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);

        lvFlags = (ListView) findViewById(R.id.lvFlags);
        adapter = new FlagDetailAdapter(this, patientPhotoInfos);
        // Unlike the cases screen, no empty view is set, so an empty list shows a blank area.
        lvFlags.setAdapter(adapter);

        lvFlags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PatientPhotoInfo info = patientPhotoInfos.get(i);
                // Entries whose address is null or empty are ignored, so tapping them does
                // nothing.
                if (!TextUtils.isEmpty(info.getAddr())) {
                    // The tapped row view is passed along with the image address to the inherited
                    // showBigImg.
                    showBigImg(view, info.getAddr());
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only btn_left is acted on, closing the screen.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;

            default:
                break;
        }
    }

}
