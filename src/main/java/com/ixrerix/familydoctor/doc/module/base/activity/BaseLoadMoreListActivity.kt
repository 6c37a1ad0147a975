/*
 * Adds paging on top of BaseListLoadActivity. initView builds a CommonAdapter that forwards each
 * item to childConvert, optionally wraps it in a header wrapper, and wraps the result in a
 * LoadMoreWrapper whose footer holds a text and a progress bar. Refresh and load-more both put the
 * footer into its loading state, then delegate to the child hooks. The HTTP callbacks stop the
 * refresh spinner and can switch the footer to a message through setNoMoreData. initView must run
 * before the other methods, because they dereference the footer views and the refresh layout with
 * !!.
 */
package com.ixrerix.familydoctor.doc.module.base.activity

import android.support.annotation.StringRes
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.ixrerix.familydoctor.doc.R
import unnamed.HttpListener
import unnamed.BaseListHttpListener
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.HeaderAndFooterWrapper
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.LoadMoreWrapper
import unnamed.AppLog
import unnamed.HttpResponse

abstract class BaseLoadMoreListActivity<DataBean> : BaseListLoadActivity<DataBean>(), LoadMoreWrapper.OnLoadMoreListener {

    /**
     * Paging offset and page size, default 15. This class never reads them; they are exposed for
     * subclasses' requests.
     */
    var start = 0
    protected var length = 15
    var loadMoreWrapper: LoadMoreWrapper<DataBean>? = null
    private var loadMoreView: View? = null
    private var tvLoadingText: TextView? = null
    private var progressBar: ProgressBar? = null

    override fun initView() {
        findViews()
        initToolbar()
        val itemLayoutId = getItemLayoutId()
        // The item layout id must be positive, otherwise the list cannot be built at all.
        if (itemLayoutId <= 0) throw RuntimeException("请先设置ItemLayout")

        val baseActivity = this
        mAdapter = object : CommonAdapter<DataBean>(baseActivity, itemLayoutId, getListData()) {

            override fun convert(holder: ViewHolder, item: DataBean?, position: Int) {
                var positions = position
                // With a header present, positions count the header rows, so they are shifted
                // back: with one header, position 3 reaches childConvert as 2.
                if (mHeaderWrapper != null) {
                    positions = position - mHeaderWrapper!!.getHeadersCount()
                }
                // Null items are logged and skipped rather than passed to childConvert.
                if (item != null)
                    childConvert(holder, item, positions)
                else
                    AppLog.error("解析item对象失败，请确认该对象是否正常：$position")
            }
        }

        // The header wrapper is created only when getHeaderView returns a view.
        getHeaderView()?.apply {
            mHeaderWrapper = HeaderAndFooterWrapper<DataBean>(mAdapter)
            mHeaderWrapper!!.addHeaderView(this)
        }

        // The resulting chain is LoadMoreWrapper around the optional header wrapper around the
        // adapter.
        loadMoreWrapper = if (mHeaderWrapper != null)
            LoadMoreWrapper<DataBean>(mHeaderWrapper)
        else
            LoadMoreWrapper<DataBean>(mAdapter)
        // With a non-null root, inflate attaches the layout to that FrameLayout and returns the
        // FrameLayout. The footer is therefore this wrapper, and findViewById searches inside it.
        loadMoreView = layoutInflater.inflate(R.layout.default_loading, FrameLayout(this))
        loadMoreView?.apply {
            // Full width (-1, MATCH_PARENT) and height wrapped to content (-2, WRAP_CONTENT).
            layoutParams = LinearLayout.LayoutParams(-1, -2)
        }
        tvLoadingText = loadMoreView?.findViewById<View>(com.chad.library.R.id.loading_text) as TextView
        progressBar = loadMoreView?.findViewById<View>(R.id.progress_bar) as ProgressBar
        // This is the same view as progressBar. It starts hidden until a refresh or load begins.
        loadMoreView!!.findViewById<View>(R.id.progress_bar).also {
            it.visibility = View.GONE
        }
        loadMoreWrapper!!.setLoadMoreView(loadMoreView)
        loadMoreWrapper?.setLoading(true)

        mRecyclerview?.layoutManager = LinearLayoutManager(baseActivity)
        mRecyclerview?.adapter = loadMoreWrapper

        childInitView()
    }

    override fun setListener() {
        // Registered before the base listeners so load-more callbacks reach this activity.
        loadMoreWrapper?.setOnLoadMoreListener(this)
        super.setListener()
    }

    /**
     * 刷新数据
     */
    override fun onRefresh() {
        // Refreshing is switched on only if it is not already on, so repeated calls leave the
        // running indicator alone.
        if (!srlRefresh!!.isRefreshing) {
            srlRefresh?.measure(0, 0)
            srlRefresh?.isRefreshing = true
        }
        tvLoadingText?.setText(R.string.loading_text)
        progressBar!!.visibility = View.VISIBLE
        childOnRefresh()
    }

    override fun onLoadMoreRequested() {
        // Only when not refreshing and the list already has items can this short-circuit. For
        // example, 5 items that fit on screen end paging with no_more_data and skip the child
        // request. Otherwise the footer shows loading and the subclass fetches.
        if (!srlRefresh!!.isRefreshing && !getListData().isEmpty()) {
            if (!mRecyclerview!!.canScrollVertically(-1)) { //列表无法向上滚动，数据不足一屏
                setNoMoreData(R.string.no_more_data)
                return
            }
        }
        tvLoadingText?.setText(R.string.loading_text)
        progressBar!!.visibility = View.VISIBLE
        childOnLoadMoreRequested()
    }

    // 子类只需重写该方法
    protected abstract fun childOnLoadMoreRequested()

    /**
     * Wraps the subclass listener. A null result shows error_data in the footer instead of calling
     * onSuccess. Failure and finish forward the callback first, then stop the refresh spinner.
     */
    override fun <Bean> httpListener(listener: BaseListHttpListener<Bean>): HttpListener<Bean> {
        return object : HttpListener<Bean> {

            override fun onSucceed(what: Int, response: HttpResponse<Bean>) {
                val bean = response.result
                if (bean != null)
                    listener.onSuccess(what, bean)
                else
                    setNoMoreData(R.string.error_data)
            }

            override fun onFailed(what: Int) {
                listener.onFailed(what)
                srlRefresh?.isRefreshing = false
            }

            override fun onFinish(what: Int) {
                listener.onFinish(what)
                srlRefresh?.isRefreshing = false
            }

            override fun onDialogCancel() {
                listener.onDialogCancel()
            }

        }
    }

    /**
     * Both overloads hide the progress bar, set the footer text and stop refreshing. Only the type
     * of message differs.
     */
    fun setNoMoreData(@StringRes resid: Int) {
        progressBar!!.visibility = View.GONE
        tvLoadingText!!.setText(resid)
        srlRefresh?.isRefreshing = false
    }

    fun setNoMoreData(msg: String) {
        progressBar!!.visibility = View.GONE
        tvLoadingText!!.text = msg
        srlRefresh?.isRefreshing = false
    }

}
