/*
 * Shows the word list for one monthly event chapter and lets the player start an answer scenario
 * from it. onCreate reads the chapter id from the launching intent and requests that event,
 * passing mWhatEvent as the callback. Only a successful result stores the event, builds the screen
 * through uiInitialize and plays a random opening voice. Each word row's text, colour and icon
 * come from the word's status, gacha flag and answer type. The conceive button runs a fixed chain
 * of checks that ends in an error dialog or one of two scenarios.
 */
package com.velnotra.megumi.app.ui;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.event.EventWordInfo;
import com.zenvito.lagclient.event.MonthlyEventInfo;
import com.zenvito.lagclient.event.WordAnswerType;
import com.zenvito.lagclient.event.WordStatus;
import com.velnotra.event.MonthlyEvent;
import com.velnotra.megumi.R;

import java.util.Random;

public class EventWordMenuActivity extends MenuBaseActivity {

    private static final String TAG = EventWordMenuActivity.class.getSimpleName();

    private static final boolean DEBUG_FLAG = true;

    public static final String EVENT_CHAPTER = "event_chapter";

    public static final String EVENT_CONCEIVE = "event_conceive";

    @Nullable
    MonthlyEventInfo mEvent;

    /**
     * Candidate clips for the menu-open voice; the success handler picks one uniformly, so
     * nextInt(4) returning 2 plays GD34.ogg.
     */
    String[] mWordMenuOpenVoices = new String[]{
            "menu_voice/GD32.ogg",
            "menu_voice/GD33.ogg",
            "menu_voice/GD34.ogg",
            "menu_voice/GD35.ogg"
    };

    /**
     * 指定イベント取得のレスポンス処理
     */
    private final DataAccessManager.EventResultListener mWhatEvent = new DataAccessManager.EventResultListener() {
        @Override
        public void onAccess(final int result) {
            // On any non-success result nothing is stored or built: the layout stays empty and the
            // conceive button never gets its click listener.
            if (DataAccessManager.isSuccess(result)) {
                mEvent = mTargetEvent;
                uiInitialize();

                /// メニューを開いた時の音声をランダムに再生
                Random rand = new Random();
                // The index is drawn from the array length, so adding or removing paths needs no
                // other change.
                int idx = rand.nextInt(mWordMenuOpenVoices.length);
                playOpenVoice(mWordMenuOpenVoices[idx]);
            }
        }
    };

    private static void log(String func, String msg) {
        // With DEBUG_FLAG fixed at true every call writes at error level; log("f", "m") produces "
        // # f :  [ m ]".
        if (DEBUG_FLAG) Log.e(TAG, " # " + func + " :  [ " + msg + " ]");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = View.inflate(this, R.layout.event_word_menu, null);

        mainLayoutViewResize(view);

        // The screen content depends on this request. uiInitialize is only reached from mWhatEvent
        // once the result is a success.
        DataAccessManager.requestSpecifiedEvent(getEventId(), mWhatEvent);
    }

    private int getEventId() {
        // Defaults to 0 when the caller put no chapter extra in the intent.
        return getIntent().getIntExtra(EVENT_CHAPTER, 0);
    }

    private boolean getConceiveVisible() {
        // Defaults to false, so the conceive button stays hidden unless the caller sets the extra
        // to true.
        return getIntent().getBooleanExtra(EVENT_CONCEIVE, false);
    }

    private void setOnClickListenerToThis(@IdRes int what) {
        // The id must exist in the content view, because findViewById returns null otherwise and
        // the call would throw.
        findViewById(what).setOnClickListener(this);
    }

