/*
 * Base for consumable items: it wraps one EventItemInfo and runs two flows, purchase and use,
 * reporting each step to an EventListener. A purchase runs the billing flow, consumes the
 * purchase, then records it with the server through DataAccessManager. A use asks the subclass for
 * a blocking reason, then for an event-selection title, then calls doUse, whose outcome comes back
 * through onUseDone or onReturnToMain. Every begin method stores the listener in mListener, which
 * all later callbacks read. newInstance picks the subclass from the item type.
 */
package com.velnotra.megumi.app.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.google.android.vending.billing.util.IabHelper;
import com.google.android.vending.billing.util.IabResult;
import com.google.android.vending.billing.util.Purchase;
import com.zenvito.lagclient.DbgLog;
import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.event.EventItemInfo;
import com.velnotra.common.Common;
import com.velnotra.event.EffectMovieSurfacePlayer;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;

/**
 * (消費型)アイテムの購入・使用可否の確認・使用完了の処理をまとめたクラス
 */
public abstract class ItemConsumer
{
    // 目標
    final EventItemInfo mTarget;
    // 商品番号
    private String mItemNo;
    /**
     * Null until a begin method runs, so onUseDone, onReturnToMain and the billing callbacks
     * depend on a prior begin call.
     */
    private EventListener mListener;
    public interface EventListener
    {
        // 進捗メッセージ開始を要請
        void onBeginProgress();
        // 進捗メッセージ終了を要請
        void onEndProgress();

        // ネットワークに接続できないエラー
        void onNetWorkNotConnectedError();

        // 購入した消費型アイテムのconsumeに未完了エラー発生
        void onIabConsumeIncomplete();
        // 購入完了のみを通知
        void onPurchaseSuccess();
        // 購入に失敗した場合の処理 cancelの場合はtrue
        void onPurchaseFail(boolean is_canceled);

        // 使用できない理由がある場合、その理由を提示
        void onCannotUseItemError(String message);
        // イベントを選択することが必要な場合、イベントを選択することを要請
        void onRequireEventSelect(String title);
        // メイン画面に戻ることを要請
        void onReturnToMain(int event);
        // 使用完了の通知
        void onUseDoneSuccess(String message, EffectMovieSurfacePlayer.Kind kind);
        // 使用エラーの通知
        void onUseDoneError(String message);
    }


    /**
     * 購入完了メッセージを取得
     * @param context コンテキスト
     */
    public String getPurchaseCompletionMessage(Context context)
    {
        String name;
        // Locale ID 0 selects the Japanese name; any other ID uses the English one.
        if (Common.getUILocaleID(context) == 0)
        {
            name = mTarget.NAME_JA;
        }
        else
        {
            name = mTarget.NAME_EN;
        }
        String format = context.getString(R.string.purchase_consume_item_bayinfo);
        return String.format(format, name);
    }


    // ------------------------
    // request
    // ------------------------
    /** 購入を開始する */
    public void beginPurchase(Activity activity, IabHelper iab, EventListener listener)
    {
        boolean is_connected_internet = Common.isNetworkConnected(activity);

        // ネットワークに接続されていない
        if (!is_connected_internet)
        {
            // Without a network the listener is not stored and no progress is started.
            listener.onNetWorkNotConnectedError();
        }
        else
        {
            mListener = listener;
            listener.onBeginProgress();

            // 有料の場合のみ課金フローを開始
            if (!isFree())
            {
                requestBilling(activity, iab, mTarget.PRODUCT_ID);
            }
        }
    }
    /** 使用可否の確認と使用 */
    public void beginUse(Context context, EventListener listener)
    {
        String message;
        String title;

        // A blocking reason always wins: when it is non-null, no event selection is asked for and
        // no listener is kept.
        message = isThereReasonNotAbleToUse(context);
        if (message != null)
        {
            listener.onCannotUseItemError(message);
        }
        else
        {
            title = isNeededEventSelection(context);
            if (title != null)
            {
                mListener = listener;
                // The flow stops here until the chosen event is passed to doUse.
                listener.onRequireEventSelect(title);

            }
            else
            {
                mListener = listener;
                listener.onBeginProgress();
                // Event ID 0 is sent when the item needs no event.
                doUse(context, 0);
            }
        }
    }

