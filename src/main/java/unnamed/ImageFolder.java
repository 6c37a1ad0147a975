/*
 * Mutable bean for one folder of picked images; name and path are set through setters, and callers
 * fill the image list through getImages.
 */
package unnamed;

import com.ixrerix.familydoctor.doc.filepick.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件夹：名称、路径和其中的图片
 */
public class ImageFolder {
    private String name;
    private String path;
    /**
     * Final and returned directly, so callers add to this list rather than replacing it.
     */
    private final List<FileInfo> images = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<FileInfo> getImages() {
        return images;
    }
}
