/*
 * Edits the seven per-day alarms of one alarm type, chosen by the "alarm_type" intent extra: type
 * 0 also carries a snooze length, type 2 carries a notice lead time in a GoOutTimeHolder, and any
 * other type carries neither. On create, setAlarmDtoList loads the type's alarms, creates missing
 * ones until there are seven, and gives each its own day; the alarms of types 0, 1 and 2 are then
 * kept in mAllAlarmDtoList so that time changes can be checked against the other types. Buttons
 * open picker or list dialogs, and their listeners write back through updateAllAlarmTime,
 * updateAlarmTime, updateAllSnooze or updateAllNotice. Those methods change the AlarmDto objects
 * in place, push them to the controller and redraw the time and day texts. mAlarmDto and
 * mPickerLayout carry state from a dialog's opening to its positive button. On pause, results are
 * handed to mData, and the cancel button clears every active day after a confirm dialog that is
 * chosen by fragment tag.
 */
package com.velnotra.megumi.app.ui;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velnotra.common.AlarmUtil;
import com.velnotra.common.Analyze;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.controller.OoyControllerSingletonHolder;
import com.sony.csx.ooy_service_lib.ooy_alarm.model.AlarmDto;
import com.sony.csx.ooy_service_lib.ooy_alarm.model.GoOutTimeHolder;
import com.sony.csx.ooy_service_lib.ooy_alarm.model.WeekHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 目覚まし設定画面
 */
public class MultiAlarmMenuActivity extends MenuBaseActivity implements View.OnClickListener {

    /** DialogFragment用のタグ */
    private static final String SET_ALARM_DIALOG = "set_alarm_diarog";
    /** DialogFragment用のタグ */
    private static final String SET_ALARM_DIALOG_INFO = "set_alarm_diarog_info";
    /** DialogFragment用のタグ */
    private static final String SET_ALARM_NG_DIALOG = "set_alarm_ng_dialog";
    /** DialogFragment用のタグ */
    private static final String RESET_ALARM_DIALOG = "reset_alarm_diarog";
    /** DialogFragment用のタグ */
    private static final String RESET_ALARM_DIALOG_INFO = "reset_alarm_diarog_info";

    /** アラームのDto */
    private ArrayList<AlarmDto> mAlarmDtoList = null;

    /**
     * Alarm lists for types 0, 1 and 2, keyed by type and filled once in uiInitialize.
     * overlapCheckWithOtherAlarm reads only the entries whose key differs from the current
     * mSetType, so the current type never clashes with itself.
     */
    private HashMap<Integer, ArrayList<AlarmDto>> mAllAlarmDtoList = null;

    /** アラームの種別 */
    private int mSetType = 0;

    /** 時間変更用交換変数 */
    private AlarmDto mAlarmDto = null;

    /** アラーム時間設定用Picker */
    private TimePicker mTimePicker = null;
    /** アラームの時間 */
    private int mAlarmHour = 0;
    /** アラームの時間 */
    private int mAlarmMinute = 0;

    /** SnoozeNumberPicker */
    private View mPickerLayout;

    /** スヌーズ・お知らせ時間のパラメータ */
    private int mSubTime = 0;

