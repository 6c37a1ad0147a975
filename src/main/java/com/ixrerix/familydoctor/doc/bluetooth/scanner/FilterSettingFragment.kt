/*
 * Shows an edit dialog prefilled with an upper-cased copy of the address passed to newInstance. On
 * confirm it hands the trimmed text to the registered listener and closes; on cancel it only
 * closes. newInstance stores the address in the arguments, onCreate reads and normalises it, and
 * onCreateDialog builds the view and wires both buttons. If setOnSaveListener was never called,
 * confirm still closes the dialog but reports nothing.
 */
package com.ixrerix.familydoctor.doc.bluetooth.scanner

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixrerix.familydoctor.doc.R
import unnamed.FilterSettingListener
import unnamed.LoadingDialog

class FilterSettingFragment : DialogFragment() {

    /**
     * Assigned in onCreateDialog. The confirm handler reads it later, so it must outlive that
     * method.
     */
    private var etMsg: EditText? = null

    private var macAddress: String? = null
    private var listener: FilterSettingListener? = null

    companion object {

        private val PARAM_MAC = "param_mac"

        fun newInstance(macAddress: String?): FilterSettingFragment {
            val fragment = FilterSettingFragment()
            val bundle = Bundle()
            bundle.putString(PARAM_MAC, macAddress)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // newInstance always writes the key, even for a null address. In that case getString
        // returns null and macAddress stays null.
        if (bundle != null && bundle.containsKey(PARAM_MAC)) {
            macAddress = bundle.getString(PARAM_MAC)
            // isEmpty is true for both null and "", so only real text is upper-cased, e.g. "a1:b2"
            // becomes "A1:B2". toUpperCase follows the default locale.
            if (!TextUtils.isEmpty(macAddress))
                macAddress = macAddress?.toUpperCase()

        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val loadingDialog = LoadingDialog(
            activity,
            R.layout.bluetooth_fragment_filter_setting
        )
        etMsg = loadingDialog.findViewById(R.id.et_msg)
        // Inside apply, this is the address string, so the field is filled only when an address
        // was supplied.
        macAddress?.apply {
            etMsg?.also {
                it.setText(this)
            }
        }
        loadingDialog.findViewById<TextView>(R.id.tv_yes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Trimming drops surrounding whitespace, so " A1:B2 " is saved as "A1:B2".
                val msg = etMsg?.text.toString().trim()
                listener?.onSave(msg)
                dismiss()
            }
        })
        loadingDialog.findViewById<TextView>(R.id.tv_no).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        return loadingDialog
    }

    fun setOnSaveListener(listener: FilterSettingListener) {
        this.listener = listener
    }
}
