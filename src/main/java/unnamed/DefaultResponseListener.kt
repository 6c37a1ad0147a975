/*
 * Wraps a caller's OnResponseListener2 in a NoHttp response listener, with an optional
 * LoadingDialog shown from onStart until onFinish. onSucceed reads the public status, message and
 * ts fields of the result object by reflection and stores the server time in UserSession. It then
 * sends the user to login on status 2, or reports status 1 errors to the server, and finally hands
 * the result or a failure to the caller. If the AbstractRequest is cancelled, success and failure
 * results are dropped. onFinish clears both the dialog and the listener, so each instance serves a
 * single request.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.OnResponseListener
import com.yanzhenjie.nohttp.rest.Response
import com.ixrerix.familydoctor.doc.APP
import com.ixrerix.familydoctor.doc.bean.AddResidentBean
import com.ixrerix.familydoctor.doc.module.main.activity.LoginActivity
import java.lang.reflect.Field
import java.text.SimpleDateFormat
import java.util.Locale
import org.greenrobot.eventbus.EventBus

//默认的网络请求监听器
public class DefaultResponseListener<T : Any> : OnResponseListener<HttpResponse<T>> {

    /**
     * Nullable because onFinish sets it to null, which turns any later callback into a no-op.
     */
    private var httpListener: OnResponseListener2<T>? = null
    private var dialog: LoadingDialog? = null
    /**
     * Checked in onSucceed and onFailed, so a cancelled request reaches the caller only through
     * onFinish.
     */
    private val abstractRequest: AbstractRequest<T>

    constructor(httpListener: OnResponseListener2<T>,
                abstractRequest: AbstractRequest<T>) {
        this.httpListener = httpListener
        this.abstractRequest = abstractRequest
    }

    /**
     * @param context 用于显示dialog的context
     * @param msg     需要显示的信息
     */
    constructor(context: Context?, msg: String?, httpListener: OnResponseListener2<T>,
                abstractRequest: AbstractRequest<T>) {
        createDialog(context, msg, true)
        this.httpListener = httpListener
        this.abstractRequest = abstractRequest
    }

    /**
     * @param dialogCancelable dialog可否用户取消
     */
    constructor(context: Context?, msg: String?, dialogCancelable: Boolean,
                httpListener: OnResponseListener2<T>,
                abstractRequest: AbstractRequest<T>) {
        createDialog(context, msg, dialogCancelable)
        this.httpListener = httpListener
        this.abstractRequest = abstractRequest
    }

    /**
     * Does nothing when context is null, so the listener then works without a dialog. A null or
     * empty msg keeps the dialog's default text. Cancelling the dialog posts RequestDialogCancel
     * on EventBus and calls onDialogCancel on the caller.
     */
    private fun createDialog(context: Context?, msg: String?, dialogCancelable: Boolean) {
        if (context != null) {
            if (dialog == null)
                dialog = LoadingDialog(context)
            dialog?.let {
                if (!TextUtils.isEmpty(msg)) {
                    it.setMsg(msg!!)
                }
                dialog?.setCanceledOnTouchOutside(dialogCancelable)
                dialog?.setCancelable(dialogCancelable)
                dialog?.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface) {
                        EventBus.getDefault().post(RequestDialogCancel())
                        httpListener?.onDialogCancel()
                    }
                })
            }
        }
    }

    override fun onStart(what: Int) {
        dialog?.let {
            // The show guard stops a second show on a dialog that is already visible.
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    override fun onSucceed(what: Int, response: Response<HttpResponse<T>>) {
        val responseCode = response.responseCode()
        if (!abstractRequest.isCancelled) {
            // Only HTTP codes below 400 are parsed. A 404, for example, goes to the else branch,
            // which shows the code in a toast and reports a failure.
            if (responseCode < 400) {
                var data: Any? = null
                // With the default of -1, neither the kick-out branch nor the error-upload branch
                // fires when the reflective reads fail.
                var status = -1
                var message: String? = null
                var serverDateField: Field? = null
                try {
                    data = response.get().result
                    val clazz = data!!.javaClass
                    // getField finds only public fields. A missing field throws and leaves every
                    // later variable at its default, so a missing message field keeps the status
                    // already read but leaves message null.
                    val field = clazz.getField("status")
                    status = field.getInt(data)
                    val message_field = clazz.getField("message")
                    message = message_field.get(data) as String
                    serverDateField = clazz.getField("ts")
                    //获取到服务器的实时时间
                    UserSession.serverTime = serverDateField!!.getLong(data)
                    AppLog.debug("获取到的服务器时间Long：" + UserSession.serverTime)
                } catch (e: Exception) {
                    //ts不是数字时按日期字符串解析
                    if (serverDateField != null) {
                        try {
                            val time = serverDateField.get(data) as String
                            val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                            val date = format.parse(time)
                            UserSession.serverTime = date.time
                            AppLog.debug("获取到的服务器时间String转Long：" + UserSession.serverTime)
                        } catch (e2: Exception) {
                            e2.printStackTrace()
                        }
                    }

                    e.printStackTrace()
                }

                // After logout and the login screen launch, the early return means the caller gets
                // neither onSucceed nor onFailed, although onFinish still runs.
                if (what != 39 && status == 2) {
                    //被踢下线，回到登录页
                    APP.logout()

                    val context = APP.context
                    val intent = Intent(context, LoginActivity::class.java)
                    // The activity is started from the application context rather than an
                    // Activity, so NEW_TASK is required.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("KICK_OUT", true)//标识需要导航到LoginActivity
                    intent.putExtra("LOGIN_OUT", 1)
                    intent.putExtra("LOGIN_OUT_INFO", message)
                    APP.context.startActivity(intent)
                    return
                }
                /**
                 * 将错误的返回数据上传到服务器
                 */

                if (what != 87 && what != 1 && status == 1) {
                    val request = JsonRequest(ApiConfig.ERROR_COMMIT_URL, RequestMethod.POST, AddResidentBean::class.java)
                    request.add("type", 0)//标识错误类型
                    request.add("uid", UserSession.uid)
                    request.add("url", UserSession.requestUrl)
                    // Appends the message to the shared UserSession.uploadData string itself, not
                    // to a copy.
                    UserSession.uploadData = UserSession.uploadData + "&message=" + message
                    request.add("data", UserSession.uploadData)

                    CallServer.INSTANCE.add(87, request,
                            UploadErrorDataListener())
                }
                // A status 1 response is still forwarded as a success. Only a null result leads to
                // the toast and onFailed.
                if (response.get().result != null && httpListener != null) {
                    httpListener!!.onSucceed(what, response.get())
                } else {
                    ToastUtils.showMessage(APP.context, "解析数据失败，请联系管理员处理")
                    if (httpListener != null)
                        httpListener!!.onFailed(what)
                }

            } else {
                ToastUtils.showMessage(APP.context, "错误码：$responseCode")
                if (httpListener != null)
                    httpListener!!.onFailed(what)
            }
        }
    }

    override fun onFailed(what: Int, response: Response<HttpResponse<T>>) {
        // The error is shown even when the request was cancelled. Only the caller's onFailed is
        // skipped.
        ExceptionUtil.INSTANCE.showEcxeption(APP.context, what, response)
        if (!abstractRequest.isCancelled) {
            if (httpListener != null)
                httpListener!!.onFailed(what)
        }
    }

    /**
     * The caller's onFinish runs before the dialog is dismissed.
     */
    override fun onFinish(what: Int) {
        if (httpListener != null)
            httpListener!!.onFinish(what)
        if (dialog != null) {
            try {
                if (dialog?.isShowing!!) {
                    val activity = dialog?.getOwnerActivity()
                    // Skips the dismiss when the owner activity is finishing. An
                    // IllegalArgumentException from a window that is already gone is caught, and
                    // the finally block drops the dialog either way.
                    if (activity == null || activity != null && !activity.isFinishing()) {
                        dialog?.dismiss()
                    }
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } finally {
                dialog = null
            }
        }
        httpListener = null
    }

    /**
     * Logs only when the upload result has status 0. Any other outcome is left to HttpCallback.
     */
    class UploadErrorDataListener : HttpCallback<AddResidentBean>() {
        override fun onSucceed(what: Int, result: HttpResponse<AddResidentBean>) {
            if (result != null && result.result != null && result.result!!.status == 0) {
                AppLog.debug("上传错误数据成功")
            }
        }
    }
}
