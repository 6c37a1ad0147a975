/*
 * Drives a screen for a Bluetooth glucose meter: it asks the meter for records, lists them in an
 * expandable list, and posts them to a server for one resident. initializeManager obtains the
 * GlucoseManager and registers this activity as its callbacks. onCreateView then builds the views,
 * wiring the buttons and popup menu to manager requests. The manager's callbacks switch the button
 * rows between the standard and abort sets and refresh the list, always on the UI thread. The
 * upload button turns the manager's current records into JSON and posts them with the resident id
 * taken from the launching intent.
 */
package com.ixrerix.familydoctor.doc.bluetooth.gls;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bean.CommitGlucoseData;
import com.ixrerix.familydoctor.doc.bean.CommitGlucoseDataBean;
import com.ixrerix.familydoctor.doc.bean.CustomGlucoseRecord;
import com.ixrerix.familydoctor.doc.bluetooth.profile.BleProfileExpandableListActivity;
import com.ixrerix.familydoctor.doc.bluetooth.widget.TrebuchetTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;

import unnamed.AppLog;
import kotlin.collections.CollectionsKt;
import unnamed.CallServer;
import unnamed.ApiConfig;
import unnamed.GetRequest;
import unnamed.GlucoseManager;
import unnamed.GlucoseAdapter;
import unnamed.GlucoseManagerCallbacks;
import unnamed.GlucoseRecord;
import unnamed.HttpCallback;
import unnamed.HttpResponse;
import unnamed.UserSession;

public final class GlucoseActivity extends BleProfileExpandableListActivity implements PopupMenu.OnMenuItemClickListener, GlucoseManagerCallbacks {

  /**
   * Holds the static start helper, so callers can launch this screen without an instance.
   */
  public static final class Companion {
    private Companion() {
    }

    /**
     * 启动本Activity
     */
    public final void start(Context context, String residentId) {
      // The resident id travels as a string extra under residentIdKey, and initData reads it back.
      Intent it = new Intent(context, GlucoseActivity.class);
      // With CLEAR_TOP and SINGLE_TOP together, an instance already on top is reused rather than
      // stacked again. onNewIntent then reads the new resident id.
      it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      it.putExtra(residentIdKey, residentId);
      context.startActivity(it);
    }
  }

  private static final String TAG = "GlucoseActivity";
  private GlucoseManager glucoseManager;
  private BaseExpandableListAdapter adapter;
  private String residentId;
  /**
   * Extra key shared by Companion.start and initData, so both sides use the same name.
   */
  private static String residentIdKey;
  public static final Companion companion;

  @Override
  public List<UUID> getFilterUUID() {
    // Delegates to getFilterUuids, so scanning filters on the glucose service only.
    return this.getFilterUuids();
  }

  @Override
  public void onCreateView(Bundle savedInstanceState) {
    // setupViews builds GlucoseAdapter from glucoseManager, so initializeManager must already have
    // assigned the manager when this runs.
    this.setContentView(R.layout.bluetooth_activity_feature_gls);
    this.setStateColor();
    this.setupViews();
    this.initData();
  }