    private void uiInitialize() {
        if (mEvent != null) {
            /// ボタンのイベントリスナー登録
            setOnClickListenerToThis(R.id.btn_event_conceive);
            // The click listener is registered even when the button is hidden. GONE also removes
            // the button from the layout, not only from sight.
            if (getConceiveVisible()) {
                findViewById(R.id.btn_event_conceive).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.btn_event_conceive).setVisibility(View.GONE);
            }

            TextView chapterText = (TextView) findViewById(R.id.chapter_text);
            // The event id fills the %1$s placeholder, so an EVENT_ID of 3 shows "第3話".
            chapterText.setText(String.format("第%1$s話", mEvent.EVENT_ID));

            TextView chapTitleText = (TextView) findViewById(R.id.chapter_title_text);
            chapTitleText.setText(mEvent.THEME_LONG_JA);

            ViewGroup dest = (ViewGroup) findViewById(R.id.menu_event_word_list_holder);
            // Clearing first means a second pass rebuilds the list instead of appending duplicate
            // rows.
            dest.removeAllViews();

            for (EventWordInfo w : mEvent.WORD_LIST) {
                // Each row is inflated without a parent and then added to the holder, one row per
                // entry of WORD_LIST in list order.
                final View item = View.inflate(this, R.layout.fragment_event_word_list_item, null);
                final TextView answer = (TextView) item.findViewById(R.id.event_word_text);
                answer.setText(w.getWord());
                // Runs after the word is set, so it can replace the visible word with a
                // placeholder and choose the colour.
                setEventAnswerText(answer, w);

                final ImageView icon = (ImageView) item.findViewById(R.id.event_word_icon);
                setEventAnswerStatusIcon(icon, w);

                dest.addView(item);
            }
        }
    }

    private void setEventAnswerText(final TextView textView, final EventWordInfo w) {
        // NOT_GET masks the word and greys it. The other two listed statuses keep the word and
        // only choose the colour. Any unlisted status leaves both untouched.
        switch (w.getWordStatus()) {
            case NOT_GET:
                textView.setText("？？？？？？");
                textView.setTextColor(getResources().getColor(R.color.menu_text_gray));
                break;
            case HAS_IDEA_BUT_NOT_SAID_YET:
            case TRIED_TO_ANSWER:
                // 単語を取得済みの場合、ガチャに掛かっている場合のみマゼンタ。掛かっていない場合はグレー
                switch (w.getWordGachaFlag()) {
                    case NOT_FOUND_AT_GACHA:
                        textView.setTextColor(getResources().getColor(R.color.menu_text_gray));
                        break;
                    case FOUND_AT_GACHA:
                        textView.setTextColor(getResources().getColor(R.color.menu_text_magenta));
                        break;
                }
                break;
        }
    }

    private void setEventAnswerStatusIcon(final ImageView icon, final EventWordInfo w) {
        final WordStatus status = w.getWordStatus();
        final WordAnswerType answerType = w.getWordAnswerType();

        // NOT_GET and HAS_IDEA_BUT_NOT_SAID_YET map straight to an icon. TRIED_TO_ANSWER is split
        // by answer type into ok, bad or ng. An unlisted status or answer type keeps the layout's
        // default image.
        switch (status) {
            case NOT_GET:
                icon.setImageResource(R.drawable.event_word_icon_non);
                break;
            case HAS_IDEA_BUT_NOT_SAID_YET:
                icon.setImageResource(R.drawable.event_word_icon_tell);
                break;
            case TRIED_TO_ANSWER:
                switch (answerType) {
                    case RIGHT_ANSWER:
                        icon.setImageResource(R.drawable.event_word_icon_ok);
                        break;
                    case BAD_IDEA:
                        icon.setImageResource(R.drawable.event_word_icon_bad);
                        break;
                    case NOT_MAKE_SENSE:
                        icon.setImageResource(R.drawable.event_word_icon_ng);
                        break;
                }
                break;
        }
    }

    private void eventAnswerScenarioPlay() {

        // The checks run in this order, so if the home-coming flag is set and the device is also
        // offline, only the home-coming message (with an empty title) is shown.
        if ((mData.settingFlagInfo().getFlag("flag_home_coming"))) {
            /// flag_home_coming が立っている間はシナリオ再生不可
            notPlayScenarioErrorDialog("",
                    getString(R.string.event_answer_error_dialog_message));
        } else if (!mData.mbIsOnline) {
            /// ネットワークに繋がってない
            notPlayScenarioErrorDialog(getString(R.string.network_error_dialog_title),
                    getString(R.string.event_answer_network_error));
        } else if (MonthlyEvent.canMegumiHearAnswerForFree()) {
            // Free hearing leads to the accept scenario; otherwise the no-right scenario is
            // chosen, and both go through finishWithPlayScenario.
            finishWithPlayScenario("event_answer_accept");
        } else {
            finishWithPlayScenario("event_answer_no_right");
        }
    }

    public void notPlayScenarioErrorDialog(String title, String message) {
        // The error dialog has a single OK button with a null handler and is shown under an empty
        // tag.
        AlertDialogFragment.newInstance()
                .setIcon(DialogFragmentBase.Icon.Eureka)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.message_ok), null)
                .show(getFragmentManager(), "");
    }

    @Override
    public void onClick(View v) {
        // Only the conceive button is handled here; every other id falls through to the base
        // menu's handling.
        switch (v.getId()) {
            case R.id.btn_event_conceive:
                eventAnswerScenarioPlay();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
