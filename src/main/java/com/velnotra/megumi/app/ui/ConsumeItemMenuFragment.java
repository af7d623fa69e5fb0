/*
 * Shows a paged grid of consumable items, six per page, built from the page descriptors in mData
 * and the fetched item list, and lets the user open a detail dialog to use or buy an item. When
 * the activity is created it requests all items if the network is up; each resume sets up Google
 * Play in-app billing, queries the inventory for the items' product IDs, copies store prices into
 * the items, redraws the grid and marks billing as ready. Using and buying run through an
 * ItemConsumer, whose EventListener callbacks drive the progress, result and error dialogs, the
 * effect movies and event selection. The nested DialogFragments reach back to this fragment
 * through their target fragment to read the selected item and the selected event id it holds.
 */
package com.velnotra.megumi.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.vending.billing.util.IabHelper;
import com.google.android.vending.billing.util.IabResult;
import com.google.android.vending.billing.util.Inventory;
import com.google.android.vending.billing.util.Purchase;
import com.google.android.vending.billing.util.SkuDetails;
import com.zenvito.lagclient.DbgLog;
import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.EventItemInfo;
import com.zenvito.lagclient.event.EventStatus;
import com.zenvito.lagclient.event.ItemType;
import com.zenvito.lagclient.event.MonthlyEventInfo;
import com.velnotra.common.Analyze;
import com.velnotra.common.Common;
import com.velnotra.common.DataManager;
import com.velnotra.event.EffectMovieFragment;
import com.velnotra.event.EffectMovieSurfacePlayer;
import com.velnotra.event.MonthlyEvent;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.item.GachaItemConsumer;
import com.velnotra.megumi.app.item.ItemConsumer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * メニュー画面の、アイテム使用(消費)する場合のメニューフラグメント
 */
public class ConsumeItemMenuFragment extends ItemMenuBase {

    /** 指定されたアイテムダイアログを開く */
    public static final String ARG_KEY_OPEN_DIALOG = "open_dialog";

    /**
     * Tags for showProgressDialog, which maps each one to a message string; a tag not among these
     * gives an empty message.
     */
    private static final String ITEM_SET_WAIT_DIALOG = "ITEM_SET_WAIT_DIALOG";
    private static final String RESTORE_WAIT_DIALOG = "RESTORE_WAIT_DIALOG";
    private static final String SERVER_COMMUNICATION = "SERVER_COMMUNICATION";
    private static final String WAITING_PURCHASE_COMPLETION_DIALOG = "WAITING_PURCHASE_COMPLETION_DIALOG";

    /**
     * メニュー表示時に開くアイテムの種類
     */
    ItemType mOpenItem = ItemType.NONE;
    /**
     * The progress dialog now on screen, or null; showProgressDialog removes the old one before
     * storing a new one, and removeProgressDialog clears this field.
     */
    MyProgressDialogFragment mProgressDialog = null;

    /**
     * Message from a successful use, held while the effect movie plays, handed to the result
     * dialog when the movie finishes, then set back to null.
     */
    private String mItemConsumeMessage;

    /**
     * 全アイテムの取得が完了したときに呼び出されるリスナ
     */
    private final DataAccessManager.ItemResultListener mGetAllListener =
            new DataAccessManager.ItemResultListener() {
                // Refreshes the page count first, then redraws the grid, because updateItemView
                // reads the page count through getShowPage.
                @Override
                public void onAccess(int result)
                {
                    // List取得成功
                    ConsumeItemMenuFragment.this.mItemList = mItemList;

                    // アイテム個数のディレイロードが完了した状態で View に反映させる
                    // (応答の前に画面から外れていたら、描く View はない)
                    setItemList();
                    // updateItemView looks up the grid through getActivity(), so it runs only
                    // while the fragment is attached.
                    if (isAdded()) {
                        updateItemView();
                    }
                }
            };


    /**
     * ユーザがゲーム内で使用可能なアイテムアイコンをタップしたときに呼び出される
     * OnClickListener。詳細を表示する。
     */
    private final View.OnClickListener mConsumeItemClickListener = new View.OnClickListener() {
        // Reads the ItemConsumer that updateConsumeItemView stored as a tag on the tapped view;
        // views without such a tag are ignored.
        @Override
        public void onClick(View v)
        {
            final Object tag = v.getTag(R.string.tag_item_information);
            if(tag == null || !(tag instanceof ItemConsumer))
            {
                return;
            }
            mSelectedItem = (ItemConsumer)tag;
            // A coming-soon item still becomes the selection but gets no detail dialog; its
            // opening voice still plays unless mData.mbIsOdekakeMode is set.
            if(!mSelectedItem.isComingSoon())
            {
                ItemInformationDialogFragment.show(ConsumeItemMenuFragment.this);
            }

            // お出かけモードのときは鳴らさない
            if (!mData.mbIsOdekakeMode) {
                playItemOpenVoice(mSelectedItem.getVoicePath(),
                        mSelectedItem.getNameByLocale());
            }
        }
    };

    /**
     * Event id chosen in the event select dialog. GachaResultDialog reads it to find the event
     * title, and the TAG_DIALOG_GO_FAMIRES branch of the simple dialog reads it to select the
     * event.
     */
    private int mSelectedEventId;
    /**
     * Item the user last tapped, or the one opened from ARG_KEY_OPEN_DIALOG. The nested dialogs
     * read it through getSelectedItem, and onDestroy clears it.
     */
    @Nullable
    private ItemConsumer mSelectedItem;
    
