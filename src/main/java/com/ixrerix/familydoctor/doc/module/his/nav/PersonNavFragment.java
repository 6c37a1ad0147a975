/*
 * Bottom navigation with the same pages as `NavFragment`, taking its own listener type. `setup`
 * adapts that listener to the parent's callback through a method reference.
 */
package com.ixrerix.familydoctor.doc.module.his.nav;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.ixrerix.familydoctor.doc.module.main.nav.NavFragment;
import com.ixrerix.familydoctor.doc.module.main.nav.NavigationButton;

/**
 * 居民端主页的底部导航，页面与NavFragment相同，再次点中当前页时回调OnNavigationReselectListener
 */
public class PersonNavFragment extends NavFragment {

    public void setup(Context context, FragmentManager manager, int containerId, OnNavigationReselectListener listener) {
        // The bound method reference evaluates `listener` here, so passing null throws
        // `NullPointerException` at this call.
        super.setup(context, manager, containerId, listener::onReselect);
    }

    public interface OnNavigationReselectListener {
        void onReselect(NavigationButton navigationButton);
    }
}
