/*
 * Shows a list of files passed in through an intent, downloads each one into a per-order folder
 * under the app's storage path, and shows each row's progress, speed and outcome. initData copies
 * the incoming items into dataList, gives repeated names numbered suffixes, builds one NoHttp
 * download request per item, then asks for permissions; startDownload is called only from the
 * granted callback, and it hands every request to CallServer with its list index as the what
 * value. downloadListener maps that index back through requestItems to the same item objects the
 * adapter shows, updates their fields and refreshes the list. Finished rows can be opened with a
 * tap or deleted with a long press, and leaving the screen cancels all downloads, after a
 * confirmation on back if any item still has downloadFinish 0.
 */
package com.ixrerix.familydoctor.doc.module.download

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.yanzhenjie.nohttp.Headers
import com.yanzhenjie.nohttp.NoHttp
import com.yanzhenjie.nohttp.download.DownloadListener
import com.yanzhenjie.nohttp.download.DownloadRequest
import com.yanzhenjie.nohttp.error.NetworkError
import com.yanzhenjie.nohttp.error.ServerError
import com.yanzhenjie.nohttp.error.StorageReadWriteError
import com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError
import com.yanzhenjie.nohttp.error.TimeoutError
import com.yanzhenjie.nohttp.error.URLError
import com.yanzhenjie.nohttp.error.UnKnownHostError
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.DownloadFileBean
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder
import com.ixrerix.familydoctor.doc.widget.progressBar.HorizontalProgressBarWithNumber

import kotlinx.android.synthetic.main.activity_download_transfer_file_list.*

import java.io.File
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Locale

import unnamed.AccessoryDownloader
import unnamed.AppLog
import unnamed.CallServer
import unnamed.FileInfoFactory
import unnamed.FileUtils
import unnamed.PermissionCallback
import unnamed.PermissionManage
import unnamed.ToastUtils
import unnamed.UserSession

class DownloadTransferFileListActivity : BaseActivity() {

    companion object {

        /**
         * Extra keys written by start and read back in initData, so both sides must use these same
         * strings.
         */
        private val FILE_LIST = "FILE_LIST"
        private val ODERS = "ODERS"
        private const val BASIC_PERMISSION_REQUEST_CODE = 110

        @JvmStatic
        fun start(context: Context, list: ArrayList<DownloadFileBean>, oders: String) {
            val intent= Intent()
            intent.setClass(context, DownloadTransferFileListActivity::class.java)
            // An instance already on top is reused instead of stacking a second list screen, and
            // onNewIntent builds it again for the new list.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra(FILE_LIST, list)
            intent.putExtra(ODERS, oders)
            context.startActivity(intent)
        }
    }


    override fun getLayoutResID(): Int {
        return R.layout.activity_download_transfer_file_list
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent is stored before recreate so later reads of this.intent, as in initData,
        // see the new list and order string rather than the old ones.
        setIntent(intent)
        recreate()
    }

    override fun initTitleBar() {
        initToolbar()
    }


    private var fileAdapter: CommonAdapter<DownloadFileBean>? = null
    private val dataList = ArrayList<DownloadFileBean>()

    override fun initView() {
        // The adapter is backed by dataList itself, so field changes made by the download listener
        // on those objects appear after each notifyDataSetChanged.
        fileAdapter = object : CommonAdapter<DownloadFileBean>(this, R.layout.item_select_accessory_content, dataList) {
            override fun convert(holder: ViewHolder, t: DownloadFileBean, pos: Int) {
                bindItem(holder, t, pos)
            }

            protected fun bindItem(holder: ViewHolder?, data: DownloadFileBean?, pos: Int) {
                if (holder != null) {
                    val tvName = holder.getView<TextView>(R.id.tv_content)
                    val tvSize = holder.getView<TextView>(R.id.tv_size)
                    val tvSpeed = holder.getView<TextView>(R.id.tv_time)
                    // The !! means every row layout must contain R.id.progressbar, or binding
                    // throws.
                    val progressBar = holder.convertView.findViewById<HorizontalProgressBarWithNumber>(R.id.progressbar)!!
                    if (data != null) {
                        tvName.text = data.fileName
                        tvSize.text = FileInfoFactory.formatFileSize(data.fileSize)
                        progressBar.progress = data.progress
                        // The speed field doubles as a status line: it holds the formatted speed,
                        // the finish or cancel text, or an error message, and an empty value shows
                        // the fallback text.
                        if (!TextUtils.isEmpty(data.speed)) {
                            tvSpeed.text = data.speed
                        } else {
                            tvSpeed.text = "速度：无"
                        }
                    }

                }
            }
        }
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = fileAdapter
    }

