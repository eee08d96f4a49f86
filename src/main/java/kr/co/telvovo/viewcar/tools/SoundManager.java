/*
 * Wraps a SoundPool that plays up to four sounds at once on the music stream, each registered
 * under a caller-chosen integer index. Callers get the shared object from instance, call
 * initSounds with a context, load clips with addSound, then play them by index and stop them by
 * the stream ID that play returned. Load-complete events are received but ignored.
 */
package kr.co.telvovo.viewcar.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import kr.co.telvovo.viewcar.R;

public class SoundManager implements SoundPool.OnLoadCompleteListener {
    public static int APP_START_SOUND_INDEX    = 0;
    public static int APP_END_SOUND_INDEX      = 1;
    public static int APP_SOS_SOUND_INDEX      = 2;
    public static int APP_OPEN_SOUND_INDEX      = 3;
    public static int APP_CLOSE_SOUND_INDEX      = 4;
    public static int APP_HEALTH_FINE_SOUND_INDEX      = 5;
    public static int APP_HEALTH_TROUBLE_SOUND_INDEX      = 6;


    public static int APP_START_SOUND_URI      = R.raw.start;
    public static int APP_END_SOUND_URI        = R.raw.ending;
    public static int APP_SOS_SOUND_URI        = R.raw.sos;
    public static int APP_OPEN_SOUND_URI       = R.raw.door_open;
    public static int APP_CLOSE_SOUND_URI       = R.raw.door_close;
    public static int APP_HEALTH_FINE_SOUND_URI  = R.raw.healthcheck_fine;
    public static int APP_HEALTH_TROUBLE_SOUND_URI  = R.raw.healthcheck_trouble;



    private SoundPool mSoundPool;
    private AudioManager  mAudioManager;
    private Context mContext;

    private HashMap<Integer, Integer> mSoundPoolMap;

    private static SoundManager singleInstance = null;

    /**
     * The first call creates the one shared object. The context argument is not used, so
     * initSounds must still be called before addSound or playSound.
     */
    public static SoundManager instance(Context theContext) {
        if (singleInstance == null) {
            singleInstance = new SoundManager();
        }

        return singleInstance;
    }

    public SoundManager() {
    }

    public void initSounds(Context theContext) {
        mContext = theContext;
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mSoundPool.setOnLoadCompleteListener(this);
    }

    public void addSound(int Index, int SoundID) {
        // SoundPool.load begins loading in the background and returns a sample ID at once. The map
        // stores index to sample ID, and a repeated index replaces the earlier entry.
        mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
    }

    public int playSound(int index) {
        int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Plays once at priority 1 and normal rate, passing the current music-stream volume as
        // both channel volumes. An index never added makes get return null, and unboxing that null
        // throws NullPointerException.
        return mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);
    }

    public int playLoopedSound(int index) {
        int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Loop value -1 repeats the sound until stopSound is called with the returned stream ID.
        return mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);
    }

    public void stopSound(int streamId) {
        mSoundPool.stop(streamId);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    }
}