    /** アラーム時間変更 */
    DialogInterface.OnClickListener alarmTimeListener = new DialogInterface.OnClickListener() {
        // Runs on the time dialog's positive button and reads the hour and minute from whichever
        // picker showAlarmTimeDialog created last.
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // フォーカスを外す
            mTimePicker.clearFocus();

            // 時間、分を取得
            int hour = mTimePicker.getCurrentHour();
            int minute = mTimePicker.getCurrentMinute();

            // mAlarmDto is set only by a row's change button in the week list, and the main time
            // button sets it back to null. A non-null value therefore means a single-day edit, and
            // null means all seven days get the new time.
            if (mAlarmDto != null) {
                updateAlarmTime(hour, minute);
            } else {
                updateAllAlarmTime(hour, minute);
            }
        }
    };
    /** スヌーズ時間変更 */
    DialogInterface.OnClickListener snoozeTimeListener = new DialogInterface.OnClickListener() {
        // Reads the picker from mPickerLayout, the layout inflated by showSnoozeTimeDialog, and
        // does nothing if the field was already cleared, for example by a cancel.
        public void onClick(DialogInterface dialog, int whichButton) {
            // フォーカスを外す
            if (mPickerLayout != null) {
                NumberPicker numPicker = (NumberPicker) mPickerLayout.findViewById(R.id.number_picker);
                // Dropping focus makes the picker take in a value still being typed in its text
                // field, so getValue below returns it.
                numPicker.clearFocus();

                // スヌーズ設定を更新する
                updateAllSnooze(numPicker.getValue());
                // Cleared so the next dialog inflates its own layout. showNoticeTimeDialog and
                // showSnoozeTimeDialog share this one field, and each replaces it when it opens.
                mPickerLayout = null;
            }
        }
    };
    /** お知らせ時間変更 */
    DialogInterface.OnClickListener noticeTimeListener = new DialogInterface.OnClickListener() {
        // Same flow as the snooze listener, but the picked value goes to updateAllNotice, which
        // enforces the notice lower bound.
        public void onClick(DialogInterface dialog, int whichButton) {
            // フォーカスを外す
            if (mPickerLayout != null) {
                NumberPicker numPicker = (NumberPicker) mPickerLayout.findViewById(R.id.number_picker);
                // As in the snooze listener, dropping focus first makes getValue include a value
                // typed by hand.
                numPicker.clearFocus();

                // お知らせ時間を更新する
                updateAllNotice(numPicker.getValue());
                mPickerLayout = null;
            }
        }
    };

    /** リスト表示項目 */
    private ListView mList = null;
    /** リストのアダプタ */
    private CustomAdapter mCustomAdapter = null;
    /** リストのダイアログ */
    private AlertDialogFragment mListDlg = null;

    /**
     * mSetType must be read before uiInitialize, because the title, the sub-time row and the
     * loaded alarm list all branch on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // レイアウトを設定
        View rootView = getLayoutInflater().inflate(R.layout.multi_alarm_menu, null);
        mainLayoutViewResize(rootView);
        // A missing extra falls back to type 0, the type that carries a snooze length.
        mSetType = getIntent().getIntExtra("alarm_type", 0);
        uiInitialize();
    }

    /**
     * UIの初期化
     */
    void uiInitialize() {
        // タイトルの設定
        ImageView menuTitle = (ImageView) findViewById(R.id.menu_title);
        // Picks the title image and texts from mSetType, so it depends on onCreate having set the
        // type first.
        setMenuTitle(menuTitle);
        // ボタンのイベント設定
        Button alarmBtn = (Button) findViewById(R.id.btn_alarm_change);
        // All four buttons route to this activity's onClick, which tells them apart by view id.
        Button subTimeBtn = (Button) findViewById(R.id.btn_sub_time_change);
        Button weekBtn = (Button) findViewById(R.id.btn_week_change);
        Button cancelBtn = (Button) findViewById(R.id.btn_alarm_cancel);
        alarmBtn.setOnClickListener(this);
        subTimeBtn.setOnClickListener(this);
        weekBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // その他初期化
        mPickerLayout = null;
        // Both start null: mPickerLayout is filled only while a number dialog is open, and
        // mAlarmDto only during a single-day time edit.
        mAlarmDto = null;
        // Order matters here. setAlarmDtoList sets mAlarmHour, mAlarmMinute, mSubTime and
        // mAlarmDtoList, which setAlarmTimeText and updateWeekView then read.
        setAlarmDtoList(); // アラームデータの取得
        setAlarmTimeText(); // アラーム時間を表示する
        updateWeekView(); // アラーム設定日をテキスト表示
        // Built after setAlarmDtoList has padded and sorted the current type's alarms. It holds
        // one list per type so that the overlap checks can compare a new time with the alarms of
        // the other two types.
        mAllAlarmDtoList = new HashMap<Integer, ArrayList<AlarmDto>>();
        mAllAlarmDtoList.put(0, AlarmUtil.getAlarmList(0));
        mAllAlarmDtoList.put(1, AlarmUtil.getAlarmList(1));
        mAllAlarmDtoList.put(2, AlarmUtil.getAlarmList(2));

    }

    /**
     * タイトルの設定
     * @param menuTitle ImageView
     */
    void setMenuTitle(ImageView menuTitle) {
        // Type 0 and type 2 show the sub-time row, labelled snooze or notice. Any other value
        // hides the row, which matches setAlarmTimeText writing a sub time only for types 0 and 2.
        TextView typeText = (TextView) findViewById(R.id.text_alarm_type);
        TextView weekTypeText = (TextView) findViewById(R.id.week_info_text);
        LinearLayout subTimeView = (LinearLayout) findViewById(R.id.sub_time_info_frame);
        TextView subTimeText = (TextView) findViewById(R.id.sub_time_text);
        // アラーム種別に応じてメニュータイトルを設定
        if (mSetType == 0) {
            menuTitle.setImageResource(R.drawable.menu_alarm_morning);
            typeText.setText(getString(R.string.multialarm_alarm_title));
            weekTypeText.setText(getString(R.string.multialarm_week_alarm_text));
            subTimeView.setVisibility(View.VISIBLE);
            subTimeText.setText(getString(R.string.snooze));
        } else if (mSetType == 2) {
            menuTitle.setImageResource(R.drawable.menu_alarm_goout);
            typeText.setText(getString(R.string.multialarm_odekake_title));
            weekTypeText.setText(getString(R.string.multialarm_week_odekake_text));
            subTimeView.setVisibility(View.VISIBLE);
            subTimeText.setText(getString(R.string.notice));

        } else {
            // others
            menuTitle.setImageResource(R.drawable.menu_alarm_night);
            typeText.setText(getString(R.string.multialarm_night_title));
            weekTypeText.setText(getString(R.string.multialarm_week_night_text));
            subTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * クリックイベント
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id. Ids not handled here go to the base class's onClick.
        switch (v.getId()) {
            case R.id.btn_alarm_change:
                mAlarmDto = null; // 全曜日の変更（前回の曜日ごとの変更で残った値を使わない）
                showAlarmTimeDialog(mAlarmHour, mAlarmMinute);
                break;
            // Types other than 0 and 2 have no sub time, so this button opens nothing for them.
            case R.id.btn_sub_time_change:
                if (mSetType == 0) {
                    showSnoozeTimeDialog(mSubTime);
                } else if (mSetType == 2) {
                    showNoticeTimeDialog(mSubTime);
                }
                break;
            case R.id.btn_week_change:
                showWeekDialog();
                break;
            case R.id.btn_alarm_cancel:
                // Cancel only asks here. The confirm dialog's positive button calls
                // resetAlarmData, which then shows the completion dialog.
                showDialogFragment(RESET_ALARM_DIALOG_INFO);
                break;
            default:
                super.onClick(v);
                break;
        }

    }


    /**
     * ハードウェアボタンのイベントを設定
     * @param keyCode int
     * @param event KeyEvent
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is passed to the base class. Every other key returns false, so it is
        // reported as not handled by this activity.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setAlarmData();
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 再開時処理
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 停止時処理
     */
    @Override
    protected void onPause() {
        // Leaving the screen pushes results outward. For type 0, the next alarm to play is handed
        // to mData as script data. For type 2, the current notice minutes are stored under
        // param_going_time_notice. Other types push nothing.
        super.onPause();
        if (mSetType == 0) {
            AlarmDto dto = AlarmUtil.getNextPlayAlarmDto(0);
            mData.setScriptAlarmData(this, dto, true);
            mData.setScriptTalkAlarmData(this);
        } else if (mSetType == 2) {
            mData.settingParameterInfo().setParam("param_going_time_notice", mSubTime);
        }
    }

    /**
     * 終了時処理
     */
    @Override
    protected void onDestroy() {
        // The adapter is cleared before super.onDestroy; the remaining fields are released
        // afterwards. Both lists were created in uiInitialize, which onCreate runs, so they are
        // set at this point.
        if (mCustomAdapter != null) {
            mCustomAdapter.clear();
            mCustomAdapter = null;
        }
        super.onDestroy();
        mPickerLayout = null;
        mTimePicker = null;
        mAlarmDto = null;
        mList = null;
        mListDlg = null;
        mAlarmDtoList.clear();
        mAlarmDtoList = null;
        mAllAlarmDtoList.clear();
        mAllAlarmDtoList = null;
    }

    /**
     * 目覚まし時間編集ダイアログ表示
     * @param hour    時間
     * @param minute  分間
     */
    public void showAlarmTimeDialog(int hour, int minute) {
        // TimePicker表示設定
        // A new picker is made for every dialog, and alarmTimeListener reads whichever one is
        // current. It shows 12-hour mode, but getCurrentHour still returns 0 to 23.
        mTimePicker = new TimePicker(this);
        // The hour passed in is 0 to 23, as the alarms store it. For example, 18 is shown as 6
        // with PM.
        mTimePicker.setIs24HourView(false);
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);

        // ダイアログを表示
        AlertDialogFragment.newInstance()
            .setTitle(R.string.set_time)
            .setView(mTimePicker)
            .setPositiveButton(R.string.message_set, alarmTimeListener)
            .show(getFragmentManager(), "");
    }

    /**
     * スヌーズ時間編集ダイアログ表示
     * @param snooze スヌーズ時間
     */
    public void showSnoozeTimeDialog(int snooze) {
        // SnoozeNumber Picker表示設定
        mPickerLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.number_picker_dialog, null, false);
        // The layout is kept in mPickerLayout rather than a local, because snoozeTimeListener must
        // find the same picker when the positive button is pressed.
        NumberPicker numberPicker = (NumberPicker) mPickerLayout.findViewById(R.id.number_picker);
        // Snooze runs from 0 to 60, and 0 is shown as "not set" by setAlarmTimeText.
        numberPicker.setMaxValue(60);
        numberPicker.setMinValue(0);
        numberPicker.setValue(snooze);
        numberPicker.clearFocus();

        // ダイアログを表示
        AlertDialogFragment.newInstance()
            .setTitle(getString(R.string.snooze_set))
            .setView(mPickerLayout)
            .setPositiveButton(getString(R.string.message_set), snoozeTimeListener)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                // A cancel drops the layout, so the snooze listener's null check stops it from
                // acting on this picker later.
                @Override
                public void onCancel(DialogInterface dialog) {
                    mPickerLayout = null;
                }
            })
            .show(getFragmentManager(), "");
    }

    /**
     * お知らせ時間編集ダイアログ表示
     * @param noticeTime お知らせ時間
     */
    public void showNoticeTimeDialog(int noticeTime) {
        // NumberPicker表示設定
        mPickerLayout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.number_picker_dialog, null, false);
        // Same layout and flow as the snooze dialog, but the value goes to noticeTimeListener.
        NumberPicker numberPicker = (NumberPicker) mPickerLayout.findViewById(R.id.number_picker);
        numberPicker.setMaxValue(60);
        // Notice runs from 5 to 60, the same lower bound that updateAllNotice enforces on the
        // picked value.
        numberPicker.setMinValue(5);
        numberPicker.setValue(noticeTime);
        numberPicker.clearFocus();

        // ダイアログを表示
        AlertDialogFragment.newInstance()
            .setTitle(getString(R.string.notice_time_info))
            .setView(mPickerLayout)
            .setPositiveButton(getString(R.string.message_set), noticeTimeListener)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                // A cancel drops the layout so noticeTimeListener leaves the stored notice time
                // unchanged.
                @Override
                public void onCancel(DialogInterface dialog) {
                    mPickerLayout = null;
                }
            })
            .show(getFragmentManager(), "");
    }

    /**
     * 曜日選択ダイアログ（リストダイアログ）表示
     */
    public void showWeekDialog() {
        // The first call builds the list view and adapter from mAlarmDtoList and wraps them in
        // mListDlg. Later calls reuse that same dialog and list, only refreshing the rows so that
        // time edits made in between are shown.
        if (mListDlg != null) {
            // 表示されている値を更新する
            mCustomAdapter.notifyDataSetChanged();
            // すでに存在する場合は表示させる
            // ListViewはダイアログインスタンスの表示中は二重設定を防ぐ必要がある
            ViewGroup vg = (ViewGroup) mList.getParent();
            if (vg != null) {
                vg.removeView(mList);
            }
            mListDlg.show(getFragmentManager(), "");
        } else {
            // mList and mCustomAdapter are created only here, together, so the single-day edit
            // paths can rely on the adapter once this dialog has been opened.
            if (mList == null) {
                mList = new ListView(getApplicationContext());
                List<CustomListData> objects = new ArrayList<CustomListData>();
                // Row i takes the i-th name of array_week. The adapter later passes the same
                // position as the day index to setAlarmUnlessOverlap, so the list order must match
                // that array's order.
                TypedArray resAry = getResources().obtainTypedArray(R.array.array_week);
                for (int i = 0; i < mAlarmDtoList.size(); i++) {
                    AlarmDto dto = mAlarmDtoList.get(i);
                    // リスト設定
                    CustomListData item = new CustomListData();
                    item.setWeekText(resAry.getString(i));
                    item.setAlarmDto(dto);
                    objects.add(item);
                }
                resAry.recycle();
                // アダプタの作成
                mCustomAdapter = new CustomAdapter(getApplicationContext(), 0, objects);
                mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                mList.setAdapter(mCustomAdapter);
                mList.setBackgroundColor(0xffffffff);
                // スクロール時のキャッシュを無効にする
                mList.setScrollingCacheEnabled(false);
            }
            // リストダイアログ表示
            mListDlg = AlertDialogFragment.newInstance()
                .setTitle(R.string.multialarm_week_title)
                .setPositiveButton(R.string.message_close, null)
                .setView(mList);
            mListDlg.show(getFragmentManager(), "");
        }
    }

    /**
     * アラーム名を取得
     * @param alarmType アラームタイプ
     * @return 表示名
     */
    public String getAlarmName(int alarmType) {
        // Unknown types fall back to the type-0 name, so an overlap message always has a name to
        // show.
        String name;
        switch (alarmType) {
            case 0:
                name = getString(R.string.alarm);
                break;
            case 1:
                name = getString(R.string.night_alarm);
                break;
            case 2:
                name = getString(R.string.odekake);
                break;
            default:
                name = getString(R.string.alarm);
        }
        return name;
    }

    /**
     * 曜日文字列を取得
     * @param week 曜日のインデックス
     * @param isShort 短い文字列にするかどうか
     * @return 曜日文字列
     */
    public String getWeekText(int week, boolean isShort) {
        // week is a 0-based index into the chosen array; for example, 0 gives the array's first
        // entry. The TypedArray is recycled once the single string has been read.
        TypedArray resAry;
        if (isShort) {
            resAry = getResources().obtainTypedArray(R.array.array_week_short);
        } else {
            resAry = getResources().obtainTypedArray(R.array.array_week);
        }
        String text = resAry.getString(week);
        resAry.recycle();
        return text;
    }

    /**
     * 全てのアラームの時間を更新する
     * @param hour   時間
     * @param minute 分
     */
    private void updateAllAlarmTime(int hour, int minute) {
        // Checked without a day, so an active alarm of another type at the same hour and minute on
        // any day blocks the change. For example, a type 1 alarm at 7:30 on a single day stops all
        // seven days from moving to 7:30. On a clash, the stored time and the display stay as they
        // were.
        int overlapType = overlapCheckWithOtherAlarm(mSetType, hour, minute);
        if (overlapType > -1) {
            // 重複エラーダイアログ表示
            showOverlapErrorDialog(overlapType);
        } else {
            // The fields are set before allAlarmTimeSet and setAlarmTimeText, so the header shows
            // the new time and the next dialog starts from it.
            mAlarmHour = hour;
            mAlarmMinute = minute;
            // 全アラームの時間をセット
            allAlarmTimeSet(mAlarmHour, mAlarmMinute, -1);
            // 表示の変更
            setAlarmTimeText();
        }
    }

    /**
     * 他の目覚まし時間と重なっていなければ、その曜日のアラームを有効化する（重なるときはエラー表示）
     * @param dto 曜日のアラーム
     * @param weekOfDay 曜日
     * @return 有効化したかどうか
     */
    private boolean setAlarmUnlessOverlap(AlarmDto dto, int weekOfDay) {
        // Uses the alarm's own hour and minute and limits the check to the given day. On a clash,
        // the alarm is left unchanged and false is returned so a checkbox caller can undo its
        // toggle. On success, the controller's setAlarm enables the day.
        int overlapAlarmType = overlapCheckWithOtherAlarm(
                mSetType, Integer.parseInt(dto.getHour())
                , Integer.parseInt(dto.getMinute()), weekOfDay);
        if (overlapAlarmType > -1) {
            showOverlapErrorDialog(overlapAlarmType, weekOfDay);
            return false;
        }
        OoyControllerSingletonHolder.getOoyController().setAlarm(dto);
        return true;
    }

    /**
     * 他のアラームタイプと時間重複が無いかチェックする
     * @param alarmType アラームタイプ
     * @param hour   時間
     * @param minute 分
     * @return int 重複したアラームタイプ
     *             ・重複なしの場合は -1
     */
    public int overlapCheckWithOtherAlarm(int alarmType, int hour, int minute) {
        // Passing -1 as the day makes the check ignore days, so any active alarm of another type
        // at the same time counts.
        return overlapCheckWithOtherAlarm(alarmType, hour, minute, -1);
    }

    /**
     * 他のアラームタイプと時間重複が無いかチェックする
     * @param alarmType アラームタイプ
     * @param hour   時間
     * @param minute 分
     * @param weekOfDay 曜日（-1の場合は曜日をチェックしない）
     * @return int 重複したアラームタイプ
     *             ・重複なしの場合は -1
     */
    public int overlapCheckWithOtherAlarm(int alarmType, int hour, int minute, int weekOfDay) {
        // 同じ時間に他のアラームが設定されているかを確認する
        Iterator<Map.Entry<Integer, ArrayList<AlarmDto>>> it = mAllAlarmDtoList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, ArrayList<AlarmDto>> e = it.next();
            // The Integer key is compared with the int alarmType by value, through autoboxing, so
            // the caller's own type is skipped.
            if (e.getKey().equals(alarmType)) {
                continue;
            }
            if (!e.getValue().isEmpty()) {
                Iterator<AlarmDto> aIte = e.getValue().iterator();
                while (aIte.hasNext()) {
                    AlarmDto alarm = aIte.next();
                    // 機能しているアラームと同じ時間、同じ曜日に設定されている場合は重複とする
                    if (!alarm.getActionState().equals("STOP_STATE")) {
                        // 同じ曜日をチェック
                        if (weekOfDay != -1) {
                            // An index missing from the SparseBooleanArray reads as false, so an
                            // alarm not set for that day is skipped.
                            SparseBooleanArray list = alarm.getWeekOfDay().getWeekSparseArray();
                            if (!list.get(weekOfDay)) {
                                // 同じ曜日では無いため重複とみなさない
                                continue;
                            }
                        }
                        // Example: checking type 0 at 6:00 for day 2 against a running type 1
                        // alarm at 6:00 that has day 2 set returns 1. If that alarm's day 2 is
                        // unset, it is skipped, and -1 comes back unless another alarm matches.
                        if (Integer.parseInt(alarm.getHour()) == hour
                          && Integer.parseInt(alarm.getMinute()) == minute) {
                            return e.getKey();
                        }
                    }
                }
            }
        }
        // -1 means no active alarm of another type shares this time, within the day limit if one
        // was given.
        return -1;
    }

    /**
     * 全てのアラームのスヌーズ時間を更新する
     * @param snooze スヌーズ
     */
    private void updateAllSnooze(int snooze) {
        // Snooze has no overlap check, since clashes depend only on the time. The hour and minute
        // of -1 tell allAlarmTimeSet to keep each alarm's time.
        mSubTime = snooze;
        // 全アラームの時間をセット（時間変更なし、スヌーズ変更）
        allAlarmTimeSet(-1, -1, mSubTime);
        // 表示の変更
        setAlarmTimeText();
    }

    /**
     * 全てのアラームのお知らせ時間を更新する
     * @param notice お知らせ時間
     */
    private void updateAllNotice(int notice) {
        // お知らせには下限があるので、下限未満の場合は丸める
        int noticeTime = notice;
        // The picker's minimum is already 5, so this guards only a zero or negative value. For
        // example, 0 becomes 5, while 3 would pass through unchanged.
        if (noticeTime <= 0) {
            noticeTime = 5;
        }
        mSubTime = noticeTime;

        // 全アラームの時間をセット（時間変更なし、お知らせ時間変更）
        allAlarmTimeSet(-1, -1, mSubTime);
        // 表示の変更
        setAlarmTimeText();
    }

    /**
     * アラーム時間を更新する
     * @param hour 時間
     * @param minute 分
     */
    private void updateAlarmTime(int hour, int minute) {
        // 時間、分を更新
        if (mAlarmDto != null) {
            // The stored week value becomes a 0-based index by subtracting 1, matching
            // setAlarmDtoList giving index i the day i+1. For example, "3" is checked as index 2.
            int weekOfDay = Integer.parseInt(mAlarmDto.getWeek()) - 1;
            int overlapType = overlapCheckWithOtherAlarm(mSetType, hour, minute, weekOfDay);
            if (overlapType > -1) {
                // 重複エラーダイアログ表示
                showOverlapErrorDialog(overlapType, weekOfDay);
                // Returning early leaves the DTO's time as it was and shows only the overlap
                // error.
                return;
            }
            // The DTO is changed in place. It is the same object the week-list row holds, so
            // notifyDataSetChanged below redraws the row with the new time even when the
            // controller update reports failure.
            mAlarmDto.setWakeHour(Integer.toString(hour));
            mAlarmDto.setWakeMinute(Integer.toString(minute));
            // アラーム更新
            if (OoyControllerSingletonHolder.getOoyController().alarmUpdate(mAlarmDto) < 0) {
                // アラーム設定に失敗した場合は、エラーダイアログを表示する
                showDialogFragment(SET_ALARM_NG_DIALOG);
            }
        }
        mCustomAdapter.notifyDataSetChanged();
        mAlarmDto = null;
    }

    /**
     * 設定済みの曜日をテキスト表示するViewを更新する
     */
    private void updateWeekView() {
        // Builds one slot per day, in list order: the short day name if the alarm is active, or a
        // full-width space if it is not. Slots are joined by single spaces so the names stay in
        // fixed columns. For example, with only the first and third days active, the text is name,
        // space, full-width space, space, name, and so on for seven slots.
        TextView viewWeek = (TextView) findViewById(R.id.week_text);
        if (viewWeek != null) {
            viewWeek.setText("");
            if (mAlarmDtoList != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; mAlarmDtoList.size() > i; i++) {
                    // 設定中の曜日のテキストを設定
                    if (mAlarmDtoList.get(i).isCheckFlags()) {
                        if (sb.length() > 0) {
                            sb.append(" ");
                        }
                        // 設定中
                        String[] list = getResources().getStringArray(R.array.array_week_short);
                        sb.append(list[i]);
                    } else {
                        if (sb.length() > 0) {
                            sb.append(" ");
                        }
                        sb.append("　");
                    }
                }
                viewWeek.append(sb.toString());
            }
        }
    }

    /**
     * アラームデータリストを設定する
     */
    private void setAlarmDtoList() {
        // Guarantees that the type has seven alarms, one per day, before the screen shows them.
        mAlarmDtoList = AlarmUtil.getAlarmList(mSetType);
        // 曜日ごとアラームがそろっていなければ足す
        if (mAlarmDtoList.size() < 7) {
            int setNum = mAlarmDtoList.size();
            int hour = -1;
            int minute = -1;
            int time = -1;
            if (setNum != 0) {
                AlarmDto alarmDto = mAlarmDtoList.get(0);
                hour = Integer.parseInt(alarmDto.getWakeHour());
                minute = Integer.parseInt(alarmDto.getWakeMinute());
                // アラームタイプごとの値を取得
                if (mSetType == 0) { // スヌーズ
                    time = alarmDto.getSnoozeTime();
                } else if (mSetType == 2) { // 行って来ます設定
                    GoOutTimeHolder holder = alarmDto.getGoOutTimeHolder();
                    List<Integer> list = holder.getTimeList();
                    // Only the first notice time is taken, because the loop breaks after one item.
                    // An empty list leaves time at -1.
                    for (int item : list) {
                        time = item;
                        break;
                    }
                }
            }
            // 足りない種別のアラームを曜日数だけ設定する
            for (int i = setNum; i < 7; i++) {
                long id;
                // hour stays -1 only when there was no existing alarm to copy from, so the
                // default-creating overload is used.
                if (hour != -1) {
                    id = AlarmUtil.setNewAlarm(mSetType, hour, minute, time);
                } else {
                    id = AlarmUtil.setNewAlarm(mSetType);
                }
                // A negative id means AlarmUtil could not create the alarm, so no DTO is read back
                // for it.
                if (id > -1) {
                    AlarmDto newDto = OoyControllerSingletonHolder.getOoyController().alarmReadForOneData(id);
                    mAlarmDtoList.add(newDto);
                }
            }
            // それぞれ異なる曜日のアラームに設定する
            for (int i = 0; i < 7; i++) {
                WeekHolder week = new WeekHolder();
                week.setCheck(i + 1);
                mAlarmDtoList.get(i).setWeekOfDay(week);
                // アラームの設定変更
                OoyControllerSingletonHolder.getOoyController().alarmUpdate(mAlarmDtoList.get(i));
            }
            // Sorted so that the list order used by the week dialog and updateWeekView follows
            // AlarmUtil.AlarmDtoComparator.
            Collections.sort(mAlarmDtoList, new AlarmUtil.AlarmDtoComparator());
        }
        // The header values come from AlarmUtil.getNextAlarmDto instead of the list. If it returns
        // null, the fields keep their start value of 0.
        AlarmDto dto = AlarmUtil.getNextAlarmDto(mSetType);
        if (dto != null) {
            mAlarmHour = Integer.parseInt(dto.getWakeHour());
            mAlarmMinute = Integer.parseInt(dto.getWakeMinute());
            if (mSetType == 0) { // スヌーズ
                mSubTime = dto.getSnoozeTime();
            } else if (mSetType == 2) { // お知らせ時間
                GoOutTimeHolder holder = dto.getGoOutTimeHolder();
                List<Integer> list = holder.getTimeList();
                for (int item : list) {
                    mSubTime = item;
                    break;
                }
            }
        }
    }



    /**
     * アラームの設定時間をテキスト表示する
     */
    private void setAlarmTimeText() {
        // AM/PM変換
        TextView alarmAMPM = (TextView) findViewById(R.id.alarm_ampm);
        // The AM/PM label and the hour below are both derived from the same 0 to 23 mAlarmHour, so
        // they always agree.
        alarmAMPM.setText(Analyze.getAMPM(getApplicationContext(), mAlarmHour));
        // アラーム時間（時）
        TextView alarmHour = (TextView) findViewById(R.id.alarm_hour);
        alarmHour.setText(String.format(getString(R.string.hour_time), Analyze.changeHourDayToAMPM(mAlarmHour)));
        alarmHour.append(" ");
        // 分間
        TextView alarmMinute = (TextView) findViewById(R.id.alarm_minute);
        alarmMinute.setText(String.format(getString(R.string.minute_time), mAlarmMinute));

        TextView subTime = (TextView) findViewById(R.id.sub_time_num);
        // スヌーズ
        if (mSetType == 0) { // スヌーズ
            // 0 means snooze is off and shows the not-set string. Otherwise, for example, 10 shows
            // "10", a space and the snooze unit text.
            if (mSubTime == 0) {
                subTime.setText(getString(R.string.menu_setting_non));
            } else {
                subTime.setText(String.valueOf(mSubTime));
                subTime.append(" ");
                subTime.append(getResources().getString(R.string.snooze_info));
            }
        } else if (mSetType == 2) { // お知らせ時間
            // The notice branch mirrors the snooze one, with its own fixed text for 0 and the
            // notice unit text otherwise.
            if (mSubTime == 0) {
                subTime.setText("なし");
            } else {
                subTime.setText(String.valueOf(mSubTime));
                subTime.append(" ");
                subTime.append(getResources().getString(R.string.notice_info));
            }
        }
    }

    /**
     * アラ－ムを全てセットする
     * @param hour   時間
     * @param minute 分間
     * @param time   スヌーズ時間orお知らせ時間
     */
    private void allAlarmTimeSet(int hour, int minute, int time) {
        // A -1 in any argument keeps that field. Every DTO is pushed to the controller even if
        // nothing changed, and a negative result from any one of them sets a single error dialog
        // after the loop rather than one per day. For example, (-1, -1, 10) on type 0 sets a
        // snooze of 10 on all seven and keeps their times.
        boolean successFlag = true;
        for (AlarmDto dto : mAlarmDtoList) {
            if (hour != -1) {
                dto.setWakeHour(Integer.toString(hour));
            }
            if (minute != -1) {
                dto.setWakeMinute(Integer.toString(minute));
            }
            if (time != -1) {
                // For types other than 0 and 2, a time value is ignored, and only the hour and
                // minute can change.
                if (mSetType == 0) { // スヌーズ
                    // スヌーズ（SnoozeTime）の設定
                    dto.setSnoozeTime(time);
                } else if (mSetType == 2) { // お知らせ時間
                    // お知らせ時間の更新
                    GoOutTimeHolder value = new GoOutTimeHolder();
                    List<Integer> list = new ArrayList<Integer>();
                    list.add(time);
                    value.setTimeList(list);
                    dto.setGoOutTimeHolder(value);
                }
            }
            // アラームの更新
            if (OoyControllerSingletonHolder.getOoyController().alarmUpdate(dto) < 0) {
                successFlag = false;
            }
        }
        // アラーム設定エラーの場合はエラーダイアログ表示
        if (!successFlag) {
            showDialogFragment(SET_ALARM_NG_DIALOG);
        }
        // アラーム設定日を更新
        updateWeekView(); // アラーム設定日をテキスト表示
    }

    /**
     * アラーム重複エラーダイアログ表示
     * @param alarmType 重複したアラームタイプ
     */
    public void showOverlapErrorDialog(int alarmType) {
        showOverlapErrorDialog(alarmType, -1);
    }

    /**
     * アラーム重複エラーダイアログ表示
     * @param alarmType 重複したアラームタイプ
     * @param weekOfDay 重複した曜日（-1の場合は曜日なし）
     */
    public void showOverlapErrorDialog(int alarmType, int weekOfDay) {
        // The day form of the message is used only when a day index is given, and that index must
        // be valid for array_week.
        String alarmName = getAlarmName(alarmType);
        String message;
        if (weekOfDay != -1) {
            message = getString(R.string.alarm_set_error_overlap_weekofday,
                    alarmName, getWeekText(weekOfDay, false));
        } else {
            message = getString(R.string.alarm_set_error_overlap, alarmName);
        }
        AlertDialogFragment.newInstance()
            .setTitle(R.string.alarm_set_error)
            .setMessage(message)
            .setPositiveButton(R.string.message_ok, null)
            .show(getFragmentManager(), "OverlapErrorDialog");
    }

    //--------------------------------------------------------
    // カスタムリストデータクラス
    //--------------------------------------------------------
    /**
     * カスタムリストデータ
     */
    public class CustomListData {
        /**
         * Row model that pairs a day's display name with that day's AlarmDto, whose flags and time
         * the row shows.
         */
        private String mWeekText;
        private AlarmDto mDto;

        /**
         * AlarmDtoを設定する
         * @param dto AlarmDto
         */
        public void setAlarmDto(AlarmDto dto) {
            mDto = dto;
        }
        /**
         * AlarmDtoを取得する
         * @return AlarmDto
         */
        public AlarmDto getAlarmDto() {
            return mDto;
        }

        /**
         * 曜日テキストを設定する
         * @param str String
         */
        public void setWeekText(String str) {
            mWeekText = str;
        }
        /**
         * 曜日テキストを取得する
         * @return 曜日テキスト
         */
        public String getWeekText() {
            return mWeekText;
        }
    }

    //--------------------------------------------------------
    // カスタムリストアダプタ
    //--------------------------------------------------------
    /**
     * Adapterの実装
     */
    public class CustomAdapter extends ArrayAdapter<CustomListData> {

        private LayoutInflater mLayoutInflater;

        /**
         * The base class is given the list directly, so getItem(position) returns the
         * CustomListData built in showWeekDialog.
         */
        public CustomAdapter(Context context, int textViewResourceId, List<CustomListData> objects) {
            super(context, textViewResourceId, objects);
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Rows are recycled through convertView, so the texts, the checkbox state and all three
         * listeners are set again on each call rather than only on inflate.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CustomListData item = getItem(position);

            if (null == convertView) {
                convertView = mLayoutInflater.inflate(R.layout.row_alarm_week, null);
            }

            // アラーム設定内容を取得
            final AlarmDto alarmDto = item.getAlarmDto();
            // 時間
           final String alarmTime = String.format(getString(R.string.time_ampm_hh_mm),
                                       Analyze.getAMPM(
                                               getApplicationContext(),
                                               Integer.parseInt(alarmDto.getWakeHour())),
                                       Analyze.changeHourDayToAMPM(
                                               Integer.parseInt(alarmDto.getWakeHour())),
                                       Integer.parseInt(alarmDto.getWakeMinute()));

            // 曜日とアラーム時間Viewを押すと, アラームのON/OFFを切り替える
            LinearLayout alarmView = (LinearLayout) convertView.findViewById(R.id.alarm_view);
            // Tapping the row toggles the day. An inactive alarm is enabled only if no other type
            // clashes on that day, with position used as the day index, and an active one is
            // cancelled. The redraw then reads the state the controller left.
            alarmView.setClickable(true);
            alarmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomListData item = getItem(position);
                    // 指定の曜日のアラームを取り出す
                    AlarmDto dto = item.getAlarmDto();
                    if (!dto.isCheckFlags()) {
                        setAlarmUnlessOverlap(dto, position); // アラームを有効化
                    } else {
                        OoyControllerSingletonHolder
                        .getOoyController().cancelAlarm(dto); // アラームを無効化
                    }
                    mCustomAdapter.notifyDataSetChanged();
                    updateWeekView();
                }
            });
            // 曜日
            TextView weekText = (TextView) convertView.findViewById(R.id.text_week);
            weekText.setText(item.getWeekText());
            // 曜日横のチェック（アラームのON/OFF）
            CheckBox checkedView = (CheckBox) convertView.findViewById(R.id.week_check);
            // The box is taken from the DTO, not from the ListView's choice state, so a recycled
            // row cannot keep an old tick.
            checkedView.setChecked(alarmDto.isCheckFlags()); // checkedStateをセットする
            // The click has already toggled the box. If enabling clashes, the box is unchecked
            // again by hand to match the alarm, which stays off.
            checkedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomListData item = getItem(position);
                    CheckBox checkBox = (CheckBox) v;
                    if (checkBox.isChecked()) {
                        if (!setAlarmUnlessOverlap(item.getAlarmDto(), position)) {
                            checkBox.setChecked(false);
                        }
                    } else {
                        OoyControllerSingletonHolder
                        .getOoyController().cancelAlarm(item.getAlarmDto());
                    }
                    updateWeekView();
                }
            });
            // アラーム時間
            TextView alarmText = (TextView) convertView.findViewById(R.id.time_alarm);
            alarmText.setText(alarmTime);
            Button changeBtn = (Button) convertView.findViewById(R.id.alarm_change);
            // Stores the row's DTO in mAlarmDto so alarmTimeListener routes to updateAlarmTime for
            // this day only. The picker starts at this day's own time.
            changeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomListData item = getItem(position);
                    mAlarmDto = item.getAlarmDto();
                    // アラームの時間をセットする
                    showAlarmTimeDialog(Integer.parseInt(mAlarmDto.getWakeHour()),
                            Integer.parseInt(mAlarmDto.getWakeMinute()));
                }
            });
            return convertView;
        }
    }

    //--------------------------------------------------------
    //--------------------------------------------------------
    // DialogFragment
    //--------------------------------------------------------
    //--------------------------------------------------------
    /**
     * MultiAlarmMenuDialog
     *
     */
    public static class MultiAlarmMenuDialog extends DialogFragmentBase {

        /**
         * Carries no arguments. Its content is chosen from the tag given when it is shown.
         */
        public static MultiAlarmMenuDialog newInstance() {
            Bundle bundle = new Bundle();
            MultiAlarmMenuDialog fragment = new MultiAlarmMenuDialog();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The fragment reads and calls into its activity, so it must be shown from
            // MultiAlarmMenuActivity.
            final MultiAlarmMenuActivity owner = (MultiAlarmMenuActivity) getActivity();
            final DialogFragmentBase.MyAlertDialog alertDialog = new DialogFragmentBase.MyAlertDialog(getActivity());
            // Each branch matches one tag constant that showDialogFragment can pass. A tag that
            // matches no branch gets a dialog with none of this content.
            if (SET_ALARM_DIALOG.equals(getTag())) {
                // アラームの保存完了ダイアログ
                alertDialog.setMessage(R.string.alarm_set_success)
                    .setPositiveButton(R.string.message_positive, null);
            } else if (SET_ALARM_DIALOG_INFO.equals(getTag())) {
                // アラームの保存確認ダイアログ
                alertDialog.setTitle(getText(R.string.message_confirm))
                    .setMessage(R.string.alarm_set_info)
                    .setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            owner.setAlarmData();
                        }
                    })
                    .setNegativeButton(R.string.message_negative, null);
            } else if (RESET_ALARM_DIALOG.equals(getTag())) {
                // リセットの完了
                alertDialog.setMessage(R.string.alarm_reset_success)
                    .setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            owner.finish();
                        }
                    });
                    // The completion dialog cannot be dismissed by back or by an outside touch, so
                    // its only way out is the button that finishes the activity.
                    setCancelable(false);
            } else if (RESET_ALARM_DIALOG_INFO.equals(getTag())) {
                String text;
                // The reset message follows the same type split as setMenuTitle: 0, 2, and
                // everything else.
                if (owner.mSetType == 0) {
                    text = getString(R.string.alarm_reset_info);
                } else if (owner.mSetType == 2) {
                    text = getString(R.string.odekake_reset_info);
                } else {
                    text = getString(R.string.night_reset_info);
                }
                // リセットの確認
                alertDialog.setTitle(getText(R.string.message_confirm))
                .setMessage(text)
                .setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        owner.resetAlarmData();
                    }
                })
                .setNegativeButton(R.string.message_negative, null);
            } else if (SET_ALARM_NG_DIALOG.equals(getTag())) {
                // アラーム設定失敗ダイアログ
                alertDialog.setMessage(R.string.alarm_set_ng)
                    .setPositiveButton(R.string.message_close, null);
            }

            return alertDialog.create();
        }
    }

    /**
     * DialogFragmentを表示する
     * @param tag タグ
     */
    protected void showDialogFragment(String tag) {
        // The tag doubles as the selector for onCreateDialog's content, so it must be one of the
        // tag constants.
        FragmentManager fm = getFragmentManager();
        MultiAlarmMenuDialog dialog = MultiAlarmMenuDialog.newInstance();
        if (RESET_ALARM_DIALOG.equals(tag)) {
            dialog.setCancelable(false);
        }
        dialog.show(fm, tag);
    }

    /**
     * アラーム設定の保存（処理なし）
     */
    private void setAlarmData() {
    }

    /**
     * アラームをリセットする
     */
    private void resetAlarmData() {
        // Cancels only the active alarms. The seven DTOs stay in the list, so the screen keeps
        // their times and only the day text changes before the completion dialog appears.
        Iterator<AlarmDto> it = mAlarmDtoList.iterator();
        while (it.hasNext()) {
            AlarmDto dto = it.next();
            if (dto.isCheckFlags()) {
                OoyControllerSingletonHolder
                .getOoyController().cancelAlarm(dto); // アラーム初期化
            }
        }
        updateWeekView();
        showDialogFragment(RESET_ALARM_DIALOG);
    }
}
