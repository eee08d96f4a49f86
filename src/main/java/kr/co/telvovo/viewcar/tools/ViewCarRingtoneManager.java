/*
 * Copies bundled raw audio clips to ogg files under the external ringtones directory, registers
 * each one in the MediaStore as a ringtone and notification, and later finds and plays them by
 * title. Three arrays share one index order: resource IDs and file names built in the constructor,
 * and localized sound names rebuilt by instance(Activity). instance must run before initRingtones,
 * because initRingtones reads the static sound-name array. initRingtones also sets the context
 * that saveRingtoneFile and playRingtone depend on. getAlarmUri turns a title into a content URI
 * string, which playRingtone or playSound then plays.
 */
package kr.co.telvovo.viewcar.tools;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.telvovo.viewcar.R;

public class ViewCarRingtoneManager {
  private final String TAG = "ViewCarRingtoneManager";
  /**
   * Created lazily by instance and then shared by every caller.
   */
  private static ViewCarRingtoneManager singleInstance;

  /** APP START SOUND NAME */
  public static String APP_START_SOUND_NAME = "뷰카 시작";

  /** APP END SOUND NAME */
  public static String APP_END_SOUND_NAME = "뷰카 종료";
  
  /**
   * These are only defaults: each call to instance overwrites them with resource strings, and
   * initRingtones uses them as both the MediaStore title and the file name.
   */
  public static String APP_SOS_SOUND_NAME = "뷰카 SOS";
  public static String APP_OPEN_SOUND_NAME = "뷰카 문 열림 2";
  public static String APP_CLOSE_SOUND_NAME = "뷰카 문 닫힘 2";
  public static String APP_OPEN_SIMPLE_SOUND_NAME = "뷰카 문 열림(SIMPLE)";
  public static String APP_CLOSE_SIMPLE_SOUND_NAME = "뷰카 문 닫힘(SIMPLE)";
  public static String APP_HEALTH_FINE_SOUND_NAME = "뷰카 차량진단 이상없음 2";
  public static String APP_HEALTH_TROUBLE_SOUND_NAME = "뷰카 차량진단 이상발견 2";
  public static String APP_HEALTH_FINE_SIMPLE_SOUND_NAME = "뷰카 차량진단 이상없음(SIMPLE)";
  public static String APP_HEALTH_TROUBLE_SIMPLE_SOUND_NAME = "뷰카 차량진단 이상발견(SIMPLE)";
  public static String APP_ECU_CONNECTED_SOUND_NAME      = "new 시동시작(SIMPLE)" ;
  public static String APP_ECU_DISCONNECTED_SOUND_NAME   = "new 시동종료(SIMPLE)" ;

  /** APP START SOUND */
  public int APP_START_SOUND_URI = R.raw.start;

  /** APP END SOUND */
  public int APP_END_SOUND_URI = R.raw.ending;
  
  /**
   * Raw resource IDs that the constructor copies, in this order, into mRingtoneResourceArray.
   */
  public int APP_SOS_SOUND_URI           = R.raw.sos;
  public int APP_OPEN_SOUND_URI          = R.raw.door_open;
  public int APP_CLOSE_SOUND_URI         = R.raw.door_close;
  public int APP_OPEN_SIMPLE_SOUND_URI   = R.raw.door_open_simple;
  public int APP_CLOSE_SIMPLE_SOUND_URI  = R.raw.door_close_simple;
  public int APP_HEALTH_FINE_SOUND_URI   = R.raw.healthcheck_fine;
  public int APP_HEALTH_TROUBLE_SOUND_URI= R.raw.healthcheck_trouble;
  public int APP_HEALTH_FINE_SIMPLE_SOUND_URI    = R.raw.healthcheck_fine_simple;
  public int APP_HEALTH_TROUBLE_SIMPLE_SOUND_URI = R.raw.healthcheck_trouble_simple;
  public int APP_ECU_CONNECTED_URI     = R.raw.new_ecu_connected;
  public int APP_ECU_DISCONNECTED_URI  = R.raw.new_ecu_disconnected;

  /** APP START FILE NAME */
  public String APP_START_FILE_NAME = "viewcar start";

  /** APP END FILE NAME */
  public String APP_END_FILE_NAME = "viewcar end";
  /**
   * Collected into mRingtoneFileNameArray at the same index as the matching resource.
   */
  public String APP_SOS_FILE_NAME = "viewcar sos";
  public String APP_OPEN_FILE_NAME = "viewcar open";
  public String APP_CLOSE_FILE_NAME = "viewcar close";
  
