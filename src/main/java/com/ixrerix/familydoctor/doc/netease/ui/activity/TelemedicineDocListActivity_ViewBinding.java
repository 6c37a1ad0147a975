/*
 * Assigns the activity's three view fields from the layout and clears them again. The one-argument
 * constructor searches the window's decor view, and the other constructor accepts any root view.
 * unbind works only once, and after it the fields are null.
 */
package com.ixrerix.familydoctor.doc.netease.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

public class TelemedicineDocListActivity_ViewBinding implements Unbinder {
	private TelemedicineDocListActivity target;

	@UiThread
	public TelemedicineDocListActivity_ViewBinding(TelemedicineDocListActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public TelemedicineDocListActivity_ViewBinding(TelemedicineDocListActivity target, View source) {
		this.target = target;

		// Each lookup fails with the quoted field name if the id is missing or the view has a
		// different type.
		target.mRecyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerview'", RecyclerView.class);
		target.srlRefresh = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'srlRefresh'", SwipeRefreshLayout.class);
		target.tvNoMoreData = Utils.findRequiredViewAsType(source, R.id.tv_no_more_data, "field 'tvNoMoreData'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		TelemedicineDocListActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// target is cleared before the fields, so a second unbind call hits the exception above.
		this.target = null;

		target.mRecyclerview = null;
		target.srlRefresh = null;
		target.tvNoMoreData = null;
	}
}