    /**
     * Receives callbacks from ItemConsumer during use and purchase, and turns each step into a
     * dialog, a progress indicator or a grid refresh.
     */
    private final ItemConsumer.EventListener mEventListener = new ItemConsumer.EventListener() {
        @Override
        public void onNetWorkNotConnectedError()
        {
            showSimpleDialog(SimpleDialogKind.NetworkError);
        }

        @Override
        public void onBeginProgress()
        {
            // The progress dialog opened here stays up until onEndProgress or
            // onIabConsumeIncomplete removes it.
            showProgressDialog(WAITING_PURCHASE_COMPLETION_DIALOG);
        }

        @Override
        public void onEndProgress()
        {
            removeProgressDialog();
        }

        // The progress dialog is removed first so that only the retry dialog remains; pressing its
        // positive button calls beginIabConsume again.
        @Override
        public void onIabConsumeIncomplete()
        {
            removeProgressDialog();
            showSimpleDialog(SimpleDialogKind.ConsumeIncomplete);
        }

        // Redraws the grid before the dialog so the owned counts include the purchase; the dialog
        // text comes from mSelectedItem.getPurchaseCompletionMessage.
        @Override
        public void onPurchaseSuccess()
        {
            updateItemView();
            showSimpleDialog(SimpleDialogKind.PurchaseComplete);
        }

        // A cancel by the user and any other failure get separate messages.
        @Override
        public void onPurchaseFail(boolean becauseCanceled)
        {
            if(becauseCanceled)
            {
                showSimpleDialog(SimpleDialogKind.PurchaseCanceled);
            }
            else
            {
                showSimpleDialog(SimpleDialogKind.PurchaseFailed);
            }
        }

        @Override
        public void onCannotUseItemError(String reason)
        {
            cannotUseItemErrorDialog(reason);
        }

        @Override
        public void onRequireEventSelect(String message)
        {
            // The event list dialog shows only the events that are in the thinking state; choosing
            // one calls doUse on the selected item.
            EventSelectDialogFragment.show(ConsumeItemMenuFragment.this, message);
        }

        @Override
        public void onUseDoneSuccess(String message, EffectMovieSurfacePlayer.Kind kind)
        {
            // The grid is refreshed first so the count drops; the result dialog appears only after
            // the effect movie finishes.
            updateItemView();
            itemConsumedSuccessfully(message, kind);
        }

        @Override
        public void onUseDoneError(String reason)
        {
            SimpleDialogFragment.show(ConsumeItemMenuFragment.this, "UseDoneError",
                    getString(R.string.consume_item_used_error),
                    reason,
                    getString(R.string.message_ok),
                    null);
        }

        @Override
        public void onReturnToMain(int eventId)
        {
            // The user's answer is handled by SimpleDialogFragment under the tag
            // TAG_DIALOG_GO_FAMIRES.
            showGoFamiresDialog(eventId);
        }
    };
    
    /**
     * Chooses the result dialog by effect kind. Lovely and ComeDown get a plain OK dialog; any
     * other kind gets the gacha result dialog, which casts mSelectedItem to GachaItemConsumer.
     */
    private final EffectMovieFragment.OnEffectFinishedListener mOnEffectFinishedListener
            = new EffectMovieFragment.OnEffectFinishedListener() {
        @Override
        public void onEffectFinished(EffectMovieSurfacePlayer.Kind kind)
        {
            // For example, if the kind is ComeDown, the held message goes to showItemUsedDialog,
            // and the message field is then cleared.
            if(kind == EffectMovieSurfacePlayer.Kind.Lovely ||
                    kind == EffectMovieSurfacePlayer.Kind.ComeDown)
            {
                showItemUsedDialog(mItemConsumeMessage);
            }
            else
            {
                showGachaResultDialog(mItemConsumeMessage);
            }
            mItemConsumeMessage = null;
        }
    };

    /**
     * 消費待ちのアイテムを保持するキュー。
     */
    private final LinkedList<EventItemInfo> mConsumeQueue = new LinkedList<>();

    
    /**
     * Kinds passed to showSimpleDialog. Each kind's name is appended to "SimpleDialog_" to form
     * the dialog tag, so the click handler can tell which dialog was answered.
     */
    private enum SimpleDialogKind
    {
        /** 購入完了時のダイアログ */
        PurchaseComplete,

        /** アカウントが用意されていない時に表示するべきダイアログ */
        NoAccount,

        /** ネットワークが接続されていない時に表示するべきダイアログ */
        NetworkError,

        /** IAB Helper の経由で消費に失敗した時に表示するべきダイアログ */
        ConsumeIncomplete,

        /** 何らかの理由で購入に失敗したときのダイアログ */
        PurchaseFailed,

        /** ユーザがキャンセルしたときのダイアログ */
        PurchaseCanceled,

        /** アイテムのリストを取得できないときのダイアログ */
        CannotGetItemData,

        /** IAB Helper のセットアップに失敗した時に表示するべきダイアログ */
        SetUpError,
    }

    /**
     * 単純にメッセージを表示するダイアログ。
     */
    public static class SimpleDialogFragment extends DialogFragment
    {
        /**
         * ダイアログを表示する。
         * @param tag ダイアログのタグ。ボタン押下時の処理の判別に使う
         */
        private static void show(@NonNull ConsumeItemMenuFragment target, @NonNull String tag,
                                 @Nullable String title, @Nullable String message,
                                 @Nullable String positive, @Nullable String negative)
        {
            // The texts travel in an argument Bundle, and the menu is set as the target fragment,
            // so the click handler can reach the menu again after the dialog is recreated.
            SimpleDialogFragment f = new SimpleDialogFragment();
            f.setTargetFragment(target, 0);
            final Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            args.putString("positive", positive);
            args.putString("negative", negative);
            f.setArguments(args);
            f.show(target.getFragmentManager(), tag);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Any text that is null is skipped, so a null negative gives a dialog with one button;
            // both buttons share mClickListener.
            final Bundle args = getArguments();
            String title = args.getString("title");
            String message = args.getString("message");
            String positive = args.getString("positive");
            String negative = args.getString("negative");

            final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            if(title != null)
            {
                dialog.setTitle(title);
            }
            if(message != null)
            {
                dialog.setMessage(message);
            }
            if(positive != null)
            {
                dialog.setPositiveButton(positive, mClickListener);
            }
            if(negative != null)
            {
                dialog.setNegativeButton(negative, mClickListener);
            }
            return dialog.create();
        }
            
