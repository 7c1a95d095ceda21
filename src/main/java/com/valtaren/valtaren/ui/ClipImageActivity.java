/*
 * Decodes the image named by the "img_path" extra at a reduced size and shows it in a square view
 * that is as tall as the screen is wide. On confirm, it cuts the centered square of that same
 * bitmap, shrinks it to at most MAX_SIZE, writes it as a JPEG under Config.SDPATH and returns the
 * file path. onCreate must have set the bitmap field before clip can run; if decoding fails, the
 * activity closes at once.
 */
package com.valtaren.valtaren.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valtaren.valtaren.BaseActivity;
import com.valtaren.valtaren.Config;
import com.valtaren.valtaren.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 裁剪头像：extra "img_path"（图片 Uri 字符串）。方框内显示图片中间的正方形，
 * 确定后保存为 JPEG，以结果码 1001 与 extra "clip_path"（文件路径）返回 ActivityUserEdit。
 */
public class ClipImageActivity extends BaseActivity {

	/** ActivityUserEdit 按这个结果码读取裁剪结果 */
	private static final int CLIPIMG = 1001;
	/** 头像边长上限（像素） */
	private static final int MAX_SIZE = 480;
	/**
	 * Sampled bitmap from decode; clip crops from this same bitmap, so the saved square matches
	 * the centered part shown by the view.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		setTitle();
		tvTitle.setText("裁剪头像");
		btnRight.setText("确定");

		ImageView ivClip = (ImageView) findViewById(R.id.ivClip);
		// 正方形裁剪框：宽等于屏宽，centerCrop 显示的正是将要保存的部分
		ivClip.getLayoutParams().height = displayMetrics.widthPixels;
		// The "" + prefix turns a missing extra into the text "null" rather than passing null to
		// Uri.parse.
		bitmap = decode(Uri.parse("" + getIntent().getStringExtra("img_path")));
		if (bitmap == null) {
			showToast("无法获取照片");
			finish();
			return;
		}
		ivClip.setImageBitmap(bitmap);
	}

	/**
	 * Works in two passes: a bounds-only pass reads the size, then a real decode uses the sample
	 * size chosen from it. Any exception, such as a Uri that cannot be opened, gives null.
	 */
	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			opts.inSampleSize = 1;
			// Doubles the sample while the shorter side would still be at least MAX_SIZE after
			// doubling. For a shorter side of 2000: 2000/2=1000 gives 2, 2000/4=500 gives 4,
			// 2000/8=250 stops, so the result is about 500 px. Below 960 the sample stays 1.
			while (Math.min(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= MAX_SIZE) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Takes the largest centered square, e.g. 600x800 gives side 600 at offset (0,100), and scales
	 * it down to 480x480 only when it is larger. The millisecond timestamp gives each clip a new
	 * file name. If the write fails, the activity stays open.
	 */
	private void clip() {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		if (side > MAX_SIZE) {
			square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
		}
		File f = new File(Config.SDPATH + "/.dorretro/img/header/clip_" + System.currentTimeMillis() + ".jpg");
		try {
			// Creates the header folder when it is missing; an open that still fails lands in the
			// catch.
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			showToast("保存图片失败");
			return;
		}
		Intent data = new Intent();
		data.putExtra("clip_path", f.getAbsolutePath());
		setResult(CLIPIMG, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			clip();
			break;
		}
	}
}
