/*
 * Lists the monthly event chapters and routes each tap to a dialog, a word menu, or a scenario for
 * the caller to play. onCreate registers with DataAccessManager and requests all events; the
 * listener then builds one row per event, styled from its status and from its period as reported
 * by MonthlyEvent. Taps are dispatched by period first and status second, and several paths show
 * an EventMenuDialog whose fragment tag picks its content. Those dialogs read mSelectedEvent, so
 * it must be set before they are shown.
 */
package com.velnotra.megumi.app.ui;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.event.EventPeriod;
import com.zenvito.lagclient.event.EventStatus;
import com.zenvito.lagclient.event.MonthlyEventInfo;
import com.velnotra.common.Common;
import com.velnotra.event.MonthlyEvent;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;

public class EventMenuActivity extends MenuBaseActivity {

    /**
     * While true, every log call below writes at error level.
     */
    private static final boolean DEBUG_FLAG = true;

    /**
     * Voice played when a chapter is tapped before its period starts.
     */
    private static final String OGG_BEFORE = "menu_voice/GD36.ogg";
    /**
     * Voice played when an unopened chapter is tapped after its period ended.
     */
    private static final String OGG_AFTER = "menu_voice/GD39.ogg";

    // テスト用
    private static final boolean DEBUG_PLAY_COMPLETION_SCENARIO = false;

    private static void log(final String func, final String message) {
        if (DEBUG_FLAG) {
            Log.e(TAG, " # " + func + " :  [ " + message + " ]");
        }
    }

    private static final String TAG = EventMenuActivity.class.getSimpleName();

    /**
     * Only results carrying this request code are examined in onActivityResult; the store launch
     * uses request code 2, which is not handled.
     */
    private static final int REQUEST_EVENT_WORD_MENU = 0;

    /**
     * Scenario IDs handed to finishWithPlayScenario, which ends this activity with the chosen
     * scenario.
     */
    public static final String SCENARIO_EVENT_MEMORIES = "event_memories";
    public static final String SCENARIO_PAST_EVENT_INTRO_DAEMON = "past_event_intro_daemon";
    public static final String SCENARIO_EVENT_INTRO_DAEMON = "event_intro_daemon";
    public static final String SCENARIO_EVENT_COMPLETE = "event_complete";
    public static final String SCENARIO_OPEN_EVENT_MANUAL = "open_event_manual";


    /**
     * Stays null until the event request delivers data; while null, uiInitialize shows the restart
     * dialog instead of rows.
     */
    @Nullable
    private MonthlyEventInfo.List mEventList;
    /**
     * Set by eventStartDialog and warningDialog, then read by EventMenuDialog and
     * playEventBeginScenario after the dialog is shown.
     */
    @Nullable
    private MonthlyEventInfo mSelectedEvent;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the request so the result listener can be delivered; the row
        // list is built only in that listener, not here.
        DataAccessManager.register(this);
        final View view = View.inflate(this, R.layout.event_menu, null);
        mainLayoutViewResize(view);

