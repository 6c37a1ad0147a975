package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = {"\0.\n\u0002\u0018\u0002\n\0\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n" +
        "\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0003\n\u0002\u0010\u000b\n\u0002\b\u0002\bf\u0018\0*\u0004\b\0\u0010\u0001" +
        "2\u00020\u0002J-\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020" +
        "\n2\u0006\u0010\u000b\u001a\u00028\0H&\u00a2\u0006\u0002\u0010\fJ-\u0010\r\u001a\u00020\u000e2\u0006\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a" +
        "\u00020\b2\u0006\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00028\0H&\u00a2\u0006\u0002\u0010\u000f\u00a8\u0006\u0010"}, d2 = {"Lco" +
        "m/ixrerix/familydoctor/doc/module/base/listener/OnItemClickListener;", "DataBean", "", "childOnItemClick", "", "view", "Landroid/view/View" +
        ";", "holder", "Landroid/support/v7/widget/RecyclerView$ViewHolder;", "position", "", "bean", "(Landroid/view/View;Landroid/support/" +
        "v7/widget/RecyclerView$ViewHolder;ILjava/lang/Object;)V", "childOnItemLongClick", "", "(Landroid/view/View;Landroid/support/v7/widget/" +
        "RecyclerView$ViewHolder;ILjava/lang/Object;)Z", "app_prod_defaultRelease"}, k = 1)
public abstract interface OnItemClickListener<DataBean>  {
    public abstract void childOnItemClick(@NotNull() View view, @NotNull() RecyclerView.ViewHolder holder, int position, DataBean bean);

    public abstract boolean childOnItemLongClick(@NotNull() View view, @NotNull() RecyclerView.ViewHolder holder, int position, DataBean bean);
}
