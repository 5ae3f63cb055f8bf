/*
 * Plays alarm and preview sounds through one SoundPlayer kept in a static field, so every
 * SoundManager instance shares the same player. play turns a SoundItem into a resource id or URI
 * and passes it to start. start stops any current sound, builds a player (outside a preview it
 * falls back to a default resource), applies the volume and begins playback. When asked, start
 * saves the stream's system volume and stop writes it back. onError releases the failed player
 * and, outside a preview, retries once with the default resource.
 */
package app.alarm.device;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.gallatra.gentlewakeup.R;

import app.settings2.SettingsUtils;
import app.sound.SoundItem;

import java.util.concurrent.Semaphore;

import static com.gallatra.gentlewakeup.Tools.ToolsBasePackage.ToolsBase.debugLogger;
import static app.settings2.SettingsUtils.showMessageDialog;

public class SoundManager implements MediaPlayer.OnErrorListener{

    /**
     * Maximum index of the current stream, read on each start; setVolume multiplies the 0..1
     * volume by it.
     */
    int maxVolume =0;
    boolean mSoundUseSystemVolume;
    /**
     * User's stream volume saved by start and restored by stop when mSoundStartSystemVolume is
     * true.
     */
    int storedUserVolume=0;
    boolean mSoundStartSystemVolume;

    int mAudioStreamType;

    public boolean mPreview = false;

    /**
     * startVolume, startRepeat and mDefaultResId keep the last start arguments so onError can
     * retry with the same settings.
     */
    float startVolume;
    boolean startRepeat;
    int mDefaultResId;

    public boolean playing = false;

    Context mContext;

    int errorCounter = 0;

    AudioManager audioManager;

    public static SoundPlayer mediaPlayer;

    public String errorMsg = "";

    /**
     * One permit, so start calls never overlap.
     */
    Semaphore startSemaphore = new Semaphore(1);

    public SoundManager(Context context){
        mContext=context;
        debugLogger.addLog(SoundManager.class.getSimpleName(),"SoundManager");
        mAudioStreamType = AudioManager.STREAM_ALARM;
        audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        playing = false;
    }

    public boolean isPlaying(){
        //if a preview is running, this function cannot be used to replace it!
        if (playing && !mPreview) return true;
        return false;
    }

    public void  play(Context context, final float volume, final boolean repeat, final boolean startWithSystemVolume, final boolean controlSystemVolume, final SoundItem soundProvider, int audioStreamType, final boolean preview){
        debugLogger.addLog(SoundManager.class.getSimpleName(),"startSound");

        // The resource id wins: start looks at uri only when resId is 0.
        int resId = soundProvider.getResId(context);
        Uri uri = soundProvider.getUri();
        int defaultResId = R.raw.birds;

        start(volume, repeat, startWithSystemVolume, controlSystemVolume, resId, uri, defaultResId, audioStreamType, preview);
    }

    public void start(final float volume, final boolean repeat, final boolean startWithSystemVolume, final boolean controlSystemVolume, int resId, Uri uri, int defaultResId, int audioStreamType, final boolean preview){
        try {
            // If acquire is interrupted, no permit is held, so the empty InterruptedException
            // branch releases nothing and nothing plays.
            startSemaphore.acquire();
            debugLogger.addLog(SoundManager.class.getSimpleName(),"start: entry");
            mAudioStreamType = audioStreamType;
            maxVolume = audioManager.getStreamMaxVolume(audioStreamType);

            debugLogger.addLog(SoundManager.class.getSimpleName(),"SoundManager: maxVolume "+maxVolume);

            startVolume = volume;
            startRepeat = repeat;
            mDefaultResId = defaultResId;
            mPreview = preview;

            // This runs before mSoundStartSystemVolume is overwritten, so stop restores the volume
            // saved by the previous start. stop also releases the shared player and nulls it, so a
            // new one is built below.
            if (playing){
                stop();
                debugLogger.addLog(SoundManager.class.getSimpleName(), "start: need to stop");
            }

            mSoundStartSystemVolume = startWithSystemVolume;
            mSoundUseSystemVolume = controlSystemVolume;

            errorCounter = 0;
            // A player that is left over but not playing, as after stopPlayingForDestroy, is
            // reused as it is; looping and the error listener are set only on a newly created
            // player.
            if (mediaPlayer == null) {
                debugLogger.addLog(SoundManager.class.getSimpleName(), "start: creating new mediaPlayer");
                if (resId != 0) {
                    mediaPlayer = SoundPlayer.createFromResource(mContext, resId, mAudioStreamType);
                } else if (uri != null) {
                    mediaPlayer = SoundPlayer.create(mContext, uri, mAudioStreamType);
                }

                // In a preview, a sound that fails is reported to the user and nothing plays.
                if (mediaPlayer == null) {
                    if (preview){
                        showMessageDialog(mContext.getString(R.string.error_playing), mContext);
                        startSemaphore.release();
                        return;
                    }
                    debugLogger.addLog(SoundManager.class.getSimpleName(), "failed to create mediaPlayer, trying default mediaPlayer");
                    mediaPlayer = SoundPlayer.createFromResource(mContext, defaultResId, mAudioStreamType);
                }
                if (mediaPlayer == null) {
                    debugLogger.addLog(SoundManager.class.getSimpleName(), "failed to create any mediaPlayer");
                    startSemaphore.release();
                    return;
                }
                mediaPlayer.setErrorListener(this);
                mediaPlayer.setLooping(repeat);
            }

            // Read before setVolume changes the stream, so stop can put back the user's level.
            if(mSoundStartSystemVolume) {
                storedUserVolume = audioManager.getStreamVolume(mAudioStreamType);
                debugLogger.addLog(SoundManager.class.getSimpleName(), "getStreamVolume: storedUserVolume " + storedUserVolume);
            }

            // The stream volume changes here only if startWithSystemVolume is true;
            // controlSystemVolume governs later one-argument setVolume calls.
            setVolume(volume, startWithSystemVolume);

            debugLogger.addLog(SoundManager.class.getSimpleName(), "start: starting playback");
            // Set before playback starts, so an error raised during playback finds playing true
            // and stop tears the player down.
            playing = true;
            mediaPlayer.startOrWait(preview);

            debugLogger.addLog(SoundManager.class.getSimpleName(), "start: exit");
            startSemaphore.release();
        }catch (RuntimeException e){
            // Released before rethrowing so later start calls are not blocked.
            startSemaphore.release();
            throw e;
        }catch (InterruptedException e){

        }
    }

