/*
 * Connects to a blood pressure monitor over Bluetooth LE and shows its readings (systolic,
 * diastolic, pulse, measurement time) on text views and a coloured arc gauge. The BLE manager
 * lives in UserSession so that it is shared across activity instances; initializeManager registers
 * this activity as its callback target and onDestroy detaches it. Device callbacks arrive through
 * JiacomBPMManagerCallbacks and are marshalled onto the UI thread, where they update the views and
 * the shared fields. Those fields drive the start/stop button state, the commit button and the
 * back-press confirmation. Callers launch the screen through Companion, which packs intent extras
 * that initData reads back.
 */
package com.ixrerix.familydoctor.doc.module.offline.activity.jiacom;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerix.familydoctor.doc.APP;
import com.ixrerix.familydoctor.doc.R;
import com.ixrerix.familydoctor.doc.bluetooth.profile.BleProfileActivity;
import com.ixrerix.familydoctor.doc.widget.progressBar.ColorArcProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;

import unnamed.AppLog;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.ClosedRange;
import kotlin.ranges.IntRange;
import unnamed.JiacomBPMManager;
import unnamed.JiacomBPMManagerCallbacks;
import unnamed.RangeUtils;
import unnamed.UserSession;

public final class JiacomActivity extends BleProfileActivity implements JiacomBPMManagerCallbacks {
    /**
     * Last readings from the device; all start at 0, and commitMeasurement and onBackPressed treat
     * a reading as present only when it is above 0.
     */
    private float systolic;
    private float diastolic;
    private float pulse;
    /**
     * Unit code passed with each pressure reading; 1 selects the kPa label and any other value
     * selects mmHg.
     */
    private int unit;
    private float cuffPressure;
    /**
     * Blocks repeat commits and skips the back-press confirmation when true; each new pressure
     * reading or timestamp resets it to false.
     */
    private boolean isSucceed;
    /**
     * Measurement time taken from onTimestampRead; null until one arrives, in which case
     * commitMeasurement has no timestamp.
     */
    private Calendar calendar;
    private String residentId;
    private final String TAG;
    private final int STOP_MEASUREMENT_VALUE_STATE;
    private final int MEASUREMENT_VALUE_STATE;
    /**
     * Start-button mode, either MEASUREMENT_VALUE_STATE (press starts a measurement) or
     * STOP_MEASUREMENT_VALUE_STATE (press stops one). It changes only in device callbacks, not
     * when the button is pressed.
     */
    private int value;
    /**
     * Default upper bounds for the arc gauge; a reading above its cap becomes the gauge maximum so
     * the arc is never overfilled.
     */
    private final float MAX_SYSTOLIC;
    private final float MAX_DIASTOLIC;
    private final float MAX_PULSE;
    public static final JiacomActivity.Companion Companion;
    /**
     * Intent extra keys shared by Companion and initData.
     */
    private static String RESIDENTNAME = "RESIDENTNAME";
    private static String CARDNO = "CARDNO";
    private static String AREA = "AREA";
    private static String RESIDENT_ID = "RESIDENT_ID";

    public JiacomActivity() {
        TAG = "JiacomActivity";
        STOP_MEASUREMENT_VALUE_STATE = 2;
        MEASUREMENT_VALUE_STATE = 3;
        // Starting in the measure state makes the first press of the start button call
        // startMeasurement.
        value = MEASUREMENT_VALUE_STATE;
        MAX_SYSTOLIC = 185.0F;
        MAX_DIASTOLIC = 135.0F;
        MAX_PULSE = 220.0F;
    }

    @Override
    protected ArrayList<UUID> getFilterUUID() {
        // Returns a one-element list holding the manager's service UUID for the base class's
        // device filter.
        return CollectionsKt.arrayListOf(new UUID[] {JiacomBPMManager.serviceUuid});
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        // The layout must be set before setStateColor and setupButtonListeners, because both look
        // up views inside it.
        setContentView(R.layout.jiacom_activity);
        setStateColor();
        setupButtonListeners();
        this.initData();
    }

