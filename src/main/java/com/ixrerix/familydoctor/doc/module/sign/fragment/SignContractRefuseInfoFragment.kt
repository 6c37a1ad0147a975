/*
 * Collects a typed refusal reason and returns it to the hosting activity. newInstance packs an
 * optional contract bean into the arguments, and onCreate restores it. onCreateView inflates the
 * layout, then sets up the toolbar and the commit button. On commit, a non-blank reason is written
 * into the bean's cause and passed to the listener captured in onAttach. The toolbar's back arrow
 * reports to the same listener by TAG, and the listener is cleared in onDetach, so taps after
 * detaching reach nobody.
 */
package com.ixrerix.familydoctor.doc.module.sign.fragment

import android.content.Context
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.SignContractBean

import unnamed.OnSignContractButtonListener
import unnamed.ToastUtils

/**
 * Screen for entering a refusal reason. It writes the reason into the contract bean and hands the
 * bean back to the host activity through OnSignContractButtonListener.
 */
open class SignContractRefuseInfoFragment : Fragment() {
    /**
     * Only set when the arguments carry a bean. The commit handler checks isInitialized before
     * using it, so a fragment built by newInstance() without info ignores commits instead of
     * throwing.
     */
    private lateinit var bean: SignContractBean.DataBean
    private var listener: OnSignContractButtonListener? = null
    private lateinit var tvCommit: TextView
    private lateinit var etCause: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.also {
            it.getParcelable<SignContractBean.DataBean>("SignContractBean")?.let { bean ->
                this.bean = bean
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_commit_refuse_info, container, false)
        // initView must run before setListener, because the click handler reads the lateinit views
        // that initView assigns.
        initView(view)
        setListener()
        initData()

        return view
    }

    private fun initView(view: View) {
        initToolbar(view, R.id.toolbar_title, R.mipmap.actionbar_dark_back_icon)
        tvCommit = view.findViewById(R.id.tvCommit)
        etCause = view.findViewById(R.id.etCause)
    }

    private fun setListener() {
        tvCommit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Trimming means a reason of only spaces, for example "   ", counts as empty and
                // shows the toast instead of committing.
                val trim = etCause.text.toString().trim()

                if (TextUtils.isEmpty(trim)) {
                    ToastUtils.showToastNoContext("请先输入驳回原因")
                } else if (::bean.isInitialized) {
                    bean.apply {
                        this.cause = trim
                    }
                    // The same bean instance that came from the arguments is handed back, now
                    // carrying the cause. TAG lets the host tell which fragment sent it.
                    listener?.onAgreement(this@SignContractRefuseInfoFragment, TAG, bean)
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement OnSignContractButtonListener, otherwise attaching throws.
        if (context is OnSignContractButtonListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null

    }

    private fun initToolbar(view: View, @IdRes toolbarId: Int, @DrawableRes navigationBackIconId: Int) {


        activity?.let {
            val toolbar = view.findViewById<Toolbar>(toolbarId)
            toolbar.title = "驳回申请"
            (it as AppCompatActivity).setSupportActionBar(toolbar)
            toolbar.setNavigationIcon(navigationBackIconId)
            toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onToolbarBackPressed(TAG)
                }
            })
        }
    }


    private fun initData() {
    }


    companion object {
        const val TAG = "SignContractRefuseInfoFragment"
        const val ARG_SYSTEM_CODE = "system-code"



        /**
         * When info is null, no arguments Bundle is set, so onCreate leaves bean uninitialized.
         */
        fun newInstance(info: SignContractBean.DataBean? = null) =
                SignContractRefuseInfoFragment().apply {
                    info?.let {
                        arguments = Bundle().apply {
                            putParcelable("SignContractBean", it)
                        }
                    }

                }
    }
}
