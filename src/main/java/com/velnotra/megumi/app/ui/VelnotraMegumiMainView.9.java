package com.velnotra.megumi.app.ui;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import com.velnotra.common.Common;
import com.velnotra.common.DataManager;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.ui.viewmodel.OoyViewModel;

public class VelnotraMegumiMainView extends LinearLayout implements OoyViewModel.ViewDriver , View.OnClickListener {
    private DataManager mData = MyApplication.getDataManager();
    private ViewGroup mOdekakeScreen = null;



    public static class MainViewDialog extends DialogFragmentBase {

        private VelnotraMegumiMainView owner;

        private DialogInterface.OnDismissListener dismissListener;

        /**
         * The owner is set here only; dialog buttons use it to start scenarios on the main view.
         */
        public static MainViewDialog newInstance(VelnotraMegumiMainView v) {
            MainViewDialog fragment = new MainViewDialog();
            fragment.owner = v;
            return fragment;
        }

        public MainViewDialog setOnDismissListener(DialogInterface.OnDismissListener listener){
            dismissListener = listener;
            return this;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String tag = getTag();
            DialogFragmentBase.MyAlertDialog alertDialogBuilder = new DialogFragmentBase.MyAlertDialog(getActivity());

            // The fragment tag picks the dialog content. Any other tag adds nothing to the builder
            // and leaves cancelability unchanged.
            if ( "UPDATE".equals( tag ) ) {
                alertDialogBuilder
                        .setTitle(R.string.update_title)
                        .setMessage(R.string.update_request_message)
                        .setPositiveButton(R.string.update_request_btn_posi, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // アップデート（ストアを開く）
                                Uri uri = Uri.parse(Common.getAppUri(getActivity().getApplicationContext()));
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                // Request code 2 is sent to the activity, so the store's return
                                // arrives in that activity's onActivityResult, not in this
                                // fragment.
                                getActivity().startActivityForResult(intent, 2);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.update_request_btn_nega, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // あとで
                                dialog.dismiss();
                                DataManager activeData = MyApplication.getDataManager();
                                // The later_update scenario plays only while flag_home_coming is
                                // unset. The cast needs owner from newInstance; a fragment built
                                // another way has a null owner.
                                if( !activeData.settingFlagInfo().getFlag("flag_home_coming")) {
                                    ((VelnotraMegumiMainView)owner).setPlayScenarioID("later_update");
                                }
                            }
                        });
                // Back and outside taps cannot close the dialog, so one of the buttons must be
                // pressed.
                setCancelable( false );
            } else if("UPDATE_REQUIRE".equals( tag )) {
                alertDialogBuilder
                        .setTitle(R.string.update_title)
                        .setMessage(R.string.update_require_message)
                        .setPositiveButton(R.string.update_require_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // アップデート
                                Uri uri = Uri.parse(Common.getAppUri(getActivity().getApplicationContext()));
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                getActivity().startActivityForResult(intent, 2);
                            }
                        });
                setCancelable( false );
            } else if ("OFFLINE".equals(tag)) {
                alertDialogBuilder
                        .setMessage("通信エラーの為、TALKが使用できません。\n電波の良いところでプレイしてください。")
                        .setIcon(R.drawable.dialog_icon_exctramation)
                        .setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DataManager aData = MyApplication.getDataManager();
                                // Outside restaurant mode the OK button only closes the dialog and
                                // plays no scenario.
                                if (aData.settingFlagInfo().getFlag("flag_restaurant_mode")) {
                                    // オフライン
                                    ((VelnotraMegumiMainView) owner).setPlayScenarioID("event_restaurant_no_answer");
                                }
                            }
                        });
                setCancelable( false );
            } else if ("ENGLISH_TUTORIAL_END".equals(tag)) {
                // チュートリアル終了
                String message = "";
                // The four parts are joined with no separator, so any line breaks must already be
                // in the string resources.
                message += getActivity().getString(R.string.en_tutorial_end_info_1);
                message += getActivity().getString(R.string.en_tutorial_end_info_2);
                message += getActivity().getString(R.string.en_tutorial_end_info_3);
                message += getActivity().getString(R.string.en_tutorial_end_info_4);
                alertDialogBuilder
                        .setTitle(R.string.en_tutorial_end_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.message_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 閉じる
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.open_language_menu, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 言語切替
                                Intent intent = new Intent(getActivity(), LanguageMenuActivity.class);
                                getActivity().startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                setCancelable( false );
            }

            return alertDialogBuilder.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The listener runs before the base dismissal, so it still sees the fragment attached.
            if( dismissListener != null ) {
                dismissListener.onDismiss(dialog);
            }
            super.onDismiss(dialog);
        }
    }

    /**
     * Only the animation end matters; once the startup cover hides, the opening script may start.
     */
    private class StartupAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            View startupScreen = findViewById(R.id.startup_screen);
            // A layout without a startup screen skips the hiding and still reaches the script
            // start.
            if (startupScreen != null) {
                // Gone and not clickable, so the startup cover no longer takes touches meant for
                // the main view.
                startupScreen.setVisibility(View.GONE);
                startupScreen.setClickable(false);
            }
            // おでかけ画面表示中以外はスクリプト開始
            if ( mData.settingFlagInfo().getFlag("flag_night_mode") ||
                    !mData.settingFlagInfo().getFlag("flag_odekake_mode") ||
                    !mData.isTutorialEnd() ||
                    mOdekakeScreen.getVisibility() != View.VISIBLE) {
                callStartScript();
            }

        }
    }

    // 起動フラグ
    private enum eSTART_STATUS	{
        START_NON,              // なにもなし
        START_RECEIVER,         // レシーバ起動
        START_ALARM,            // アラーム起動
        START_SNOOZE,           // スヌーズ起動
        START_NOTICE,           // 話しかけ起動
        START_GOING_OUT,        // おでかけ起動
        START_NIGHT_ALARM,      // おやすみ起動
    };
    /**
     * Steps of script interruption handling, from none through error and NG setup and error voice
     * waiting and playing to the end.
     */
    private enum eSCRIPT_INTERRUPT_STATUS {
        INTERRUPT_NON,
        INTERRUPT_ERROR_SET,
        INTERRUPT_NG_SET,
        INTERRUPT_ERROR_VOICE_WAIT,
        INTERRUPT_ERROR_VOICE_PLAY,
        INTERRUPT_END,
    }


    /**
     * Script playback states, from choosing a scenario through playback, selection, requests and
     * waits to the end.
     */
    public enum eSCRIPT_PLAY_STATUS {
        SCRIPT_NON,				    // なにもなし
        SCRIPT_SET_ID,				// シナリオ選択
        SCRIPT_SET,					// シナリオセット
        SCRIPT_VOICE_WAIT,			// 音声待ち
        SCRIPT_PLAY,				// シナリオ再生中
        SCRIPT_SENTENCE_WAIT,
        SCRIPT_SENTENCE_PLAY,
        SCRIPT_SELECT,              // 確認待ち状態
        SCRIPT_OOY_REQUEST,         // リクエスト待ち状態
        SCRIPT_MENU_OPEN,           // メニュー開く
        SCRIPT_CANGE_MODEL,         // モデル替え
        SCRIPT_PLAY_WAIT,			// 再生完了待ち
        SCRIPT_EVENT_WAIT,			// イベント待ち
        SCRIPT_WAIT,				// ホーム画面で待機状態
        SCRIPT_NEXT,				// 次の再生へ
        SCRIPT_END,
        ;

    };

}
