/*
 * One expandable category heading in a file list. It holds a title and a growable list of the
 * files shown beneath it, and always reports item type 0.
 */
package unnamed;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ixrerix.familydoctor.doc.filepick.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件分类（WORD、EXCEL等），是可展开列表的一级条目，子条目是该类文件
 */
public class FileGroup implements MultiItemEntity {
    private final String title;
    private final List<FileInfo> subItems = new ArrayList<>();

    public FileGroup(String title) {
        this.title = title;
    }

    public void addSubItem(FileInfo fileInfo) {
        // Appends in call order, with no check for repeats.
        subItems.add(fileInfo);
    }

    public String getTitle() {
        return title;
    }

    public List<FileInfo> getSubItems() {
        return subItems;
    }

    /**
     * 分类是第0级条目
     */
    @Override
    public int getItemType() {
        return 0;
    }
}
