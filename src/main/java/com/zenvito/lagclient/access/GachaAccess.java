/*
 * Runs word-gacha draws and keeps local gacha state in step with the server, as chains of tasks
 * that buildTask assembles and links through mTrue. A paid or free draw runs DrawGacha to get the
 * drawn words and unlock them locally, then SetGachaFlag to report those words' flags back. The
 * two share a Request: DrawGacha stores the drawn word ids in it and SetGachaFlag reads them.
 * Check tasks can go first: one for the once-per-event ten-draw and one for a supplied current
 * date. RestoreGachaFlags reloads the last free-draw date and ten-draw marks from the server, and
 * evaluateResult turns the last task's outcome into a result code.
 */
package com.zenvito.lagclient.access;

import com.zenvito.lagclient.data.DataBrokenException;
import com.zenvito.lagclient.data.PersistentDataManager;
import com.zenvito.lagclient.event.EventItemInfo;
import com.zenvito.lagclient.event.EventWordInfo;
import com.zenvito.lagclient.event.GachaType;
import com.zenvito.lagclient.event.MonthlyEventInfo;
import com.zenvito.lagclient.event.WordAnswerType;
import com.zenvito.lagclient.event.WordGachaFlag;
import com.zenvito.lagclient.event.WordStatus;
import com.zenvito.lagclient.net.ClientManager;
import com.zenvito.lagclient.spec.RequestResponse;
import com.zenvito.lagclient.spec.WordGacha;
import com.zenvito.lagclient.spec.WordGachaFlagSet;
import com.zenvito.lagclient.spec.WordGachaInfoGet;

import java.util.Calendar;

final class GachaAccess {

  private static boolean hasListener(RequestInfo req) {
    return req.mListener != null && req.mListener instanceof DataAccessManager.GachaResultListener;
  }

  /**
   * The cast is unchecked, so callers test hasListener first, as DrawGacha.post does before
   * writing results.
   */
  private static DataAccessManager.GachaResultListener getListener(RequestInfo req) {
    return (DataAccessManager.GachaResultListener) req.mListener;
  }

  /**
   * Both dates are shifted forward four hours, so the day effectively turns over at 20:00. For
   * example, a last draw at 23:00 on day 100 counts as day 101, and a current time of 02:00 on day
   * 101 also counts as day 101, giving false. The clones keep the callers' Calendars unchanged.
   */
  private static boolean checkOneDay(Calendar current, Calendar last) {
    current = (Calendar) current.clone();
    last = (Calendar) last.clone();
    // 4時間ずらしてから日付を比較
    current.add(Calendar.HOUR_OF_DAY, 4);
    int curYearDay = current.get(Calendar.DAY_OF_YEAR), curYear = current.get(Calendar.YEAR);
    last.add(Calendar.HOUR_OF_DAY, 4);
    int lastYearDay = last.get(Calendar.DAY_OF_YEAR), lastYear = last.get(Calendar.YEAR);
    // The year and the day of year are compared separately, not as one combined date.
    return curYear > lastYear || curYearDay > lastYearDay;
  }

  /**
   * Copies the server's record of the last free draw and of the events whose ten-draw was used
   * into local data, then persists it.
   */
  private static final class RestoreGachaFlags extends WaitTask {

    @Override
    RequestResponse buildRequest() {
      // Returning null here means there is no session, so no request is sent.
      return !PersistentDataManager.hasSessionId() ? null :
          new WordGachaInfoGet(DataAccessManager.getAppContext(), PersistentDataManager.
          getSessionId());
    }

    @Override
    boolean post(RequestResponse result) throws DataBrokenException {
      boolean succeeded;
      if (succeeded = ClientManager.isLastResultSuccess()) {
        // 無料ガチャを振った日を確定
        Calendar last = ((WordGachaInfoGet) result).getGachaDrawDate();
        PersistentDataManager.setDateLastFreeGachaDrew(last);
        // 10連ガチャをイベント別に振ったか否かを確定
        int[] hasDrawnTens = ((WordGachaInfoGet) result).getGachaDrewTen();
        if (hasDrawnTens != null) {
          // Event ids with no local match are skipped, and marks are only ever set to true here,
          // never cleared.
          for (int eid : hasDrawnTens) {
            MonthlyEventInfo e = PersistentDataManager.findEventById(eid);
            if (e != null) e.setHasDrawnTenGacha(true);
          }
        }
        // 永続化して終了
        PersistentDataManager.write();
      }
      return succeeded;
    }

  }

  /**
   * Sends the drawn words' gacha flags and statuses to the server, optionally with an item count,
   * then records locally that the free draw or the event's ten-draw was used.
   */
  private static final class SetGachaFlag extends WaitTask {