  private final void setupViews() {
    ((Button)this.findViewById(R.id.action_last)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        GlucoseActivity.this.glucoseManager.requestLastRecord();
      }
    });
    ((Button)this.findViewById(R.id.action_all)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        GlucoseActivity.this.glucoseManager.requestAllRecords();
      }
    });
    ((Button)this.findViewById(R.id.action_abort)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        GlucoseActivity.this.glucoseManager.abort();
      }
    });
    ((Button)this.findViewById(R.id.action_more)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // The popup is anchored to the pressed button, and its item clicks come back to
        // onMenuItemClick.
        PopupMenu popup = new PopupMenu((Context)GlucoseActivity.this, it);
        popup.setOnMenuItemClickListener(GlucoseActivity.this);
        popup.getMenuInflater().inflate(R.menu.gls_more, popup.getMenu());
        popup.show();
      }
    });
    ((Button)this.findViewById(R.id.action_commit)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        GlucoseActivity.this.commitGlucoseData();
      }
    });
    ((Button)this.findViewById(R.id.action_connect)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // The connect button itself is passed on, so the base class can act on that button.
        GlucoseActivity.this.onConnectClicked((Button)GlucoseActivity.this.findViewById(R.id.action_connect));
      }
    });
    // The adapter shares the same manager, and notifyDataSetChanged in onDatasetChanged makes it
    // redraw from the manager's records.
    this.adapter = (BaseExpandableListAdapter)(new GlucoseAdapter((Context)this, this.glucoseManager));
    this.setListAdapter((ExpandableListAdapter)this.adapter);
  }

  private final void initData() {
    // Null when the intent carries no extra; that value is then sent as the residentId parameter
    // unchanged.
    this.residentId = this.getIntent().getStringExtra(residentIdKey);
  }

  /** A reused instance posts for the resident of the new launch. */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    this.setIntent(intent);
    this.initData();
  }

  @Override
  public BleManager<GlucoseManagerCallbacks> initializeManager() {
    // Uses the application context rather than the activity, and the result is kept for every
    // later request and for the adapter.
    this.glucoseManager = GlucoseManager.getInstance(this.getApplicationContext());
    GlucoseManager glucoseManager = this.glucoseManager;
    // Registers this activity as the callbacks, so record, progress and error events arrive at the
    // overrides below.
    glucoseManager.setGattCallbacks((GlucoseManagerCallbacks)this);
    return (BleManager)glucoseManager;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Returns true for every item, including ids that match no case, so the click always counts as
    // handled.
    switch(item.getItemId()) {
      case R.id.action_clear:
        this.glucoseManager.clear();
        break;
      case R.id.action_delete_all:
        (new AlertDialog.Builder((Context)this)).setTitle(R.string.hint_title).setMessage((CharSequence)"确定要删除血糖仪里所有数据吗？").setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            GlucoseActivity.this.glucoseManager.deleteAllRecords();
          }
        }).setNegativeButton(R.string.button_cancel, null).show();
        break;
      case 2131296314:
        this.glucoseManager.requestFirstRecord();
        break;
      case R.id.action_refresh:
        this.glucoseManager.refreshRecords();
        break;
    }

    return true;
  }

  protected ArrayList<UUID> getFilterUuids() {
    // A one-element list: only devices advertising the GLS service UUID pass the scan filter.
    return CollectionsKt.arrayListOf(new UUID[]{GlucoseManager.GLS_SERVICE_UUID});
  }

  @Override
  public void setDefaultUI() {
    // Clearing the manager's records is the whole reset; the list and unit label follow on the
    // next dataset change.
    this.glucoseManager.clear();
  }

  private final void setOperationInProgress(final boolean progress) {
    // Callbacks may come from a Bluetooth thread, so the view changes are posted to the UI thread.
    this.runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        LinearLayout controlStd = (LinearLayout)GlucoseActivity.this.findViewById(R.id.gls_control_std);
        // The two rows always get opposite visibility values, so exactly one of them is shown: the
        // abort row while progress is true, the standard row otherwise.
        controlStd.setVisibility(progress ? 8 : 0);
        LinearLayout controlAbort = (LinearLayout)GlucoseActivity.this.findViewById(R.id.gls_control_abort);
        controlAbort.setVisibility(progress ? 0 : 8);
      }
    });
  }

  @Override
  public void onDeviceConnected(BluetoothDevice device) {
    super.onDeviceConnected(device);
    this.setOperationInProgress(false);
  }

  @Override
  public void onOperationStarted(BluetoothDevice device) {
    // Shows the abort row while a request runs; onDatasetChanged, onDeviceDisconnected,
    // onOperationFailed and onOperationNotSupported switch it back.
    this.setOperationInProgress(true);
  }

  @Override
  public void onOperationCompleted(BluetoothDevice device) {
  }

  @Override
  public void onDatasetChanged(BluetoothDevice device) {
    this.setOperationInProgress(false);
    this.runOnUiThread(new Runnable() {
      @Override
      public final void run() {
        // The records are read inside the UI-thread runnable, so the label and the list reflect
        // the same snapshot.
        SparseArray<GlucoseRecord> records = GlucoseActivity.this.glucoseManager.getRecords();
        if (records.size() > 0) {
          // 以第一条记录的单位为准，0 为 mg/dL
          int unit = records.valueAt(0).unit;
          TrebuchetTextView unitView = (TrebuchetTextView)GlucoseActivity.this.findViewById(R.id.unit);
          unitView.setVisibility(View.VISIBLE);
          ((TrebuchetTextView)GlucoseActivity.this.findViewById(R.id.unit)).setText(unit == 0 ? R.string.gls_unit_mgpdl : R.string.gls_unit_mmolpl);
        } else {
          TrebuchetTextView unitView = (TrebuchetTextView)GlucoseActivity.this.findViewById(R.id.unit);
          // With no records the unit label is hidden rather than left showing a stale unit.
          unitView.setVisibility(8);
        }

        GlucoseActivity.this.adapter.notifyDataSetChanged();
      }
    });
  }

  @Override
  public void onDeviceDisconnected(BluetoothDevice device) {
    this.setOperationInProgress(false);
  }

  @Override
  public void onOperationNotSupported(BluetoothDevice device) {
    this.setOperationInProgress(false);
    this.showToast(R.string.gls_operation_not_supported);
  }

  @Override
  public void onOperationFailed(BluetoothDevice device) {
    this.setOperationInProgress(false);
    this.showToast(R.string.gls_operation_failed);
  }

  @Override
  public void onNumberOfRecordsRequested(BluetoothDevice device, int number) {
    // The plural form is chosen by number, and number is also formatted into the text, for example
    // 5 gives the form for five records with 5 in it.
    this.showToast(this.getResources().getQuantityString(R.plurals.gls_progress, number, number));
  }

  // 沉浸式状态栏
  protected final void setStateColor() {
    // setStatusBarColor exists only from API 21, so older devices keep their default status bar.
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = this.getWindow();
      window.clearFlags(67108864);
      window.addFlags(Integer.MIN_VALUE);
      window.setStatusBarColor(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed));
      // The first child of the content frame is set to fit system windows, so its content is laid
      // out clear of the status bar; a null check covers an empty content view.
      View contentChild = ((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
      if (contentChild != null) {
        contentChild.setFitsSystemWindows(true);
      }
    }

  }

  public final void commitGlucoseData() {
    AppLog.verbose("开始上传数据--" + UserSession.uid + "---" + System.currentTimeMillis());
    ArrayList<CustomGlucoseRecord> customGlucoseList = new ArrayList<>();
    SparseArray<GlucoseRecord> rawDatas = this.glucoseManager.getRecords();
    int size = rawDatas.size();
    if (size > 0) {

      // valueAt walks the SparseArray in ascending key order, so the JSON list follows that order;
      // null values are skipped.
      for(int i = 0; i < size; ++i) {
        GlucoseRecord glucoseRecord = rawDatas.valueAt(i);
        if (glucoseRecord != null) {
          GlucoseRecord.MeasurementContext details = glucoseRecord.context;
          if (details != null) {
            // The eleven context fields are copied one by one into the upload type's own
            // MeasurementContext.
            CustomGlucoseRecord.MeasurementContext measurementContext = new CustomGlucoseRecord.MeasurementContext(details.carbohydrateId, details.carbohydrateUnits, details.meal, details.tester, details.health, details.exerciseDuration, details.exerciseIntensity, details.medicationId, details.medicationQuantity, details.medicationUnit, details.HbA1c);
            // time is turned into a millisecond value with getTimeInMillis, so the JSON carries a
            // number, not a calendar object.
            CustomGlucoseRecord customGlucoseRecord = new CustomGlucoseRecord(glucoseRecord.sequenceNumber, glucoseRecord.time.getTimeInMillis(), glucoseRecord.timeOffset, glucoseRecord.glucoseConcentration, glucoseRecord.unit, glucoseRecord.type, glucoseRecord.sampleLocation, glucoseRecord.status, measurementContext);
            customGlucoseList.add(customGlucoseRecord);
          } else {
            AppLog.verbose("glucoseRecord.context == null");
            // Records without a context use the shorter constructor, so the measurement context is
            // left out for them.
            CustomGlucoseRecord customGlucoseRecord = new CustomGlucoseRecord(glucoseRecord.sequenceNumber, glucoseRecord.time.getTimeInMillis(), glucoseRecord.timeOffset, glucoseRecord.glucoseConcentration, glucoseRecord.unit, glucoseRecord.type, glucoseRecord.sampleLocation, glucoseRecord.status);
            customGlucoseList.add(customGlucoseRecord);
          }
        }
      }

      String jsonData = JSON.toJSONString(customGlucoseList);
      AppLog.verbose(jsonData);
      // A POST request whose body parameters are residentId and the JSON array of records under
      // data.
      GetRequest<CommitGlucoseDataBean> request = new GetRequest<>(ApiConfig.GLUCOSE_COMMIT_URL, RequestMethod.POST, CommitGlucoseDataBean.class);
      ((Request) request.add("residentId", this.residentId)).add("data", jsonData);

      // CallServer sends the request with a progress text; only onSucceed is overridden, so only
      // successful responses lead to a hint or dialog here.
      CallServer.INSTANCE.add((Context)this, "正在上传数据...", false, 114, request, new HttpCallback<CommitGlucoseDataBean>() {
        @Override
        public void onSucceed(int what, HttpResponse<CommitGlucoseDataBean> result) {
          CommitGlucoseDataBean bean = result.getResult();
          if (bean != null) {
            if (bean.getStatus() == 0) {
              CommitGlucoseData data = bean.getData();
              if (data != null) {
                String hint;
                // For example, succeed 8 and repetition 2 give a message with both counts; the
                // duplicate sequence numbers are added only when repetitionNum has entries.
                if (data.getRepetition() > 0) {
                  List repetitionNum = data.getRepetitionNum();
                  if (repetitionNum != null && !repetitionNum.isEmpty()) {
                    hint = "成功提交" + data.getSucceed() + "条数据，其中重复" + data.getRepetition() + "条，重复数据序号为：" + data.getRepetitionNum();
                  } else {
                    hint = "成功提交" + data.getSucceed() + "条数据，其中重复" + data.getRepetition() + "条";
                  }
                } else {
                  hint = "成功提交" + data.getSucceed() + "条数据";
                }

                new AlertDialog.Builder((Context)GlucoseActivity.this).setTitle((CharSequence)"提示").setMessage((CharSequence)hint).setPositiveButton(R.string.button_positive, null).show();
                return;
              }

              AppLog.verbose(GlucoseActivity.this.getString(R.string.error_data_update));
              // Status 0 with no data object: the server message is shown if present, else the
              // generic update-error string.
              CommitGlucoseDataBean latest = result.getResult();
              String message;
              if (latest == null || (message = latest.getMessage()) == null) {
                message = GlucoseActivity.this.getString(R.string.error_data_update);
              }

              GlucoseActivity.this.showHint(message);
            } else {
              AppLog.verbose(GlucoseActivity.this.getString(R.string.error_data_update));
              // A non-zero status shows the server's message, falling back to the generic
              // update-error string when it is null.
              String message = bean.getMessage();
              if (message == null) {
                message = GlucoseActivity.this.getString(R.string.error_data_update);
              }

              GlucoseActivity.this.showHint(message);
            }
            return;
          }

          AppLog.verbose(GlucoseActivity.this.getString(R.string.error_data_update));
          // A response with no parsed body ends with the generic update-error hint.
          GlucoseActivity.this.showHint(R.string.error_data_update);
        }
      });
    } else {
      // With no records nothing is sent and only this hint is shown.
      this.showHint("暂无数据需要上传");
    }

  }

  @Override
  public int getLoggerProfileTitle() {
    return R.string.gls_feature_title;
  }

  @Override
  public int getDefaultDeviceName() {
    return R.string.gls_default_name;
  }

  @Override
  public int getAboutTextId() {
    return R.string.gls_about_text;
  }

  static {
    residentIdKey = "RESIDENT_ID";
    // Companion is created once when the class loads, so GlucoseActivity.companion.start is ready
    // without any instance.
    companion = new Companion();
    residentIdKey = "RESIDENT_ID";
  }
}
