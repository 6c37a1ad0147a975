/*
 * Lets the user manage news channel subscriptions in two grids: subscribed channels, stored with
 * position 0, and the remaining channels, stored with position 1. Both lists come from ChannelDao
 * ordered by sort. Tapping a channel appends it to the other grid's adapter, and after 50 ms shows
 * it there and removes it from the source adapter, with the animating flag blocking taps in
 * between. Saving writes each channel's new order and position back on a worker thread; the UI
 * thread then dismisses the progress dialog, posts the success message to EventBus and closes the
 * screen. initGrids needs both grid views, so initView must run before initData.
 */
package com.ixrerix.familydoctor.doc.module.news.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.NewsCategory;
import com.ixrerix.familydoctor.doc.dao.ChannelDao;
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity;
import com.ixrerix.familydoctor.doc.news.tab.DragGrid;
import com.ixrerix.familydoctor.doc.news.tab.OtherGridView;

import java.util.ArrayList;
import java.util.List;

import unnamed.UserChannelAdapter;
import unnamed.OtherChannelAdapter;
import unnamed.BeanFactory;
import unnamed.AppLog;
import unnamed.ToastUtils;
import org.greenrobot.eventbus.EventBus;

public class ChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView titleView;
	private DragGrid userGridView;
	private OtherGridView otherGridView;
	UserChannelAdapter userAdapter;
	OtherChannelAdapter otherAdapter;
	public List<NewsCategory> otherItems;
	public List<NewsCategory> items;
	List<NewsCategory> otherChannels = new ArrayList<NewsCategory>();
	List<NewsCategory> userChannels = new ArrayList<NewsCategory>();
	/**
	 * Set when a move starts and cleared in the delayed runnable's finally block, so taps during
	 * the 50 ms window are ignored.
	 */
	boolean animating = false;

	/**
	 * The DAO lists are kept as userChannels and otherChannels and passed to the adapters. This
	 * activity listens to clicks on both grids and tells them apart by parent id in onItemClick.
	 */
	private void initGrids(List<NewsCategory> user, List<NewsCategory> other) {
		userChannels = user;
		otherChannels = other;
		userAdapter = new UserChannelAdapter(this, this.userChannels);
		userGridView.setAdapter(userAdapter);
		otherAdapter = new OtherChannelAdapter(this, otherChannels);
		otherGridView.setAdapter(otherAdapter);
		otherGridView.setOnItemClickListener(this);
		userGridView.setOnItemClickListener(this);
	}

	@Override
	public void initTitleBar() {
		setStateColor();
		Toolbar toolbar = findViewById(R.id.channel_toolbar);
		toolbar.setBackgroundColor(getColorR(R.color.colorBlue_44a0ed));
		toolbar.setTitle("订阅频道");
		toolbar.setTitleTextColor(getColorR(R.color.white));
		toolbar.setNavigationIcon(R.mipmap.actionbar_dark_back_icon);
		toolbar.setNavigationOnClickListener(v -> {
			onBackPressed();
		});
		// The save action sits inside the toolbar layout, so it is looked up through the toolbar.
		toolbar.findViewById(R.id.tv_save_dy).setOnClickListener(v -> saveChanges(v));
	}

	private void saveChanges(View view) {
		// The database is written only when the adapter reports a change; otherwise a toast is
		// shown and the screen closes without any write.
		if (userAdapter.isListChanged()) {
			ProgressDialog progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.to_save));
			// The database updates run off the UI thread while the progress dialog stays up;
			// saveChannels dismisses the dialog itself.
			new Thread(() -> {
				saveChannels(progressDialog);
			}).start();
		} else {
			ToastUtils.showToastMessage(APP.context, "没有发生变化");
			finish();
		}
	}

	/**
	 * Runs on the worker thread. Subscribed channels get sort 0, 1, 2 and so on in grid order,
	 * with isFixed 0 and position 0. The other channels are numbered again from 0, with isFixed 1
	 * and position 1. For example, subscribed [A, B] and other [C] give A sort 0, B sort 1 and C
	 * sort 0. Each row is updated by matching its value column against shortValue.
	 */
	private void saveChannels(ProgressDialog progressDialog) {
		int i = 0;
		List<NewsCategory> channelLst = userAdapter.getChannnelLst();
		List<NewsCategory> another = otherAdapter.getChannnelLst();
		for (NewsCategory channel : channelLst) {
			// The post-increment stores the old value, so the log prints i - 1 to show the sort
			// just written.
			channel.sort = i ++;
			channel.isFixed = 0;
			channel.position = 0;
			AppLog.verbose(
					(i - 1)
							+ "----"
							+ BeanFactory.createInstanceWithContext(ChannelDao.class, getApplicationContext()).update(
							channel, "value", channel.shortValue));
		}
		// Reset so the unsubscribed grid is numbered from 0 on its own.
		i = 0;
		for (NewsCategory channel : another) {
			channel.sort = i++;
			channel.isFixed = 1;
			channel.position = 1;
			AppLog.verbose(
					(i - 1)
							+ "++++"
							+ BeanFactory.createInstanceWithContext(ChannelDao.class, getApplicationContext()).update(
							channel, "value", channel.shortValue));
		}
		// Dismissing the dialog, showing the toast and finishing all touch the UI, so they are
		// posted back to the main thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialog.dismiss();
				String message = getResources().getString(R.string.sava_success);
				ToastUtils.showToastMessage(APP.context, message);
				// The success message itself goes out as a String event on the default bus.
				EventBus.getDefault().post(message);
				finish();
			}
		});
	}

	@Override
	public void initView() {
		userGridView = (DragGrid) findViewById(R.id.userGridView);
		otherGridView = (OtherGridView) findViewById(R.id.otherGridView);
	}

	@Override
	public void initData() {
		// position 0 rows are the subscribed channels and position 1 rows the rest, both sorted by
		// sort, matching what saveChannels writes.
		items = BeanFactory.createInstanceWithContext(ChannelDao.class, getApplicationContext()).findPart(
				null, "position= ?", new String[]{"0"}, null, null, "sort");
		otherItems = BeanFactory.createInstanceWithContext(ChannelDao.class, getApplicationContext()).findPart(
				null, "position= ?", new String[]{"1"}, null, null, "sort");
		initGrids(items, otherItems);
	}

	@Override
	public void setListener() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		// Ignores taps until the previous move's delayed step has finished.
		if (animating) {
			return;
		}
		switch (parent.getId()) {
			case R.id.userGridView:
				// position为 0，1，2 的不可以进行任何操作
				if (position > 2) {
					// createDragView takes a snapshot of the tapped cell, and the move goes ahead
					// only when an image comes back.
					final ImageView moveImageView = createDragView(view);
					if (moveImageView != null) {
						TextView tuijian = view.findViewById(R.id.text_item);
						int[] coord = new int[2];
						tuijian.getLocationInWindow(coord);
						NewsCategory channel = ((UserChannelAdapter) parent.getAdapter()).getItem(position);
						// setVisible(false) is called on the target adapter before the channel is
						// appended at its end, and setVisible(true) only when the delayed step
						// runs.
						otherAdapter.setVisible(false);
						// 添加到最后一个
						otherAdapter.addItem(channel);
						animating = true;
						// The 50 ms delay lets the target grid lay out the appended item before
						// its last visible child is read.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								try {
									// 获取目标位置的坐标
									int[] endLocation = new int[2];
									// 获取终点的 View
									View endView = otherGridView.getChildAt(otherGridView.getLastVisiblePosition());
									endView.getLocationInWindow(endLocation);
									otherAdapter.setVisible(true);
									otherAdapter.notifyDataSetChanged();
									// The source adapter marks the tapped position, redraws, and
									// then drops the entry, after the target has been made visible
									// again.
									userAdapter.setRemove(position);
									userAdapter.notifyDataSetChanged();
									userAdapter.remove();
								} catch (Exception localException) {
								} finally {
									// Being in finally, this clears the flag even when the step
									// above throws, so the grids do not stay locked.
									animating = false;
								}
							}
						}, 50L);
					}
				}
				break;
			case R.id.otherGridView:
				// Mirrors the case above, moving a channel from the unsubscribed grid into the
				// subscribed one; no positions are protected on this side.
				final ImageView moveImageView = createDragView(view);
				if (moveImageView != null) {
					TextView newtv = view.findViewById(R.id.text_item);
					int[] coord = new int[2];
					newtv.getLocationInWindow(coord);
					NewsCategory channel = ((OtherChannelAdapter) parent.getAdapter()).getItem(position);
					userAdapter.setVisible(false);
					// 添加到最后一个
					userAdapter.addItem(channel);
					animating = true;
					new Handler().postDelayed(new Runnable() {
						public void run() {
							try {
								// 获取目标位置的坐标
								int[] endLocation = new int[2];
								// 获取终点的 View
								View endView = userGridView.getChildAt(userGridView.getLastVisiblePosition());
								endView.getLocationInWindow(endLocation);
								userAdapter.setVisible(true);
								userAdapter.notifyDataSetChanged();
								otherAdapter.setRemove(position);
								otherAdapter.notifyDataSetChanged();
								otherAdapter.remove();
							} catch (Exception localException) {
							} finally {
								animating = false;
							}
						}
					}, 50L);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Plays a 300 ms translation of moveView inside an overlay on the window's decor view. It then
	 * removes the copy and finishes the move on the adapters, choosing the direction from the type
	 * of clickGridView.
	 */
	private void animateMove(View moveView, int[] startLocation, int[] endLocation, final NewsCategory moveChannel,
							 final GridView clickGridView) {
		int[] initLocation = new int[2];
		// 获取传递过来的 View 的坐标
		moveView.getLocationInWindow(initLocation);
		// 得到要移动的 View
		ViewGroup overlay = createOverlayLayout();
		final View moveViewCopy = placeView(overlay, moveView, initLocation);
		TranslateAnimation animation = new TranslateAnimation(startLocation[0],
				endLocation[0], startLocation[1], endLocation[1]);
		animation.setDuration(300L);//动画时间
		AnimationSet animationSet = new AnimationSet(true);
		// With fillAfter false the view does not keep its end position once the animation
		// finishes.
		animationSet.setFillAfter(false);
		animationSet.addAnimation(animation);

		moveViewCopy.startAnimation(animationSet);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				overlay.removeView(moveViewCopy);
				// The subscribed grid is the DragGrid, so this branch finishes a move from
				// subscribed to unsubscribed.
				if(clickGridView instanceof DragGrid){
					// 显示数据
					otherAdapter.setVisible(true);
					otherAdapter.notifyDataSetChanged();
					// 数据末位进行删除
					userAdapter.remove();
				}else{
					// 显示数据
					userAdapter.setVisible(true);
					userAdapter.notifyDataSetChanged();
					// 数据末位进行删除
					otherAdapter.remove();
				}
				animating = false;
			}
		});
	}

	/**
	 * Places moveView at the window coordinates in initLocation by using them as left and top
	 * margins inside the full-window LinearLayout overlay; moveView must not already have a
	 * parent, or addView throws.
	 */
	private View placeView(ViewGroup viewGroup, View moveView, int[] initLocation) {
        int x = initLocation[0];
        int y = initLocation[1];
        viewGroup.addView(moveView);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        moveView.setLayoutParams(mLayoutParams);
        return moveView;
    }

	/**
	 * Adds a match-parent LinearLayout on top of the decor view so that moving copies can be drawn
	 * above the whole window.
	 */
	private ViewGroup createOverlayLayout() {
		ViewGroup decoreView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout moveLayout = new LinearLayout(this);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        moveLayout.setLayoutParams(mLayoutParams);
        decoreView.addView(moveLayout);
        return moveLayout;
    }

	/** 
     * 获取移动的VIEW，放入对应ImageView中 
     */
    private ImageView createDragView(View view) {
        // The drawing cache is rebuilt and copied with createBitmap before caching is turned off,
        // so the ImageView gets its own bitmap rather than the cache's.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return iv;
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public int getLayoutResID() {
		return R.layout.tab_subscribe_activity;
	}

}
