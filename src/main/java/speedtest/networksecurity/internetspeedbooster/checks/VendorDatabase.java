/*
 * Keeps a SQLite table that maps the first three bytes of a MAC address, packed into an integer,
 * to a vendor name. The table is filled from the bundled deviceVendor.dat properties asset when
 * the database is first created. getInstance lazily builds one helper on the application context.
 * lookupVendor turns a colon-separated MAC into the same integer and queries the table.
 */
package speedtest.networksecurity.internetspeedbooster.checks;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import speedtest.networksecurity.internetspeedbooster.NetBoosterApp;

/**
 * Database of network device vendors, keyed by MAC prefix.
 */
public final class VendorDatabase extends SQLiteOpenHelper {
    private static VendorDatabase instance;

    /**
     * Construction waits for the first call and is locked on the class.
     */
    public static VendorDatabase getInstance() {
        if (instance == null) {
            synchronized (VendorDatabase.class) {
                if (instance == null) {
                    instance = new VendorDatabase(NetBoosterApp.getInstance());
                }
            }
        }
        return instance;
    }

    private VendorDatabase(Context context) {
        super(context, "device.db", null, 1);
    }

    /**
     * SQLiteOpenHelper calls this only when device.db is first created, so the asset import
     * happens then and not on later opens.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //初始化数据库
        db.execSQL("CREATE TABLE IF NOT EXISTS \"VENDOR\" ( \"MAC\" INTEGER PRIMARY KEY NOT NULL , \"NAME\" TEXT NOT NULL );");

        InputStream is = null;
        try {
            is = NetBoosterApp.getInstance().getAssets().open("deviceVendor.dat");

            Properties properties = new Properties();
            properties.load(is);

            Iterator<Object> iterator = properties.keySet().iterator();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next().toString();
                // Only six-character keys are imported; all others are skipped.
                if (key.length() == 6) {
                    // Byte pairs are reversed before parsing so the stored integer matches what
                    // lookupVendor builds: "001A2B" becomes "2B1A00", i.e. 0x2B1A00.
                    db.execSQL("INSERT INTO VENDOR(MAC, NAME) VALUES(?, ?);",
                            new Object[]{
                                    Integer.parseInt(key.substring(4, 6) + key.substring(2, 4) + key.substring(0, 2), 16),
                                    properties.get(key)});
                }

            }


        } catch (IOException e) {
            // Errors are logged and swallowed; rows inserted before the failure remain.
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * mac needs at least three colon-separated hex bytes. "00:1a:2b:..." is rebuilt as "2b1a00"
     * to match the stored key. Returns null when nothing matches or the query fails.
     */
    String lookupVendor(String mac) {
        String vendor = null;

        String[] segs = mac.split(":");
        // Fewer than three segments or non-hex text throw here, outside the try, and reach the
        // caller.
        int macInt = Integer.parseInt(segs[2] + segs[1] + segs[0], 16);

        Cursor cursor = null;
        try {
            // Only the first matching row is read; with no match vendor stays null.
            cursor = this.getReadableDatabase().rawQuery("SELECT NAME FROM VENDOR WHERE MAC = " + macInt, new String[]{});
            if (cursor.moveToNext()) {
                vendor = cursor.getString(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return vendor;
    }
}
