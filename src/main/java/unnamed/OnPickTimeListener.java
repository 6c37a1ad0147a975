package unnamed;

import unnamed.DatePickDialog;

import org.jetbrains.annotations.NotNull;

import java.util.Date;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 11}, bv = {1, 0, 2}, d1 = {"\0\"\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0" +
        "\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\bf\u0018\u00002\u00020\u0001J \u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0006\u001a" +
        "\u00020\u00072\u0006\u0010\b\u001a\u00020\tH&\u00a8\u0006\n"}, d2 = {"Lcom/ixrerix/familydoctor/doc/module/base/listener/OnPickTimeLis" +
        "tener;", "", "onPickTime", "", "pickTimeDialog", "Lcom/codbking/widget/DatePickDialog;", "date", "Ljava/util/Date;", "formatString", "", "app_prod_defaultRelease"}, k = 1)
public abstract interface OnPickTimeListener  {
    public abstract void onPickTime(@NotNull() DatePickDialog pickTimeDialog, @NotNull() Date date, @NotNull() String formatString);
}
