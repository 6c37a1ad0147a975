/*
 * Turns transfer accessory beans into download beans and opens the download list activity for an
 * order. It also opens a downloaded file in another app through a content URI. The instance holds
 * no state, and both constants refer to the same object.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.ixrerix.familydoctor.doc.bean.DownloadFileBean;
import com.ixrerix.familydoctor.doc.bean.TransferListBean;
import com.ixrerix.familydoctor.doc.module.download.DownloadTransferFileListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 转诊附件：打开下载页下载到 TransferFile/订单号/，并用其他应用打开已下载的文件
 */
public final class AccessoryDownloader {

    public static final AccessoryDownloader INSTANCE = new AccessoryDownloader();
    public static final AccessoryDownloader DEFAULT = INSTANCE;

    private AccessoryDownloader() {
    }

    public void open(Context context, ArrayList<TransferListBean.DataBean.AccessoryBean> accessories, String orderNo) {
        ArrayList<DownloadFileBean> files = new ArrayList<>();
        for (TransferListBean.DataBean.AccessoryBean accessory : accessories) {
            DownloadFileBean file = new DownloadFileBean(accessory.url, accessory.fileName, accessory.fileSize);
            // The accessory id is copied separately because the constructor takes only URL, name
            // and size.
            file.id = accessory.id;
            files.add(file);
        }
        DownloadTransferFileListActivity.start(context, files, orderNo);
    }

    /**
     * 下载由下载页管理，这里不持有任何资源
     */
    public void release() {
    }

    public static void openFile(Context context, File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        // The authority must match a FileProvider declared for this package whose paths cover the
        // file. Otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showMessage(context, "没有可以打开此文件的应用");
        }
    }
}
