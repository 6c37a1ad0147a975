/*
 * Single-method listener, usable as a lambda, that receives the whole chosen address path at once.
 */
package unnamed;

import com.ixrerix.familydoctor.doc.bean.SelectAddressBean;

import java.util.List;

/**
 * 地址逐级选择完成，按省到村的顺序
 */
public interface OnAddressSelectListener {
    void onSelected(List<SelectAddressBean> addressList);
}
