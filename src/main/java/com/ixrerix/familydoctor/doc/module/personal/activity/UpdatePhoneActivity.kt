/*
 * Lets the signed-in user change their phone number. The send button starts a 90-second countdown
 * animation, and the animation's start hook requests an SMS code. The confirm button checks the
 * typed code before posting the change. The expected code is stored in UserSession.validateCode as
 * the phone number followed by the code, which ties the send and confirm paths together. A Handler
 * clears it after five minutes and onDestroy clears it too. On success the screen updates the
 * session, the local user row and EventBus listeners, then closes.
 */
package com.ixrerix.familydoctor.doc.module.personal.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import com.yanzhenjie.nohttp.RequestMethod
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.AddResidentBean
import com.ixrerix.familydoctor.doc.bean.UserBean
import com.ixrerix.familydoctor.doc.bean.VeriCodeBean
import com.ixrerix.familydoctor.doc.dao.UserDao
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_update_phone.*
import unnamed.BuildConfig
import unnamed.ApiConfig
import unnamed.BeanFactory
import unnamed.CallServer
import unnamed.HttpCallback
import unnamed.HttpResponse
import unnamed.JsonRequest
import unnamed.UserSession
import unnamed.AppLog
import org.greenrobot.eventbus.EventBus
import unnamed.ToastUtils

/**
 * 修改手机号
 */
class UpdatePhoneActivity : BaseActivity() {
    /**
     * Timer that wipes the stored code; kept so a newer request or onDestroy can remove the
     * pending callback.
     */
    private var verificationCodeHandler: Handler? = null
    private var verificationCodeCallback: Runnable? = null
    /**
     * Countdown that drives the send button; its start listener, not the click itself, sends the
     * code request.
     */
    private var animator: ValueAnimator? = null
    /**
     * Last number read from the field; the animator's start listener reads it, so the click must
     * set it before calling start.
     */
    private var phoneNumber: String = ""
    /**
     * Last whole second shown on the button, so the label is rewritten only when the integer
     * changes rather than on every frame.
     */
    private var value: Int = 0

    override fun getLayoutResID(): Int = R.layout.activity_update_phone

    override fun initData() {

    }