        /**
         * Acts only on the positive button, choosing the branch by the dialog's tag. A negative
         * press, or a tag not listed, does nothing beyond closing the dialog.
         */
        private final DialogInterface.OnClickListener mClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which)
                    {
                        final ConsumeItemMenuFragment target
                                = (ConsumeItemMenuFragment) getTargetFragment();
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                final String tag = getTag();
                                // An event that has not started yet sends the user to the event
                                // menu by finishing the activity with an "open_menu" extra.
                                if(TAG_DIALOG_EVENT_NOT_STARTED.equals(tag))
                                {
                                    target.finishWithOpenEventMenu();
                                }
                                else if(TAG_DIALOG_TIMED_OUT.equals(tag))
                                {
                                    // 何もしない
                                }
                                else if(TAG_DIALOG_GO_FAMIRES.equals(tag))
                                {
                                    // Stores the chosen event and the selected item id (0 when
                                    // there is no selection) in MonthlyEvent. It then finishes the
                                    // activity with a scenario extra so the caller can start the
                                    // restaurant scenario.
                                    final int eventId = target.mSelectedEventId;
                                    final MonthlyEventInfo event
                                            = PersistentDataManager.findEventById(eventId);
                                    MonthlyEvent.setSelectedEvent(event);
                                    MonthlyEvent.setSelectedItemId
                                            (target.mSelectedItem != null ?
                                                    target.mSelectedItem.getItemId() : 0);

                                    // ゲーム起動で開くシナリオを指定
                                    Intent intent = new Intent();
                                    intent.putExtra("playScenarioID", "event_restaurant");
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }
                                else if(("SimpleDialog_" + SimpleDialogKind.ConsumeIncomplete.name())
                                        .equals(tag))
                                {
                                    // 消費の完了に失敗。直前に購入結果を受けた部分から再度実行。
                                    target.beginIabConsume();
                                }
                                else if(("SimpleDialog_" + SimpleDialogKind.NoAccount.name())
                                        .equals(tag))
                                {
                                    // Billing is unavailable for this account, so confirming the
                                    // dialog leaves the screen.
                                    getActivity().finish();
                                }
                                break;
                        }
                    }
                };
    }



    /**
     * アイテムの詳細を表示するダイアログ
     */
    public static final class ItemInformationDialogFragment extends DialogFragment
    {
        /**
         * アイテム詳細ダイアログを表示する
         */
        private static void show(@NonNull ConsumeItemMenuFragment target)
        {
            // No arguments are passed: the dialog reads the selected item from its target fragment
            // when it is built.
            final ItemInformationDialogFragment f = new ItemInformationDialogFragment();
            f.setTargetFragment(target, 0);
            f.show(target.getFragmentManager(), "ItemInformationDialog");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // With no selected item, nothing is built and null is returned as the dialog.
            final ItemConsumer item = getSelectedItem(getTargetFragment());
            if(item == null)
            {
                return null;
            }
            // The layout is placed in a fixed 720x1280 frame and scaled to the screen by
            // setViewScale.
            final View dialogView = View.inflate(getActivity(), R.layout.consume_menu_dialog, null);
            setViewScale(dialogView);
            setConsumeItemDialogView(dialogView, item);

            dialogView.findViewById(R.id.d_view_title).setOnClickListener(mClickListener);
            dialogView.findViewById(R.id.d_btn_use).setOnClickListener(mClickListener);
            
            // The purchase button gets no listener and is disabled when the item cannot be bought,
            // so a tap on it does nothing.
            if (!item.canPurchase())
            {
                dialogView.findViewById(R.id.d_btn_get_purchase).setEnabled(false);
            }
            else
            {
                dialogView.findViewById(R.id.d_btn_get_purchase).setOnClickListener(mClickListener);
            }

            // The window is stretched to fill the screen, so the scaled 720x1280 view is centred
            // in it.
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog_ItemMenuDialog);
            dialog.setContentView(dialogView);

            // ダイアログの大きさをスクリーンに合わせる。
            if (dialog.getWindow() != null)
            {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            
            return dialog;
        }

        @SuppressLint("SetTextI18n")
        private void setConsumeItemDialogView(View dialogView, ItemConsumer item)
        {
            final ImageView iconView = (ImageView) dialogView.findViewById(R.id.d_image_item);
            iconView.setImageDrawable(item.getPictureDrawable());

            final TextView priceText = (TextView) dialogView.findViewById(R.id.d_text_item_price);
            priceText.setText(item.getPriceText());

            final Button buyButton = (Button) dialogView.findViewById(R.id.d_btn_get_purchase);
            buyButton.setText(item.getPriceText());

            final Button useButton = (Button) dialogView.findViewById(R.id.d_btn_use);
            // The use button is disabled and dimmed to 0.6 alpha when the count is below 1; for
            // example, an owned count of 0 disables it.
            if (item.getNum() < 1)
            {
                useButton.setEnabled(false);
                useButton.setAlpha(0.6f);
            }

            final TextView numText = (TextView) dialogView.findViewById(R.id.d_text_item_own);
            // Passes true here, while the grid cells use getNumText(false).
            numText.setText(item.getNumText(true));

            final TextView nameText = (TextView) dialogView.findViewById(R.id.d_text_item_name);
            nameText.setText(item.getNameByLocale());

            final TextView nameTextSub =
                    (TextView) dialogView.findViewById(R.id.d_item_name);
            nameTextSub.setText(item.getNameByLocale());

            final TextView noText = (TextView) dialogView.findViewById(R.id.d_item_no);
            // For example, an item number of 3 shows as "NO.3".
            noText.setText("NO." + item.getItemNo());

            final TextView descText = (TextView) dialogView.findViewById(R.id.d_text_item_text);
            descText.setText(item.getDescriptionByLocale());
            
            // 無料アイテムのときは購入ボタンは非表示にする
            if(item.isFree())
            {
                dialogView.findViewById(R.id.d_text_or).setVisibility(View.GONE);
                dialogView.findViewById(R.id.d_btn_purchase_root).setVisibility(View.GONE);
            }
        }

        /**
         * Closes the dialog first, then stops the item voice and acts by button id; a tap on the
         * title only closes the dialog.
         */
        private final View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ItemInformationDialogFragment.this.dismiss();
                final ItemConsumer item = getSelectedItem(getTargetFragment());
                if(item != null)
                {
                    ConsumeItemMenuFragment target =
                            (ConsumeItemMenuFragment) getTargetFragment();
                    target.stopItemOpenVoice();
                    switch (v.getId())
                    {
                        // Results of the use arrive later through the menu's mEventListener.
                        case R.id.d_btn_use:
                            // 使用処理開始
                            item.beginUse(getActivity(), target.mEventListener);
                            break;

                        case R.id.d_btn_get_purchase:
                            target.sendPurchaseRequest(item);
                            break;

                        case R.id.d_view_title:
                            break;

                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * ガチャ結果を表示するダイアログ
     */
    public static class GachaResultDialog extends DialogFragment
    {
        /**
         * ガチャ結果ダイアログを表示する
         * @param result ユーザ表示用のメッセージ
         */
        private static void show(@NonNull ConsumeItemMenuFragment target, String result,
                                 boolean isLong)
        {
            // isLong selects the layout: the short one has a one-more button, the long one has an
            // OK button.
            final GachaResultDialog f = new GachaResultDialog();
            f.setTargetFragment(target, 0);
            final Bundle args = new Bundle();
            args.putString("result", result);
            args.putBoolean("is_long", isLong);
            f.setArguments(args);
            f.show(target.getFragmentManager(), "GachaResultDialog");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final Bundle args = getArguments();
            final String result = args.getString("result");
            final boolean isLong = args.getBoolean("is_long");

            // The title is the long theme of the event chosen in the event select dialog; if no
            // event has that id, null is returned and no dialog is built.
            final int eventId = ((ConsumeItemMenuFragment)getTargetFragment()).mSelectedEventId;
            final MonthlyEventInfo event = PersistentDataManager.findEventById(eventId);
            if(event == null)
            {
                return null;
            }

            final String title = event.THEME_LONG_JA;
            final View dialogView;
            if (!isLong)
            {
                dialogView = View.inflate(getActivity(), R.layout.word_window_short, null);
                dialogView.findViewById(R.id.d_background).setOnClickListener(dialogListener);
                dialogView.findViewById(R.id.d_btn_go_game_create).setOnClickListener(dialogListener);

                setViewScale(dialogView);
                setGachaResultWindow(dialogView, title, result);

                // 「もういっかい」は数が 1 つでもあったら表示する
                final Button onemore = (Button)dialogView.findViewById(R.id.d_btn_one_more);
                final ItemConsumer item = getSelectedItem(getTargetFragment());
                // The count is read when the dialog is created, so a count of 0 hides the button.
                if (item != null && item.getNum() > 0)
                {
                    onemore.setOnClickListener(dialogListener);
                }
                else
                {
                    onemore.setVisibility(View.GONE);
                }
            }
            else
            {
                dialogView = View.inflate(getActivity(), R.layout.word_window_long, null);
                dialogView.findViewById(R.id.d_background).setOnClickListener(dialogListener);
                dialogView.findViewById(R.id.d_btn_go_game_create).setOnClickListener(dialogListener);
                dialogView.findViewById(R.id.d_btn_ok).setOnClickListener(dialogListener);

                setViewScale(dialogView);
                setGachaResultWindow(dialogView, title, result);
            }

            Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog_ItemMenuDialog);
            dialog.setContentView(dialogView);

            // ダイアログの大きさをスクリーンに合わせる。
            if (dialog.getWindow() != null)
            {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }

            return dialog;
        }

        /**
         * Starts the typing sound on the shared BGM player each time the dialog resumes; onDismiss
         * stops it.
         */
        @Override
        public void onResume()
        {
            super.onResume();
            Common cmn = MyApplication.getCommon();
            cmn.m_SPBgm.soundPlay(getActivity().getApplicationContext(),
                    "bgm/keyboard_typing.ogg", 1.000f, null, true);
        }

        /**
         * Closes the dialog first. The create button finishes the activity so it opens the event
         * menu, and "one more" starts another use of the same selected item through the same
         * listener.
         */
        View.OnClickListener dialogListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GachaResultDialog.this.dismiss();
                final ConsumeItemMenuFragment target
                        = (ConsumeItemMenuFragment) getTargetFragment();
                switch (v.getId())
                {
                    case R.id.d_btn_go_game_create:
                        target.finishWithOpenEventMenu();
                        break;

                    case R.id.d_btn_one_more:
                        final ItemConsumer item = getSelectedItem(getTargetFragment());
                        if(item != null)
                        {
                            item.beginUse(getActivity(), target.mEventListener);
                        }
                        break;

                    case R.id.d_btn_ok:
                    default:
                        break;
                }
            }
        };

        public void setGachaResultWindow(View view, String title, String message)
        {
            final TextView titleView = (TextView)view.findViewById(R.id.d_text_event_chapter_theme);
            titleView.setText(title);

            final TextView wordListView = (TextView)view.findViewById(R.id.d_text_event_word_list);
            wordListView.setText(message);
        }

        /**
         * Stops the sound started in onResume, whatever way the dialog was closed.
         */
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            super.onDismiss(dialog);
            Common cmn = MyApplication.getCommon();
            cmn.m_SPBgm.soundStop(false);
        }
    }

    /**
     * アイテム使用時に、イベントチャプター選択画面を表示する。
     */
    public static class EventSelectDialogFragment extends DialogFragment
    {
        /**
         * イベント選択ダイアログを表示する
         * @param title ユーザ表示用のメッセージ
         */
        private static void show(@NonNull ConsumeItemMenuFragment target, String title)
        {
            // The title goes in the arguments, and the event rows are built inside the dialog from
            // MonthlyEvent.getThinkingEvent.
            final EventSelectDialogFragment f = new EventSelectDialogFragment();
            f.setTargetFragment(target, 0);
            final Bundle args = new Bundle();
            args.putString("title", title);
            f.setArguments(args);
            f.show(target.getFragmentManager(), "EventSelectDialog");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final String title = getArguments().getString("title");
            final View dialogView
                    = View.inflate(getActivity(),
                    R.layout.consume_event_chapter_select_dialog, null);
            setViewScale(dialogView);
            setEventChapterSelectDialog(dialogView, title);
            // Tapping the title closes the dialog without starting a use.
            dialogView.findViewById(R.id.d_view_title).setOnClickListener(dialogListener);

            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog_ItemMenuDialog);
            dialog.setContentView(dialogView);

            // ダイアログの大きさをスクリーンに合わせる。
            if (dialog.getWindow() != null)
            {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }

            return dialog;
        }

        private final View.OnClickListener dialogListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.d_view_title:
                        EventSelectDialogFragment.this.dismiss();
                        break;

                    default:
                        break;
                }
            }
        };

        /**
         * Adds one row per event returned by MonthlyEvent.getThinkingEvent. A cleared event is
         * dimmed to 0.5 alpha and gets no click listener, and each row carries its event as a tag
         * for the click handler.
         */
        @SuppressLint("DefaultLocale")
        public void setEventChapterSelectDialog(View view, String title)
        {
            final TextView subTitle = (TextView) view.findViewById(R.id.d_view_subtitle);
            subTitle.setText(title);

            // 思考中のイベントだけを取得
            final ViewGroup holder = (ViewGroup) view.findViewById(R.id.event_chapter_holder);
            // The holder is emptied first so that building the dialog again does not add the rows
            // twice.
            holder.removeAllViews();
            final List<MonthlyEventInfo> eventList = MonthlyEvent.getThinkingEvent();
            for (MonthlyEventInfo event: eventList)
            {
                final View content = View.inflate(getActivity(),
                        R.layout.event_chapter_select_content, null);

                final TextView chapter = (TextView) content.findViewById(R.id.text_event_chpter);
                // For example, an event with EVENT_ID 5 shows as "第5話".
                chapter.setText(String.format("第%d話", event.EVENT_ID));

                final TextView titleText = (TextView) content.findViewById(R.id.text_event_title);
                titleText.setText(event.THEME_SHORT_JA);

                if(event.getStatus() == EventStatus.CLEARED)
                {
                    content.setAlpha(0.5f);
                }
                else
                {
                    content.setOnClickListener(eventSelectDialogListener);
                }
                content.setTag(event);

                holder.addView(content);
            }
        }

        /**
         * Closes the dialog and acts on the status of the tapped row's event: a cleared event is
         * only logged, and an event not yet opened shows the not-started dialog. A thinking event
         * starts the real use for that event.
         */
        View.OnClickListener eventSelectDialogListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EventSelectDialogFragment.this.dismiss();
                final MonthlyEventInfo event = (MonthlyEventInfo)v.getTag();
                final ConsumeItemMenuFragment target
                        = (ConsumeItemMenuFragment)getTargetFragment();
                switch (event.getStatus())
                {
                    case CLEARED:
                        DbgLog.d("クリア済み");
                        break;

                    case NOT_OPENED_YET:
                        // イベントがまだ開始されていない
                        target.showEventNotStartedDialog();
                        break;

                    case THINKING:
                        // 指定されたイベントで実際のアイテム使用手続きを開始する
                        final ItemConsumer item = getSelectedItem(getTargetFragment());
                        if(item != null)
                        {
                            // The event id is stored before doUse so that later callbacks, such as
                            // the gacha result dialog and the restaurant dialog, read this event.
                            target.mSelectedEventId = event.EVENT_ID;
                            item.doUse(getActivity(), event.EVENT_ID);
                        }
                        break;
                }
            }
        };
    }
    

    /**
     * Dialog tags that the SimpleDialogFragment click handler compares with its own tag to choose
     * an action.
     */
    private static final String TAG_DIALOG_TIMED_OUT = "TimedOutDialog";
    private static final String TAG_DIALOG_EVENT_NOT_STARTED = "EventNotStartedDialog";
    private static final String TAG_DIALOG_GO_FAMIRES = "";

    public static ConsumeItemMenuFragment newInstance()
    {
        return new ConsumeItemMenuFragment();
    }
    
    /**
     * Items known to this menu, or null until loaded. Both billing listeners stop early while it
     * is null, and onDestroy clears it.
     */
    @Nullable
    private EventItemInfo.List mItemList;

    /**
     * 販売商品の情報を Google Play Store から取得するために使うクラス
     */
    private IabHelper mBillingHelper;

    /**
     * Inventory from the last successful query; beginIabConsume reads the purchase for the
     * selected item's SKU from it.
     */
    private Inventory mInventory;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only the container is inflated here; updateItemView finds the grid through the activity
        // and fills it.
        return inflater.inflate(R.layout.item_menu_content, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // ARG_KEY_OPEN_DIALOG holds an ItemType constant name. A missing or empty value leaves
        // NONE, and a name not in the enum makes valueOf throw IllegalArgumentException.
        Bundle args = getArguments();
        if(args != null)
        {
            final String openItem = args.getString(ARG_KEY_OPEN_DIALOG, "");
            if(openItem != null && !openItem.isEmpty())
            {
                mOpenItem = ItemType.valueOf(openItem);
            }
        }

        // ネットワーク接続の検出
        if (Common.isNetworkConnected(getActivity().getApplicationContext()))
        {
            // 保有アイテムの取得
            DataAccessManager.requestAllItems(mGetAllListener);
        }
    }

    /**
     * Billing setup runs on every resume while the network is up, and setupBilling returns at once
     * after a completed setup; when offline, a network error dialog is shown instead.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (Common.isNetworkConnected(getActivity()))
        {
            setupBilling();
        }
        else
        {
            showSimpleDialog(SimpleDialogKind.NetworkError);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Releases the billing helper and the progress dialog, and drops the selection and the item
     * list so that nothing from this instance is reused.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        tearDownBilling();
        removeProgressDialog();
        mSelectedItem = null;
        mItemList = null;
    }

    /**
     * The page count is the number of pages in the consume item menu list, or 0 when that list has
     * not been loaded.
     */
    @Override
    public void setItemList()
    {
        int maxPage = 0;
        if(mData.getConsumeItemMenuList() != null)
        {
            maxPage = mData.getConsumeItemMenuList().items.length;
        }
        setMaxPage(maxPage);
    }

    /**
     * Rebuilds the grid for the current page: it clears the grid, resolves the page's six
     * descriptors to items and adds one cell per resolved item. It then opens a pending detail
     * dialog if one was asked for.
     */
    @Override
    public void updateItemView()
    {
        DbgLog.e();
        final GridLayout itemViewListLayout =
                (GridLayout) getActivity().findViewById(R.id.mood_item_holder);
        if(itemViewListLayout == null)
        {
            return;
        }

        // The grid is cleared before the checks below, so a missing list leaves the grid empty
        // rather than stale.
        itemViewListLayout.removeAllViews();

        if (mData.getConsumeItemMenuList() == null)
        {
            DbgLog.d("アイテム表示リストが取得できていません");
            return;
        }
        if (mItemList == null)
        {
            return;
        }
        // getShowPage is 1-based, so page 1 reads items[0]; each page's descriptor array needs at
        // least six entries for the loop below.
        final DataManager.ItemPageDescriptor[] pageDescriptors
                = mData.getConsumeItemMenuList().items[getShowPage() - 1];
        final ArrayList<EventItemInfo> viewItemList =
                new ArrayList<EventItemInfo>();
        // Each descriptor id is looked up in mItemList; an id that is not found stores null in
        // that slot.
        for(int i = 0; i < 6; ++i)
        {
            final DataManager.ItemPageDescriptor descriptor = pageDescriptors[i];
            final EventItemInfo item = mItemList.findItemById(descriptor.id);
            viewItemList.add(item);
        }

        // A null slot falls back to the item with id 0; if that is missing too, the slot is
        // skipped and its grid cell stays empty.
        for(int i = 0; i < viewItemList.size(); ++i)
        {
            EventItemInfo item = viewItemList.get(i);
            if(item == null)
            {
                // 取得できなかったアイテムは ID 0 のアイテムで代用する
                item = mItemList.findItemById(0);
            }
            if(item == null)
            {
                continue;
            }

            // アイテムボタン生成
            final ViewGroup itemView
                    = (ViewGroup) View.inflate(getActivity(), R.layout.row_consume_item, null);

            // アイテム情報をタグに乗せておく
            updateConsumeItemView(itemView,
                    ItemConsumer.newInstance(item, pageDescriptors[i].no));

            // Viewを配置
            final GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Two columns, filled row by row: for example, index 4 goes to row 2, column 0.
            params.rowSpec = GridLayout.spec(i / 2);
            params.columnSpec = GridLayout.spec(i % 2);
            itemViewListLayout.addView(itemView, params);
        }

        // メニュー表示後の指示でアイテムを開く
        if (mOpenItem != ItemType.NONE && mItemList != null)
        {
            for(int i = 0; i < viewItemList.size(); ++i)
            {
                EventItemInfo item = viewItemList.get(i);
                if(item != null && mOpenItem.equals(item.TYPE))
                {
                    mSelectedItem = ItemConsumer.newInstance(item, pageDescriptors[i].no);

                    // A free item with a count of 0 is skipped, and mOpenItem keeps its value for
                    // later redraws.
                    if(mSelectedItem.getNum() > 0 || !mSelectedItem.isFree())
                    {
                        ItemInformationDialogFragment.show(this);
                        mOpenItem = ItemType.NONE;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Stores the item as a tag on the base layout for mConsumeItemClickListener. A coming-soon
     * item hides the price area and leaves the price and count texts unset.
     */
    private void updateConsumeItemView(ViewGroup view, ItemConsumer item)
    {
        final LinearLayout baseLayout = (LinearLayout) view.findViewById(R.id.item_icon_base);
        if (baseLayout != null)
        {
            baseLayout.setClickable(true);
            baseLayout.setTag(R.string.tag_item_information, item);
            baseLayout.setOnClickListener(mConsumeItemClickListener);
        }

        final ImageView itemIcon = (ImageView) view.findViewById(R.id.item_icon);
        if (itemIcon != null)
        {
            itemIcon.setImageDrawable(item.getThumbDrawable());
        }

        final TextView itemName = (TextView) view.findViewById(R.id.item_name);
        if (itemName != null)
        {
            itemName.setText(item.getNameByLocale());
        }

        final TextView itemText = (TextView) view.findViewById(R.id.item_text);
        if (itemText != null)
        {
            itemText.setText(item.getDescriptionByLocale());
        }
        
        final RelativeLayout preview = (RelativeLayout) view.findViewById(R.id.price_view);
        if(preview != null)
        {
            if(item.isComingSoon())
            {
                preview.setVisibility(View.GONE);
            }
            else
            {
                preview.setVisibility(View.VISIBLE);
            }
        }

        if(!item.isComingSoon())
        {
            final TextView itemPrice = (TextView) view.findViewById(R.id.item_price);
            if(itemPrice != null)
            {
                itemPrice.setText(item.getPriceText());
            }

            final TextView itemNum = (TextView) view.findViewById(R.id.item_num);
            if (itemNum != null)
            {
                itemNum.setText(item.getNumText(false));
            }
        }
    }

    /**
     * Returns null when the fragment is null or is not a ConsumeItemMenuFragment.
     */
    @Nullable
    private static ItemConsumer getSelectedItem(Fragment targetFragment)
    {
        return (targetFragment != null && targetFragment instanceof ConsumeItemMenuFragment) ?
                ((ConsumeItemMenuFragment) targetFragment).mSelectedItem : null;
    }

    /**
     * Lays the view out at a fixed 720x1280, centred, then scales both axes by g_fScreenScaleW so
     * the aspect ratio is kept; for example, a scale of 1.5 draws it at 1080x1920.
     */
    private static void setViewScale(View view)
    {
        Common cmn = MyApplication.getCommon();

        FrameLayout.LayoutParams layoutParam =
                new FrameLayout.LayoutParams(720, 1280);
        layoutParam.gravity = Gravity.CENTER;
        view.setLayoutParams(layoutParam);

        view.setScaleY(cmn.g_fScreenScaleW);
        view.setScaleX(cmn.g_fScreenScaleW);

        view.requestLayout();
    }


    /**
     * Removes any progress dialog already shown first, so only one is tracked in mProgressDialog
     * at a time.
     */
    protected void showProgressDialog(String tag)
    {
        DbgLog.e();
        String message = "";
        if(WAITING_PURCHASE_COMPLETION_DIALOG.equals(tag))
        {
            message = getString(R.string.purchase_wait_message);
        }
        else if (RESTORE_WAIT_DIALOG.equals(tag))
        {
            message = getString(R.string.restore_wait_message);
        }
        else if(ITEM_SET_WAIT_DIALOG.equals(tag))
        {
            message = getString(R.string.purchase_itemlist_wait_message);
        }
        else if (SERVER_COMMUNICATION.equals(tag))
        {
            message = getString(R.string.server_communication);
        }
        removeProgressDialog();
        mProgressDialog = MyProgressDialogFragment.newInstance(tag, "", message);
        mProgressDialog.show(getFragmentManager(), "progress");
    }

    /**
     * Dismisses through getDialog only when the dialog exists, then forgets the fragment either
     * way.
     */
    protected void removeProgressDialog()
    {
        DbgLog.e();
        if(mProgressDialog != null)
        {
            if(mProgressDialog.getDialog() != null)
            {
                mProgressDialog.getDialog().dismiss();
            }
            mProgressDialog = null;
        }
    }




    /**
     * A purchase result is offered to the billing helper first; when there is no helper, or the
     * helper does not handle the request code, the default handling runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 決済の結果
        if (mBillingHelper == null)
        {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shown for onCannotUseItemError with the reason as its message; its tag matches no branch in
     * the click handler, so OK only closes it.
     */
    private void cannotUseItemErrorDialog(String reason)
    {
        SimpleDialogFragment.show(this, "CannotUseItemErrorDialog",
                getString(R.string.consume_item_used_error),
                reason,
                getString(R.string.message_ok),
                null);
    }

    /**
     * The message is stored before the movie starts because mOnEffectFinishedListener reads it
     * when playback ends.
     */
    private void itemConsumedSuccessfully(String message, EffectMovieSurfacePlayer.Kind kind)
    {
        // 後で出力するメッセージを格納
        mItemConsumeMessage = message;
        playEffect(kind, mOnEffectFinishedListener);
    }

    private void playEffect(EffectMovieSurfacePlayer.Kind kind,
                            EffectMovieFragment.OnEffectFinishedListener listener)
    {
        // The movie plays in the activity's item_layout_effect_fore container, and the listener
        // chooses the dialog that follows.
        EffectMovieFragment.showAndStart(getActivity(), R.id.item_layout_effect_fore,
                kind, listener, Color.BLACK, 0.9f);
    }

    private void showItemUsedDialog(String message)
    {
        SimpleDialogFragment.show(this, "ItemUsedDialog", null, message,
                getString(R.string.message_ok),
                null);
    }

    private void showGachaResultDialog(String messageAsResult)
    {
        // The cast holds only when the selected item is a GachaItemConsumer; this path is reached
        // for effect kinds other than Lovely and ComeDown.
        GachaResultDialog.show(this, messageAsResult, ((GachaItemConsumer)mSelectedItem).isLong());
    }

    private void showEventNotStartedDialog()
    {
        // Its positive button matches TAG_DIALOG_EVENT_NOT_STARTED in the click handler and sends
        // the user to the event menu.
        SimpleDialogFragment.show(this, TAG_DIALOG_EVENT_NOT_STARTED,
                getString(R.string.consume_item_used_error),
                getString(R.string.event_item_used_not_started),
                getString(R.string.message_to_game_create),
                getString(R.string.message_cancel));
    }

    private void showTimedOutDialog()
    {
        SimpleDialogFragment.show(this, TAG_DIALOG_TIMED_OUT,
                null,
                getString(R.string.restore_timeout_message),
                getString(R.string.restore_timeout_retry),
                getString(R.string.restore_timeout_end));
    }

    private void showGoFamiresDialog(int eventId)
    {
        // The positive answer is handled under TAG_DIALOG_GO_FAMIRES, which reads mSelectedEventId
        // rather than this parameter.
        SimpleDialogFragment.show(this, TAG_DIALOG_GO_FAMIRES,
                null,
                getString(R.string.event_item_used_go_to_restaurant),
                getString(R.string.message_positive),
                getString(R.string.message_negative));
    }

    /**
     * Chooses the texts for each kind and shows them under the tag "SimpleDialog_" plus the kind's
     * name. For example, ConsumeIncomplete becomes "SimpleDialog_ConsumeIncomplete", which the
     * click handler matches to retry the consume.
     */
    private void showSimpleDialog(SimpleDialogKind kind)
    {
        String title, message, positive, negative;
        switch(kind)
        {
            case NoAccount:
                title = getString(R.string.network_error_dialog_title);
                message = getString(R.string.account_error_dialog_message);
                positive = getString(R.string.message_ok);
                negative = null;
                break;
            case NetworkError:
                title = getString(R.string.network_error_dialog_title);
                message = getString(R.string.network_error_dialog_message);
                positive = getString(R.string.message_ok);
                negative = null;
                break;
            case PurchaseCanceled:
                title = null;
                message = getString(R.string.purchase_canceled);
                positive = getString(R.string.message_ok);
                negative = null;
                break;
            case PurchaseFailed:
                title = null;
                message = getString(R.string.purchase_item_not_consumed);
                positive = getString(R.string.message_ok);
                negative = null;
                break;
            // The same message as PurchaseFailed, but with retry and cancel buttons, so the user
            // can run the consume step again.
            case ConsumeIncomplete:
                title = null;
                message = getString(R.string.purchase_item_not_consumed);
                positive = getString(R.string.restore_timeout_retry);
                negative = getString(R.string.message_cancel);
                break;
            case CannotGetItemData:
                title = null;
                message = getString(R.string.purchase_itemlist_ng_message);
                positive = getString(R.string.message_ok);
                negative = null;
                break;
            case PurchaseComplete:
                title = null;
                // With no selected item, the completion message is empty.
                message = mSelectedItem != null ?
                        mSelectedItem.getPurchaseCompletionMessage(getActivity()) : "";
                positive = getString(R.string.alarm_dialog_close);
                negative = null;
                break;
            case SetUpError:
                title = null;
                message = getString(R.string.purchase_item_not_consumed);
                positive = getString(R.string.message_ok);
                negative = null;
                break;
            default:
                return;
        }
        SimpleDialogFragment.show(this, "SimpleDialog_" + kind.name(), title, message,
                positive, negative);
    }
    
    private void queueIabConsume(EventItemInfo item)
    {
        mConsumeQueue.addLast(item);
    }

    /**
     * Looks up the purchase for the selected item's SKU in the last inventory and hands it, with
     * the billing helper, to the item. It needs mInventory and mSelectedItem set, so it must run
     * after an inventory query and a selection.
     */
    private void beginIabConsume()
    {
        final Purchase p = mInventory.getPurchase(mSelectedItem.getSku());
        mSelectedItem.beginIabConsume(mBillingHelper, p, mEventListener);
    }

    private void finishWithOpenEventMenu()
    {
        // イベントメニューを開くよう指定して終了する
        final Intent intent = new Intent();
        // The caller reads the "open_menu" extra set to "event" to open the event menu after this
        // activity finishes.
        intent.putExtra("open_menu", "event");
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * True once the inventory query has finished and prices are set. Until then, each setupBilling
     * call throws away any helper and starts again; after it, a live helper makes setupBilling
     * return at once.
     */
    private boolean mBillingItemSetup = false;
    private void setupBilling()
    {
        // 既に完了しているなら何もしない
        if (mBillingItemSetup)
        {
            // If setup finished but onDestroy already released the helper, the code falls through
            // and builds a new one.
            if(mBillingHelper != null)
            {
                return;
            }
        }
        else
        {
            if (mBillingHelper != null)
            {
                mBillingHelper.dispose();
                mBillingHelper = null;
            }
        }

        // A null key throws IllegalStateException out of onResume, so setup does not start.
        final String publicKey = getPublicKey(getActivity());
        if(publicKey == null)
        {
            // 公開鍵の復号に失敗
            throw new IllegalStateException();
        }

        mBillingHelper = new IabHelper(getActivity(), publicKey);

        // ダイアログを出現させる
        showProgressDialog(ITEM_SET_WAIT_DIALOG);

        // Setup runs asynchronously, and the progress dialog stays up until mSetupFinishedListener
        // or mGetItemListener removes it.
        mBillingHelper.startSetup(mSetupFinishedListener);
    }

    /**
     * Reads "item/key_scr" through Analyze.readScrambleData, passing the hash of the package name,
     * and decodes the bytes as UTF-8. It returns null when the read gives no bytes.
     */
    @Nullable
    private String getPublicKey(Context context)
    {
        String publicKey = null;

        String dirPath = "item/";
        String fileName = "key_scr";

        byte[] b = Analyze.readScrambleData(context, dirPath + fileName,
                getActivity().getPackageName().hashCode());
        if (b == null)
        {
            return null;
        }

        try
        {
            publicKey = new String(b, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            e.printStackTrace();
        }

        return publicKey;
    }
    /**
     * Handles the end of billing setup. A failure closes the progress dialog and shows NoAccount
     * when billing is unavailable, or SetUpError otherwise. On success it queries the inventory
     * for the items' product IDs.
     */
    private final IabHelper.OnIabSetupFinishedListener
            mSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener()
    {
        @Override
        public void onIabSetupFinished(IabResult result)
        {
            if (result.isFailure())
            {
                // Oh noes, there was a problem.
                removeProgressDialog();
                if(result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE)
                {
                    // GooglePlayストアが使えない
                    showSimpleDialog(SimpleDialogKind.NoAccount);
                    return;
                }
                else
                {
                    showSimpleDialog(SimpleDialogKind.SetUpError);
                    return;
                }
            }
            // The ready flag stays false here, so the next resume disposes this helper and runs
            // setup again.
            if(mItemList == null)
            {
                removeProgressDialog();
                return;
            }

            // Gathers the non-empty product IDs so their details and prices can be queried.
            List<String> itemskuList = new ArrayList<String>();
            for(EventItemInfo item : mItemList)
            {
                if(!item.PRODUCT_ID.isEmpty())
                {
                    itemskuList.add(item.PRODUCT_ID);
                }
            }
            // With no product IDs, the query only fetches the purchases already made.
            if(!itemskuList.isEmpty())
            {
                mBillingHelper.queryInventoryAsync(true, itemskuList, mGetItemListener);
            }
            else
            {
                // 購入済みアイテムがあるかどうかだけ
                mBillingHelper.queryInventoryAsync(true, mGetItemListener);
            }

        }
    };


    // Listener that's called when we finish querying the items and subscriptions we own
    private final IabHelper.QueryInventoryFinishedListener mGetItemListener
            = new IabHelper.QueryInventoryFinishedListener()
    {
        // Handles the end of the inventory query. A failure closes the progress dialog and shows
        // CannotGetItemData, leaving the ready flag false so the next resume starts setup over.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            DbgLog.e("2");

            if(result.isFailure())
            {
                removeProgressDialog();
                showSimpleDialog(SimpleDialogKind.CannotGetItemData);
                return;
            }
            mInventory = inventory;
            
            if(mItemList == null)
            {
                removeProgressDialog();
                return;
            }
            // Copies the store price into each item whose product has details; a purchase that has
            // not been consumed is only logged here.
            for(EventItemInfo item : mItemList)
            {
                if(!item.PRODUCT_ID.isEmpty()
                        && inventory.hasDetails(item.PRODUCT_ID))
                {
                    if(inventory.hasPurchase(item.PRODUCT_ID))
                    {
                        DbgLog.d("未消費: id = " + item.PRODUCT_ID);
                    }

                    SkuDetails data = inventory.getSkuDetails(item.PRODUCT_ID);
                    item.setPrice(data.getPrice());                    
                }
            }            
            // The grid is redrawn with the new prices before the progress dialog closes and
            // billing is marked ready.
            updateItemView();
            removeProgressDialog();
            mBillingItemSetup = true;

            // 配布済みアイテムのダイアログを表示する
            ((ItemMenuActivity)getActivity()).showItemDeliveredDialog();
        }
    };

    /**
     * Starts a purchase only when the item's id is found in mItemList; otherwise the request does
     * nothing.
     */
    public void sendPurchaseRequest(ItemConsumer item)
    {
        if(mItemList != null)
        {
            EventItemInfo info = mItemList.findItemById(item.getItemId());
            if(info != null)
            {
                item.beginPurchase(getActivity(), mBillingHelper, mEventListener);
            }
        }
    }

    /**
     * Disposes the helper and nulls it, so later billing results fall through to the default
     * activity-result handling.
     */
    private void tearDownBilling()
    {
        if (mBillingHelper != null)
        {
            mBillingHelper.dispose();
            mBillingHelper = null;
        }
    }
}
