/*
 * Item consumer that checks for a network connection, at least one thinking event and a cleared
 * flag_home_coming flag, then asks for an event selection. It uses no server call of its own:
 * doUse passes the chosen event to the listener so the app returns to the main screen.
 */
package com.velnotra.megumi.app.item;

import android.content.Context;

import com.zenvito.lagclient.event.EventItemInfo;
import com.velnotra.common.Common;
import com.velnotra.event.MonthlyEvent;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;

class FamiresItemConsumer extends ItemConsumer
{
    @Override
    String isThereReasonNotAbleToUse(Context context)
    {
        if (!Common.isNetworkConnected(context)) return context.getString(R.string.network_error_dialog_message);

        // A size of zero or less means there is no thinking event to attach the item to.
        if (MonthlyEvent.getThinkingEvent().size() <= 0) return context.getString(R.string.event_item_used_current_thinking_event_error);

        // めぐみいないよ
        if (MyApplication.getDataManager().settingFlagInfo().getFlag("flag_home_coming"))
        {
            return context.getString(R.string.event_item_used_she_is_not);
        }

        return null;
    }

    @Override
    String isNeededEventSelection(Context context)
    {
        return context.getString(R.string.event_select_dialog_title_famires);
    }

    @Override
    public void doUse(Context context, int eventID)
    {
        // The event ID always comes from the user's choice, because isNeededEventSelection never
        // returns null here.
        onReturnToMain(eventID);
    }

    FamiresItemConsumer(EventItemInfo item)
    {
        super(item);
    }
}
