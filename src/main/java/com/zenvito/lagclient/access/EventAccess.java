/*
 * Handles monthly events: reading them from persisted data, changing their status locally and
 * keeping the server in step, with buildTask choosing a chain of Task and WaitTask steps for each
 * Kind. Begin and Finish write the local change first, and the following server step sends the
 * status read back from the persisted events with the stored session ID. Backup sends events 1 to
 * 6 one request at a time, then checks each status the server returns against the local one.
 * Restore copies the server's statuses and cleared dates into the local events, and results reach
 * an EventResultListener through mEventList and mTargetEvent.
 */
package com.zenvito.lagclient.access;

import com.zenvito.lagclient.data.DataBrokenException;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.EventStatus;
import com.zenvito.lagclient.event.MonthlyEventInfo;
import com.zenvito.lagclient.net.ClientManager;
import com.zenvito.lagclient.spec.EventGet;
import com.zenvito.lagclient.spec.EventSet;
import com.zenvito.lagclient.spec.RequestResponse;

import java.util.Calendar;

final class EventAccess {
	
	// ----- static メソッド ----- //
	
	private static boolean hasListener( RequestInfo req )
	{
		return ( ( req.mListener != null ) && ( req.mListener instanceof DataAccessManager.EventResultListener ) );
	}
	
	private static DataAccessManager.EventResultListener getListener( RequestInfo req )
	{
		return ( DataAccessManager.EventResultListener )req.mListener;
	}
	
	/**
	 * Builds an EventSet carrying the event's current local status; returns null when no session
	 * ID is stored or the event is not held locally.
	 */
	private static EventSet makeSingleSetRequest( int eventId )
	{
		EventSet result = null;
		
		if ( PersistentDataManager.hasSessionId() ) {
			
			String sessionId = PersistentDataManager.getSessionId();
			
			MonthlyEventInfo targetEvent = PersistentDataManager.findEventById( eventId );
			if ( targetEvent != null ) {
				
				result = new EventSet(
						DataAccessManager.getAppContext(),
						sessionId,
						eventId,
						targetEvent.getStatus()
						);
				
			}
			
		}
		
		return result;
	}
	
	/**
	 * Copies status and cleared date from each listed event into the matching local event,
	 * skipping IDs not held locally. Succeeds whenever the response has an event list, even an
	 * empty one, and leaves writing to the caller.
	 */
	private static boolean serveGetResponseToLocal( EventGet response )
	{
		boolean succeeded = false;
		
		EventGet.EventListItem[] result = response.getEventList();
		if ( result != null ) {
			
			for ( EventGet.EventListItem each : result ) {
				
				MonthlyEventInfo targetEvent = PersistentDataManager.findEventById( each.getEventId() );
				if ( targetEvent != null ) {
					targetEvent.setStatus( each.getEventStatus() );
					targetEvent.setEventClearedDate( each.getEventClearedDate() );
				}
				
			}
			
			succeeded = true;
		}
		
		return succeeded;
	}
	
	// ----- DataAccessManager 用 I/F の static メソッド ----- //
	
	static Task buildTask( Kind kind, Integer eventId, Calendar date, DataAccessManager.EventResultListener listener )
	{
		// Kinds that need an ID or a date yield null when it is missing. Begin and Finish pair a
		// local change with SetServerSingle for the same ID; Backup starts SetServerAll at event 1
		// and ends with EqualsServer.
		Task root = null;
		
		switch ( kind ) {
		case Init:
			root = new WordAccess.ObtainAllWordsIfNeeded();
			break;
		case GetAll:
			root = new PassList();
			break;
		case GetOne:
			if ( eventId != null ) {
				root = new PassOne( eventId.intValue() );
			}
			break;
		case Begin:
			if ( eventId != null ) {
				int tmp = eventId.intValue();
				root = new BeginEvent( tmp );
				root.mTrue = new SetServerSingle( tmp );
			}
			break;
		case TryAnswerFree:
			if ( date != null ) {
				root = new TryAnswer( date );
			}
			break;
		case Finish:
			if ( eventId != null ) {
				int tmp = eventId.intValue();
				root = new FinishEvent( tmp );
				root.mTrue = new SetServerSingle( tmp );
			}
			break;
		case Backup:
			root = new SetServerAll();
			root.mTrue = new EqualsServer();
			break;
		case Restore:
			root = new GetServerAll();
			break;
		default:
			break;		
		}
		
		if ( root != null ) {
			root.mReq = new Request( kind, listener );
		}
		
		return root;
	}
	
