/*
 * Shows a settings screen where the user picks the menu language, the subtitle language and the
 * OOY locale through three radio groups, and writes each choice into the shared DataManager
 * settings. Settings are saved on pause or destroy only when mbSaveFlag is set. A radio button
 * backed by an unpurchased paid item carries that item's ContentValues as a tag, so selecting it
 * puts the group back on the stored setting and opens a buy dialog whose button starts the
 * IabHelper purchase flow. Inventory and purchase callbacks mark items as purchased and refresh
 * those tags. A 100 ms timer polls a shared alarm flag and switches to the alarm intent when it is
 * set.
 */
package com.velnotra.megumi.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.vending.billing.util.IabHelper;
import com.google.android.vending.billing.util.IabResult;
import com.google.android.vending.billing.util.Inventory;
import com.google.android.vending.billing.util.Purchase;
import com.velnotra.common.Analyze;
import com.velnotra.common.Common;
import com.velnotra.common.DataManager;
import com.velnotra.common.PurchaseInfo;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LanguageMenuActivity extends Activity implements View.OnClickListener {

    /**
     * Application-wide singletons; every setting change and every save goes through mData.
     */
    private DataManager mData = MyApplication.getDataManager();
    private Common mCmn = MyApplication.getCommon();
    /**
     * Fragment tags. LanguageMenuDialog picks a dialog's content by comparing its fragment tag
     * with these, and the wait tags select the progress message in showProgressDialog.
     */
    private final static String BUY_ITEM_DIALOG = "BUY_ITEM_DIALOG";
    private final static String BUY_COMPLETION = "BUY_COMPLETION";
    private final static String NON_ACCOUNT = "NON_ACCOUNT";
    private final static String CHANGE_COSTUME_DIALOG = "CHANGE_COSTUME_DIALOG";
    private final static String NETWORK_ERROR_DIALOG = "NETWORK_ERROR_DIALOG";
    private final static String WAITING_PURCHASE_COMPLETION_DIALOG = "WAITING_PURCHASE_COMPLETION_DIALOG";
    private final static String BUY_RESULT_ITEM_ALREADY_OWNED = "BUY_RESULT_ITEM_ALREADY_OWNED";
    private final static String ITEM_DATA_DIALOG = "ITEM_DATA_DIALOG";
    private final static String SELECTED_TITLE_DIALOG = "SELECTED_TITLE_DIALOG";
    private final static String ITEM_SET_WAIT_DIALOG = "ITEM_SET_WAIT_DIALOG";
    private final static String ITEM_SET_NG_DIALOG = "ITEM_SET_NG_DIALOG";
    private final static String RESTORE_WAIT_DIALOG = "RESTORE_WAIT_DIALOG";
    private final static String RESTORE_TIMEOUT_DIALOG = "RESTORE_TIMEOUT_DIALOG";
    private final static String RESTORE_INFO_DIALOG = "RESTORE_INFO_DIALOG";
    private final static String RESTORE_TRANSACTIONS_DIALOG = "RESTORE_TRANSACTIONS_DIALOG";
    /**
     * Seconds; showProgressDialog multiplies it by 1000, so the restore wait times out after 20000
     * ms.
     */
    private final int TIME_OUT = 20;
    /**
     * Holds the same ContentValues objects as DataManager's other-item list, so the price and name
     * that mGetItemListener puts into an entry also land in that shared object.
     */
    private ArrayList<ContentValues> itemArray = null;
    /**
     * The paid item last picked on a radio button; the buy dialog, sendPurchaseRequest, the
     * purchase listener and buyCompletionMessage all read it.
     */
    private ContentValues selectedItemInfo = null;
    /**
     * onCreate resets it to false; while it is true, each alarm timer tick does nothing.
     */
    private boolean alarmCheckStop = false;

    /**
     * At most one progress dialog is tracked; showProgressDialog replaces it and
     * removeProgressDialog clears it.
     */
    MyProgressDialogFragment mProgressDialog = null;
    /**
     * Dirty flag set by every settings or purchase change and cleared after saveBaseData, so
     * onPause and onDestroy save only when something changed.
     */
    private boolean mbSaveFlag = false;
    private RadioGroup mRadioMenu = null;
    private RadioGroup mRadioSubtitle = null;
    private RadioGroup mRadioOoy = null;
    // アプリ停止を受け取るハンドラーなど
    private Handler alarmHandler = new Handler();
    private Timer alarmTimer = null;

    /**
     * Parallel to mBtn and mBtnBmpPos by index; it must have at least mBtnBmpSum entries, because
     * onCreate reads index i for each button.
     */
    private final LanguageMenuActivity.eBTN_TAG[] mBtnTag = {
            LanguageMenuActivity.eBTN_TAG.BACK_BUTTON
    };
    /**
     * Per-button x and y offsets passed to MakeImageButton, in the same index order as mBtnTag.
     */
    private final short[][] mBtnBmpPos = {
            {265, 30},
    };
    /**
     * The BMP_SUM sentinel's ordinal equals the number of real entries before it, which is 1 here.
     */
    private short mBtnBmpSum = (short) eBTN_BMP_INFO.BMP_SUM.ordinal();
    private ImageButton[] mBtn = new ImageButton[mBtnBmpSum];

    private FrameLayout mMainFrameLayout = null;
    private FrameLayout mFrameLayout = null;
    private final short[][] mBmpPos = {
            {0, 0},
    };
    /**
     * Same sentinel-ordinal count as for buttons, so mBmpPos and the menu_bmp_set array need at
     * least this many entries.
     */
    private int mBmpSum = eBMP_INFO.BMP_SUM.ordinal();
    private ImageView[] mImage = new ImageView[mBmpSum];

    /**
     * Names the progress dialog that the pending mRemoveDialog may close; an empty string means no
     * timeout is armed.
     */
    private String mTimeoutDialogTag = "";
    // progress dialog variables (waiting animation)
    private Handler mHandler = new Handler();
    /**
     * Runs when the restore wait times out. It acts only while the current progress dialog is
     * still showing and both its "tag" argument and the armed tag are RESTORE_WAIT_DIALOG, so a
     * wait that already ended or a different dialog is left alone.
     */
    private Runnable mRemoveDialog = new Runnable() {

        @Override
        public void run() {
            if (mProgressDialog != null &&
                    mProgressDialog.getDialog().isShowing() &&
                    mTimeoutDialogTag.equals(mProgressDialog.getArguments().getString("tag")) &&
                    mTimeoutDialogTag.equals(RESTORE_WAIT_DIALOG)) {
                // Dismisses the dialog and cancels callbacks before the retry-capable timeout
                // dialog opens, and clearing the tag afterwards disarms any later check.
                removeProgressDialog("");
                showDialogFragment(RESTORE_TIMEOUT_DIALOG);
                mTimeoutDialogTag = "";
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //タイトルを非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Common.setUILocale(getApplicationContext());

        // The root frame is null on a fresh instance, so the background image and close button are
        // built once per instance.
        if (mMainFrameLayout == null) {
            //FrameLayoutの作成
            mMainFrameLayout = new FrameLayout(this);
            // Viewの背景を黒にする
            mMainFrameLayout.setBackgroundColor(Color.BLACK);
            setContentView(mMainFrameLayout);
            mFrameLayout = new FrameLayout(this);
            // The design size of 720x1280 is scaled by the screen factors; for example, a width
            // factor of 1.5 gives a frame 1080 pixels wide.
            int baseSizeH = (int) (1280.0F * mCmn.g_fScreenScaleH);
            int baseSizeW = (int) (720.0F * mCmn.g_fScreenScaleW);
            FrameLayout.LayoutParams mainLayoutParam = new FrameLayout.LayoutParams(baseSizeW, baseSizeH);
            mainLayoutParam.gravity = Gravity.CENTER;
            mMainFrameLayout.addView(mFrameLayout, mainLayoutParam);
            TypedArray resAryImage = this.getResources().obtainTypedArray(R.array.menu_bmp_set);
            // Each background ImageView is stretched over the whole frame, drawn from menu_bmp_set
            // at index i.
            for (int i = 0; i < mBmpSum; ++i) {
                ImageView image = mCmn.MakeImageView(this, resAryImage.getResourceId(
                        i, 0), mBmpPos[i][0], mBmpPos[i][1]);
                mImage[i] = image;
                mImage[i].setScaleType(ImageView.ScaleType.FIT_XY);
                mFrameLayout.addView(mImage[i], new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            }

            resAryImage.recycle();
            TypedArray resAry = this.getResources().obtainTypedArray(R.array.menu_button_bmp_set);
            // Each button stores its eBTN_TAG as the view tag so that onClick can dispatch on it.
            for (int i = 0; i < mBtnBmpSum; ++i) {
                // ボタン作成
                mBtn[i] = mCmn.MakeImageButton(this, resAry.getResourceId(
                        i, 0), mBtnBmpPos[i][0], mBtnBmpPos[i][1]);
                mBtn[i].setTag(mBtnTag[i]); // Viewとしての状態にタグ情報を持つ
                mBtn[i].setOnClickListener(this);
                mFrameLayout.addView(mBtn[i]);
            }

            resAry.recycle();
            Drawable close_btn_img = getApplicationContext().getResources().getDrawable(R.drawable.custom_close_button);

            // 閉じるボタンの設定 viewId = 0
            mBtn[0].setBackgroundDrawable(close_btn_img);
            mBtn[0].setFocusable(true);
            mImage[0].setFocusable(false);
        }
        //Viewを読み込み
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.language_menu, null);
        //そのViewの大きさを設定
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(720, 1280);
        layoutParam.gravity = Gravity.CENTER;
        mFrameLayout.addView(view, layoutParam);

        view.setScaleY(mCmn.g_fScreenScaleW);
        view.setScaleX(mCmn.g_fScreenScaleW);
        view.requestLayout();

        mRadioMenu = (RadioGroup) findViewById(R.id.radiogroup_menu);
        int languageSetting = 0;
        // The menu group starts on Japanese only when getUILocale returns the Locale.JAPAN object
        // itself, because the comparison is by reference; any other result checks English.
        Locale locale = Common.getUILocale(this);
        if (Locale.JAPAN != locale) {
            languageSetting = 1;
        }
        if (languageSetting == 0) {
            mRadioMenu.check(R.id.radio_menu_jp);
        } else {
            mRadioMenu.check(R.id.radio_menu_en);
        }
        // Each listener is attached after the initial check, so setting the starting state neither
        // triggers a purchase prompt nor marks the settings dirty.
        mRadioMenu.setOnCheckedChangeListener(menuChangeListener);

        mRadioSubtitle = (RadioGroup) findViewById(R.id.radiogroup_subtitle);
        // Subtitle codes are -1 for none, 0 for Japanese and 1 for English. Any other stored value
        // is reset to -1 and saved at once.
        int setting = mData.getSubtitleSetting();
        if (setting == -1) {
            mRadioSubtitle.check(R.id.radio_subtitle_non);
        } else if (setting == 0) {
            mRadioSubtitle.check(R.id.radio_subtitle_jp);
        } else if (setting == 1) {
            mRadioSubtitle.check(R.id.radio_subtitle_en);
        } else {
            mData.settingParameterInfo().setParam("subtitle_setting", -1);
            mData.saveBaseData(this);
            mRadioSubtitle.check(R.id.radio_subtitle_non);
        }
        mRadioSubtitle.setOnCheckedChangeListener(subtitleChangeListener);

        mRadioOoy = (RadioGroup) findViewById(R.id.radiogroup_ooy);
        // An OOY value of 0 means Japanese; every other value shows English.
        setting = mData.getOOYLocaleSetting();
        if (setting == 0) {
            mRadioOoy.check(R.id.radio_ooy_jp);
        } else {
            mRadioOoy.check(R.id.radio_ooy_en);
        }
        mRadioOoy.setOnCheckedChangeListener(ooyChangeListener);


        RadioButton enMenu = (RadioButton) findViewById(R.id.radio_menu_en);
        RadioButton enSub = (RadioButton) findViewById(R.id.radio_subtitle_en);
        RadioButton enOoy = (RadioButton) findViewById(R.id.radio_ooy_en);
        // The English options stay in the layout but are hidden, so the user cannot select them
        // here.
        enMenu.setVisibility(View.GONE);
        enSub.setVisibility(View.GONE);
        enOoy.setVisibility(View.GONE);

        // Flags are reset before the items are tagged, so buying stays disabled until an inventory
        // query succeeds.
        mbSaveFlag = false;
        mBillingItemSetup = false;
        alarmCheckStop = false;
        setItemList();
        updataItemView();
    }

    /**
     * 課金アイテムのリスト作成
     */
    private void setItemList() {

        // Rebuilds itemArray from DataManager's other-item list, dropping any previous list first.
        if (itemArray != null) {
            itemArray.clear();
            itemArray = null;
        }
        ArrayList<ContentValues> itemList = this.mData.getOtherItemList().data;
        itemArray = new ArrayList<ContentValues>();
        for (ContentValues cv : itemList) {
            itemArray.add(cv);
        }
    }

    /**
     * 課金アイテムビューの更新
     */
    private void updataItemView() {


        // For each item that has a product ID key, finds the radio button whose id resource name
        // is the item's "|タグ|" value. An id of 0 means the layout has no such button, and the item
        // is skipped.
        Resources res = getResources();
        boolean soldOut;
        for (ContentValues cv : itemArray) {
            if (!cv.containsKey("|プロダクトID|")) continue;
            int viewID = res.getIdentifier(cv.getAsString("|タグ|"), "id", getPackageName());
            if (viewID != 0) {
                soldOut = this.getItemPurchase(cv);
                RadioButton radioBtn = (RadioButton) findViewById(viewID);
                updateItem(radioBtn, cv, soldOut);
            }
        }
        return;
    }

    /**
     * An unpurchased item gets its ContentValues as the tag and a translucent black background
     * (alpha 80 of 255). A purchased item loses the tag and turns transparent, which lets the
     * change listeners apply it freely.
     */
    private void updateItem(RadioButton radioBtn, ContentValues cv, boolean soldOut) {
        if (!soldOut) {
            radioBtn.setTag(R.string.tag_item_information, cv);
            radioBtn.setBackgroundColor(Color.argb(80, 0, 0, 0));
        } else {
            radioBtn.setTag(R.string.tag_item_information, null);
            radioBtn.setBackgroundColor(Color.argb(0, 0, 0, 0));
        }
    }

    /**
     * For menu-language changes, a tagged and unpurchased selection puts the group back on the
     * button for the current UI locale ID and opens the buy dialog. The setChecked call fires this
     * listener again for that button, which reapplies the current locale and sets mbSaveFlag.
     */
    private RadioGroup.OnCheckedChangeListener menuChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            RadioButton selectedItem = (RadioButton) findViewById(checkedId);
            Object tagInfo = selectedItem.getTag(R.string.tag_item_information);

            if (tagInfo != null && tagInfo instanceof ContentValues) {
                selectedItemInfo = (ContentValues) tagInfo;

                boolean itemPurchase = getItemPurchase(selectedItemInfo);
                if (!itemPurchase) {
                    RadioButton button = null;
                    int setting = Common.getUILocaleID(getApplicationContext());
                    if (setting == 0) {
                        button = (RadioButton) findViewById(R.id.radio_menu_jp);
                        button.setChecked(true);
                    } else {
                        button = (RadioButton) findViewById(R.id.radio_menu_en);
                        button.setChecked(true);
                    }
                    showDialogFragment(BUY_ITEM_DIALOG);
                    return;
                }
            }
            // Reached for untagged or purchased buttons; it applies the locale and marks the
            // settings dirty.
            switch (checkedId) {
                case R.id.radio_menu_jp:
                    Common.setUILocale(getApplicationContext(), Locale.JAPAN, true);
                    mbSaveFlag = true;
                    break;
                case R.id.radio_menu_en:
                    Common.setUILocale(getApplicationContext(), Locale.US, true);
                    mbSaveFlag = true;
                    break;
            }
        }
    };

    /**
     * Same gate as the menu listener, except the revert goes to the stored subtitle code (-1, 0 or
     * anything else meaning English) and the accepted choice is written as subtitle_setting.
     */
    private RadioGroup.OnCheckedChangeListener subtitleChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            RadioButton selectedItem = (RadioButton) findViewById(checkedId);
            Object tagInfo = selectedItem.getTag(R.string.tag_item_information);

            if (tagInfo != null && tagInfo instanceof ContentValues) {
                selectedItemInfo = (ContentValues) tagInfo;
                boolean itemPurchase = getItemPurchase(selectedItemInfo);
                if (!itemPurchase) {
                    RadioButton button = null;
                    int setting = mData.getSubtitleSetting();
                    if (setting == -1) {
                        button = (RadioButton) findViewById(R.id.radio_subtitle_non);
                        button.setChecked(true);
                    } else if (setting == 0) {
                        button = (RadioButton) findViewById(R.id.radio_subtitle_jp);
                        button.setChecked(true);
                    } else {
                        button = (RadioButton) findViewById(R.id.radio_subtitle_en);
                        button.setChecked(true);
                    }
                    showDialogFragment(BUY_ITEM_DIALOG);
                    return;
                }
            }
            switch (checkedId) {
                case R.id.radio_subtitle_non:
                    mData.settingParameterInfo().setParam("subtitle_setting", -1);
                    mbSaveFlag = true;
                    break;
                case R.id.radio_subtitle_jp:
                    mData.settingParameterInfo().setParam("subtitle_setting", 0);
                    mbSaveFlag = true;
                    break;
                case R.id.radio_subtitle_en:
                    mData.settingParameterInfo().setParam("subtitle_setting", 1);
                    mbSaveFlag = true;
                    break;
            }
        }
    };

    /**
     * Same gate again; the revert follows the stored OOY code (0 Japanese, else English) and the
     * accepted choice is written as ooy_locale_setting, 0 or 1.
     */
    private RadioGroup.OnCheckedChangeListener ooyChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            RadioButton selectedItem = (RadioButton) findViewById(checkedId);
            Object tagInfo = selectedItem.getTag(R.string.tag_item_information);

            if (tagInfo != null && tagInfo instanceof ContentValues) {
                selectedItemInfo = (ContentValues) tagInfo;
                boolean itemPurchase = getItemPurchase(selectedItemInfo);
                if (!itemPurchase) {
                    RadioButton button = null;
                    int setting = mData.getOOYLocaleSetting();
                    if (setting == 0) {
                        button = (RadioButton) findViewById(R.id.radio_ooy_jp);
                        button.setChecked(true);
                    } else {
                        button = (RadioButton) findViewById(R.id.radio_ooy_en);
                        button.setChecked(true);
                    }
                    showDialogFragment(BUY_ITEM_DIALOG);
                    return;
                }
            }
            switch (checkedId) {
                case R.id.radio_ooy_jp:
                    mData.settingParameterInfo().setParam("ooy_locale_setting", 0);
                    mbSaveFlag = true;
                    break;
                case R.id.radio_ooy_en:
                    mData.settingParameterInfo().setParam("ooy_locale_setting", 1);
                    mbSaveFlag = true;
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        // Only views with an eBTN_TAG dispatch; the back button finishes the activity, and onPause
        // then saves pending changes.
        LanguageMenuActivity.eBTN_TAG eBtnTag = (LanguageMenuActivity.eBTN_TAG) v.getTag();
        if (eBtnTag != null) {
            switch (eBtnTag) {
                case BACK_BUTTON:
                    this.finish();
                    break;
            }
        }
    }

    public static void exit() {
    }

    @Override
    protected void onResume() {
        // Alarm polling starts on every resume and is stopped in onPause.
        super.onResume();
        if (!Common.isFreeEdition && Common.isNetworkConnected(getApplicationContext())) {
        }
        AlarmCheckStart();
    }

    @Override
    protected void onPause() {
        // The timer stops before saving, so a tick cannot finish the activity during the save.
        AlarmCheckEnd();
        if (mbSaveFlag) {
            mData.saveBaseData(this);
            mbSaveFlag = false;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Saves before cleanup, because settings changed after the last onPause would otherwise be
        // lost.
        if (mbSaveFlag) {
            mData.saveBaseData(this);
            mbSaveFlag = false;
        }
        super.onDestroy();

        // Clears image drawables and the view tree, then billing, the progress dialog and the item
        // list.
        for (int i = 0; i < mBtnBmpSum; ++i) {
            if (mBtn[i] != null) {
                mBtn[i].setImageDrawable(null);
            }
        }
        for (short i = 0; i < mBmpSum; ++i) {
            if (mImage[i] != null) {
                mImage[i].setImageDrawable(null);
            }
        }

        Common.cleanupView(mMainFrameLayout);
        mFrameLayout = null;
        mMainFrameLayout = null;
        if (!Common.isFreeEdition) {
            tearDownBilling();
        }
        removeProgressDialog("");
        mProgressDialog = null;
        if (itemArray != null) {
            itemArray.clear();
            itemArray = null;
        }
    }

    /**
     * 引数のデータが購入済みか調べる
     *
     * @param purchaseData 購入対象データ
     * @return true 購入済み
     */
    private boolean getItemPurchase(ContentValues purchaseData) {

        // 無料版の場合はすべて購入済み扱いとする
        if (Common.isFreeEdition) {
            return true;
        }

        PurchaseInfo purchasedItem = MyApplication.getSaveDataManager().getPurchasedItem();
        if (purchaseData.getAsString("|プロダクトID|").equals("")) {
            // 0円アイテムである場合は購入済み扱いにする
            return true;
        } else {
            return purchasedItem.isPurchased(purchaseData.getAsString("|アイテム名|"));
        }
    }

    /**
     * 引数のプロダクトIDのデータを購入済みにする
     *
     * @param productID 購入対象データ
     */
    private void setItemPurchase(String productID) {

        // 購入されたデータを購入済みにしておく。
        PurchaseInfo purchasedItem = MyApplication.getSaveDataManager().getPurchasedItem();
        String selectedItemName = MyApplication.getDataManager().otherProductIDToItemName(productID);
        if (purchasedItem.hasItem(selectedItemName)) {
            purchasedItem.setNumPurchased(selectedItemName, 1);
        } else {
            purchasedItem.addItem(selectedItemName, 1);
        }
        mbSaveFlag = true;
    }

    /**
     * Set to true only after mGetItemListener finishes without error; while it is false, the buy
     * dialog offers no buy button.
     */
    private boolean mBillingItemSetup = false;

    private IabHelper mBillingHelper;

    /**
     * Reuses the helper when the item setup has completed. Otherwise it disposes any old helper
     * and builds a new one from the stored key, and a missing key throws IllegalStateException.
     */
    private void setupBilling() {
        if (mBillingItemSetup) {
            if (mBillingHelper != null)
                return;
        } else if (mBillingHelper != null) {
            mBillingHelper.dispose();
            mBillingHelper = null;
        }
        String key = getPublicKey(this);
        if (key == null) throw new IllegalStateException();
        mBillingHelper = new IabHelper(this, key);

    }

    @Nullable
    private String getPublicKey(Context context) {
        //scr(スクランブルファイル解除)実行
        byte[] en = Analyze.readScrambleData(context, "item/key_scr", getPackageName().hashCode());
        String key = null;
        if (en == null) {
            key = null;
        } else {
            try {
                key = new String(en, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return key;
    }


    /**
     * Handles the item-detail query. On failure it closes the wait dialog and requests the NG
     * dialog. On success it marks owned products as purchased and stores the localized price and
     * title in each matching item under resource-string keys, which setBuyDialogView reads later.
     */
    private IabHelper.QueryInventoryFinishedListener mGetItemListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                removeProgressDialog(ITEM_SET_WAIT_DIALOG);
                showDialogFragment(ITEM_SET_NG_DIALOG);
            } else {
                try {
                    for (int i = 0; i < itemArray.size(); i++) {
                        String pID = itemArray.get(i).getAsString("|プロダクトID|");
                        // Only non-empty IDs that the store returned details for are touched, so
                        // free items keep no price key and show the placeholder price.
                        if (!pID.equals("") && inventory.hasDetails(pID)) {
                            boolean soldOut = inventory.hasPurchase(pID);
                            if (soldOut) {
                                setItemPurchase(pID);
                            }
                            String price = inventory.getSkuDetails(pID).getPrice();
                            String name = inventory.getSkuDetails(pID).getTitle();
                            inventory.getSkuDetails(pID).getDescription();
                            itemArray.get(i).put(getString(R.string.purchase_json_price), price);
                            itemArray.get(i).put(getString(R.string.purchase_json_name), name);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    removeProgressDialog(ITEM_SET_WAIT_DIALOG);
                    showDialogFragment(ITEM_SET_NG_DIALOG);
                    return;
                }
                updataItemView();
                removeProgressDialog(ITEM_SET_WAIT_DIALOG);
                mBillingItemSetup = true;

            }

        }
    };
    /**
     * Restore result. The wait dialog is removed first, which also cancels the pending timeout,
     * and a failure returns silently. Every owned product is recorded as purchased, and the tags
     * are refreshed.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            removeProgressDialog(RESTORE_WAIT_DIALOG);

            if (result.isFailure()) {
                return;
            }

            String productId;
            boolean soldOut;
            for (int i = 0; i < itemArray.size(); i++) {
                productId = itemArray.get(i).getAsString("|プロダクトID|");
                soldOut = inventory.hasPurchase(productId);
                if (soldOut) {
                    setItemPurchase(productId);
                }
            }
            updataItemView();
        }
    };


    /**
     * Passed as the extra data string of launchPurchaseFlow.
     */
    private final String EXTRA_CODE_PURCHASE_PREMIUM = "velnotra_megumi_function";

    /**
     * Collects the non-empty product IDs and asks the helper for their details as well as
     * purchases; mGetItemListener handles the answer.
     */
    private void getInventory() {
        List<String> additionalSkuList = new ArrayList<String>();
        for (int i = 0; i < itemArray.size(); i++) {
            ContentValues object = itemArray.get(i);
            if (!object.getAsString("|プロダクトID|").equals("")) {
                additionalSkuList.add(object.getAsString("|プロダクトID|"));
            }
        }

        mBillingHelper.queryInventoryAsync(true, additionalSkuList, mGetItemListener);
    }

    /**
     * Shows the restore wait dialog, which arms the 20-second timeout, then queries purchases. If
     * the query throws, the dialog and timeout are removed. RESTORE_TIMEOUT_DIALOG's retry button
     * calls back into this method.
     */
    private void restore() {
        if (mBillingHelper == null) return;

        try {
            showProgressDialog(RESTORE_WAIT_DIALOG);
            mBillingHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (Exception e) {
            removeProgressDialog(RESTORE_WAIT_DIALOG);
        }
    }


    /**
     * Request code shared by launchPurchaseFlow and the check in onActivityResult.
     */
    private final int REQUEST_CODE_PURCHASE_PREMIUM = 10001;

    /**
     * Called from the buy dialog. With a network connection it shows the purchase wait dialog and
     * launches the flow for selectedItemInfo's product ID; otherwise it shows the network error
     * dialog. It returns false on every path.
     */
    private boolean sendPurchaseRequest() {
        if (Common.isNetworkConnected(getApplicationContext())) {
            showProgressDialog(WAITING_PURCHASE_COMPLETION_DIALOG);
            try {
                String productID = selectedItemInfo.getAsString("|プロダクトID|");
                requestBilling(productID);
            } catch (Exception e) {
                removeProgressDialog(WAITING_PURCHASE_COMPLETION_DIALOG);
            }
        } else {
            showDialogFragment(NETWORK_ERROR_DIALOG);
        }

        return false;
    }

    protected void requestBilling(String productId) {
        mBillingHelper.launchPurchaseFlow(this, productId, REQUEST_CODE_PURCHASE_PREMIUM,
                mPurchaseFinishedListener, EXTRA_CODE_PURCHASE_PREMIUM);
    }

    //Purchase完了した時にメッセージ出したり
    //購入完了したのでViewの更新を入れたりする
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    if (result.isFailure()) {
                        int resID = result.getResponse();
                        removeProgressDialog(WAITING_PURCHASE_COMPLETION_DIALOG);
                        if (resID == 7) {
                            showDialogFragment(BUY_RESULT_ITEM_ALREADY_OWNED);
                        }
                        return;
                    }

                    // 購入した項目と選択した項目が一致しているか判定
                    if (purchase.getSku().equals(selectedItemInfo.getAsString("|プロダクトID|"))) {
                        removeProgressDialog(WAITING_PURCHASE_COMPLETION_DIALOG);
                        setItemPurchase(purchase.getSku());
                        showDialogFragment(BUY_COMPLETION);
                        updataItemView();
                    }

                }
            };


    private void tearDownBilling() {

        if (mBillingHelper != null) {

            mBillingHelper.dispose();
        }

        mBillingHelper = null;
    }


    /**
     * The helper gets first chance at the result. The purchase wait dialog is then closed for this
     * request code whatever the outcome, which also covers a cancelled flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }


        if (requestCode == REQUEST_CODE_PURCHASE_PREMIUM) {
            removeProgressDialog(WAITING_PURCHASE_COMPLETION_DIALOG);
        }
    }

    /**
     * Picks the message by tag, and only the restore wait arms the timeout. Any dialog already
     * shown is dismissed first, so at most one is tracked, and mRemoveDialog later checks the
     * "tag" argument passed to newInstance.
     */
    protected void showProgressDialog(String tag) {
        String message = "";
        if (WAITING_PURCHASE_COMPLETION_DIALOG.equals(tag)) {
            message = getString(R.string.purchase_wait_message);
        } else if (RESTORE_WAIT_DIALOG.equals(tag)) {
            message = getString(R.string.restore_wait_message);
            setTimeout(RESTORE_WAIT_DIALOG, TIME_OUT * 1000);
        } else if (ITEM_SET_WAIT_DIALOG.equals(tag)) {
            message = getString(R.string.purchase_itemlist_wait_message);
        }

        if (mProgressDialog != null && mProgressDialog.getDialog() != null) {

            mProgressDialog.getDialog().dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = MyProgressDialogFragment.newInstance(tag, "", message);
        mProgressDialog.show(getFragmentManager(), "progress");
    }

    /**
     * The tag argument is ignored: whatever progress dialog is current gets dismissed, and any
     * pending timeout is cancelled.
     */
    protected void removeProgressDialog(String tag) {
        if (mProgressDialog != null) {
            mHandler.removeCallbacks(mRemoveDialog);
            if (mProgressDialog.getDialog() != null)
                mProgressDialog.getDialog().dismiss();
            mProgressDialog = null;
        }
    }


    /**
     * Creates a new LanguageMenuDialog each time; the tag alone decides which dialog it builds.
     */
    protected void showDialogFragment(String tag) {
        FragmentManager manager = getFragmentManager();
        LanguageMenuDialog dialog = new LanguageMenuDialog();
        dialog.show(manager, tag);
    }

    /**
     * 引数のコンテンツインスタンスから、購入完了メッセージを取得する
     */
    private String buyCompletionMessage(ContentValues selectedItemInfo) {
        if (selectedItemInfo == null) {
            return null;
        }

        String s = getString(R.string.purchase_other_bayinfo);
        return String.format(s, selectedItemInfo.getAsString(getString(R.string.purchase_item_name)));
    }

    /**
     * Replaces any pending timeout, so only the latest tag and delay apply; for example, the 20000
     * ms restore wait.
     */
    public void setTimeout(String tag, long timeout) {
        mTimeoutDialogTag = tag;
        mHandler.removeCallbacks(mRemoveDialog);
        mHandler.postDelayed(mRemoveDialog, timeout);
    }

    /**
     * プリミアムサービス・その他アイテム購入ダイアログの設定
     */
    private void setBuyDialogView(ContentValues cv, View dialogView) {

        if (cv == null) {
            return;
        }
        // 値の取り出し

        TextView name = (TextView) dialogView.findViewById(R.id.d_text_costume_name);
        TextView text = (TextView) dialogView.findViewById(R.id.d_text_costume_text);
        TextView price = (TextView) dialogView.findViewById(R.id.d_text_costume_price);
        String priseText = new String();

        if (cv.containsKey(getString(R.string.purchase_json_price))) {
            priseText = cv.getAsString(getString(R.string.purchase_json_price));
        } else {
            priseText = getString(R.string.purchase_price_non);
        }

        name.setText(cv.getAsString(getString(R.string.item_data_show_name)));
        if (cv.containsKey(getString(R.string.purchase_json_description))) {
            text.setText(cv.getAsString(getString(R.string.purchase_json_description)));
        } else {
            if (Common.getUILocaleID(getApplicationContext()) != 0) {
                if (cv.getAsString("|解放条件アイテム|").equals("英語対応セット")) {
                    String message = getString(R.string.en_subtitle_purchase_info_1)
                            + getString(R.string.en_subtitle_purchase_info_2)
                            + getString(R.string.en_subtitle_purchase_info_3)
                            + getString(R.string.en_subtitle_purchase_info_4);
                    text.setText(message);
                } else {
                    text.setText(cv.getAsString(getString(R.string.item_data_show_description)));
                }
            } else {
                text.setText(cv.getAsString(getString(R.string.item_data_show_description)));
            }
        }

        price.setText(priseText);

    }

    /**
     * アプリ停止を検出するための　Timerなど
     */
    private void AlarmCheckStart() {
        if (alarmTimer != null) {
            AlarmCheckEnd();
        }
        alarmTimer = new Timer(true);
        alarmTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                alarmHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (!alarmCheckStop) {
                            if (mCmn.mbAlarmFlag && !isFinishing()) {
                                finish();
                                startActivity(mCmn.mAlarmIntent);
                            }
                        }
                    }
                });
            }
        }, 100, 100);
    }

    /**
     * Cancels the timer and drops it so that AlarmCheckStart creates a fresh one.
     */
    private void AlarmCheckEnd() {
        alarmTimer.cancel();
        alarmTimer = null;
    }

    /**
     * A static nested fragment that reaches its activity through getActivity and builds its dialog
     * from the fragment tag. Tags without a branch produce a null dialog.
     */
    public static class LanguageMenuDialog extends DialogFragmentBase {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final LanguageMenuActivity owner = (LanguageMenuActivity) getActivity();
            DialogFragmentBase.MyAlertDialog adb = new DialogFragmentBase.MyAlertDialog(getActivity());
            Dialog dialog = null;
            if (BUY_ITEM_DIALOG.equals(getTag())) {

                //テキスト情報セット
                LayoutInflater inflater = LayoutInflater.from(getActivity());

                final View dialogView = inflater.inflate(R.layout.other_menu_dialog, null);
                owner.setBuyDialogView(owner.selectedItemInfo, dialogView);
                adb.setView(dialogView);
                adb.setPositiveButton(R.string.message_close, null);
                // The buy button exists only after the inventory query succeeded, because the
                // purchase flow relies on that setup.
                if (owner.mBillingItemSetup) {
                    adb.setNegativeButton(R.string.costume_item_buy, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            owner.sendPurchaseRequest();

                        }
                    });
                }
                dialog = adb.create();
            } else if (BUY_COMPLETION.equals(getTag())) {
                // Shows the completion text for the item in selectedItemInfo, which the purchase
                // listener confirmed.
                dialog = adb.setMessage(owner.buyCompletionMessage(owner.selectedItemInfo))
                        .setPositiveButton(R.string.message_positive, null)
                        .create();
            } else if (NON_ACCOUNT.equals(getTag())) {
                dialog = adb.setTitle(R.string.network_error_dialog_title)
                        .setMessage(R.string.account_error_dialog_message)
                        .setPositiveButton(R.string.message_ok, null)
                        .create();
            } else if (NETWORK_ERROR_DIALOG.equals(getTag())) {
                dialog = adb.setTitle(R.string.network_error_dialog_title)
                        .setMessage(R.string.network_error_dialog_message)
                        .setPositiveButton(R.string.message_ok, null)
                        .create();

            } else if (RESTORE_TIMEOUT_DIALOG.equals(getTag())) {
                // The retry button calls restore again, which shows a new wait dialog and arms a
                // new timeout; the negative button just closes.
                dialog = adb.setMessage(getString(R.string.restore_timeout_message))
                        .setPositiveButton(R.string.restore_timeout_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                owner.restore();
                            }
                        })
                        .setNegativeButton(R.string.restore_timeout_end, null)
                        .create();
            }
            return dialog;
        }
    }

    /**
     * The BMP_SUM entry is a count sentinel: its ordinal sizes mImage, so new images go before it.
     */
    enum eBMP_INFO {

        BG,
        BMP_SUM,
    }

    /**
     * The same sentinel pattern sizes mBtn; each new button needs matching entries in mBtnTag,
     * mBtnBmpPos and menu_button_bmp_set.
     */
    private enum eBTN_BMP_INFO {

        BTN_BACK,
        BMP_SUM,
    }

    /**
     * View tags for buttons, read back in onClick.
     */
    private enum eBTN_TAG {

        BACK_BUTTON,
    }
}
