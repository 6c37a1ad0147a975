/*
 * A screen for recovering a password. The send button checks the phone number and starts a
 * 90-second countdown animator; the animator's start callback posts the code request, and its end
 * callback enables the button again. A successful reply stores the phone number plus the code in
 * UserSession.vc and schedules ClearValidateCodeTask to blank it after five minutes. The confirm
 * button checks the fields in a fixed order and compares the phone number plus the typed code
 * against UserSession.vc. onDestroy removes the animator, the pending clear task, the stored code
 * and any requests still in flight.
 */
package com.ixrerix.familydoctor.doc.module.password

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import com.yanzhenjie.nohttp.RequestMethod
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.VeriCodeBean
import com.ixrerix.familydoctor.doc.module.base.activity.BaseActivity
import com.ixrerix.familydoctor.doc.widget.edittext.CustomEditText
import unnamed.CallServer
import unnamed.ApiConfig
import unnamed.HttpCallback
import unnamed.HttpResponse
import unnamed.IdCardValidator
import unnamed.JsonRequest
import unnamed.ToastUtils
import unnamed.UserSession

/**
 * 找回密码的页面
 */
class RetrievePasswordActivity : BaseActivity() {


    override fun getLayoutResID(): Int {
        return R.layout.activity_retrieve_password
    }

    override fun initTitleBar() {
        super.initToolbar()
    }

    override fun initData() {
    }

    override fun setListener() {
        // A valid number only starts the countdown, and the request goes out from the animator's
        // start listener. A trimmed number that is blank or longer than 20 characters flags the
        // field instead.
        findViewById<Button>(R.id.send_verification_code).setOnClickListener {
            var phone = findViewById<CustomEditText>(R.id.phone_no).text.toString()
            var phoneStr = phone.trim()
            if (!TextUtils.isEmpty(phoneStr) && phoneStr.length <= 20){
                countDownAnimator?.start()
            }else{
                findViewById<CustomEditText>(R.id.phone_no).requestFocus()
                findViewById<CustomEditText>(R.id.phone_no).error = "电话号码不正确！"
            }
        }

        // 验证码计时器，启动时发送验证码
        // 每秒钟减小
        countDownAnimator = ValueAnimator.ofInt(89, 0)
        countDownAnimator?.interpolator = LinearInterpolator()
        countDownAnimator?.duration = 90000L
        countDownAnimator?.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            // The update listener fires on every frame. Comparing against the last value means the
            // button text is rewritten only when the whole number changes.
            if (this.value != value) {
                findViewById<Button>(R.id.send_verification_code).text = "重新发送（$value）"
                this.value = value
            }
        }

        countDownAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // Disabling the button until the countdown ends stops a second click from
                // restarting the animator and sending a duplicate request.
                findViewById<Button>(R.id.send_verification_code).isEnabled = false
                ToastUtils.debugMessage(APP.context, "获取验证码")

