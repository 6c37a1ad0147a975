/*
 * Static helpers that show toasts, alert dialogs and custom dialogs for the app, plus the request
 * that ends a signing. showSignReliefDialog collects a removal type from a dropdown and a reason
 * from a text field into the static fields et_msg, msg and typeId, then hands them to
 * requestRelieveSign, which posts them through CallServer and reports the result in a dialog and
 * on EventBus. showLoginExpiredDialog logs the user out, clears the session and opens
 * LoginActivity when the user confirms, and it also blanks the stored login token in the user
 * database straight away. All state lives in static fields, so the methods assume they are called
 * one at a time from the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.yanzhenjie.nohttp.RequestMethod;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.CertificateTypeBean;
import com.ixrerix.familydoctor.doc.bean.DeletePeopleBean;
import com.ixrerix.familydoctor.doc.bean.TypeData;
import com.ixrerix.familydoctor.doc.bean.UserBean;
import com.ixrerix.familydoctor.doc.dao.UserDao;
import com.ixrerix.familydoctor.doc.dropdown.DropdownMenu;
import com.ixrerix.familydoctor.doc.module.main.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class PromptManager {

    private final static boolean logEnabled = true;
    private final static String TAG = "PromptManager";
    /**
     * Shared progress dialog that dismissProgress closes; a null value is tolerated.
     */
    private static ProgressDialog progressDialog;

    /**
     * 关闭进度对话框
     */
    public static void dismissProgress() {
        // The isShowing check means calling this when nothing is on screen does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void showNoNetworkDialog(final Context context) {
        // The title comes from the umeng library's app_name resource, not from this app's R class.
        new AlertDialog.Builder(context).setIcon(R.mipmap.ic_launcher)
                .setTitle(com.umeng.R.string.app_name).setMessage("当前无网络")
                .setPositiveButton("网络设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        Intent intent = new Intent();
                        // Opens the system Settings app at its wireless settings screen by naming
                        // the component explicitly, not through an action string.
                        intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                        context.startActivity(intent);
                    }
                }).setNegativeButton(R.string.message_know, null).show();
    }

    public static void showToast(Context ctx, String message) {
        // Goes through ToastUtils, which ignores ctx and shows the text with MessageToast.
        ToastUtils.showMessage(ctx, message);
    }

    /**
     * 带图标的Toast
     *
     * @param context
     * @param text
     * @param resId
     */
    public static void showIconToast(Context context, int text, int resId) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The cast relies on the default toast view being a LinearLayout; adding at index 0 puts
        // the icon before the text.
        LinearLayout toastView = (LinearLayout) toast.getView();
        ImageView imageCodeProject = new ImageView(context);
        imageCodeProject.setImageResource(resId);
        toastView.addView(imageCodeProject, 0);
        toast.show();
    }

    /**
     * 带图标的Toast
     *
     * @param context
     * @param resId
     */
    public static void showIconTextToast(Context context, String text, int resId) {
        // This is the same as showIconToast, except that the text is passed as a string instead of
        // a resource id.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastView = (LinearLayout) toast.getView();
        ImageView imageCodeProject = new ImageView(context);
        imageCodeProject.setImageResource(resId);
        toastView.addView(imageCodeProject, 0);
        toast.show();
    }

    /**
     * ToastTips
     *
     * @param ctx
     * @param stringId ID
     */
    public static void showToastRes(Context ctx, int stringId) {
        Toast.makeText(ctx, stringId, Toast.LENGTH_SHORT).show();
    }

    public static void showRegisterPrompt(final Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Only "立即登录" finishes the calling activity; "稍后登录" just closes the dialog and leaves the
        // activity open.
        final AlertDialog dialog = builder.setTitle("注册提示").setMessage(message).setCancelable(false)
                .setNegativeButton("稍后登录", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("立即登录", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).create();

        // Even though the builder set the dialog as not cancelable, this line still lets a touch
        // outside dismiss it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void showHintDialog(final Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Tapping the single button both closes the dialog and finishes the activity, so this is
        // meant for errors after which the screen can't continue.
        final AlertDialog dialog = builder.setTitle(R.string.hint_title).setMessage(message).setCancelable(false)
                .setNegativeButton(R.string.message_know, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void showShortToast(Context ctx, String message) {
        Toast toast = Toast.makeText(ctx, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * This static state is shared by every sign-relief dialog and is read by the confirm click
     * listener after the method has returned.
     */
    private static EditText et_msg;
    private static String msg;
    private static String typeId;

    /**
     * 解约弹窗
     *
     * @param mContext
     * @param title
     * @param leftBtnStr
     * @param rightBtnStr
     * @param id
     */
    public static void showSignReliefDialog(final Context mContext, String title, String leftBtnStr, String rightBtnStr, int id, final List<TypeData> data, String[] items) {
        View view = View.inflate(mContext, R.layout.prompt_dialog, null);
        et_msg = (EditText) view.findViewById(R.id.et_msg);
        TextView tv_yes = (TextView) view.findViewById(R.id.tv_yes);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_prompt_title);
        // This resets the shared typeId so that a choice made in an earlier dialog can't pass the
        // check in the confirm handler.
        typeId = "";
        DropdownMenu type_dropDown = (DropdownMenu) view.findViewById(R.id.type_data);
        type_dropDown.setVisibility(View.VISIBLE);
        // The dropdown shows the items array, but a selection is mapped through data, so the
        // caller must pass items and data in the same order and with the same length.
        type_dropDown.setAdapter(new DropdownAdapter(mContext, R.layout.dropdown_light_item_1line, items));
        type_dropDown.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        type_dropDown.getListView().setDivider(ContextCompat.getDrawable(mContext, R.drawable.inset_divider));//设置分割线
        type_dropDown.getListView().setDividerHeight(1);//设置分割线高度
        type_dropDown.setOnItemClickListener((adapterView, view1, i, l) -> {
            // The id is stored as a string; for example, tapping position 2 stores the id of
            // data.get(2), such as "3".
            typeId = "" + data.get(i).getId();
        });
        TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
        tv_yes.setText(leftBtnStr);
        tv_title.setText(title);
        tv_no.setText(rightBtnStr);
        // The dialog can't be cancelled by back or by an outside touch, so tv_no and a valid
        // tv_yes are the only ways to close it.
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        //取消
        tv_no.setOnClickListener(v -> {
            // The user must confirm giving up; choosing positive closes both this prompt and the
            // form dialog, and cancel keeps the form open.
            new AlertDialog.Builder(mContext).setTitle(R.string.hint_title).setMessage("放弃解除人员？")
                    .setPositiveButton(R.string.button_positive, (dialog1, which) -> {
                        dialog1.dismiss();
                        dialog.dismiss();
                    }).setNegativeButton(R.string.button_cancel, null).show();
        });
        //确定
        tv_yes.setOnClickListener(v -> {
            // The reason is trimmed, so a reason of only spaces counts as empty.
            msg = et_msg.getText().toString().trim();
            // The type is checked before the reason; with no type chosen, the type message shows
            // even if a reason was typed.
            if (TextUtils.isEmpty(typeId)) {
                Snackbar.make(et_msg, "请选择类型！", Snackbar.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(msg)) {
                Snackbar.make(et_msg, "解除原因不能为空！", Snackbar.LENGTH_LONG).show();
            } else {
                dialog.dismiss();
                // The form is dismissed before the request goes out, with request code 20 and the
                // sign id passed by the caller.
                requestRelieveSign(mContext, ApiConfig.SIGN_REMOVE_URL, 20, id, msg, typeId);
            }
        });
    }


    /**
     * 选择证件类型
     */
    public static void showTypeSelectDialog(Context context, List<CertificateTypeBean.DataBean> dataList, String title, Handler mHandler) {
        View view = View.inflate(context, R.layout.dialog_select_type, null);
        final TextView tv_title = (TextView) view.findViewById(R.id.tv_prompt_title);
        final ListView lv_type = (ListView) view.findViewById(R.id.lv_select_list);
        lv_type.setAdapter(new CertificateTypeAdapter(context, dataList));
        tv_title.setText(title);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Tapping any row only closes the dialog.
        lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is final and assigned before the listener is set, so this null check
                // always passes.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 解约请求
     *
     * @param mContext
     * @param url
     * @param requestCode
     * @param id
     * @param reason
     * @param type
     */
    private static void requestRelieveSign(final Context mContext, String url, final int requestCode,
                                           int id, String reason, String type) {
        // The POST request's response is parsed into DeletePeopleBean, and its status field
        // decides which dialog onSucceed shows.
        final JsonRequest<DeletePeopleBean> jsonRequest = new JsonRequest<>(url, RequestMethod.POST, DeletePeopleBean.class);
        // The request is tagged with TAG ("PromptManager") so it can be cancelled by that sign.
        jsonRequest.setCancelSign(TAG);
        jsonRequest.add("signId", id);
        jsonRequest.add("reason", reason);
        jsonRequest.add("type", type);
        // CallServer shows the given loading text while the request runs, and it passes
        // requestCode back to the callback as what.
        CallServer.INSTANCE.add(mContext, "正在解除签约...", requestCode, jsonRequest,
                new HttpCallback<DeletePeopleBean>() {
                    @Override
                    public void onSucceed(int what, HttpResponse<DeletePeopleBean> response) {
                        DeletePeopleBean deletePeopleBean = response.getResult();
                        // Status 0 means success, status 1 is a failure with a message from the
                        // server, and any other status or a null result gets the generic failure
                        // dialog.
                        if (deletePeopleBean != null && deletePeopleBean.status == 0) {
                            new AlertDialog.Builder(mContext).setCancelable(false)
                                    .setTitle(R.string.hint_title).setMessage(mContext.getResources().getString(R.string.relieve_sign_success))
                                    .setPositiveButton(R.string.button_positive,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The success string is posted as the event itself,
                                                    // so subscribers have to match on a String event to
                                                    // refresh their lists; it is only sent after the
                                                    // user presses OK.
                                                    EventBus.getDefault().post(mContext.getResources().getString(R.string.relieve_sign_success));
                                                }
                                            }).show();
                        } else if (deletePeopleBean != null && deletePeopleBean.status == 1) {
                            new AlertDialog.Builder(mContext).setCancelable(false)
                                    .setTitle(R.string.hint_title).setMessage("解除签约失败！\n"+deletePeopleBean.message)
                                    .setPositiveButton(R.string.button_positive, null).show();
                        } else {
                            new AlertDialog.Builder(mContext).setCancelable(false)
                                    .setTitle(R.string.hint_title).setMessage("解除签约失败！原因未知，请联系管理员。")
                                    .setPositiveButton(R.string.button_positive, null).show();
                        }
                    }

                }
        );
    }

    /***
     * 确认Dialog
     *
     * @param message
     * @param mHandler
     * @param type
     * @param mContext
     */
    public static void showConfirmDialog(String message, final Handler mHandler, final int type, Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // "是" is wired as the negative button and "否" as the positive one, so the button roles are
        // the reverse of their labels.
        final AlertDialog dialog = builder.setTitle(R.string.message).setMessage(message).setCancelable(false)
                .setNegativeButton("是", (dialog1, which) -> {
                    // Only type 10001 or 10002 sends a message, and it uses that same code; any
                    // other type closes the dialog with no effect.
                    switch (type) {
                        case 10001:
                            mHandler.sendEmptyMessage(10001);
                            break;
                        case 10002:
                            mHandler.sendEmptyMessage(10002);
                            break;
                    }
                }).setPositiveButton("否", null).create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void showMessageDialog(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.setTitle(R.string.message).setMessage(message).setCancelable(false)
                .setNegativeButton(R.string.message_know, null).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 显示token失效弹窗
     *
     * @param context
     * @param errorMsg
     */
    public static void showLoginExpiredDialog(final Context context, String errorMsg) {
        // A null or empty message is replaced by the default text about the expired login.
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "您的登录信息已过期\n\n点击‘确定’重新登录。";
        }
        //提示用户登录过期，并且关闭后重新登录
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.hint_title)
                .setMessage(errorMsg)
                .setPositiveButton(R.string.button_positive, (dialog1, which) -> {
                    // The order matters: the app logs out and the session is cleared before
                    // LoginActivity starts, so the new screen sees no user.
                    dialog1.dismiss();
                    //医生登出
                    APP.logout();
                    //清除session
                    UserSession.clearSession();
                    Intent intent = new Intent(APP.context, LoginActivity.class);
                    // NEW_TASK is needed because context may not be an Activity when this is
                    // raised from a network callback.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .create();
        Window window = dialog.getWindow();
        if (window != null) {
            // TYPE_SYSTEM_ALERT lets the dialog show without an activity window, which on Android
            // needs the overlay permission; if there is no window, the dialog is never shown.
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }
        //清空数据库中的登录token
        if (!TextUtils.isEmpty(UserSession.uid)) {
            UserDao dao = BeanFactory.createInstanceWithContext(UserDao.class, APP.context);
            // The user row is found by uid, and only loginUuid is blanked before the row is
            // written back under the same uid.
            UserBean.DataBean person = dao.getById("uid", UserSession.uid);
            person.loginUuid = "";
            boolean update = BeanFactory.createInstanceWithContext(UserDao.class, APP.context).update(person, "uid", UserSession.uid);
            AppLog.debug("退出登录，清空token：" + update);
        }
    }

}
