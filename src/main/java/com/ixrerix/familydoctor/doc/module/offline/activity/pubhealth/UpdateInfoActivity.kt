/*
 * Edits the resident name and card number of a VisitRecord passed in under "bean" and saves it
 * through VisitRecordDao, matching the row by _id. initData must run before the button is used,
 * since it replaces the empty default record with the passed one.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.pubhealth

import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.VisitRecord
import com.ixrerix.familydoctor.doc.dao.VisitRecordDao
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_update_info.*
import unnamed.BeanFactory
import unnamed.ToastUtils

/**
 * 修改访视信息
 */
class UpdateInfoActivity : BaseActivity() {
    var bean: VisitRecord = VisitRecord()
    override fun getLayoutResID() = R.layout.activity_update_info

    override fun setListener() {
        bt_update_info.setOnClickListener {
            // Builds a copy in which every field except the two edited values is taken unchanged
            // from the original record.
            val utd = VisitRecord(bean._id, bean.uid, bean.data, et_nm.text.toString(), et_cardno.text.toString(), bean.addr,
                    bean.isUpload, bean.commitTime, bean.target, bean.params, bean.position)
            if (BeanFactory.createInstanceWithContext(VisitRecordDao::class.java, APP.context).update(utd, "_id", bean._id)) {
                ToastUtils.showToastMessage(this, "修改成功！")
                // Result code 1 tells the caller that the row was changed; failure keeps the
                // screen open.
                setResult(1)
                finish()
            } else {
                ToastUtils.showToastMessage(this, "修改失败！")
            }
        }
    }

    override fun initData() {
        // The cast throws if the extra is missing or is not a VisitRecord.
        bean = intent.getSerializableExtra("bean") as VisitRecord
        et_nm.setText(bean.residentName)
        et_cardno.setText(bean.cardNo)
    }
}
