/*
 * Contract for one kind of list item: its layout id, a test that matches an item and position, and
 * binding of the item to a ViewHolder.
 */
package unnamed;

import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;

public interface ItemDelegate<T> {
    int getItemViewLayoutId();

    // 判断是不是对应ViewType
    boolean isForViewType(T item, int position);

    // 绑定数据
    void convert(ViewHolder holder, T t, int position);


}