    override fun setListener() {
        findViewById<Button>(R.id.send_verification_code).setOnClickListener {
            phoneNumber = phone_no.text.toString().trim()
            // Rejects an empty number or one longer than 20 characters; no other format check is
            // made.
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length > 20) {
                phone_no.requestFocus()
                phone_no.error = "手机号不正确！"
            } else {
                animator?.start()
            }
        }
        // Counts 89 down to 0 over 90000 ms linearly: at 45 s the fraction is 0.5, so 89 + 0.5 ×
        // (0 − 89) = 44.5, truncated to 44, giving roughly one label change per second.
        animator = ValueAnimator.ofInt(89, 0)
        animator?.interpolator = LinearInterpolator()
        animator?.duration = 90000
        animator?.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator? ->
            val intValue = animation?.animatedValue as Int
            if (value != intValue) {
                findViewById<Button>(R.id.send_verification_code).text = "重新发送（$intValue）"
                value = intValue
            }
        })
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Disabling the button while the countdown runs blocks repeated sends until
                // onAnimationEnd re-enables it.
                findViewById<Button>(R.id.send_verification_code).isEnabled = false
                ToastUtils.debugMessage(APP.context, "获取验证码")

                // In beta builds no request goes out; the expected code becomes the phone number
                // plus "0000", so typing 0000 passes the confirm check.
                if (BuildConfig.IS_BETA) {
                    UserSession.validateCode = phoneNumber + "0000"
                } else {
                    sendValidateCode(phoneNumber)
                }
            }

            // Also runs when the animator is cancelled, which is why onDestroy removes the
            // listeners first.
            override fun onAnimationEnd(animation: Animator) {
                findViewById<Button>(R.id.send_verification_code).text = "重新发送"
                findViewById<Button>(R.id.send_verification_code).isEnabled = true
            }
        })
        bt_confirm.setOnClickListener {
            phoneNumber = phone_no.text.toString().trim()
            val verifyCode = verification_code.text.toString().trim()
            // Built the same way as the stored value: phone 13800000000 and code 1234 give
            // 138000000001234, so editing the number after sending makes the match fail.
            val code = phoneNumber + verification_code.text
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length > 20) {
                phone_no.error = "手机号不正确"
                phone_no.requestFocus()
            } else if (TextUtils.isEmpty(verification_code.text) || code != UserSession.validateCode) {
                verification_code.error = "验证码不正确"
                verification_code.requestFocus()
            } else {
                updatePhoneNo(phoneNumber, verifyCode)
            }
        }
    }

    /**
     * 请求修改手机号
     *
     */
    private fun updatePhoneNo(phoneNo: String, verifyCode: String) {
        // The reply is parsed as AddResidentBean; status 0 means success, and any other status may
        // carry a message.
        val request = JsonRequest(ApiConfig.UPDATE_PHONE_URL, RequestMethod.POST, AddResidentBean::class.java)
        request.add("phoneNo", phoneNo).add("verifyCode", verifyCode).add("type", 0)
        CallServer.INSTANCE.add(this@UpdatePhoneActivity, "正在修改", 119, request, object : HttpCallback<AddResidentBean>() {
            override fun onSucceed(i: Int, result: HttpResponse<AddResidentBean>) {
                val bean = result.result
                if (bean != null) {
                    if (bean.status == 0) {
                        ToastUtils.showToastNoContext("修改手机号成功!")
                        UserSession.telephone = phoneNo
                        // The database update runs on its own thread and is not awaited, so
                        // finish() below proceeds whatever its outcome; the result is only logged.
                        Thread {
                            val userBean: UserBean.DataBean? = BeanFactory.createInstanceWithContext(UserDao::class.java, APP.context)
                                    .getById("uid", UserSession.uid)
                            if (userBean != null) {
                                userBean.telephone = phoneNo
                                AppLog.verbose(userBean.toString())
                                val flag = BeanFactory.createInstanceWithContext(UserDao::class.java, APP.context)
                                        .update(userBean, "uid", UserSession.uid)
                                AppLog.debug("修改数据库手机号：${if (flag) "成功" else "失败"}")
                            }
                        }.start()
                        val message = "修改手机成功"
                        // Screens subscribed to EventBus receive this plain string as the change
                        // notice.
                        EventBus.getDefault().post(message)

                        finish()
                    } else {
                        val message = bean.message
                        // Without a server message, a generic retry hint replaces the dialog.
                        if (message == null) {
                            showHint(R.string.data_error_try_again)
                        } else {
                            AlertDialog.Builder(this@UpdatePhoneActivity)
                                    .setTitle(R.string.hint_title)
                                    .setMessage(message)
                                    .setPositiveButton(R.string.button_positive, null)
                                    .show()
                        }
                    }
                } else {
                    showHint(R.string.data_error_try_again)
                }
            }
        })
    }

    private fun sendValidateCode(phone: String) {
        val request = JsonRequest(ApiConfig.SEND_VALIDATE_CODE_URL, RequestMethod.POST, VeriCodeBean::class.java)
        // Tagging with TAG lets onDestroy cancel this request if the screen closes first.
        request.setCancelSign(TAG)
        request.add("telephone", phone)
        CallServer.INSTANCE.add(35, request, object : HttpCallback<VeriCodeBean>() {
            override fun onSucceed(i: Int, result: HttpResponse<VeriCodeBean>) {
                val veriCodeBean = result.result
                if (veriCodeBean == null) {
                    verification_code.error = "获取验证码失败，请重试"
                    verification_code.requestFocus()
                } else {
                    if (veriCodeBean.status == 0 && veriCodeBean.data != null) {
                        ToastUtils.showMessageRes(APP.context, R.string.validate_vode_hint)
                        // 保存验证码
                        UserSession.validateCode = phone + veriCodeBean.data.veriCode
                        // 启动验证码定时清除handler
                        verificationCodeHandler?.removeCallbacks(verificationCodeCallback)
                        // Removing the old callback before replacing the Handler leaves only the
                        // newest code's timer pending, so an earlier timer cannot wipe a fresh
                        // code.
                        verificationCodeHandler = Handler()

                        verificationCodeCallback = Runnable { UserSession.validateCode = "" }
                        // 5 * 60 * 1000 = 300000 ms, so the stored code stays valid for five
                        // minutes.
                        verificationCodeHandler?.postDelayed(verificationCodeCallback, 5 * 60 * 1000)
                    } else {
                        verification_code.error = "获取验证码失败，请重试。" + veriCodeBean.message
                        verification_code.requestFocus()
                    }
                }
            }

            override fun onFailed(i: Int) {
                super.onFailed(i)
                verification_code.error = "获取验证码失败，请重试"
                verification_code.requestFocus()
            }
        })
    }

    override fun onBackPressed() {
        // Back asks for confirmation; the dialog cannot be dismissed by outside touches or the
        // back key, and only the positive button finishes the activity.
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.hint_title)
                .setMessage(R.string.message_validatecode_hint)
                .setPositiveButton(R.string.button_positive) { _, _ -> finish() }
                .setNegativeButton(R.string.button_cancel, null)
                .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are removed before cancel() so the end callback does not touch views of a
        // destroyed activity.
        animator?.removeAllUpdateListeners()
        animator?.removeAllListeners()
        animator?.cancel()
        animator = null

        verificationCodeHandler?.removeCallbacks(verificationCodeCallback)
        // Clearing the shared code means a stale value cannot be matched after the screen is
        // reopened.
        UserSession.validateCode = ""

        // Cancels the code request tagged in sendValidateCode if it is still pending.
        CallServer.INSTANCE.cancelBySign(TAG)
    }
}
