/*
 * Exercises the helper classes the screens use: IdCardValidator, CommonAdapter wrapped first in
 * HeaderAndFooterWrapper and then in LoadMoreWrapper, DatePickDialog, and PermissionManage with
 * its listeners. Views are found by walking the decor view tree, and the main looper is idled
 * after each user action so that posted work and dialogs run. The permission tests drive the
 * rationale dialog, the request fragment and the settings prompt the way a user would.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.recyclerview.CommonAdapter;
import com.ixrerix.familydoctor.doc.recyclerview.base.ViewHolder;
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.ixrerix.familydoctor.doc.recyclerview.wrapper.LoadMoreWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Issue 5: the UI support classes the screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class UiSupportTest {

    private static Activity activity() {
        // setup() drives the activity through create, start and resume, so its window and decor
        // view exist.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first with each parent before its children, so the list follows layout order; the date
     * test relies on this to tell the wheels apart by index.
     */
    private static <V extends View> List<V> find(View view, Class<V> type, List<V> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, out);
        return out;
    }

    /**
     * contentEquals compares the characters, so styled text matches too; the AssertionError fails
     * the test with the missing text.
     */
    private static TextView text(View root, String text) {
        for (TextView view : find(root, TextView.class, new ArrayList<>()))
            if (text.contentEquals(view.getText())) return view;
        throw new AssertionError("no view shows " + text);
    }

    @Test
    public void idCardAndPhoneNumbersAreChecked() {
        assertTrue(IdCardValidator.isValid("530402195003120018"));
        // An 18-digit number may end in a lowercase x as its check character.
        assertTrue(IdCardValidator.isValid("53040219760808002x"));
        // The 15-digit form is also accepted.
        assertTrue(IdCardValidator.isValid("530402500312001"));
        assertFalse(IdCardValidator.isValid("530402195003120019")); // check digit
        assertFalse(IdCardValidator.isValid("530402195002300017")); // 2月30日
        assertFalse(IdCardValidator.isValid("530402209901010018")); // born in the future
        assertFalse(IdCardValidator.isValid("990402195003120013")); // no such province
        // 17 digits are rejected on length alone.
        assertFalse(IdCardValidator.isValid("53040219500312001"));
        assertTrue(IdCardValidator.isValidPhone("13800000001"));
        assertFalse(IdCardValidator.isValidPhone("23800000001"));
        // A number starting with 2, or one with only ten digits, is not accepted as a phone
        // number.
        assertFalse(IdCardValidator.isValidPhone("1380000000"));
    }

    @Test
    public void wrappedCommonAdapterBindsHeaderRowsFooterAndLoadMore() {
        Activity activity = activity();
        List<String> accounts = new ArrayList<>(Arrays.asList("13800000001", "13800000002", "13800000003"));
        // Each row binds its account to the row layout's text view.
        CommonAdapter<String> rows = new CommonAdapter<String>(activity, R.layout.item_account_history, accounts) {
            @Override
            protected void convert(ViewHolder holder, String account, int position) {
                holder.setText(R.id.tv_item_search_history, account);
            }
        };
        HeaderAndFooterWrapper<String> headerAndFooter = new HeaderAndFooterWrapper<>(rows);
        TextView header = new TextView(activity), footer = new TextView(activity), loading = new TextView(activity);
        headerAndFooter.addHeaderView(header);
        headerAndFooter.addFootView(footer);
        // The wrapping order sets the positions: header 0, rows 1 to 3, footer 4, load-more view
        // 5, six items in all.
        LoadMoreWrapper<String> loadMore = new LoadMoreWrapper<>(headerAndFooter);
        loadMore.setLoadMoreView(loading);
        int[] loadRequests = {0};
        // Counts how many times the wrapper asks for more.
        loadMore.setOnLoadMoreListener(() -> loadRequests[0]++);

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(loadMore);
        activity.setContentView(list);
        // An explicit measure and layout 4000 px tall lets all six items become children without a
        // real screen pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        assertEquals(6, loadMore.getItemCount());
        assertEquals(6, list.getChildCount());
        assertEquals(header, list.getChildAt(0));
        for (int i = 0; i < 3; i++)
            assertEquals(accounts.get(i), ((TextView) list.getChildAt(i + 1).findViewById(R.id.tv_item_search_history)).getText().toString());
        assertEquals(footer, list.getChildAt(4));
        assertEquals(loading, list.getChildAt(5));
        // Binding the load-more view at the end fired the listener once.
        assertEquals(1, loadRequests[0]);

        // 加载完成后追加的条目绑定在尾部之前，加载更多再次可用
        accounts.add("13800000004");
        // Clears the loading state so that load-more can fire again.
        loadMore.setLoading(false);
        loadMore.notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // The new row takes position 4, just before the footer, which moves to 5 with the
        // load-more view at 6.
        assertEquals("13800000004", ((TextView) list.getChildAt(4).findViewById(R.id.tv_item_search_history)).getText().toString());
        // Binding the load-more view again fired the listener a second time.
        assertEquals(2, loadRequests[0]);
    }

    @Test
    public void datePickDialogHandsThePickedDateToItsSureListener() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        DatePickDialog dialog = new DatePickDialog(activity());
        dialog.setYearLimit(100);
        dialog.setStartDate(format.parse("2024-05-20"));
        dialog.setTitle("选择开始时间");
        dialog.setType(DatePickType.TYPE_YMD);
        List<String> picked = new ArrayList<>();
        dialog.setOnSureListener(date -> picked.add(format.format(date)));
        dialog.show();
        idle();

        View root = dialog.getWindow().getDecorView();
        List<NumberPicker> wheels = find(root, NumberPicker.class, new ArrayList<>());
        // Wheels come in tree order, and the first is the year, set from the start date.
        assertEquals(2024, wheels.get(0).getValue());
        // The fourth wheel is hidden for the year-month-day type.
        assertEquals(View.GONE, wheels.get(3).getVisibility()); // 年月日类型不显示时、分
        wheels.get(2).setValue(25); // 用户拨动“日”轮
        // NumberPicker.setValue does not notify its listener, so the test passes the old and new
        // day, 20 and 25, to the dialog itself, as a user's swipe would.
        dialog.onValueChange(wheels.get(2), 20, 25);
        // The dialog's date text now shows the new day.
        assertEquals("2024-05-25", text(root, "2024-05-25").getText().toString());
        text(root, "确定").performClick();
        idle();

        // The sure listener got the picked date exactly once.
        assertEquals(Arrays.asList("2024-05-25"), picked);
        // Confirming also dismissed the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void grantedPermissionsReachOnGranted() {
        Activity activity = activity();
        // Both permissions are granted beforehand, so no dialog or request fragment is involved.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        List<String> granted = new ArrayList<>();
        // The always-denied listener is null here, because no denial is expected.
        PermissionManage.instance.requestForActivity(activity, new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions) {
                granted.addAll(permissions);
            }
        }, null, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        // No idle is needed, since onGranted was called during the request, with the permissions
        // in the order asked.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE), granted);
    }

    @Test
    public void deniedPermissionsReachOnDeniedOrTheSettingsPrompt() {
        Activity activity = activity();
        List<String> denied = new ArrayList<>(), rejected = new ArrayList<>();
        PermissionListener listener = new PermissionListener() {
            @Override
            public void onGranted(List<String> permissions) {
                // Any grant fails the test.
                throw new AssertionError("granted " + permissions);
            }

            @Override
            public void onDenied(List<String> permissions) {
                denied.addAll(permissions);
            }
        };
        AlwaysDeniedPermissionListener always = new AlwaysDeniedPermissionListener() {
            @Override
            public void onRetry() {
            }

            @Override
            public void onRejected(List<String> permissions) {
                rejected.addAll(permissions);
            }
        };

        // 说明原因后用户取消：交给 onDenied
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // With the rationale flag set, a rationale dialog comes before any system request.
        PermissionManage.instance.requestForActivity(activity, listener, always, Manifest.permission.CAMERA);
        idle();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the user declining the rationale.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), denied);
        // Declining also shows a failure toast.
        assertEquals("申请权限失败", ShadowToast.getTextOfLatestToast());

        // 系统申请被拒且不再询问：提示去设置，取消则 onRejected
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // With the rationale flag cleared, the request goes through the RequestFragment.
        PermissionManage.instance.requestForActivity(activity, listener, always, Manifest.permission.CAMERA);
        idle();
        PermissionRequestBuilder.RequestFragment fragment = (PermissionRequestBuilder.RequestFragment)
                activity.getFragmentManager().findFragmentByTag(PermissionRequestBuilder.RequestFragment.class.getName());
        // -1 is PackageManager.PERMISSION_DENIED; combined with no rationale, this reads as a
        // denial the system will not ask about again.
        fragment.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        idle();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        // The settings prompt lists the blocked permissions after this opening text.
        assertTrue(shadowOf(settings).getMessage().toString().startsWith("以下权限已被禁止"));
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling the settings prompt reports the permission through onRejected.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), rejected);
        // onDenied was not called again on this path; it still holds only the entry from the
        // rationale case.
        assertEquals(1, denied.size());
    }
}
