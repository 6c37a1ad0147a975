/*
 * Builds a four-tab pager in which every tab is a TransferReceiveFragment. Each tab learns which
 * transfer list to show from an int request type stored in its argument bundle.
 */
package com.ixrerix.familydoctor.doc.module.transfer.fragment;

import android.os.Bundle;

import com.ixrerix.familydoctor.doc.widget.viewpager.base.BaseViewPagerFragment;

public class TransferFragment extends BaseViewPagerFragment {


    /**
     * Key under which createArgs stores the request type for TransferReceiveFragment to read.
     */
    public static final String EXTRA_REQUEST_TYPE = "BUNDLE_KEY_REQUEST_TRANSFER";
    public static final int REQUEST_TYPE_1 = 1;//上转接诊
    public static final int REQUEST_TYPE_2 = 2;//我的上转
    public static final int REQUEST_TYPE_3 = 3;//我的下转
    public static final int REQUEST_TYPE_4 = 4;//下转接诊

    private Bundle createArgs(int requestType) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_REQUEST_TYPE, requestType);
        return bundle;
    }

    @Override
    public PageInfo[] getPagers() {

        // Tab order differs from the numbering: types 2, 3, 1, 4 from first to last tab.
        return new PageInfo[]{
                new PageInfo("我的上转", TransferReceiveFragment.class, createArgs(REQUEST_TYPE_2)),
                new PageInfo("我的下转", TransferReceiveFragment.class, createArgs(REQUEST_TYPE_3)),
                new PageInfo("上转接诊", TransferReceiveFragment.class, createArgs(REQUEST_TYPE_1)),
                new PageInfo("下转接诊", TransferReceiveFragment.class, createArgs(REQUEST_TYPE_4)),
        };
    }

}
