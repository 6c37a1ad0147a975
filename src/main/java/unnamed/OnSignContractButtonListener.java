/*
 * Callbacks from the contract review screens; agree and refuse carry the Fragment and the
 * contract's DataBean, while back needs only the tag.
 */
package unnamed;

import android.support.v4.app.Fragment;

import com.ixrerix.familydoctor.doc.bean.SignContractBean;

/**
 * 签约审核页面的操作：同意或提交驳回、驳回、返回；tag 是发起的页面
 */
public interface OnSignContractButtonListener {
    void onAgreement(Fragment fragment, String tag, SignContractBean.DataBean bean);

    void onRefuse(Fragment fragment, String tag, SignContractBean.DataBean bean);

    void onToolbarBackPressed(String tag);
}
