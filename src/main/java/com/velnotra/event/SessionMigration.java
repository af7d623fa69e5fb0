/*
 * Moves the app to a new session by sending a code to the server, then restores user data through
 * a fixed chain of requests: gokigen, events, words for chapters 1 to 6, gacha flags and items.
 * Each step's listener starts the next one, so the steps always run in this order. Progress is
 * kept as JSON in a private file, written as soon as the new session id arrives and updated after
 * each step, so resume can restart at the first unfinished step after an interruption. The result
 * goes once to the listener held in sListener, while registerIdToServer separately makes sure the
 * new id gets registered on the server.
 */
package com.velnotra.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenvito.lagclient.access.DataAccessManager;
import com.zenvito.lagclient.cache.CacheReactor;
import com.zenvito.lagclient.cache.IdRegistrationCache;
import com.zenvito.lagclient.net.ClientManager;
import com.velnotra.common.DataManager;
import com.velnotra.megumi.app.MyApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public final class SessionMigration {

    /**
     * Outcome values passed to the listener. OK is sent only by end, after the item step. The
     * code-related values come from the server result code after a failed migration. InternalError
     * means the progress file was missing, unreadable or had no session id.
     */
    @SuppressWarnings("WeakerAccess")
    public enum Reason {

        OK,

        InputMismatch,

        CodeUsedAlready,

        CodeOutOfDate,

        CodeIsNotNewest,

        AccountMismatch,

        ServerError,

        NetworkErrorAtIssueNewCode,

        NetworkErrorAtGetUserData,

        InternalError,

    }

    @SuppressWarnings("WeakerAccess")
    public interface MigrationResultListener {

        void onMigrationResult(Reason result);

    }

    /**
     * Cleared by fireResultEvent after one call, so each run reports at most one Reason.
     */
    @Nullable
    private static MigrationResultListener sListener;

    private static void fireResultEvent(Reason r) {
        if (sListener != null) {
            sListener.onMigrationResult(r);
            sListener = null;
        }
    }

    /**
     * Name of the file in the app's private files directory, used through openFileInput,
     * openFileOutput and deleteFile.
     */
    private static final String PROGRESS_FILE_PATH = "SessionMigrationProgress";

    /**
     * Returns the whole file with a line break after every line, or null when the file is absent
     * or cannot be opened or read.
     */
    @Nullable
    private static String readFile(Context context) {
        String result = null;
        if (context.getFileStreamPath(PROGRESS_FILE_PATH).exists()) {
            FileInputStream fis;
            try {
                fis = context.openFileInput(PROGRESS_FILE_PATH);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return result;
            }

            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String data;
            StringBuilder sb = new StringBuilder();
            try {
                while ((data = br.readLine()) != null) {
                    sb.append(data);
                    sb.append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    br.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                return result;
            }

            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            result = sb.toString();
        }

        return result;
    }

    private static void writeFile(Context context, @Nullable String s) {
        // Null or empty text is skipped, so this method never writes an empty file.
        if (s == null || s.isEmpty()) {
            return;
        }

        FileOutputStream fos;
        try {
            // MODE_PRIVATE replaces any previous content, so each write stores the complete
            // progress object.
            fos = context.openFileOutput(PROGRESS_FILE_PATH, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        OutputStreamWriter osw = new OutputStreamWriter(fos);
        BufferedWriter bw = new BufferedWriter(osw);
        try {
            bw.write(s);
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void deleteFile(Context context) {
        context.deleteFile(PROGRESS_FILE_PATH);
    }

    @Keep
    private static final class Progress {

        boolean gokigen;

        boolean events;

        /**
         * Holds one flag per words chapter, at index chapter − 1. It stays null until the first
         * chapter finishes, and resume treats null as chapter 1 not done.
         */
        boolean[] words;

        boolean gacha;

        boolean item;

        /**
         * The session id received from the migration. resume refuses to continue without it.
         */
        String new_session_id;

    }

    /**
     * Returns null for a missing or unreadable file or invalid JSON. Callers treat that as
     * InternalError, or as no migration in progress.
     */
    @Nullable
    private static Progress readProgress(Context context) {
        Progress result;
        String json = readFile(context);
        if (json == null) {
            result = null;
        } else {
            Gson gson = new Gson();
            try {
                result = gson.fromJson(json, Progress.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }

    /**
     * Null is ignored. The whole object is serialized, so the file holds every flag set so far.
     */
    private static void writeProgress(Context context, Progress p) {
        if (p != null) {
            Gson gson = new Gson();
            String json = gson.toJson(p);
            writeFile(context, json);
        }
    }

    /**
     * Replaces any earlier listener, then asks the server to migrate with the code. The reply
     * arrives in sSessionMigration.
     */
    public static void begin(String code,
            MigrationResultListener listener) {
        sListener = listener;
        DataAccessManager.migrateSession(code, sSessionMigration);
    }

    /**
     * Same flow as begin through a different server request. Both share sSessionMigration and the
     * restore chain that follows it.
     */
    public static void forceRestoreFromServer(String code,
            MigrationResultListener listener) {
        sListener = listener;
        DataAccessManager.forceRestoreFromServer(code, sSessionMigration);
    }

    private static final DataAccessManager.SessionAccessListener sSessionMigration =
            new DataAccessManager.SessionAccessListener() {
                @SuppressLint("SwitchIntDef")
                @Override
                public void onAccess(int result) {
                    // The progress file is written with only the new id, all steps false, before
                    // the id is applied. An interruption after this point therefore leaves a file
                    // that isInProgress detects and resume continues from.
                    if (DataAccessManager.isSuccess(result)) {
                        Progress p = new Progress();
                        p.new_session_id = mNewSessionId;
                        writeProgress(MyApplication.getContext(), p);

                        // mNewSessionId is a field of the listener type.
                        MyApplication.getDataManager().setSessionId(MyApplication.getContext(),
                                mNewSessionId);
                        // true resets the registration cache, so the new id is sent for
                        // registration even if an earlier id was registered.
                        registerIdToServer(true);

                        DataAccessManager.restoreGokigen(sGokigenRestore);
                    } else {
                        // The server's last result code selects the Reason. For example, 3003
                        // gives CodeUsedAlready, -1 gives NetworkErrorAtIssueNewCode, and any code
                        // not listed gives ServerError. No progress file is written on failure.
                        switch (ClientManager.getLastResultCode()) {
                            case 3002:
                                fireResultEvent(Reason.InputMismatch);
                                break;
                            case 3003:
                                fireResultEvent(Reason.CodeUsedAlready);
                                break;
                            case 3004:
                                fireResultEvent(Reason.CodeOutOfDate);
                                break;
                            case 3005:
                                fireResultEvent(Reason.CodeIsNotNewest);
                                break;
                            case 3006:
                                fireResultEvent(Reason.AccountMismatch);
                                break;
                            case -1:
                                fireResultEvent(Reason.NetworkErrorAtIssueNewCode);
                                break;
                            default:
                                fireResultEvent(Reason.ServerError);
                                break;
                        }
                    }
                }
            };

    /**
     * True only when the progress file exists and Gson turns it into a non-null object. end
     * deletes the file, so a finished migration reports false.
     */
    public static boolean isInProgress() {
        Progress p = readProgress(MyApplication.getContext());
        return p != null;
    }

    /**
     * The file is deleted before the listener hears OK, so isInProgress already returns false
     * while the listener runs.
     */
    private static void end() {
        deleteFile(MyApplication.getContext());
        fireResultEvent(Reason.OK);
    }

    /**
     * Applies and registers the new session id kept in the file, as the migration does, then
     * restarts at the first step not yet marked done. From there, each step carries on to the rest
     * as usual.
     */
    public static void resume(MigrationResultListener listener) {
        sListener = listener;
        Progress p = readProgress(MyApplication.getContext());
        // A missing file, or one without a session id, cannot be resumed and is reported as
        // InternalError.
        if (p == null || p.new_session_id == null || p.new_session_id.isEmpty()) {
            fireResultEvent(Reason.InternalError);
            return;
        }

        // The run may have stopped after the file was written but before the id was applied.
        MyApplication.getDataManager().setSessionId(MyApplication.getContext(), p.new_session_id);
        // Resets the registration cache as a new migration does, so the id is registered again.
        registerIdToServer(true);

        // The branches follow the chain order. For example, with gokigen and events done and words
        // [true, true, false, …], the run restarts at chapter 3, and sWordRestore then continues
        // with chapters 4 to 6, gacha and items.
        if (!p.gokigen) {
            DataAccessManager.restoreGokigen(sGokigenRestore);
        } else if (!p.events) {
            DataAccessManager.restoreEvents(sEventRestore);
        } else if (p.words == null) {
            DataAccessManager.restoreWordsInSingleEvent(1, sWordRestore);
        } else {
            // The array is read for chapters 1 to 6, so it must hold at least six entries.
            for (int k = 1; k <= 6; ++k) {
                if (!p.words[k - 1]) {
                    DataAccessManager.restoreWordsInSingleEvent(k, sWordRestore);
                    return;
                }
            }

            if (!p.gacha) {
                DataAccessManager.restoreGachaFlags(sGachaRestore);
            } else if (!p.item) {
                DataAccessManager.restoreItems(sItemRestore);
            }
        }
    }

    private static final DataAccessManager.GokigenAccessListener sGokigenRestore =
            new DataAccessManager.GokigenAccessListener() {
                @Override
                public void onAccess(int result) {
                    if (DataAccessManager.isSuccess(result)) {
                        // Each step re-reads the file instead of keeping state in memory, so flags
                        // saved by an earlier run are kept. The flag is saved before the next
                        // request starts.
                        Progress p = readProgress(MyApplication.getContext());
                        if (p == null) {
                            fireResultEvent(Reason.InternalError);
                        } else {
                            p.gokigen = true;
                            writeProgress(MyApplication.getContext(), p);
                            DataAccessManager.restoreEvents(sEventRestore);
                        }
                    } else {
                        // A failed restore step ends the run with NetworkErrorAtGetUserData but
                        // leaves the progress file, so isInProgress stays true and resume can
                        // retry from this step.
                        fireResultEvent(Reason.NetworkErrorAtGetUserData);
                    }
                }
            };

    private static final DataAccessManager.EventResultListener sEventRestore =
            new DataAccessManager.EventResultListener() {
                @Override
                public void onAccess(int result) {
                    if (DataAccessManager.isSuccess(result)) {
                        Progress p = readProgress(MyApplication.getContext());
                        if (p == null) {
                            fireResultEvent(Reason.InternalError);
                        } else {
                            p.events = true;
                            writeProgress(MyApplication.getContext(), p);
                            // Word restoring starts at chapter 1, and sWordRestore then walks
                            // through the remaining chapters.
                            DataAccessManager.restoreWordsInSingleEvent(1, sWordRestore);
                        }
                    } else {
                        fireResultEvent(Reason.NetworkErrorAtGetUserData);
                    }
                }
            };

    private static final DataAccessManager.WordResultListener sWordRestore =
            new DataAccessManager.WordResultListener() {
                @Override
                public void onAccess(int result) {
                    if (DataAccessManager.isSuccess(result)) {
                        Progress p = readProgress(MyApplication.getContext());
                        if (p == null) {
                            fireResultEvent(Reason.InternalError);
                        } else {
                            if (p.words == null) {
                                // Created when the first chapter finishes, sized for six chapters.
                                p.words = new boolean[6];
                            }
                            // mChapter, a field of the listener type, is the chapter this reply
                            // belongs to. For chapter 6, nextChapter is 7, so the chain moves on
                            // to the gacha flags.
                            p.words[mChapter - 1] = true;
                            writeProgress(MyApplication.getContext(), p);
                            int nextChapter = mChapter + 1;
                            if (nextChapter <= 6) {
                                DataAccessManager.restoreWordsInSingleEvent(nextChapter,
                                        sWordRestore);
                            } else {
                                DataAccessManager.restoreGachaFlags(sGachaRestore);
                            }
                        }
                    } else {
                        fireResultEvent(Reason.NetworkErrorAtGetUserData);
                    }
                }
            };

    private static final DataAccessManager.GachaResultListener sGachaRestore =
            new DataAccessManager.GachaResultListener() {
                @Override
                public void onAccess(int result) {
                    if (DataAccessManager.isSuccess(result)) {
                        Progress p = readProgress(MyApplication.getContext());
                        if (p == null) {
                            fireResultEvent(Reason.InternalError);
                        } else {
                            p.gacha = true;
                            writeProgress(MyApplication.getContext(), p);
                            // Items are the last step of the chain.
                            DataAccessManager.restoreItems(sItemRestore);
                        }
                    } else {
                        fireResultEvent(Reason.NetworkErrorAtGetUserData);
                    }
                }
            };

    private static final DataAccessManager.ItemResultListener sItemRestore =
            new DataAccessManager.ItemResultListener() {
                @Override
                public void onAccess(int result) {
                    if (DataAccessManager.isSuccess(result)) {
                        // The stamp list, pin index and flag bits from the reply are written into
                        // the DataManager and saved before end runs. The data is therefore stored
                        // before the file is deleted and OK is sent.
                        ArrayList<Integer> ms = mRestoreStamp.getStamp();
                        DataManager dm = MyApplication.getDataManager();
                        dm.overrideMorningStampInfo(ms);
                        // The pin index is stored under the setting key param_pin_consumed.
                        dm.settingParameterInfo().setParam("param_pin_consumed",
                                mPinIndex);
                        dm.setSomeFlagBitField(mFlags);
                        dm.saveBaseData(MyApplication.getContext());
                        end();
                    } else {
                        fireResultEvent(Reason.NetworkErrorAtGetUserData);
                    }
                }
            };

    private SessionMigration() {
    }

    /**
     * Marks the id as registered only after a successful request. On failure the cache keeps its
     * unregistered state, so a later registerIdToServer(false) sends the request again.
     */
    private static final DataAccessManager.SessionAccessListener sRegister =
            new DataAccessManager.SessionAccessListener() {
                @Override
                public void onAccess(int result) {
                    if (DataAccessManager.isSuccess(result)) {
                        (new CacheReactor<IdRegistrationCache>(MyApplication.getContext()) {
                        }).write(new IdRegistrationCache(true, mNewSessionId));
                    }
                }
            };

    /**
     * ローカル領域に保存されたチェック済みフラグがなければ管理側に ID を登録させます。
     * @param isFirst true だとチェック済みフラグが無条件に無効になり、新しく渡された ID が通信処理にかけられます。
     */
    public static void registerIdToServer(boolean isFirst) {
        // The check runs from onWrite, after the fresh IdRegistrationCache has been stored, so it
        // sees the reset state instead of an earlier registered one.
        if (isFirst) {
            (new CacheReactor<IdRegistrationCache>(MyApplication.getContext()) {
                @Override
                public void onWrite() {
                    checkCache();
                }
            }).write(new IdRegistrationCache());
        } else {
            // Without isFirst, only the stored state decides whether a request is sent.
            checkCache();
        }
    }

    /**
     * registerIdToServer で使用するキャッシュチェックを行います。
     * キャッシュが未登録だったり存在しなかったりした場合に ID の登録処理を行います。
     */
    private static void checkCache() {
        (new CacheReactor<IdRegistrationCache>(MyApplication.getContext()) {
            @Override
            public void onRead(IdRegistrationCache cache) {
                // Registers when the cached flag is false. onNoCache handles a missing cache the
                // same way.
                if (!cache.getIsRegistered()) {
                    DataAccessManager.registerSessionIdKey(sRegister);
                }
            }

            @Override
            public void onNoCache() {
                DataAccessManager.registerSessionIdKey(sRegister);
            }
        }).read();
    }
}