    // ------------------------
    // response
    // ------------------------
    void onUseDone(boolean is_success, String message, EffectMovieSurfacePlayer.Kind kind)
    {
        // Progress always ends before the result is reported, on both the success and the error
        // path.
        mListener.onEndProgress();
        if (is_success)
        {
            mListener.onUseDoneSuccess(message, kind);
        }
        else
        {
            mListener.onUseDoneError(message);
        }
    }
    void onReturnToMain(int event)
    {
        mListener.onReturnToMain(event);
    }

    // ------------------------
    // implements
    // ------------------------
    abstract String isNeededEventSelection(Context context);
    /**
     * Returns a message saying why the item cannot be used, or null when it can.
     */
    abstract String isThereReasonNotAbleToUse(Context context);
    /**
     * Every subclass here finishes through onUseDone or onReturnToMain.
     */
    public abstract void doUse(Context context, int eventID);

    // ------------------------
    // イアブ
    // ------------------------
    /** 購入済みアイテムのconsumeを開始する */
    public void beginIabConsume(IabHelper iab, Purchase purchase, EventListener listener)
    {
        mListener = listener;
        listener.onBeginProgress();

        // Consumes a purchase made earlier; on success it joins the same server-record step as a
        // new purchase.
        iab.consumeAsync(purchase, mErrorConsumeFinishedListener);
    }
    public int getItemId()
    {
        return mTarget.ITEM_ID;
    }
    public String getSku()
    {
        return mTarget.PRODUCT_ID;
    }

    public void setItemNo(String index)
    {
        mItemNo = index;
    }
    public String getItemNo()
    {
        return mItemNo;
    }

    /**
     * Request code given to launchPurchaseFlow.
     */
    private static final int REQUEST_CODE_PURCHASE = 10001;
    private IabHelper mIab;
    private String mPayload;

