/*
 * Formats a date picked in a DatePickDialog with the given pattern and passes it to the
 * OnPickTimeListener. When a compare date is set, the date is first checked against it with
 * DateUtils.diffMillisByDay. A pick that fails the check shows a toast and does not reach the
 * listener.
 */
package com.ixrerix.familydoctor.doc.module.sign.fragment

import android.support.annotation.StringRes
import android.text.TextUtils
import unnamed.DatePickDialog
import unnamed.OnPickTimeListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import unnamed.DateUtils
import unnamed.OnSureListener
import unnamed.ToastUtils

internal class DateSureListener(
        private val formatString: String,
        private val compareDate: String?,
        private val listener: OnPickTimeListener,
        private val pickTimeDialog: Ref.ObjectRef<DatePickDialog>,
        private val isSelectGreaterThanDate: Boolean,
        @StringRes private val messageRes: Int
) : OnSureListener {
    override fun onSure(date: Date) {
        val formatter = SimpleDateFormat(formatString, Locale.getDefault())
        val formatDate = formatter.format(date)
        if (TextUtils.isEmpty(compareDate)) {
            listener.onPickTime(pickTimeDialog.element, date, formatDate)
            return
        }

        // The flag only swaps the argument order. When it is set, the formatted pick is the first
        // argument, and otherwise compareDate is. In both cases a result of zero or less accepts
        // the pick, so a day equal to compareDate passes.
        val diffMillis = if (isSelectGreaterThanDate)
            DateUtils.diffMillisByDay(formatDate, compareDate!!)
        else
            DateUtils.diffMillisByDay(compareDate!!, formatDate)

        if (diffMillis <= 0) {
            listener.onPickTime(pickTimeDialog.element, date, formatDate)
        } else {
            ToastUtils.showToastResNoContext(messageRes)
        }
    }
}
