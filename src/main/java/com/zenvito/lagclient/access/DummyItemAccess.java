/*
 * Sets up one more access set in the same layout as the others: listener helpers that check and
 * cast the request's listener to DummyItemResultListener, a Kind enum of backup and restore kinds,
 * and a Request carrying the kind. buildTask and evaluateResult serve DataAccessManager, and
 * SomeTask and SomeWaitTask fill in the Task and WaitTask hooks.
 */
package com.zenvito.lagclient.access;

import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.net.ClientManager;
import com.zenvito.lagclient.spec.RequestResponse;

final class DummyItemAccess {

	// ----- static メソッド ----- //
	
	private static boolean hasListener( RequestInfo req )
	{
		return ( ( req.mListener != null ) && ( req.mListener instanceof DataAccessManager.DummyItemResultListener ) );
	}
	
	private static DataAccessManager.DummyItemResultListener getListener( RequestInfo req )
	{
		return ( DataAccessManager.DummyItemResultListener )req.mListener;
	}
	
	// ----- DataAccessManager 用 I/F の static メソッド ----- //
	
	static Task buildTask( Kind kind, DataAccessManager.DummyItemResultListener listener )
	{
		Task root = null;
		
		switch ( kind ) {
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
		// Reports 0 whichever task ran last and however it ended.
		return 0;
	}
	
	private DummyItemAccess() {}
	
	// ----- メンバクラス ----- //
	
	static enum Kind {
		BackupStamp,
		RestoreStamp,
		BackupFlags,
		RestoreFlags,
	}
	
	static final class Request extends RequestInfo {
		
		//インスタンスフィールド
		final Kind mKind;
		
		Request( Kind kind, DataAccessManager.DummyItemResultListener listener )
		{
			super( listener );
			
			mKind = kind;
		}
	}
	
	private static final class SomeTask extends Task {

		@Override boolean exec() {
			//この部分をいじってコードを書いて行ってください
			
			if ( hasListener( mReq ) ) {
				getListener( mReq ).toString();
			}
			
			return true;
		}
	}
	
	private static final class SomeWaitTask extends WaitTask {

		@Override RequestResponse buildRequest() {
			//この部分をいじってリクエストの準備をして行ってください
			
			//セッションIDの保持の有無を確認し、取得する
			if ( PersistentDataManager.hasSessionId() ) {
				PersistentDataManager.getSessionId();
			}
			
			return null;
		}
		
		/**
		 * The outcome comes from ClientManager's record of the last result, not from the response
		 * object.
		 */
		@Override boolean post( RequestResponse result ) {
			//この部分をいじってリクエストの応答結果を処理して行ってください
			
			return ClientManager.isLastResultSuccess();
		}
	}
}
