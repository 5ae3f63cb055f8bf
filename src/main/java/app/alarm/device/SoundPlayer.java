/*
 * Plays a sound from a raw resource or a URI and loops it without a gap by chaining two
 * MediaPlayers with setNextMediaPlayer. Whenever the playing one finishes, the completion listener
 * switches currentPlayer to the other player. It then releases the finished player, builds a fresh
 * prepared one in its place and chains it after the current one. A URI whose scheme
 * SettingsUtils.isHttpUrl accepts is a radio stream: only the primary player exists, it prepares
 * asynchronously, and startOrWait waits for preparation with a 20 second timeout that reports an
 * error. Methods that touch the players take the single-permit semaphore, so they do not
 * interleave with the completion listener.
 */
package app.alarm.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.gallatra.gentlewakeup.R;

import java.io.IOException;
import java.util.concurrent.Semaphore;

import logging.AppLog;
import app.settings2.SettingsUtils;

public class SoundPlayer implements MediaPlayer.OnErrorListener {

	private Context context = null;
	private int resId = 0;
	private Uri uri = null;
	private MediaPlayer primaryPlayer = null;
	private MediaPlayer secondaryPlayer = null;


	/**
	 * Both players are built and prepared here, so a bad data source or failed prepare surfaces as
	 * an IOException or RuntimeException.
	 */
	private SoundPlayer(Context context, Uri uri, int streamType) throws IOException
	{
		AppLog.logger.log("MediaPlayer", "PerfectLoopMediaPlayer uri");
		this.streamType = streamType;
		this.context = context;
		this.uri = uri;
		createMediaPlayers();
	}

	
	/**
	 * Returns null instead of throwing when the players cannot be built, so callers must check the
	 * result.
	 */
	public static SoundPlayer createFromResource(Context context, int resId, int streamType)
	{
		SoundPlayer player = null;
		try
		{
			player = new SoundPlayer(context, resId, streamType);
		} catch (Exception e) 
		{
			AppLog.logger.log("MediaPlayer", "Error create: "+e.getMessage());
			player = null;
		}
		return player;
	}
	
	public static SoundPlayer create(Context context, Uri uri, int streamType)
	{
		SoundPlayer player = null;
		try {
			player = new SoundPlayer(context, uri, streamType);
		} catch (Exception e) {
			AppLog.logger.log("MediaPlayer", "Error create: " + e.getMessage());
			player = null;
		}
		return player;
	}
	
	/**
	 * Reapplies the last setVolume values so players rebuilt during looping play at the same
	 * volume as the originals.
	 */
	private MediaPlayer createPlayer() throws IOException
	{
		MediaPlayer player = newPreparedPlayer();		
		player.setOnErrorListener(this);
		
		if (volumeSet)
			player.setVolume(volumeLeft, volumeRight);

		return player;
	}
	
	/**
	 * Field initializers run before the constructor body, so the streamType passed to a
	 * constructor replaces this STREAM_ALARM default before createMediaPlayers reads it.
	 */
	int streamType = AudioManager.STREAM_ALARM;
	private MediaPlayer currentPlayer = null;
	private boolean looping = false;
	private boolean volumeSet = false;
	private float volumeLeft;
	private float volumeRight;
	private MediaPlayer.OnErrorListener errorListener;
	
