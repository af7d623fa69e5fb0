/*
 * Moves item deliveries between the server, the on-device caches and the persisted data, using
 * task chains that buildTask roots and the tasks extend through mTrue. Ask checks whether the
 * delivery cache is less than 12 hours old, and fetches and merges a fresh delivery list when it
 * is not. Receive picks deliveries of the listed item IDs and reports them to the server. It then
 * applies the accepted ones to item counts and gokigen, and moves them from the delivery cache
 * into the receive-notify cache. SetItemToServer walks the receive-notify cache and queues one
 * server update per waiting item, plus one gokigen update; results reach an ItemDeliveryListener
 * through mHasValidCache and mSomeItemSet.
 */
package com.zenvito.lagclient.access;

import android.content.Context;
import android.util.SparseIntArray;

import com.zenvito.lagclient.cache.CacheReactor;
import com.zenvito.lagclient.cache.ItemDeliveryCache;
import com.zenvito.lagclient.cache.ItemReceiveNotifyCache;
import com.zenvito.lagclient.data.DataBrokenException;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.EventItemInfo;
import com.zenvito.lagclient.event.Ids;
import com.zenvito.lagclient.spec.DeliveryItemGet;
import com.zenvito.lagclient.spec.ReceivedItemNotify;
import com.zenvito.lagclient.spec.RequestResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class DeliveryAccess {
	
	// ----- 定数フィールド ----- //
	
	private static final List< Integer > VALID_ITEM_ID =
			Collections.unmodifiableList( Arrays.asList(
				Ids.ITEM_CAKE_FREE, Ids.ITEM_KUSOGE_FREE, Ids.ITEM_DRINK_3_FREE, Ids.ITEM_DRINK_10_FREE,
				Ids.ITEM_FAMIRES_FREE, Ids.DI_GOKIGEN_INCREASE, Ids.DI_GOKIGEN_DECREASE ) );
	
	// ----- static メソッド ----- //
	
	private static boolean hasListener( RequestInfo req )
	{
		// True only when the request's listener is an ItemDeliveryListener; every getListener call
		// in this class sits behind this check, so its cast does not fail.
		return ( ( req.mListener != null ) && ( req.mListener instanceof DataAccessManager.ItemDeliveryListener ) );
	}
	
	private static DataAccessManager.ItemDeliveryListener getListener( RequestInfo req )
	{
		return ( DataAccessManager.ItemDeliveryListener )req.mListener;
	}
	
	/**
	 * Adds value to the persisted gokigen, treating a missing or negative stored value as 50 and
	 * clamping the sum to 0..160 before storing it. Example: stored 150 plus 20 gives 170, saved
	 * as 160; nothing stored plus -60 gives -10, saved as 0.
	 */
	private static void addGokigen( int value )
	{
		Integer gokigen = PersistentDataManager.getGokigen();
		if ( ( gokigen == null ) || ( gokigen.intValue() < 0 ) )
			gokigen = 50 /*デフォルト値*/;
		
		gokigen = gokigen + value;
		if ( gokigen > 160 )
			gokigen = 160;
		if ( gokigen < 0 )
			gokigen = 0;
		
		PersistentDataManager.setGokigen( gokigen );
	}
	
	// ----- DataAccessManager 用 I/F の static メソッド ----- //
	
	static Task buildTask( Kind kind, DataAccessManager.ItemDeliveryListener listener )
	{
		// Maps a kind to the first task of its chain and attaches a Request holding the kind and
		// listener to that root only; later tasks are linked by the tasks themselves through
		// mTrue. A kind without a case leaves root null and null is returned.
		Task root = null;
		
		switch ( kind ) {
		case Ask:
			//通信が発生する場合もしない場合もあるリクエスト
			root = new CheckCache();
			break;
		case Receive:
			//何も通信が発生しない場合があるリクエスト
			root = new ConsumeItemList();
			break;
		case SetItemToServer:
			//何も通信が発生しない場合があるリクエスト
			root = new SetItemToServer();
			break;
		default:
			break;		
		}
		
		if ( root != null ) {
			root.mReq = new Request( kind, listener );
		}
		
		return root;
	}
	
	/**
	 * 0 when the chain's last task succeeded, -1 otherwise.
	 */
	static int evaluateResult( Task lastTask, boolean lastResult )
	{
		return ( ( lastResult )? ( 0 ) : ( -1 ) );
	}
	
	private DeliveryAccess() {}
	
	// ----- メンバクラス ----- //
	
	static enum Kind {
		Ask,
		Receive,
		SetItemToServer,
	}
	
	/**
	 * Carries the kind next to the listener kept by RequestInfo, so tasks reach the caller's
	 * listener through mReq.
	 */
	static final class Request extends RequestInfo {
		
		//インスタンスフィールド
		final Kind mKind;
		
		Request( Kind kind, DataAccessManager.ItemDeliveryListener listener )
		{
			super( listener );
			
			mKind = kind;
		}
	}
	
	/**
	 * First task for Ask: decides from the delivery cache's last communication time whether a
	 * server fetch must follow it.
	 */
	private static final class CheckCache extends Task {
		
		//インスタンスフィールド
		private boolean mSetNext;
		
		@Override boolean exec()
		{
			
			// mHasValidCache goes to null first, marking the answer as undecided until this task
			// or the fetch it queues settles it.
			if ( hasListener( mReq ) ) {
				getListener( mReq ).mHasValidCache = null;
			}
			
			Context context = DataAccessManager.getAppContext();
			if ( context == null ) {
				if ( hasListener( mReq ) ) {
					getListener( mReq ).mHasValidCache = false;
				}
				return false;
			}
			
			// Reset before read() because the reactor callbacks set it when they queue a fetch; it
			// is checked right after read() returns.
			mSetNext = false;
			
			CacheReactor< ItemDeliveryCache > reactor = new CacheReactor< ItemDeliveryCache >( context ) {
				
				@Override public void onNoCache()
				{
					// No cache at all, so the server fetch is queued as the next task.
					mTrue = new GetItemDeliveryInfoFromServer();
					mSetNext = true;
				}
				
				@Override public void onRead( ItemDeliveryCache result )
				{
					//最終実行日時を取得
					Calendar last = result.getLastCommunicatedDate();
					// A cache without a last communication date is handled like a stale one.
					if ( last == null ) {
						mTrue = new GetItemDeliveryInfoFromServer();
						mSetNext = true;
						return;
					}
					
					//現在の時刻を取得
					Calendar current = Calendar.getInstance();
					
					//経過時間を算出
					long delta = current.getTimeInMillis() - last.getTimeInMillis();
					// toHours truncates, so an age of 11 h 59 min counts as 11 and the cache is
					// kept; from 12 h on the fetch is queued.
					long hours = TimeUnit.MILLISECONDS.toHours( delta );
					
					//で、判断
					if ( ( hours < 0 ) || ( hours >= 12 ) ) {
						// A negative age means the clock is behind the stored time, and that also
						// forces a fetch.
						mTrue = new GetItemDeliveryInfoFromServer();
						mSetNext = true;
					}
				}
				
			};
			reactor.read();
			
			//続きのタスクがなければここで結果を確定させる
			if ( ( mSetNext == false ) && ( hasListener( mReq ) ) ) {
				// Set only when no fetch was queued; otherwise GetItemDeliveryInfoFromServer.post
				// decides the final value.
				getListener( mReq ).mHasValidCache = true;
			}
			
			return true;
		}
	}
	
	/**
	 * Fetches the delivery list for the current session and stores it in the delivery cache,
	 * merged with any cache already there.
	 */
	private static final class GetItemDeliveryInfoFromServer extends WaitTask {
		
		@Override RequestResponse buildRequest()
		{
			// Without a stored session ID no request is built and null is returned.
			if ( !PersistentDataManager.hasSessionId() ) {
				return null;
			}
			String sessionId = PersistentDataManager.getSessionId();
			
			return new DeliveryItemGet(
					DataAccessManager.getAppContext(),
					sessionId );
		}
		
		@Override boolean post( RequestResponse result ) 
		{
			
			Context context = DataAccessManager.getAppContext();
			if ( context == null ) {
				if ( hasListener( mReq ) ) {
					getListener( mReq ).mHasValidCache = false;
				}
				return false;
			}
			
			// Cast to DeliveryItemGet, the type buildRequest creates.
			final DeliveryItemGet outerResult = ( DeliveryItemGet )result;
			
			List< DeliveryItemGet.DeliveryListItem > itemList = outerResult.getItemList();
			if ( itemList == null ) {
				//応答にリストがなければキャッシュは更新せずエラー扱い
				if ( hasListener( mReq ) ) {
					getListener( mReq ).mHasValidCache = false;
				}
				return false;
			}
			
			// With no cache a new one is built from the response; otherwise
			// ItemDeliveryCache.merge combines the stored cache with one built from the response,
			// and the result is written back.
			CacheReactor< ItemDeliveryCache > reactor = new CacheReactor< ItemDeliveryCache >( context ) {
				@Override public void onNoCache()
				{
					write( new ItemDeliveryCache( outerResult ) );
				}
				
				@Override public void onRead( ItemDeliveryCache innerResult )
				{
					write( ItemDeliveryCache.merge( innerResult, new ItemDeliveryCache( outerResult ) ) );
				}
			};
			reactor.read();
			
			// Reached only after the cache write, so true means the cache now reflects this
			// response.
			if ( hasListener( mReq ) ) {
				getListener( mReq ).mHasValidCache = true;
			}
			
			return true;
		}
	}
	
	/**
	 * First task for Receive: collects the delivery IDs of listed items from the delivery cache
	 * and queues NotifyReceptionToServer for them.
	 */
	private static final class ConsumeItemList extends Task {

		//インスタンスフィールド
		private boolean mResult;
		
		@Override boolean exec()
		{
			
			// Fails at once when no item list is persisted, before the cache is read.
			if ( PersistentDataManager.getItemList() == null ) {
				return false;
			}
			
			Context context = DataAccessManager.getAppContext();
			if ( context == null ) {
				return false;
			}
			
			// Stays false when read() finds no cache, so the task then fails.
			mResult = false;
			
			final List< Integer > consumeDeliveryId = new ArrayList< Integer >();
			CacheReactor< ItemDeliveryCache > reactor = new CacheReactor< ItemDeliveryCache >( context ) {
				
				@Override public void onNoCache()
				{
					mResult = false;
				}
				
				@Override public void onRead( ItemDeliveryCache result )
				{
					final List< ItemDeliveryCache.ItemDeliverInfo > list = result.getDeliverList();
					
					for ( ItemDeliveryCache.ItemDeliverInfo elem : list ) {
						if ( VALID_ITEM_ID.contains( elem.getItemId() ) ) {
							consumeDeliveryId.add( new Integer( elem.getDeliveryId() ) );
						}
					}
					
					// With no matching delivery no follow-up is queued, yet the task still
					// succeeds because the cache was read.
					if ( consumeDeliveryId.size() > 0 ) {
						mTrue = new NotifyReceptionToServer( consumeDeliveryId );
					}
					
					mResult = true;
				}
			};
			reactor.read();
			
			return mResult;
		}
	}

	/**
	 * Reports the collected delivery IDs as received and queues ApplyReception for those the
	 * server accepted.
	 */
	private static final class NotifyReceptionToServer extends WaitTask {
		
		//インスタンスフィールド
		private final List< Integer > mDeliveryIds;
		
		private NotifyReceptionToServer( List< Integer > deliveryIds )
		{
			mDeliveryIds = deliveryIds;
		}
		
		@Override RequestResponse buildRequest()
		{
			if ( !PersistentDataManager.hasSessionId() ) {
				return null;
			}
			String sessionId = PersistentDataManager.getSessionId();
			
			return new ReceivedItemNotify(
					DataAccessManager.getAppContext(),
					sessionId,
					mDeliveryIds );
		}
		
		@Override boolean post( RequestResponse result ) 
		{
			
			// Fails only when the response has no result list; an empty list, or one with no
			// accepted entry, returns true with no follow-up task.
			List< ReceivedItemNotify.ResultListItem > resultList = ( ( ReceivedItemNotify )result ).getResultList();
			if ( resultList == null ) {
				return false;
			}
			
			final List< Integer > succeededDeliveryId = new ArrayList< Integer >();
			for ( ReceivedItemNotify.ResultListItem elem : resultList ) {
				//成功もしくは「もう登録済み」だったものだけ処理の対象としておく
				if ( ( elem.getResult() == ReceivedItemNotify.Result.Success )
						|| ( elem.getResult() == ReceivedItemNotify.Result.AlreadyRegistered )
				) {
					Integer refined = new Integer( elem.getDeliveryId() );
					succeededDeliveryId.add( refined );
				}
			}
			
			if ( succeededDeliveryId.size() > 0 ) {
				mTrue = new ApplyReception( succeededDeliveryId );
			}
			
			return true;
		}
	}
	
	/**
	 * Applies accepted deliveries: sums their quantities per item, adds them to persisted item
	 * counts or gokigen, writes the persisted data, then moves the deliveries from the delivery
	 * cache into the receive-notify cache.
	 */
	private static final class ApplyReception extends Task {
		
		//インスタンスフィールド
		private final List< Integer > mSucceededDeliveryId;
		private boolean mResult;
		
		private ApplyReception( List< Integer > id )
		{
			mSucceededDeliveryId = id;
		}
		
		@Override boolean exec() throws DataBrokenException
		{
			Context context = DataAccessManager.getAppContext();
			if ( context == null ) {
				return false;
			}
			
			mResult = false;
			
			// Maps item ID to total quantity over the accepted deliveries. Example: accepted
			// deliveries 7 (item A, 2) and 9 (item A, 3) give A mapped to 5.
			final SparseIntArray normalized = new SparseIntArray();
			
			CacheReactor< ItemDeliveryCache > countReactor = new CacheReactor< ItemDeliveryCache >( context ) {
				@Override public void onNoCache()
				{
					mResult = false;
				}
				
				@Override public void onRead( ItemDeliveryCache result )
				{
					List< ItemDeliveryCache.ItemDeliverInfo > list = result.getDeliverList();
					
					for ( ItemDeliveryCache.ItemDeliverInfo elem : list ) {
						int deliveryId = elem.getDeliveryId();
						if ( mSucceededDeliveryId.contains( new Integer( deliveryId ) ) ) {
							int itemId = elem.getItemId();
							int itemNum = normalized.get( itemId, 0 );
							itemNum += elem.getItemNum();
							normalized.put( itemId, itemNum );
						}
						
						// Becomes true once any entry is read; it stays false when there is no
						// cache or its list is empty.
						mResult = true;
					}
				}
			};
			countReactor.read();
			
			// Without a readable delivery cache nothing is applied and the persisted data is left
			// as it was.
			if ( !mResult ) {
				return false;
			}
			
			//ここから永続データへの反映処理
			EventItemInfo.List itemList = PersistentDataManager.getItemList();
			if ( itemList != null ) {
				// Item counts are changed only between unlock() and lock() on the list.
				itemList.unlock();
				for ( int i = 0; i < normalized.size(); ++i ) {
					
					int itemId = normalized.keyAt( i );
					EventItemInfo item = PersistentDataManager.findItemById( itemId );
					if ( item != null ) {
						
						Integer itemNum = item.getNum();
						// A missing count starts from 0 before the delivered quantity is added.
						if ( itemNum == null ) {
							itemNum = 0;
						}
						itemNum += normalized.valueAt( i );
						item.setNum( itemNum );
					
					}
					else {
						
						// IDs with no persisted item are read as gokigen changes: an increase adds
						// the total, a decrease subtracts it, both clamped by addGokigen; other
						// unknown IDs have no effect.
						if ( itemId == Ids.DI_GOKIGEN_INCREASE ) {
							addGokigen( normalized.valueAt( i ) );
						}
						else if ( itemId == Ids.DI_GOKIGEN_DECREASE ) {
							addGokigen( normalized.valueAt( i ) * -1 );
						}
					
					}
				}
				itemList.lock();
			}
			// The persisted data is written before either cache is changed.
			PersistentDataManager.write();
			
			//キャッシュの変更
			CacheReactor< ItemDeliveryCache > deliveryReactor = new CacheReactor< ItemDeliveryCache >( context ) {
				@Override public void onRead( final ItemDeliveryCache outerResult )
				{
					// ItemReceiveNotifyCache.make is given outerResult while it still holds the
					// accepted deliveries; removeItemFromDeliverList runs only after the notify
					// cache is written.
					CacheReactor< ItemReceiveNotifyCache > notifyReactor = new CacheReactor< ItemReceiveNotifyCache >( context ) {
						// No notify cache yet, so the one made from the accepted deliveries is
						// stored; otherwise it is merged into the stored one.
						@Override public void onNoCache()
						{
							write( ItemReceiveNotifyCache.make( outerResult, mSucceededDeliveryId ) );
						}
						
						@Override public void onRead( ItemReceiveNotifyCache innerResult )
						{
							write( ItemReceiveNotifyCache.merge( innerResult, 
									ItemReceiveNotifyCache.make( outerResult, mSucceededDeliveryId ) ) );
						}
					};
					notifyReactor.read();
					
					// The accepted deliveries leave the delivery cache, and the trimmed cache is
					// then saved.
					outerResult.removeItemFromDeliverList( mSucceededDeliveryId );
					
					write( outerResult );
				}
			};
			// If no delivery cache exists at this point, neither cache is touched and the task
			// still returns true.
			deliveryReactor.read();
			
			return true;
		}
	}
	
	/**
	 * Task for SetItemToServer: reads the receive-notify cache and chains a server update task per
	 * waiting item after itself, followed by one gokigen update.
	 */
	private static final class SetItemToServer extends Task {
		
		//インスタンスフィールド
		private boolean mResult;
		
		@Override boolean exec()
		{
			//結果を未確定にしておく
			if ( hasListener( mReq ) ) {
				getListener( mReq ).mSomeItemSet = null;
			}
			
			Context context = DataAccessManager.getAppContext();
			// Returning here leaves mSomeItemSet null.
			if ( context == null ) {
				return false;
			}
			
			mResult = false;
			
			CacheReactor< ItemReceiveNotifyCache > reactor = new CacheReactor< ItemReceiveNotifyCache >( context ) {
				
				@Override public void onRead( ItemReceiveNotifyCache result )
				{
					List< ItemReceiveNotifyCache.ItemDistributeInfo > distributeList = result.getDistributeList();
					if ( distributeList.size() < 1 ) {
						return;
					}
					
					//タスク連結の末尾
					Task tmpTask = SetItemToServer.this;
					
					//ごきげんの増減を集計しつつ、アイテムごとにサーバー登録タスクを連結
					int gokigenDelta = 0;
					// Entries not in WaitForDistribute are skipped. Gokigen entries are summed and
					// advanced; other entries are advanced only when findItemById knows the item,
					// and otherwise stay waiting for a later run.
					for ( ItemReceiveNotifyCache.ItemDistributeInfo elem : distributeList ) {
						if ( elem.getStatus() != ItemReceiveNotifyCache.ItemDistributeInfo.Status.WaitForDistribute ) {
							continue;
						}
						// mSomeItemSet becomes true once one waiting entry exists, even if that
						// entry is then skipped for lack of a persisted item.
						mResult = true;
						
						int itemId = elem.getItemId();
						// Example: waiting entries increase 5 and decrease 2 give gokigenDelta 3;
						// increase 4 and decrease 4 give 0, so no gokigen task is queued although
						// both entries are advanced.
						if ( ( itemId == Ids.DI_GOKIGEN_INCREASE ) || ( itemId == Ids.DI_GOKIGEN_DECREASE ) ) {
							if ( itemId == Ids.DI_GOKIGEN_INCREASE ) {
								gokigenDelta += elem.getItemNum();
							}
							else {
								gokigenDelta -= elem.getItemNum();
							}
							elem.advanceStatus();
							continue;
						}
						EventItemInfo item = PersistentDataManager.findItemById( itemId );
						if ( item == null ) {
							continue;
						}
						
						// Each new task hangs off the previous one, starting from this task, so
						// the updates run in list order.
						tmpTask.mTrue = new ItemAccess.SetServer( itemId );
						tmpTask = tmpTask.mTrue;
						
						elem.advanceStatus();
					}
					
					//ごきげんをサーバーに登録
					if ( gokigenDelta != 0 ) {
						// Added after every item update, and only when the net gokigen change is
						// not zero.
						tmpTask.mTrue = new GokigenAccess.SetServer( null );
					}
					
					//ここでキャッシュ内容を保存
					write( result );
					
				}
			};
			reactor.read();
			
			//結果をリスナに渡す
			if ( hasListener( mReq ) ) {
				// Still null if the context was missing; false when the cache is absent or holds
				// no waiting entry.
				getListener( mReq ).mSomeItemSet = mResult;
			}
			
			// Succeeds whether or not any task was queued.
			return true;
		}
	}
	
}