                // The number is read again when the animator starts rather than taken from the
                // click, so the request uses the field's trimmed text at that moment.
                val phoneStr = findViewById<CustomEditText>(R.id.phone_no).text.toString().trim()
                sendValidateCode(phoneStr)
            }

            override fun onAnimationEnd(animation: Animator) {
                findViewById<Button>(R.id.send_verification_code).text = "重新发送"
                findViewById<Button>(R.id.send_verification_code).isEnabled = true
            }
        })

        findViewById<Button>(R.id.bt_sure).setOnClickListener{
            var phone = findViewById<CustomEditText>(R.id.phone_no).text.toString().trim()
            var verifyCode = findViewById<CustomEditText>(R.id.verification_code).text.toString().trim()
            var username = findViewById<CustomEditText>(R.id.user_name).text.toString().trim()
            var cardId = findViewById<CustomEditText>(R.id.card_no).text.toString().trim()
            var  newPassword = findViewById<CustomEditText>(R.id.new_password).text.toString().trim()
            var surePassword = findViewById<CustomEditText>(R.id.sure_password).text.toString().trim()

            // Joins the phone number and the typed code the same way sendValidateCode stores them,
            // so a code is accepted only for the number it was sent to. For example, phone 555
            // with code 4321 must equal the stored "5554321".
            val vc = phone + verifyCode
            var cancel = false
            var focusView: View? = null
            // The else-if chain stops at the first failure, so each click flags only one field.
            // The order is name, ID, new password, confirmation, match, phone, code.
            if (TextUtils.isEmpty(username)){
                findViewById<CustomEditText>(R.id.user_name).error = "请输入姓名！"
                focusView = findViewById<CustomEditText>(R.id.user_name)
                cancel = true
            }else if(TextUtils.isEmpty(cardId) || !isIdCardValid(cardId) ){
                findViewById<CustomEditText>(R.id.card_no).error = "证件号不正确！"
                focusView = findViewById<CustomEditText>(R.id.card_no)
                cancel = true
            }else if(TextUtils.isEmpty(username) || !isPasswordValid(newPassword) ){
                findViewById<CustomEditText>(R.id.new_password).error = getString(R.string.error_invalid_password)
                focusView = findViewById<CustomEditText>(R.id.new_password)
                cancel = true
            }else if(TextUtils.isEmpty(surePassword) || !isPasswordValid(surePassword) ){
                findViewById<CustomEditText>(R.id.sure_password).error = getString(R.string.error_invalid_password)
                focusView = findViewById<CustomEditText>(R.id.sure_password)
                cancel = true
            }else if(newPassword != surePassword){
                findViewById<CustomEditText>(R.id.sure_password).error = "两次密码不一致！"
                focusView = findViewById<CustomEditText>(R.id.sure_password)
                cancel = true
            }else if(TextUtils.isEmpty(phone) || phone.length > 20 ){
                findViewById<CustomEditText>(R.id.phone_no).error = "电话号码不正确！"
                focusView = findViewById<CustomEditText>(R.id.phone_no)
                cancel = true
            }else if(TextUtils.isEmpty(verifyCode) || vc != UserSession.vc){
                findViewById<CustomEditText>(R.id.verification_code).error = "验证码不正确"
                focusView = findViewById<CustomEditText>(R.id.verification_code)
                cancel = true
            }

            if (cancel) {
                // 将光标移动出错的那个控件处
                focusView?.requestFocus()
            } else {
                // 所有的信息都填写充分，进行下一步操作。
                this.finish()
            }
        }
    }


    /**
     * 发送验证码
     */
    private fun sendValidateCode(phone:String){
        val url = ApiConfig.SEND_VALIDATE_CODE_URL
        val request = JsonRequest(url, RequestMethod.POST, VeriCodeBean::class.java)

        request.setCancelSign(TAG)
        // 在Activity的onDestroy中执行CallServer.cancelBySign(TAG)，
        // 会取消该标签下的所有请求。

        // 添加请求参数：
        request.add("telephone", phone)

        CallServer.INSTANCE.add(35, request, object : HttpCallback<VeriCodeBean>() {
            override fun onSucceed(what: Int, response: HttpResponse<VeriCodeBean>) {
                val result = response.result
                if (result == null) {
                    findViewById<CustomEditText>(R.id.verification_code).error = "获取验证码失败，请重试"
                    findViewById<CustomEditText>(R.id.verification_code).requestFocus()
                } else {
                    val status = result.status
                    // Only status 0 with non-null data counts as success. Any other status shows
                    // the server's message on the code field.
                    if (status == 0 && result.data != null) {
                        ToastUtils.showMessageRes(APP.context, R.string.validate_vode_hint)
                        // The phone prefix is stored with the code so the confirm check can tie
                        // the code to this number.
                        UserSession.vc = phone + result.data.veriCode

                        // Any earlier expiry task is removed from the old handler before that
                        // handler is replaced. Otherwise a clear scheduled for an earlier code
                        // would blank this new one too soon.
                        verificationCodeCallback?.let { verificationCodeHandler?.removeCallbacks(it) }
                        verificationCodeHandler = Handler()
                        verificationCodeCallback = ClearValidateCodeTask
                        // 300000 ms is five minutes, after which ClearValidateCodeTask blanks the
                        // stored code.
                        verificationCodeHandler?.postDelayed(verificationCodeCallback, 300000L)
                    } else {
                        findViewById<CustomEditText>(R.id.verification_code).error = "获取验证码失败，请重试。" + result.message
                        findViewById<CustomEditText>(R.id.verification_code).requestFocus()
                    }
                }
            }

            override fun onFailed(what: Int) {
                super.onFailed(what)
                // A failed request shows the same error on the code field as a null result does.
                findViewById<CustomEditText>(R.id.verification_code).error = "获取验证码失败，请重试"
                findViewById<CustomEditText>(R.id.verification_code).requestFocus()
            }
        })
    }

    override fun onBackPressed() {
        // The dialog cannot be cancelled, so it closes only through its buttons. The positive
        // button finishes the activity, and the negative one has a null listener, so it just
        // dismisses the dialog and the user stays on the screen.
        AlertDialog.Builder(this@RetrievePasswordActivity).setCancelable(false)
                .setTitle(R.string.hint_title).setMessage(R.string.message_validatecode_hint)
                .setPositiveButton(R.string.button_positive) { _, _ ->
                    finish()
                }.setNegativeButton(R.string.button_cancel, null).show()
    }



    /**
     * 密码至少多于5个字符
     * @param password
     */
    private fun isPasswordValid(password:String):Boolean {
        // The test is strictly greater than 5, so six characters pass and five fail: "abcdef" is
        // valid but "abcde" is not. Callers pass trimmed text.
        return password.length > 5
    }

    /**
     * 身份证验证
     */
    private fun  isIdCardValid( idcard:String):Boolean {
        return IdCardValidator.isValid(idcard)
    }




    /**
     * These hold the pending expiry task and the handler it was posted to, so that a resend or
     * onDestroy can remove it.
     */
    private var  verificationCodeCallback:Runnable? = null
    private var verificationCodeHandler: Handler? = null

    private var countDownAnimator: ValueAnimator? = null
    /**
     * The last count written to the button. It starts at 0, so the first value of 89 always causes
     * an update.
     */
    private var value: Int = 0

    override fun onDestroy() {
        super.onDestroy()

        if (countDownAnimator != null) {
            // Listeners are removed before cancel, so the end callback that cancel would trigger
            // does not touch the views of the destroyed activity.
            countDownAnimator?.removeAllUpdateListeners()
            countDownAnimator?.removeAllListeners()
            countDownAnimator?.cancel()
            countDownAnimator = null
        }

        if (verificationCodeHandler != null && verificationCodeCallback != null) {
            verificationCodeHandler?.removeCallbacks(verificationCodeCallback)
        }
        // Clearing the code here means a code fetched on this screen cannot be used again after
        // leaving it.
        UserSession.vc = ""
        // Cancels the requests tagged with TAG, so their callbacks do not run against this
        // destroyed activity.
        CallServer.INSTANCE.cancelBySign(TAG)
    }
}
