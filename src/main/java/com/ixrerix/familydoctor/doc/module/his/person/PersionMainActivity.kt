/*
 * Opens a person-mode screen: the base activity uses the layout from getLayoutResID, and initView
 * then finds that layout's navigation fragment and sets it up with the main container.
 */
package com.ixrerix.familydoctor.doc.module.his.person

import android.content.Context
import android.content.Intent
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.module.his.BaseMainActivity
import com.ixrerix.familydoctor.doc.module.his.nav.PersonNavFragment

class PersionMainActivity: BaseMainActivity(), PersonNavFragment.OnNavigationReselectListener {

    companion object {

        /**
         * 打开 PersionMainActivity
         *
         * @param context     上下文
         * @param extras      Intent中的数据, 可以为null
         */
        @JvmOverloads
        fun start(context: Context, extras: Intent? = null) {
            val intent = Intent(context, PersionMainActivity::class.java)
            // An existing instance gets the intent instead of a new one, and activities above it
            // are closed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // When extras is null, nothing is copied.
            extras?.let { intent.putExtras(it) }
            context.startActivity(intent)
        }
    }

    override fun initView() {
        val fm = supportFragmentManager
        // The layout must hold a PersonNavFragment with this id, or this cast throws.
        val mNavigationBar = fm.findFragmentById(R.id.fag_nav) as PersonNavFragment
        mNavigationBar.setup(this, fm, R.id.main_container, this)
    }

    override fun getLayoutResID(): Int {
        return R.layout.person_activity_main
    }
}