    /**
     * Sets the player gain on both channels. If controlSystemVolume is true, it also sets the
     * stream index to volume × maxVolume, truncated: 0.5 with maxVolume 7 gives (int)3.5 = 3. Does
     * nothing without a player; a SecurityException leaves the stream volume as it was.
     */
    public void setVolume (final float volume, boolean controlSystemVolume) {
        debugLogger.addLog(SoundManager.class.getSimpleName(), "setVolume: "+volume);
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);

            if (controlSystemVolume) {
                int vol_level = (int) (volume * maxVolume);
                try {
                    audioManager.setStreamVolume(mAudioStreamType, vol_level, 0);
                }catch (java.lang.SecurityException e){
                    debugLogger.addLog(SoundManager.class.getSimpleName(), "SecurityException setVolume " + e.getMessage());
                }catch (java.lang.NullPointerException e){
                    debugLogger.addException(e);
                }
            }
        }
    }

    public void setVolume(float volume){
        setVolume(volume, mSoundUseSystemVolume);
    }

    /**
     * Only halts the player; it neither restores the system volume, releases the player nor clears
     * playing.
     */
    public void stopPlayingForDestroy(){
        if(playing && mediaPlayer!=null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Returns -1 when playing is set but no player exists, otherwise 0, including when nothing was
     * playing. Releases the shared player and clears the static field so the next start builds a
     * fresh one.
     */
    public int stop(){
        debugLogger.addLog(SoundManager.class.getSimpleName(), "stop: playing "+playing);
        int ret = 0;
        if (playing) {
            if (mSoundStartSystemVolume) {
                debugLogger.addLog(SoundManager.class.getSimpleName(), "stop: setStreamVolume " + storedUserVolume);
                try {
                    audioManager.setStreamVolume(mAudioStreamType, storedUserVolume, 0);
                } catch (java.lang.SecurityException e) {
                    debugLogger.addLog(SoundManager.class.getSimpleName(), "SecurityException setVolume " + e.getMessage());
                }
            }
            debugLogger.addLog(SoundManager.class.getSimpleName(), "stop: stopping and releasing mediaPlayer!=null" + (mediaPlayer != null));
            ret = 0;
            if (mediaPlayer != null) {
                debugLogger.addLog(SoundManager.class.getSimpleName(), "stop: mediaPlayer isPlaying " + mediaPlayer.isPlaying());
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
            } else {
                ret = -1;
            }
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            playing = false;
        }

        debugLogger.addLog(SoundManager.class.getSimpleName(), "stop: exit");
        return ret;

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        //stop and release the failed player; outside a preview, retry once with the default sound
        stop();
        // start() resets the counter to 0, so it is set back after the retry below; the retry runs
        // once per error sequence and a failing default sound cannot loop.
        errorCounter++;
        if (mPreview) {
            try {
                showMessageDialog(mContext.getString(R.string.error_playing), mContext);
            } catch (Exception e) {
                // The failure is reported only while SettingsUtils.isBeforeReleaseDate() is true.
                if (SettingsUtils.isBeforeReleaseDate()) {
                    SettingsUtils.reportException(mContext, new Exception(""), "SoundManager onError", true);
                }
            }

        }else{
            if (errorCounter == 1) {
                // The retry passes the default resource both as the sound and as the fallback,
                // with a null URI.
                start(startVolume, startRepeat, mSoundStartSystemVolume, mSoundUseSystemVolume, mDefaultResId, null, mDefaultResId, mAudioStreamType, mPreview);
                errorCounter = 1;
            }

        }
        return false;
    }

}
