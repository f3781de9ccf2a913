package com.belradex.android.lhbabycare.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belradex.android.lhbabycare.MyApp;
import com.belradex.android.lhbabycare.R;
import com.belradex.android.lhbabycare.task.Callback;
import com.belradex.android.lhbabycare.ui.base.BaseActivity;
import com.belradex.android.lhbabycare.utils.WsHelper;
import com.belradex.android.lhbabycare.view.MyActionBar;

import java.util.concurrent.Callable;

/**
 * Screen for viewing and changing a device's security and behaviour settings. On creation it
 * starts several WsHelper reads through doAsync and fills buttons, toggles and the seek bar from
 * the replies. Each later user change calls a matching WsHelper setter in the background and shows
 * the reply text as a short message. The server calls run in the Callable and the UI updates run
 * in the Callback.
 */
public class SecuritySetActivity extends BaseActivity {
    
    /**
     * Position of the chosen entry in talkMode. It is preselected when the talk-mode dialog opens,
     * and setTalkMode sends it as a decimal string together with its label.
     */
    private int talkModeIndex = 0;
    /**
     * Position in msgRecMode. It is read by setPushMode and copied into MyApp.mModeDataSet[0]
     * after an exact success reply.
     */
    private int msgRecModeIndex = 0;
    private int workModeIndex = 0;
    /**
     * Stays false until initData has applied the server's light-sensor state. The toggle listener
     * checks it, so the setChecked calls made from code during loading are not sent back to the
     * server as user changes.
     */
    private boolean tglShedingByMan = false;
    /**
     * Plays the same role as tglShedingByMan, but for the bluetooth toggle and setBlooth.
     */
    private boolean tglBloothByMan = false;
    /**
     * Set to false around the setChecked call made from code in the clock reply, and set to true
     * afterwards. While it is false, the tgl_clock listener does not call setClockAlarm.
     */
    private boolean toggleByMan = false;
    /**
     * Keeps a second SOS-number or watch-number save from starting while one is still waiting. The
     * save callbacks clear it, and so does a failed length check.
     */
    private boolean mRunning = false;
    private int currentIndex = 0;
    private int musicIndex = 0;
    private MyActionBar action_bar;
    private Button ddl_msgrec_mode;
    private View layout_sos_nums;
    private EditText txt_sos_num1;
    private EditText txt_sos_num2;
    private EditText txt_sos_num3;
    private EditText txt_sos_num4;
    private EditText txt_sos_num5;
    private EditText txt_sos_num6;
    private Button btn_set_sos_nums;
    private View layout_watch_num;
    private EditText txt_watchnum;
    private Button btn_set_watchnum;
    private Button btn_clock;
    private ToggleButton tgl_clock;
    private ToggleButton tglSheding;
    private ToggleButton tglBlooth;
    private ImageView img_sos_status;
    private ImageView img_watchnum_status;
    private Button ddl_talk_mode;
    private SeekBar sbVolume;
    private TextView tvVolume;
    private Button btnMusic;
    /**
     * Label arrays are loaded from string-array resources in onCreate. The index fields point into
     * them, so a server index outside an array's range cannot be shown.
     */
    private String[] msgRecMode;
    private Button ddl_work_mode;
    private String[] workMode;
    private String[] locationTimesMode;
    private String[] weeks;
    private String[] reqResult;
    private String[] talkMode;
    private String[] musicTypes;
    /**
     * Collects the clock summary shown on btn_clock: the time text from the getClock reply, then
     * one weekday label per repeat digit.
     */
    private StringBuilder sb;
    private RelativeLayout rlSetPerson;
    private View vLine1;
    private View vLine2;
    private View vLine3;
    private View vLine4;
    private View vline5;
    private RelativeLayout rlBlootha;
    private RelativeLayout rlsetGuarderNum;
    private Button btnLocationTimes;
    private RelativeLayout rlLocationTimes;
    private RelativeLayout rlVolume;
    /**
     * Position in locationTimesMode. The server values "0", "3", "10" and "30" map to positions 0
     * to 3 in getLocationTimes, and back again in setLocationTimes.
     */
    private int locationTimeIndex;
    private View vLine6;
    private RelativeLayout rlSetMute;
    private View vLine7;
    private RelativeLayout rlUpWatchTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_setting);
        // The arrays must be loaded before initView and initData, because both read them in
        // dialogs and reply handlers.
        msgRecMode = getResources().getStringArray(R.array.spinner_array_msgrec_modes);
        workMode = getResources().getStringArray(R.array.spinner_array_work_modes);
        locationTimesMode = getResources().getStringArray(R.array.spinner_array_locate_times);
        weeks = getResources().getStringArray(R.array.spinner_array_week);
        talkMode = getResources().getStringArray(R.array.spinner_array_talk_modes);
        musicTypes = getResources().getStringArray(R.array.spinner_array_music);
        sb = new StringBuilder();
        // Three slots matching a well-formed getClock reply: [0] on/off flag, [1] time text, [2]
        // repeat digits. Empty strings let the clock button and toggle index [1] and [2] before
        // any reply arrives.
        reqResult = new String[]{"", "", ""};
        // View references are looked up first, listeners are attached next, and the server reads
        // start last, so every handler finds its fields set.
        findViewById();
        initView();
        initData();
    }

    @Override
    protected void findViewById() {
        // Caches every view this screen uses. The SOS and watch-number fields are looked up inside
        // their own container layouts rather than from the whole window.
        action_bar = (MyActionBar) findViewById(R.id.action_bar);
        // 标题
        action_bar.setTitleText(R.string.index_securitysetting, R.color.white);
        // The action bar is left with only its title, and the loading bar starts hidden until
        // initData shows it.
        action_bar.hideActionButton();
        // 隐藏加载进度图标
        action_bar.hideLoadingProgessBar();
        ddl_msgrec_mode = (Button) findViewById(R.id.ddl_msgrec_mode);
        // 设置求救号码
        layout_sos_nums = findViewById(R.id.layout_sos_nums);
        // These six fields are read by the SOS save button and filled by doClick when the panel
        // opens.
        txt_sos_num1 = (EditText) layout_sos_nums.findViewById(R.id.txt_sos_num1);
        txt_sos_num2 = (EditText) layout_sos_nums.findViewById(R.id.txt_sos_num2);
        txt_sos_num3 = (EditText) layout_sos_nums.findViewById(R.id.txt_sos_num3);
        txt_sos_num4 = (EditText) layout_sos_nums.findViewById(R.id.txt_sos_num4);
        txt_sos_num5 = (EditText) layout_sos_nums.findViewById(R.id.txt_sos_num5);
        txt_sos_num6 = (EditText) layout_sos_nums.findViewById(R.id.txt_sos_num6);
        btn_set_sos_nums = (Button) layout_sos_nums.findViewById(R.id.btn_set_sos_nums);
        // 监护电话号码
        layout_watch_num = findViewById(R.id.layout_watch_num);
        // The watch-number field is filled by doClick from SharedPreferences or the server, and
        // saved by btn_set_watchnum.
        txt_watchnum = (EditText) layout_watch_num.findViewById(R.id.txt_watchnum);
        btn_set_watchnum = (Button) layout_watch_num.findViewById(R.id.btn_set_watchnum);
        btn_clock = (Button) findViewById(R.id.btn_clock);
        tgl_clock = (ToggleButton) findViewById(R.id.tgl_clock);
        tglSheding = (ToggleButton) findViewById(R.id.tgl_sheding);
        tglBlooth = (ToggleButton) findViewById(R.id.tgl_blooth);
        img_sos_status = (ImageView) findViewById(R.id.img_sos_status);
        img_watchnum_status = (ImageView) findViewById(R.id.img_watchnum_status);
        ddl_talk_mode = (Button) findViewById(R.id.ddl_talk_mode);
        // 设置音量
        sbVolume = (SeekBar) findViewById(R.id.sb_volume);
        tvVolume = (TextView) findViewById(R.id.tv_volume);
        // 设置音乐
        btnMusic = (Button) findViewById(R.id.btn_music);
//找人号码设置
        rlSetPerson = (RelativeLayout) findViewById(R.id.set_person_num);
        // 设置定位时间
        btnLocationTimes = (Button) findViewById(R.id.btn_location_tiems);
        // 蓝牙的
        rlBlootha = (RelativeLayout) findViewById(R.id.rl_blootha);
        // Each row has a divider view next to it, and initView hides the row and its divider
        // together.
        vLine1 = findViewById(R.id.v_line1);
        // 设置监护电话号码
        rlsetGuarderNum = (RelativeLayout) findViewById(R.id.set_guarder_num);
        vLine2 = findViewById(R.id.v_line2);
        vLine3 = findViewById(R.id.v_line3);
        rlLocationTimes = (RelativeLayout) findViewById(R.id.rl_location_times);
        vLine4 = findViewById(R.id.v_line4);
        rlVolume = (RelativeLayout) findViewById(R.id.rl_volume);
        vline5 = findViewById(R.id.v_line5);
        rlUpWatchTime = (RelativeLayout) findViewById(R.id.rl_up_watch_time);
        vLine7 = findViewById(R.id.v_line7);
         
    }

    @Override
    protected void initView() {
        // Device type "s3" hides the bluetooth, guardian-number and volume rows. Every other type
        // hides the find-person, location-time and upload-watch-time rows. Each hidden row's
        // divider is hidden along with it.
        if (MyApp.mType.equals("s3")) {
            rlBlootha.setVisibility(View.GONE);
            vLine1.setVisibility(View.GONE);
            rlsetGuarderNum.setVisibility(View.GONE);
            vLine2.setVisibility(View.GONE);
            rlVolume.setVisibility(View.GONE);
            vline5.setVisibility(View.GONE);
            
        } else {
            rlSetPerson.setVisibility(View.GONE);
            vLine3.setVisibility(View.GONE);
            rlLocationTimes.setVisibility(View.GONE);
            vLine4.setVisibility(View.GONE);
            rlUpWatchTime.setVisibility(View.GONE);
            vLine7.setVisibility(View.GONE);
        }
        // Both expandable panels start with the collapsed icon. doClick switches to icon_info_more
        // when a panel opens and back when it closes.
        img_sos_status.setImageResource(R.drawable.android_list_idex);
        img_watchnum_status.setImageResource(R.drawable.android_list_idex);
        // Tapping the upload-watch-time row calls WsHelper.setWatchTime with no progress bar and
        // shows its reply directly, including a null reply.
        rlUpWatchTime.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
               
                doAsync(new Callable<String>() {

                    @Override
                    public String call() throws Exception {
                        return WsHelper.setWatchTime();
                    }
                }, new Callback<String>() {

                    @Override
                    public void onCallback(String pCallbackValue) {
                        showMessageShort(pCallbackValue);
                    }
                });
            }
        });
        ddl_msgrec_mode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single-choice dialog opens with the current index already checked. Picking an
                // entry updates the button text and the index, then sends the change and closes
                // the dialog. Cancel changes nothing.
                new AlertDialog.Builder(SecuritySetActivity.this)
                                .setSingleChoiceItems(msgRecMode, msgRecModeIndex, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ddl_msgrec_mode.setText(msgRecMode[which]);
                                        // The index must be stored before setPushMode runs,
                                        // because that method reads msgRecModeIndex and msgRecMode
                                        // inside its background call.
                                        msgRecModeIndex = which;
                                        setPushMode();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", null).show();
            }
        });
        btnLocationTimes.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SecuritySetActivity.this)
                .setSingleChoiceItems(locationTimesMode, locationTimeIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        btnLocationTimes.setText(locationTimesMode[which]);
                        // Stored before setLocationTimes, which turns this position into the value
                        // it sends.
                        locationTimeIndex = which;
                        // 设置定位时长
                        setLocationTimes();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null).show();
                
            }
        });

        btnMusic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SecuritySetActivity.this)
                                .setSingleChoiceItems(musicTypes, musicIndex, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        btnMusic.setText(musicTypes[which]);
                                        musicIndex = which;
                                        // The chosen position is sent as a string. For example,
                                        // the third entry sends "2", and getHintVoice reads it
                                        // back the same way.
                                        SetHintVoice(MyApp.mCurrentTsn, String.valueOf(which));
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", null).show();
            }
        });
        // 保存求救号码
        btn_set_sos_nums.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The text is copied into final locals on the click so the anonymous Callable can
                // capture it. Edits made after the click do not change what is sent.
                final String sos1 = txt_sos_num1.getText().toString();
                final String sos2 = txt_sos_num2.getText().toString();
                final String sos3 = txt_sos_num3.getText().toString();
                final String sos4 = txt_sos_num4.getText().toString();
                final String sos5 = txt_sos_num5.getText().toString();
                final String sos6 = txt_sos_num6.getText().toString();
                // Only one save runs at a time. A tap while one is pending does nothing, and the
                // flag is cleared in the callback whatever the reply.
                if (!mRunning) {
                    mRunning = true;
                    action_bar.showProcessingProgessBar();
                    doAsync(new Callable<String>() {
                        @Override
                        public String call() throws Exception {
                            return WsHelper.saveSosNums(sos1, sos2, sos3, sos4, sos5, sos6);
                        }
                    }, new Callback<String>() {
                        @Override
                        public void onCallback(String pCallbackValue) {
                            mRunning = false;
                            action_bar.hideProcessingProgessBar();
                            if (pCallbackValue != null) {
                                // Only the exact reply "设置成功" updates MyApp.mSecurityDataSet.
                                // doClick later shows these cached values without fetching again.
                                // Any other text is only shown to the user.
                                if ("设置成功".equals(pCallbackValue)) {
                                    MyApp.mSecurityDataSet[0] = sos1;
                                    MyApp.mSecurityDataSet[1] = sos2;
                                    MyApp.mSecurityDataSet[2] = sos3;
                                    MyApp.mSecurityDataSet[3] = sos4;
                                    MyApp.mSecurityDataSet[4] = sos5;
                                    MyApp.mSecurityDataSet[5] = sos6;
                                }
                                showMessageShort(pCallbackValue);
                            } else {
                                showMessageShort(R.string.null_value);
                            }
                        }
                    });
                }
            }
        });
        // 保存监护号码
        btn_set_watchnum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRunning) {
                    mRunning = true;
                    String phoneNum = txt_watchnum.getText().toString();
                    // The field must be empty or exactly 11 characters long. For example, a
                    // 10-digit number shows invalid_num and clears mRunning. An empty field passes
                    // and is saved as empty.
                    if (phoneNum.length() != 11 && phoneNum.length() != 0) {
                        showMessageShort(R.string.invalid_num);
                        mRunning = false;
                    } else {
                        // The number is written to the "options" preferences under "monitorNum"
                        // before the server call, whatever the server's reply. doClick reads this
                        // stored value first.
                        SharedPreferences sp = getSharedPreferences("options", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("monitorNum", phoneNum);
                        editor.commit();
                        // saveWatchNum clears mRunning in its callback, which completes the guard
                        // set above.
                        saveWatchNum(phoneNum);
                    }
                }
            }
        });
        btn_clock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(SecuritySetActivity.this, ClockActivity.class);
                // The time is parsed around the colon in reqResult[1]. For "07:30" the index is 2,
                // so the hour comes from substring(0,2) = 7 and the minute from substring(3,5) =
                // 30. Both are passed to ClockActivity as extras.
                if (reqResult.length == 3) {
                    int index = reqResult[1].indexOf(":");
                    if (index != -1) {
                        try {
                            int hour = Integer.parseInt(reqResult[1].substring(index - 2, index));
                            int min = Integer.parseInt(reqResult[1].substring(index + 1, index + 3));
                            intent.putExtra("hour", hour);
                            intent.putExtra("min", min);
                        } catch (NumberFormatException e) {
                            // If parsing fails, the error is logged and ClockActivity opens
                            // without hour and min extras.
                            Log.e("WatchSecurity", e.getMessage());
                        }
                    }
                    // The repeat digits are passed only when reqResult[2] is non-empty.
                    if (!TextUtils.isEmpty(reqResult[2]) && reqResult[2] != null) {
                        intent.putExtra("repeat", reqResult[2]);
                    }
                }
                // The result comes back through onActivityResult, which checks only the result
                // code and not this request code 100.
                startActivityForResult(intent, 100);
            }
        });
        tgl_clock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The server is called only for user taps. The new on/off state is read from the
                // toggle inside setClockAlarm, and the time and repeat values come from reqResult.
                if (toggleByMan) {
                    setClockAlarm(reqResult[1], reqResult[2]);
                }
            }
        });
        // 光感开关
        tglSheding.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked sends "1" and unchecked sends "0". Both are sent only after initData has
                // applied the first server state.
                if (isChecked) {
                    if(tglShedingByMan)
                    {
                        setGuangGan("1");
                    }
                } else {
                    if (tglShedingByMan) {
                        setGuangGan("0");
                    }
                }
            }
        });
        // 蓝牙开关
        tglBlooth.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the same pattern as the light-sensor toggle: "1" or "0" is sent only once
                // tglBloothByMan is true.
                if (isChecked) {
                    if(tglBloothByMan){
                        setBlooth("1");
                    }
                } else {
                    if (tglBloothByMan) {
                        setBlooth("0");
                    }
                }
            }
        });
        // 设置通话方式
        ddl_talk_mode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new AlertDialog.Builder(SecuritySetActivity.this)
                                .setSingleChoiceItems(talkMode, talkModeIndex, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The index is stored before setTalkMode, which reads
                                        // talkModeIndex and its label in the background.
                                        ddl_talk_mode.setText(talkMode[which]);
                                        talkModeIndex = which;
                                        setTalkMode();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", null).show();
            }
        });
        // 设置音量
        sbVolume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is sent once, when the finger lifts, not on every progress change.
                // For example, a progress of 5 updates the label to "5" and sends "5" for
                // MyApp.mCurrentTsn.
                tvVolume.setText(seekBar.getProgress() + "");
                setVolume(MyApp.mCurrentTsn, String.valueOf(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        rlSetPerson.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens SetPersonNumActivity. This row is visible only for type "s3".
                openActivity(SetPersonNumActivity.class);//跳到设置找人号码的界面
                
            }
        });
    }

    private void initData() {
        // One loading bar covers both of the first two reads below. Whichever callback runs first
        // hides it.
        action_bar.showLoadingProgessBar();
        // 显示消息接收方式，光感和蓝牙设置等
        doAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The reply is expected as four comma-separated fields: message-mode index, light
                // flag, bluetooth flag and talk-mode index. For example, "1,1,0,2" selects
                // msgRecMode[1], turns the light toggle on, turns bluetooth off and selects
                // talkMode[2].
                return WsHelper.getAlarmGBC(MyApp.mCurrentTsn);
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String pCallbackValue) {
                action_bar.hideLoadingProgessBar();
                if (pCallbackValue != null) {
                    // Both timeout markers show the same ConnectTimeout message. A reply with any
                    // field count other than four also shows it.
                    if ("ConnectTimeout".equals(pCallbackValue) || "SocketTimeout".equals(pCallbackValue)) {
                        showMessageShort(R.string.ConnectTimeout);
                    } else {
                        String[] results = pCallbackValue.split(",");
                        if (results.length == 4) {
                            msgRecModeIndex = Integer.parseInt(results[0]);
                            ddl_msgrec_mode.setText(msgRecMode[msgRecModeIndex]);
                            // The toggle is set only on the first successful load. The setChecked
                            // call here runs while the flag is false, so the listener does not
                            // send it back. The flag then becomes true, so later taps are sent.
                            if (!tglShedingByMan) {
                                if(results[1].equals("1")){
                                    tglSheding.setChecked(true);
                                }
                                else{
                                    tglSheding.setChecked(false);
                                }
                                tglShedingByMan = true;
                            }
                            if (!tglBloothByMan) {
                                if(results[2].equals("1")){
                                    tglBlooth.setChecked(true);
                                }else{
                                    tglBlooth.setChecked(false);
                                }
                                tglBloothByMan = true;
                            }
                            talkModeIndex = Integer.parseInt(results[3]);
                            ddl_talk_mode.setText(talkMode[talkModeIndex]);
                        } else {
                            showMessageShort(R.string.ConnectTimeout);
                        }
                    }
                } else {
                    showMessageShort(R.string.network_disconnected);
                }
            }
        });
        // 显示闹钟设置
        doAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The reply is expected as three comma-separated fields, for example
                // "1,07:30,135": on/off, time and repeat digits.
                return WsHelper.getClock();
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String pCallbackValue) {
                action_bar.hideLoadingProgessBar();
                if (pCallbackValue != null) {
                    if ("ConnectTimeout".equals(pCallbackValue) || "SocketTimeout".equals(pCallbackValue)) {
                        showMessageShort(R.string.ConnectTimeout);
                    } else {
                        String[] result = pCallbackValue.split(",");
                        if (result.length == 3) {
                            // reqResult is replaced only by a well-formed three-field reply.
                            // btn_clock and tgl_clock then use these values.
                            reqResult = result;
                            // 程序设置开关状态时不触发闹钟设置
                            toggleByMan = false;
                            if (TextUtils.equals("1", result[0])) {
                                // Only the exact text "1" turns the toggle on. Any other value
                                // turns it off.
                                tgl_clock.setChecked(true);
                            } else {
                                tgl_clock.setChecked(false);
                            }
                            toggleByMan = true;
                            // The two characters before the colon and the two after are copied.
                            // For example, "07:30" appends "07:30" to sb.
                            int index = result[1].indexOf(":");
                            if (index != -1) {
                                sb.append(result[1].substring(index - 2, index + 3));
                            }
                            if (!TextUtils.isEmpty(result[2])) {
                                int j = result[2].length();
                                // Each digit 1 to 7 appends a space and weeks[digit-1]. Other
                                // characters are skipped. For example, "135" appends weeks[0],
                                // weeks[2] and weeks[4].
                                for (int i = 0; i < j; i++) {
                                    switch (result[2].charAt(i)) {
                                        case '1':
                                            sb.append(" ");
                                            sb.append(weeks[0]);
                                            break;
                                        case '2':
                                            sb.append(" ");
                                            sb.append(weeks[1]);
                                            break;
                                        case '3':
                                            sb.append(" ");
                                            sb.append(weeks[2]);
                                            break;
                                        case '4':
                                            sb.append(" ");
                                            sb.append(weeks[3]);
                                            break;
                                        case '5':
                                            sb.append(" ");
                                            sb.append(weeks[4]);
                                            break;
                                        case '6':
                                            sb.append(" ");
                                            sb.append(weeks[5]);
                                            break;
                                        case '7':
                                            sb.append(" ");
                                            sb.append(weeks[6]);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            btn_clock.setText(sb.toString());
                        }
                    }
                } else {
                    showMessageShort(R.string.network_disconnected);
                }
            }
        });
        // 音量获取
        getVolume();
        // 语音提示模式获得
        getHintVoice();
        // 获得定位时长
        getLocationTimes();
    }

    // 设置蓝牙
    private void setBlooth(final String status) {
        // A null reply shows network_disconnected here, while setGuangGan shows null_value for the
        // same case.
        action_bar.showProcessingProgessBar();
        doAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return WsHelper.setBlooth(status);
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String pCallbackValue) {
                action_bar.hideProcessingProgessBar();
                if (pCallbackValue != null) {
                    showMessageShort(pCallbackValue);
                } else {
                    showMessageShort(R.string.network_disconnected);
                }
            }
        });
    }

    private void setGuangGan(final String status) {
        action_bar.showProcessingProgessBar();
        doAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return WsHelper.setGuangGan(status);
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String pCallbackValue) {
                action_bar.hideProcessingProgessBar();
                if (pCallbackValue != null) {
                    showMessageShort(pCallbackValue);
                } else {
                    showMessageShort(R.string.null_value);
                }
            }
        });
    }

    // 设置信息模式
    private void setPushMode() {
        action_bar.showProcessingProgessBar();
        doAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The position is sent as a decimal string, followed by its label from msgRecMode.
                return WsHelper.setPushMsgMode(msgRecModeIndex + "",
                        msgRecMode[msgRecModeIndex]);
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String pCallbackValue) {
                action_bar.hideProcessingProgessBar();
                if (pCallbackValue != null) {
                    if (TextUtils.equals(pCallbackValue, "设置成功")) {
                        // The cache is updated only on the exact success text. The reply is shown
                        // in every non-null case.
                        MyApp.mModeDataSet[0] = msgRecModeIndex;
                    }
                    showMessageShort(pCallbackValue);
                } else {
                    showMessageShort(R.string.null_value);
                }
            }
        });
    }

    // 保存监护号码
    private void saveWatchNum(final String phoneNum) {
        action_bar.showProcessingProgessBar();
        doAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return WsHelper.setWatchPhone(phoneNum);
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String pCallbackValue) {
                mRunning = false;
                action_bar.hideProcessingProgessBar();
                if (pCallbackValue != null) {
                    showMessageShort(pCallbackValue);
                } else {
                    showMessageShort(R.string.null_value);
                }
            }
        });
    }

    /**
     * Handles clicks by view id. set_guarder_num and set_watch_num each toggle their panel's
     * visibility and status icon. Other ids do nothing.
     */
    public void doClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.set_guarder_num:
                if (layout_sos_nums.getVisibility() == View.GONE) {
                    img_sos_status.setImageResource(R.drawable.icon_info_more);
                    // The text "null" in all six cache slots means no numbers are cached. In that
                    // case getSosNums runs in the background and its return value is dropped, so
                    // the callback reads MyApp.mSecurityDataSet instead.
                    if("null".equals(MyApp.mSecurityDataSet[0]) && "null".equals(MyApp.mSecurityDataSet[1]) && "null".equals(
                                    MyApp.mSecurityDataSet[2]) && "null".equals(MyApp.mSecurityDataSet[3]) && "null".equals(
                                    MyApp.mSecurityDataSet[4]) && "null".equals(MyApp.mSecurityDataSet[5]))
                    {
                        action_bar.showLoadingProgessBar();
                        doAsync(new Callable<String>() {
                            @Override
                            public String call() throws Exception {
                                WsHelper.getSosNums();
                                return null;
                            }
                        }, new Callback<String>() {
                            @Override
                            public void onCallback(String pCallbackValue) {
                                action_bar.hideLoadingProgessBar();
                                // Only slots that are no longer "null" are copied into the fields,
                                // so fields for missing numbers keep their current text.
                                if(!TextUtils.equals("null", MyApp.mSecurityDataSet[0])){
                                    txt_sos_num1.setText(MyApp.mSecurityDataSet[0]);
                                }
                                if(!TextUtils.equals("null", MyApp.mSecurityDataSet[1])){
                                    txt_sos_num2.setText(MyApp.mSecurityDataSet[1]);
                                }
                                if(!TextUtils.equals("null", MyApp.mSecurityDataSet[2])){
                                    txt_sos_num3.setText(MyApp.mSecurityDataSet[2]);
                                }
                                if(!TextUtils.equals("null", MyApp.mSecurityDataSet[3])){
                                    txt_sos_num4.setText(MyApp.mSecurityDataSet[3]);
                                }
                                if(!TextUtils.equals("null", MyApp.mSecurityDataSet[4])){
                                    txt_sos_num5.setText(MyApp.mSecurityDataSet[4]);
                                }
                                if(!TextUtils.equals("null", MyApp.mSecurityDataSet[5])){
                                    txt_sos_num6.setText(MyApp.mSecurityDataSet[5]);
                                }
                            }
                        });
                    }
                    else{
                        // With cached data present, each "null" slot is shown as an empty field.
                        txt_sos_num1.setText("null".equals(MyApp.mSecurityDataSet[0]) ? "" : MyApp.mSecurityDataSet[0]);
                        txt_sos_num2.setText("null".equals(MyApp.mSecurityDataSet[1]) ? "" : MyApp.mSecurityDataSet[1]);
                        txt_sos_num3.setText("null".equals(MyApp.mSecurityDataSet[2]) ? "" : MyApp.mSecurityDataSet[2]);
                        txt_sos_num4.setText("null".equals(MyApp.mSecurityDataSet[3]) ? "" : MyApp.mSecurityDataSet[3]);
                        txt_sos_num5.setText("null".equals(MyApp.mSecurityDataSet[4]) ? "" : MyApp.mSecurityDataSet[4]);
                        txt_sos_num6.setText("null".equals(MyApp.mSecurityDataSet[5]) ? "" : MyApp.mSecurityDataSet[5]);
                    }
                    
                    // The panel is shown at once. When a fetch is running, its fields fill in
                    // after the reply arrives.
                    layout_sos_nums.setVisibility(View.VISIBLE);
                } else {
                    layout_sos_nums.setVisibility(View.GONE);
                    img_sos_status.setImageResource(R.drawable.android_list_idex);
                }
                break;

            case R.id.set_watch_num:
                if (layout_watch_num.getVisibility() == View.GONE) {
                    img_watchnum_status.setImageResource(R.drawable.icon_info_more);
                    // The stored preference is used first. Only when it is empty is the server
                    // asked, and a non-empty reply is shown and stored.
                    String monitorNum = getSharedPreferences("options", Context.MODE_PRIVATE).getString("monitorNum","");
                    if(TextUtils.isEmpty(monitorNum))
                    {
                        doAsync(new Callable<String>() {
                            @Override
                            public String call() throws Exception {
                                return WsHelper.getWatchPhone();
                            }
                        }, new Callback<String>() {
                            @Override
                            public void onCallback(String pCallbackValue) {
                                if (pCallbackValue != null && !TextUtils.isEmpty(pCallbackValue)) {
                                    txt_watchnum.setText(pCallbackValue);
                                    SharedPreferences sp = getSharedPreferences("options", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor ed = sp.edit();
                                    ed.putString("monitorNum", pCallbackValue);
                                    ed.commit();
                                }
                            }
                        });
                    }
                    else{
                        txt_watchnum.setText(monitorNum);
                    }
                    layout_watch_num.setVisibility(View.VISIBLE);
                } else {
                    layout_watch_num.setVisibility(View.GONE);
                    img_watchnum_status.setImageResource(R.drawable.android_list_idex);
                }
                break;
        }
    }

    /**
     * The on/off flag is read from tgl_clock when the background call runs: "1" if it is checked,
     * "0" if not.
     */
    private void setClockAlarm(final String time, final String repeat) {
        doAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return WsHelper.setClock(tgl_clock.isChecked() ? "1" : "0",
                        time, repeat);
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String pCallbackValue) {
                if (pCallbackValue != null) {
                    showMessageShort(pCallbackValue);
                } else {
                    showMessageShort(R.string.null_value);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the RESULT_CLOCK result is handled. The summary text updates btn_clock, and any
        // returned time or repeat value overwrites reqResult before the new alarm is sent.
        if (ClockActivity.RESULT_CLOCK == resultCode) {
            String result = data.getExtras().getString("resultStr");
            if (result != null) {
                btn_clock.setText(result);
                if(data.getExtras() != null && data.getExtras().containsKey("time"))
                {
                    reqResult[1] = data.getExtras().getString("time");
                }
                if(data.getExtras() != null && data.getExtras().containsKey("repeat"))
                {
                    reqResult[2] = data.getExtras().getString("repeat");
                }
                // The alarm is sent with the toggle's current state and the values just merged
                // into reqResult.
                setClockAlarm(reqResult[1], reqResult[2]);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setTalkMode() {
        action_bar.showProcessingProgessBar();
        doAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Sends the talk-mode position as a string, followed by its label.
                return WsHelper.setTalkMode(talkModeIndex + "",
                        talkMode[talkModeIndex]);
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String pCallbackValue) {
                action_bar.hideProcessingProgessBar();
                if (pCallbackValue != null) {
                    if (TextUtils.equals(pCallbackValue, "设置成功")) {
                        // On exact success the talk mode is cached in slot 2 of
                        // MyApp.mModeDataSet.
                        MyApp.mModeDataSet[2] = talkModeIndex;
                    }
                    showMessageShort(pCallbackValue);
                } else {
                    showMessageShort(R.string.null_value);
                }
            }
        });
    }

    private void setVolume(final String tsn, final String status) {
        action_bar.showProcessingProgessBar();
        doAsync(new Callable<String>() {

            @Override
            public String call() throws Exception {
                return WsHelper.setVolume(tsn, status);
            }
        }, new Callback<String>() {

            @Override
            public void onCallback(String pCallbackValue) {
                action_bar.hideProcessingProgessBar();
                if (pCallbackValue != null) {
                    // Each timeout marker has its own message, null shows network_disconnected,
                    // and any other text is shown as is.
                    if (pCallbackValue.equals("ConnectTimeout")) {
                        showMessageShort(R.string.ConnectTimeout);
                    } else if (pCallbackValue.equals("SocketTimeout")) {
                        showMessageShort(R.string.SocketTimeout);
                    } else {
                        showMessageShort(pCallbackValue);
                    }
                } else {
                    showMessageShort(R.string.network_disconnected);
                }
            }
        });
    }
    // 音量获取
    private void getVolume() {
        doAsync(new Callable<String>() {

            @Override
            public String call() throws Exception {
                return WsHelper.getVolume(MyApp.mCurrentTsn);
            }
        }, new Callback<String>() {

            @Override
            public void onCallback(String pCallbackValue) {
                if (pCallbackValue != null) {
                    if (pCallbackValue.equals("ConnectTimeout")) {
                        showMessageShort(R.string.ConnectTimeout);
                    } else if (pCallbackValue.equals("SocketTimeout")) {
                        showMessageShort(R.string.SocketTimeout);
                    } else if (pCallbackValue.length() != 1) {
                        showMessageShort(pCallbackValue);
                    } else {
                        tvVolume.setText(pCallbackValue);
                        sbVolume.setProgress(Integer.parseInt(pCallbackValue));
                    }
                } else {
                    showMessageShort(R.string.network_disconnected);
                }
            }
        });
    }

    // 音乐
    private void SetHintVoice(final String tsn, final String voice) {
        action_bar.showProcessingProgessBar();
        doAsync(new Callable<String>() {

            @Override
            public String call() throws Exception {
                // Sends the chosen music position for the given device id and reports the reply
                // the same way setVolume does.
                return WsHelper.SetHintVoice(tsn, voice);
            }
        }, new Callback<String>() {

            @Override
            public void onCallback(String pCallbackValue) {
                action_bar.hideProcessingProgessBar();
                if (pCallbackValue != null) {
                    if (pCallbackValue.equals("ConnectTimeout")) {
                        showMessageShort(R.string.ConnectTimeout);
                    } else if (pCallbackValue.equals("SocketTimeout")) {
                        showMessageShort(R.string.SocketTimeout);
                    } else {
                        showMessageShort(pCallbackValue);
                    }
                } else {
                    showMessageShort(R.string.network_disconnected);
                }
            }
        });
    }

    private void getHintVoice() {
        doAsync(new Callable<String>() {

            @Override
            public String call() throws Exception {
                return WsHelper.GetHintVoice(MyApp.mCurrentTsn);
            }
        }, new Callback<String>() {

            @Override
            public void onCallback(String pCallbackValue) {
                if (pCallbackValue != null) {
                    if (pCallbackValue.equals("ConnectTimeout")) {
                        showMessageShort(R.string.ConnectTimeout);
                    } else if (pCallbackValue.equals("SocketTimeout")) {
                        showMessageShort(R.string.SocketTimeout);
                    } else if (pCallbackValue.length() != 1) {
                        // A one-character reply picks the music entry. For example, "2" sets
                        // musicIndex to 2 and shows musicTypes[2]. Longer replies are shown as
                        // messages.
                        showMessageShort(pCallbackValue);
                    } else {
                        musicIndex = Integer.parseInt(pCallbackValue);
                        btnMusic.setText(musicTypes[musicIndex]);
                    }
                } else {
                    showMessageShort(R.string.network_disconnected);
                }
            }
        });
    }
    private void getLocationTimes() {
        doAsync(new Callable<String>() {

            @Override
            public String call() throws Exception {
                return WsHelper.getLocaType();
            }
        }, new Callback<String>() {

            @Override
            public void onCallback(String pCallbackValue) {
                // A null or empty reply is passed to showMessageShort unchanged. Both timeout
                // markers show a fixed retry message.
                if (pCallbackValue!=null&&!"".equals(pCallbackValue)) {
                    if ("ConnectTimeout".equals(pCallbackValue)||"SocketTimeout".equals(pCallbackValue)) {
                        showMessageShort("网络异常，请重试...");
                    }else{
                        // Maps the server value to a dialog position. Any value other than these
                        // four keeps the previous locationTimeIndex, and its label is shown.
                        if ("0".equals(pCallbackValue)) {
                            locationTimeIndex = 0;
                        }else if ("3".equals(pCallbackValue)) {
                            locationTimeIndex = 1;
                        }else if ("10".equals(pCallbackValue)) {
                            locationTimeIndex = 2;
                        }else if ("30".equals(pCallbackValue)) {
                            locationTimeIndex= 3;
                        }
                        btnLocationTimes.setText(locationTimesMode[locationTimeIndex]);
                    }
                }else{
                    showMessageShort(pCallbackValue);
                }
            }
        });
    }
    private void setLocationTimes() {
        // The reverse of getLocationTimes' mapping. A position outside 0 to 3 keeps the default
        // "0".
        String str="0";
        if (locationTimeIndex==0) {
            str="0";
        }else if (locationTimeIndex==1) {
            str="3";
        }else if (locationTimeIndex==2) {
            str="10";
        }else if (locationTimeIndex==3) {
            str="30";
        }
        // Copied into a final local so the anonymous Callable can capture it.
        final String finalStr = str;
        doAsync(new Callable<String>() {

            @Override
            public String call() throws Exception {
                return WsHelper.setLocaType(finalStr);
            }
        }, new Callback<String>() {

            @Override
            public void onCallback(String pCallbackValue) {
                // The reply is handled as in getLocationTimes: timeouts show the fixed retry text,
                // and anything else is shown as is.
                if (pCallbackValue!=null&&!"".equals(pCallbackValue)) {
                    if ("ConnectTimeout".equals(pCallbackValue)||"SocketTimeout".equals(pCallbackValue)) {
                        showMessageShort("网络异常，请重试...");
                    }else{
                        showMessageShort(pCallbackValue);
                    }
                }else{
                    showMessageShort(pCallbackValue);
                }
            }
        });
    }

}
