/*
 * Lets the user pick an address one administrative level at a time from AreaDbHelper rows, keeping
 * the picked chain in selected and the rows on screen in options. Creation fills selected either
 * from a passed chain or by walking parent ids up from a region code, marking those entries fixed.
 * Each tap trims selected back to the tapped level and appends the row. It then either lists the
 * row's children through refresh or, when there are none, hands the chain to the listener and
 * closes.
 */
package com.ixrerix.familydoctor.doc.module.sign.fragment

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.SelectAddressBean
import unnamed.AreaDbHelper
import unnamed.OnAddressSelectListener
import unnamed.ToastUtils

/**
 * 逐级选择地址（省、市、区县、乡镇、村），数据来自 AreaDbHelper。
 * 已选地址中 clickable 为 false 的级别（如医生所在地区）不能更改；选到最后一级自动完成，也可点“确定”选到当前级别。
 */
class SelectAddressFragment : DialogFragment() {
    /**
     * Chosen chain ordered from the top level down; entries with clickable false cannot be removed
     * by the up button.
     */
    private val selected = ArrayList<SelectAddressBean>()
    /**
     * Rows currently listed, in the same order as the adapter's names, so a tapped position
     * indexes straight into this list.
     */
    private val options = ArrayList<SelectAddressBean>()
    private var listener: OnAddressSelectListener? = null
    private lateinit var tvPath: TextView
    private lateinit var adapter: ArrayAdapter<String>

    companion object {
        const val TAG = "SelectAddressFragment"
        private const val SELECTED_KEY = "SELECTED_ADDRESS"
        private const val REGION_KEY = "REGION_ID"

        /** 从已选的地址继续选择 */
        @JvmStatic
        fun newInstance(selectedList: ArrayList<SelectAddressBean>): SelectAddressFragment =
                SelectAddressFragment().apply {
                    arguments = Bundle().apply { putParcelableArrayList(SELECTED_KEY, ArrayList(selectedList)) }
                }

        /** 从地区编码开始选择，该地区及其上级不能更改 */
        @JvmStatic
        fun newInstanceByRegion(regionId: String?): SelectAddressFragment =
                SelectAddressFragment().apply {
                    arguments = Bundle().apply { putString(REGION_KEY, regionId) }
                }
    }

    fun setOnSelectListener(listener: OnAddressSelectListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: Bundle()
        val list: ArrayList<SelectAddressBean>? = args.getParcelableArrayList(SELECTED_KEY)
        if (list != null) {
            selected.addAll(list)
        } else {
            // Walks upward from the region, e.g. a district, then its city, then its province,
            // inserting each at index 0 so the chain ends up top-down; it stops at an empty parent
            // id or at an id with no row.
            var id: String? = args.getString(REGION_KEY)
            val chain = ArrayList<SelectAddressBean>()
            while (!id.isNullOrEmpty()) {
                val bean = AreaDbHelper.findById(requireContext(), id) ?: break
                bean.clickable = false
                chain.add(0, bean)
                id = bean.parentid
            }
            selected.addAll(chain)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_select_address, container, false)
        tvPath = root.findViewById(R.id.tv_select_address_path)
        val listView = root.findViewById<ListView>(R.id.lv_select_address)
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, ArrayList<String>())
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ -> onItemSelected(options[position]) }
        root.findViewById<Button>(R.id.bt_select_address_up).setOnClickListener {
            // Only a fixed last entry or an empty chain blocks going up; otherwise the last level
            // is dropped and its parent's children are listed again.
            if (selected.isNotEmpty() && selected.last().clickable) {
                selected.removeAt(selected.size - 1)
                refresh()
            } else {
                ToastUtils.showMessage(context, "该地址不能修改")
            }
        }
        root.findViewById<Button>(R.id.bt_select_address_sure).setOnClickListener {
            if (selected.isEmpty()) {
                ToastUtils.showMessage(context, "请选择地址")
            } else {
                complete()
            }
        }
        refresh()
        return root
    }

    /**
     * 选择某一级：替换该级及以下的已选地址，再显示下一级；没有下一级时完成选择
     */
    private fun onItemSelected(bean: SelectAddressBean) {
        // Drops every entry at or below the tapped level: if the chain holds levels 1, 2 and 3 and
        // the tapped row has level 2, the entries of levels 3 and 2 are removed before the new row
        // is added.
        while (selected.isNotEmpty() && selected.last().level >= bean.level) {
            selected.removeAt(selected.size - 1)
        }
        bean.isSelect = true
        selected.add(bean)
        // A row with no children is the last level, so the choice ends there.
        if (AreaDbHelper.findByParentId(requireContext(), bean.id).isEmpty()) {
            complete()
        } else {
            refresh()
        }
    }

    private fun refresh() {
        // An empty chain lists the rows under parent id "0".
        val parentId = if (selected.isEmpty()) "0" else selected.last().id
        var list = AreaDbHelper.findByParentId(requireContext(), parentId)
        // 已选到最后一级时，显示同级地区以便更换
        if (list.isEmpty() && selected.last().clickable) {
            list = AreaDbHelper.findByParentId(requireContext(), selected.last().parentid)
        }
        options.clear()
        options.addAll(list)
        // The adapter is refilled from options right after options is rebuilt, keeping the two in
        // step for the item click handler.
        adapter.clear()
        adapter.addAll(options.map { it.name })
        adapter.notifyDataSetChanged()
        tvPath.text = selected.joinToString(" ") { it.name }
    }

    private fun complete() {
        // Passes a new list so later edits to selected do not change the listener's list;
        // dismissAllowingStateLoss closes even after the host state is saved.
        listener?.onSelected(ArrayList(selected))
        dismissAllowingStateLoss()
    }
}
