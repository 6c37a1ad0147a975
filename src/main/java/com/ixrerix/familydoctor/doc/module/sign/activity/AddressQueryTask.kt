/*
 * Runs as an Anko background block that looks up queryText in the area database and updates the
 * activity's address widgets on the UI thread. It appends a single match to the activity's
 * selected-address list, then calls findAddressChain starting at index 0. That list is the shared
 * state that both UI blocks read back. The final UI block runs whatever the lookup found, so the
 * progress bar is always hidden and the register row is made clickable again.
 */
package com.ixrerix.familydoctor.doc.module.sign.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.SelectAddressBean
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import unnamed.AppLog
import unnamed.AreaDbHelper

class AddressQueryTask(
    private val queryText: String?,
    private val addressList: ArrayList<String?>,
    private val suffix: String,
    private val activity: YunNanPeoPleAddActivity
) : (AnkoAsyncContext<YunNanPeoPleAddActivity>) -> Unit {
    override fun invoke(p: AnkoAsyncContext<YunNanPeoPleAddActivity>) {
        queryAddress(p)
    }

    /**
     * 根据地址名称查找地址，并在界面上显示户籍地址和详细地址
     */
    fun queryAddress(p: AnkoAsyncContext<YunNanPeoPleAddActivity>) {
        // A null or empty query skips the lookup entirely, but the closing UI block still runs, so
        // the field gets only the names already selected plus the suffix.
        if (!TextUtils.isEmpty(queryText)) {
            val selectAddressBeen =
                AreaDbHelper.findByName(activity, queryText!!)
            AppLog.debug(selectAddressBeen.toString())
            // Zero or several matches leave the selected list unchanged, because the lookup result
            // is not treated as a unique place.
            if (selectAddressBeen.size == 1) {
                YunNanPeoPleAddActivity.getSelectAddressList(activity).add(selectAddressBeen[0])
                YunNanPeoPleAddActivity.findAddressChain(activity, addressList, 0)
                AppLog.logInfo(
                    "\u67e5\u627e\u5230\u7684\u6570\u636e: ${YunNanPeoPleAddActivity.getSelectAddressList(activity)}"
                )
                // The register text is replaced only when the last selected entry has a level of 3
                // or more.
                if (YunNanPeoPleAddActivity.getSelectAddressList(activity).last().level >= 3) {
                    p.uiThread {
                        val list =
                            YunNanPeoPleAddActivity.getSelectAddressList(activity).map { it.name }
                        AppLog.logInfo(
                                "\u8be5\u663e\u793a\u7684\u6570\u636e: $list"
                            )
                        // List.toString gives "[A, B, C]"; dropping the brackets and turning ", "
                        // into line breaks shows A, B and C on three lines.
                        val shuchuAddress = list.toString()
                        activity.findViewById<TextView>(R.id.tvHouseholdRegister)
                            .text = shuchuAddress.substring(1, shuchuAddress.length - 1).replace(
                            ", ",
                            "\r\n"
                        )
                    }
                }
            }
        }
        // This block runs after every lookup outcome, including an empty query.
        p.uiThread {
            val pbProgress = activity.findViewById<ProgressBar>(R.id.pbProgress)
            pbProgress.visibility = View.GONE
            val llHouseholdRegister = activity.findViewById<LinearLayout>(R.id.llHouseholdRegister)
            llHouseholdRegister.isClickable = true
            val iterator =
                YunNanPeoPleAddActivity.getSelectAddressList(activity).map { it.name }.toString()

            // The same bracket stripping, but the names are joined with nothing: [A, B] becomes
            // "AB", and an empty list gives "", leaving only the suffix.
            val address =
                iterator.substring(1, iterator.length - 1).replace(", ", "")
            activity.findViewById<EditText>(R.id.et_people_address).setText("$address$suffix")
        }
    }
}