	static int evaluateResult( Task lastTask, boolean lastResult )
	{
		// 0 when the last task succeeded, -1 otherwise.
		return ( ( lastResult )? ( 0 ) : ( -1 ) );
	}
	
	private EventAccess() {}
	
	// ----- メンバクラス ----- //
	
	static enum Kind {
		Init,
		GetAll,
		GetOne,
		Begin,
		TryAnswerFree,
		Finish,
		Backup,
		Restore,
	}
	
	static final class Request extends RequestInfo {
		final Kind mKind;
		
		Request( Kind kind, DataAccessManager.EventResultListener listener )
		{
			super( listener );
			
			mKind = kind;
		}
	}
	
	/**
	 * Hands the whole persisted event list to the listener; fails when none is stored.
	 */
	private static final class PassList extends Task {
		
		@Override boolean exec()
		{
			MonthlyEventInfo.List list = PersistentDataManager.getEventList();
			if ( list == null ) {
				return false;
			}
			
			//結果をつっこんでリスナにお届け
			if ( hasListener( mReq ) ) {
				getListener( mReq ).mEventList = list;
			}
			
			return true;
		}
	}
	
	/**
	 * Hands one event to the listener; fails when the ID is not found.
	 */
	private static final class PassOne extends Task {
		
		//インスタンスフィールド
		private final int mEventId;
		
		private PassOne( int targetEventId )
		{
			mEventId = targetEventId;
		}
		
		@Override boolean exec()
		{
			MonthlyEventInfo targetEvent = PersistentDataManager.findEventById( mEventId );
			if ( targetEvent == null ) {
				return false;
			}
			
			//結果をつっこんでリスナにお届け
			if ( hasListener( mReq ) ) {
				getListener( mReq ).mTargetEvent = targetEvent;
			}
			
			return true;
		}
	}
	
	/**
	 * Marks the event THINKING and writes it; the SetServerSingle chained after it reads the
	 * status back through findEventById, so the server receives THINKING.
	 */
	private static final class BeginEvent extends Task {
		
		//インスタンスフィールド
		private final int mEventId;
		
		private BeginEvent( int targetEventId )
		{
			mEventId = targetEventId;
		}
		
		@Override boolean exec() throws DataBrokenException
		{
			MonthlyEventInfo targetEvent = PersistentDataManager.findEventById( mEventId );
			if ( targetEvent == null ) {
				return false;
			}
			
			//思考中に。
			targetEvent.setStatus( EventStatus.THINKING );
			
			PersistentDataManager.write();
			
			return true;
		}
	}
	
	private static final class TryAnswer extends Task {
		
		//インスタンスフィールド
		private final Calendar mDate;
		
		private TryAnswer( Calendar date )
		{
			mDate = date;
		}
		
		/**
		 * Records the date of the free answer attempt and writes it; only an exception from write
		 * stops it from returning true.
		 */
		@Override boolean exec() throws DataBrokenException
		{
			PersistentDataManager.setDateLastFreeAnswerTried( mDate );
			PersistentDataManager.write();
			return true;
		}
	}
	
	/**
	 * Works like BeginEvent but sets CLEARED, which the chained SetServerSingle then sends.
	 */
	private static final class FinishEvent extends Task {
		
		//インスタンスフィールド
		private final int mEventId;
		
		private FinishEvent( int targetEventId )
		{
			mEventId = targetEventId;
		}
		
		@Override boolean exec() throws DataBrokenException
		{
			MonthlyEventInfo targetEvent = PersistentDataManager.findEventById( mEventId );
			if ( targetEvent == null ) {
				return false;
			}
			
			//クリア済みに。
			targetEvent.setStatus( EventStatus.CLEARED );
			
			PersistentDataManager.write();
			
			return true;
		}
	}

	/**
	 * Sends one event's local status; success is taken from ClientManager's last result and the
	 * response body is not read.
	 */
	private static final class SetServerSingle extends WaitTask {
		
		//インスタンスフィールド
		private final int mEventId;
		
		private SetServerSingle( int eventId )
		{
			mEventId = eventId;
		}

		@Override RequestResponse buildRequest() {
			return makeSingleSetRequest( mEventId );
		}
		
		@Override boolean post( RequestResponse result )
		{
			return ClientManager.isLastResultSuccess();
		}
	}
	
	/**
	 * Sends event statuses one ID per task, starting at 1 through the no-argument constructor, and
	 * post grows the chain as it goes.
	 */
	private static final class SetServerAll extends WaitTask {
		