    override fun setListener() {
        fileAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // The click position indexes dataList directly, which is also the adapter's list.
                var data = dataList.get(position)
                // Only rows that onFinish marked with downloadFinish 1 and a file path can be
                // opened; taps on other rows do nothing.
                if (data.downloadFinish === 1 && !TextUtils.isEmpty(data.filePath)) {
                    var file = File(data.filePath)
                    if (file.exists()) {
                        AccessoryDownloader.openFile(this@DownloadTransferFileListActivity, file)
                    } else {
                        showHint("文件不存在或已被删除")
                    }
                }

            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                AlertDialog.Builder(this@DownloadTransferFileListActivity)
                        .setTitle(R.string.hint_title)
                        .setTitle("确定删除此文件？")
                        .setPositiveButton(R.string.button_positive, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                // Position is the one captured at long-press time and is read
                                // again only when the user confirms.
                                var data = dataList.get(position)
                                // Unfinished rows or rows without a path are left alone, and the
                                // dialog just closes.
                                if (data.downloadFinish === 1 && !TextUtils.isEmpty(data.filePath)) {
                                    if (FileUtils.deleteFile(File(data.filePath))) {
                                        // The item is removed by object and then notifyItemRemoved
                                        // is given the same position, so the adapter stays in step
                                        // with dataList.
                                        dataList.remove(data)
                                        fileAdapter?.notifyItemRemoved(position)
                                    } else {
                                        showHint("删除失败")
                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, null)
                        .show()
                // Reports the long press as handled.
                return true
            }
        })
    }

    override fun initData() {
        var intent = this.intent
        // If the extra is missing or empty, no requests are built, but permissions are still
        // requested below.
        var list: MutableList<DownloadFileBean>? = intent.getParcelableArrayListExtra(FILE_LIST)
        var oders = intent.getStringExtra(ODERS)
        var storagePath = FileUtils.getStoragePath(APP.context)
        // For example, an order string "A1" gives "<storage path>/TransferFile/A1/"; a null order
        // string becomes "null" through pathComponentOf.
        storagePath += "/TransferFile/" + pathComponentOf(oders) + "/"
        AppLog.verbose(storagePath)
        var file = File(storagePath)
        // The mkdirs result is not checked; a failed folder creation only shows up later as a
        // download error.
        if (!file.exists()) {
            file.mkdirs()
        }


        if (list != null && !list.isEmpty()) {
            dataList.addAll(list)
            AppLog.verbose(dataList.toString())
            // Later files with the same name get "(2)", "(3)", ... inserted before the extension
            val itr = dataList.withIndex()
            for((i,data) in itr){
                var num = 2
                // Each item compares itself with every later item. For a.pdf, a.pdf, a.pdf: at i=0
                // the second becomes a(2).pdf and the third a(3).pdf; at i=1, a(2).pdf no longer
                // matches a(3).pdf, so nothing else changes.
                for (j in 0 until dataList.size) {
                    val index = i + j + 1
                    if (index <= dataList.size - 1) {
                        val d = dataList.get(index)
                        if(data.fileName==d.fileName){
                            var content = d.fileName
                            // The suffix goes before the first dot, so "report.v1.pdf" becomes
                            // "report(2).v1.pdf", and "readme" becomes "readme(2)".
                            var dot = content.indexOf(".")
                            if (dot != -1) {
                                content = d.fileName.substring(0, dot) + "(" + num + ")" + d.fileName.substring(dot)
                            } else {
                                content = d.fileName + "(" + num + ")"
                            }
                            d.fileName=content
                            num++
                        }
                    }
                }
            }
            fileAdapter?.notifyDataSetChanged()

            for (data in dataList) {
                val request = NoHttp.createDownloadRequest(data.url, storagePath, pathComponentOf(data.fileName), false, false)
                // The token is read from UserSession when each request is built, not when it is
                // sent.
                request.addHeader("Authorization", "Bearer " + UserSession.token)
                mDownloadRequests?.add(request)
                // requestItems gets the same object as dataList, so listener updates through
                // requestItems change the visible rows.
                requestItems.add(data)
            }
        }
        requestBasicPermission()
    }

    private fun pathComponentOf(name: String?): String {
        // Keeps only the last path segment, so "a/b/c.pdf" gives "c.pdf". A lone "." or ".."
        // becomes "_" or "__" so it cannot name the current or parent folder.
        val component = File(name.toString()).name
        return if (component == "." || component == "..") component.replace('.', '_') else component
    }

    private fun requestBasicPermission() {
        // Downloads start only from onGranted; no denial callback is passed, so nothing starts if
        // permission is refused.
        PermissionManage.instance.requestForActivity(this, object : PermissionCallback() {
            override fun onGranted(permissions: List<String>) {
                ToastUtils.debugMessage(APP.context, "获取权限成功")
                startDownload()
            }
        }, null,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS)
    }

    /**
     * Filled in initData and consumed once by startDownload; index i here pairs with
     * requestItems[i].
     */
    private var mDownloadRequests: MutableList<DownloadRequest>? = ArrayList()
    private val requestItems = ArrayList<DownloadFileBean>()


    val downloadListener: DownloadListener = object : DownloadListener {
        override fun onFinish(what: Int, filePath: String?) {
            // what is the index given to CallServer in startDownload, so it selects the matching
            // item in requestItems.
            var data = requestItems.get(what)
            data.speed = getString(R.string.download_status_finish)
            // Setting 1 together with filePath is what enables opening and deleting the row.
            data.downloadFinish = 1
            data.progress = 100
            data.filePath = filePath
            fileAdapter?.notifyDataSetChanged()
        }

        override fun onDownloadError(what: Int, exception: Exception?) {
            AppLog.verbose("onDownloadError")
            var errorHint = getString(R.string.download_error)
            // Each known NoHttp error class picks its own message resource; null or any other
            // exception gets the generic one.
            var hint = when (exception) {
                is ServerError -> {
                    getString(R.string.download_error_server)
                }
                is NetworkError -> {
                    getString(R.string.download_error_network)
                }
                is StorageReadWriteError -> {
                    getString(R.string.download_error_storage)
                }
                is StorageSpaceNotEnoughError -> {
                    getString(R.string.download_error_space)
                }
                is TimeoutError -> {
                    getString(R.string.download_error_timeout)
                }
                is UnKnownHostError -> {
                    getString(R.string.download_error_un_know_host)
                }
                is URLError -> {
                    getString(R.string.download_error_url)
                }
                else -> {
                    getString(R.string.download_error_un)
                }
            }
            // The specific reason is inserted into the general download_error format, and the
            // result replaces the row's speed text.
            val errorMsg = String.format(Locale.getDefault(), errorHint, hint)
            // downloadFinish is left as it was, so a failed item that was 0 still counts as
            // unfinished in onBackPressed.
            requestItems.get(what).speed = errorMsg
            fileAdapter?.notifyDataSetChanged()
        }

        // Nothing changes on start, so a row keeps its earlier text until the first progress
        // callback.
        override fun onStart(what: Int, isResume: Boolean, rangeSize: Long, responseHeaders: Headers?, allCount: Long) {
        }

        override fun onProgress(what: Int, progress: Int, fileCount: Long, speed: Long) {
            AppLog.verbose("onProgress===what=" + what + "====progress=" + progress + "===speed=" + speed)
            updateProgress(what, progress, speed)
        }

        override fun onCancel(what: Int) {
            var data = requestItems.get(what)
            data.speed = getString(R.string.download_status_cancel)
            // Value 2 marks a cancelled item, which onBackPressed does not treat as still
            // downloading.
            data.downloadFinish = 2
            fileAdapter?.notifyDataSetChanged()

        }

        private fun updateProgress(what: Int, progress: Int, speed: Long) {
            var data = requestItems.get(what)
            // The raw speed becomes display text through getSProgress before the progress value is
            // stored.
            data?.speed = getSProgress(speed)
            data.progress = progress

            AppLog.verbose("updateProgress=======what=" + what + "======progress=" + progress + "===speed=" + speed)
            fileAdapter?.notifyDataSetChanged()

        }
    }

    fun startDownload() {
        val itr = mDownloadRequests?.withIndex()
        itr?.forEach {
            AppLog.verbose("========index=" + it.index)
            // The index passed as what is the request's position in mDownloadRequests, and
            // requestItems holds each request's item at the same position, so every listener
            // callback reads requestItems.get(what). Rows removed from dataList do not shift it.
            CallServer.INSTANCE.download(it.index, it.value, downloadListener)
        }
    }


    override fun onDestroy() {
        // Downloads are cancelled before the activity is torn down, so no listener callback keeps
        // updating this screen's list afterwards.
        CallServer.INSTANCE.cancelAllDownload()
        super.onDestroy()
    }

    private fun getSProgress(speed: Long): String {
        var downloadSpeed = speed.toDouble()
        // Speed is divided by 1024 and shown with two decimals, so 1536 becomes "1.50" and 2048
        // becomes "2.00", then inserted into the download_speed format.
        val decimalFormat = DecimalFormat("###0.00")
        return String.format(Locale.getDefault(), getString(R.string.download_speed),
                decimalFormat.format(downloadSpeed / 1024))
    }

    override fun onBackPressed() {
        if (dataList.isEmpty()) {
            super.onBackPressed()
        } else {
            var downloading=false
            dataList.forEach {
                // Only downloadFinish 0 counts as in progress; finished (1) and cancelled (2)
                // items let the screen close without asking.
                if(it.downloadFinish===0)
                    downloading = true
            }
            if (downloading) {
                AlertDialog.Builder(this)
                        .setTitle(R.string.hint_title)
                        .setMessage("还有未下载完成的文件，确定放弃下载吗？")
                        .setPositiveButton(R.string.button_positive, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                // Downloads are cancelled before leaving, and the outer super call
                                // skips this override so the dialog is not shown again.
                                CallServer.INSTANCE.cancelAllDownload()
                                super@DownloadTransferFileListActivity.onBackPressed()
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show()
            } else {
                super.onBackPressed()
            }
        }
    }
}
