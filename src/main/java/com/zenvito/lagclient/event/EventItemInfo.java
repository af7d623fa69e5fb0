/*
 * Loads the item table from a JSON asset into EventItemInfo objects that each point back to their
 * owning List. The fixed fields come from the JSON entry, and missing image, voice and product
 * strings become "". The count and price live only in memory. The List's lock flag guards every
 * count change, so callers must unlock() before setNum or consume, which otherwise throw.
 */
package com.zenvito.lagclient.event;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zenvito.lagclient.io.FileReader;

import java.util.ArrayList;

//**************************************************************************************************
// ■アイテム関連
//**************************************************************************************************
/**
 * A consumable item from the item table. The count may change only while the owning list is
 * unlocked; the store price is kept in memory only.
 */
public class EventItemInfo
{
	/**
	 * Item entries are read from this asset on every createList() call.
	 */
	private static final String ITEM_DATA_JSON_PATH = "data/item.json";

	final public int ITEM_ID;
	@NonNull final public ItemType TYPE;
	/**
	 * GACHA: words drawn (3 or 10), GOKIGEN: mood change (may be negative).
	 */
	final public int VALUE;
	final public String NAME_JA;
	final public String NAME_EN;
	final public String DESC_JA;
	final public String DESC_EN;
	/**
	 * Drawable names.
	 */
	@NonNull final public String THUMB;
	@NonNull final public String PICTURE;
	/**
	 * Asset path of the item's voice, "" for none.
	 */
	@NonNull final public String VOICE;
	/**
	 * Store product id, "" for items not sold.
	 */
	@NonNull final public String PRODUCT_ID;
	final public boolean PURCHASE;

	@NonNull private final List mOwner;
	@Nullable private Integer mNum = null;
	@Nullable private String mPrice = null;

	@Keep
	private static class ItemDataJson
	{
		Entry[] item_list;
	}

	/**
	 * The int and boolean fields stay 0 and false for any key the reader leaves unset.
	 */
	@Keep
	private static class Entry
	{
		int item_id;
		String type;
		int value;
		boolean purchase;
		String product_id;
		String name_ja;
		String name_en;
		String desc_ja;
		String desc_en;
		String thumb;
		String picture;
		String voice;
	}

	/**
	 * Counts start unknown (null). A missing file yields an empty list. The list comes back locked.
	 */
	@NonNull
	public static List createList(Context context) {
		List list = new List();
		ItemDataJson dataJson = FileReader.getTypedObjectFromJsonTextInAssets(
					context, ITEM_DATA_JSON_PATH, ItemDataJson.class);
		if ((dataJson != null) && (dataJson.item_list != null)) {
			for (Entry e : dataJson.item_list) {
				// Each item gets the list it is joining as its owner, so its count checks follow
				// this list's lock.
				list.add(new EventItemInfo(e, list));
			}
		}
		// From here on, setNum and consume throw IllegalStateException until unlock() is called.
		list.lock();
		return list;
	}

	public static class List extends ArrayList<EventItemInfo> {
		private boolean mLocked = false;

		@Nullable
		public EventItemInfo findItemById(int itemId) {
			// Linear scan: if two entries share an id, the first one added wins, and an unknown id
			// gives null.
			for (EventItemInfo i : this) {
				if (i.ITEM_ID == itemId) {
					return i;
				}
			}
			return null;
		}

		/**
		 * Counts of the items cannot change until unlock().
		 */
		public void lock() {
			mLocked = true;
		}

		public void unlock() {
			mLocked = false;
		}

		public boolean isLocked() {
			return mLocked;
		}
	}

	private EventItemInfo(Entry entry, @NonNull List owner)
	{
		ITEM_ID = entry.item_id;
		ItemType type = ItemType.NONE;
		if (entry.type != null) {
			try {
				// valueOf is exact and case-sensitive: "GACHA" matches, while "gacha" or "POTION"
				// fall back to NONE.
				type = ItemType.valueOf(entry.type);
			} catch (IllegalArgumentException e) {
				type = ItemType.NONE;
			}
		}
		TYPE = type;
		VALUE = entry.value;
		PURCHASE = entry.purchase;
		PRODUCT_ID = (entry.product_id != null) ? entry.product_id : "";
		// Name and description fields are copied as read and may be null, unlike the image, voice
		// and product strings.
		NAME_JA = entry.name_ja;
		NAME_EN = entry.name_en;
		DESC_JA = entry.desc_ja;
		DESC_EN = entry.desc_en;
		THUMB = (entry.thumb != null) ? entry.thumb : "";
		PICTURE = (entry.picture != null) ? entry.picture : "";
		VOICE = (entry.voice != null) ? entry.voice : "";
		mOwner = owner;
	}

	@Nullable
	public Integer getNum()
	{
		return mNum;
	}

	/**
	 * @throws IllegalStateException while the owning list is locked
	 */
	public void setNum(@Nullable Integer num)
	{
		checkUnlocked();
		mNum = num;
	}

	/**
	 * Uses one: the count goes down by one while it is above zero.
	 *
	 * @throws IllegalStateException while the owning list is locked
	 */
	public void consume()
	{
		checkUnlocked();
		// A null or zero count stays as it is; a count of 2 becomes 1.
		if (mNum != null && mNum > 0) {
			mNum = mNum - 1;
		}
	}

	/**
	 * Store price text, null until the store has been asked.
	 */
	@Nullable
	public String getPrice()
	{
		return mPrice;
	}

	/**
	 * Unlike the count, the price is not guarded by the list lock.
	 */
	public void setPrice(String price)
	{
		mPrice = price;
	}

	private void checkUnlocked()
	{
		if (mOwner.isLocked()) {
			throw new IllegalStateException("item list is locked");
		}
	}
}
