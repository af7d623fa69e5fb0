/*
 * Plays one audio clip at a time through a MediaPlayer, loaded from the APK assets or, after
 * setObbUse(true), from bytes returned by Analyze.readScrambleDataLocal for a path under the OBB
 * mount, written to a cache file. soundPlay releases any earlier player, sets the source and calls
 * prepareAsync. The prepared, completion and error listeners then start, finish or flag the sound,
 * and each end path calls the caller's weakly held listener at most once before soundRelease.
 * soundStop either stops at once, defers the stop until preparation ends, or starts a timer-driven
 * fade whose ticks run on the main thread and finish with soundStop(false).
 */
package com.velnotra.common;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.zenvito.lagclient.DbgLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SoundPlayer {
    @Nullable private MediaPlayer mPlayer = null;
    /**
     * Read only by soundPlay, so a change takes effect from the next soundPlay call.
     */
    private boolean mIsSourceObb = false;
    /**
     * Cache copy of the current OBB sound; soundRelease deletes it together with the player.
     */
    @Nullable private File mTempDecryptedFile = null;
    private int mStreamType = AudioManager.STREAM_MUSIC;
    /**
     * True from soundPlay until onPrepared or soundRelease; soundStop uses it to tell a loading
     * player from a finished one.
     */
    private boolean mIsLoadingAsync = false;
    /**
     * Set by soundStop during preparation so onPrepared releases the player instead of starting
     * it.
     */
    private boolean mIsCancelRequestedWhileLoading = false;
    /**
     * Non-null while a fade-out runs; a second soundStop uses it to cut the fade short.
     */
    @Nullable private Timer mFadeOutScheduler = null;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    @Nullable private WeakReference<MediaPlayer.OnCompletionListener> mExternalCompletionListener = null;
    /**
     * While set, isSoundPlay reports false and soundStop and stopFadeOut leave the player
     * untouched; only soundPlay clears it, when it creates a new player.
     */
    private boolean mIsInError = false;

    private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            // Cleared first so a soundStop made after this point no longer takes the
            // deferred-cancel branch.
            mIsLoadingAsync = false;
            if (mIsCancelRequestedWhileLoading) {
                // A stop was asked for while loading: the listener is told and the player released
                // without a sound being heard.
                emitOnCompletionEvent();
                soundRelease();
            }
            else {
                mp.start();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            emitOnCompletionEvent();
            soundRelease();
        }
    };

    private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mIsInError = true;
            DbgLog.e(what, extra);
            // Returning false makes MediaPlayer call the completion listener next, so an error
            // also ends in emitOnCompletionEvent and soundRelease.
            return false;
        }
    };

    SoundPlayer() {
    }

    public boolean isSoundPlay() {
        // With no player or after an error this answers false without querying the player.
        return mPlayer != null && !mIsInError ? mPlayer.isPlaying() : false;
    }

    public int getSessionID() {
        // -1 whenever isSoundPlay is false, which includes the time spent in asynchronous
        // preparation.
        return !isSoundPlay() ? -1 : mPlayer.getAudioSessionId();
    }

    void setObbUse(boolean isObb) {
        mIsSourceObb = isObb;
    }

    /**
     * Applied to the player created by the next soundPlay.
     */
    void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    /**
     * True while a player is being prepared; false again after onPrepared, a failed source or
     * soundRelease.
     */
    public boolean isSoundPlayEnableAsync() {
        return mIsLoadingAsync;
    }

    public void soundPlay(Context context, String file, float fVolume) {
        soundPlay(context, file, fVolume, null);
    }

    public void soundPlay(Context context, String file, float fVolume, MediaPlayer.OnCompletionListener listener) {
        soundPlay(context, file, fVolume, listener, false);
    }

    public void soundPlay(Context context, String file, float fVolume, MediaPlayer.OnCompletionListener listener, boolean isLoop) {
        // Bad arguments throw IllegalArgumentException before any state changes.
        if (context == null || file == null || file.isEmpty()) {
            throw new IllegalArgumentException();
        }

        // Held weakly, so a listener nobody else references may be collected and then skipped. It
        // is replaced before soundRelease, so the previous sound's listener is dropped without
        // being called.
        if (listener != null) {
            mExternalCompletionListener = new WeakReference<>(listener);
        }
        else {
            mExternalCompletionListener = null;
        }

        // The old fade timer is cancelled first, so any of its ticks still queued on the main
        // thread find a different timer and return; then the old player and cache file go.
        stopFadeOut();
        soundRelease();

        mIsLoadingAsync = true;
        mPlayer = new MediaPlayer();
        mIsInError = false;

        String checkPath = file;
        boolean isSourceSet = false;
        if (!mIsSourceObb) {
            isSourceSet = setSourceFromAssets(context, mPlayer, file);
        }
        else {
            // For example, file "se/a.ogg" is read from the mount path plus "/se/a.ogg"; this full
            // path is also what the error message shows.
            checkPath = ObbManager.getMountedPath() + "/" + file;
            isSourceSet = setSourceFromObb(context, mPlayer, checkPath);
        }

        // On failure the caller gets a long toast, no listener call and no exception; soundRelease
        // deletes any partly written cache file.
        if (!isSourceSet) {
            String errMessage = "Audio file not found: " + checkPath;
            DbgLog.e(errMessage);
            Toast.makeText(context, errMessage, Toast.LENGTH_LONG).show();
            soundRelease();
        }
        else {
            // All settings come before prepareAsync; playback begins later in onPrepared, after
            // this method has returned.
            mPlayer.setAudioStreamType(mStreamType);
            mPlayer.setVolume(fVolume, fVolume);
            mPlayer.setOnPreparedListener(mPreparedListener);
            mPlayer.setOnCompletionListener(mCompletionListener);
            mPlayer.setOnErrorListener(mErrorListener);
            mPlayer.setLooping(isLoop);
            mPlayer.prepareAsync();
        }
    }

    private boolean setSourceFromAssets(Context context, MediaPlayer player, String file) {
        AssetFileDescriptor sourceFile;
        try {
            sourceFile = context.getAssets().openFd(file);
        }
        catch (IOException ie) {
            ie.printStackTrace();
            return false;
        }

        player.reset();

        try {
            // Offset and length pick the entry out of the package file that the descriptor refers
            // to.
            player.setDataSource(sourceFile.getFileDescriptor(), sourceFile.getStartOffset(), sourceFile.getLength());
        }
        catch (IOException ie) {
            ie.printStackTrace();
            return false;
        }
        finally {
            try {
                // MediaPlayer keeps its own duplicate of the descriptor once setDataSource
                // returns, so closing it here leaves the source usable.
                sourceFile.close();
            }
            catch (IOException ie) {
                ie.printStackTrace();
            }
        }

        return true;
    }

    private boolean setSourceFromObb(Context context, MediaPlayer player, String file) {
        // The package name's hashCode is passed as the third argument; a null result is reported
        // as a missing file.
        byte[] data = Analyze.readScrambleDataLocal(context, file, context.getApplicationContext().getPackageName().hashCode());
        if (data == null) {
            return false;
        }

        int index = file.lastIndexOf('/');
        // Keeps only the last path segment: "se/a.ogg" becomes "a.ogg" in the cache directory.
        String obbFileName = index < 0 ? file : file.substring(index + 1);
        // Assigned before writing, so every failure path below leaves the file for soundRelease to
        // delete.
        mTempDecryptedFile = new File(context.getCacheDir(), obbFileName);

        FileOutputStream os;
        try {
            os = new FileOutputStream(mTempDecryptedFile);
        }
        catch (FileNotFoundException nfe) {
            nfe.printStackTrace();
            return false;
        }

        try {
            os.write(data);
        }
        catch (IOException ie) {
            ie.printStackTrace();
            return false;
        }
        finally {
            try {
                os.close();
            }
            catch (IOException ie) {
                ie.printStackTrace();
            }
        }

        player.reset();

        try {
            // Set by path, so the cache file has to stay until soundRelease deletes it.
            player.setDataSource(mTempDecryptedFile.getPath());
        }
        catch (IOException ie) {
            ie.printStackTrace();
            return false;
        }

        return true;
    }

    public void soundStop(boolean fadeOut) {
        // In the error state this method does nothing.
        if (mPlayer != null && !mIsInError) {
            if (mPlayer.isPlaying()) {
                if (mFadeOutScheduler != null) {
                    //already started fade-out
                    stopFadeOut();
                }
                else if (fadeOut) {
                    // The player keeps running; the 21st fade tick calls soundStop(false), which
                    // takes the branch above.
                    startFadeOut();
                    return;
                }
            }
            else if (mIsLoadingAsync) {
                // The stop is deferred to onPrepared, which reads this flag.
                mIsCancelRequestedWhileLoading = true;
                return;
            }

            // Reached when stopping without a fade, at the end of a fade, or when the player is
            // neither playing nor loading.
            mPlayer.stop();
            emitOnCompletionEvent();
            soundRelease();
        }
    }

    /**
     * A second call finds both fields null and does nothing more. The fade timer, the listener and
     * the error flag are left as they are.
     */
    public void soundRelease() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }

        if (mTempDecryptedFile != null) {
            mTempDecryptedFile.delete();
            mTempDecryptedFile = null;
        }

        mIsLoadingAsync = false;
        mIsCancelRequestedWhileLoading = false;
    }

    private void startFadeOut() {
        mFadeOutScheduler = new Timer(true);
        // 20 ticks 50 ms apart from 0.8, not from the soundPlay volume: 0.8 × 0.9^20 ≈ 0.097 at
        // the last step. The stop comes on tick 21, about 1 s in. Each tick runs on the main thread.
        mFadeOutScheduler.scheduleAtFixedRate(new FadeOutTask(0.8f, 20), 0L, 50L);
    }

    private void stopFadeOut() {
        if (mFadeOutScheduler != null) {
            mFadeOutScheduler.cancel();
            mFadeOutScheduler = null;
        }

        if (mPlayer != null && !mIsInError) {
            // Silences the player at once so the stop that follows has no audible tail.
            mPlayer.setVolume(0f, 0f);
        }
    }

    private void emitOnCompletionEvent() {
        if (mExternalCompletionListener != null) {
            MediaPlayer.OnCompletionListener listener = mExternalCompletionListener.get();
            if (listener != null) {
                // mPlayer is still set here because each caller emits before calling soundRelease.
                listener.onCompletion(mPlayer);
            }
            // Cleared so the listener fires at most once per soundPlay, even if another end path
            // follows.
            mExternalCompletionListener = null;
        }
    }

    private final class FadeOutTask extends TimerTask {
        final int mMaxCount;
        // The timer this task runs on. A tick that reaches the main thread after that timer was
        // stopped is dropped, so it cannot touch a newer sound.
        final Timer mScheduler = mFadeOutScheduler;
        /**
         * Fade volume, multiplied by 0.9 on each of the first mMaxCount ticks.
         */
        float mLevel;
        int mCount;

        private FadeOutTask(float initLevel, int maxCount) {
            mLevel = initLevel;
            mCount = 0;
            mMaxCount = maxCount;
        }

        @Override
        public void run() {
            // Handed to the main thread, where the player is used and the listener is called.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mFadeOutScheduler != mScheduler) {
                        return;
                    }
                    // Ticks 1 to 20 lower the volume; tick 21 stops and releases.
                    if (mCount < mMaxCount) {
                        ++mCount;
                        mLevel *= 0.9f;
                        if (mPlayer != null && !mIsInError) {
                            mPlayer.setVolume(mLevel, mLevel);
                        }
                    }
                    else {
                        soundStop(false);    //stop and release
                    }
                }
            });
        }
    }
}