    private final IabHelper.OnConsumeFinishedListener mErrorConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            if (result.isSuccess())
            {
                DataAccessManager.purchaseItem(mTarget.ITEM_ID, mPurchaseListener, true);
            }
            else
            {
                // consumeの失敗を通知
                mListener.onEndProgress();
                mListener.onIabConsumeIncomplete();
            }
        }
    };

    private void requestBilling(Activity activity, IabHelper iab, String productId)
    {
        // The payload stored here goes with the purchase request and is compared with the one on
        // the returned purchase.
        mPayload = "mtXMThWhzBlveDaJXx9senRx";
        mIab = iab;
        // 課金フローを開始
        mIab.launchPurchaseFlow(activity, productId, REQUEST_CODE_PURCHASE, mPurchaseFinishListener, mPayload);
    }

    private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            if (result.isFailure())
            {
                // Both billing fields are cleared before the listener hears of the failure.
                mPayload = null;
                mIab = null;
                // 購入に失敗した場合
                mListener.onEndProgress();
                // Response 7 goes to the consume-incomplete path, -1005 is reported as a cancel,
                // and any other failure as a plain failure.
                if (result.getResponse() == 7)
                {
                    mListener.onEndProgress();
                    mListener.onIabConsumeIncomplete();
                }
                else if (result.getResponse() == -1005)
                {
                    mListener.onPurchaseFail(true);
                }
                else
                {
                    mListener.onPurchaseFail(false);
                }
                return;
            }

            // A payload that differs from the stored one ends the flow as a failure, without
            // consuming the purchase.
            if (!purchase.getDeveloperPayload().equals(mPayload))
            {
                mPayload = null;
                mIab = null;
                mListener.onEndProgress();
                mListener.onPurchaseFail(false);
                DbgLog.d("invalid payload.");
                return;
            }

            mPayload = null;
            // 購入した商品をconsumeする
            if (purchase.getSku().equals(mTarget.PRODUCT_ID))
            {
                mIab.consumeAsync(purchase, mConsumeFinishedListener);
            }
            mIab = null;

        }
    };
    private final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            if (result.isSuccess())
            {
                // After a successful consume, the server is told of the purchase for this item ID.
                DataAccessManager.purchaseItem(mTarget.ITEM_ID, mPurchaseListener, true);
            }
            else
            {
                // consumeの失敗を通知
                mListener.onEndProgress();
                mListener.onIabConsumeIncomplete();
            }
        }
    };
    private final DataAccessManager.ItemResultListener mPurchaseListener = new DataAccessManager.ItemResultListener()
    {
        @Override
        public void onAccess(int result)
        {
            // The result of the server access does not change what the listener is told.
            if (DataAccessManager.isSuccess(result))
            {
                // 購入アクセスに成功した後の処理。
                // 一旦、何もしない。
            }
            // 成否にかかわらず購入完了を通知
            mListener.onEndProgress();
            mListener.onPurchaseSuccess();
        }
    };


    // ------------------------
    // static
    // ------------------------
    /**
     * アイテムタイプごとのインスタンスを生成
     */
    public static ItemConsumer newInstance(@NonNull EventItemInfo info, String itemNo)
    {
        ItemConsumer ret;

        // GACHA, GOKIGEN and FAMIRES map to their subclasses; any other type gets a consumer whose
        // use is always refused and whose doUse does nothing.
        switch (info.TYPE)
        {
            case GACHA:
                ret = new GachaItemConsumer(info);
                break;

            case GOKIGEN:
                ret = new GokigenItemConsumer(info);
                break;

            case FAMIRES:
                ret = new FamiresItemConsumer(info);
                break;

            default:
                ret = new ItemConsumer(info)
                {
                    @Override
                    String isNeededEventSelection(Context context)
                    {
                        return null;
                    }

                    @Override
                    String isThereReasonNotAbleToUse(Context context)
                    {
                        return "利用不可能なアイテム";
                    }

                    @Override
                    public void doUse(Context context, int eventID)
                    {
                    }
                };
        }

        // The item number is stored whatever the type.
        ret.setItemNo(itemNo);
        return ret;
    }

    // ------------------------
    // 外部から利用
    // ------------------------
    public boolean isComingSoon() // 近日公開かどうか
    {
        // An ITEM_ID of 0 marks the item as coming soon.
        return (mTarget.ITEM_ID == 0);
    }
    public boolean isFree()
    {
        return (!mTarget.PURCHASE);
    }
    public int getNum()
    {
        Integer num = mTarget.getNum();
        // A missing count becomes -1.
        return (num == null ? -1 : num);
    }
    public String getNumText(boolean have)
    {
        String ret;

        Integer num = mTarget.getNum();
        if (num != null)
        {
            if (have)
            {
                ret = MyApplication.getContext().getString(R.string.consume_item_have, num);
            }
            else
            {
                ret = MyApplication.getContext().getString(R.string.consume_item_num, num);
            }
        }
        else
        {
            // With no known count, the text falls back to "--", whatever the have flag says.
            ret = "--";
        }

        return ret;
    }

    private Drawable getDrawable(String imagePath)
    {
        // 画像拡張子がある場合は拡張子を除外
        if (imagePath.endsWith(".png") || imagePath.endsWith(".jpg"))
        {
            int index = imagePath.lastIndexOf('.');
            imagePath = imagePath.substring(0, index);
        }

        Context context = MyApplication.getContext();
        Resources resources = context.getResources();
        // Looks up the drawable by name in this app's own package.
        int resource_id = resources.getIdentifier(imagePath, "drawable", context.getPackageName());
        return context.getResources().getDrawable(resource_id);
    }

    public Drawable getThumbDrawable()
    {
        return getDrawable(mTarget.THUMB);
    }
    public Drawable getPictureDrawable()
    {
        return getDrawable(mTarget.PICTURE);
    }
    public String getNameByLocale()
    {
        return (isLocaleJapanese() ? mTarget.NAME_JA : mTarget.NAME_EN);
    }
    public String getDescriptionByLocale()
    {
        return (isLocaleJapanese() ? mTarget.DESC_JA : mTarget.DESC_EN);
    }
    public String getPriceText()
    {
        String ret;

        // A paid item shows the store price when known, otherwise a placeholder that has ￥ only in
        // Japanese; a free item shows FREE.
        if (mTarget.PURCHASE)
        {
            if (mTarget.getPrice() != null)
            {
                ret = mTarget.getPrice();
            }
            else
            {
                ret = (isLocaleJapanese() ? "￥--" : "--");
            }
        }
        else
        {
            ret = "FREE";
        }

        return ret;
    }

    public boolean canPurchase()
    {
        return (!isFree());
    }

    public String getVoicePath()
    {
        return mTarget.VOICE;
    }

    private static boolean isLocaleJapanese()
    {
        // Locale ID 0 means Japanese, the same test as in getPurchaseCompletionMessage.
        return (Common.getUILocaleID(MyApplication.getContext()) == 0);
    }

    ItemConsumer(EventItemInfo item)
    {
        mTarget = item;
    }
}
