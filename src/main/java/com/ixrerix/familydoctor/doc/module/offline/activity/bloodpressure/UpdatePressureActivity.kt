/*
 * Edits the resident name and card number of one BloodPressure record received as the "bean"
 * extra. initData loads the record and fills both fields. The update button builds a new record
 * that takes the two edited texts and copies every other property from the original, then writes
 * it through BloodPressureDao matching on _id. On success it sets result code 1 and closes; on
 * failure it only shows a toast.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.bloodpressure

import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.BloodPressure
import com.ixrerix.familydoctor.doc.dao.BloodPressureDao
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_update_pressure.*
import unnamed.BeanFactory
import unnamed.ToastUtils

class UpdatePressureActivity : BaseActivity() {
    /**
     * A placeholder until initData replaces it with the record from the intent.
     */
    private var bloodPressure:BloodPressure = BloodPressure()

    var bean: BloodPressure
        get() = bloodPressure
        set(value) {
        bloodPressure = value
    }

    override fun setListener() {
        bt_update_info.setOnClickListener {
            // Only the name and card number come from the form; id, uid, addr, data, upload flag
            // and commit time stay as loaded.
            val updateBloodPressure = BloodPressure(bean._id,bean.uid,et_nm.text.toString(),et_cardno.text.toString(),bean.addr,bean.data,bean.isUpload,bean.commitTime)
            val state = BeanFactory.createInstanceWithContext<BloodPressureDao>(BloodPressureDao::class.java, APP.context).update(updateBloodPressure,"_id",bean._id)
            if (state) {
                ToastUtils.showToastMessage(this,"修改成功！")
                this.setResult(1)
                this.finish()
            } else {
                ToastUtils.showToastMessage(this,"修改失败！")
            }
        }

    }

    override fun initData() {
        // The cast is unchecked, so a missing or mistyped "bean" extra throws here.
        bloodPressure = intent.getSerializableExtra("bean") as BloodPressure
        et_nm.setText(bloodPressure.residentName)
        et_cardno.setText(bloodPressure.cardNo)
    }

    override fun getLayoutResID(): Int = R.layout.activity_update_pressure

}
