/*
 * Shows a full-width dialog of picture actions, anchored to the top of the screen, that opens and
 * closes with a circular reveal animation tied to the select button. Each button press goes to an
 * OnSelectListener together with the fragment's tag. The opening reveal waits for a one-shot
 * pre-draw listener that init registers once the view exists. Hiding runs through hideAnim; when
 * that animation ends, an optional hide listener is notified and the dialog is dismissed. The
 * public album, preview and camera methods first hide the dialog, then launch the Album library,
 * and return picked paths through the listener's dataListener with the caller's request code.
 */
package com.ixrerix.familydoctor.doc.widget.searchview.pic

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.api.widget.Widget
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import java.io.File
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import unnamed.AppLog
import unnamed.CircularRevealAnimator
import unnamed.OnHideAnimationEndListener
import unnamed.OnSelectListener

class SelectPictureFragment : DialogFragment(), View.OnClickListener, ViewTreeObserver.OnPreDrawListener, CircularRevealAnimator.CircularRevealAnimListener {
    /**
     * Set only by dismiss(listener) and cleared on each accepted show, so a listener from an
     * earlier hide is not called again in a later session.
     */
    private var iOnHideAnimationEnd: OnHideAnimationEndListener? = null
    /**
     * Created in init; onPreDraw and hideAnim dereference it with !!, so they rely on init having
     * run in onActivityCreated.
     */
    private var mCircularRevealAnim: CircularRevealAnimator? = null
    /**
     * Every call through this listener is null-safe, so clicks and picked paths are silently
     * dropped until setOnSelcectClickListener has been called.
     */
    private var iOnSelcectClickListener: OnSelectListener? = null

