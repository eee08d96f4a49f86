/*
 * Looks up a diagnostic trouble code in one table of the bundled vehicletype.db and turns the
 * matching row into a four-string result. The constructor copies the database from the app's
 * assets to the app database path only when no file is there yet, then opens it for reading.
 * onCreate and onUpgrade do nothing, so every table comes from the copied asset. getDTCcontents
 * asks getTableName for the table that fits the manufacturer and DB type, queries it, and maps the
 * row's type name prefix to a category number.
 */
package kr.co.telvovo.viewcar.tools.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DTCDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "vehicletype.db";

    private static final String dTAG = "VEHICLE DATABASE";

    SQLiteDatabase mDatabase = null;

    private Context mContext;

    /**
     * The copy has to happen before getReadableDatabase, or the open helper would create an empty
     * file at that path that later runs keep, since an existing file is never replaced here. An
     * IOException is only printed, which leaves mDatabase null.
     */
    public DTCDBHelper(Context context, int version) {
        super(context, DB_NAME, null, version);
        mContext = context;

        try {
            copyAssetDatabase(false);
            mDatabase = getReadableDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void copyAssetDatabase(boolean force) throws IOException {
        File oFile = mContext.getDatabasePath(DB_NAME);

        if(oFile.exists())
        {
            if( force ) {
                oFile.delete();
            } else {
                return;
            }
        }

        String sDirectoryPath = oFile.getParent();
        File fDirectory = new File(sDirectoryPath);
        fDirectory.mkdirs();
        oFile.createNewFile();

        InputStream iStream = null;
        OutputStream oStream = null;
        // Becomes true only after the whole copy succeeds, so the finally block deletes a partly
        // written file and the next construction tries the copy again.
        boolean bCopied = false;
        try {
            iStream = mContext.getAssets().open(DB_NAME);
            oStream = new FileOutputStream(oFile);

            // Copy data from iStream to oStream
            int nLength;
            byte[] bBuffer = new byte[1024];
            while ((nLength = iStream.read(bBuffer)) > 0) {
                oStream.write(bBuffer, 0, nLength);
            }
            oStream.flush();
            oStream.close();
            bCopied = true;
        } finally {
            try {
                if (oStream != null) oStream.close();
            } finally {
                if (!bCopied) oFile.delete();
                if (iStream != null) iStream.close();
            }
        }
    }

    /**
     * Returns null when the manufacturer is empty, when no table fits it, or when the code is not
     * found and does not start with "B0". Example: a missing code "B0001" gives {"6", "", null,
     * "0"}.
     */
    public String[] getDTCcontents(String pcbuCode, String manufacture, String DBtype) {
        String[] sResult = new String[4];
        String sQuery = "";

        String table_name = "";
        if(manufacture.equals("") == false)
            table_name = getTableName(manufacture, DBtype);

        if(table_name.equals(""))
            return null;

        mDatabase = getReadableDatabase();

        sQuery = "SELECT TYPE_NAME, DESC_KOR, EMERGENCY FROM '" + table_name + "' where DTC_CODE = ?";
        Cursor cursor = mDatabase.rawQuery(sQuery, new String[]{String.valueOf(pcbuCode)});

        String sName = "";
        int nResult = 0;
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            
            sName = cursor.getString(0);

            // The first prefix that matches, in this order, picks category 1 to 8, and a name that
            // matches none of them leaves 0. Category 5 accepts two spellings. Only the first
            // matching row is read.
            if(sName.startsWith("밋션")) {
                nResult = 1;
            } else if(sName.startsWith("서스펜션")) {
                nResult = 2;
            } else if(sName.startsWith("배터리")) {
                nResult = 3;
            } else if(sName.startsWith("히터")) {
                nResult = 4;
            } else if(sName.startsWith("스마트") || sName.startsWith("스카트")) {
                nResult = 5;
            } else if(sName.startsWith("에어백")) {
                nResult = 6;
            } else if(sName.startsWith("엔진")) {
                nResult = 7;
            } else if(sName.startsWith("연료")) {
                nResult = 8;
            }

        } else {
            // Unknown B0 codes are treated as airbag codes
            if (pcbuCode.startsWith("B0")) {
                nResult = 6;
            } else {
                // No matching DTC
                if (cursor != null) cursor.close();
                return null;
            }
        }

        sResult[0] = Integer.toString(nResult);
        sResult[1] = sName;

        if(cursor != null && cursor.getCount() > 0)
            sResult[2] = cursor.getString(1);

        sResult[3] = Integer.toString(0);
        if(cursor != null && cursor.getCount() > 0)
            sResult[3] = cursor.getString(2);

        if (cursor != null) cursor.close();

        // 0 : category code
        // 1 : type name
        // 2 : description
        // 3 : emergency

        return sResult;
    }

    /**
     * "G" selects the general table for any non-empty manufacturer. Any other type picks a maker
     * table from the listed names, and an unknown name yields "", which makes getDTCcontents
     * return null.
     */
    private String getTableName(String manufacture, String DBtype) {
        String table_name = "";

        if(manufacture.equals("") || manufacture == null)
            return table_name;

        if(DBtype.equals("G")) {
            return "generalDTC";
        } else {
            if(manufacture.equals("현대") || manufacture.equals("기아") || manufacture.equals("KIA") || manufacture.equals("HYUNDAI")) {
                table_name = "HyundaiKiaDTC";
            } else if(manufacture.equals("르노삼성") || manufacture.equals("SAMSUNG")) {
                table_name = "SamsungDTC";
            }
        }
        return table_name;
    }
}