		//インスタンスフィールド
		private final int mEventId;
		
		private SetServerAll( int eventId )
		{
			mEventId = eventId;
		}
		private SetServerAll()
		{
			mEventId = 1;
		}

		@Override RequestResponse buildRequest() {
			return makeSingleSetRequest( mEventId );
		}
		
		@Override boolean post( RequestResponse result )
		{
			if ( ClientManager.isLastResultSuccess() == false ) {
				return false;
			}
			
			// Each success inserts the next id ahead of the task that follows, so ids 1 to 6 give six
			// requests and the last one hands on to that task. A failed request stops the chain.
			int nextEventId = mEventId + 1;
			// Example: after event 6 succeeds nextEventId is 7, nothing is inserted, and mTrue
			// still holds the task that followed the first SetServerAll, which for Backup is
			// EqualsServer.
			if ( nextEventId <= 6 ) {
				Task next = new SetServerAll( nextEventId );
				next.mTrue = mTrue;
				mTrue = next;
			}
			
			return true;
		}
	}
	
	/**
	 * Asks the server for one event and, on success, applies it locally and writes it.
	 */
	private static final class GetServerSingle extends WaitTask {
		
		//インスタンスフィールド
		private final int mEventId;
		
		private GetServerSingle( int eventId )
		{
			mEventId = eventId;
		}
		
		@Override RequestResponse buildRequest()
		{
			if ( !PersistentDataManager.hasSessionId() ) {
				return null;
			}
			String sessionId = PersistentDataManager.getSessionId();
			
			return new EventGet(
					DataAccessManager.getAppContext(),
					sessionId,
					new int[] { mEventId } //対象のイベントだけを要求する
					);
		}
		
		@Override boolean post( RequestResponse result ) throws DataBrokenException
		{
			if ( ClientManager.isLastResultSuccess() == false ) {
				return false;
			}
			
			boolean succeeded = serveGetResponseToLocal( ( EventGet )result );
			if ( succeeded ) {
				PersistentDataManager.write();
			}
			
			return succeeded;
		}
	}
	
	/**
	 * Asks for events with null in place of an ID array, and applies every returned status and
	 * cleared date locally.
	 */
	private static final class GetServerAll extends WaitTask {
		
		//インスタンスフィールド
		private final boolean mReadOnly;
		
		/**
		 * The no-argument form writes the applied data; with readOnly true the local events change
		 * in memory only.
		 */
		private GetServerAll()
		{
			this( false /*nonReadOnly*/ );
		}
		
		private GetServerAll( boolean readOnly )
		{
			mReadOnly = readOnly;
		}
		
		@Override RequestResponse buildRequest()
		{
			if ( !PersistentDataManager.hasSessionId() ) {
				return null;
			}
			String sessionId = PersistentDataManager.getSessionId();
			
			return new EventGet(
					DataAccessManager.getAppContext(),
					sessionId,
					null
					);
		}
		
		@Override boolean post( RequestResponse result ) throws DataBrokenException
		{
			if ( ClientManager.isLastResultSuccess() == false ) {
				return false;
			}
			
			boolean succeeded = serveGetResponseToLocal( ( EventGet )result );
			
			if ( succeeded ) {
				if ( !mReadOnly ) {
					PersistentDataManager.write();
				}
			}
			
			return succeeded;
		}
	}
	
	/**
	 * Checks a backup: fails if the server lists an event not held locally, or one whose status
	 * differs from the local one. Nothing is written.
	 */
	private static final class EqualsServer extends WaitTask {
		
		@Override RequestResponse buildRequest()
		{
			
			if ( !PersistentDataManager.hasSessionId() ) {
				return null;
			}
			String sessionId = PersistentDataManager.getSessionId();
			
			return new EventGet(
					DataAccessManager.getAppContext(),
					sessionId,
					null
					);
		}
		
		@Override boolean post( RequestResponse result )
		{
			if ( ClientManager.isLastResultSuccess() == false ) {
				return false;
			}
			EventGet response = ( EventGet )result;
			
			EventGet.EventListItem[] list = response.getEventList();
			if ( list == null ) {
				return false;
			}
			
			for ( EventGet.EventListItem each : list ) {
				
				MonthlyEventInfo master = PersistentDataManager.findEventById( each.getEventId() );
				
				if ( ( master == null )
						|| ( each.getEventStatus() != master.getStatus() ) ) {
					return false;
				}
				
			}
			
			return true;
		}
	}
}
