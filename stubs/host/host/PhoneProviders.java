package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The phone's own content providers that the app reads, stand-ins for the system's: the media store (audio rows
 * the app inserts and the media scanner finds in the phone's ringtone folder, queried as RingtoneManager does)
 * and the contacts' phone rows (what a contact picker hands back); and its player, which plays any sound.
 */
public class PhoneProviders {
	/** The phone's ringtone folder, which its media scanner reads at start. */
	static final File RINGTONES = new File("/mnt/sdcard/media/audio/ringtones");

	public static void setUp() {
		Robolectric.setupContentProvider(MediaStore.class, "media");
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		// the phone's player plays every sound it is given for a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Audio rows of the volumes (internal, external) in one table; the columns are the media store's. */
	public static class MediaStore extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, volume TEXT, _data TEXT, title TEXT, title_key TEXT,"
					+ " mime_type TEXT, artist TEXT, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)");
			File[] files = RINGTONES.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				ContentValues v = new ContentValues();
				v.put("_data", files[i].getAbsolutePath());
				v.put("title", files[i].getName().replaceFirst("\\.[^.]*$", ""));
				v.put("is_ringtone", true);
				insert(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
			}
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			ContentValues v = new ContentValues(values);
			v.put("volume", uri.getPathSegments().get(0));
			if (!v.containsKey("title_key"))
				v.put("title_key", v.getAsString("title"));
			return ContentUris.withAppendedId(uri, db.insert("audio", null, v));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			List<String> args = new ArrayList<String>();
			String where = "volume = ?";
			args.add(uri.getPathSegments().get(0));
			if (uri.getPathSegments().size() > 3) {
				where += " AND _id = ?";
				args.add(uri.getLastPathSegment());
			}
			if (selection != null)
				where += " AND (" + selection + ")";
			for (int i = 0; selectionArgs != null && i < selectionArgs.length; i++)
				args.add(selectionArgs[i]);
			return db.query("audio", projection, where, args.toArray(new String[0]), null, null, sortOrder);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** The phone book's phone rows: {id, display name, number}; a row is read by the id at the end of its URI. */
	public static class Contacts extends ContentProvider {
		static final String[][] PHONES = { { "1", "Kim Cheolsu", "01098765432" }, { "2", "Lee Younghee", "0212345678" } };

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] row : PHONES) {
				if (!row[0].equals(uri.getLastPathSegment()))
					continue;
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = "display_name".equals(projection[i]) ? row[1] : "data1".equals(projection[i]) ? row[2] : row[0];
				c.addRow(values);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
