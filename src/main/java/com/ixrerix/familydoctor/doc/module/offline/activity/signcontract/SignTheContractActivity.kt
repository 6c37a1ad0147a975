/*
 * Collects one offline signing record for a resident and saves it to the local
 * SignContractInfoDao. The resident comes from the launching intent, the service package arrives
 * as an EventBus event, focus-group options are loaded from ChoiceConditionDao, and both photos
 * and both handwritten signatures come back through SelectPictureFragment callbacks or
 * onActivityResult as file paths. On confirmation, attemptSignTheContract validates, compressPhoto
 * decides which photo paths are usable, and newThreadCompressImage compresses them on a worker
 * thread before the record is built on the UI thread. Focus-group choices live in two lists: data
 * is edited live by the dialog, and list holds snapshots that cancel restores from.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.signcontract

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSONArray
import com.netease.nim.uikit.common.util.media.BitmapDecoder
import com.netease.nim.uikit.common.util.media.ImageUtil
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.FocusGroupBean
import com.ixrerix.familydoctor.doc.bean.ResidentInfoBean
import com.ixrerix.familydoctor.doc.bean.ServicePackBean
import com.ixrerix.familydoctor.doc.bean.SignContractInfoBean
import com.ixrerix.familydoctor.doc.dao.ChoiceConditionDao
import com.ixrerix.familydoctor.doc.dao.SignContractInfoDao
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import com.ixrerix.familydoctor.doc.module.sign.activity.SignNameActivity
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter
import com.ixrerix.familydoctor.doc.recyclerview.DividerItemDecoration
import com.ixrerix.familydoctor.doc.recyclerview.MultiItemTypeAdapter
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder
import com.ixrerix.familydoctor.doc.widget.searchview.pic.SelectPictureFragment

import kotlinx.android.synthetic.main.activity_sign_the_contract.*

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Locale

import top.zibin.luban.Luban

import unnamed.AppLog
import unnamed.BeanFactory
import unnamed.CallServer
import unnamed.DatePickDialog
import unnamed.DatePickType
import unnamed.DateUtils
import uk.co.senab.photoview.PhotoViewAttacher
import unnamed.LoadingDialog
import unnamed.OnHideAnimationEndListener
import unnamed.OnSelectListener
import unnamed.OnSureListener
import unnamed.RequestDialogCancel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus
import unnamed.ToastUtils
import unnamed.UserSession

import kotlin.jvm.JvmStatic

class SignTheContractActivity : BaseActivity() {

    /**
     * Passed as the first argument of setYearRange in showSelectDate. Nothing in this class
     * reassigns it, so that call always receives 0.
     */
    private var account: Int = 0

    /**
     * One fragment instance serves both photo slots. The tag given to show() tells the click
     * callbacks which slot is meant, and the INT_IV_* request codes tell dataListener which slot a
     * result belongs to.
     */
    private var mSelectPictureFragment: SelectPictureFragment? = null

    /**
     * 选择重点人群
     */
    private var builder: AlertDialog.Builder? = null
    /**
     * The focus-group dialog that was shown last. selectFocusGroups checks it so that a second
     * copy is not opened while one is visible.
     */
    private var dialog: AlertDialog? = null
    /**
     * The working list of focus-group options parsed in initData. The dialog's adapter and click
     * handler change these beans in place. It stays null when no offline data was found.
     */
    private var data: List<FocusGroupBean.DataBean.OptionsListBean>? = null
    /**
     * Snapshots of options, at most one per id. Each is added the first time a start date is
     * confirmed. positiveSelectFocus copies the working state into them, and the dialog's cancel
     * button copies them back into data.
     */
    private var list: ArrayList<FocusGroupBean.DataBean.OptionsListBean>? = null

    /**
     * 拼接数据
     */
    private var sb: StringBuilder? = null
    /**
     * Starts false and is only ever set to false in onActivityResult. The doctor-signature check
     * in attemptSignTheContract therefore depends on doctorPath pointing to an existing file.
     */
    private var hasSignature: Boolean = false
    /**
     * 服务包信息
     * 费用方式id
     * 开始时间
     */
    private var packageBean: ServicePackBean.DataBean? = null
    /**
     * Comma-joined ids of the selected options, rebuilt by positiveSelectFocus in the same order
     * as sb's entries.
     */
    private var fgoIds: StringBuilder? = null
    /**
     * Comma-joined start dates, kept parallel to fgoIds.
     */
    private var startTimes: StringBuilder? = null
    /**
     * A yyyy-MM-dd string set to today in initView and updated by the signing-date picker. The
     * saved record reads select_sign_time's text rather than this field.
     */
    private var signingDate: String? = null

    /**
     * The signing-date picker, created lazily and reused. It is separate from the per-option
     * start-date pickers, which are stored on each option bean.
     */
    private var pickTimeDialog: DatePickDialog? = null


    /**
     * Must be non-null by the time the record is saved, because newThreadCompressImage
     * dereferences it with !!.
     */
    private var residentInfoBean: ResidentInfoBean? = null
    /**
     * 签约协议照片
     */
    private var agreementPhoto: String? = null
    /**
     * Local path of the chosen agreement photo. It is reset to null when the photo is deleted,
     * when the album returns nothing, or when the file is found to be missing.
     */
    private var agreementPhotoPath: String? = null
    /**
     * 居民本人照片
     */
    private var handPhoto: String? = null
    /**
     * Local path of the resident's hand-held photo, kept under the same rules as
     * agreementPhotoPath.
     */
    private var personPhotoPath: String? = null

    /**
     * 签名照片地址
     */
    private var doctorPath: String = ""
    /**
     * The signature paths stay "" until SignNameActivity returns a file. isValidFile treats "" as
     * invalid, and imageToBase64 returns null for it.
     */
    private var personPath: String = ""

    /**
     * Base64 text of the two signature images, filled in only while the record is being saved.
     */
    private var doctorPhoto: String? = null
    private var personPhoto: String? = null


    /**
     * Set once in compressPhoto. The same flags pick which paths get compressed and how the
     * compressed files are mapped back by index, so the two steps must agree.
     */
    private var agreementPhotoPathIsValid: Boolean = false
    private var personPhotoPathISValid: Boolean = false

    override fun initTitleBar() {
        initToolbar()
    }

    /**
     * Besides setting the defaults, this shows the signature section. attemptSignTheContract only
     * enforces the signature checks while ll_signature is visible.
     */
    override fun initView() {
        super.initView()
        ll_select_sign_time.visibility = View.VISIBLE
        sb = StringBuilder()
        fgoIds = StringBuilder()
        startTimes = StringBuilder()
        list = ArrayList()
        ll_signature.visibility = View.VISIBLE
        ll_signature_hint.visibility = View.VISIBLE
        //创建 拍照、选择照片fragment
        mSelectPictureFragment = SelectPictureFragment.newInstance(true)

        /** 签约时间 */
        val curTimeMillis = System.currentTimeMillis()
        val sFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // DateFormat.format(Object) accepts a Number as epoch milliseconds, so the Long is
        // formatted directly with the yyyy-MM-dd pattern.
        val curDate = sFormat.format(curTimeMillis)
        select_sign_time.text = curDate
        // Kept in step with the text shown, which starts as today's date.
        signingDate = curDate
    }

    /**
     * Wires every click handler and registers one OnSelectListener on the shared picture fragment.
     * That listener's callbacks tell the two photo slots apart by the tag or request code they
     * receive.
     */
    override fun setListener() {
        /** 选择服务包  */
        select_package.setOnClickListener { ServicePackActivity.start(this@SignTheContractActivity) }
        /** 选择签约时间  */
        select_sign_time.setOnClickListener { showSelectDate() }
        /**选择重点人群  */
        focus_groups.setOnClickListener { selectFocusGroups() }
        /** 选择签约协议照片  */
        iv_agreement.setOnClickListener { mSelectPictureFragment?.show(this@SignTheContractActivity.supportFragmentManager, IV_AGREEMENT) }
        /** 选择居民手持证件照片  */
        iv_residnet.setOnClickListener { mSelectPictureFragment?.show(this@SignTheContractActivity.supportFragmentManager, IV_RESIDNET) }

        /** 查看签约协议照片示例 */
        tv_id_card_demo.setOnClickListener {
            // Shows a built-in example image with a title and a caption in a dialog.
            showDemoPhoto("签约协议照片", "建议签约协议第一页和最后一页放在一起合拍", R.mipmap.ic_sign_agreement_demo)
        }

        /** 查看居民手持证件照片示例 */
        tv_id_person_demo.setOnClickListener {
            showDemoPhoto("居民手持照片",
                    "居民手持证件照片或手持协议照片", R.mipmap.personal_demo)
        }

        /** 签名  */
        img_doctor_sign.setOnClickListener { (SignNameActivity.Companion).start(this@SignTheContractActivity, "", INT_REQUEST_CODE_DOCTOR) }
        // onActivityResult uses the request code, not the button that was tapped, to decide which
        // path and image view receive the returned file.
        img_person_sign.setOnClickListener { (SignNameActivity.Companion).start(this@SignTheContractActivity, "", INT_REQUEST_CODE_PERSON) }

        /** 确定签约  */
        affirm.setOnClickListener { attemptSignTheContract() }

        mSelectPictureFragment?.setOnSelcectClickListener(object : OnSelectListener {
            // Maps the tag to the matching request code and opens the camera. An empty or unknown
            // tag hides the fragment and then shows an error hint.
            override fun onCameraClick(tag: String?) {
                if (!TextUtils.isEmpty(tag)) {
                    if (tag == IV_AGREEMENT) {
                        mSelectPictureFragment?.showCamera(INT_IV_AGREEMENT)
                    } else if (tag == IV_RESIDNET) {
                        mSelectPictureFragment?.showCamera(INT_IV_RESIDNET)
                    } else {
                        dismiss(R.string.data_error_try_again)
                    }
                } else {
                    dismiss(R.string.data_error_try_again)
                }
            }

            // Opens the album with the current photo pre-selected when its file still exists.
            // Unlike onCameraClick, an empty tag does nothing here.
            override fun onSelectClick(tag: String?) {
                if (!TextUtils.isEmpty(tag)) {
                    AppLog.verbose("onSelectClick回调：" + tag)
                    val cachePath = ArrayList<String>()
                    if (tag == IV_AGREEMENT) {
                        if (!TextUtils.isEmpty(agreementPhotoPath)) {
                            val file = File(agreementPhotoPath)
                            // A path whose file has been removed is not pre-selected, so the album
                            // starts with nothing selected.
                            if (file.exists() && file.isFile) {
                                cachePath.add(agreementPhotoPath!!)
                            }
                        }
                        mSelectPictureFragment?.fromAlbum(INT_IV_AGREEMENT, cachePath, 1, 3)
                    } else if (tag == IV_RESIDNET) {

                        if (!TextUtils.isEmpty(personPhotoPath)) {
                            val file = File(personPhotoPath)
                            if (file.exists() && file.isFile) {
                                cachePath.add(personPhotoPath!!)
                            }
                        }
                        mSelectPictureFragment?.fromAlbum(INT_IV_RESIDNET, cachePath, 1, 3)
                    } else {
                        dismiss(R.string.data_error_try_again)
                    }
                }
            }

            // Previews the current photo of the slot. If the stored file has disappeared, the slot
            // falls back to the camera icon and its path is cleared before the hint is shown.
            override fun onCheckClick(tag: String?) {
                if (!TextUtils.isEmpty(tag)) {
                    AppLog.verbose("onCheckClick回调：" + tag)

                    val cachePath = ArrayList<String>()
                    if (tag == IV_AGREEMENT) {

                        if (!TextUtils.isEmpty(agreementPhotoPath)) {
                            val file = File(agreementPhotoPath)
                            if (file.exists() && file.isFile) {
                                cachePath.add(agreementPhotoPath!!)
                                mSelectPictureFragment?.previewImage(INT_IV_AGREEMENT, cachePath, 0, true)
                            } else {
                                iv_agreement.setImageResource(R.drawable.action_camera)
                                agreementPhotoPath = null
                                dismiss(R.string.please_select_photo)
                            }
                        } else {
                            dismiss(R.string.please_select_photo)
                        }
                    } else if (tag == IV_RESIDNET) {
                        if (!TextUtils.isEmpty(personPhotoPath)) {
                            val file = File(personPhotoPath)
                            if (file.exists() && file.isFile) {
                                cachePath.add(personPhotoPath!!)
                                mSelectPictureFragment?.previewImage(INT_IV_RESIDNET, cachePath, 0, true)
                            } else {
                                iv_residnet.setImageResource(R.drawable.action_camera)
                                personPhotoPath = null
                                dismiss(R.string.please_select_photo)
                            }
                        } else {
                            dismiss(R.string.please_select_photo)
                        }
                    } else {
                        dismiss(R.string.data_error_try_again)
                    }
                }
            }

            // Waits for the fragment's hide animation to end before clearing the slot, so the
            // image reset or the hint only appears once the fragment is gone.
            override fun delectClick(tag: String?) {
                if (!TextUtils.isEmpty(tag)) {
                    mSelectPictureFragment?.dismiss(object : OnHideAnimationEndListener {
                        override fun onSHideAnimationEnd() {
                            if (tag == IV_AGREEMENT) {
                                if (TextUtils.isEmpty(agreementPhotoPath)) {
                                    showHint("请先选择照片")
                                } else {
                                    agreementPhotoPath = null
                                    iv_agreement.setImageResource(R.drawable.action_camera)
                                }
                            } else if (tag == IV_RESIDNET) {
                                if (TextUtils.isEmpty(personPhotoPath)) {
                                    showHint("请先选择照片")
                                } else {
                                    personPhotoPath = null
                                    iv_residnet.setImageResource(R.drawable.action_camera)
                                }
                            }
                        }
                    })
                }
            }

            // An empty result clears the slot. Otherwise only the first path is kept, for example
            // ["a.jpg","b.jpg"] keeps "a.jpg". An unknown request code produces the error hint.
            override fun dataListener(requestCode: Int, list: ArrayList<String>) {
                AppLog.verbose("dataListener回调：" + requestCode)
                if (list.isEmpty()) {
                    if (requestCode == INT_IV_AGREEMENT) {
                        iv_agreement.setImageResource(R.drawable.action_camera)
                        agreementPhotoPath = null
                    } else if (requestCode == INT_IV_RESIDNET) {
                        iv_residnet.setImageResource(R.drawable.action_camera)
                        personPhotoPath = null
                    } else {
                        dismiss(R.string.data_error_try_again)
                    }
                } else {
                    AppLog.verbose(list.toString())
                    if (requestCode == INT_IV_AGREEMENT) {
                        agreementPhotoPath = list[0]
                        setImageView(iv_agreement, agreementPhotoPath!!)
                    } else if (requestCode == INT_IV_RESIDNET) {
                        personPhotoPath = list[0]
                        setImageView(iv_residnet, personPhotoPath!!)
                    } else {
                        dismiss(R.string.data_error_try_again)
                    }
                }
            }

            // Hides the fragment first and shows the hint from its animation-end callback.
            private fun dismiss(@StringRes resId: Int) {
                mSelectPictureFragment?.dismiss(object : OnHideAnimationEndListener {
                    override fun onSHideAnimationEnd() {
                        showHint(resId)
                    }
                })
            }

        })
    }

    /**
     * 提交数据
     */
    private fun attemptSignTheContract() {
        //选择服务包
        if (packageBean == null) {
            // The Snackbar action opens ServicePackActivity. The chosen package comes back through
            // onMessageEvent(ServicePackBean.DataBean), which sets packageBean.
            Snackbar.make(affirm, "请选择服务包", Snackbar.LENGTH_LONG)
                    .setAction("确定选择") {
                        ServicePackActivity.start(this@SignTheContractActivity)
                    }.show()
            return
        }

        // Passes when hasSignature is true or doctorPath is an existing file. Both signature
        // checks are skipped while ll_signature is not visible.
        if (!hasSignature && !isValidFile(doctorPath) && ll_signature.visibility == View.VISIBLE) {
            showHint("请确认医生签名")
            return
        }

        // Photos are not checked anywhere before saving. Only the package and the two signatures
        // can stop the flow at this point.
        if (!isValidFile(personPath) && ll_signature.visibility == View.VISIBLE) {
            showHint("请确认居民签名")
            return
        }
        // The dialog cannot be dismissed by tapping outside it. Only "我已确认" continues, into
        // compressPhoto.
        AlertDialog.Builder(this@SignTheContractActivity).setCancelable(false)
                .setTitle("重要提醒：")
                .setMessage("请确认居民已经知晓各项详细费用，并已支付需要个人自付部分费用，然后再确认签约，请注意！！！")
                .setPositiveButton("我已确认") { dialog, which -> compressPhoto() }
                .setNegativeButton("取消", null).show()


    }

    /**
     * 压缩照片
     */
    private fun compressPhoto() {
        // For a null path, toString() yields the text "null", which isValidFile then tests as a
        // relative file name.
        agreementPhotoPathIsValid = isValidFile(agreementPhotoPath.toString())
        personPhotoPathISValid = isValidFile(personPhotoPath.toString())

        // The photo paths are passed in agreement-then-person order, and the index mapping after
        // compression relies on this order. When neither photo is valid, the call has no paths.
        if (agreementPhotoPathIsValid && personPhotoPathISValid) {
            newThreadCompressImage(this.agreementPhotoPath!!, this.personPhotoPath!!)
        } else if (agreementPhotoPathIsValid) {
            newThreadCompressImage(this.agreementPhotoPath!!)
        } else if (personPhotoPathISValid) {
            newThreadCompressImage(this.personPhotoPath!!)
        } else {
            newThreadCompressImage()
        }
    }

    /**
     * Takes zero to two paths. The loading dialog is shown on the UI thread before the worker
     * thread starts.
     */
    private fun newThreadCompressImage(vararg str: String) {
        // Builds a list that keeps the argument order.
        val paths = Arrays.asList(*str)
        val loadingDialog = LoadingDialog(this@SignTheContractActivity,
                "正在压缩照片...", false)
        loadingDialog.show()
        Thread(Runnable {
            try {
                // get() compresses synchronously on this worker thread. The output goes to the
                // app-private "photo" directory returned by getDir. The index mapping below
                // assumes the returned files follow the order of paths.
                Luban.with(this@SignTheContractActivity).load(paths)
                        .ignoreBy(100).setTargetDir(getDir("photo", Context.MODE_PRIVATE).absolutePath).get()
                        .let {
                            // Views, dialogs and the DAO insert are handled on the main thread.
                            runOnUiThread {
                                if (loadingDialog.isShowing) loadingDialog.dismiss()

                                // With both flags set, index 0 becomes agreementPhoto and index 1
                                // becomes handPhoto. With one flag set, each file goes to that
                                // single field. With neither, the list is empty and both fields
                                // keep their earlier values, which are null on a first save.
                                it.forEachIndexed { index, file ->
                                    if (agreementPhotoPathIsValid && personPhotoPathISValid) {
                                        when (index) {
                                            0 -> agreementPhoto =
                                                    imageToBase64(file.absoluteFile.absolutePath)
                                            1 -> handPhoto =
                                                    imageToBase64(file.absoluteFile.absolutePath)
                                        }
                                    } else if (agreementPhotoPathIsValid) {
                                        agreementPhoto =
                                                imageToBase64(file.absoluteFile.absolutePath)
                                    } else if (personPhotoPathISValid) {
                                        handPhoto = imageToBase64(file.absoluteFile.absolutePath)
                                    }

                                }

                                // A missing signature is stored as null, because imageToBase64
                                // returns null for an empty path.
                                doctorPhoto = imageToBase64(doctorPath)
                                personPhoto = imageToBase64(personPath)

                                // The package name, focus groups and signing date are taken from
                                // the shown text. The focus-group text is either the multi-line
                                // summary from positiveSelectFocus or its placeholder.
                                val packageName = select_package.text.toString()
                                val focusGroups = focus_groups.text.toString()
                                val selectSignTime = select_sign_time.text.toString()

                                val signContractInfoBean =
                                        SignContractInfoBean(UserSession.uid,
                                                residentInfoBean!!.residentName,
                                                residentInfoBean!!.certificateNumber,
                                                packageName, selectSignTime, focusGroups,
                                                agreementPhoto, handPhoto,
                                                doctorPhoto, personPhoto, 0)

                                val dao = BeanFactory
                                        .createInstanceWithContext(SignContractInfoDao::class.java,
                                                APP.context)

                                // The dialog below appears only when the DAO reports that the
                                // insert succeeded.
                                val isInsert = dao.insert(signContractInfoBean)

                                if (isInsert) {
                                    AlertDialog.Builder(this@SignTheContractActivity)
                                            .setCancelable(false)
                                            .setTitle("提示：")
                                            .setMessage("签约成功！！")
                                            .setPositiveButton(R.string.confirm) { _, _ ->
                                                EventBus.getDefault().post(resources
                                                        .getString(R.string.sign_success))
                                                // Runs after the sign_success string has been posted
                                                // to EventBus subscribers. The activity finishes 250
                                                // ms later through a Handler created on the main
                                                // thread.
                                                Handler().postDelayed({
                                                    this@SignTheContractActivity.finish()
                                                }, 250)
                                            }
                                            .show()
                                } else {
                                    // On failure only a debug toast is shown. The activity stays
                                    // open and the Base64 fields keep their values.
                                    ToastUtils.debugToastNoContext("签约失败！")
                                }
                            }

                        }
            } catch (e: IOException) {
                // Compression errors close the loading dialog and show a hint, and nothing is
                // saved.
                e.printStackTrace()
                if (loadingDialog.isShowing) loadingDialog.dismiss()
                showHint("压缩照片时出错")
            }
        }).start()

    }


    /**
     * Reads the whole file and returns it as Base64. Base64.DEFAULT wraps lines at 76 characters
     * and ends with a newline, so a 3-byte file gives 4 characters plus "\n". An empty path
     * returns null without opening anything.
     */
    private fun imageToBase64(path: String): String? {
        if (TextUtils.isEmpty(path)) {
            return null
        }
        // use closes the stream even though the block returns from inside it.
        FileInputStream(path).use { `is` ->
            //创建一个字符流大小的数组。
            val data = ByteArray(`is`.available())
            //写入数组
            `is`.read(data)
            //用默认的编码格式进行编码
            return Base64.encodeToString(data, Base64.DEFAULT)
        }
    }

    /**
     * 获取签名照片录入结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles any returning activity that supplies data. resultCode is not checked. The
        // returned path is decoded once to confirm it loads, and setImageView decodes it again for
        // display.
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            val newImagefilePath = data.getStringExtra(SignNameActivity.getFileName())

            if (!TextUtils.isEmpty(newImagefilePath)) {
                // An OutOfMemoryError during rotation is swallowed, so bitmap keeps the unrotated
                // decode and still counts as loadable.
                var bitmap: Bitmap? = BitmapDecoder.decodeSampledForDisplay(newImagefilePath)
                try {
                    bitmap = ImageUtil.rotateBitmapInNeeded(newImagefilePath, bitmap)

                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                }

                if (bitmap == null) {
                    showHint(R.string.error_image_load)
                } else {

                    // Request codes other than the two signature codes are ignored.
                    if (requestCode == INT_REQUEST_CODE_PERSON) {

                        personPath = newImagefilePath
                        setImageView(img_person_sign, personPath)

                    } else if (requestCode == INT_REQUEST_CODE_DOCTOR) {

                        hasSignature = false
                        doctorPath = newImagefilePath
                        setImageView(img_doctor_sign, doctorPath)
                    }
                }
            }
        }

    }

    /**
     * 判断文件路径是否有效
     *
     * @param path 路径
     * @return true：有效，false：无效
     */
    private fun isValidFile(path: String): Boolean {
        // Returns false for an empty path and for a directory. Only an existing regular file
        // counts, so "" gives false and so does a path that names a folder.
        if (TextUtils.isEmpty(path)) {
            return false
        } else {
            val file = File(path)
            return file.exists() && file.isFile
        }
    }

    /**
     * An empty path leaves the view unchanged without any hint. A failed decode shows a hint and
     * also keeps the previous image.
     */
    private fun setImageView(iv: ImageView, filePath: String) {
        if (!TextUtils.isEmpty(filePath)) {

            var bitmap: Bitmap? = BitmapDecoder.decodeSampledForDisplay(filePath)

            try {
                bitmap = ImageUtil.rotateBitmapInNeeded(filePath, bitmap)
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
            }

            if (bitmap == null) {
                showHint(R.string.error_image_load)
            } else {
                iv.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * 查看与显示示例照片
     */
    private fun showDemoPhoto(title: String, msg: String, @DrawableRes mipmap: Int) {
        // Builds a new dialog on every call. PhotoViewAttacher makes the example image zoomable
        // inside it.
        val builder1 = AlertDialog.Builder(this)
        val iv = ImageView(this)
        iv.setImageDrawable(ContextCompat.getDrawable(this, mipmap))
        val photoViewAttacher = PhotoViewAttacher(iv)
        builder1.setView(iv)
        builder1.setTitle(title)
        builder1.setMessage(msg)
        builder1.show()
    }

    /**
     * Reads the parcelable resident. A sex value other than 1 or 2 leaves the gender text as it
     * was.
     */
    override fun initData() {
        val intent = intent
        val bundle = intent.extras
        residentInfoBean = bundle?.getParcelable("bean")

        name.text = residentInfoBean?.residentName

        when (residentInfoBean?.sex) {
            1 -> gender.text = "男"
            2 -> gender.text = "女"
        }


        certificate_type.text = residentInfoBean?.certificateType

        id_card.text = residentInfoBean?.certificateNumber
        tv_resident_phone.text = residentInfoBean?.phone

        // Options are loaded from the stored offline row looked up by "type" = 4 and parsed as a
        // JSON array. Without that row, data stays null and the focus-group dialog gets a null
        // list.
        val choiceCondition = BeanFactory.createInstanceWithContext(
                ChoiceConditionDao::class.java, this@SignTheContractActivity).getById("type", 4)

        if (choiceCondition != null) {
            data = JSONArray.parseArray(choiceCondition.data,
                    FocusGroupBean.DataBean.OptionsListBean::class.java)
        } else {
            ToastUtils.debugToastNoContext("请先更新离线数据！")
        }
    }


    /**
     * 选择重点人群
     */
    private fun selectFocusGroups() {

        // The builder is created once and reused. The list view and adapter are rebuilt on every
        // call, bound to the current data list.
        if (builder == null) {
            builder = AlertDialog.Builder(this)
            builder!!.setIcon(R.mipmap.ic_launcher)
            builder!!.setTitle("重点人群")
            builder!!.setCancelable(false)
        }

        val dialogView = layoutInflater.inflate(R.layout.dialog_select_list, null)


        val rlSelectList = dialogView.findViewById<View>(R.id.rl_select_list) as RecyclerView
        rlSelectList.layoutManager = LinearLayoutManager(this)
        rlSelectList.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))

        // The adapter shares the data list, so changes made by clicks show up the next time rows
        // are bound.
        val adapter = object : CommonAdapter<FocusGroupBean.DataBean.OptionsListBean>(APP.context,
                R.layout.dialog_select_focus_groups_item, data) {
            override fun convert(holder: ViewHolder, bean: FocusGroupBean.DataBean.OptionsListBean,
                                 position: Int) {

                val current = data!![position]

                val tvTitle = holder.getView<TextView>(R.id.tv_title)
                val tvDate = holder.getView<TextView>(R.id.tv_date)

                // Options that cannot be changed are drawn grey, and tapping them only shows a
                // toast.
                if (current.changeable) {

                    tvTitle.setTextColor(getColorR(R.color.black))
                    tvDate.setTextColor(getColorR(R.color.colorGrey_2b2b2b))

                } else {

                    tvTitle.setTextColor(getColorR(R.color.color_grey_888888))
                    tvDate.setTextColor(getColorR(R.color.color_grey_888888))
                }

                holder.setText(R.id.tv_title, bean.name)

                // An option with no start date shows a prompt instead of a date.
                val date = bean.date
                if (TextUtils.isEmpty(date)) {
                    holder.setText(R.id.tv_date, "选择开始时间")
                } else {
                    holder.setText(R.id.tv_date, "开始时间：$date")
                }
                holder.setChecked(R.id.cb_select, bean.select)
            }
        }
        rlSelectList.adapter = adapter

        adapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {

                val bean = data!![position]


                // Only changeable options respond to taps.
                if (bean.changeable) {

                    val mCheckBox = view.findViewById<View>(R.id.cb_select) as CheckBox

                    // An unchecked option becomes checked only after a date is confirmed in the
                    // picker. Tapping a checked option unchecks it straight away.
                    if (!mCheckBox.isChecked) {
                        // Each option keeps its own date dialog on the bean, so a reopened picker
                        // shows the last choice. The max date is reapplied each time from
                        // UserSession.serverTime.
                        var pickTimeDialog = bean.pickTimeDialog
                        if (pickTimeDialog == null) {
                            pickTimeDialog = DatePickDialog(this@SignTheContractActivity)
                            pickTimeDialog.setYearLimit(100)
                            pickTimeDialog.setStartDate(DateUtils.getDate())
                            pickTimeDialog.setMaxDate(UserSession.serverTime)
                            pickTimeDialog.setTitle("选择开始时间")
                            pickTimeDialog.setType(DatePickType.TYPE_YMDH)
                            pickTimeDialog.setCancelable(false)
                            bean.pickTimeDialog = pickTimeDialog
                        } else {
                            pickTimeDialog.setMaxDate(UserSession.serverTime)
                        }

                        //选择日期
                        showDatePickDialog(bean, pickTimeDialog, view, position, mCheckBox, true)
                    } else {
                        mCheckBox.isChecked = false
                        // Only the working bean is changed. Cancel brings back the snapshot state
                        // if one exists.
                        bean.select = false
                    }

                } else {
                    ToastUtils.showMessage(APP.context, "该居民此选项不可修改")
                }
            }

            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                return false
            }
        })

        // The freshly inflated view replaces the previous one on the reused builder.
        builder!!.setView(dialogView)
        builder!!.setPositiveButton(R.string.confirm) { dialog, which -> positiveSelectFocus(true) }
        // Only options that have a snapshot are restored. An option gets a snapshot on its first
        // confirmed date, so any option that could have been selected has one.
        builder!!.setNegativeButton("取消") { dialog, which ->
            // 取消时恢复已保存的选择状态
            for (saved in list!!) {
                for (option in data.orEmpty()) {
                    if (saved.id == option.id) {
                        option.pickTimeDialog = saved.pickTimeDialog
                        option.select = saved.select
                        option.date = saved.date
                    }
                }
            }
        }
        // builder!!.show() would create a new dialog, so this guard keeps the visible one.
        if (dialog != null && dialog!!.isShowing) {
            return
        } else {
            dialog = builder!!.show()
        }


    }

    /**
     * With isUpdate true, the confirmed working state is copied into the snapshots first. The
     * summary strings are then rebuilt from the selected options. Example: A (id 1, date d1) and B
     * (id 2, date d2) give fgoIds "1,2", startTimes "d1,d2" and the text
     * "A\n开始时间：d1\n\nB\n开始时间：d2".
     */
    private fun positiveSelectFocus(isUpdate: Boolean) {

        if (isUpdate)
            for (option in data.orEmpty()) {
                for (saved in list!!) {
                    if (option.id == saved.id) {
                        saved.select = option.select
                        saved.date = option.date
                        saved.pickTimeDialog = option.pickTimeDialog
                    }
                }
            }

        // All three builders are cleared so the result reflects only the current selection.
        sb?.delete(0, sb.toString().length)
        fgoIds?.delete(0, fgoIds.toString().length)
        startTimes?.delete(0, startTimes.toString().length)

        val selected = ArrayList<FocusGroupBean.DataBean.OptionsListBean>()
        for (option in data.orEmpty()) {
            if (option.select) {
                selected.add(option)
            }
        }

        for (i in 0 until selected.size) {
            if (selected[i].select) {
                val name = selected[i].name
                val date = selected[i].date
                val id = selected[i].id
                // Separators go between entries only, so the last entry has no trailing comma or
                // blank lines.
                if (i < selected.size - 1) {
                    fgoIds?.append(id)?.append(",")
                    startTimes?.append(date)?.append(",")
                    sb?.append(name)?.append("\n开始时间：")?.append(date)?.append("\n\n")
                } else {
                    fgoIds?.append(id)
                    startTimes?.append(date)
                    sb?.append(name)?.append("\n开始时间：")?.append(date)
                }
            }
        }

        val s = sb.toString()
        // When nothing is selected, the placeholder text is restored.
        focus_groups.text = if (TextUtils.isEmpty(s)) "选择重点人群" else s

    }

    /**
     * 选择签约时间
     */
    private fun showSelectDate() {
        // Built once. The confirm listener writes the same yyyy-MM-dd text to the view and to
        // signingDate. The title is set again on every call.
        if (pickTimeDialog == null) {
            pickTimeDialog = DatePickDialog(this)
            pickTimeDialog?.setYearRange(account, 0, false)
            pickTimeDialog?.setStartDate(DateUtils.getDate())
            pickTimeDialog?.setMaxDate(UserSession.serverTime)
            pickTimeDialog?.setType(DatePickType.TYPE_YMD)
            pickTimeDialog?.setCancelable(false)
            pickTimeDialog?.setOnSureListener(OnSureListener { date ->
                val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val time = format.format(date)
                select_sign_time.text = time
                signingDate = time
            })
        }
        pickTimeDialog?.setTitle("选择签约时间")
        // Prevents a second show while the picker is already visible.
        if (!pickTimeDialog!!.isShowing) {
            pickTimeDialog?.show()
        }
    }

    /**
     * 选择开始日期日历
     */
    private fun showDatePickDialog(bean: FocusGroupBean.DataBean.OptionsListBean, pickTimeDialog: DatePickDialog, view: View, position: Int, mCheckBox: CheckBox, check: Boolean) {
        // The listener is replaced on each call so it refers to the row view, position and
        // checkbox of the current tap.
        pickTimeDialog.setOnSureListener(OnSureListener { date ->
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val time = format.format(date)
            (view.findViewById<View>(R.id.tv_date) as TextView).text = "开始时间：$time"

            if (list?.none { it.id == bean.id } == true) {
                list?.add(FocusGroupBean.DataBean.OptionsListBean(bean.name, bean.id, bean.select, bean.date, pickTimeDialog))
            }
            // The working bean is updated only after the snapshot check above, so a new snapshot
            // holds the state from before this pick.
            data?.get(position)?.date = time
            mCheckBox.isChecked = check
            data?.get(position)?.select = check
            // The first confirmed date for an option adds one snapshot entry holding its state
            // before the pick, so cancelling in selectFocusGroups restores the last confirmed
            // state.
        })
        if (!pickTimeDialog.isShowing) {
            pickTimeDialog.show()
        }
    }

    /**
     * Cancels the network requests registered under this activity's TAG when a RequestDialogCancel
     * event arrives.
     */
    @Subscribe
    fun onMessageEvent(event: RequestDialogCancel) {
        CallServer.INSTANCE.cancelBySign(TAG)
    }

    /**
     * 获取服务包商信息
     *
     * @param bean packageBean
     */
    @Subscribe
    fun onMessageEvent(bean: ServicePackBean.DataBean?) {

        // A null event is ignored. Otherwise the package is stored and a price summary is built.
        // For example, fees A 100.0 and B 20.0 give lines "\tA：\t100.0元\n" and "\tB：\t20.0元", the
        // last one without a newline.
        if (bean != null) {

            this.packageBean = bean

            select_package.text = packageBean?.packageName

            val msg = StringBuilder()

            msg.append("提示：\n")
            msg.append("\t总价格：").append("\t").append(packageBean?.charge).append("元\n")

            val packagePrices = bean.packagePrices
            for (i in 0 until packagePrices.size) {
                val dataBean = bean.packagePrices[i]

                if (i < bean.packagePrices.size - 1) {
                    msg.append("\t").append(dataBean.feeWayName).append("：\t")
                            .append(dataBean.feeWayCharge)
                            .append("元\n")
                } else {
                    msg.append("\t").append(dataBean.feeWayName).append("：\t")
                            .append(dataBean.feeWayCharge)
                            .append("元")
                }

                // Only the fee entry whose feeWayId is 302.0 sets the colour: red when its charge
                // is nonzero, grey otherwise. Without such an entry, the previous colour stays.
                if (dataBean.feeWayId == 302.0) {

                    if (dataBean.feeWayCharge != 0.0) {

                        prompt_msg_1.setTextColor(getColorR(R.color.colorRed))
                    } else {

                        prompt_msg_1.setTextColor(getColorR(R.color.colorGrey_2b2b2b))
                    }
                }
            }

            prompt_msg_1.text = msg.toString()
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_sign_the_contract
    }

    override fun registEventBus(): Boolean {
        return true
    }

    companion object {

        /**
         * The four request codes are distinct, so picture results and signature results cannot be
         * confused.
         */
        private val INT_IV_RESIDNET = 100
        private val INT_IV_AGREEMENT = 101

        private val INT_REQUEST_CODE_PERSON = 102
        private val INT_REQUEST_CODE_DOCTOR = 103

        private val IV_RESIDNET = "IV_RESIDNET"
        private val IV_AGREEMENT = "IV_AGREEMENT"

        @JvmStatic
        fun start(context: Context, bean: ResidentInfoBean) {
            val intent = Intent(context, SignTheContractActivity::class.java)
            // If an instance already exists, these flags clear the activities above it and reuse
            // it instead of creating a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra("bean", bean)
            context.startActivity(intent)
        }
    }
}