  public String APP_OPEN_SIMPLE_FILE_NAME = "viewcar open simple";
  public String APP_CLOSE_SIMPLE_FILE_NAME = "viewcar close simple";
  public String APP_HEALTH_FINE_FILE_NAME = "viewcar health fine";
  public String APP_HEALTH_TROUBLE_FILE_NAME = "viewcar health trouble";
    
  public String APP_HEALTH_FINE_SIMPLE_FILE_NAME     = "viewcar health fine simple";
  public String APP_HEALTH_TROUBLE_SIMPLE_FILE_NAME  = "viewcar health trouble simple";
  public String APP_ECU_CONNECTED_SIMPLE_FILE_NAME   = "new viewcar ecu connected  fine simple";
  public String APP_ECU_DISCONNECTED_SIMPLE_FILE_NAME= "new viewcar  ecu disconnected  simple";

  /**
   * Set by initRingtones, and read by saveRingtoneFile and playRingtone, so those two need
   * initRingtones to have run first.
   */
  public Context        mActivity;
  /**
   * Recreated on each initRingtones call, and the previous player is released first.
   */
  public MediaPlayer    mMediaPlayer;
  
  /**
   * One static player shared by all playSound threads. They lock on it so only one setup runs at a
   * time, and each new call resets it, which cuts off a sound still playing.
   */
  static MediaPlayer   mediaPlayer = new MediaPlayer();

  /**
   * Parallel arrays: index i ties resource i to file name i and sound name i. The sound-name array
   * is static because the static instance method fills it.
   */
  private int[]         mRingtoneResourceArray;
  private String[]      mRingtoneFileNameArray;
  private static String[]  mRingtoneSoundNameArray;


  /**
   * Constructor.
   */
  public ViewCarRingtoneManager() {

    // This order must match mRingtoneSoundNameArray in instance; for example, index 2 pairs the
    // sos resource with the SOS sound name.
    mRingtoneResourceArray = new int[] { 
        APP_START_SOUND_URI,  
        APP_END_SOUND_URI, 
        APP_SOS_SOUND_URI, 
        APP_OPEN_SOUND_URI, 
        APP_CLOSE_SOUND_URI, 
        APP_OPEN_SIMPLE_SOUND_URI, 
        APP_CLOSE_SIMPLE_SOUND_URI, 
        APP_HEALTH_FINE_SOUND_URI, 
        APP_HEALTH_TROUBLE_SOUND_URI,
        APP_HEALTH_FINE_SIMPLE_SOUND_URI,
        APP_HEALTH_TROUBLE_SIMPLE_SOUND_URI,
        APP_ECU_CONNECTED_URI,
        APP_ECU_DISCONNECTED_URI
      };

    mRingtoneFileNameArray = new String[] { 
        APP_START_FILE_NAME, 
        APP_END_FILE_NAME, 
        APP_SOS_FILE_NAME, 
        APP_OPEN_FILE_NAME, 
        APP_CLOSE_FILE_NAME, 
        APP_OPEN_SIMPLE_FILE_NAME, 
        APP_CLOSE_SIMPLE_FILE_NAME, 
        APP_HEALTH_FINE_FILE_NAME, 
        APP_HEALTH_TROUBLE_FILE_NAME,
        APP_HEALTH_FINE_SIMPLE_FILE_NAME,
        APP_HEALTH_TROUBLE_SIMPLE_FILE_NAME,
        APP_ECU_CONNECTED_SIMPLE_FILE_NAME,
        APP_ECU_DISCONNECTED_SIMPLE_FILE_NAME
    };
  }

