/*
 * Wires the title clicks for a set of menus. A click on an open menu closes it. Otherwise every
 * menu in the set is closed before the clicked one opens.
 */
package unnamed;

import com.ixrerix.familydoctor.doc.dropdown.DropdownMenu;

/**
 * 下拉菜单分组：点击标题展开或收起选项，同组的菜单同一时间只展开一个
 */
public class DropdownGrouper {

    public static void group(DropdownMenu... menus) {
        for (DropdownMenu menu : menus) {
            menu.setOnClickListener(v -> {
                if (menu.isShowing()) {
                    menu.dismiss();
                    return;
                }
                for (DropdownMenu other : menus) {
                    other.dismiss();
                }
                menu.show();
            });
        }
    }
}
