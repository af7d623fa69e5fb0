/*
 * Item consumer that asks the server for a paid gacha draw tied to an event the user selects, then
 * turns the answer into a done message. Use needs a network connection and at least one thinking
 * event. doUse stores the event ID in mTargetEventID so the listener can name that event when the
 * ten-draw was already used. The listener builds the text from the drawn entries and picks the
 * effect from whether a right answer was drawn.
 */
package com.velnotra.megumi.app.item;

import android.content.Context;

import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.event.EventItemInfo;
import com.zenvito.lagclient.event.GachaType;
import com.velnotra.common.Common;
import com.velnotra.event.EffectMovieSurfacePlayer;
import com.velnotra.event.MonthlyEvent;
import com.velnotra.megumi.R;

import java.util.Locale;

public class GachaItemConsumer extends ItemConsumer
{
    public boolean isLong()
    {
        // Same threshold as in doUse: a VALUE of 10 or more counts as long.
        return mTarget.VALUE >= 10;
    }

    @Override
    String isThereReasonNotAbleToUse(Context context)
    {
        if (!Common.isNetworkConnected(context)) return context.getString(R.string.network_error_dialog_message);

        if (MonthlyEvent.getThinkingEvent().size() <= 0) return context.getString(R.string.event_item_used_current_thinking_event_error);

        return null;
    }

    @Override
    String isNeededEventSelection(Context context)
    {
        return context.getString(R.string.event_select_dialog_title);
    }

    @Override
    public void doUse(Context context, int eventID)
    {
        mTargetEventID = eventID;
        // A VALUE of 9 sends PAID_3 and a VALUE of 10 sends PAID_10; the selected event and the
        // item ID go with the request.
        DataAccessManager.requestGacha(mTarget.VALUE < 10 ? GachaType.PAID_3 : GachaType.PAID_10
                , eventID, mTarget.ITEM_ID, mGachaListener, null);
    }

    private int mTargetEventID;
    private final DataAccessManager.GachaResultListener mGachaListener = new DataAccessManager.GachaResultListener()
    {
        @Override
        public void onAccess(int result)
        {
            boolean is_success = DataAccessManager.isSuccess(result);
            if (is_success)
            {
                StringBuilder builder = new StringBuilder();
                // Every drawn text ends with a newline, so the draws "A" and "B" give "A\nB\n".
                for (String text : mDraw)
                {
                    builder.append(text).append('\n');
                }
                // A draw that holds the right answer plays the GachaSet effect, otherwise
                // GachaSingle.
                onUseDone(true, builder.toString(), mContainsRightAnswer ? EffectMovieSurfacePlayer.Kind.GachaSet : EffectMovieSurfacePlayer.Kind.GachaSingle);
            }
            else if (result == DataAccessManager.RESULT_GACHA_TEN_ALREADY_DRAWN)
            {
                // Names the event stored in doUse, so event 3 produces a message that starts with
                // 第3話.
                String text = String.format(Locale.US, "第%1$d話では、すでに「栄養ドリンク乱れ打ち」を使用済みです。\nメイン画面の「電球マーク」や\n単品の「栄養ドリンク」を試してみてね！", mTargetEventID);
                onUseDone(false, text, null);
            }
            else
            {
                onUseDone(false, "通信エラー", null);
            }
        }
    };

    GachaItemConsumer(EventItemInfo item)
    {
        super(item);
    }
}
