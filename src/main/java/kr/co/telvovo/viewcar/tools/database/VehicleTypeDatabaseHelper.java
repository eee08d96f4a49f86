/*
 * Supplies the cascading vehicle selection lists (manufacturer, model master, year, model header,
 * fuel, engine volume, transmission) and per-vehicle attributes from the vehicletype table of the
 * bundled vehicletype.db. The constructor records the system language, replaces the stored file
 * with the asset whenever their sizes differ, and opens it for reading. Each list query picks the
 * *_EN columns when language is "en" and the plain columns otherwise. It groups by the selected
 * column so each value appears once, and the value chosen from one list becomes a filter for the
 * next. Apart from the manufacturer list, the lists keep only USABLE = 1 rows. onUpgrade
 * overwrites the file with the asset copy.
 */
package kr.co.telvovo.viewcar.tools.database;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VehicleTypeDatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "vehicletype.db";

    public static final int DB_VERSION = 18;

    private static final String dTAG = "VEHICLE DATABASE";

    SQLiteDatabase mDatabase = null;
    /**
     * Only the exact value "en" selects the *_EN columns; any other code, such as "ko" or "fr",
     * uses the plain columns.
     */
    String language = "en";

    private Context mContext;

    /**
     * copyAssetDatabase runs with force true before getReadableDatabase, so the helper opens the
     * copied file instead of creating an empty one. An IOException is only printed, which leaves
     * mDatabase null for the methods that do not reopen it.
     */
    public VehicleTypeDatabaseHelper(Context context, int version) {
        super(context, DB_NAME, null, version);
        mContext = context;

        language = selectLanguage(context);

        try {
            copyAssetDatabase(true);
            mDatabase = getReadableDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only the language part of the configuration locale, so a US English locale gives
     * "en" with no country.
     */
    String selectLanguage(Context context) {
        Resources resourcesLan =    context.getResources() ;
        Configuration configuration = resourcesLan.getConfiguration();
        Locale systemLocale = configuration.locale;
        String strLanguage = systemLocale.getLanguage();

        return strLanguage;
    }

    /**
     * Takes effect for queries made after the call, because each query reads language while it
     * builds its SQL.
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Equal sizes, comparing the stored file's length with the byte count available() reports for
     * the asset, count as the same database and the file is kept. With force true, a size mismatch
     * deletes and rewrites the file, and the parent directories are created first in case the
     * databases folder does not exist yet.
     */
    private void copyAssetDatabase(boolean force) throws IOException {
        File oFile = mContext.getDatabasePath(DB_NAME);
        InputStream iStream = mContext.getAssets().open(DB_NAME);

        if(oFile.exists())
        {
            if( oFile.length() == iStream.available()) {
                iStream.close();
                return;
            }
            if(force) {
                oFile.delete();
            } else {
                return;
            }
        }

        String sDirectoryPath = oFile.getParent();
        File fDirectory = new File(sDirectoryPath);
        fDirectory.mkdirs();
        oFile.createNewFile();

        OutputStream oStream = new FileOutputStream(oFile);

        // Copy data from iStream to oStream
        int nLength;
        byte[] bBuffer = new byte[1024];
        while ((nLength = iStream.read(bBuffer)) > 0) {
            oStream.write(bBuffer, 0, nLength);
        }
        oStream.flush();
        oStream.close();
        iStream.close();
    }

    /**
     * Same copy as copyAssetDatabase but with no size comparison, so with force true an existing
     * file is always deleted and rewritten.
     */
    private void copyAssetDatabaseForUpgrade(boolean force) throws IOException {
        File oFile = mContext.getDatabasePath(DB_NAME);
        InputStream iStream = mContext.getAssets().open(DB_NAME);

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

        OutputStream oStream = new FileOutputStream(oFile);

        // Copy data from iStream to oStream
        int nLength;
        byte[] bBuffer = new byte[1024];
        while ((nLength = iStream.read(bBuffer)) > 0) {
            oStream.write(bBuffer, 0, nLength);
        }
        oStream.flush();
        oStream.close();
        iStream.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(dTAG, "DB ON CREATE");
    }

    /**
     * The open helper calls this when the stored version is lower than the one passed to the
     * constructor. The tables come from the asset, so the whole file is copied again instead of
     * being altered. A copy error is only printed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase arg0, int oldVersion, int newVersion) {
        Log.d(dTAG, "copyAssetDatabaseForUpgrade DB Upgrade");
        try {
            copyAssetDatabaseForUpgrade(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(dTAG, "DB ON UPGRADE");
    }


    /**
     * Distinct manufacturer names in the chosen language. On an empty result, moveToFirst leaves
     * the cursor past the end, the loop adds nothing, and an empty list is returned.
     */
    public List<String> getMaufacturerList() {
        List<String> m = new ArrayList<String>();
        mDatabase = getReadableDatabase();

        String sQuery;
        if(language.equals("en")) {
            sQuery = "SELECT MANUFACTUER_EN FROM `vehicletype` group by MANUFACTUER_EN";
        } else {
            sQuery = "SELECT MANUFACTUER FROM `vehicletype` group by MANUFACTUER";
        }
        Cursor cursor = mDatabase.rawQuery(sQuery, null);

        if(cursor != null) {
            cursor.moveToFirst();

            while(cursor.isAfterLast() == false) {
                String sName = cursor.getString(0);
                m.add( sName);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return m;
    }

    /**
     * The argument is compared with MANUFACTUER_EN or MANUFACTUER, so it must be in the same
     * language as the current column set. String.valueOf turns a null argument into the text
     * "null", which is bound instead of a NULL.
     */
    public List<String> getVehicleTypeList( String Maufacturer) {
        List<String> m = new ArrayList<String>();
        mDatabase = getReadableDatabase();

        String sQuery;
        if(language.equals("en")) {
            sQuery = "SELECT MODEL_MASTER_EN  FROM `vehicletype` where MANUFACTUER_EN=? and USABLE = 1 group by MODEL_MASTER_EN";
        } else {
            sQuery = "SELECT MODEL_MASTER  FROM `vehicletype` where MANUFACTUER=? and USABLE = 1 group by MODEL_MASTER";
        }
        
        Cursor cursor = mDatabase.rawQuery(sQuery, new String[]{String.valueOf(Maufacturer)});

        if(cursor != null) {
            cursor.moveToFirst();

            while(cursor.isAfterLast() == false) {
                String sName = cursor.getString(0);
                m.add( sName);

                cursor.moveToNext();
            }
            cursor.close();
        }
        return m;
    }

    /**
     * Uses mDatabase without calling getReadableDatabase, so it depends on the constructor or an
     * earlier list method having opened it.
     */
    public List<String> getYearList(String modelMaster)
    {
        List<String> lReturn = new ArrayList<>();

        String sQuery;
        if(language.equals("en")) {
            sQuery = "SELECT YEAR FROM `vehicletype` where MODEL_MASTER_EN =? and USABLE = 1 group by YEAR";
        } else {
            sQuery = "SELECT YEAR FROM `vehicletype` where MODEL_MASTER =? and USABLE = 1 group by YEAR";
        }

        Cursor cursor = mDatabase.rawQuery(sQuery, new String[]{String.valueOf(modelMaster)});

        if (cursor != null) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {

                lReturn.add( cursor.getString(0) );
                cursor.moveToNext();
            }
            cursor.close();
        }

        return lReturn;
    }

    /**
     * Model headers for one model master and year. The year is bound as text, just like the year
     * values that getYearList returns.
     */
    public List<String> getVehicleModelList( String TypeName, String year) {
        List<String> m = new ArrayList<String>();
        mDatabase = getReadableDatabase();

        String sQuery;
        if(language.equals("en")) {
            sQuery = "SELECT MODEL_HEADER_EN FROM `vehicletype` where MODEL_MASTER_EN=? and YEAR = ? and USABLE = 1  group by MODEL_HEADER_EN";
        } else {
            sQuery = "SELECT MODEL_HEADER FROM `vehicletype` where MODEL_MASTER=? and YEAR = ? and USABLE = 1  group by MODEL_HEADER";
        }



        Cursor cursor = mDatabase.rawQuery(sQuery, new String[]{String.valueOf(TypeName), String.valueOf(year)});

        if(cursor != null) {
            cursor.moveToFirst();

            while(cursor.isAfterLast() == false) {
                m.add( cursor.getString(0) );
                cursor.moveToNext();
            }
            cursor.close();
        }

        return m;
    }

    /**
     * The boolean becomes the fixed letter 'Y' or 'N' spliced into the SQL, while model and year
     * stay bound parameters. Example: bcm_support false adds BCM_SUPPORT ='N', so only headers
     * stored with 'N' are listed.
     */
    public List<String> getVehicleModelListByBCMSupport( String TypeName,  String year, boolean bcm_support) {
        List<String> m = new ArrayList<String>();
        mDatabase = getReadableDatabase();
        String str_bcm_support = "Y";
        if(!bcm_support) {
            str_bcm_support = "N";
        }
        String sQuery;
        if(language.equals("en")) {
            sQuery = "SELECT MODEL_HEADER_EN FROM `vehicletype` where MODEL_MASTER_EN=? and YEAR = ? and BCM_SUPPORT ='" +str_bcm_support+"' and USABLE = 1  group by MODEL_HEADER_EN";
        } else {
            sQuery = "SELECT MODEL_HEADER FROM `vehicletype` where MODEL_MASTER=? and YEAR = ? and BCM_SUPPORT ='" +str_bcm_support+"' and USABLE = 1  group by MODEL_HEADER";
        }

        Cursor cursor = mDatabase.rawQuery(sQuery, new String[]{String.valueOf(TypeName), String.valueOf(year)});

        if(cursor != null) {
            cursor.moveToFirst();

            while(cursor.isAfterLast() == false) {
                m.add( cursor.getString(0) );
                cursor.moveToNext();
            }
        }

        return m;
    }

    /**
     * Fuel types for a model header and year, the filter pair that the volume and transmission
     * lists repeat.
     */
    public List<String> getVehicleFuelList( String modelHeader,String year) {
        List<String> m = new ArrayList<String>();
        mDatabase = getReadableDatabase();

        String sQuery;
        if(language.equals("en")) {
            sQuery = "SELECT FUEL_TYPE_EN FROM `vehicletype` where MODEL_HEADER_EN=? and YEAR=? and USABLE = 1 group by FUEL_TYPE_EN";
        } else {
            sQuery = "SELECT FUEL_TYPE FROM `vehicletype` where MODEL_HEADER=? and YEAR=? and USABLE = 1 group by FUEL_TYPE";
        }


        Cursor cursor = mDatabase.rawQuery(sQuery, new String[]{String.valueOf(modelHeader), String.valueOf(year)});

        if(cursor != null) {
            cursor.moveToFirst();

            while(cursor.isAfterLast() == false) {
                String fueltype = cursor.getString(0);
                m.add(  fueltype);

                cursor.moveToNext();
            }
            cursor.close();
        }

        return m;
    }

    /**
     * VOLUME_I has no language variant, so both queries select the same column and only the filter
     * columns change. This overload also narrows by fuel. The two-argument overload below returns
     * volumes for every fuel.
     */
    public List<String> getVehicleVolumeList( String modelHeader,String year,String fuelType) {
        List<String> m = new ArrayList<String>();
        mDatabase = getReadableDatabase();

        String sQuery;
        if(language.equals("en")) {
            sQuery = "SELECT VOLUME_I  FROM `vehicletype` where MODEL_HEADER_EN=? and YEAR = ? and FUEL_TYPE_EN =? and USABLE = 1 group by VOLUME_I";
        } else {
            sQuery = "SELECT VOLUME_I  FROM `vehicletype` where MODEL_HEADER=? and YEAR = ? and FUEL_TYPE =? and USABLE = 1 group by VOLUME_I";
        }

        Cursor cursor = mDatabase.rawQuery(sQuery, new String[]{String.valueOf(modelHeader), String.valueOf(year), String.valueOf(fuelType)});

        if(cursor != null) {
            cursor.moveToFirst();

            while(cursor.isAfterLast() == false) {
                String sName = cursor.getString(0);
                m.add( sName);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return m;
    }


    public List<String> getVehicleVolumeList( String modelHeader,String year) {
        List<String> m = new ArrayList<String>();
        mDatabase = getReadableDatabase();
        String sQuery;
        if(language.equals("en")) {
            sQuery = "SELECT VOLUME_I  FROM `vehicletype` where MODEL_HEADER_EN=? and YEAR = ? and USABLE = 1 group by VOLUME_I";
        } else {
            sQuery = "SELECT VOLUME_I  FROM `vehicletype` where MODEL_HEADER=? and YEAR = ? and USABLE = 1 group by VOLUME_I";
        }



        Cursor cursor = mDatabase.rawQuery(sQuery, new String[]{String.valueOf(modelHeader), String.valueOf(year)});

        if(cursor != null) {
            cursor.moveToFirst();

            while(cursor.isAfterLast() == false) {
                String sName = cursor.getString(0);
                m.add( sName);
                cursor.moveToNext();
            }
        }

        return m;
    }


    /**
     * Transmissions for the full header, year, fuel and volume combination. Like getYearList, it
     * queries mDatabase as already opened.
     */
    public List<String> getVehicleTransmissionList( String modelHeader,String year,String fuelType,String volume) {
        List<String> m = new ArrayList<String>();

        String sQuery;
        if(language.equals("en")) {
            sQuery = "SELECT TRANSMISSION_EN FROM `vehicletype` where MODEL_HEADER_EN=? and YEAR=? and FUEL_TYPE_EN = ? and VOLUME_I =? and USABLE = 1 group by TRANSMISSION_EN";
        } else {
            sQuery = "SELECT TRANSMISSION FROM `vehicletype` where MODEL_HEADER=? and YEAR=? and FUEL_TYPE = ? and VOLUME_I =? and USABLE = 1 group by TRANSMISSION";
        }


        Cursor cursor = mDatabase.rawQuery(sQuery, new String[]{String.valueOf(modelHeader), String.valueOf(year), String.valueOf(fuelType), String.valueOf(volume)});

        if(cursor != null) {
            cursor.moveToFirst();

            while(cursor.isAfterLast() == false) {
                String  transmission = cursor.getString(0);
                m.add( transmission );
                cursor.moveToNext();
            }
            cursor.close();
        }

        return m;
    }


    /**
     * This overload drops the fuel and volume filters, so it lists every transmission of the
     * header and year.
     */
    public List<String> getVehicleTransmissionList( String modelHeader,String year) {
        List<String> m = new ArrayList<String>();

        String sQuery;
        if(language.equals("en")) {
            sQuery = "SELECT TRANSMISSION_EN FROM `vehicletype` where MODEL_HEADER_EN=? and YEAR = ? and USABLE = 1 group by TRANSMISSION_EN";
        } else {
            sQuery = "SELECT TRANSMISSION FROM `vehicletype` where MODEL_HEADER=? and YEAR = ? and USABLE = 1 group by TRANSMISSION";
        }



        Cursor cursor = mDatabase.rawQuery(sQuery, new String[]{String.valueOf(modelHeader), String.valueOf(year)});

        if(cursor != null) {
            cursor.moveToFirst();

            while(cursor.isAfterLast() == false) {
                String  transmission = cursor.getString(0);
                m.add( transmission );
                cursor.moveToNext();
            }
        }

        return m;
    }


    /**
     * The query filters on model header, fuel, transmission, volume and year. If several rows match, the
     * last row's values are kept. If none match, all eight entries stay null.
     */
    public String[] getVehicleInfos(String modelName, String fuel, String trans, String volume, String year) {
        // 0 : CAR_CONV_CODE
        // 1 : LIST_VERSION
        // 2 : DB_TYPE
        // 3 : BCM_SUPPORT
        // 4 : SRS_SUPPORT
        // 5 : DB_VERSION
        // 6 : FUEL_EFFICIENCY
        // 7 : COMPOUND_FUEL_EFFICIENCY

        String[] sReturn = new String[8];

        String sQuery;

        if(language.equals("en")) {
            sQuery = "SELECT CAR_CONV_CODE, LIST_VERSION, DB_TYPE, BCM_SUPPORT, SRS_SUPPORT, DB_VERSION, FUEL_EFFICIENCY, COMPOUND_FUEL_EFFICIENCY  FROM `vehicletype` where MODEL_HEADER_EN=? AND FUEL_TYPE_EN=? AND TRANSMISSION_EN=? AND VOLUME_I =? AND YEAR =? and USABLE = 1";
        } else {
            sQuery = "SELECT CAR_CONV_CODE, LIST_VERSION, DB_TYPE, BCM_SUPPORT, SRS_SUPPORT, DB_VERSION, FUEL_EFFICIENCY, COMPOUND_FUEL_EFFICIENCY  FROM `vehicletype` where MODEL_HEADER=? AND FUEL_TYPE=? AND TRANSMISSION=? AND VOLUME_I =? AND YEAR =? and USABLE = 1";
        }


        // All five arguments must be values from the earlier lists in the current language,
        // because each filter column switches between the _EN and plain sets.
        Cursor cursor = mDatabase.rawQuery(sQuery, new String[]{String.valueOf(modelName), String.valueOf(fuel), String.valueOf(trans), String.valueOf(volume), String.valueOf(year)});

        if(cursor != null) {
            cursor.moveToFirst();
            while(cursor.isAfterLast() == false) {
                sReturn[0] =  cursor.getString(0);
                sReturn[1] =  cursor.getString(1);
                sReturn[2] =  cursor.getString(2);
                sReturn[3] =  cursor.getString(3);
                sReturn[4] =  cursor.getString(4);
                sReturn[5] =  cursor.getString(5);
                sReturn[6] =  cursor.getString(6);
                sReturn[7] =  cursor.getString(7);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return sReturn;
    }


    /**
     * Matches CAR_CONV_CODE in any row, with no USABLE filter, and keeps the last row's value. A
     * stored "Y" gives 1; other values are read with getInt, so "N" gives 0 and a number gives
     * itself. No matching row leaves 0.
     */
    public int getBCMSupport( String conv_code) {
        int nReturn = 0;

        String sQuery = "SELECT BCM_SUPPORT FROM `vehicletype` where CAR_CONV_CODE=?";

        Cursor cursor = mDatabase.rawQuery(sQuery, new String[]{String.valueOf(conv_code)});

        if(cursor != null) {
            cursor.moveToFirst();
            while(cursor.isAfterLast() == false) {
                nReturn =  "Y".equals(cursor.getString(0)) ? 1 : cursor.getInt(0);

                cursor.moveToNext();
            }
        }

        return nReturn;
    }


    /**
     * Same lookup for SRS_SUPPORT, but the value is read only through getInt with no "Y" mapping,
     * so a text value reads as 0.
     */
    public int getSRSSupport( String conv_code) {
        int nReturn = 0;

        String sQuery = "SELECT SRS_SUPPORT FROM `vehicletype` where CAR_CONV_CODE=?";

        Cursor cursor = mDatabase.rawQuery(sQuery, new String[]{String.valueOf(conv_code)});

        if(cursor != null) {
            cursor.moveToFirst();
            while(cursor.isAfterLast() == false) {
                nReturn =  cursor.getInt(0);

                cursor.moveToNext();
            }
        }
        return nReturn;
    }


    public void deleteAllVehicleRegsiterInfo() {
    }



    /**
     * Does not query the database: only one exact vehicle type string gets a single fixed engine
     * type, and any other input gives an empty list.
     */
    public List<String> getEngineTypeList(String VehicleType) {
        List<String> m = new ArrayList<String>();

        if(VehicleType.equals("SM5 2.0 LPi")) {
            m.add("I4 CVTC II LPi");
        }

        return m;
    }

}
