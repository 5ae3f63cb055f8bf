/*
 * Plays a single audio source (a raw resource or a Uri) in a loop without gaps. It keeps two
 * prepared MediaPlayer instances on the same source and chains them with setNextMediaPlayer. When
 * the current one finishes, onCompletion makes the other one current and, if looping, releases the
 * finished player, recreates it and chains it after the new current one. A one-permit semaphore
 * serialises these swaps with the public playback calls. The chosen volume is remembered so
 * recreated players get it, and errors from either player go to an optional external listener.
 */
package com.gallatra.gentlewakeup.HardwareManager;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import com.gallatra.gentlewakeup.Tools.Tools;

import java.io.IOException;
import java.util.concurrent.Semaphore;

/**
 * Each created player registers this object as its error listener, so errors from either player
 * reach onError.
 */
public class PerfectLoopMediaPlayer implements MediaPlayer.OnErrorListener{
	static private final String TAG = "com.gallatra.gentlewakeup.HardwareManager.PerfectLoopMediaPlayer";

	private Context mContext = null;
	/**
	 * A non-zero value selects the raw resource; 0 makes setDataSourceAndPrepare use mUri instead.
	 */
	private int mResId = 0;
	private Uri mUri = null;

	private MediaPlayer mFirstPlayer = null;
	private MediaPlayer mSecondPlayer = null;
	/**
	 * Always points at one of the two players (or otherPlayer's result); start, stop, pause and
	 * isPlaying act only on it.
	 */
	private MediaPlayer mCurrentPlayer = null;
	
	private boolean mRepeat = false;
	
	private float mleftVolume;
	private float mRightVolume;

	/**
	 * Stays false until setVolume is called; after that, createMediaPlayer applies the stored
	 * volume to every recreated player.
	 */
	private boolean volumeDefined = false;

	private MediaPlayer.OnErrorListener mOnErrorListener;

	// guards switching between the two players
	Semaphore semaphore = new Semaphore(1);

	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			try {
				Tools.debugLogger.addLog("MediaPlayer", "onCompletion First:"+
						String.valueOf(mp == mFirstPlayer) +
						" Second:"+
						String.valueOf(mp == mSecondPlayer));
				semaphore.acquire();
				// The player that did not just finish becomes current. If mp matches neither
				// field, otherPlayer picks relative to the previous current player.
				if (mp == mFirstPlayer) {
					mCurrentPlayer = mSecondPlayer;
				} else if (mp == mSecondPlayer) {
					mCurrentPlayer = mFirstPlayer;
				} else {
					mCurrentPlayer = otherPlayer();
				}
				// Example: when the first player finishes, the second is already playing through
				// the chain. The first is then released and rebuilt, the second is chained to the
				// new first, and the listener moves to the second so its completion reverses the
				// swap.
				if (mRepeat) {
					// recreate the finished player and queue it after the current one
					if (mCurrentPlayer == mSecondPlayer) {
						mFirstPlayer.release();
						mFirstPlayer = createMediaPlayer();
					} else {
						mSecondPlayer.release();
						mSecondPlayer = createMediaPlayer();
					}
					mCurrentPlayer.setNextMediaPlayer(otherPlayer());
					// Only the current player carries this listener; a freshly created player gets
					// it when it becomes current.
					mCurrentPlayer.setOnCompletionListener(this);
				}
				// Not reached if an exception other than interruption is thrown above; the catch
				// below then returns the permit.
				semaphore.release();
			} catch (InterruptedException e) {
			} catch (Exception e) {
				// The permit is returned here because a failure after acquire skips the release in
				// the try block.
				semaphore.release();
				if (Tools.notifyExceptionFixed()) {
					Tools.sendExceptionDebugLogger(mContext, e, "PerfectLoopMediaPlayer Crash", true);
				}
			}