  /**
   * Get single.
   * 
   * @return single.
   */
  public static ViewCarRingtoneManager instance(Activity a_activity) {
    // Only the first call creates the object, but every call still reloads the names below.
    if (singleInstance == null) {
      singleInstance = new ViewCarRingtoneManager();
    }

    // sound 이름들 
    APP_START_SOUND_NAME        = a_activity.getString(R.string.sound_app_start);
    // The names are reread from resources on every call, so they follow the activity's current
    // resource configuration.
    APP_END_SOUND_NAME          = a_activity.getString(R.string.sound_app_end);

    APP_SOS_SOUND_NAME          = a_activity.getString(R.string.sound_sos);
    APP_OPEN_SOUND_NAME         = a_activity.getString(R.string.sound_open);
    APP_CLOSE_SOUND_NAME        = a_activity.getString(R.string.sound_close);

    APP_OPEN_SIMPLE_SOUND_NAME        = a_activity.getString(R.string.sound_open_simple);
    APP_CLOSE_SIMPLE_SOUND_NAME       = a_activity.getString(R.string.sound_close_simple);
    APP_HEALTH_FINE_SOUND_NAME        = a_activity.getString(R.string.sound_health_fine);
    APP_HEALTH_TROUBLE_SOUND_NAME     = a_activity.getString(R.string.sound_health_trouble);
    APP_HEALTH_FINE_SIMPLE_SOUND_NAME = a_activity.getString(R.string.sound_health_fine_simple);
    APP_HEALTH_TROUBLE_SIMPLE_SOUND_NAME = a_activity.getString(R.string.sound_health_trouble_simple);
    
    APP_ECU_CONNECTED_SOUND_NAME    = a_activity.getString(R.string.sound_ecu_connected);
    APP_ECU_DISCONNECTED_SOUND_NAME = a_activity.getString(R.string.sound_ecu_disconnected);
    
    // Rebuilt on every call, in the same order as the constructor's resource array.
    mRingtoneSoundNameArray = new String[] { 
        APP_START_SOUND_NAME, 
        APP_END_SOUND_NAME,
        APP_SOS_SOUND_NAME,
        APP_OPEN_SOUND_NAME,
        APP_CLOSE_SOUND_NAME,
        APP_OPEN_SIMPLE_SOUND_NAME,
        APP_CLOSE_SIMPLE_SOUND_NAME,
        APP_HEALTH_FINE_SOUND_NAME,
        APP_HEALTH_TROUBLE_SOUND_NAME,
        APP_HEALTH_FINE_SIMPLE_SOUND_NAME,
        APP_HEALTH_TROUBLE_SIMPLE_SOUND_NAME,
        APP_ECU_CONNECTED_SOUND_NAME,
        APP_ECU_DISCONNECTED_SOUND_NAME
    };

    return singleInstance;
  }
  
  
  // 이전 버전에서 사용한 file을 지우기위한 코드.
  private void deleteLegacyFiles() {

    // Names written with both underscores and spaces, plus the two Korean names; each gets ".ogg"
    // appended before the lookup.
    String[] legacyFileArray = new String[]{
        "viewcar_start",
        "viewcar_end",
        "viewcar_sos",
        "viewcar_open",
        "viewcar_close",
        "viewcar_health_fine",
        "viewcar_health_trouble",
        "viewcar start",
        "viewcar end",
        "viewcar sos",
        "viewcar open",
        "viewcar close",
        "viewcar health fine",
        "viewcar health trouble",
        "시동시작(SIMPLE)",
        "시동종료(SIMPLE)"
    };
    
    String fileName = "";
    // The same directory saveRingtoneFile writes to. A name with no file there is skipped.
    String path = "/mnt/sdcard/media/audio/ringtones/";
    for(int ii = 0; ii < legacyFileArray.length; ++ii) {
      fileName = legacyFileArray[ii] + ".ogg";
      File afile = new File(path, fileName);
      if (afile.exists()) {
        // The delete result is not checked.
        afile.delete();
      }
    }
  }

  /**
   * App 시작시 리소스화일 -> 파일로 변환한다.
   * 
   * @param a_activity
   */
  public void initRingtones(Activity a_activity) {

    // Must be stored before the loop, because saveRingtoneFile opens resources through this
    // context.
    mActivity       = a_activity;
    if (mMediaPlayer != null) {
      mMediaPlayer.release();
    }
    mMediaPlayer    = new MediaPlayer();
    
    deleteLegacyFiles();

    // Resource ii is saved with sound name ii as both title and file name; for example, index 0
    // becomes "<start name>.ogg", titled with the start name.
    for (int ii = 0; ii < mRingtoneResourceArray.length; ii++) {
      this.saveRingtoneFile(mRingtoneResourceArray[ii], mRingtoneSoundNameArray[ii], mRingtoneSoundNameArray[ii]);
    }
  }

