/*
 * Keeps the monthly event state in static fields and drives the event flows through chains of
 * DataAccessManager callbacks. setup has to finish successfully first: it initializes events and
 * words, then loads the event list, then loads the server time. Until all three succeed, the
 * period, selection and answer helpers return INVALID, null or empty results. In most network
 * flows each static listener starts the next request, and the last one either reports to a
 * one-shot listener or sets a scenario ID on the main view. The script hooks at the end turn event
 * script items into scenario IDs and overlay views for the main view's script loop.
 */
package com.velnotra.event;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvito.lagclient.DbgLog;
import com.zenvito.lagclient.Util;
import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.cache.BackupProgressCache;
import com.zenvito.lagclient.cache.CacheIO;
import com.zenvito.lagclient.cache.CacheReactor;
import com.zenvito.lagclient.cache.ItemReceiveNotifyCache;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.DummyItemInfo;
import com.zenvito.lagclient.event.EventItemInfo;
import com.zenvito.lagclient.event.EventPeriod;
import com.zenvito.lagclient.event.EventStatus;
import com.zenvito.lagclient.event.EventWordInfo;
import com.zenvito.lagclient.event.GachaType;
import com.zenvito.lagclient.event.Ids;
import com.zenvito.lagclient.event.MonthlyEventInfo;
import com.zenvito.lagclient.event.WordAnswerType;
import com.velnotra.common.Common;
import com.velnotra.common.DataManager;
import com.velnotra.common.SettingFlagInfo;
import com.velnotra.megumi.VelnotraMegumiMainActivity;
import com.velnotra.megumi.R;
import com.velnotra.megumi.app.MyApplication;
import com.velnotra.megumi.app.controller.OoyController;
import com.velnotra.megumi.app.ui.AlertDialogFragment;
import com.velnotra.megumi.app.ui.DialogFragmentBase;
import com.velnotra.megumi.app.ui.DrawGachaDialog;
import com.velnotra.megumi.app.ui.EventCountDown;
import com.velnotra.megumi.app.ui.EventGamePlayView;
import com.velnotra.megumi.app.ui.EventManualView;
import com.velnotra.megumi.app.ui.GachaAlreadyDialog;
import com.velnotra.megumi.app.ui.VelnotraMegumiMainView;
import com.velnotra.megumi.app.ui.NuProgressDialogFragment;
import com.velnotra.script.ScriptItemEventDaemon;
import com.velnotra.script.ScriptItemInfo;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiEventType;
import com.sony.csx.sagent.client.ooy_manager.OoykmegumiKeySentenceQuestionAnswer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MonthlyEvent {

	public static final String SCRIPT_REQUEST_OOY_EVENT_BEGIN        = "requestEventBegin";
	public static final String SCRIPT_REQUEST_OOY_EVENT_START_QUESTION     = "requestStartQuestion";
	
	/** サーバーから受け取った　現在の日時 */
	@Deprecated @Nullable private static Calendar sLatestServerDateTime;
		
	/**
	 * Throws IllegalStateException until setup has stored a server time, and again after a failed
	 * setup or update has cleared it. Check isServiceAvailable first.
	 */
	@NonNull
	public static Calendar getLatestServerDateTime(){
		if (sLatestServerDateTime == null){
			throw new IllegalStateException();
		}else{
			return sLatestServerDateTime;
		}
	}
	
	/**
	 * True only while a server time is held. Many queries below return INVALID, null or an empty
	 * list when this is false.
	 */
	public static boolean isServiceAvailable(){
		return sLatestServerDateTime != null;
	}
	
	@Deprecated @Nullable private static MonthlyEventInfo.List sEventList;
	
	/**
	 * Throws until setup's event list request has succeeded, and again after a later failed list
	 * request clears the field.
	 */
	@NonNull
	public static MonthlyEventInfo.List getEventList(){
		if (sEventList == null){
			throw new IllegalStateException();
		}else{
			return sEventList; // イベント DB を初期化して取得した
		}
	}
	
	public static boolean isDataAvailable(){
		return sEventList != null;
	}
	
	//--------------------------------------------------------------------------------//
	// 初期化処理
	/**
	 * onSetupFinished が success=true で呼び出されたとき、
	 * setup 以外の処理を実行することができることが保証されている。
	 */
	
	public static interface SetupListener {
		/**
		 * Called at most once for each setup call, from whichever step of the chain ends it. The
		 * listener is dropped afterwards.
		 */
		void onSetupFinished( boolean success );
	}
	
	private static SetupListener sSetupListener;

	/**
	 * Replaces any listener still waiting from an earlier call, so only the latest caller learns
	 * the outcome.
	 */
	public static void setup( SetupListener listener ){
		sSetupListener = listener;
		DataAccessManager.initEventsAndWords( sInitEventListListener );
	}
	
	/**
	 * First step of setup. Once events and words are initialized, the full event list is
	 * requested. Any failure ends setup with false.
	 */
	private static final DataAccessManager.EventResultListener sInitEventListListener = new DataAccessManager.EventResultListener() {
		@Override
		public void onAccess(int result){
			if( DataAccessManager.isSuccess( result )){
				DataAccessManager.requestAllEvents( sRequestEventList );
			}else{
				failToSetup();
			}
		}
	};
	
	private static final DataAccessManager.EventResultListener sRequestEventList = new DataAccessManager.EventResultListener() {
		@Override
		public void onAccess(int result){
			if( DataAccessManager.isSuccess( result )){
				// mEventList is the listener's inherited field, which holds the loaded list when
				// onAccess reports success.
				sEventList = mEventList;
				// このタイミングで最新のサーバー時間を取得します。
				DataAccessManager.requestServerDateTime(sInitServerDateTimeListener);

			}else{
				// Clearing the list makes isDataAvailable false, so later queries fall back to
				// their null or empty results.
				sEventList = null;
				
		        failToSetup();
			}
		}
	};
	
	/**
	 * Last step of setup. The time stored here is what whatTimeIsIt returns in FROM_SERVER mode,
	 * and setup succeeds only once both the list and this time are set.
	 */
	private static final DataAccessManager.ServerDateTimeAccessListener sInitServerDateTimeListener = new DataAccessManager.ServerDateTimeAccessListener() {
		@Override
		public void onAccess(int result) {
			if( DataAccessManager.isSuccess( result )){
				sLatestServerDateTime = mServerDatetime;
				successToSetup();
			}else{
				sLatestServerDateTime = null;
				failToSetup();
			}
		}
	};
		
	/**
	 * Calls the listener once and then clears it, so a second callback in the same run cannot
	 * report twice.
	 */
	private static void successToSetup(){
		if (sSetupListener != null){
			sSetupListener.onSetupFinished( true );
			sSetupListener = null;
		}
	}
	
	private static void failToSetup(){
		if (sSetupListener != null){
			sSetupListener.onSetupFinished( false );
			sSetupListener = null;
		}
	}
	
	//--------------------------------------------------------------------------------//
	// ずっと維持しておきたい初期化情報の更新

	public static interface UpdateListener {
		void onUpdateFinished( boolean success );
	}
	
	private static UpdateListener sUpdateListener;
	
	/**
	 * Refreshes only the server time and keeps the event list from setup. A failed refresh clears
	 * the time, so isServiceAvailable stays false until a later success.
	 */
	public static void update( UpdateListener listener ){
		sUpdateListener = listener;
		DataAccessManager.requestServerDateTime( sUpdateServerDateTimeListener );
	}
	
	private static final DataAccessManager.ServerDateTimeAccessListener sUpdateServerDateTimeListener = new DataAccessManager.ServerDateTimeAccessListener() {
		@Override
		public void onAccess(int result) {
			if( DataAccessManager.isSuccess( result )){
				sLatestServerDateTime = mServerDatetime;	
			}else{
				sLatestServerDateTime = null;
			}
			
			// The listener gets the same success value that decided the time field, and is then
			// dropped.
			if( sUpdateListener != null ){
				sUpdateListener.onUpdateFinished( DataAccessManager.isSuccess( result ));
				sUpdateListener = null;
			}
		}
	};

	//--------------------------------------------------------------------------------//
	// デバック用処理
	public static enum FromWhatClock{
		FROM_SERVER,
		FROM_DIRECTLY,
		SERVER_TIME_FAILED
	}
	
	/**
	 * The debug setting picks the clock. FROM_SERVER returns the stored server Calendar instance
	 * itself, and FROM_DIRECTLY returns the data manager's debug calendar. Because the shared
	 * instance is handed out, callers must not modify it; checkOneDay clones its arguments before
	 * shifting them.
	 */
	@NonNull
	public static Calendar whatTimeIsIt() {
		
		Calendar now = null;
		
		FromWhatClock baseClock = MyApplication.getDataManager().settingParameterInfo().getDebugDateTimeMode();
		
		switch( baseClock ){
		case FROM_SERVER:
			if( isServiceAvailable()){
				now = sLatestServerDateTime;
			}
			break;
			
		case FROM_DIRECTLY:
			now = MyApplication.getDataManager().getDebugCalender();
			break;

		case SERVER_TIME_FAILED:
		default:
			break;
		}
		
		// Reached when the server time is missing, the debug calendar is null, or the mode is
		// SERVER_TIME_FAILED. The fixed fallback calendar keeps the result non-null.
		if( now == null ){
			now = Util.yyyymmddToCalendar( 19700101 );
		}
		
		return now;
	}
	
	//--------------------------------------------------------------------------------//
	// 取出し処理
	
	/**
	 * 単一のイベントが現在のどこに位置しているのか把握し、そのステータスを返す。
	 * @param event
	 * @return
	 */
	@NonNull
	public static EventPeriod getEventPeriodStatus( MonthlyEventInfo event ){
		EventPeriod result;
		
		// A null event, a missing START or END, or a missing server time or list all give INVALID
		// before the clock is read.
		if (event == null){
			result = EventPeriod.INVALID;
		}else if (event.START == null || event.END == null){
			result = EventPeriod.INVALID;
		}else if (isServiceAvailable() == false || isDataAvailable() == false){
			result = EventPeriod.INVALID;
		}else {
			// Both bounds count as inside the event. With START at t and END at t+1000 ms, now = t
			// and now = t+1000 both give IN_PERIOD, while t+1001 gives AFTER.
			long now = whatTimeIsIt().getTimeInMillis();
			if( now < event.START.getTimeInMillis()){
				result = EventPeriod.BEFORE;
			}else if( now <= event.END.getTimeInMillis()){
				result = EventPeriod.IN_PERIOD;
			}else{
				result = EventPeriod.AFTER;
			}
		}
		
		return result;
	}
	
	/**
	 * イベントを ID で取り出す。
	 * 
	 * @param event_id
	 * @return null ならデータの初期化に不備あり
	 */
	@Nullable
	public static MonthlyEventInfo findEventById( final int event_id ){
		// Returns null both when setup has not loaded the list and when the ID is not in it.
		return isDataAvailable() ? getEventList().findEventById( event_id ) : null;
	}
	
	/**
	 * イベントにある単語を ID で取り出す。
	 * (イベント ID + 単語 ID で識別される)
	 * 
	 * @param event_id
	 * @param word_id
	 * @return null ならデータの初期化に不備あり
	 */
	@Nullable
	public static EventWordInfo findWordByIds
	( final int event_id ,final int word_id )
	{
		return isDataAvailable() ? getEventList().findWordById( event_id ,word_id ) : null;
	}
	
	/**
	 * 現在開催中のイベントを取得する。
	 * 必ず存在するとは限らない。
	 * 
	 * 最大 1 つである想定なので、仕様変更があればプロトタイプを調整すること。
	 * @return 開催中のイベントが無ければ null
	 */
	@Nullable
	public static MonthlyEventInfo getEventInPeriod(){
		// Returns the first IN_PERIOD event in list order. If periods overlapped, later matches
		// would be ignored.
		if( isServiceAvailable() && isDataAvailable() ){
			for( MonthlyEventInfo event : getEventList() ){
				if( getEventPeriodStatus( event ) == EventPeriod.IN_PERIOD ){
					return event;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 過去に開催されたイベント (指定があれば開催中のものも含む) のリストを取得する
	 * @return null にならない
	 */
	@NonNull
	public static List<MonthlyEventInfo> getPastEventList( boolean with_inperiod_event ){
		List<MonthlyEventInfo> result = new ArrayList<MonthlyEventInfo>();
		
		if( isServiceAvailable() && isDataAvailable() ){
			for( MonthlyEventInfo event : getEventList() ){
				EventPeriod period = getEventPeriodStatus( event );
				
				// With the flag set, IN_PERIOD and AFTER events are kept; without it, only AFTER
				// events are kept. BEFORE and INVALID events never appear, and the list is empty
				// while setup is incomplete.
				if( with_inperiod_event ){
					if( period == EventPeriod.IN_PERIOD || period == EventPeriod.AFTER ){
						result.add( event );
					}
				}else{
					if( period == EventPeriod.AFTER ){
						result.add( event );
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * クリア済みのイベントを取得する
	 * @return
	 */
	@NonNull
	public static List<MonthlyEventInfo> getClearedEventList(){
		List<MonthlyEventInfo> result = new ArrayList<MonthlyEventInfo>();
		
		if( isServiceAvailable() && isDataAvailable() ){
			for( MonthlyEventInfo event : getEventList() ){
				// Filters on the stored status only, so a cleared event is included whatever its
				// period.
				if( event.getStatus() == EventStatus.CLEARED ){
					result.add( event );
				}
			}
		}

		return result;
	}
	
	@NonNull
	public static List<MonthlyEventInfo> getThinkingEvent(){
		List<MonthlyEventInfo> result = new ArrayList<MonthlyEventInfo>();
		// Goes through getPastEventList(true), so only THINKING events that are in period or
		// already finished are returned. The list is empty without server data.
		for (MonthlyEventInfo event : getPastEventList(true)){
			if (event.getStatus() == EventStatus.THINKING){
				result.add(event);
			}
		}
		return result;
	}
	
	/**
	 * 正解データを探す
	 * @param event
	 * @return null では存在しない
	 */
	@Nullable
	public  static EventWordInfo findRightAnswer( @Nullable MonthlyEventInfo event ){
		
		if( event != null ){
			// Returns the first RIGHT_ANSWER word in WORD_LIST order.
			for( EventWordInfo w : event.WORD_LIST ){
				if( w.getWordAnswerType() == WordAnswerType.RIGHT_ANSWER ){
					return w;
				}
			}
		}
		
		return null;
	}
	
	@NonNull
	public static String findRightAnswerString( @Nullable MonthlyEventInfo event ){
		String result = null;
		
		EventWordInfo word = findRightAnswer( event );
		if( word != null ){
			result = word.getWord();
		}
		
		// Covers both a missing right answer and a word whose text is null, so callers always get
		// a string.
		if( result == null ){
			result = "";
		}
		return result;
	}
	
	//--------------------------------------------------------------------------------//
	@Deprecated @Nullable private static MonthlyEventInfo          sSelectedEvent;
	/**
	 * Held weakly so the static field does not keep the activity alive during the free gacha flow.
	 * It is set when a request starts and cleared when the flow ends.
	 */
	@Deprecated @Nullable private static WeakReference<VelnotraMegumiMainActivity> sMainActivity;
	
	//--------------------------------------------------------------------------------//
	// イベントを選択して、それを活かす処理 (と、取り出し)
	
	/**
	 * 選択したイベントを設定する。
	 * 開催中または開催済みのイベントでない場合は、false を返す。
	 * @param event 選択するイベント (null で選択解除)
	 * @return false のときは失敗だった
	 */
	public static boolean setSelectedEvent
	( @Nullable MonthlyEventInfo event )
	{
		if( event == null ){
			sSelectedEvent = null;
			return true;
		}else{
			
			// Without a server time or list, the selection is cleared and false is returned.
			if( isServiceAvailable() == false  || isDataAvailable() == false ){
				sSelectedEvent = null;
				return false;
			}else{
				
				// A BEFORE or INVALID event is refused without touching the field, so an earlier
				// selection stays in place.
				EventPeriod period = getEventPeriodStatus( event );
				if( period == EventPeriod.IN_PERIOD || period == EventPeriod.AFTER ){
					sSelectedEvent = event;
					return true;
				}else{
					return false;
				}
			}
		}
	}
		
	/**
	 * 回答時に消費するアイテムの ID を設定する。
	 */
	public static void setSelectedItemId( int itemid ){
		// The stored ID is the item that consumeAnswerRight uses up in restaurant mode.
		sSelectedItemId = itemid;
	}
	
	/**
	 * 選択されたイベントを取り出す
	 * 
	 * @return null ナラナイ
	 */
	@NonNull
	public static MonthlyEventInfo getSelectedEvent(){
		// Throws when nothing is selected. Guard with isAnyEventSelected.
		if( sSelectedEvent == null ){
			throw new IllegalStateException();
		}else{
			return sSelectedEvent;
		}
	}
	
	public static boolean isAnyEventSelected(){
		return sSelectedEvent != null;
	}
	
	/**
	 * 月間イベントの Scenario プレイシーケンスが、どの種類にあるのか記録するための分類
	 * 
	 * この値は毎回計算すべき
	 *
	 */
	public static enum EventScenarioKind{
		NONE,			// 通常のシナリオを進行しているなど、月間イベントガイドに影響がないとき
		INTRO,			// スタンバイ画面でオープニングを行うとき
		MONTHLY_EVENT	// スタンバイ画面で月間イベントを開始(再開)するとき
	}
	
	@NonNull
	public static EventScenarioKind whatKindOfEventScenarioShouldWeDo(){
		// The result is recomputed on every call from the manual flag, the selection, the event
		// list and the clock. Nothing is stored.
		EventScenarioKind status;
		
		MonthlyEventInfo mayCurrentEvent = getEventInPeriod();
		
		// With the manual unread, the result is INTRO whenever there is an event in period or a
		// selected event, and NONE otherwise.
		if( MyApplication.getDataManager().settingFlagInfo().getFlag( "flag_event_manual_read" ) == false ){
			//マニュアル未読
			if( mayCurrentEvent != null ){
				status = EventScenarioKind.INTRO;
			}else{
				if( isAnyEventSelected() ){
					status = EventScenarioKind.INTRO;
				}else{
					status = EventScenarioKind.NONE;
				}
			}
		}else if( isAnyEventSelected() ){
			//イベント確認中、または過去イベントから選択された状態
			if( getSelectedEvent().getStatus() == EventStatus.NOT_OPENED_YET ){
				// With the manual read and an event selected, the event scenario runs only while
				// that event is NOT_OPENED_YET. Any other status gives NONE.
				status = EventScenarioKind.MONTHLY_EVENT;
			}else{
				status = EventScenarioKind.NONE;
			}
		}else{
			//イベント未選択
			if( isServiceAvailable() && isDataAvailable() ){
				// With no selection, the event in period decides in the same way. No event in
				// period, or no server data, gives NONE.
				if( mayCurrentEvent != null ){
					if( mayCurrentEvent.getStatus() == EventStatus.NOT_OPENED_YET ){
						status = EventScenarioKind.MONTHLY_EVENT;
					}else{
						status = EventScenarioKind.NONE;
					}
				}else{
					// 当月に合うイベントが無い
					status = EventScenarioKind.NONE;
				}
			}else{
				// サーバーと通信不可
				status = EventScenarioKind.NONE;
			}
		}
		
		return status;
	}
	
	//--------------------------------------------------------------------------------//
	
	// メイン画面のイベント用 GUI を更新する。
	public static void updateMainViewEventGUI( final VelnotraMegumiMainView view, final boolean settingFlagValue ){
		// Part 1, the countdown, is shown only while the event in period is THINKING. Without
		// server data it is hidden.
		if( isServiceAvailable() && isDataAvailable() ){
			MonthlyEventInfo mayCurrentEvent = getEventInPeriod();

			if( mayCurrentEvent != null && mayCurrentEvent.getStatus() == EventStatus.THINKING ){
				changeEventGUIState( view, 1, true );
			}else{
				changeEventGUIState( view, 1, false );
			}
		}else{
			changeEventGUIState( view, 1, false );
		}
		
		/* GUI 部品 2 */
		updateNotificationButton( view, settingFlagValue );
	}
	
	public static void updateNotificationButton( final VelnotraMegumiMainView view, final boolean settingFlagValue ){
		// The cache callbacks decide the mute button. It is hidden when there is no cache or a
		// read error, and otherwise shown only if some received item has not been notified yet.
		new CacheReactor<ItemReceiveNotifyCache>(MyApplication.getContext()) {
			@Override
			public void onNoCache(){
				changeEventGUIState( view, 2, false );
			}

			@Override
			public void onRead( ItemReceiveNotifyCache data ){
				changeEventGUIState( view, 2, data.isThereSomeNotNotifiedYet());
				
				// Enabled state and alpha follow settingFlagValue only when the cache was read.
				// For example, false leaves the button disabled at 0.4 alpha.
				View muteLowVision = view.findViewById( R.id.main_event_mute );
				muteLowVision.setEnabled(settingFlagValue);
				//AlphaChange
				if(settingFlagValue){
					muteLowVision.setAlpha(1.0f);
				}else{
					muteLowVision.setAlpha(0.4f);
				}
			}
			
			@Override
			public void onReadError(CacheIO.ReadErrorKind kind){
				changeEventGUIState( view, 2, false );
			}
		}.read();
	}
	
	/**
	 * One free draw per shifted day. Without a server time the answer is no; with no recorded draw
	 * it is yes; otherwise checkOneDay compares now with the last draw.
	 */
	private static boolean isFreeGachaAvailable(){
		boolean result;
		
		if( isServiceAvailable() == false ){
			result = false;
		}else{
			Calendar last = PersistentDataManager.getDateLastFreeGachaDrew();
			if( last == null ){
				result = true;
			}else{
				result = checkOneDay( whatTimeIsIt(), last );
			}
		}
		
		return result;
	}
    
    /**
     * Type 1 is the event countdown and type 2 the mute button; a null view or any other type
     * changes nothing. Whenever a part is shown, the main view itself is registered as its click
     * listener.
     */
    public static void changeEventGUIState( @Nullable VelnotraMegumiMainView view, int type, boolean value ){
    	if( view != null ){
    		switch( type ){
    		case 1:
	    		EventCountDown eventCountDown = (EventCountDown)view.findViewById( R.id.main_event_count_down_view );
	    		
	    		// The eureka mark is refreshed on every type 1 call, even when the countdown is
	    		// about to be hidden.
	    		eventCountDown.setEurekaEnabled( isFreeGachaAvailable());
	    		
	    		if( value == true ){
	    			eventCountDown.setVisibility( View.VISIBLE );
	    			eventCountDown.setOnClickListener( view );
	    			
	    			long days = getRemainingDays();
	    			String text;
	    			// getRemainingDays returns 0 only when no event is in period, so a placeholder
	    			// text is shown instead of a number.
	    			if( 0 != days ){
	    				text = String.valueOf( days );
	    			}else{
	    				text = "??";
	    			}
	    			eventCountDown.setDays( text );
	    		}else{
	    			eventCountDown.setVisibility( View.GONE );
	    		}
	    		break;
	    		
    		case 2:
    			View mute = view.findViewById( R.id.main_event_mute );
    			if( value == true ){
    				mute.setVisibility( View.VISIBLE );
    				mute.setOnClickListener( view );
    			}else{
    				mute.setVisibility( View.GONE );
    				mute.setOnClickListener( null );
    			}
    			break;
    		}
    	}
    }

	/**
     * これは、現在のイベントの残り日数を取得する。
     * @return 0 を返した場合は、開催中のイベントが無いとき。
     */
    public static int getRemainingDays(){
        
    	int result = 0;
    	final MonthlyEventInfo mayCurrentEvent = getEventInPeriod();
    	
    	if( mayCurrentEvent != null && mayCurrentEvent.END != null ){
	    	long startTime = whatTimeIsIt().getTimeInMillis();
	    	long endTime   = mayCurrentEvent.END.getTimeInMillis();
	    	long diff      = endTime - startTime;
	    	
	    	// toDays truncates, the value is clamped to 0..9, and 1 is added, so the result is 1
	    	// to 10 during an event. For example, END 2.5 days ahead gives toDays 2 and a result
	    	// of 3, while END 15 days ahead is clamped to 9 and gives 10.
	    	long diffDays = TimeUnit.MILLISECONDS.toDays( diff );
	    	if( diffDays > 9 ){
	    		diffDays = 9;
	    	}
	    	
	    	if( diffDays < 0 ){
	    		diffDays = 0;
	    	}
	    	
	    	// 表示上は当日を含めて数える
	    	result = (int)( 1 + diffDays );
    	}
        
        return result;
    }
    
    public static int getRemainingMonth(){
    	int result = 0;
    	
    	if( isServiceAvailable() && isDataAvailable() ){
    		// Measures against the end of the event whose ID is 6. If that event or its END is
    		// missing, the result stays 0.
    		MonthlyEventInfo lastEvent = findEventById( 6 );
    		
    		if( lastEvent != null && lastEvent.END != null ){
    			long startTime = whatTimeIsIt().getTimeInMillis();
    			long endTime   = lastEvent.END.getTimeInMillis();
    			
    			// Counts whole 30-day blocks, so 75 days left gives 75 / 30.0 = 2.5, floored to 2.
    			// An end date already passed gives a negative value, which max turns into 0.
    			result = (int)Math.floor( TimeUnit.MILLISECONDS.toDays( endTime - startTime ) / 30.0D );
    			result = Math.max( 0 , result );
    		}
    	}
       
        return result;
    }
    
    private static boolean checkOneDay( Calendar current, Calendar last ){
    	// Both calendars are cloned before they are shifted, so the caller's objects stay
    	// unchanged, including the shared server time.
    	current = (Calendar)current.clone();
    	last    = (Calendar)last.clone();
    	
    	// Adding 4 hours moves the day boundary, so a time from 20:00 on, in the calendar's zone,
    	// counts as the next day. For example, a last draw at 19:00 on day 100 becomes 23:00 on
    	// day 100, and now at 20:30 on day 100 becomes 00:30 on day 101; 101 > 100, so the check
    	// passes.
    	current.add( Calendar.HOUR_OF_DAY, 4 );
    	int c = current.get( Calendar.DAY_OF_YEAR );
    	int cy= current.get( Calendar.YEAR );
    	
    	last.add( Calendar.HOUR_OF_DAY, 4 );
    	int l = last.get( Calendar.DAY_OF_YEAR );
    	int ly= last.get( Calendar.YEAR );
    	
    	// A later shifted year also passes, which covers the day-of-year number restarting at the
    	// turn of the year.
    	return ( cy > ly ) || ( c > l );
    }
    
    //--------------------------------------------------------------------------------//
    // カウントダウンで発生する、無料ガチャ処理。
    
    private static void setMainActivity( @Nullable VelnotraMegumiMainActivity activity ){
    	if( activity != null ){
    		sMainActivity = new WeakReference<VelnotraMegumiMainActivity>( activity );
    	}else{
    		sMainActivity = null;
    	}
    }
    
    @Nullable
    private static VelnotraMegumiMainActivity getMainActivity(){
    	// Returns null once the activity has been collected or the flow has cleared the reference.
    	// The later gacha callbacks then do nothing.
    	return sMainActivity != null ? sMainActivity.get() : null;
    }
    
    /**
     * Checks run in order: network, then the daily limit, then whether an event in period is still
     * open. Only the last branch sends a request, and its result arrives in sGachaResult.
     */
    public static void freeGacha( final VelnotraMegumiMainActivity activity ){
    	
    	if( Common.isNetworkConnected( activity ) == false ){
    		/* ネットワーク接続不可 */
    		showNetworkUnavailableDialog( activity );
    	}else if( isFreeGachaAvailable() == false ){
    		/* もう日を改めろ */
    		GachaAlreadyDialog.newInstance().show( activity.getFragmentManager() ,"GachaAlreadyDialog" );
    	}else{
        	MonthlyEventInfo mayCurrentEvent = MonthlyEvent.getEventInPeriod();

    		// With no event in period, or a cleared one, nothing is requested. The progress dialog
    		// and flag are reset and the activity reference is dropped.
    		if( mayCurrentEvent == null || mayCurrentEvent.getStatus() == EventStatus.CLEARED ){
    			/* 開催中のイベントが無いか、クリア済み */
    			dismissFreeGachaProgress( activity );
    			endFreeGachaProgress( activity );
    			setMainActivity( null );
    		}else{
    			/* 処理を始めた旨を、ガチャ進捗管理したい */
    			setMainActivity( activity );
    			// The activity is stored before the request so that the result callback can find
    			// it.
    			beginFreeGachaProgress( activity );
    			
    			/* 期間中のイベント ID を入力値にしてリクエストする。 */
    			DataAccessManager.requestGacha( GachaType.FREE ,mayCurrentEvent.EVENT_ID ,null ,sGachaResult ,null );
    		}
    	}
    }
    
    private static void showNetworkUnavailableDialog( final VelnotraMegumiMainActivity activity ){
    	AlertDialogFragment f = AlertDialogFragment.newInstance();
		f.setIcon( DialogFragmentBase.Icon.Exclamation );
		f.setTitle( R.string.network_error_dialog_title );
		f.setMessage( R.string.network_error_dialog_message );
		f.setPositiveButton( R.string.message_ok ,null );
		f.show( activity.getFragmentManager() ,"showMonthlyEventUnavailableDialog" );
    }
    
    /* 無料ガチャ処理の進捗管理 */
    
    private static boolean sFreeGachaProgress = false;
    
    private static void beginFreeGachaProgress( final VelnotraMegumiMainActivity activity ){
    	// The flag stays true until endFreeGachaProgress is called. After a successful draw it
    	// remains set through the effect and the result dialog.
    	sFreeGachaProgress = true;
    	NuProgressDialogFragment.showFragment( activity.getFragmentManager() ,null ,"お待ちください..." ,"free_gacha_progress" );
    }
    
    private static void dismissFreeGachaProgress( final VelnotraMegumiMainActivity activity ){
    	NuProgressDialogFragment.dismissFragment( activity.getFragmentManager() ,"free_gacha_progress" );
    }
    
    /**
     * Only resets the flag. The progress dialog is dismissed separately by
     * dismissFreeGachaProgress.
     */
    public static void endFreeGachaProgress( final VelnotraMegumiMainActivity activity ){
    	sFreeGachaProgress = false;
    }
    
    public static boolean isInFreeGachaProgress(){
    	return sFreeGachaProgress; 
    }
	
    /**
     * The listener object also carries the draw result. showFreeGachaResult and the result dialog
     * later read its mContainsRightAnswer and mDraw, so only the latest free gacha response is
     * available.
     */
    private static final DataAccessManager.GachaResultListener sGachaResult = new DataAccessManager.GachaResultListener(){
    	@Override
    	public void onAccess( int result ){
    		showFreeGachaResult( DataAccessManager.isSuccess( result ));
    	}
    };
    
    private static void showFreeGachaResult( boolean success ){

    	// If the activity reference is gone, the result is dropped and dismissFreeGachaProgress is
    	// not called.
    	final VelnotraMegumiMainActivity activity = getMainActivity();
    	if( activity != null ){

	    	dismissFreeGachaProgress( activity );
	    	
	    	if( success == true ){

	    		final EventCountDown eventCountDown = (EventCountDown)activity.findViewById( R.id.main_event_count_down_view );
	    		eventCountDown.setEurekaEnabled( false );
	    		
	    		/* 正解を含むときとそうでないときで演出を分ける */
	    		EffectMovieSurfacePlayer.Kind kind;
	    		// Picks the set effect when the draw holds the right answer and the single effect
	    		// otherwise. Either is played over a half-transparent black backdrop.
	    		if( sGachaResult.mContainsRightAnswer ){
	    			kind = EffectMovieSurfacePlayer.Kind.GachaSet;
	    		}else{
	    			kind = EffectMovieSurfacePlayer.Kind.GachaSingle;
	    		}
		    	EffectMovieFragment.showAndStart( activity ,R.id.main_layout_effect_most_fore ,kind ,sEffectListener ,Color.argb( 127, 0, 0, 0 ) ,1.0f );
	    		
	    	}else{
	    		
	    		// A failed request ends the flow here: the progress flag is turned off, the
	    		// already-drawn dialog is shown, and the activity reference is dropped.
	    		endFreeGachaProgress( activity );
		    	GachaAlreadyDialog.newInstance().show( activity.getFragmentManager() ,"GachaAlreadyDialog" );
		    	
		    	setMainActivity( null );
	    	}
    	}
    }
    
    private static final EffectMovieFragment.OnEffectFinishedListener sEffectListener = new EffectMovieFragment.OnEffectFinishedListener(){

		@Override
		public void onEffectFinished( EffectMovieSurfacePlayer.Kind kind ){
			// The dialog is posted through runOnUiThread, so it is shown on the UI thread
			// whichever thread reports the end of the effect.
			Activity activity = getMainActivity();
			if( activity != null ){
				activity.runOnUiThread( sDrawFreeGachaResultDialog );
			}
		}
    };
    
    private static final Runnable sDrawFreeGachaResultDialog = new Runnable(){

		@Override
		public void run(){

			VelnotraMegumiMainActivity activity = getMainActivity();
			if( activity != null ){
	        	// The dialog title comes from the event in period at display time. If none is in
	        	// period, no dialog is shown and the activity reference is kept.
	        	MonthlyEventInfo currentEvent = MonthlyEvent.getEventInPeriod();
	    		if( currentEvent == null ){
	    			DbgLog.e( "currentEvent == null" );
	    		}else{
		        	if( sGachaResult.mDraw != null ){
		        		// Each drawn line is followed by a newline, including the last one.
		        		StringBuilder sb = new StringBuilder();
		        		for( String line : sGachaResult.mDraw ){
		        			sb.append( line );
		        			sb.append( '\n' );
		        		}

		        		/* ガチャ内容を表示してあげる */
		        		DrawGachaDialog.newInstance( currentEvent.THEME_SHORT_JA ,sb.toString()).show( activity.getFragmentManager() ,"" );
		        		
		        	}else{
		        		DbgLog.e( "sGachaResult.mDraw == null" );
		        	}
	        		
	        		setMainActivity( null );
	    		}
			}
		}
    	
    };
    
    //--------------------------------------------------------------------------------//
    //回答を始めた際に起動するシナリオの判定
    
    public static String getAnswerStartScenarioID(){
    	String answerStartScenario;
    	
    	whatKindOfEventScenarioShouldWeDo();
    	
    	MonthlyEventInfo mayCurrentEvent = MonthlyEvent.getEventInPeriod();
    	
    	if( mayCurrentEvent != null ){
    		
    		// THINKING leads to the accept scenario if today's free answer is still unused, and
    		// that branch also clears the selection; otherwise it leads to no_right. CLEARED leads
    		// to already. Any other or null status, or no event in period, gives the not-started
    		// scenario.
    		EventStatus status = mayCurrentEvent.getStatus();
    		if( status != null ){
    			switch( status ){
    			case THINKING:
    				if( canMegumiHearAnswerForFree()){
    					MonthlyEvent.setSelectedEvent( null );		//イベントなしの通常状態に戻す
    					answerStartScenario = "event_answer_accept";
    				}else{
    					answerStartScenario = "event_answer_no_right";
    				}
    				break;
    			case CLEARED:
    				answerStartScenario = "event_answer_already";
    				break;
    			default:
    			case NOT_OPENED_YET:
    				answerStartScenario = "event_answer_event_not_start";
    				break;
    			}
    		}else{
				answerStartScenario = "event_answer_event_not_start";
    		}
    	}else{
    		answerStartScenario = "event_answer_event_not_start";
    	}
    	
    	return answerStartScenario;
    }
    
    /**
     * Uses the same daily rule as the free gacha, but with the date of the last free answer.
     * Without a server time, no free answer is allowed.
     */
    public static boolean canMegumiHearAnswerForFree(){
    	boolean result;
    	if( isServiceAvailable() == false ){
			result = false;
		}else{
			Calendar last = PersistentDataManager.getDateLastFreeAnswerTried();
			if( last == null ){
				result = true;
			}else{
				result = checkOneDay( whatTimeIsIt(), last );
			}
		}
		
		return result;
    }
    
    //--------------------------------------------------------------------------------//
    //回答選択のイベント処理
    
    private static final int[] sEarlyClearPrizeDrink = {  3,  2,  1,  1,  1, 1 }; 
    /**
     * Both tables are indexed by calcIndexFromEarlyClearDate. Index 0 means 10 days left, each
     * fewer day adds one, and at 5 days left or fewer index 5 applies. For example, 9 days left
     * gives index 1, with 2 drinks and 2 cakes; 3 days left gives index 5, with 1 drink and no
     * cake.
     */
    private static final int[] sEarlyClearPrizeCake  = {  3,  2,  2,  1,  1,  0 };
    
    /**
     * Carries one answer attempt across the async chain. It is set in onResultQuestionAnswer, gets
     * answerType in sTryAnswer, and is read by successToAnswer and getAnswerWordData. A new
     * attempt replaces it.
     */
    private static final class AnswerStateTemp{
    	VelnotraMegumiMainView view;
    	int chapter;
    	int wordId;
    	WordAnswerType answerType;
    }
    
    public static final class FailedAnswer{
    	final int per;
    	int count;
    	
    	public FailedAnswer(){
    		count = 0;
    		per = 3;
    	}
    	
    	/**
    	 * Returns true on every third call and resets the count to 0. Calls 1 and 2 return false,
    	 * call 3 returns true, and call 4 returns false again.
    	 */
    	public boolean countWithCheck(){
    		count++;
    		if( count >= per ){
    			count = 0;
    			return true;
    		}else{
    			return false;
    		}
    	}
    }
    
    private static FailedAnswer failedAnswer;
    
	private static AnswerStateTemp sAnswerStateTemp;
	
	public static boolean onResultQuestionAnswer
	( VelnotraMegumiMainView view ,final OoykmegumiKeySentenceQuestionAnswer key ,OoykmegumiEventType eventtype ){
		boolean result = false;
		
		/* サーバーとの接続が切れていたりしないか確認 */
		if( isServiceAvailable() && isDataAvailable()){
			SettingFlagInfo settingFlagInfo = MyApplication.getDataManager().settingFlagInfo();
			
			MonthlyEventInfo.List events = MonthlyEvent.getEventList();
			
			// eventtype から、event_id を抽出する。
			final int event_id = eventtype.ordinal() - 1;
			
			// event_id is the event type's ordinal minus 1 and must be 1 to 6. For example,
			// ordinal 3 gives event 2, while ordinals below 2 or above 7 are refused.
			if( event_id >= 1 && event_id <= 6 ){
				
				// event_id から実体を取り出す
				// モードに応じて、取り出し方を変える。
				MonthlyEventInfo event = null;
				// In restaurant mode the answer targets the selected event; otherwise it targets
				// the event in period. Either may be null, which ends the check with false.
				if( settingFlagInfo.getFlag( "flag_restaurant_mode" )){
					if (isAnyEventSelected()){
						event = MonthlyEvent.getSelectedEvent();
					}
				}else{
					event = MonthlyEvent.getEventInPeriod();
				}
				
				// 現在期間中のイベントなのか。
				if( event != null ){
					// This is an identity comparison, so the chosen event must be the very list
					// entry with this ID. A topic that belongs to another event is refused.
					if( events.findEventById( event_id ) == event ){

						// key から、会話データを抽出する。
						final int word_id = key.ordinal() + 1;
						
						// word_id is the key's ordinal plus 1 and must be 1 to 12. For example,
						// ordinal 0 is word 1, and ordinal 12 is refused.
						if( word_id >= 1 && word_id <= 12 ){
							
							EventWordInfo wordData = events.findWordById( event_id ,word_id );
							if( wordData != null ){
								/* 無効な回答種別は受け付けない */
								WordAnswerType answerType = wordData.getWordAnswerType();
								if( answerType != null && answerType != WordAnswerType.INVALID ){
							
									/* トピックがこのイベントに結びついているかの確認終わり */
									
									sAnswerStateTemp = new AnswerStateTemp();
									// The state is stored before the request because every
									// callback in the answer chain reads it. answerType stays
									// unset until sTryAnswer fills it.
									sAnswerStateTemp.view   = view;
									sAnswerStateTemp.chapter  = event_id;
									sAnswerStateTemp.wordId = wordData.WORD_ID;
									
									/* サーバーから、このトピックがすでに正解済みなのかを確認する */
									DataAccessManager.tryAnswer( event_id ,word_id ,sTryAnswer );
									// True means the request was sent and the outcome will come
									// later through the listener chain. False means nothing was
									// sent.
									result = true;
								
								}
							}
						}
					}
				}
			}
		}
		
		return result;
	}
	
	@Nullable
	public static EventWordInfo getAnswerWordData(){
		// Looks the word up again from the stored chapter and word ID. Returns null before any
		// accepted attempt or without the list.
		if( isDataAvailable() == false ){
			return null;
		}else{
			MonthlyEventInfo.List events = MonthlyEvent.getEventList();
			
			if( sAnswerStateTemp == null ){
				return null;
			}else{
				return events.findWordById( sAnswerStateTemp.chapter ,sAnswerStateTemp.wordId );
			}
		}
	}
	
	public static FailedAnswer getFailedAnswer(){
		// Created on first use and then shared, so the failure count carries over between callers.
		if( failedAnswer == null ){
			failedAnswer = new FailedAnswer();
		}
		return failedAnswer;
	}
	
	private static int sSelectedItemId;
	
	private static final DataAccessManager.WordResultListener sTryAnswer = new DataAccessManager.WordResultListener() {
		@Override
		public void onAccess(int result){
			
			// The chain continues even after a failed result, as long as the already-answered flag
			// was filled. Only a failure with no flag ends it.
			if( DataAccessManager.isSuccess( result ) == false && mHasAnsweredAlready == null ){
				failToAnswer();
				return;
			}
			
			// The answer type reported by the server, not the local word data, decides the
			// scenario in successToAnswer.
			sAnswerStateTemp.answerType = mAnswerType;
			
			/* このトピックに、一度は回答しているのか確認完了 */
			if( mHasAnsweredAlready == true ){
				/* すでに答えちゃったの、という定型句の Scenario を再生する。 */
				if( MyApplication.getDataManager().settingFlagInfo().getFlag( "flag_restaurant_mode" )){
					// Restaurant mode stops at the already-answered scenario and consumes no item.
					// Otherwise the free attempt is still recorded and the result scenario
					// follows.
					sAnswerStateTemp.view.setPlayScenarioID( "event_restaurant_already_answer" );
				}else{
					MonthlyEvent.consumeAnswerRight();
				}
			}else{
				
				/* サーバーに回答済みだと登録する */
				DataAccessManager.markAsAnswered( mChapter ,mAnswer ,sMarkAsAnswered );
			}
		}
	};
	
	/**
	 * Runs after the server has marked the word. A right answer first finishes the event and then
	 * consumes the answer right; wrong or meaningless answers consume it at once. mChapter and
	 * mAnswer come from the tryAnswer response.
	 */
	private static final DataAccessManager.WordResultListener sMarkAsAnswered = new DataAccessManager.WordResultListener() {
		@Override
		public void onAccess( int result ){
			if( DataAccessManager.isSuccess( result )){
				if( mAnswerType == WordAnswerType.RIGHT_ANSWER ){
					//正解なら
					DataAccessManager.finishEvent( mChapter  ,sFinishEvent );
				}else{
					//それ以外なら(ハズレか、意味不明)
					MonthlyEvent.consumeAnswerRight();
				}
			}else{
				failToAnswer();
			}
		}
	};
	
	/**
	 * Consumption happens only after finishEvent succeeds, so a failed finish leaves the item or
	 * free attempt untouched.
	 */
	private static final DataAccessManager.EventResultListener sFinishEvent = new DataAccessManager.EventResultListener() {
		@Override
		public void onAccess( int result ){
			if( DataAccessManager.isSuccess( result )){
				//無事に通信が完了したら
				MonthlyEvent.consumeAnswerRight();
			}else{
				failToAnswer();
			}
		}
	};
	
	/*
	 * 失敗の時は何もしない。
	 */
	private static void failToAnswer(){
	}
		
	/**
	 * Both branches reach successToAnswer once the server confirms. Restaurant mode uses up the
	 * item chosen through setSelectedItemId; otherwise the current clock time is stored as the
	 * last free answer.
	 */
	private static void consumeAnswerRight(){
		if( MyApplication.getDataManager().settingFlagInfo().getFlag( "flag_restaurant_mode" )){
			DataAccessManager.useItem( sSelectedItemId ,sFamiresItemConsume ,false );
		}else{
			/*レストランモードでなければ、無料で回答した日時を記録する*/
			Calendar current = whatTimeIsIt();
			DataAccessManager.setLastDateFreeAnswerTried( current ,sFreeAnswerDate );
		}
	}
	
	private static final DataAccessManager.ItemResultListener sFamiresItemConsume = new DataAccessManager.ItemResultListener() {
		@Override
		public void onAccess( int result ){
			if( DataAccessManager.isSuccess( result )){
				//アイテムの消費が完了したら
				successToAnswer();
			}else{
				failToAnswer();
			}
		}
	};

	/**
	 * A failed date update ends the chain, so no result scenario is played.
	 */
	private static final DataAccessManager.EventResultListener sFreeAnswerDate = new DataAccessManager.EventResultListener() {
		@Override
		public void onAccess( int result ){
			if( DataAccessManager.isSuccess( result )){
				//通信が完了したら(無料の回答準備が整ったら)
				successToAnswer();
			}else{
				failToAnswer();
			}
		}
	};
		
	/**
	 * Shared with other code through the getter and setter. successToAnswer sets EVENT_CLEAR after
	 * a right answer.
	 */
	private static TryOnCostumeType tryOnCostumeType = TryOnCostumeType.NONE;

	public static TryOnCostumeType getTryOnCostumeType(){
		return tryOnCostumeType;
	}

	public static void setTryOnCostumeType( TryOnCostumeType type ){
		tryOnCostumeType = type;
	}

	public static enum TryOnCostumeType{
		NONE,
		EVENT_CLEAR, // どのイベントをクリアしたのかは、選択されているイベントで分かるようにする。
		MEMORIES
	}
	
	private static void successToAnswer(){
		if( sAnswerStateTemp == null ){
			failToAnswer();
			return;
		}
		if( sAnswerStateTemp.answerType == null ){
			failToAnswer();
			return;
		}
		
		// Answer types not listed below, such as INVALID, set no scenario.
		switch( sAnswerStateTemp.answerType ){
		case RIGHT_ANSWER:
			/* イベントをクリアする処理 */
			MonthlyEvent.setSelectedEvent( MonthlyEvent.getEventList().findEventById( sAnswerStateTemp.chapter ));
			
			// The selection must be set before this check, because the early clear prize is added
			// only when the selected event is also the one in period. A past event answered later
			// gets no prize.
			if (MonthlyEvent.isSelectedEventInCurrentPeriod()){
				MonthlyEvent.addItemsOfEarlyClearPrize();
			}

			sAnswerStateTemp.view.setPlayScenarioID( "event_answer_correct" );
			//リストア状態保持。月間イベント中について
			MyApplication.getDataManager().mCancelDisabled = true;
			
			// The cleared event is selected again after the scenario call, since this costume mode
			// reads the selection to know which event was cleared.
			MonthlyEvent.setTryOnCostumeType( TryOnCostumeType.EVENT_CLEAR );
			MonthlyEvent.setSelectedEvent( MonthlyEvent.getEventList().findEventById( sAnswerStateTemp.chapter ));
			// Hides the countdown at once instead of waiting for the next GUI refresh.
			MonthlyEvent.changeEventGUIState( sAnswerStateTemp.view ,1 ,false );
			break;
			
		case NOT_MAKE_SENSE:
			
			sAnswerStateTemp.view.setPlayScenarioID( "event_answer_ng" );
			break;
			
		case BAD_IDEA:
			
			sAnswerStateTemp.view.setPlayScenarioID( "event_answer_bad" );
			break;
		}
	}
	
	//--------------------------------------------------------------------------------//
	// 月間イベント独自のスクリプト
	
	public static void scriptAnalyzeEventDaemon( VelnotraMegumiMainView view ,ScriptItemInfo.ScriptItem data ){
		ScriptItemEventDaemon script = data.getItemEventDaemon();
		
		EventScenarioKind kind = whatKindOfEventScenarioShouldWeDo();
		// INTRO and MONTHLY_EVENT play the script's intro or begin scenario and mark the ID as
		// set. NONE lets the script move on to its next item.
		switch( kind ){
		case INTRO:
			view.setPlayScenarioID( script.INTRO_NAME );
			view.mScriptStatus = VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_SET_ID;
			break;
			
		case MONTHLY_EVENT:
			view.setPlayScenarioID( script.BEGIN_NAME );
			view.mScriptStatus = VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_SET_ID;
			break;
			
		case NONE:
		default:
			view.mScriptStatus = VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			break;
		}
	}
	
	public static void scriptAnalyzeEvent( VelnotraMegumiMainView view ,ScriptItemInfo.ScriptItem data ){
		// Stores the event item and waits. scenarioMainLoopEvent then acts on it on each pass of
		// the loop.
		view.mMonthlyEvent = data.getItemMonthlyEvent();
		view.mScriptStatus = VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_EVENT_WAIT;
	}
	
	public static void scenarioMainLoopEvent( final VelnotraMegumiMainView view ,final OoyController ooy ){
		Context c = view.getContext();
		
		// Without a stored event item, the script simply advances.
		if( view.mMonthlyEvent == null ){
			view.mScriptStatus = VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			return;
		}
		
		switch( view.mMonthlyEvent.TYPE ){
		case ShowManual:
			// The manual view is created only once and the status is left unchanged, so the loop
			// keeps waiting until onManualRead reports a next scenario. The view's context must be
			// the main activity, because it is cast to add the view.
			if( view.mManualView == null ){
				view.mManualView = (EventManualView)View.inflate( c ,R.layout.view_event_manual ,null );
				view.mManualView.setOnManualReadListener( new EventManualView.OnManualReadListener(){
					@Override
					public void onPage( String sentence ){
						// Stops the current speech first, so each new page is read from its start.
						ooy.stopSpeak();
						ooy.startSpeak( sentence );
					}
					
					@Override
					public void onManualRead( boolean nextScenarioExists ){
						if( nextScenarioExists ){
							ooy.stopSpeak();
							view.mManualView = null;
							view.mScriptStatus = VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
						}
					}
				} ,true );
				
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.MATCH_PARENT );
				((VelnotraMegumiMainActivity)c).addContentView( view.mManualView ,params );
			}
			break;
			
		case EventCheck:
			{
				whatKindOfEventScenarioShouldWeDo();
				MonthlyEventInfo mayCurrentEvent = getEventInPeriod();
				
				// With no selection, no event in period plays the no-period scenario and a read
				// manual plays the begin scenario. With a selection, the past-event scenario
				// always plays.
				if( !isAnyEventSelected() ){
					if( mayCurrentEvent == null ){
						view.setPlayScenarioID( "event_begin_no_period" );
						view.mScriptStatus = VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_SET_ID;
					}else if( MyApplication.getDataManager().settingFlagInfo().getFlag( "flag_event_manual_read" )){
						view.setPlayScenarioID( "event_begin" );
						view.mScriptStatus = VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_SET_ID;
					}else{
						// Manual unread: the script moves on, whatever the event's status.
						view.mScriptStatus = VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
					}
				}else{
					view.setPlayScenarioID( "past_event_begin" );
					view.mScriptStatus = VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_SET_ID;
				}
			}
			break;
			
		case BeginEvent:
			if( isAnyEventSelected() ){
				// The begin request carries no listener, and the script advances without waiting
				// for it.
				DataAccessManager.beginEvent( getSelectedEvent().EVENT_ID ,null );
			}else{
				MonthlyEventInfo mayCurrentEvent = getEventInPeriod();
				if( mayCurrentEvent != null ){
					DataAccessManager.beginEvent( mayCurrentEvent.EVENT_ID ,null );
				}
			}
			view.mScriptStatus = VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			break;
			
		case EventClear:
			{
				DataManager dataManager = MyApplication.getDataManager();
				
				int chapterNum = 0;
				// The chapter is the selected event's ID, else the ID of the event in period, else
				// 0.
				if( isAnyEventSelected() ){
					chapterNum = getSelectedEvent().EVENT_ID;
				}else{
					MonthlyEventInfo mayCurrentEvent = getEventInPeriod();
					if( mayCurrentEvent != null ){
						chapterNum = mayCurrentEvent.EVENT_ID;
					}
				}
				
				/* クリアしたイベントの衣装を試着させる */
				String[] costumeNames = c.getResources().getStringArray( R.array.event_clear_costume_name );
				// Costume names are indexed by chapter minus 1, so entry 0 belongs to event 1. The
				// scenario ID gets the chapter appended; chapter 3 gives try_on_clear_event3.
				int modelId = dataManager.itemNameIDToModelID( costumeNames[ chapterNum - 1 ] );
				dataManager.setTryOnCostumeModelID( modelId );
				view.setPlayScenarioID( "try_on_clear_event" + chapterNum );
			}
			break;
			
		case ShowEureka:
			view.mScriptStatus = VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			// Shows the countdown whatever the status of the event in period.
			changeEventGUIState( view ,1 ,true );
			break;
			
		case ShowTimeLimit:
			view.mScriptStatus = VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			break;
			
		case ShowPlayGame:
			if( view.mGameView == null ){
				// Unlike the manual, the game view goes into the event holder layout and stays
				// there after onRead. Only HidePlayGame removes it and clears the field.
				view.mGameView = (EventGamePlayView)View.inflate( c ,R.layout.view_event_play_game ,null );
				view.mGameView.setOnManualReadListener( new EventGamePlayView.OnGamePlayListener(){
					@Override
					public void onPage( String sentence ){
						ooy.stopSpeak();
						ooy.startSpeak( sentence );
					}
					
					@Override
					public void onRead( boolean nextScenarioExists ){
						if( nextScenarioExists ){
							ooy.stopSpeak();
							view.mScriptStatus = VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
						}
					}
				} ,true );
				
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.MATCH_PARENT );
				ViewGroup holder = (FrameLayout)((VelnotraMegumiMainActivity)c).findViewById( R.id.event_view_holder );
				holder.addView( view.mGameView ,params );
			}
			break;
			
		case HidePlayGame:
			if( view.mGameView != null ){
				view.mGameView.remove();
				view.mGameView = null;
			}
			view.mScriptStatus = VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			break;
			
		default:
			view.mScriptStatus = VelnotraMegumiMainView.eSCRIPT_PLAY_STATUS.SCRIPT_NEXT;
			break;
		}
	}
	
	public static boolean startOOYRequest(OoyController ooyController){
		// Starts the start-question confirmation on the controller and always returns true.
		ooyController.startConfirmStartQuestion();
		return true;
	}
	
	public static void showEarlyClearInfoDialog( Context c ,FragmentManager fm ){
		// Same dialog with no dismiss listener.
		showEarlyClearInfoDialog( c ,fm ,null );
	}
	
	public static void showEarlyClearInfoDialog( Context c ,FragmentManager fm ,DialogInterface.OnDismissListener onDismiss ){
		
		View dialogView = LayoutInflater.from( c ).inflate( R.layout.dialog_early_event_clear_bonus ,null );
		
		AlertDialogFragment a = AlertDialogFragment.newInstance();
		a.setTitle( R.string.event_early_clear_info_title );
		a.setMessage( R.string.event_early_clear_info_message );
		a.setView( dialogView );
		a.setPositiveButton( R.string.message_close ,null );
		a.setOnDismissListener( onDismiss );
		a.show( fm ,"early_event_bonus_dialog" );
	}
	
	public static boolean isSelectedEventInCurrentPeriod(){
		boolean result = false;
		
		if( isAnyEventSelected()){
			
			MonthlyEventInfo selectedEvent = MonthlyEvent.getSelectedEvent();
			MonthlyEventInfo currentEvent  = MonthlyEvent.getEventInPeriod();
			
			// Compares IDs, so two different objects for the same event still match.
			if( currentEvent != null && selectedEvent.EVENT_ID == currentEvent.EVENT_ID ){
				result = true;
			}
		}
		
		return result;
	}
	
	private static int calcIndexFromEarlyClearDate(){
		int index;
		
		// During an event getRemainingDays is 1 to 10, so 10 - days runs from 0 to 9 and is capped
		// at the last index, 5. Zero days means no event in period and gives -1.
		int days = getRemainingDays();
		if( days > 0 ){
			index = Math.min( (10 - days) ,sEarlyClearPrizeDrink.length - 1 );
		}else{
			DbgLog.e( "getRemainingDays failed" );
			index = -1;
		}
		
		return index;
	}
	
	private static int getEarlyClearDrinkNum(){
		int index = calcIndexFromEarlyClearDate();
		// Any index outside the table, including -1, gives no drink.
		return index < 0 || index >= sEarlyClearPrizeDrink.length ? 0 : sEarlyClearPrizeDrink[index];
	}
	
	private static int getEarlyClearCakeNum(){
		int index = calcIndexFromEarlyClearDate();
		return index < 0 || index >= sEarlyClearPrizeCake.length ? 0 : sEarlyClearPrizeCake[index];
	}
	
	public static String getEarlyClearInfoString(){
		String result;
		
		EventItemInfo drink = PersistentDataManager.findItemById( Ids.ITEM_DRINK_3_FREE );
		EventItemInfo cake = PersistentDataManager.findItemById( Ids.ITEM_CAKE_FREE );

		// Both item definitions must be found, or the text is empty. For example, 3 days left
		// gives only a drink line because the cake count is 0, while 10 days left gives a drink
		// line and a cake line separated by a newline.
		if( drink != null && cake != null ){
			StringBuilder sb = new StringBuilder();
			
			int drinkNum = getEarlyClearDrinkNum();
			if( drinkNum > 0 ){
				sb.append( '「' );
				sb.append( drink.NAME_JA );
				sb.append( "」×" );
				sb.append( drinkNum );
			}
			
			int cakeNum = getEarlyClearCakeNum();
			if( cakeNum > 0 ){
				if( sb.length() > 0 ){
					sb.append( '\n' );
				}
				
				sb.append( '「' );
				sb.append( cake.NAME_JA );
				sb.append( "」×" );
				sb.append( cakeNum );
			}
			
			result = sb.toString();
		}else{
			result = "";
		}
		
		return result;
	}
	
	public static void addItemsOfEarlyClearPrize(){
		// Adds the drinks, then the cakes, then pushes both current counts to the server. Each
		// step runs in the previous step's callback whatever its result, and each count is
		// recomputed from the clock when its step runs.
		DataAccessManager.addItem( Ids.ITEM_DRINK_3_FREE ,getEarlyClearDrinkNum() ,sAddEarlyClearDrink );
	}
	
	private static final DataAccessManager.ItemResultListener sAddEarlyClearDrink = new DataAccessManager.ItemResultListener() {
		
		public void onAccess( int result ){
			DataAccessManager.addItem( Ids.ITEM_CAKE_FREE ,getEarlyClearCakeNum() ,sAddEarlyClearCake );
		}
	};
	
	private static final DataAccessManager.ItemResultListener sAddEarlyClearCake = new DataAccessManager.ItemResultListener() {
		
		public void onAccess( int result ){
			DataAccessManager.pushCurrentNumsToServer( new int[] { Ids.ITEM_DRINK_3_FREE ,Ids.ITEM_CAKE_FREE } ,null );
		}
	};
	
	//--------------------------------------------------------------------------------//
    // バックアップ
	
	public static void execFirstProcess(){
	}
	
	public static interface BackupListener{
		void onBackupFinished( boolean success );
	}
	
	private static BackupListener sBackupListener;
	
	/**
	 * Backs up in three steps: the gokigen data, then the stamp data with pin and flag values,
	 * then a local progress cache. A failing step reports false, and the listener is told only
	 * once.
	 */
	public static void backupAll( BackupListener listener ){
		sBackupListener = listener;
		DataAccessManager.backupGokigen( sGokigenBackup );
	}
	
	private static void notifyBackupResult( boolean success ){
		if( sBackupListener != null ){
			sBackupListener.onBackupFinished( success );
			sBackupListener = null;
		}
	}
	
	private static final DataAccessManager.GokigenAccessListener sGokigenBackup = new DataAccessManager.GokigenAccessListener(){
		@Override
		public void onAccess( int result ){
			if( DataAccessManager.isSuccess( result )){
				DummyItemInfo dummy = new DummyItemInfo();
				dummy.setStamp( MyApplication.getDataManager().morningStampInfo());
				
				DataManager dataManager = MyApplication.getDataManager();
				// These values are read again after the stamp backup, so the cache gets the values
				// current at that moment.
				int pinConsumed      = dataManager.getAllPinConsumed();
				int someFlagBitField = dataManager.getSomeFlagBitField();
				
				DataAccessManager.backupStamp( dummy ,pinConsumed ,someFlagBitField ,sStampBackup );
			}else{
				notifyBackupResult( false );
			}
		}
	};
	
	private static final DataAccessManager.ItemResultListener sStampBackup = new DataAccessManager.ItemResultListener(){
		@Override
		public void onAccess( int result ){
			if( DataAccessManager.isSuccess( result )){
				DataManager dataManager = MyApplication.getDataManager();
				int pinConsumed      = dataManager.getAllPinConsumed();
				int someFlagBitField = dataManager.getSomeFlagBitField();

				// The cache written on success holds the pin count and flag field that were just
				// backed up.
				new CacheReactor<BackupProgressCache>( MyApplication.getContext() ){}.write( new BackupProgressCache( pinConsumed ,someFlagBitField ));
				notifyBackupResult( true );
			}else{
				notifyBackupResult( false );
			}
		}
	};
}
