/*
 * Edits the resident name and card number of one stored BloodGlucose record. initData reads the
 * record from the "bean" intent extra and fills both fields. The button copies the record with the
 * edited values, keeps every other field, and updates the row whose _id matches. On success it
 * sets result 1 and finishes; on failure it only shows a toast.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.bloodglucose

import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.BloodGlucose
import com.ixrerix.familydoctor.doc.dao.BloodGlucoseDao
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_update_glucose.*
import unnamed.BeanFactory
import unnamed.ToastUtils

class UpdateGlucoseActivity : BaseActivity() {

    override fun getLayoutResID(): Int {
        return R.layout.activity_update_glucose
    }

    /**
     * The default instance is replaced in initData, before the click handler can read it.
     */
    var bean = BloodGlucose()

    override fun setListener() {
        bt_update_info.setOnClickListener { v ->
            val residentName = et_nm.text
            val cardNo = et_cardno.text
            val glucose = BloodGlucose(bean._id,
                    bean.uid, residentName.toString(), cardNo.toString(), bean.addr,
                    bean.data, bean.isUpload, bean.commitTime)
            if (BeanFactory.createInstanceWithContext(BloodGlucoseDao::class.java,
                            APP.context).update(glucose, "_id", bean._id)) {
                ToastUtils.showToastMessage(this@UpdateGlucoseActivity, "修改成功！")
                // Result code 1 tells the caller that the record changed.
                this@UpdateGlucoseActivity.setResult(1)
                this@UpdateGlucoseActivity.finish()
            } else
                ToastUtils.showToastMessage(this@UpdateGlucoseActivity, "修改失败！")
        }
    }

    override fun initData() {
        bean = intent.getSerializableExtra("bean") as BloodGlucose
        et_nm.setText(bean.residentName)
        et_cardno.setText(bean.cardNo)
    }
}