  /**
   * 사운드 화일을 만든다.
   * 
   * @param a_resourceId
   * @param a_soundName
   * @param a_fileName
   */
  public boolean saveRingtoneFile(int a_resourceId, String a_soundName, String a_fileName) {
    // Reads the whole raw resource into memory before touching the file system.
    InputStream inputStream = mActivity.getResources().openRawResource(a_resourceId);
    byte[] buff = null;

    try {
      // The buffer is sized from available() and filled in a single read. If reading throws, the
      // method returns true and no file is written.
      buff = new byte[inputStream.available()];
      inputStream.read(buff);
      inputStream.close();

    } catch (IOException ex1) {
      return true;
    }

    String path = "/mnt/sdcard/media/audio/ringtones/";
    String fileName = a_fileName + ".ogg";
    
    // Creates the full directory tree when it is missing.
    if (new File(path).exists() == false) {
      new File(path).mkdirs();
    }

    File newFile = new File(path, fileName);
    Log.d(TAG, fileName + "   " + newFile.exists());

    // An existing file is neither rewritten nor registered again, so on later runs only clips
    // whose file is absent get copied.
    if (newFile.exists() == false) {
      try {
        Log.d(TAG, "file not exist");
        
        // If the file cannot be opened, the method returns false; on any other write error, the
        // partial file is deleted and it returns false.
        FileOutputStream fos = new FileOutputStream(path + fileName);
        try {
          fos.write(buff);
          fos.flush();
        } finally {
          fos.close();
        }
      } catch (FileNotFoundException ex2) {
        return false;
      } catch (IOException ex2) {
        newFile.delete();
        return false;
      }

      File mMySdcard_ringtonPath = new File(path, fileName);
      // The row marks the file as ringtone and notification but not alarm or music. Its TITLE is
      // the sound name that getAlarmUri later matches against.
      ContentValues values = new ContentValues();
      values.put(MediaStore.MediaColumns.DATA, mMySdcard_ringtonPath.getAbsolutePath());
      values.put(MediaStore.MediaColumns.TITLE, a_soundName);
      values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
      values.put(MediaStore.Audio.Media.ARTIST, "viewcar");
      values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
      values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
      values.put(MediaStore.Audio.Media.IS_ALARM, false);
      values.put(MediaStore.Audio.Media.IS_MUSIC, false);

      // Insert it into the database
      Uri uri = MediaStore.Audio.Media.getContentUriForPath(mMySdcard_ringtonPath.getAbsolutePath());
      // After the insert, a media scanner broadcast is sent for the same file URI.
      mActivity.getContentResolver().insert(uri, values);

      // scan
      mActivity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://"
          + path + fileName)));
    } else {
      Log.d(TAG, "file exist");
    }

    // Reached both after a fresh save and when the file already existed.
    return true;
  }

  /**
   * 울림소리 재생.
   * 
   * @param a_ringtoneUri
   */
  public void playRingtone(String a_ringtoneUri) {
    Log.d("play", "play");

    // Expects a full content URI string such as one returned by getAlarmUri; mActivity must
    // already be set.
    Uri notificationUri = Uri.parse(a_ringtoneUri);
    Ringtone ringtone =
        RingtoneManager.getRingtone(mActivity, notificationUri);
    ringtone.play();
  }

  /**
   * 울림소리 재생.
   *
   * @param a_ringtoneUri
   * @param a_context
   */
  public static void playSound(final String a_ringtoneUri, final Context a_context) {
    
    // A null URI or context makes the call do nothing.
    if(a_ringtoneUri == null || a_context == null) {
      return;
    }
    
    // Each call starts its own thread, so the synchronous prepare() does not block the caller.
    new Thread(new Runnable() {
			
			@Override
			public void run() {
				synchronized (mediaPlayer) {
				try {
					
					Uri notificationUri = Uri.parse(a_ringtoneUri);
					 // reset puts the player back in the idle state from any previous state, which
					 // setDataSource requires.
					 mediaPlayer.reset();
					 mediaPlayer.setDataSource(a_context, notificationUri);
					 mediaPlayer.prepare();
					 mediaPlayer.setLooping(false);
					 mediaPlayer.start();
					 
				} catch (IllegalArgumentException e) {
					// Errors are only printed, so a failed play is silent to the caller.
					e.printStackTrace();
				}
				catch (SecurityException e) {
					e.printStackTrace();
				}
				catch (IllegalStateException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				}
			}
		}).start();
  }

  /**
   * 울림소리 URI.
   * 
   * @param a_sondName
   * @param a_context
   * @return
   */
  public static String getAlarmUri(String a_sondName, Context a_context) {
    // Lists only ringtone-type sounds, which matches the IS_RINGTONE flag that saveRingtoneFile
    // sets.
    RingtoneManager rm = new RingtoneManager(a_context);
    rm.setType(RingtoneManager.TYPE_RINGTONE);
    Cursor cursor = rm.getCursor();
    cursor.moveToFirst();

    String soundName;
    String soundUri;
    String result = null;
    while (!cursor.isAfterLast()) {
      soundName = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
      soundUri =
          cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/"
              + cursor.getString(RingtoneManager.ID_COLUMN_INDEX);

      // The first exact title match wins. If no title matches, result stays null.
      if (soundName.equals(a_sondName)) {
        result = soundUri;
        break;
      }
      cursor.moveToNext();
    }

    return result;
  }
}