    private SetGachaFlag(GachaType t, int eid, Integer iid) {
      this(t, eid, iid, null);
    }

    private SetGachaFlag(GachaType t, int eid, Integer iid, Calendar dbg) {
      mType = t;
      mEventId = eid;
      mItemId = iid;
      mDebugCurrentDate = dbg;
    }

    private final GachaType mType;
    private final int mEventId;
    private final Integer mItemId;
    private final Calendar mDebugCurrentDate;

    @Override
    RequestResponse buildRequest() {
      // DrawGacha fills this field, so this task must run after it on the same Request.
      int[] gachaResult = ((Request) mReq).mGachaResult;
      if (gachaResult == null || !PersistentDataManager.hasSessionId()) return null;
      String sid = PersistentDataManager.getSessionId();
      // ガチャ結果からガチャフラグを生成
      WordGachaFlag[] flags = new WordGachaFlag[13];
      WordStatus[] status = new WordStatus[13];
      for (int wid : gachaResult) {
        EventWordInfo w = PersistentDataManager.findWordById(mEventId, wid);
        if (w != null) {
          flags[wid] = w.getWordGachaFlag(); status[wid] = w.getWordStatus();
        }
      }
      // 生成したガチャフラグを登録
      if (mItemId != null) {
        // アイテムを混ぜる
        EventItemInfo i = PersistentDataManager.findItemById(mItemId);
        // If the item or its count is missing, control falls through to the request without an
        // item.
        if (i != null && i.getNum() != null)
          return new WordGachaFlagSet(DataAccessManager.getAppContext(), sid,
              mEventId, flags, status, mItemId, i.getNum(),
              mType);
      }
      // ただ登録する
      return new WordGachaFlagSet(DataAccessManager.getAppContext(), sid,
          mEventId, flags, status, null, null, mType);
    }

    @Override
    boolean post(RequestResponse result) throws DataBrokenException {
      boolean succeeded;
      if (succeeded = ClientManager.isLastResultSuccess()) {
        if (mType == GachaType.FREE) {
          // 無料ガチャ
          if (mDebugCurrentDate != null) {
            PersistentDataManager.setDateLastFreeGachaDrew(mDebugCurrentDate);
          } else {
            PersistentDataManager.setDateLastFreeGachaDrew(PersistentDataManager.
                getLastServerDateTime());
          }
          PersistentDataManager.write();
        } else if (mType == GachaType.PAID_10) {
          // 10連ガチャはイベントごとに振っていい回数が定められている
          MonthlyEventInfo e = PersistentDataManager.findEventById(mEventId);
          if (e != null) {
            e.setHasDrawnTenGacha(true);
            PersistentDataManager.write();
          }
        }
      }
      return succeeded;
    }

  }

  /**
   * Asks the server to draw words for the event, then unlocks each drawn word locally, uses up the
   * item if one was given, and passes the results to the listener and to the Request.
   */
  private static final class DrawGacha extends WaitTask {

    private DrawGacha(GachaType t, int eid, Integer iid) {
      mType = t;
      mEventId = eid;
      mItemId = iid;
    }

    private final GachaType mType;
    private final int mEventId;
    private final Integer mItemId;

    @Override
    RequestResponse buildRequest() {
      return !PersistentDataManager.hasSessionId() ? null :
          new WordGacha(DataAccessManager.getAppContext(), PersistentDataManager.
          getSessionId(), mEventId, mType);
    }

    @Override
    boolean post(RequestResponse result) throws DataBrokenException {
      // 成功判定
      if (!ClientManager.isLastResultSuccess() || !hasListener(mReq)) return false;
      // 攻略単語を取得
      WordGacha.WordListItem[] list = ((WordGacha) result).getWordList();
      if (list == null) return false;
      // 攻略単語の数と同じだけ一時配列確保
      int[] gachaResultId = new int[list.length];
      String[] gachaResultStr = new String[list.length];
      boolean hasAnswer = false;
      // 攻略単語を解き放ち
      for (int i = 0; i < list.length; i++) {
        WordGacha.WordListItem got = list[i];
        // 単語をアンロック
        EventWordInfo w = PersistentDataManager.findWordById(mEventId, got.getWordId());
        if (w != null) {
          w.setWordStatus(WordStatus.HAS_IDEA_BUT_NOT_SAID_YET);
          w.setWordGachaFlag(WordGachaFlag.FOUND_AT_GACHA);
          // 一時配列の追加のためのデータを取得
          gachaResultId[i] = got.getWordId();
          gachaResultStr[i] = got.getWord();
          hasAnswer |= got.getAnswerType() == WordAnswerType.RIGHT_ANSWER;
        }
      }
      // ガチャ回しを消化
      if (mItemId != null) {
        EventItemInfo i = PersistentDataManager.findItemById(mItemId);
        if (i != null && i.getNum() != null) {
          // The item list is unlocked only around consume and locked again straight after it.
          PersistentDataManager.getItemList().unlock();
          i.consume();
          PersistentDataManager.getItemList().lock();
        }
      }
      // ローカルデータ永続化
      PersistentDataManager.write();
      // 一時配列を送信先へ
      getListener(mReq).mDraw = gachaResultStr;
      getListener(mReq).mContainsRightAnswer = hasAnswer;
      ((Request) mReq).mGachaResult = gachaResultId;
      return true;
    }

  }

