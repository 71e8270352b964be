/*
 * Shows the image files of one scene's local folder as a slideshow that steps through them with
 * forward and backward buttons. onCreate builds the layout hidden and starts a background thread
 * that runs Init. Init reads and sorts the folder's files into fileList, then sends message 0 to
 * uiHandler. The handler reveals the frame and shows the first image. showImageByIndex moves
 * lastIndex, clamps it at either end, and otherwise decodes the chosen file into a new ImageView
 * and slides it in.
 */
package com.dornelix.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dornelix.app.EvnetApplication;
import com.dornelix.entitys.Scene;
import com.dornelix.helper.AppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviewActivity extends BaseActivity {
	RelativeLayout bodyFrame = null;
	AbsoluteLayout absoluteLayout = null;
	RelativeLayout vistaFrame = null;
	ImageView forward = null;
	ImageView backward = null;
	private List<File> fileList = new ArrayList<File>();
	/**
	 * Starts at -1 so the first forward step, made once loading finishes, lands on index 0.
	 */
	private int lastIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置页头
		setTitle("街景导航");
		setTitleLeft("返回", null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setNavigateBar(null);

		// 加载框架
		bodyFrame = new RelativeLayout(this);
		super.setContentView(bodyFrame, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		bodyFrame.setGravity(Gravity.CENTER);
		// Stays hidden until uiHandler receives message 0 after the file list has loaded.
		bodyFrame.setVisibility(View.GONE);
		// 显示容器
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		absoluteLayout = new AbsoluteLayout(this);
		bodyFrame.addView(absoluteLayout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		// 显示窗口
		int width = (int) (displayMetrics.widthPixels * 1.2), height = (int) (displayMetrics.heightPixels * 1.2);
		// The frame is 1.2 times the screen and shifted by half the excess, so it stays centred
		// and overflows each edge; on a 1080-pixel-wide screen, width is 1296 and x is (1080 -
		// 1296) / 2 = -108.
		int x = (displayMetrics.widthPixels - width) / 2, y = (displayMetrics.heightPixels - height) / 2;
		vistaFrame = new RelativeLayout(this);
		LayoutParams vistalllp = new AbsoluteLayout.LayoutParams(width, height,
				x, y);
		absoluteLayout.addView(vistaFrame, vistalllp);
		vistaFrame.setGravity(Gravity.CENTER);
		// 前进按钮
		forward = new ImageView(this);
		RelativeLayout.LayoutParams forwardllp = new RelativeLayout.LayoutParams(
				EvnetApplication.Dip2Px(119), EvnetApplication.Dip2Px(43));
		// Sits 53dp above the bottom, while backward sits 10dp above it; 53 - 10 equals the 43dp
		// button height, so forward rests directly on top of backward.
		forwardllp.bottomMargin = EvnetApplication.Dip2Px(53);
		forwardllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		forwardllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		forward.setBackgroundResource(R.drawable.forward);
		bodyFrame.addView(forward, forwardllp);
		forward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showImageByIndex(DirectType.forward);
			}
		});
		// 后退按钮
		backward = new ImageView(this);
		RelativeLayout.LayoutParams backwardllp = new RelativeLayout.LayoutParams(
				EvnetApplication.Dip2Px(119), EvnetApplication.Dip2Px(43));
		backwardllp.bottomMargin = EvnetApplication.Dip2Px(10);
		backwardllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		backwardllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		backward.setBackgroundResource(R.drawable.backward);
		bodyFrame.addView(backward, backwardllp);
		backward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showImageByIndex(DirectType.backward);
			}
		});
		// 后台加载图片列表
		new Thread() {
			public void run() {
				// Runs off the UI thread, so Init must not touch views itself and hands off to
				// uiHandler instead.
				Init();
			}
		}.start();
	}

	/**
	 * 初始化
	 */
	private void Init() {
		int index = getIntent().getIntExtra("index", -1);
		Scene scene = scenes.get(index);
		try {
			String filePath = AppHelper.getSceneForderFromUrl(scene
					.getAddress());
			File folder = new File(filePath);
			// If the path is not a directory, listFiles returns null and the loop throws; the
			// catch below then shows a toast.
			for (File file : folder.listFiles()) {
				fileList.add(file);
			}
			// File compares by path string, so images appear in lexicographic order, for example
			// "10.jpg" before "2.jpg".
			Collections.sort(fileList);
			// 更新视图
			uiHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
			EvnetApplication.ShowToast("对不起，无法加载街景导航图片");
		}
	}

	/**
	 * Created during activity construction on the UI thread, so handleMessage runs there and may
	 * change views.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				bodyFrame.setVisibility(View.VISIBLE);
				// Steps from -1 to index 0, showing the first image.
				showImageByIndex(DirectType.forward);
				setLoading(false);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 方向
	 * 
	 */
	enum DirectType {
		forward, backward;
	}

	/**
	 * 根据指定的索引生成图片
	 */
	public void showImageByIndex(DirectType directType) {
		// With an empty fileList a forward step gives 0, which is above size - 1 = -1, so
		// lastIndex is clamped back to -1 and nothing is shown.
		lastIndex = directType == DirectType.forward ? lastIndex + 1
				: lastIndex - 1;
		if (lastIndex < 0) {
			lastIndex = 0;
			EvnetApplication.ShowToast("后面没有了");
		} else if (lastIndex > fileList.size() - 1) {
			lastIndex = fileList.size() - 1;
			EvnetApplication.ShowToast("前面没有了");
		} else {
			// Keeps at most two children: the oldest is dropped before the add, so afterwards
			// child 0 is the previous image and the last child is the new one.
			if (vistaFrame.getChildCount() > 1) {
				vistaFrame.removeViewAt(0);
			}
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// decodeFile returns null for an unreadable file, which leaves the new ImageView
			// blank.
			Bitmap bitmap = BitmapFactory.decodeFile(fileList.get(lastIndex)
					.getAbsolutePath());
			image.setImageBitmap(bitmap);
			image.setBackgroundColor(Color.TRANSPARENT);
			vistaFrame.addView(image, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
			// 可见
			image.startAnimation(AnimationUtils.loadAnimation(this,
					directType == DirectType.forward ? R.anim.forward_show
							: R.anim.backward_show));
			// 不可见
			if (vistaFrame.getChildCount() > 1)
				vistaFrame.getChildAt(0).startAnimation(
						AnimationUtils.loadAnimation(this,
								directType == DirectType.forward ? R.anim.forward_hide
										: R.anim.backward_hide));
		}
	}
}
