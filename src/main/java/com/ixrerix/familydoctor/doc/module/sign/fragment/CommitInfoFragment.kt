/*
 * Shows a toolbar, an icon, a name and a hint taken from the Bundle that newInstance builds.
 * onCreate reads those arguments before onCreateView inflates the layout, and initView applies
 * them, so the toolbar title and the icon depend on that order. The host is bound in onAttach and
 * released in onDetach. Its only use is the toolbar back click, which forwards a fixed tag string
 * to it.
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
import android.widget.ImageView
import android.widget.TextView
import com.ixrerix.familydoctor.doc.R
import unnamed.OnSignContractButtonListener

/**
 * Shows an icon, name and hint from arguments. The host must implement OnSignContractButtonListener and be
 * an AppCompatActivity.
 */
open class CommitInfoFragment : Fragment() {

    private lateinit var ivIcon: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvHint: TextView
    /**
     * This holds the host while attached and is null otherwise, so a back click during that time
     * does nothing.
     */
    private var listener: OnSignContractButtonListener? = null

    private var name: String? = null
    private var hint: String? = null
    private var flag: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, name and hint stay null and flag falls back to false.
        name = arguments?.getString(KEY_NAME)
        hint = arguments?.getString(KEY_HINT)
        flag = arguments?.getBoolean(KEY_FLAG) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_commit_info, container, false)
        // initView must run here, after onCreate, because it reads name and flag from the
        // arguments.
        initView(rootView)
        setListener()
        initData()
        return rootView
    }

    private fun initView(view: View) {
        initToolbar(view, R.id.toolbar, R.mipmap.actionbar_dark_back_icon)
        ivIcon = view.findViewById(R.id.ivIc)
        tvName = view.findViewById(R.id.tvName)
        tvHint = view.findViewById(R.id.tvHint)
        // A true flag shows the checkbox icon; a false flag shows the no_source image.
        if (flag) {
            ivIcon.setImageResource(R.mipmap.icon_checkbox)
        } else {
            ivIcon.setImageResource(R.mipmap.no_source)
        }
        // An empty name or hint leaves the text that the layout defines.
        if (!TextUtils.isEmpty(name)) {
            tvName.text = name
        }
        if (!TextUtils.isEmpty(hint)) {
            tvHint.text = hint
        }
    }

    private fun setListener() {

    }

    private fun initData() {

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the listener interface makes attaching throw, so the fragment cannot run
        // without one.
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

    companion object {
        /**
         * These keys must match between newInstance and onCreate, or the values read back as null
         * or false.
         */
        private const val KEY_NAME = "tvName"
        private const val KEY_HINT = "tvHint"
        private const val KEY_FLAG = "flag"
        const val TAG = "CommitInfoFragment"

        /**
         * Null name or hint are stored as null, and the fragment later treats them as empty.
         */
        fun newInstance(name: String?, hint: String?, flag: Boolean) =
            CommitInfoFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_NAME, name)
                    putString(KEY_HINT, hint)
                    putBoolean(KEY_FLAG, flag)
                }
            }
    }

    private fun initToolbar(view: View, @IdRes toolbarId: Int, @DrawableRes navIcon: Int) {
        // With no activity the toolbar is left unconfigured; a host that is not an
        // AppCompatActivity makes the cast throw.
        if (activity != null) {
            val toolbar: Toolbar = view.findViewById(toolbarId)
            // An empty name falls back to a fixed default title.
            toolbar.title = if (TextUtils.isEmpty(name)) "提示信息" else name

            (activity as AppCompatActivity).setSupportActionBar(toolbar)

            // 若不设置导航图标，将不显示图标
            toolbar.setNavigationIcon(navIcon)
            toolbar.setNavigationOnClickListener {
                // The string passed here equals the value of TAG.
                listener?.onToolbarBackPressed("CommitInfoFragment")
            }

        }

    }

}