    /**
     * Wires the commit, connect and start/stop buttons; each handler reads the current field state
     * at click time rather than when it was registered.
     */
    private final void setupButtonListeners() {
        final Button commitBtn = (Button)this.findViewById(R.id.action_commit);
        commitBtn.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // A reading already marked as submitted only shows a hint that it does not need to
                // be uploaded again.
                if(!JiacomActivity.this.isSucceed) {
                    JiacomActivity.this.commitMeasurement();
                } else {
                    JiacomActivity.this.showHint("该数据已提交，无需重复上传。");
                }
            }
        }));
        final Button petnetConnectBtn = (Button)this.findViewById(R.id.action_connect);
        petnetConnectBtn.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Button ButtonAsLayout = (Button)JiacomActivity.this.findViewById(R.id.action_connect);
                // Connecting is handed to the base class's onConnectClicked.
                JiacomActivity.this.onConnectClicked(ButtonAsLayout);
            }
        }));
        final Button measureBtn = (Button)this.findViewById(R.id.action_start);
        measureBtn.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Example: after onMeasurementStart has set value to 2, the next press goes to
                // stopMeasurement; after onMeasurementStop or an error sets it back to 3, the
                // press starts a measurement. A null shared manager makes the press do nothing.
                int currentValue = JiacomActivity.this.value;
                if(currentValue == JiacomActivity.this.MEASUREMENT_VALUE_STATE) {
                    JiacomBPMManager manager = UserSession.jiacomBpmManager;
                    if(manager != null) {
                        manager.startMeasurement();
                    }
                } else if(currentValue == JiacomActivity.this.STOP_MEASUREMENT_VALUE_STATE) {
                    JiacomBPMManager manager = UserSession.jiacomBpmManager;
                    if(manager != null) {
                        manager.stopMeasurement();
                    }
                }
            }
        }));
    }

    /**
     * A null residentId is possible, for example when the screen was opened through
     * startWithCardInfo, which puts no resident id extra; getStringExtra then returns null.
     */
    private final void initData() {
        this.residentId = this.getIntent().getStringExtra(RESIDENT_ID);
    }

    @Override
    public BleManager<JiacomBPMManagerCallbacks> initializeManager() {
        if(UserSession.jiacomBpmManager == null) {
            UserSession.jiacomBpmManager = JiacomBPMManager.getInstance(APP.context);
        }

        JiacomBPMManager manager = UserSession.jiacomBpmManager;
        manager.setGattCallbacks((JiacomBPMManagerCallbacks)this);
        return (BleManager)manager;
    }

    @Override
    public void setDefaultUI() {
        ((TextView)this.findViewById(R.id.systolic)).setText(R.string.not_available_value);
        ((TextView)this.findViewById(R.id.diastolic)).setText(R.string.not_available_value);
        ((TextView)this.findViewById(R.id.pulse)).setText(R.string.not_available_value);
        ((TextView)this.findViewById(R.id.timestamp)).setText(R.string.not_available);
    }

    @Override
    public void onMeasurementStart(BluetoothDevice device) {
        // The manager may call back off the main thread, and views may only be touched on the UI
        // thread, so every callback posts its work through runOnUiThread.
        this.runOnUiThread((Runnable)(new Runnable() {
            @Override
            public final void run() {
                Button ButtonAsLayout = (Button)JiacomActivity.this.findViewById(R.id.action_start);
                ButtonAsLayout.setText((CharSequence)"停止测量");
                // Switching to the stop state makes the next press of the start button stop the
                // running measurement.
                JiacomActivity.this.value = JiacomActivity.this.STOP_MEASUREMENT_VALUE_STATE;
            }
        }));
    }

    @Override
    public void onMeasurementStop(BluetoothDevice device) {
        this.runOnUiThread((Runnable)(new Runnable() {
            @Override
            public final void run() {
                Button ButtonAsLayout = (Button)JiacomActivity.this.findViewById(R.id.action_start);
                ButtonAsLayout.setText((CharSequence)"开始测量");
                JiacomActivity.this.value = JiacomActivity.this.MEASUREMENT_VALUE_STATE;
            }
        }));
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
    }

    @Override
    public void onBatteryValueReceived(BluetoothDevice device, int value) {
        this.runOnUiThread((Runnable)(new Runnable() {
            @Override
            public final void run() {
                // Shows the first entry of the gls_status_annunciation array in a dialog and
                // returns the button to the start state; confirming the dialog empties the arc
                // gauge.
                AlertDialog.Builder builder = (new AlertDialog.Builder((Context)JiacomActivity.this)).setTitle(R.string.hint_title);
                String[] annunciations = JiacomActivity.this.getResources().getStringArray(R.array.gls_status_annunciation);
                builder.setMessage((CharSequence)annunciations[0]).setPositiveButton(R.string.button_positive, (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        ColorArcProgressBar progressBar = (ColorArcProgressBar)JiacomActivity.this.findViewById(R.id.mColorArcProgressBar);
                        progressBar.setCurrentValues(0.0F);
                    }
                })).show();
                Button ButtonAsLayout = (Button)JiacomActivity.this.findViewById(R.id.action_start);
                ButtonAsLayout.setText((CharSequence)"开始测量");
                JiacomActivity.this.value = JiacomActivity.this.MEASUREMENT_VALUE_STATE;
            }
        }));
    }

    @Override
    public void onBloodPressureMeasurementRead(BluetoothDevice device, final float systolic, final float diastolic, float arterialPressure, final int unit) {
        this.runOnUiThread((Runnable)(new Runnable() {
            @Override
            public final void run() {
                // A fresh reading counts as unsubmitted, so it can be committed and triggers the
                // back-press confirmation.
                isSucceed = false;
                JiacomActivity.this.systolic = systolic;
                JiacomActivity.this.diastolic = diastolic;
                TextView systolicView = (TextView)JiacomActivity.this.findViewById(R.id.systolic);
                systolicView.setText((CharSequence)String.valueOf(JiacomActivity.this.systolic));
                TextView diastolicView = (TextView)JiacomActivity.this.findViewById(R.id.diastolic);
                diastolicView.setText((CharSequence)String.valueOf(JiacomActivity.this.diastolic));
                JiacomActivity.this.unit = unit;
                JiacomActivity activity = JiacomActivity.this;
                float maxValue = 250.0F;
                float currentValue = activity.systolic;
                int backColor = R.color.bmp_systolic;
                int titleStrId = R.string.bpm_systolic;
                int unitStrId = unit == 1?R.string.bpm_unit_kpa:R.string.bpm_unit_mmhg;
                activity.setColorArcProgressBar(maxValue, currentValue, backColor, titleStrId, unitStrId);
                LinearLayout systolicLayout = (LinearLayout)JiacomActivity.this.findViewById(R.id.llSystolic);
                systolicLayout.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        JiacomActivity activity = JiacomActivity.this;
                        // Gauge maximum is the larger of the reading and its cap. For example, a
                        // systolic of 190 exceeds 185, so the maximum is 190 and the arc is full;
                        // a systolic of 120 uses 185.
                        float maxValue = activity.systolic > activity.MAX_SYSTOLIC?activity.systolic:activity.MAX_SYSTOLIC;
                        float currentValue = activity.systolic;
                        int backColor = R.color.bmp_systolic;
                        int titleStrId = R.string.bpm_systolic;
                        int unitStrId = unit == 1?R.string.bpm_unit_kpa:R.string.bpm_unit_mmhg;

                        activity.setColorArcProgressBar(maxValue, currentValue, backColor, titleStrId, unitStrId);
                    }
                }));
                LinearLayout diastolicLayout = (LinearLayout)JiacomActivity.this.findViewById(R.id.llDiastolic);
                diastolicLayout.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        JiacomActivity activity = JiacomActivity.this;
                        float maxValue = activity.diastolic > activity.MAX_DIASTOLIC?activity.diastolic:activity.MAX_DIASTOLIC;
                        float currentValue = activity.diastolic;
                        int backColor = R.color.bmp_diastolic;
                        int titleStrId = R.string.bpm_diastolic;
                        int unitStrId = unit == 1?R.string.bpm_unit_kpa:R.string.bpm_unit_mmhg;

                        activity.setColorArcProgressBar(maxValue, currentValue, backColor, titleStrId, unitStrId);
                    }
                }));
                LinearLayout pulseLayout = (LinearLayout)JiacomActivity.this.findViewById(R.id.llPulse);
                pulseLayout.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        JiacomActivity activity = JiacomActivity.this;
                        // Uses the pulse field as it is at tap time; if no pulse has been read yet
                        // it is still 0, so the gauge shows 0.
                        float maxValue = activity.pulse > activity.MAX_PULSE?activity.pulse:activity.MAX_PULSE;
                        float currentValue = activity.pulse;
                        int backColor = R.color.bmp_pulse;
                        int titleStrId = R.string.bpm_pulse;
                        int unitStrId = R.string.bpm_unit_bpm;

                        activity.setColorArcProgressBar(maxValue, currentValue, backColor, titleStrId, unitStrId);
                    }
                }));
            }
        }));
    }

    /**
     * Reconfigures the shared arc gauge for one reading: maximum, title, unit label and colour
     * first, then the current value last.
     */
    private final void setColorArcProgressBar(float maxValue, float currentValue, int backColor, int titleStrId, int unitStrId) {
        ((ColorArcProgressBar)this.findViewById(R.id.mColorArcProgressBar)).setMaxValues(maxValue);
        ((ColorArcProgressBar)this.findViewById(R.id.mColorArcProgressBar)).setTitle(this.getString(titleStrId));
        ((ColorArcProgressBar)this.findViewById(R.id.mColorArcProgressBar)).setUnit(this.getString(unitStrId));
        ((ColorArcProgressBar)this.findViewById(R.id.mColorArcProgressBar)).setBackColor(ContextCompat.getColor(APP.context, backColor));
        ((ColorArcProgressBar)this.findViewById(R.id.mColorArcProgressBar)).setCurrentValues(currentValue);
    }

    @Override
    public void onIntermediateCuffPressureRead(BluetoothDevice device, final float value, final int unit) {
        this.runOnUiThread((Runnable)(new Runnable() {
            @Override
            public final void run() {
                JiacomActivity.this.unit = unit;
                if(value == 0) {
                    ((ColorArcProgressBar)JiacomActivity.this.findViewById(R.id.mColorArcProgressBar)).setTitle("");
                    ((ColorArcProgressBar)JiacomActivity.this.findViewById(R.id.mColorArcProgressBar)).setUnit("");
                } else {
                    if(value > JiacomActivity.this.MAX_SYSTOLIC) {
                        ((ColorArcProgressBar)JiacomActivity.this.findViewById(R.id.mColorArcProgressBar)).setMaxValues(value);
                    }

                    ((ColorArcProgressBar)JiacomActivity.this.findViewById(R.id.mColorArcProgressBar)).setCurrentValues(value, 0);
                }

            }
        }));
    }

    @Override
    public void onPulseRateRead(BluetoothDevice device, final float pulseRate) {
        this.runOnUiThread((Runnable)(new Runnable() {
            @Override
            public final void run() {
                // The pulse is accepted only when RangeUtils.contains reports pulseRate inside
                // 0..500. Otherwise the view shows the placeholder and the pulse field keeps its
                // previous value.
                if(RangeUtils.contains((ClosedRange)(new IntRange(0, 500)), pulseRate)) {
                    pulse = pulseRate;
                    TextView pulseView = (TextView)JiacomActivity.this.findViewById(R.id.pulse);
                    pulseView.setText((CharSequence)String.valueOf(JiacomActivity.this.pulse));
                } else {
                    TextView pulseView = (TextView)JiacomActivity.this.findViewById(R.id.pulse);
                    pulseView.setText(R.string.not_available_value);
                }

            }
        }));
    }

    @Override
    public void onTimestampRead(BluetoothDevice device, final Calendar calendar) {
        this.runOnUiThread((Runnable)(new Runnable() {
            @Override
            public final void run() {
                Calendar c = calendar;
                if(c != null) {
                    // The timestamp sent by the device is discarded. The passed Calendar is
                    // overwritten with the later of UserSession.serverTime and the current time.
                    // For example, if startTime is 10 s ahead of the clock, startTime is used.
                    // This object is also kept as the measurement time.
                    c.setTimeInMillis(UserSession.serverTime >= System.currentTimeMillis()?UserSession.serverTime:System.currentTimeMillis());
                    // The adjusted Calendar becomes the stored measurement time used by
                    // commitMeasurement.
                    JiacomActivity.this.calendar = c;
                    TextView timestampView = (TextView)JiacomActivity.this.findViewById(R.id.timestamp);
                    timestampView.setText((CharSequence)JiacomActivity.this.getString(R.string.bpm_timestamp, new Object[] {calendar}));
                    // A new timestamp marks the current data as not yet submitted.
                    JiacomActivity.this.isSucceed = false;
                } else {
                    TextView timestampView = (TextView)JiacomActivity.this.findViewById(R.id.timestamp);
                    timestampView.setText(R.string.not_available);
                }

            }
        }));
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
    }

    @Override
    public int getLoggerProfileTitle() {
        return R.string.bpm_feature_title;
    }

    @Override
    public int getDefaultDeviceName() {
        return R.string.jiacom_bpm_default_name;
    }

    @Override
    public int getAboutTextId() {
        return R.string.bpm_about_text;
    }

    @Override
    public void onMeasurementError(BluetoothDevice device, final int errorValue) {
        this.runOnUiThread((Runnable)(new Runnable() {
            @Override
            public final void run() {
                Button ButtonAsLayout = (Button)JiacomActivity.this.findViewById(R.id.action_start);
                ButtonAsLayout.setText((CharSequence)"开始测量");
                JiacomActivity.this.value = JiacomActivity.this.MEASUREMENT_VALUE_STATE;

                String message;
                try {
                    message = JiacomActivity.this.getResources().getStringArray(R.array.bpm_status_annunciation)[errorValue];
                } catch (ArrayIndexOutOfBoundsException e) {
                    message = JiacomActivity.this.getResources().getStringArray(R.array.bpm_status_annunciation)[2];
                }

                AlertDialog.Builder builder = (new AlertDialog.Builder((Context)JiacomActivity.this)).setTitle(R.string.hint_title);
                builder.setMessage((CharSequence)message).setPositiveButton(R.string.button_positive, (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ColorArcProgressBar progressBar = (ColorArcProgressBar)JiacomActivity.this.findViewById(R.id.mColorArcProgressBar);
                        // Confirming the error dialog empties the arc gauge.
                        progressBar.setCurrentValues(0.0F);
                    }
                })).show();
            }
        }));
    }

    /**
     * On API 21 and above, changes two window flags and paints the status bar blue. It also sets
     * fitsSystemWindows on the first child of the content view, so that child must already exist,
     * which is why onCreateView calls this after setContentView.
     */
    protected final void setStateColor() {
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(67108864);
            window.addFlags(-2147483648);
            window.setStatusBarColor(ContextCompat.getColor(APP.context, R.color.colorBlue_44a0ed));
            View childAt = ((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
            if(childAt != null) {
                childAt.setFitsSystemWindows(true);
            }

        }
    }

    /**
     * Logs the server and device clocks, then reads the stored measurement time.
     */
    public final void commitMeasurement() {
        AppLog.verbose("开始上传数据--" + UserSession.serverTime + "---" + System.currentTimeMillis());
        Long timeStamp = null;
        if(calendar != null) {
            timeStamp = calendar.getTimeInMillis();
        }

        // Returns without a hint only when systolic, diastolic and pulse are all above 0 and a
        // timestamp above 0 exists; any missing piece shows a "no data to upload" hint.
        if(systolic > 0 && diastolic > 0 && pulse > 0) {
            if(timeStamp != null && timeStamp.longValue() > 0L) {
                return;
            }
        }

        showHint("暂无数据需要上传");
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving only when all three readings are present and
        // unsubmitted. Confirming calls the base back handling, and cancelling keeps the screen
        // open.
        if(!isSucceed && systolic > 0 && diastolic > 0 && pulse > 0) {
            (new AlertDialog.Builder((Context)this)).setTitle(R.string.hint_title).setMessage((CharSequence)"确定放弃此次数据提交？").setPositiveButton(R.string.button_positive, (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    JiacomActivity.super.onBackPressed();
                }
            })).setNegativeButton(R.string.button_cancel, null).show();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onDestroy() {
        // Detaches this activity from the shared manager so that later device events are not
        // delivered to a destroyed screen.
        UserSession.jiacomBpmManager.setGattCallbacks((JiacomBPMManagerCallbacks)null);
        super.onDestroy();
    }

    /**
     * Getters expose the extra keys for Companion's launch helpers.
     */
    public static final String getRESIDENTNAME() {
        return RESIDENTNAME;
    }

    public static final String getCARDNO() {
        return CARDNO;
    }

    public static final String getAREA() {
        return AREA;
    }

    public static final String getRESIDENT_ID() {
        return RESIDENT_ID;
    }

    static {
        Companion = new JiacomActivity.Companion();

        RESIDENTNAME = "RESIDENTNAME";
        CARDNO = "CARDNO";
        AREA = "AREA";
        RESIDENT_ID = "RESIDENT_ID";
    }

    /**
     * Launch helpers for this screen; each builds an explicit intent, adds a fixed set of intent
     * flags and starts the activity from the given context.
     */
    public static final class Companion {
        private Companion() {
        }

        public final void start(Context context, String residentId) {
            Intent intent = new Intent(context, (Class)JiacomActivity.class);
            intent.addFlags(603979776);
            // Stored under RESIDENT_ID, which initData reads into residentId.
            intent.putExtra(JiacomActivity.getRESIDENT_ID(), residentId);
            context.startActivity(intent);
        }

        public final void startWithCardInfo(Context context, String name, String idCard, String area) {
            Intent intent = new Intent(context, (Class)JiacomActivity.class);
            intent.addFlags(603979776);
            // Passes name, card number and area under their keys; no resident id is set on this
            // path.
            intent.putExtra(JiacomActivity.getRESIDENTNAME(), name);
            intent.putExtra(JiacomActivity.getCARDNO(), idCard);
            intent.putExtra(JiacomActivity.getAREA(), area);
            context.startActivity(intent);
        }
    }
}
