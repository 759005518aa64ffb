/*
 * Wraps one MediaPlayer for audio playback. The constructor wires a completion callback that
 * forwards to an optional PlayFinish listener, an error handler that toasts and resets the player,
 * and a prepared handler that starts playback. init(path) resets the player, loads the path and
 * starts background preparation. It then replaces the auto-start prepared handler with one that
 * only logs, so play() starts the audio. exit() releases the player, after which no other method
 * may be called.
 */
package fr.daldanix.com.tool;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import com.eltavel.library.tool.ToastTool;

public class VoiceControl implements MediaPlayer.OnCompletionListener {

    private static final int STATE_PLAY = 0;
    private static final int STATE_PAUSE = 1;

    private Context mContext;
    private String TAG = VoiceControl.class.getSimpleName();
    private MediaPlayer mMediaPlayer;
    private String mCurPlayIndex;

    private int mPlayPosition = -1;

    private PlayFinish playFinish;

    public void setPlayCompletion(PlayFinish playFinish) {
        this.playFinish = playFinish;
    }

    public VoiceControl(Context mContext) {
        this.mContext = mContext;


        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(mContext, "音频没法播放", Toast.LENGTH_SHORT).show();
                // Resets to idle so a later init can set a new data source; returning false makes
                // MediaPlayer also call the completion listener.
                mMediaPlayer.reset();
                return false;
            }
        });

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mCurPlayIndex = "";
    }

    /**
     * Starts whatever source the last init loaded, so preparation must have finished first.
     */
    public void play(String path) {
        mMediaPlayer.start();
    }

    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    private boolean prepare(String path) {
        boolean result = true;
        // Stops only when playing; reset then returns the player to idle from any state, which
        // setDataSource requires.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(path);
            // prepareAsync returns at once, so a true result only means loading began; a bad file
            // can still fail later through the error listener.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "", e);
            ToastTool.toastByTag(mContext, "音频文件损坏");
            result = false;
        }
        return result;
    }


    public int getPlayState() {
        // Every non-playing state, including idle, stopped or finished, reports as pause.
        if (mMediaPlayer.isPlaying()) {
            return STATE_PLAY;
        }
        return STATE_PAUSE;
    }

    public void seekTo(int curTime) {
        mMediaPlayer.seekTo(curTime);
    }

    public boolean init(String path) {
        boolean result = prepare(path);
        try {
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.d(TAG, "onPrepared: ");
                }
            });
        } catch (Exception e) {
            ToastTool.toastByTag(mContext, "音频文件损坏");
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playFinish != null) {
            playFinish.playCompletion(mp);
        }
    }

    public void exit() {
        if (mMediaPlayer.isPlaying()) {
            Log.d(TAG, "exit: 1");
            mMediaPlayer.stop();
        }
        Log.d(TAG, "exit: 2");
        // After release the player cannot be reused; a new VoiceControl is needed.
        mMediaPlayer.release();
    }

    public void stop() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }
    /**
     * Does nothing when not playing, so repeated calls do no harm.
     */
    public void pause() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }
    /**
     * Called at the end of playback, and also after an error, since the error handler returns
     * false.
     */
    public interface PlayFinish {
        public void playCompletion(MediaPlayer mp);
    }
}