    /**
     * Time of the last accepted show call; it starts at 0, so the first show always passes the
     * 1000 ms check.
     */
    private var tempTimeMillis: Long = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogStyle)
    }

    override fun onStart() {
        super.onStart()
        // initDialog dereferences dialog and its window with !!, so it runs here, after the dialog
        // has been created.
        initDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_select_picture, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * Defaults to true and is replaced only by the SHOW_DELETE_BUTTON argument read in init.
     */
    private var showDeleteButton = true
    private fun init() {
        val arguments = arguments
        if (arguments != null) {
            // A missing key falls back to true, the same default that newInstance uses.
            showDeleteButton = arguments.getBoolean(SHOW_DELETE_BUTTON, true)
        }


        mCircularRevealAnim = CircularRevealAnimator()
        // The fragment receives onShowAnimationEnd and onHideAnimationEnd from the animator.
        mCircularRevealAnim!!.setAnimListener(this)
        val fragmentView = view!!

        val bt_select = fragmentView.findViewById<View>(R.id.bt_select) as Button
        // Defers the reveal until bt_select is about to draw, when its layout is known; onPreDraw
        // removes this listener so the reveal runs once.
        bt_select.viewTreeObserver.addOnPreDrawListener(this)

        (fragmentView.findViewById<View>(R.id.bt_camera) as Button).setOnClickListener(this)
        (fragmentView.findViewById<View>(R.id.bt_select) as Button).setOnClickListener(this)

        (fragmentView.findViewById<View>(R.id.bt_check) as Button).setOnClickListener(this)

        (fragmentView.findViewById<View>(R.id.bt_cancel) as Button).setOnClickListener(this)

        (fragmentView.findViewById<View>(R.id.view_search_outside) as View).setOnClickListener(this)

        // The delete button gets a click listener only when it is shown; otherwise it is set to
        // GONE and never receives clicks.
        if (showDeleteButton) {
            (fragmentView.findViewById<View>(R.id.bt_delete) as Button).setOnClickListener(this)
            (fragmentView.findViewById<View>(R.id.bt_delete) as Button).setVisibility(View.VISIBLE)
        }else{
            (fragmentView.findViewById<View>(R.id.bt_delete) as Button).setVisibility(View.GONE)

        }

    }

    override fun onClick(v: View) {

        // Each listener call passes the fragment's tag, so one listener can tell apart several
        // instances of this dialog.
        when (v.id) {
            R.id.bt_camera -> {
                iOnSelcectClickListener?.onCameraClick(tag)
            }

            // Tapping outside the panel or pressing cancel only starts the hide animation; the
            // dialog is dismissed later, in onHideAnimationEnd.
            R.id.view_search_outside, R.id.bt_cancel -> hideAnim()

            R.id.bt_select -> {
                AppLog.verbose("bt_select")
                iOnSelcectClickListener?.onSelectClick(tag)
            }

            R.id.bt_check -> {
                AppLog.verbose("bt_check")
                iOnSelcectClickListener?.onCheckClick(tag)
            }
            R.id.bt_delete -> {

                val bt_delete = view!!.findViewById<Button>(R.id.bt_delete)!!
                if (bt_delete.visibility == View.VISIBLE){
                    AppLog.verbose("bt_delete")
                    iOnSelcectClickListener?.delectClick(tag)
                }

            }
            else -> {
            }
        }
    }

    private fun initDialog() {
        val window = dialog!!.window
        // A factor of 1.0 gives the full screen width; the height matches the parent.
        window!!.setLayout((1.0 * resources.displayMetrics.widthPixels).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        //设置重力
        window.setGravity(Gravity.TOP)
        //设置动画
        window.setWindowAnimations(R.style.DialogEmptyAnimation)
    }

    override fun onPreDraw(): Boolean {
        AppLog.verbose("onPreDraw")

        val fragmentView = view!!

        val bt_select = fragmentView.findViewById<View>(R.id.bt_select) as Button
        // The listener is removed before the animation starts, so later pre-draw passes don't
        // restart the reveal; returning true lets this frame draw.
        bt_select.viewTreeObserver.removeOnPreDrawListener(this)

        mCircularRevealAnim!!.show(bt_select, fragmentView)
        return true
    }

    override fun onHideAnimationEnd() {
        AppLog.verbose("onHideAnimationEnd")

        // Notifies the one-shot listener passed to dismiss(listener) before the dialog closes.
        iOnHideAnimationEnd?.onSHideAnimationEnd()

        // Dismissing commits a fragment transaction, which is not allowed once state is saved, so
        // in that case the dialog stays attached.
        if (!isStateSaved) {
            dismiss()
        }
    }

    override fun onShowAnimationEnd() {

    }

    /**
     * Starts the hide animation only while the activity is null or not finishing and state is not
     * saved. Any IllegalStateException is printed and swallowed, so callers keep running.
     */
    private fun hideAnim() {

        try {
            val activity = activity
            if (activity == null || !activity.isFinishing) {

                if (!isStateSaved) {
                    val fragmentView = view!!
                    val bt_select = fragmentView.findViewById<View>(R.id.bt_select) as Button

                    mCircularRevealAnim!!.hide(bt_select, fragmentView)
                }

            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

    }

    /**
     * Stores the listener, then hides; the listener fires in onHideAnimationEnd and is cleared on
     * the next accepted show.
     */
    fun dismiss(iOnHideAnimationEnd: OnHideAnimationEndListener) {
        this.iOnHideAnimationEnd = iOnHideAnimationEnd
        hideAnim()
    }

    fun setOnSelcectClickListener(iOnSelcectClickListener: OnSelectListener) {
        this.iOnSelcectClickListener = iOnSelcectClickListener
    }

    /**
     * 查看大图
     */
    fun previewImage(requestCode: Int, list: ArrayList<String>, position: Int, checkFunction: Boolean = true) {
        // The gallery is launched whether or not the hide animation actually started.
        hideAnim()

        // Each path becomes a checked AlbumFile, so the gallery opens with every image already
        // selected.
        val albumFiles = ArrayList<AlbumFile>()

        run {
            list.forEach {
                val file = AlbumFile()
                file.isChecked = true
                file.path = it
                albumFiles.add(file)
            }
        }



        Album.galleryAlbum(this)
                .checkable(checkFunction)
                .checkedList(albumFiles)
                .currentPosition(position)
                .widget(
                        Widget.newDarkBuilder(context)
                                .title("查看图片")
                                .toolBarColor(ContextCompat.getColor(APP.context, R.color.dark60))
                                .statusBarColor(ContextCompat.getColor(APP.context, R.color.dark60))
                                .mediaItemCheckSelector(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed), Color.RED) // 第一个参数正常颜色，第二个参数为选了时颜色。
                                .bucketItemCheckSelector(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed), Color.RED) // 第一个参数正常颜色，第二个参数为选了时颜色。
                                .buttonStyle(
                                        Widget.ButtonStyle.newDarkBuilder(context).setButtonSelector(Color.WHITE, Color.GRAY).build()) // 设置默认的按钮和状态集合颜色。
                                .build()
                ).onResult(object : Action<ArrayList<AlbumFile>> {
                    override fun onAction(result: ArrayList<AlbumFile>) {
                        // Results pass through onResult, which keeps only paths of files that
                        // exist.
                        onResult(result, requestCode)
                    }
                })
                .start()


    }

    override fun show(manager: FragmentManager?, tag: String?) {
        // 避免重复弹出
        val temp = System.currentTimeMillis()
        // Debounces repeated opens. With taps at t=0 and t=600 ms the dialog shows once; a call at
        // t=1200 ms is accepted again. When state is saved, super.show is skipped, but the
        // timestamp and listener reset still happen.
        if (temp - tempTimeMillis > 1000) {
            if (!isStateSaved)
                super.show(manager, tag)
            // Drops any hide listener left from an earlier dismiss(listener) call.
            iOnHideAnimationEnd = null
            tempTimeMillis = temp
        }

    }

    /**
     * Keeps non-empty paths that name an existing regular file, in the order they were returned.
     * For example, an existing /a.jpg, an empty path and a deleted /b.jpg give [/a.jpg]. An empty
     * result is still delivered to dataListener.
     */
    private fun onResult(albumFiles: ArrayList<AlbumFile>, requestCode: Int) {
        /**
         * 只返回 实际存在的路径
         */
        val result = ArrayList<String>()
        run {
            albumFiles.forEach {
                if (!TextUtils.isEmpty(it.path)) {
                    val file = File(it.path)
                    if (file.exists() && file.isFile) {
                        result.add(it.path)
                    }
                }
            }
        }
        iOnSelcectClickListener?.dataListener(requestCode, result)

    }

    /**
     * A null list means nothing is preselected; selectCount caps how many images can be picked in
     * multiple-choice mode.
     */
    fun fromAlbum(requestCode: Int, list: ArrayList<String>?, selectCount: Int = 1, columnCount: Int = 3) {

        AppLog.verbose("fromAlbum：$requestCode")

        hideAnim()

        val albumFiles = ArrayList<AlbumFile>()
        if (list != null) {
            list.forEach {
                val file = AlbumFile()
                file.isChecked = true
                file.path = it
                albumFiles.add(file)
            }

        }

        // If the activity is gone or destroyed, this is only logged and the listener never hears
        // back for this request code.
        if (activity == null || activity!!.isDestroyed) {
            AppLog.info("activity has destroyed")
        } else {
            Album.image(this)
                    .multipleChoice()
                    .filterMimeType(GifFilter)
                    .camera(false)
                    .afterFilterVisibility(true)
                    .columnCount(columnCount)
                    .selectCount(selectCount)
                    .checkedList(albumFiles)
                    .widget(
                            Widget.newDarkBuilder(context)
                                    .title("选择图片")
                                    .toolBarColor(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed))
                                    .statusBarColor(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed))
                                    .mediaItemCheckSelector(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed), Color.RED) // 第一个参数正常颜色，第二个参数为选了时颜色。
                                    .bucketItemCheckSelector(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed), Color.RED) // 第一个参数正常颜色，第二个参数为选了时颜色。
                                    .buttonStyle(
                                            Widget.ButtonStyle.newDarkBuilder(context).setButtonSelector(Color.WHITE, Color.GRAY).build()) // 设置默认的按钮和状态集合颜色。
                                    .build()
                    ).onResult(object : Action<ArrayList<AlbumFile>> {
                        override fun onAction(result: ArrayList<AlbumFile>) {
                            onResult(result, requestCode)
                        }
                    })
                    .start()
        }
    }

    /**
     * 照相
     */
    fun showCamera(requestCode: Int) {
        AppLog.verbose("bt_camera")
        hideAnim()

        Album.camera(this)
                .image()
                .onResult(object : Action<String> {
                    override fun onAction(result: String) {
                        // The single captured path is wrapped in a one-element list and, unlike
                        // album results, is not checked for existence.
                        val list = arrayListOf(result)
                        iOnSelcectClickListener?.dataListener(requestCode, list)
                    }

                }).start()

    }

    companion object {
        val TAG = "SelectPictureFragment"
        val SHOW_DELETE_BUTTON = "SHOW_DELETE_BUTTON"

        /**
         * The flag is stored in the arguments bundle so that init can read it, including after the
         * fragment is recreated.
         */
        fun newInstance(showDeleteButton: Boolean = true): SelectPictureFragment {

            val bundle = Bundle()
            val fragment = SelectPictureFragment()
            bundle.putBoolean(SHOW_DELETE_BUTTON, showDeleteButton)
            fragment.arguments = bundle

            return fragment
        }
    }

}