	Semaphore lock = new Semaphore(1); // guards access to the players
	
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		 
        @Override
        public void onCompletion(MediaPlayer mp) 
        {
    		try 
    		{
    			AppLog.logger.log("MediaPlayer", "onCompletion First:"+ String.valueOf(mp == primaryPlayer) +" Second:"+ String.valueOf(mp == secondaryPlayer) );
				lock.acquire();
				// A radio stream has no second player to switch to, so its end is reported to the
				// error listener with codes 99, 99.
				if (isRadioStream())
				{
		    		AppLog.logger.log("MediaPlayer", "Is radio stream, calling OnError");
		    		onError(primaryPlayer, 99, 99);
				}
				else
				{
					// Switches to whichever player did not just finish; if mp is neither field,
					// getOtherPlayer decides from the current player instead.
					if (mp == primaryPlayer)
						currentPlayer = secondaryPlayer;
					else if (mp == secondaryPlayer)
						currentPlayer = primaryPlayer;
					else
						currentPlayer = getOtherPlayer();
					if (looping)
					{
						// replace the finished player with a fresh one and chain it after the current one
						if (currentPlayer == secondaryPlayer)
						{
							// Here primary has just finished and secondary now plays, so primary
							// is released and rebuilt; the else branch is the mirror case.
							// Example: primary ends, secondary plays, a new primary is chained
							// after secondary, and when secondary ends the roles swap back.
							primaryPlayer.release();
							primaryPlayer = createPlayer();
						}
						else
						{
							secondaryPlayer.release();
							secondaryPlayer = createPlayer();
						}
						currentPlayer.setNextMediaPlayer(getOtherPlayer());
						// Only the playing player carries the listener; the freshly built one
						// receives it when it becomes current on the next completion.
						currentPlayer.setOnCompletionListener(this);
					}
				}
				lock.release();
			} 
    		catch (InterruptedException e) 
    		{
			} 
    		catch (Exception e) 
    		{
				// Releases the permit so a failed swap does not block later calls.
				lock.release();
				if (SettingsUtils.isBeforeReleaseDate())
					SettingsUtils.reportException(context, e, "PerfectLoopMediaPlayer Crash", true);
			}
    		AppLog.logger.log("MediaPlayer", "onCompletion end");
        }
    };
	
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by startOrWait when start was requested before the stream finished preparing; onPrepared
     * then starts playback itself.
     */
    boolean prepareTimedOut;
    /**
     * Becomes true in onPrepared; cancelTimeout resets it, including right before each async
     * prepare.
     */
    boolean prepared;
	ProgressDialog progressDialog;
	
	// reports an error if the radio stream is not prepared in time
    private final Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			dismissProgress();
			// If the stream prepared within the delay, only the dialog is dismissed; otherwise the
			// error listener gets codes 99, 98.
			if (!prepared) {
				AppLog.logger.log("MediaPlayer", "Could not prepare radio stream in time, calling OnError");
				onError(primaryPlayer, 99, 98);
			}
		}
	};

    private void createMediaPlayers() throws IOException
	{
		AppLog.logger.log("MediaPlayer", "createMediaPlayers");
		
		primaryPlayer = createPlayer();
		// a second player is chained for looping
		if (!isRadioStream()) {
			try {
				secondaryPlayer = createPlayer();
			} catch (IOException | RuntimeException e) {
				// Releases the already built primary before rethrowing, so a failed secondary does
				// not leave it allocated.
				primaryPlayer.release();
				throw e;
			}
		}
		
		// Only the current player gets the completion listener; the listener moves it along as the
		// players swap.
		currentPlayer = primaryPlayer;
		currentPlayer.setOnCompletionListener(completionListener);
	}
	
	private MediaPlayer getOtherPlayer()
	{
		// Returns null if currentPlayer matches neither field.
		if (currentPlayer == primaryPlayer)
			return secondaryPlayer;
		else if (currentPlayer == secondaryPlayer)
			return primaryPlayer;
		else
			return null;
	}
	
	private SoundPlayer(Context context, int resId, int streamType) throws IOException
	{
		this.streamType = streamType;
		this.context = context;
		this.resId = resId;
		AppLog.logger.log("MediaPlayer", "PerfectLoopMediaPlayer resId: "+resId);
		createMediaPlayers();
	}

	/**
	 * Copies the field to a local so the null check and dismiss act on the same dialog.
	 */
	private void dismissProgress() {
		Dialog dialog = progressDialog;
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Besides removing a pending timeout, sets prepared and prepareTimedOut to false so a new
	 * preparation or wait starts from known values.
	 */
	private void cancelTimeout() {
		handler.removeCallbacks(timeoutRunnable);
		prepared = false;
		prepareTimedOut = false;
	}

	/**
	 * Called when async preparation finishes; if startOrWait is already waiting, the timeout is
	 * removed and playback begins now.
	 */
	private void onPrepared(MediaPlayer player) {
		prepared = true;
		if (prepareTimedOut) {
			dismissProgress();
			handler.removeCallbacks(timeoutRunnable);
			start();
		}
	}

	// separate function since it may throw exceptions
	private MediaPlayer newPreparedPlayer() throws IOException {
		MediaPlayer player = new MediaPlayer();

		try {
		// A nonzero resId selects the raw resource; URI-based instances keep resId at 0 and use
		// the URI.
		if (resId != 0) {
			AssetFileDescriptor afd = SettingsUtils.openRawResourceFd2(context, resId);
			try {
				player.setDataSource(
						afd.getFileDescriptor(),
						afd.getStartOffset(),
						afd.getLength());
			} finally {
				// The descriptor is closed once setDataSource returns or throws.
				afd.close();
			}
		} else
			player.setDataSource(context, uri);


		// Only STREAM_MUSIC maps to media usage; every other stream type, including STREAM_ALARM,
		// plays with alarm usage.
		int usage = streamType == AudioManager.STREAM_MUSIC ?
				AudioAttributes.USAGE_MEDIA :
				AudioAttributes.USAGE_ALARM;
		AudioAttributes attributes = new AudioAttributes.Builder()
		                   .setUsage(usage)
		                   .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
		                   .build();
		player.setAudioAttributes(attributes);

		// A stream is prepared asynchronously so this returns at once; other sources are prepared
		// synchronously and are ready when returned.
		if (isRadioStream()) {
			cancelTimeout();
			player.setOnPreparedListener(MediaPlayer -> SoundPlayer.this.onPrepared(MediaPlayer));
			player.prepareAsync();
		} else
			player.prepare();
		} catch (IOException | RuntimeException e) {
			// Released before rethrowing so a failed setup does not leave a native player
			// allocated.
			player.release();
			throw e;
		}
		return player;
    }
	public void setErrorListener(MediaPlayer.OnErrorListener errorListener)
	{
		this.errorListener = errorListener;
	}
	
	public void setVolume(float left, float right)
	{
		AppLog.logger.log("MediaPlayer", "setVolume");
		try 
		{
			lock.acquire();
			// Values are kept so createPlayer can apply them to players built later.
			volumeSet = true;
			volumeLeft = left;
			volumeRight = right;
			
			primaryPlayer.setVolume(left, right);
			// The secondary player is null for radio streams, so it is skipped there.
			if (!isRadioStream())
				secondaryPlayer.setVolume(left, right);
			
			lock.release();
		} 
		catch (InterruptedException e) 
		{
		} 
		catch (Exception e) 
		{
			if (SettingsUtils.isBeforeReleaseDate())
				SettingsUtils.reportException(context, e, "PerfectLoopMediaPlayer Crash", true);
		}
	}
	
	public void startOrWait(boolean showProgress) {
		// start directly unless a radio stream is still preparing
		if (isRadioStream() && !prepared) {
			prepareTimedOut = true;
			if (showProgress) {
				// Dismissed either by onPrepared or by timeoutRunnable.
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(context.getString(R.string.waiting_connection));
				progressDialog.show();
			}
			handler.postDelayed(timeoutRunnable, 20000L);
		} else
			start();
	}

	public void start()
	{
		AppLog.logger.log("MediaPlayer", "start");
		try 
		{
			lock.acquire();
			currentPlayer.start();
			lock.release();
		} 
		catch (InterruptedException e) 
		{
		} 
		catch (Exception e) 
		{
			lock.release();
			if (SettingsUtils.isBeforeReleaseDate())
				SettingsUtils.reportException(context, e, "PerfectLoopMediaPlayer Crash", true);
		}
	}

	public void stop()
	{
		AppLog.logger.log("MediaPlayer", "stop");
		try 
		{
			lock.acquire();
			currentPlayer.stop();

			// Also drops a pending wait, so a stream that finishes preparing later does not begin
			// playing.
			cancelTimeout();
			lock.release();
		} 
		catch (InterruptedException e) 
		{
		} 
		catch (Exception e) 
		{
			lock.release();
			if (SettingsUtils.isBeforeReleaseDate())
				SettingsUtils.reportException(context, e, "PerfectLoopMediaPlayer Crash", true);
		}
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		AppLog.logger.log("MediaPlayer", "onError "+what+"  "+extra);
		boolean res = false;
		
		try 
    	{
			// With no listener set, the NullPointerException is logged and false is returned,
			// meaning the error counts as unhandled.
			res = errorListener.onError(mp, what, extra);
    	}
		catch (NullPointerException e)
		{
    		AppLog.logger.logException(e);
		}
		
		return res;
	}
	
	public boolean isPlaying()
	{
		boolean res = false;
		try 
		{
			lock.acquire();
			res = currentPlayer.isPlaying();
			lock.release();
		} 
		catch (InterruptedException e) 
		{
		} 
		catch (Exception e) 
		{
			if (SettingsUtils.isBeforeReleaseDate())
				SettingsUtils.reportException(context, e, "PerfectLoopMediaPlayer Crash", true);
		}
		return res;
	}

	boolean isRadioStream() {
		// Resource-based instances have a null uri and never count as streams.
		return uri != null && SettingsUtils.isHttpUrl(uri.getScheme());
	}

	public void release() {
		AppLog.logger.log("MediaPlayer", "release");
		try 
		{
			lock.acquire();
			// Releases the players and removes a pending timeout; released MediaPlayers cannot be
			// started again.
			primaryPlayer.release();
			if (!isRadioStream())
				secondaryPlayer.release();
			cancelTimeout();

			lock.release();
		}
		catch (InterruptedException e)
		{
		}
		catch (Exception e)
		{
			if (SettingsUtils.isBeforeReleaseDate())
				SettingsUtils.reportException(context, e, "PerfectLoopMediaPlayer Crash", true);
		}
	}

	public void reset()
	{
		AppLog.logger.log("MediaPlayer", "reset");
		try 
		{
			lock.acquire();
			// reset returns the players to the idle state, so they need a new data source and
			// prepare before they can start.
			primaryPlayer.reset();
			if (!isRadioStream())
				secondaryPlayer.reset();
			lock.release();
			cancelTimeout();
		} 
		catch (InterruptedException e) 
		{
		} 
		catch (Exception e) 
		{
			if (SettingsUtils.isBeforeReleaseDate())
				SettingsUtils.reportException(context, e, "PerfectLoopMediaPlayer Crash", true);
		}
	}
	
	public void setLooping(boolean looping)
	{
		try 
		{
			lock.acquire();
			this.looping = looping;
			if (looping)
			{
				// Chains primary to secondary only; each later link is made by the completion
				// listener, which checks looping before rebuilding a player.
				primaryPlayer.setNextMediaPlayer(secondaryPlayer);
			}
			else
			{
				// Unchained, playback stops after the current file; with looping false the
				// listener still switches currentPlayer but builds no replacement.
				primaryPlayer.setNextMediaPlayer(null);
			}
			lock.release();
		} 
		catch (InterruptedException e) 
		{
		} 
		catch (Exception e) 
		{
			if (SettingsUtils.isBeforeReleaseDate())
				SettingsUtils.reportException(context, e, "PerfectLoopMediaPlayer Crash", true);
		}
	}



}
