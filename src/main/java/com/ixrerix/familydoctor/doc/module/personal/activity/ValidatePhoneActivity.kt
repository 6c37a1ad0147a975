/*
 * Shows the session phone number, lets the user request a verification code, checks the typed code
 * against the stored one, and then opens UpdatePhoneActivity. Tapping send starts a 90-second
 * countdown animator. Its start listener disables the button and either stores a fixed code or
 * posts a request, and its end listener enables the button again. A successful response stores
 * phone plus code in UserSession and schedules its clearing after five minutes. onDestroy stops
 * the animator, the pending clear and any in-flight request, and empties the stored code.
 */
package com.ixrerix.familydoctor.doc.module.personal.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.animation.LinearInterpolator
import com.yanzhenjie.nohttp.RequestMethod
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.VeriCodeBean
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_validate_phone.*
import unnamed.BuildConfig
import unnamed.CallServer
import unnamed.ApiConfig
import unnamed.HttpCallback
import unnamed.HttpResponse
import unnamed.JsonRequest
import unnamed.ToastUtils
import unnamed.UserSession
import org.greenrobot.eventbus.Subscribe

class ValidatePhoneActivity : BaseActivity() {

    /**
     * Built in setListener; the send click uses a null-safe call, so it is simply skipped if the
     * animator is not yet built.
     */
    private var countdownAnimator: ValueAnimator? = null

    private var phoneNumber: String? = null
    /**
     * Last whole second shown, so the button text changes once per second rather than on every
     * animation frame.
     */
    private var value: Int = 0
    /**
     * The handler and callback are kept so onDestroy can remove a clear that is still pending.
     */
    private var verificationCodeHandler: Handler? = null
    private var verificationCodeCallback: Runnable? = null

    override fun initTitleBar() {
        initToolbar()
    }

    override fun initView() {
        phoneNumber = UserSession.telephone
    }

    override fun initData() {
        phone_no.setText(phoneNumber)
    }

    override fun setListener() {
        send_verification_code.setOnClickListener {
            // Only emptiness and a 20-character limit are checked here.
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber!!.length > 20) {
                phone_no.requestFocus()
                phone_no.error = "手机号不正确！"
                return@setOnClickListener
            }
            countdownAnimator?.start()
        }

        // With 90 values over 90000 ms at a linear rate, 30 s in gives 89 − 29.67, shown as 59.
        countdownAnimator = ValueAnimator.ofInt(89, 0)
        countdownAnimator?.interpolator = LinearInterpolator()
        countdownAnimator?.duration = 90000
        countdownAnimator?.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            if (value != this.value) {
                send_verification_code.text = "重新发送（$value）"
                this.value = value
            }
        }
        countdownAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                send_verification_code.isEnabled = false
                ToastUtils.debugMessage(APP.context, "获取验证码")
                // Beta builds use a fixed code instead of requesting one
                if (BuildConfig.IS_BETA) {
                    // The stored value becomes phone + "0000", so typing 0000 passes the check in
                    // bt_next.
                    UserSession.validateCode = phoneNumber + "0000"
                } else {
                    sendValidateCode(phoneNumber.toString())
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                send_verification_code.text = "重新发送"
                send_verification_code.isEnabled = true
            }
        })

        bt_next.setOnClickListener {
            // The stored code is prefixed with the phone number it was sent to
            val vCode = phoneNumber + verification_code.text
            // For phone "555" and typed "1234", "5551234" is compared with the stored value; empty
            // input is rejected before the comparison.
            if (TextUtils.isEmpty(verification_code.text) || vCode != UserSession.validateCode) {
                verification_code.error = "验证码不正确"
                verification_code.requestFocus()
                return@setOnClickListener
            }
            val intent = Intent(this@ValidatePhoneActivity, UpdatePhoneActivity::class.java)
            startActivity(intent)
        }
    }

    private fun sendValidateCode(phone: String) {
        val request = JsonRequest(ApiConfig.SEND_VALIDATE_CODE_URL, RequestMethod.POST,
                VeriCodeBean::class.java)
        // Tagging with TAG lets onDestroy cancel this request with cancelBySign.
        request.setCancelSign(TAG)
        request.add("telephone", phone)

        CallServer.INSTANCE.add(35, request, object : HttpCallback<VeriCodeBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<VeriCodeBean>) {
                val result = response.result
                if (result == null) {
                    verification_code.error = "获取验证码失败，请重试"
                    verification_code.requestFocus()
                    return
                }
                // A nonzero status or missing data counts as failure, and the server's message is
                // appended to the error.
                if (result.status != 0 || result.data == null) {
                    verification_code.error = "获取验证码失败，请重试。" + result.message
                    verification_code.requestFocus()
                } else {
                    ToastUtils.showMessageRes(APP.context, R.string.validate_vode_hint)
                    // The phone prefix keeps this in the same format that bt_next builds.
                    UserSession.validateCode = phone + result.data.veriCode

                    verificationCodeHandler = Handler()
                    // The captured copy means an older timer only clears its own code, not one
                    // from a later request.
                    val storedCode = UserSession.validateCode
                    verificationCodeCallback = Runnable {
                        if (UserSession.validateCode == storedCode) ClearValidateCodeRunnable.run()
                    }
                    // 5 × 60 × 1000 = 300000 ms, five minutes.
                    val keepValidateCodeTime = (5 * 60 * 1000).toLong()
                    verificationCodeHandler?.postDelayed(verificationCodeCallback, keepValidateCodeTime)
                }
            }

            override fun onFailed(what: Int) {
                super.onFailed(what)
                verification_code.error = "获取验证码失败，请重试"
                verification_code.requestFocus()
            }
        })
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_validate_phone
    }

    override fun registEventBus(): Boolean {
        return true
    }

    @Subscribe
    fun onMessageEvent(msg: String) {
        // Empty messages are ignored; only this exact string finishes the screen.
        if (TextUtils.isEmpty(msg)) return

        if (msg == "修改手机成功") {
            finish()
        }
    }

    override fun onBackPressed() {
        // The dialog cannot be dismissed by back or outside taps; the positive button finishes and
        // cancel keeps the screen open.
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.hint_title)
                .setMessage(R.string.message_validatecode_hint)
                .setPositiveButton(R.string.button_positive) { dialog, which -> finish() }
                .setNegativeButton(R.string.button_cancel, null)
                .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (countdownAnimator != null) {
            // Listeners are removed before cancel, because cancel also fires onAnimationEnd, which
            // would otherwise touch the views of a destroyed screen.
            countdownAnimator!!.removeAllUpdateListeners()
            countdownAnimator!!.removeAllListeners()
            countdownAnimator!!.cancel()
            countdownAnimator = null
        }

        if (verificationCodeHandler != null && verificationCodeCallback != null) {
            verificationCodeHandler!!.removeCallbacks(verificationCodeCallback)
        }
        // Emptying the code stops it from outliving this screen, and cancelling the tagged request
        // keeps its callback off destroyed views.
        UserSession.validateCode = ""
        CallServer.INSTANCE.cancelBySign(TAG)
    }
}