			Tools.debugLogger.addLog("MediaPlayer","onCompletion end");
		}
	};

	/**
	 * The constructors always overwrite this default with the caller's stream type.
	 */
	int mAudioStreamType = AudioManager.STREAM_ALARM;

	private PerfectLoopMediaPlayer(Context ctx, int resId, int audioStreamType) throws IOException {
		mAudioStreamType = audioStreamType;
		mContext = ctx;
		mResId = resId;
		Tools.debugLogger.addLog("MediaPlayer","PerfectLoopMediaPlayer resId: "+resId);
		createMediaPlayers();
	}

	private PerfectLoopMediaPlayer(Context ctx, Uri uri, int audioStreamType) throws IOException {
		Tools.debugLogger.addLog("MediaPlayer","PerfectLoopMediaPlayer uri");
		mAudioStreamType = audioStreamType;
		mContext = ctx;
		mUri = uri;
		createMediaPlayers();
	}

	/**
	 * Any constructor failure is logged and null is returned, so callers must check for null.
	 */
	public static PerfectLoopMediaPlayer create(Context ctx, int resId, int audioStreamType) {
		PerfectLoopMediaPlayer player = null;
		try {
			player = new PerfectLoopMediaPlayer(ctx, resId, audioStreamType);
		} catch (Exception e) {
			Tools.debugLogger.addLog("MediaPlayer", "Error create: "+e.getMessage());
		}
		return player;
	}

	public static PerfectLoopMediaPlayer create(Context ctx, Uri uri, int audioStreamType) {
		PerfectLoopMediaPlayer player = null;
		try {
			player = new PerfectLoopMediaPlayer(ctx, uri, audioStreamType);
		} catch (Exception e) {
			Tools.debugLogger.addLog("MediaPlayer", "Error create: "+e.getMessage());
		}
		return player;
	}

	private void createMediaPlayers() throws IOException{
		Tools.debugLogger.addLog("MediaPlayer","createMediaPlayers");
		mFirstPlayer = createMediaPlayer();
		try {
			mSecondPlayer = createMediaPlayer();
		} catch (IOException | RuntimeException e) {
			mFirstPlayer.release();
			throw e;
		}
		mCurrentPlayer = mFirstPlayer;
		// No chain is set up here; the next-player link only exists after setLooping(true).
		mCurrentPlayer.setOnCompletionListener(onCompletionListener);
	}

	/**
	 * Returns null when mCurrentPlayer matches neither field.
	 */
	private MediaPlayer otherPlayer() {
		if (mCurrentPlayer == mFirstPlayer) {
			return mSecondPlayer;
		} else if (mCurrentPlayer == mSecondPlayer) {
			return mFirstPlayer;
		}
		return null;
	}
	
	private MediaPlayer setDataSourceAndPrepare() throws IOException {
		MediaPlayer player = new MediaPlayer();
		try {

		if (mResId != 0) {
			// The start offset and length select the resource's bytes within the descriptor. The
			// descriptor is closed in finally whether or not setDataSource succeeds.
			AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(mResId);
			try {
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			} finally {
				afd.close();
			}
		} else {
			player.setDataSource(mContext, mUri);
		}
        // From Lollipop, STREAM_MUSIC maps to media usage and every other stream type maps to
        // alarm usage; earlier versions pass the stream type directly.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes;
			int usage = AudioAttributes.USAGE_ALARM;
			if (mAudioStreamType == AudioManager.STREAM_MUSIC) {
				usage = AudioAttributes.USAGE_MEDIA;
			}
            attributes = new AudioAttributes.Builder()
                    .setUsage(usage)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            player.setAudioAttributes(attributes);
        } else {
			player.setAudioStreamType(mAudioStreamType);
        }
		// prepare is synchronous, so construction and each recreation in onCompletion block until
		// the source is ready.
		player.prepare();
		} catch (IOException | RuntimeException e) {
			// Any failure releases the new player before rethrowing, so no unprepared player is
			// returned.
			player.release();
			throw e;
		}
		return player;
	}

	private MediaPlayer createMediaPlayer() throws IOException {
		MediaPlayer player = setDataSourceAndPrepare();
		player.setOnErrorListener(this);
		// Reapplies the remembered volume because a new MediaPlayer starts at its default volume.
		if (volumeDefined) {
			player.setVolume(mleftVolume, mRightVolume);
		}
		return player;
	}
	
	/**
	 * Returns false when interrupted or when the current player throws.
	 */
	public boolean isPlaying() throws IllegalStateException {
		boolean result = false;
		try {
			semaphore.acquire();
			result = mCurrentPlayer.isPlaying();
			semaphore.release();
		} catch (InterruptedException e) {
		} catch (Exception e) {
			if (Tools.notifyExceptionFixed()) {
				Tools.sendExceptionDebugLogger(mContext, e, "PerfectLoopMediaPlayer Crash", true);
			}
		}
		return result;
	}
	
	public void setVolume(float leftVolume, float rightVolume) {
		Tools.debugLogger.addLog("MediaPlayer","setVolume");
		try {
			semaphore.acquire();
			volumeDefined = true;
			mleftVolume = leftVolume;
			mRightVolume = rightVolume;
			// Both players are set, so the volume holds across the next swap.
			mFirstPlayer.setVolume(leftVolume, rightVolume);
			mSecondPlayer.setVolume(leftVolume, rightVolume);
			semaphore.release();
		} catch (InterruptedException e) {
		} catch (Exception e) {
			if (Tools.notifyExceptionFixed()) {
				Tools.sendExceptionDebugLogger(mContext, e, "PerfectLoopMediaPlayer Crash", true);
			}
		}
	}
	
	public void start() throws IllegalStateException {
		Tools.debugLogger.addLog("MediaPlayer","start");
		try {
			semaphore.acquire();
			// Only the current player is started; the handover to the other player comes from the
			// next-player chain and onCompletion.
			mCurrentPlayer.start();
			semaphore.release();
		} catch (InterruptedException e) {
		} catch (Exception e) {
			semaphore.release();
			if (Tools.notifyExceptionFixed()) {
				Tools.sendExceptionDebugLogger(mContext, e, "PerfectLoopMediaPlayer Crash", true);
			}
		}
	}

	public void stop() throws IllegalStateException {
		Tools.debugLogger.addLog("MediaPlayer","stop");
		try {
			semaphore.acquire();
			// Only the current player is stopped; the other stays prepared.
			mCurrentPlayer.stop();
			semaphore.release();
		} catch (InterruptedException e) {
		} catch (Exception e) {
			semaphore.release();
			if (Tools.notifyExceptionFixed()) {
				Tools.sendExceptionDebugLogger(mContext, e, "PerfectLoopMediaPlayer Crash", true);
			}
		}
	}

	public void pause() throws IllegalStateException {
		Tools.debugLogger.addLog("MediaPlayer","pause");
		try {
			semaphore.acquire();
			mCurrentPlayer.pause();
			semaphore.release();
		} catch (InterruptedException e) {
		} catch (Exception e) {
			semaphore.release();
			if (Tools.notifyExceptionFixed()) {
				Tools.sendExceptionDebugLogger(mContext, e, "PerfectLoopMediaPlayer Crash", true);
			}
		}
	}

	public void release() {
		Tools.debugLogger.addLog("MediaPlayer","release");
		try {
			semaphore.acquire();
			// Both players are released; afterwards every method that touches them fails into the
			// exception branch.
			mFirstPlayer.release();
			mSecondPlayer.release();
			semaphore.release();
		} catch (InterruptedException e) {
		} catch (Exception e) {
			if (Tools.notifyExceptionFixed()) {
				Tools.sendExceptionDebugLogger(mContext, e, "PerfectLoopMediaPlayer Crash", true);
			}
		}
	}
	
	public void reset() {
		Tools.debugLogger.addLog("MediaPlayer","reset");
		try {
			semaphore.acquire();
			// Both players return to the idle state and would need a new data source and prepare
			// before playing again.
			mFirstPlayer.reset();
			mSecondPlayer.reset();
			semaphore.release();
		} catch (InterruptedException e) {
		} catch (Exception e) {
			if (Tools.notifyExceptionFixed()) {
				Tools.sendExceptionDebugLogger(mContext, e, "PerfectLoopMediaPlayer Crash", true);
			}
		}
	}
	
	public void setLooping(boolean looping) {
		try {
			semaphore.acquire();
			// The chain is always set from mFirstPlayer, whichever player is current. Disabling
			// also stops onCompletion from recreating players.
			mRepeat = looping;
			if (looping) {
				mFirstPlayer.setNextMediaPlayer(mSecondPlayer);
			} else {
				mFirstPlayer.setNextMediaPlayer(null);
			}
			semaphore.release();
		} catch (InterruptedException e) {
		} catch (Exception e) {
			if (Tools.notifyExceptionFixed()) {
				Tools.sendExceptionDebugLogger(mContext, e, "PerfectLoopMediaPlayer Crash", true);
			}
		}
	}
	
	/**
	 * May be left null; onError then catches the resulting NullPointerException and returns false.
	 */
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public boolean onError(MediaPlayer player, int arg1, int arg2) {
		Tools.debugLogger.addLog("MediaPlayer","onError "+arg1+"  "+arg2);
		boolean result = false;
		try {
			// Per MediaPlayer, a false result means the error was not handled, and the player then
			// also calls its completion listener.
			result = mOnErrorListener.onError(player, arg1, arg2);
		} catch (NullPointerException e) {
			Tools.debugLogger.addException(e);
		}
		return result;
	}
}
