/*
 * Keeps app settings in one private SharedPreferences file named "priratia" and exposes them as
 * static getter and setter pairs, one pair per key. Every accessor goes through getPreferences,
 * which caches the instance on first use. Every setter puts its value on the single cached Editor
 * from getEditor and then calls commit, so the value is on disk before the setter returns. Because
 * that editor is shared, a commit also writes any value another setter has put but not yet
 * committed. Getters supply their own defaults when a key is absent: an empty string or null for
 * strings, false or true for flags, and 0 for ints.
 */
package com.priratia.svwentrynaviapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class AppPreferences
{
    /**
     * Set on the first call and kept for the rest of the process, so later calls ignore their
     * context argument; the first call must pass a non-null context.
     */
    private static SharedPreferences sharedPreferences = null;
    /**
     * One editor shared by every setter here and in RegionPreferences; it is built from the cached
     * preferences, so it points at the same "priratia" file.
     */
    private static SharedPreferences.Editor editor = null;

    public static SharedPreferences getPreferences(Context context)
    {
        if (sharedPreferences == null)
        {
            // MODE_PRIVATE limits the file to this app.
            sharedPreferences = context.getSharedPreferences("priratia", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public static SharedPreferences.Editor getEditor(Context context)
    {
        if (editor == null)
        {
            editor = getPreferences(context).edit();
        }
        return editor;
    }

    public static void setBeginTime(Context context,String beginTime)
    {
        // Both getEditor calls return the same object, so the put and the commit act on one
        // editor; commit blocks until the write finishes, and its boolean result is dropped.
        getEditor(context).putString("begintime",beginTime);
        getEditor(context).commit();
    }

    public static String getBeginTime(Context context)
    {
        // Returns an empty string, not null, when no begin time is stored; the reminder, repeat,
        // restop and address getters follow the same rule.
        return getPreferences(context).getString("begintime","");
    }

    public static void setReminderTime(Context context,String remindertime)
    {
        getEditor(context).putString("remindertime",remindertime);
        getEditor(context).commit();
    }

    public static String getReminderTime(Context context)
    {
        return getPreferences(context).getString("remindertime","");
    }

    public static void setRepeatTime(Context context,String repeatTime)
    {
        getEditor(context).putString("repeattime",repeatTime);
        getEditor(context).commit();
    }

    public static String getRepeatTime(Context context)
    {
        return getPreferences(context).getString("repeattime","");
    }

    public static void setRestopTime(Context context,String restopTime)
    {
        // Stored under "restoppeattime"; getRestopTime reads that same string, so the two must
        // change together.
        getEditor(context).putString("restoppeattime",restopTime);
        getEditor(context).commit();
    }

    public static String getRestopTime(Context context)
    {
        return getPreferences(context).getString("restoppeattime","");
    }
    public static void setAddress(Context context,String address)
    {
        getEditor(context).putString("address",address);
        getEditor(context).commit();
    }

    public static String getAddress(Context context)
    {
        return getPreferences(context).getString("address","");
    }

    public static boolean isCarCode(Context context)
    {
        return getPreferences(context).getBoolean("carcode",false);
    }

    /**
     * putBoolean takes a primitive, so the boxed argument is unboxed and a null value throws
     * NullPointerException; the other Boolean setters behave the same.
     */
    public static void setCarCode(Context context,Boolean iscode)
    {
        getEditor(context).putBoolean("carcode",iscode);
        getEditor(context).commit();
    }

    /**
     * "hureject3" is a separate key from "hureject" below, so the two flags are stored and read
     * independently.
     */
    public static boolean isHuReject3(Context context)
    {
        return getPreferences(context).getBoolean("hureject3",false);
    }

    public static void setHuReject3(Context context,Boolean huReject3)
    {
        getEditor(context).putBoolean("hureject3",huReject3);
        getEditor(context).commit();
    }

    /**
     * The boxed result comes from getBoolean, so it is never null; it is false when the key is
     * unset.
     */
    public static Boolean getHuReject(Context context)
    {
        return getPreferences(context).getBoolean("hureject",false);
    }

    public static void setHuReject(Context context,Boolean huReject)
    {
        getEditor(context).putBoolean("hureject",huReject);
        getEditor(context).commit();
    }

    public static void setSubscribeError(Context context,Boolean subscribeError)
    {
        // Written under the exact string "subsribeerro"; any reader of this flag has to use that
        // same key.
        getEditor(context).putBoolean("subsribeerro",subscribeError);
        getEditor(context).commit();
    }

    public static void setWifiState(Context context, Boolean wifiState)
    {
        getEditor(context).putBoolean("wifiState", wifiState);
        getEditor(context).commit();
    }

    /**
     * The nested class only groups keys; they live in the same file and go through the same cached
     * preferences and editor as the outer class.
     */
    static public class RegionPreferences
    {
        /**
         * 省份
         */
        public static String getProvince(Context context)
        {
            // Null, not an empty string, means no province has been stored; the ad code getter
            // returns null in the same case.
            return getPreferences(context).getString("province", null);
        }

        public static String getAdCode(Context context)
        {
            return getPreferences(context).getString("adCode", null);
        }

        public static void setProvince(Context context, String value)
        {
            getEditor(context).putString("province", value);
            getEditor(context).commit();
        }

        public static void setAdCode(Context context, String value)
        {
            getEditor(context).putString("adCode", value);
            getEditor(context).commit();
        }
    }

    public static void setLogPrint(Context context, boolean isOpen)
    {
        getEditor(context).putBoolean("logprint", isOpen);
        getEditor(context).commit();
    }

    public static boolean isLogPrint(Context context)
    {
        return getPreferences(context).getBoolean("logprint",false);
    }

    public static void setAutoDownloadCollectionMapDataInWifi(Context context, boolean isAuto)
    {
        // This key string must match the one read in isAutoDownloadCollectionMapDataInWifi, or
        // stored values will never be seen.
        getEditor(context).putBoolean("isAutoDownloadCollectionMapDataInWify", isAuto);
        getEditor(context).commit();
    }

    public static boolean isAutoDownloadCollectionMapDataInWifi(Context context)
    {
        // Defaults to true, so this option is on until a setter writes false; the downloaded-data,
        // auto-delete and update-notification flags below default the same way.
        return getPreferences(context).getBoolean("isAutoDownloadCollectionMapDataInWify", true);
    }

    public static void setAutoDownloadDownloadedMapDataInWifi(Context context, boolean isAutoDown)
    {
        getEditor(context).putBoolean("isAutoDownloadDownloadedMapDataInWify", isAutoDown);
        getEditor(context).commit();
    }

    public static boolean isAutoDownloadDownloadedMapDataInWifi(Context context)
    {
        return getPreferences(context).getBoolean("isAutoDownloadDownloadedMapDataInWify", true);
    }

    public static void setAutoDeleteMapDataAfterSync(Context context, boolean isOpen)
    {
        getEditor(context).putBoolean("isAutoDeleteMapDataAfterSync", isOpen);
        getEditor(context).commit();
    }

    public static boolean isAutoDeleteMapDataAfterSync(Context context)
    {
        return getPreferences(context).getBoolean("isAutoDeleteMapDataAfterSync", true);
    }

    public static void setAllowUpdateNotification(Context context, boolean isOpen)
    {
        getEditor(context).putBoolean("isAllowUpdateNotification", isOpen);
        getEditor(context).commit();
    }

    public static boolean isAllowUpdateNotification(Context context)
    {
        return getPreferences(context).getBoolean("isAllowUpdateNotification", true);
    }

    public static void setMapUpdateVersion(Context context, int mapVersion)
    {
        getEditor(context).putInt("MapUpdateVersion", mapVersion);
        getEditor(context).commit();
    }

    public static int getMapUpdateVersion(Context context)
    {
        // Returns 0 until setMapUpdateVersion has written a value; the "new" version below is kept
        // under its own key with the same default.
        return getPreferences(context).getInt("MapUpdateVersion", 0);
    }

    public static void setMapUpdateNewVersion(Context context, int mapVersion)
    {
        getEditor(context).putInt("MapUpdateNewVersion", mapVersion);
        getEditor(context).commit();
    }

    public static int getMapUpdateNewVersion(Context context)
    {
        return getPreferences(context).getInt("MapUpdateNewVersion", 0);
    }

    public static void setMapUpdateDownloadBaseRemind(Context context, boolean isRemind)
    {
        getEditor(context).putBoolean("MapUpdateDownloadBaseRemind", isRemind);
        getEditor(context).commit();
    }

    public static boolean isMapUpdateDownloadBaseRemind(Context context)
    {
        // Unlike the auto-download flags, this reminder defaults to false.
        return getPreferences(context).getBoolean("MapUpdateDownloadBaseRemind", false);
    }

    public static void setConnectionBondCarCodingValue(Context context, String bondCarCoding)
    {
        getEditor(context).putString("ConnectionBondCarCodingValue", bondCarCoding);
        getEditor(context).commit();
    }

    public static String getConnectionBondCarCodingValue(Context context)
    {
        // Null when no car coding value has been stored.
        return getPreferences(context).getString("ConnectionBondCarCodingValue", null);
    }

    public static String getMapConfigRequestDate(Context context)
    {
        // Returns an empty string when the date key is absent.
        return getPreferences(context).getString("MapConfigRequestDate", "");
    }

    public static void setPoiSave(Context context, Set set)
    {
        // The raw Set goes to putStringSet, which takes Set<String>, so callers must pass only
        // String elements.
        getEditor(context).putStringSet("poiSave",set);
        getEditor(context).commit();
    }

    public static Set<String> getPoiSave(Context context)
    {
        // Returns null, not an empty set, when nothing has been saved, so callers must check
        // before iterating.
        return getPreferences(context).getStringSet("poiSave",null);
    }

    public static int getMapUpdateAccessBaseVersion(Context context)
    {
        // The access base and CA versions default to 0, like the map update versions.
        return getPreferences(context).getInt("MapUpdateAccessBaseVersion", 0);
    }

    public static void setMapUpdateAccessBaseVersion(Context context, int version)
    {
        getEditor(context).putInt("MapUpdateAccessBaseVersion", version);
        getEditor(context).commit();
    }

    public static int getMapUpdateAccessCaVersion(Context context)
    {
        return getPreferences(context).getInt("MapUpdateAccessCaVersion", 0);
    }

    public static void setMapUpdateAccessCaVersion(Context context, int version)
    {
        getEditor(context).putInt("MapUpdateAccessCaVersion", version);
        getEditor(context).commit();
    }

    public static void setMapUpdateAccessUrl(Context context, String url)
    {
        getEditor(context).putString("MapUpdateAccessUrl", url);
        getEditor(context).commit();
    }

    public static String getMapUpdateAccessUrl(Context context)
    {
        // The access URL, key and encryption values and the refresh key and encryption values all
        // return null when unset.
        return getPreferences(context).getString("MapUpdateAccessUrl", null);
    }

    public static String getMapUpdateAccessKey(Context context)
    {
        return getPreferences(context).getString("MapUpdateAccessKey", null);
    }

    public static void setMapUpdateAccessKey(Context context, String value)
    {
        getEditor(context).putString("MapUpdateAccessKey", value);
        getEditor(context).commit();
    }

    public static String getMapUpdateAccessEncryption(Context context)
    {
        return getPreferences(context).getString("MapUpdateAccessEncryption", null);
    }

    public static void setMapUpdateAccessEncryption(Context context, String value)
    {
        getEditor(context).putString("MapUpdateAccessEncryption", value);
        getEditor(context).commit();
    }

    public static String getMapUpdateRefreshEncryption(Context context)
    {
        return getPreferences(context).getString("MapUpdateRefreshEncryption", null);
    }

    public static void setMapUpdateRefreshEncryption(Context context, String value)
    {
        getEditor(context).putString("MapUpdateRefreshEncryption", value);
        getEditor(context).commit();
    }

    public static String getMapUpdateRefreshKey(Context context)
    {
        return getPreferences(context).getString("MapUpdateRefreshKey", null);
    }

    public static void setMapUpdateRefreshKey(Context context, String value)
    {
        getEditor(context).putString("MapUpdateRefreshKey", value);
        getEditor(context).commit();
    }

    public static boolean isAuthority(Context context)
    {
        // False until setAuthority stores true.
        return getPreferences(context).getBoolean("Authority", false);
    }

    public static void setAuthority(Context context, boolean value)
    {
        getEditor(context).putBoolean("Authority", value);
        getEditor(context).commit();
    }

    public static String getVersion(Context context)
    {
        // Null until setVersion has stored a string.
        return getPreferences(context).getString("version", null);
    }

    public static void setVersion(Context context, String version)
    {
        getEditor(context).putString("version", version);
        getEditor(context).commit();
    }

    public static boolean isStick(Context context)
    {
        return getPreferences(context).getBoolean("stick", false);
    }

    public static void setStick(Context context, boolean flag)
    {
        getEditor(context).putBoolean("stick", flag);
        getEditor(context).commit();
    }

    public static boolean isSkinSk(Context context)
    {
        // False until setSkinSk stores true.
        return getPreferences(context).getBoolean("skin_sk", false);
    }

    public static void setSkinSk(Context context, boolean flag)
    {
        getEditor(context).putBoolean("skin_sk", flag);
        getEditor(context).commit();
    }
}
