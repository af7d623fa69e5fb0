/*
 * Plays a one-shot effect video in a fragment added over a container. showAndStart fills the
 * fields and adds the fragment. onCreateView builds a full-size layout around a SurfaceView and
 * starts the player at once, while the surface callbacks attach and detach the display as the
 * surface comes and goes. onMovieCompletion is called by the player or after a failed start. It
 * removes the fragment, releases the player and notifies the listener, once only. onDestroy blocks
 * that notification and also releases the player.
 */
package com.velnotra.event;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Plays one effect video over a container of the host activity. The view fills the container
 * with the background color and takes every touch while the video runs; when the video's length
 * has passed (or the player could not be made) it removes itself and tells the listener.
 */
public class EffectMovieFragment extends Fragment implements SurfaceHolder.Callback, EffectMovieSurfacePlayer.OnMovieCompletionListener {

    public interface OnEffectFinishedListener {
        void onEffectFinished(EffectMovieSurfacePlayer.Kind kind);
    }

    private EffectMovieSurfacePlayer.Kind mKind;
    @Nullable private OnEffectFinishedListener mListener;
    private int mBackgroundColor = Color.BLACK;
    private float mMaxAlpha = 1f;
    private EffectMovieSurfacePlayer mPlayer;
    private boolean mFinished;

    /**
     * Fields are set directly on the new instance before the add transaction;
     * commitAllowingStateLoss lets the add go through even after the activity has saved its state.
     */
    public static void showAndStart(Activity activity, @IdRes int containerId, EffectMovieSurfacePlayer.Kind kind,
                                    @Nullable OnEffectFinishedListener listener, @ColorInt int backgroundColor, float maxAlpha) {
        EffectMovieFragment fragment = new EffectMovieFragment();
        fragment.mKind = kind;
        fragment.mListener = listener;
        fragment.mBackgroundColor = backgroundColor;
        fragment.mMaxAlpha = maxAlpha;
        activity.getFragmentManager().beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(mBackgroundColor);
        // 再生中は下の画面をタッチさせない
        root.setClickable(true);

        SurfaceView surfaceView = new SurfaceView(getActivity());
        // Places the video surface above other surface views in the window, so the effect is not
        // hidden behind them.
        surfaceView.setZOrderMediaOverlay(true);
        surfaceView.getHolder().addCallback(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The fragment is the player's completion listener, so the end of the video comes back to
        // onMovieCompletion.
        mPlayer = new EffectMovieSurfacePlayer(mKind, mMaxAlpha, this);
        mPlayer.start();
        if (!mPlayer.isPlaying()) {
            // プレイヤーが作れなかった：完了通知は来ないのでここで終える
            onMovieCompletion(mKind);
        }
        return root;
    }

    /**
     * The surface may appear only after start, so the display is attached here rather than in
     * onCreateView.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching on destroy keeps the player from drawing to a surface that no longer exists;
        // mPlayer is null once released.
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }

    @Override
    public void onMovieCompletion(EffectMovieSurfacePlayer.Kind kind) {
        // The flag makes removal, release and the listener run at most once, whether the video
        // ended, the start failed or onDestroy came first.
        if (mFinished) {
            return;
        }
        mFinished = true;
        // Removal is skipped when the fragment is no longer attached to a fragment manager.
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        releasePlayer();
        if (mListener != null) {
            mListener.onEffectFinished(kind);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 途中で画面が閉じられた場合は通知しない
        mFinished = true;
        releasePlayer();
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.tearDown(null);
            // Nulling the field makes later surface callbacks and a second release do nothing.
            mPlayer = null;
        }
    }
}
