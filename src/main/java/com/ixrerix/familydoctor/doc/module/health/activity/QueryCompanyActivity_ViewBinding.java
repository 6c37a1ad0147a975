/*
 * Binds QueryCompanyActivity's views and clicks. The constructor finds four views in the source
 * view, assigns them to the target's fields, and routes clicks on the search button and location
 * title to target.onClick through debouncing listeners. unbind reverses this by clearing the
 * fields and removing both listeners.
 */
package com.ixrerix.familydoctor.doc.module.health.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixrerix.familydoctor.doc.R;

public class QueryCompanyActivity_ViewBinding implements Unbinder {
    private QueryCompanyActivity target;

    /**
     * Kept so that unbind can remove the click listeners it installed.
     */
    private View searchButtonView;
    private View titleLocationView;

    /**
     * Uses the window's decor view as the source, so setContentView must already have run or the
     * required lookups fail.
     */
    @UiThread
    public QueryCompanyActivity_ViewBinding(QueryCompanyActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public QueryCompanyActivity_ViewBinding(final QueryCompanyActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws when the id is missing from the layout, and the quoted text
        // names the field in the error.
        target.filter_edit = Utils.findRequiredViewAsType(source, R.id.filter_edit, "field 'filter_edit'", EditText.class);
        view = Utils.findRequiredView(source, R.id.bt_search, "field 'bt_search' and method 'onClick'");
        target.bt_search = Utils.castView(view, R.id.bt_search, "field 'bt_search'", Button.class);
        searchButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.lv_country = Utils.findRequiredViewAsType(source, R.id.lv_country, "field 'lv_country'", ListView.class);
        view = Utils.findRequiredView(source, R.id.tv_title_location, "field 'tvTitleLocation' and method 'onClick'");
        target.tvTitleLocation = Utils.castView(view, R.id.tv_title_location, "field 'tvTitleLocation'", TextView.class);
        titleLocationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        QueryCompanyActivity target = this.target;
        // A second call to unbind throws, because the first call has already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.filter_edit = null;
        target.bt_search = null;
        target.lv_country = null;
        target.tvTitleLocation = null;

        searchButtonView.setOnClickListener(null);
        searchButtonView = null;
        titleLocationView.setOnClickListener(null);
        titleLocationView = null;
    }
}
