/*
 * Item consumer that changes the mood through the server by the item's VALUE. A VALUE of zero or
 * more raises the mood and a negative VALUE lowers it. Free items skip the network check, but any
 * item is refused when the mood already sits at the limit it would push toward. doUse keeps the
 * context in mContext until the listener answers. The listener then builds the message, clears the
 * context and reports the result.
 */
package com.velnotra.megumi.app.item;

import android.content.Context;

import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.EventItemInfo;
import com.velnotra.common.Common;
import com.velnotra.event.EffectMovieSurfacePlayer;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.ui.mood.MoodMeter;

class GokigenItemConsumer extends ItemConsumer
{
    @Override
    String isThereReasonNotAbleToUse(Context context)
    {
        // 無料の場合はネットワーク接続の確認を省略する
        return isFree() ? checkIfGokigenApproachToLimit(context)
                : (!Common.isNetworkConnected(context)) ? context.getString(R.string.network_error_dialog_message)
                : checkIfGokigenApproachToLimit(context);
    }

    /**
     * A VALUE of 0 counts as raising, so it is blocked at maximum mood; only negative values are
     * checked against the minimum.
     */
    private String checkIfGokigenApproachToLimit(Context context)
    {
        String ret = null;
        if (mTarget.VALUE >= 0)
        {
            if (MoodMeter.isMoodMax())
            {
                ret = context.getString(R.string.consume_item_used_error_mood_up);
            }
        }
        else
        {
            if (MoodMeter.isMoodMin())
            {
                ret = context.getString(R.string.consume_item_used_error_mood_down);
            }
        }

        return ret;
    }

    @Override
    String isNeededEventSelection(Context context)
    {
        return null;
    }

    private Context mContext;
    private final DataAccessManager.GokigenAccessListener mUseListener = new DataAccessManager.GokigenAccessListener()
    {
        @Override
        public void onAccess(int result)
        {
            boolean is_success = DataAccessManager.isSuccess(result);
            String text;

            if (is_success)
            {
                int gokigen = PersistentDataManager.getGokigen();

                // When a current mood value is present, it is handed to MoodMeter as its old data.
                Integer current_checked = PersistentDataManager.getGokigen();
                if (current_checked != null)
                {
                    MoodMeter.copyToOldData(gokigen);
                }

                // The sign is dropped and the digits are made full width, so a VALUE of -5 shows
                // as ５ in the mood-down text, next to the new mood value.
                String str_abs_val = String.valueOf(Math.abs(mTarget.VALUE));
                str_abs_val = Common.halfWidthNumberToFullWidthNumber(str_abs_val);
                if (mTarget.VALUE >= 0)
                {
                    text = mContext.getString(R.string.consume_item_used_mood_up
                            , str_abs_val, String.valueOf(gokigen));
                }
                else
                {
                    text = mContext.getString(R.string.consume_item_used_mood_down
                            , str_abs_val, String.valueOf(gokigen));
                }
            }
            else
            {
                text = "通信エラー";
            }

            // The context is only needed for the strings above, so it is released before the
            // result goes out.
            mContext = null;

            // The effect depends only on the sign of VALUE and is passed even on failure, where
            // onUseDone does not use it.
            onUseDone(is_success, text, mTarget.VALUE >= 0 ? EffectMovieSurfacePlayer.Kind.Lovely
                    : EffectMovieSurfacePlayer.Kind.ComeDown);
        }
    };

    @Override
    public void doUse(Context context, int eventID)
    {
        mContext = context;
        // Sends the signed VALUE together with MoodMeter's MOOD_MAX and MOOD_MIN and the item ID;
        // the answer arrives in mUseListener.
        DataAccessManager.addGokigen(mTarget.VALUE, MoodMeter.MOOD_MAX, MoodMeter.MOOD_MIN, mTarget.ITEM_ID, true, mUseListener);
    }

    GokigenItemConsumer(EventItemInfo item)
    {
        super(item);
    }
}
