/*
 * Checks a PIN code against ServiceInfo, then builds the chain Check, Auth, Commit, Distribute at
 * run time. Auth stores the server session id in the shared Request, and Commit reads it back, so
 * Auth must finish first. Distribute copies the item ids and counts for the matched PIN index to
 * the listener. evaluateResult turns the last task and its outcome into a code: -9001 for an
 * unknown code, -9002 for a failed auth, -9003 for a failed commit, and otherwise 0 or -1.
 */
package com.zenvito.lagclient.access;

import com.zenvito.lagclient.event.ServiceInfo;
import com.zenvito.lagclient.net.ClientManager;
import com.zenvito.lagclient.spec.PinConsumeAuth;
import com.zenvito.lagclient.spec.PinConsumeCommit;
import com.zenvito.lagclient.spec.RequestResponse;

import java.util.List;

final class PinAccess {
  static final class Request extends RequestInfo {
    /**
     * Written by Auth.post and read by Commit.buildRequest. It stays null if auth fails.
     */
    String sessionId;

    Request(DataAccessManager.PinResultListener l) {
      super(l);
    }
  }

  /**
   * Returns null for a null code, so no task runs.
   */
  static Task buildTask(String pinCode, DataAccessManager.PinResultListener l) {
    Task root = null;

    if (pinCode != null) {
      root = new Check(pinCode);
      root.mReq = new Request(l);
    }

    return root;
  }

  static int evaluateResult(Task lastTask, boolean lastResult) {
    int rt = 0;

    if (lastTask instanceof Check) {
      Check check = (Check)lastTask;

      // Check is the last task only when it failed or produced no follow-up. An unknown code maps
      // to -9001.
      switch (check.mResult) {
        case Check.RESULT_OK:
          rt = 0;
          break;

        case Check.RESULT_CANNOT_SERVE_CODE:
          rt = -9001;
          break;

        default:
          rt = -1;
          break;
      }

    } else if (lastTask instanceof Auth) {

      if (lastResult) {
        rt = 0;
      } else {
        rt = -9002;
      }

    } else if (lastTask instanceof Commit) {

      if (lastResult) {
        rt = 0;
      } else {
        rt = -9003;
      }

    } else {
      rt = lastResult ? 0 : -1;
    }

    return rt;
  }

  private static boolean hasListener(RequestInfo req) {
    return req.mListener != null && req.mListener instanceof DataAccessManager.PinResultListener;
  }

  private static DataAccessManager.PinResultListener getListener(RequestInfo req) {
    return (DataAccessManager.PinResultListener)req.mListener;
  }

  private PinAccess() {}

  private static final class Check extends Task {
    private static final int RESULT_OK = 0;
    private static final int RESULT_CANNOT_SERVE_CODE = -1;

    private final String mTarget;
    private int mResult;

    private Check(String target) {
      mTarget = target;
    }

    boolean exec() {
      boolean rt = false;
      ServiceInfo service = ServiceInfo.getInstance();
      // A negative index means ServiceInfo does not offer this code.
      int index = service.getIndxOfPinCode(mTarget);

      if (index < 0) {
        mResult = RESULT_CANNOT_SERVE_CODE;
      } else {
        int checkType = 0;

        // Index 0 uses check type 2, and every other index uses 0. Example: index 3 gives type 0.
        // The type goes both to the auth request and to the listener.
        if (index == 0) {
          checkType = 2;
        }

        mTrue = new Auth(mTarget, checkType);
        mTrue.mTrue = new Commit();
        mTrue.mTrue.mTrue = new Distribute(index, checkType);
        if (hasListener(mReq)) {
          getListener(mReq).mCheckType = checkType;
        }

        rt = true;
        mResult = RESULT_OK;
      }

      return rt;
    }
  }

  private static final class Auth extends WaitTask {
    private final String mPinCode;
    private final int mCheckType;

    private Auth(String pin, int checkType) {
      mPinCode = pin;
      mCheckType = checkType;
    }

    RequestResponse buildRequest() {
      return new PinConsumeAuth(DataAccessManager.getAppContext(), mPinCode, mCheckType);
    }

    boolean post(RequestResponse result) {
      boolean rt = false;

      if (ClientManager.isLastResultSuccess()) {
        ((Request)mReq).sessionId = ((PinConsumeAuth)result).getSessionId();
        rt = true;
      }

      return rt;
    }
  }

  private static final class Commit extends WaitTask {
    RequestResponse buildRequest() {
      return new PinConsumeCommit(DataAccessManager.getAppContext(), ((Request)mReq).sessionId);
    }

    boolean post(RequestResponse result) {
      return ClientManager.isLastResultSuccess();
    }
  }

  private static final class Distribute extends Task {
    private final int mIndexWhenPassed;
    private final int mCheckType;

    private Distribute(int index, int checkType) {
      mIndexWhenPassed = index;
      mCheckType = checkType;
    }

    /**
     * Returns true even without a listener, in which case nothing is copied. The items are split
     * into parallel id and count arrays in list order.
     */
    boolean exec() {
      if (hasListener(mReq)) {
        List<ServiceInfo.PinDistItemInfo> list =
            ServiceInfo.getInstance().getDistItemInfoByIndex(mIndexWhenPassed);
        int[] ids = new int[list.size()];
        int[] nums = new int[list.size()];

        for (int i = 0; i < list.size(); i++) {
          ids[i] = list.get(i).ITEM_ID;
          nums[i] = list.get(i).NUM;
        }

        getListener(mReq).mIndexWhenPassed = mIndexWhenPassed;
        getListener(mReq).mItemIds = ids;
        getListener(mReq).mItemNums = nums;
        getListener(mReq).mCheckType = mCheckType;
      }

      return true;
    }
  }
}
