/*
 * Updates every visit row whose uid equals record1's uid with the values from record, and stores
 * whether the update succeeded in the shared BooleanRef. The flag is meaningful only after run has
 * returned.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.pubhealth

import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.bean.VisitRecord
import com.ixrerix.familydoctor.doc.dao.VisitRecordDao
import kotlin.jvm.internal.Ref
import unnamed.BeanFactory

internal class UpdateVisitRecordRunnable constructor(private val holder: Ref.BooleanRef, private val record: VisitRecord, private val record1: VisitRecord) :
    Runnable {

    override fun run() {
        // The DAO is created per run, and the update result overwrites any earlier value in the
        // holder.
        holder.element =
                BeanFactory.createInstanceWithContext(VisitRecordDao::class.java, APP.context)
                        .update(this.record, "uid", this.record1.uid)
    }
}
