/*
 * Checks the server for pending service plans and alerts the user about them. onHandleIntent
 * queues a GET to the recent-plan endpoint with request code 98. A response with status 0 and a
 * planCount above zero produces an intent for ExecutionPlanActivity carrying the plan's start and
 * end times. If the app may post notifications, a notification with id 98 opens that intent;
 * otherwise a hint dialog activity is started with the same values. Each failed request schedules
 * the service to start itself again after 30 seconds.
 */
package com.ixrerix.familydoctor.doc.service

import android.app.IntentService
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Handler
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat

import com.ixrerix.familydoctor.doc.R
import com.ixrerix.familydoctor.doc.bean.ExecutionInfoServiceBean
import com.ixrerix.familydoctor.doc.module.execution.executionplan.activity.ExecutionPlanActivity
import com.ixrerix.familydoctor.doc.module.execution.executionplan.activity.ExecutionPlanHintDialogActivity

import unnamed.ApiConfig
import unnamed.AppLog
import unnamed.CallServer
import unnamed.GetRequest
import unnamed.HttpCallback
import unnamed.HttpResponse

class ExecutionInfoIntentService : IntentService("ExecutionInfoIntentService") {
    private val TAG = "ExecutionInfoIntentService"
    override fun onHandleIntent(intent: Intent?) {
        val url = ApiConfig.RECENT_PLAN_URL
        val request = GetRequest<ExecutionInfoServiceBean>(url, ExecutionInfoServiceBean::class.java)
        CallServer.INSTANCE.add(98, request, object : HttpCallback<ExecutionInfoServiceBean>() {
            override fun onSucceed(requestCode: Int, result: HttpResponse<ExecutionInfoServiceBean>) {
                result.result?.let {
                    // Any other status, a null result or null data ends handling here without a
                    // notification or a retry. A planCount of zero does the same.
                    if (it.status == 0) {

                        it.data?.apply {
                            if (this.planCount > 0) {



                                val intent2 = Intent(this@ExecutionInfoIntentService, ExecutionPlanActivity::class.java)

                                intent2.putExtra(ExecutionPlanActivity.startTimeKey, this.startTime)
                                intent2.putExtra(ExecutionPlanActivity.endTimeKey, this.endTime)
                                // NEW_TASK is required to start an activity from a service
                                // context. CLEAR_TOP together with SINGLE_TOP reuses an existing
                                // ExecutionPlanActivity instead of stacking a new one.
                                intent2.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                                val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

                                if (NotificationManagerCompat.from(this@ExecutionInfoIntentService).areNotificationsEnabled()) {

                                    // TAG also serves as the notification channel id. When msg is
                                    // null, the text falls back to a sentence built from
                                    // planCount.
                                    val mBuilder = NotificationCompat.Builder(this@ExecutionInfoIntentService, TAG)
                                            .setContentTitle("服务计划")
                                            .setContentText(msg ?: "您近期还有${planCount} 个服务计划未完成，是否前去执行计划？")
                                            .setWhen(System.currentTimeMillis())
                                            .setSmallIcon(R.mipmap.ic_launcher)
                                            .setLargeIcon(BitmapFactory.decodeResource(this@ExecutionInfoIntentService.getResources(), R.mipmap.ic_launcher))
                                            .setContentIntent(PendingIntent.getActivity(this@ExecutionInfoIntentService, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT))
                                            .setPriority(NotificationCompat.PRIORITY_MAX)
                                            .setAutoCancel(true)
                                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                                            .setStyle(NotificationCompat.BigTextStyle().bigText(msg ?: "您近期还有${planCount} 个服务计划未完成，是否前去执行计划？"))
                                    // Because the id is always 98, a later notification replaces
                                    // the previous one instead of adding a second.
                                    mNotificationManager.notify(98, mBuilder.build())
                                } else {
                                    // When notifications are disabled, the dialog activity is the
                                    // fallback, so the reminder still reaches the user.
                                    ExecutionPlanHintDialogActivity.launcher.start(this@ExecutionInfoIntentService, msg, startTime, endTime, planCount)
                                }
                            }
                        }
                    }
                }
            }

            override fun onFailed(requestCode: Int) {
                super.onFailed(requestCode)
                // The delay is 1000L * 30 = 30 000 ms. The restart sends a fresh intent, so
                // onHandleIntent runs again and issues a new request.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        AppLog.verbose("请求失败计划，30秒后重试")
                        startService(Intent(this@ExecutionInfoIntentService, ExecutionInfoIntentService::class.java))
                    }
                }, 1000L * 30)
            }
        })
    }
}
