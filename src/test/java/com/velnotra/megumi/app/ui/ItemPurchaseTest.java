/*
 * Opens cake item 10101 from the consumable menu and checks that its buy button is enabled and
 * shows a price placeholder, while its use button is off. After buy is tapped, the store ends the
 * purchase as cancelled. The menu must then show the cancelled message, keep the owned count from
 * before, and leave no fragment tagged progress.
 */
package com.velnotra.megumi.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.velnotra.megumi.R;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.ItemType;

import org.junit.Test;

/**
 * Job 13: buying a paid cake goes to the store, which (unpaid stand-in) ends the purchase as
 * cancelled: the menu says so and the item count stays as it was.
 */
public class ItemPurchaseTest extends MenuTestSupport {

	@Test
	public void purchaseIsRefusedByTheStoreAndNothingChanges() {
		VelnotraMegumiMainActivity main = launch();
		// A known count for item 10201 marks the item data as loaded before the menu opens.
		runUntil(() -> !spoken().isEmpty() && PersistentDataManager.findItemNumById(10201) != null);
		ConsumeItemMenuFragment consume = openConsumables(main, ItemType.GOKIGEN);
		// Read before buying; assertEquals also accepts null on both sides.
		Integer owned = PersistentDataManager.findItemNumById(10101);

		Dialog cake = tapItem(consume, 10101);
		View buy = cake.findViewById(R.id.d_btn_get_purchase);
		assertTrue(buy.isEnabled());
		assertEquals("￥--", ((TextView) buy).getText().toString());   // the store gave no price
		assertFalse(cake.findViewById(R.id.d_btn_use).isEnabled());
		buy.performClick();

		assertEquals("購入をキャンセルしました。", message(consume.getActivity(), "SimpleDialog_PurchaseCanceled"));
		assertEquals(owned, PersistentDataManager.findItemNumById(10101));
		// No fragment tagged progress may remain once the cancel is shown.
		assertNull(consume.getFragmentManager().findFragmentByTag("progress"));
	}
}
