/*
 * Provides the bundled province, city and district lookup database. openCityDatabase first copies
 * the asset of the same name into the app's files directory if no copy exists there, then opens
 * that copy. The query methods take the opened database and return name-to-id maps in ascending id
 * order, with cities filtered by province id and districts by city id, forming a three-level
 * chain.
 */
package tv.galsania.onlinegrading.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class CityDatabase {
    public static final String DATABASE_NAME = "chinacities.db";

    /**
     * Each call checks for the file first, so only the first open on a device pays for the copy;
     * an existing file is never refreshed from the asset.
     */
    public static SQLiteDatabase openCityDatabase(Context context) throws IOException {
        copyDatabaseFromAssets(context);
        return context.openOrCreateDatabase(context.getFilesDir().getAbsolutePath() + "/" + DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    public static void copyDatabaseFromAssets(Context context) throws IOException {
        //databaseFilename是导入的数据库名称

        String databaseFilename = context.getFilesDir().getAbsolutePath() + "/" + DATABASE_NAME;
        File databaseFile = new File(databaseFilename);
        if (!databaseFile.exists()) {//如果不存在，就复制到数据路文件过
            // Copied to a temporary file that takes the database's name only when complete, so a
            // copy cut short never leaves a truncated database behind.
            File temp = new File(databaseFilename + ".tmp");
            FileOutputStream fos = new FileOutputStream(temp);
            InputStream fis = null;
            try {
                fis = context.getResources().getAssets().open(DATABASE_NAME);
                // Read in 500 KB chunks; read returns -1 at end of stream, which ends the loop.
                byte[] buffer = new byte[500 * 1024];
                int count = 0;
                while ((count = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
            } finally {
                // The output stream is closed before the rename even if reading fails, and a
                // failed copy leaves only the temporary file, which the next call overwrites.
                fos.close();
                if (fis != null) {
                    fis.close();
                }
            }
            if (!temp.renameTo(databaseFile)) {
                throw new IOException("Cannot rename " + temp + " to " + databaseFile);
            }
        }
    }

    /**
     * Names come from column 0 and ids from column 1 of the query. The LinkedHashMap keeps the
     * ascending ProID order; if two rows share a name, the later id replaces the earlier one but
     * the entry keeps its first position.
     */
    public static Map<String, Integer> queryProvinces(SQLiteDatabase database) {
        Map<String, Integer> provinces = new LinkedHashMap<String, Integer>();
        Cursor cursor = null;

        cursor = database.query("T_Province", new String[]{"ProName, ProID"}, null, null, null, null, "ProID ASC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                int id = cursor.getInt(1);
                provinces.put(name, id);
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return provinces;
    }

    public static Map<String, Integer> queryCities(SQLiteDatabase database, int provinceCode) {
        Map<String, Integer> cities = new LinkedHashMap<String, Integer>();
        Cursor cursor = null;
        // The province id is passed as a string selection argument, so 11 becomes "11" and is
        // matched against ProID.
        cursor = database.query("T_City", new String[]{"CityName", "CityID"}, "ProID=?", new String[]{provinceCode + ""}, null, null, "CityID ASC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                int code = cursor.getInt(1);
                cities.put(name, code);
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return cities;
    }

    public static Map<String, Integer> queryDistricts(SQLiteDatabase database, int cityCode) {
        Map<String, Integer> districts = new LinkedHashMap<String, Integer>();
        Cursor cursor = null;
        cursor = database.query("T_District", new String[]{"DisName", "DisId"}, "CityID=?", new String[]{cityCode + ""}, null, null, "DisId ASC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                int code = cursor.getInt(1);
                districts.put(name, code);
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return districts;
    }

}