  /**
   * Allows the ten-draw only if the event is known locally and its ten-draw is not yet marked.
   * Only then does it link DrawGacha and SetGachaFlag after itself.
   */
  private static final class CheckTenGachaOnlyOnce extends Task {

    private CheckTenGachaOnlyOnce(int targetEvent, int itemId) {
      mTargetEvent = targetEvent;
      mItemId = itemId;
    }

    private final int mTargetEvent;
    private final int mItemId;

    @Override
    boolean exec() {
      MonthlyEventInfo e = PersistentDataManager.findEventById(mTargetEvent);
      boolean canDraw = false;
      if (e != null) {
        // An unknown event leaves canDraw false, so it is reported the same way as a ten-draw
        // already used.
        canDraw |= !e.getHasDrawnTenGacha();
        // 条件に応じ分岐点設定
        if (canDraw) {
          mTrue = new DrawGacha(GachaType.PAID_10, mTargetEvent, mItemId);
          mTrue.mTrue = new SetGachaFlag(GachaType.PAID_10, mTargetEvent, mItemId);
        }
      }
      // true : 引いていい false : 引いてはいけない
      return canDraw;
    }

  }

  /**
   * Allows a free draw when no earlier free-draw date exists, or when checkOneDay finds that the
   * supplied date falls on a later shifted day.
   */
  private static final class CheckDebugDate extends Task {

    private CheckDebugDate(Calendar dbg) {
      mDebugCurrentDate = dbg;
    }

    private final Calendar mDebugCurrentDate;

    @Override
    boolean exec() {
      Calendar last = PersistentDataManager.getDateLastFreeGachaDrew();
      if (last != null) {
        if (!checkOneDay(mDebugCurrentDate, last)) return false;
      }
      return true;
    }

  }

  static final class Request extends RequestInfo {

    Request(DataAccessManager.GachaResultListener l) {
      super(l);
    }

    /**
     * Word ids from the last draw, written by DrawGacha and read by SetGachaFlag.
     */
    private int[] mGachaResult;

  }

  /**
   * A null type builds the restore task. Otherwise it returns null when a required id is missing:
   * a ten-draw needs both the event and the item, a three-draw needs only the event, and a free
   * draw never uses the item.
   */
  static Task buildTask(GachaType t, Integer eid, Integer iid,
      DataAccessManager.GachaResultListener l, Calendar dbgCurrentDate) {
    Task root = null;
    if (t == null) {
      root = new RestoreGachaFlags();
    } else {
      switch (t) {
      case PAID_10:
        if (eid != null && iid != null) {
          root = new CheckTenGachaOnlyOnce(eid, iid);
        }
        break;
      case PAID_3:
        if (eid != null) {
          root = new DrawGacha(t, eid, iid);
          root.mTrue = new SetGachaFlag(t, eid, iid);
        }
        break;
      case FREE:
        if (eid != null) {
          // Only a free draw given an explicit date is date-checked here, and that date is also
          // what SetGachaFlag stores.
          if (dbgCurrentDate != null) {
            root = new CheckDebugDate(dbgCurrentDate);
            root.mTrue = new DrawGacha(t, eid, null);
            root.mTrue.mTrue = new SetGachaFlag(t, eid, null, dbgCurrentDate);
          } else {
            root = new DrawGacha(t, eid, null);
            root.mTrue = new SetGachaFlag(t, eid, null);
          }
        }
        break;
      }
    }
    if (root != null) {
      // Only the root gets the Request here.
      root.mReq = new Request(l);
    }
    return root;
  }

  /**
   * A false result from the ten-draw check gives its own code; any other failure gives -1 and
   * success gives 0.
   */
  static int evaluateResult(Task lastTask, boolean lastResult) {
    if (lastTask instanceof CheckTenGachaOnlyOnce) {
      return !lastResult ? DataAccessManager.RESULT_GACHA_TEN_ALREADY_DRAWN : 0;
    } else {
      return !lastResult ? -1 : 0;
    }
  }

  private GachaAccess() {}

}