        DataAccessManager.requestAllEvents(mRequestList);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MonthlyEvent.update(null);
    }

    /**
     * A word menu result carrying playScenarioID is passed up unchanged as this activity's own
     * result and the activity finishes; any other result, or one without that extra, is ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {
        if (requestCode == REQUEST_EVENT_WORD_MENU && data != null
                && data.hasExtra("playScenarioID")) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only when finishing keeps the registration across a destroy that is not a
        // real exit.
        if (isFinishing()) {
            DataAccessManager.unregister(this);
        }
    }

    private void setOnClickListenerToThis(final @IdRes int what) {
        findViewById(what).setOnClickListener(this);
    }

    /**
     * Rebuilds the whole chapter list; removing existing rows first keeps repeated calls from
     * stacking duplicates.
     */
    private void uiInitialize() {
        // イベント説明
        setOnClickListenerToThis(R.id.menu_event_btn_read_man);
        // イベントコンプリート
        setOnClickListenerToThis(R.id.menu_event_btn_complete);
        final ViewGroup dest = (ViewGroup) findViewById(R.id.menu_event_lay_dest);
        dest.removeAllViews();


        if (mEventList == null) {
            showRestartDialog();
        } else {
            // Counter gives 1-based chapter numbers in list order, e.g. the third event gets the
            // label formatted with 3.
            int chapterNum = 0;
            for (MonthlyEventInfo e : mEventList) {
                chapterNum++;
                final View item = View.inflate(this, R.layout.fragment_event_list_item, null);
                final TextView label = (TextView) item.findViewById(R.id.frgm_event_item_lbl);
                label.setText(getString(R.string.event_chapter, chapterNum));
                final TextView explain = (TextView) item.findViewById(R.id.frgm_event_item_lbl_explain);
                setEventChapterText(explain, e);
                // イベント進行ボタン
                final Button btn = (Button) item.findViewById(R.id.frgm_event_item_btn);
                setEventChapterButton(btn, e);
                // イベント早解き
                final Button earlyClearInfoBtn = (Button)item.findViewById(R.id.frgm_event_info_btn);
                setEarlyClearInfoButton(earlyClearInfoBtn,e);
                dest.addView(item);
                // A divider line follows every row, the last one included.
                final ImageView line = new ImageView(this);
                line.setImageResource(R.drawable.line);
                dest.addView(line);
            }
        }
    }

    /**
     * Not cancelable, so the only way out is the button that restarts the main activity.
     */
    private void showRestartDialog() {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.setIcon(DialogFragmentBase.Icon.Exclamation).setMessage(R.string.dialog_error_restart)
                .setPositiveButton(R.string.message_restart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        restartMainActivity();
                    }
                });
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "");

    }

    /**
     * NOT_OPENED_YET and THINKING show the not-cleared text, CLEARED shows the event's long theme;
     * a null or other status leaves the text as inflated.
     */
    private void setEventChapterText(final TextView textView, final MonthlyEventInfo e) {
        final EventStatus s = e.getStatus();

        if (s != null) {
            switch (e.getStatus()) {
                case NOT_OPENED_YET:
                case THINKING:
                    textView.setText(R.string.event_menu_chapter_not_clear);
                    break;
                case CLEARED:
                    textView.setText(e.THEME_LONG_JA);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Background follows status and period: NOT_OPENED_YET before or during its period and
     * THINKING during it get their own looks, both turn to the expiration look after it, and
     * CLEARED always gets the clear look. Combinations without a case, such as THINKING before its
     * period, keep the default background. A null status leaves the button without listener or
     * tag.
     */
    private void setEventChapterButton(final Button btn, final MonthlyEventInfo e) {
        final EventStatus s = e.getStatus();

        if (s != null) {
            final EventPeriod p = MonthlyEvent.getEventPeriodStatus(e);
            switch (s) {
                case NOT_OPENED_YET:
                    switch (p) {
                        case BEFORE:
                        case IN_PERIOD:
                            btn.setBackgroundResource(R.drawable.event_menu_btn_not_clear);
                            break;
                        case AFTER:
                            btn.setBackgroundResource(R.drawable.event_menu_btn_expiration);
                            break;
                        default:
                            break;
                    }
                    break;
                case THINKING:
                    switch (p) {
                        case IN_PERIOD:
                            btn.setBackgroundResource(R.drawable.event_menu_btn_thinking);
                            break;
                        case AFTER:
                            btn.setBackgroundResource(R.drawable.event_menu_btn_expiration);
                            break;
                        default:
                            break;
                    }
                    break;
                case CLEARED:
                    btn.setBackgroundResource(R.drawable.event_menu_btn_clear);
                    break;
                default:
                    log("setEventChapterButton", "ハンドルできないステータス: " + s);
                    break;
            }
            btn.setOnClickListener(eventChapterButtonListener);
            // The event is stored as the tag so the shared listener can recover which chapter was
            // tapped.
            btn.setTag(e);
        }
    }

    /**
     * Visible only for an event being worked on inside its period; the click listener is attached
     * even when the button is hidden.
     */
    private void setEarlyClearInfoButton(Button button,MonthlyEventInfo e){
        EventStatus status = e.getStatus();
        EventPeriod period = MonthlyEvent.getEventPeriodStatus(e);
        if(status == EventStatus.THINKING && period == EventPeriod.IN_PERIOD) {
            button.setVisibility(View.VISIBLE);
        }else{
            button.setVisibility(View.GONE);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MonthlyEvent.showEarlyClearInfoDialog(getApplicationContext(),getFragmentManager());
            }
        });
    }

    /**
     * uiInitialize runs whether or not the request succeeded; with mEventList still null it shows
     * the restart dialog instead of rows.
     */
    private final DataAccessManager.EventResultListener mRequestList = new DataAccessManager.EventResultListener() {
        @Override
        public void onAccess(final int result) {
            if (DataAccessManager.isSuccess(result)) {
                EventMenuActivity.this.mEventList = mEventList;
            }
            uiInitialize();
        }
    };

    /**
     * Dispatches on period, then status. Before the period every status plays a voice and shows
     * the coming-soon dialog. Inside it, unopened starts the begin dialog, thinking opens the word
     * menu with conceive true, cleared plays memories. After it, cleared still plays memories,
     * thinking shows the expiration warning, and unopened plays a voice then falls through into
     * the same warning.
     */
    private final View.OnClickListener eventChapterButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Object tag = v.getTag();
            if (tag != null && tag instanceof MonthlyEventInfo) {
                final MonthlyEventInfo e = (MonthlyEventInfo) tag;
                final EventPeriod p = MonthlyEvent.getEventPeriodStatus(e);
                final EventStatus s = e.getStatus();
                if (s != null) {
                    switch (p) {
                        case BEFORE:
                            playOpenVoice(OGG_BEFORE);
                            comingSoonDialog();
                            break;
                        case IN_PERIOD:
                            switch (s) {
                                case NOT_OPENED_YET:
                                    eventStartDialog(e);
                                    break;
                                case THINKING:
                                    openEventWordMenu(e, true);
                                    break;
                                case CLEARED:
                                    playEventMemoriesScenario(e);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case AFTER:
                            switch (s) {
                                case NOT_OPENED_YET:
                                    playOpenVoice(OGG_AFTER);
                                case THINKING:
                                    warningDialog(e);
                                    break;
                                case CLEARED:
                                    playEventMemoriesScenario(e);
                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                }
            }
        }
    };

    /**
     * 本イベントを開始すると表示されるダイアログ
     */
    public void eventStartDialog(final MonthlyEventInfo e) {
        // Stored before the dialog is shown because EventMenuDialog reads it while building its
        // message.
        mSelectedEvent = e;
        showDialogFragment(DialogKind.EVENT_START);
    }

    /**
     * 期間前のイベント（進行不可能）を知らせるダイアログ
     */
    public void comingSoonDialog() {
        showDialogFragment(DialogKind.COMING_SOON);
    }

    /**
     * 期間を過ぎたイベントを進めようとしたときの警告ダイアログ
     */
    public void warningDialog(final MonthlyEventInfo e) {
        // The warning dialog's OK handler reads this to decide whether to start the event or open
        // the word menu.
        mSelectedEvent = e;
        showDialogFragment(DialogKind.WORNING_EXPIRATION);
    }

    /**
     * The message travels in the fragment arguments, and the tag selects the branch in
     * EventMenuDialog that reads it.
     */
    public void notPlayScenarioErrorDialog(final String message){
        FragmentManager manager = getFragmentManager();
        EventMenuDialog.newInstance(message)
                .show(manager,DialogKind.ERROR_NOT_PLAY_SCENARIO.name());
    }

    /**
     * The enum name doubles as the fragment tag, which is the only thing EventMenuDialog uses to
     * pick its content.
     */
    private void showDialogFragment(final DialogKind what) {
        FragmentManager manager = getFragmentManager();
        EventMenuDialog.newInstance().show(manager, what.name());
    }

    private void navigateToGooglePlay() {
        // Opens the app's store page with a view intent; the result comes back under request code
        // 2 and is ignored.
        final Uri uri = Uri.parse(Common.getAppUri(getApplicationContext()));
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivityForResult(intent, 2);
    }

    /**
     * Returns false and shows the given error when the flag_home_coming setting flag is set;
     * callers abort their scenario in that case.
     */
    private boolean isMegumiHere(@StringRes int errorMessageRes) {
        if (MyApplication.getDataManager().settingFlagInfo().getFlag("flag_home_coming")){
            notPlayScenarioErrorDialog(getString(errorMessageRes));
            return false;
        }
        return true;
    }

    /**
     * For an event inside its period the shared selected event is cleared and the regular intro
     * plays; before or after the period it is kept in MonthlyEvent and the past intro plays. A
     * null mSelectedEvent, or a period with no case, does nothing.
     */
    private void playEventBeginScenario(){
        if (!isMegumiHere(R.string.event_start_error_dialog_message)) {
            return;
        }

        if(mSelectedEvent != null){
            final String scenarioId;
            switch (MonthlyEvent.getEventPeriodStatus(mSelectedEvent)) {
                case IN_PERIOD:
                    MonthlyEvent.setSelectedEvent(null);
                    scenarioId = SCENARIO_EVENT_INTRO_DAEMON;
                    break;
                case BEFORE:
                case AFTER:
                    MonthlyEvent.setSelectedEvent(mSelectedEvent);
                    scenarioId = SCENARIO_PAST_EVENT_INTRO_DAEMON;
                    break;
                default:
                    return;
            }
            finishWithPlayScenario(scenarioId);
        }
    }

    private void playEventMemoriesScenario(final MonthlyEventInfo e){
        log("playEventMemoriesScenario", "eventId:" + e.EVENT_ID);
        if (!isMegumiHere(R.string.event_memories_error_dialog_message)) {
            return;
        }
        // Costume type and selected event are stored in MonthlyEvent before finishing so the
        // memories scenario can use them.
        MonthlyEvent.setTryOnCostumeType(MonthlyEvent.TryOnCostumeType.MEMORIES);
        MonthlyEvent.setSelectedEvent(e);
        finishWithPlayScenario(SCENARIO_EVENT_MEMORIES);
    }

    /**
     * conceive is true when reached from a thinking chapter inside its period and false when
     * reached from the expiration warning; the answer comes back through REQUEST_EVENT_WORD_MENU.
     */
    private void openEventWordMenu(final MonthlyEventInfo e, final boolean conceive) {
        Intent intent = new Intent(this, EventWordMenuActivity.class);
        intent.putExtra(EventWordMenuActivity.EVENT_CHAPTER, e.EVENT_ID);
        intent.putExtra(EventWordMenuActivity.EVENT_CONCEIVE, conceive);
        startActivityForResult(intent, REQUEST_EVENT_WORD_MENU);
    }

    private void openEventItemMenu() {
        Intent intent = new Intent();
        intent.putExtra("open_menu", "item");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.menu_event_btn_read_man:
                finishWithPlayScenario(SCENARIO_OPEN_EVENT_MANUAL);
                break;
            case R.id.menu_event_btn_complete:
                // The completion dialog is only shown when isMegumiHere passes; otherwise the
                // error dialog is already up.
                if (!isMegumiHere(R.string.event_complete_error_dialog_message)) {
                    return;
                }
                showDialogFragment(DialogKind.COMPLETE_START);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Names serve as fragment tags for EventMenuDialog.
     */
    private enum DialogKind {
        EVENT_START,
        WORNING_EXPIRATION,
        COMING_SOON,
        COMPLETE_START,
        ERROR_NOT_PLAY_SCENARIO,
    }

    /**
     * Builds one of several dialogs chosen from its fragment tag and reads state from its host, so
     * it must be hosted by EventMenuActivity or the cast in onCreateDialog throws.
     */
    public static class EventMenuDialog extends DialogFragmentBase {

        /**
         * Leaves the arguments unset; the tag alone decides the content.
         */
        private static EventMenuDialog newInstance() {
            return new EventMenuDialog();
        }

        private static EventMenuDialog newInstance(String message) {
            EventMenuDialog dialog = new EventMenuDialog();
            final Bundle args = new Bundle();
            args.putString("message",message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final EventMenuActivity owner = (EventMenuActivity) getActivity();
            final MyAlertDialog alertDialog = new MyAlertDialog(owner);
            String tagName = getTag();
            // When mSelectedEvent is null the EVENT_START and expiration branches add nothing, so
            // an empty dialog is returned.
            if (DialogKind.EVENT_START.name().equals(tagName)) {
                if (owner.mSelectedEvent != null) {
                    // The event ID is formatted into the start message.
                    String message = getString(R.string.event_start_dialog_message, owner.mSelectedEvent.EVENT_ID);
                    alertDialog.setMessage(message)
                            .setPositiveButton(R.string.message_positive, new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    owner.playEventBeginScenario();
                                }
                            })
                            .setNegativeButton(R.string.message_negative, null)
                            .setIcon(R.drawable.dialog_icon_sakura);
                }
            }else if(DialogKind.WORNING_EXPIRATION.name().equals(tagName)){
                if(owner.mSelectedEvent != null) {
                    alertDialog.setMessage(R.string.past_event_start_dialog_warning_message)
                                .setIcon(R.drawable.dialog_icon_exctramation)
                                .setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // An unopened event chains into the start dialog, a
                                        // thinking one opens the word menu with conceive false,
                                        // and any other status closes without action.
                                        if(owner.mSelectedEvent.getStatus() == EventStatus.NOT_OPENED_YET) {
                                            owner.showDialogFragment(DialogKind.EVENT_START);
                                        }else if (owner.mSelectedEvent.getStatus() == EventStatus.THINKING){
                                            owner.openEventWordMenu(owner.mSelectedEvent,false);
                                        }
                                    }
                                });
                }
            } else if (DialogKind.COMING_SOON.name().equals(tagName)) {
                alertDialog.setIcon(R.drawable.dialog_title_coming_soon)
                            .setMessage(R.string.event_coming_dialog_message)
                            .setPositiveButton(R.string.message_close, null);
            } else if (DialogKind.COMPLETE_START.name().equals(tagName)) {
                alertDialog.setIcon(R.drawable.dialog_icon_exctramation)
                            .setMessage(R.string.event_complete_implement_dialog_message)
                            .setPositiveButton(R.string.update_request_btn_posi, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialogInterface, final int i) {
                                    // Opens the store page, then closes this dialog explicitly.
                                    owner.navigateToGooglePlay();
                                    dismiss();
                                }
                            })
                            .setNegativeButton(R.string.message_close, null);
            } else if (DialogKind.ERROR_NOT_PLAY_SCENARIO.name().equals(getTag())) {
                Bundle args = getArguments();
                // A missing bundle skips the message and button, leaving an empty dialog.
                if (args != null) {
                    String message = args.getString("message");
                    alertDialog.setMessage(message).setPositiveButton(R.string.message_ok, null);
                }
            }

            return alertDialog.create();
        }
    }
}
