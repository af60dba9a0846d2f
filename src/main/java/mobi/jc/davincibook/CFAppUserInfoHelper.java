/*
 * Gathers app and device facts for the React side. The constructor opens AsyncStorage's SQLite
 * database and then runs its init steps in order: the stored last version and the installed
 * current version first, because initEnglishSpeakAbility compares them, and the time zone
 * classification last. Stored values are looked up by key, and if the database could not be opened
 * every lookup yields null, so the last version stays empty. CPU core count and maximum frequency
 * are read on demand from sysfs and procfs, and errors there are swallowed and reported as the -1
 * unknown value.
 */
package mobi.jc.davincibook;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.reactnativecommunity.asyncstorage.AsyncLocalStorageUtil;
import com.reactnativecommunity.asyncstorage.ReactDatabaseSupplier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TimeZone;

import javax.annotation.Nullable;

public class CFAppUserInfoHelper {

    /**
     * Its strings are what gets compared with the stored user setting, so they must match the
     * values the JS side stores under that key.
     */
    public enum EnglishSpeakingAbilityEnum{
        ENABLE ("enable"),
        DISABLE ("disable");

        private String mAbility;
        private EnglishSpeakingAbilityEnum(String ability){
            mAbility = ability;
        }

        public String getAbility(){
            return mAbility;
        }
    }

    /**
     * Lowercase fragments matched against the time zone id after non-letters are stripped;
     * "Asia/Shanghai" becomes "asiashanghai", which contains "shanghai".
     */
    static String[] CHINA_TIME_ZONE= {
            "shanghai",
            "beijing",
            "harbin",
            "lhasa",
            "shenzhen",
            "urumqi",
            "chongqing",
            "kashgar",
            "chungking"
    };
    /**
     * Consulted only when no China fragment matched; for example "America/New_York" becomes
     * "americanewyork", which contains "america".
     */
    static String[] ENGLISH_SPEAKING_AREA = {
            "hongkong",
            "singapore",
            "india",
            "karachi",
            "kualalumpur",
            "kuching",
            "macao",
            "manila",
            "europe",
            "atlantic",
            "greenwich",
            "pacific",
            "america",
            "canada",
            "australia",
            "africa",
            "antarctica"
    };
    /**
     * Both the last and the current version must sort at or above this for the ability to stay
     * enabled.
     */
    static String ENG_START_VERSION    = "3.0.4";
    /**
     * AsyncStorage keys read through getAsyncStorage.
     */
    static String APP_INSTALL_VERSION   = "app.install.version";
    static String APP_UPDATE_VERSION    = "app.current.version";
    static String USER_ENGLISH_SPEAKING_AREA_ABILITY = "user.english.speaking.area.ability";


    private ReactApplicationContext mReactContext;

    /**
     * Stays null if opening failed; getAsyncStorage checks for that before every read.
     */
    private SQLiteDatabase mReadableDatabase = null;

    private String mLastVersion ="";
    private String mCurrentVersion = "";
    private String mTimeZoneID ="";
    private boolean mIsEnglishSpeakingArea = false;
    private boolean mIsMainLandChina  = false;
    private EnglishSpeakingAbilityEnum mEnglishSpeakingAbility;


    public CFAppUserInfoHelper(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
        try {
            // A failure here is only printed, and the helper carries on without storage.
            mReadableDatabase = ReactDatabaseSupplier.getInstance(mReactContext).getReadableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // Order matters: initEnglishSpeakAbility reads mLastVersion and mCurrentVersion, so both
        // must be set first.
        initLastVersion();
        initCurrentVersion();
        initEnglishSpeakAbility();
        initTimeZoneID();
    }

    public String getEnglishSpeakingAbility() {
        // Never null after construction, because initEnglishSpeakAbility assigns a value on every
        // path.
        return mEnglishSpeakingAbility.getAbility();
    }

    public String getLastVersion(){
        return  mLastVersion;
    }

    public  String getCurrentVersion(){
        return  mCurrentVersion;
    }

    public boolean isEnglishSpeakingArea(){
        return mIsEnglishSpeakingArea;
    }

    /**
     * Sentinel for a value that could not be read, used by the CPU readers below.
     */
    final private int DEVICEINFO_UNKNOWN = -1;

    // Highest CPU max frequency found; falls back to "2000000" when unknown.
    public String getRadioFrequency() {
        int hz = DEVICEINFO_UNKNOWN;

        try {
            int freq = DEVICEINFO_UNKNOWN;
            // The core count is read again on every iteration; when it is -1 the loop does not run
            // and the /proc fallback is used.
            for (int p = 0; p < this.getNumberOfCPUCores(); p++) {
                String p_path = "/sys/devices/system/cpu/cpu" + p
                        + "/cpufreq/cpuinfo_max_freq";
                File p_file = new File(p_path);

                if (p_file.exists() && p_file.canRead()) {
                    // The sysfs value is in kHz and only its leading digits are parsed;
                    // "1804800\n" gives 1804800.
                    byte[] buffer = new byte[128];
                    FileInputStream is = new FileInputStream(p_file);

                    try {
                        is.read(buffer);
                        int i = 0;
                        while (i < buffer.length
                                && buffer[i] >= '0' && buffer[i] <= '9') {
                            i++;
                        }

                        String str = new String(buffer, 0, i);
                        // If the file starts with no digit, the string is empty, parsing throws,
                        // and that core is skipped.
                        int coreFreq = Integer.parseInt(str);

                        if (coreFreq > freq) {
                            freq = coreFreq;
                        }

                    } catch (NumberFormatException nfe) {

                    } finally {
                        is.close();
                    }
                }
            }

            // Falls back to /proc/cpuinfo only when no core file gave a usable value.
            if (freq == DEVICEINFO_UNKNOWN) {

                FileInputStream is = new FileInputStream("/proc/cpuinfo");
                try {

                    // The MHz reading is scaled to kHz; a failed parse gives -1 * 1000 = -1000,
                    // which is not above -1, so freq stays unknown.
                    int freq2 = parseFileForValue(is) * 1000;

                    if (freq2 > freq) {
                        freq = freq2;
                    }

                } finally {
                    is.close();
                }
            }

            if (freq < 0) {
                hz = DEVICEINFO_UNKNOWN;
            } else {
                hz = freq;
            }
        } catch (IOException ioe) {

        } catch (SecurityException se) {

        }

        // Returns the frequency as a decimal string, or "2000000" when it stayed unknown.
        return String.valueOf(hz < 0 ? "2000000" : hz);
    }
    public boolean isMainLandChina(){
        return mIsMainLandChina;
    }

    /**
     * Accepts "cpu" followed only by digits, such as "cpu0" or "cpu12", and rejects "cpufreq"; a
     * bare "cpu" is also accepted because the loop has nothing to check.
     */
    final private FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (!Character.isDigit(path.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };
    /**
     * Tries the "possible" range, then the "present" range, then counts the matching cpuN entries.
     */
    public int getNumberOfCPUCores() {
        int cores = DEVICEINFO_UNKNOWN;
        try {
            cores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
            if (cores == DEVICEINFO_UNKNOWN) {
                cores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            }
            if (cores == DEVICEINFO_UNKNOWN) {
                File dir = new File("/sys/devices/system/cpu/");
                File[] files = dir.listFiles(CPU_FILTER);
                // If listFiles returns null, the resulting NullPointerException is caught and -1
                // is returned.
                cores = files.length;
            }
        } catch (SecurityException se) {
        } catch (NullPointerException npe) {
        }
        return cores;
    }

    private int getCoresFromFileInfo(String fileLocation) {
        InputStream is = null;
        try {
            is = new FileInputStream(fileLocation);
            BufferedReader buf = new BufferedReader(new InputStreamReader(is));
            // Only the first line is read, because these files hold a single range.
            String fileContents = buf.readLine();
            buf.close();
            return getCoresFromFileString(fileContents);
        } catch (IOException e) {
            return DEVICEINFO_UNKNOWN;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
        }
    }

    // Parses a range like "0-7" into a core count.
    private int getCoresFromFileString(String str) {
        // Only ranges starting at 0 are accepted: "0-7" gives 8, while "0" or "0-3,5" give -1.
        if (str == null || !str.matches("0-[\\d]+$")) {
            return DEVICEINFO_UNKNOWN;
        }
        return Integer.parseInt(str.substring(2)) + 1;
    }

    // Reads the "cpu MHz" value from /proc/cpuinfo.
    private int parseFileForValue(FileInputStream is) {

        byte[] buffer = new byte[1024];
        int i;

        try {
            // Only the first read, at most 1024 bytes, is scanned, so a key that appears later is
            // not found.
            int len = is.read(buffer);

            for (i = 0; i < len; i++) {
                // A match is attempted only at the start of the buffer or just after a newline,
                // that is, at line starts.
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n')
                        i++;
                    for (int j = i; j < len; j++) {
                        int k = j - i;
                        if (buffer[j] != "cpu MHz".charAt(k)) {
                            break;
                        }
                        if (k == "cpu MHz".length() - 1) {
                            i = j + 1;
                            // Takes the first run of digits on the same line; "cpu MHz\t:
                            // 1804.800" gives 1804, stopping at the dot.
                            while (i < len && buffer[i] != '\n') {
                                if (Character.isDigit(buffer[i]) ) {
                                    int n = i + 1;
                                    while( n < buffer.length && Character.isDigit(buffer[n]) ) {
                                        n++;
                                    }
                                    return Integer.parseInt(new String(buffer, 0, i, n - i));
                                }
                                i++;
                            }
                            // The key was found but its line has no digit.
                            return DEVICEINFO_UNKNOWN;
                        }
                    }
                }
            }
        } catch (IOException | NumberFormatException ioe) {
            ioe.printStackTrace();
        }
        return DEVICEINFO_UNKNOWN;
    }

    /**
     * The updated version key takes precedence over the install version; if neither is stored,
     * mLastVersion stays empty.
     */
    private void initLastVersion() {
                String version = getAsyncStorage(APP_UPDATE_VERSION);
                if (version != null)
                {
                    mLastVersion = version;
                    Log.d("CFLastVersion", "mLastVerson: " + mLastVersion);
                    return;
                }
                // Used only when no updated version was stored.
                version = getAsyncStorage(APP_INSTALL_VERSION);
                if (version != null)
                {
                    mLastVersion = version;
                    Log.d("CFLastVersion", "mLastVerson is installVersion" + mLastVersion);
                }
    }

    private  void initCurrentVersion(){
        PackageManager pm = mReactContext.getPackageManager();
        String packageName = mReactContext.getPackageName();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            mCurrentVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves the current version empty, which later keeps the ability
            // enabled.
            mCurrentVersion = "";
        }
    }

    /**
     * Decision order: the manufacturer check disables; a stored "disable" disables; a missing
     * version enables; a version below ENG_START_VERSION disables; a version that Version rejects
     * enables.
     */
    private void initEnglishSpeakAbility(){
        String lastVersion = getLastVersion();
        String currentVersion = getCurrentVersion();
        mEnglishSpeakingAbility = EnglishSpeakingAbilityEnum.ENABLE;
        // This check overrides the stored setting and every version comparison.
        if(Build.MANUFACTURER.toLowerCase().contains("amazon"))
        {
            mEnglishSpeakingAbility = EnglishSpeakingAbilityEnum.DISABLE;
            return;
        }
        String englishSpeaking =  getAsyncStorage(USER_ENGLISH_SPEAKING_AREA_ABILITY);
        // Only an exact "disable" value counts; any other stored value falls through to the
        // version checks.
        if(englishSpeaking != null &&  englishSpeaking.equals(EnglishSpeakingAbilityEnum.DISABLE.getAbility())  ) {
            mEnglishSpeakingAbility = EnglishSpeakingAbilityEnum.DISABLE;
            return;

        }
        // An empty version, meaning nothing stored or no package info, keeps the ability enabled
        // without comparing.
        if(lastVersion.length()  == 0 || currentVersion.length() == 0){
            mEnglishSpeakingAbility = EnglishSpeakingAbilityEnum.ENABLE;
            return;
        }
        try {
            Version lastVer = new Version(lastVersion);
            Version currentVer = new Version(currentVersion);
            Version startVer = new Version(ENG_START_VERSION);
            // Either version ordering below the start version is enough to disable.
            if (lastVer.compareTo(startVer) < 0 || currentVer.compareTo(startVer) <0 ) {
                mEnglishSpeakingAbility = EnglishSpeakingAbilityEnum.DISABLE;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mEnglishSpeakingAbility = EnglishSpeakingAbilityEnum.ENABLE;
        }

    }

    @Nullable
    private String getAsyncStorage(String key){
        // With no open database, null is returned and callers treat the key as missing.
        if (mReadableDatabase != null) {
            return  AsyncLocalStorageUtil.getItemImpl(mReadableDatabase,key);
        } else {
            Log.d("CFLastVersion", "no readableDatabase");
        }
        return null;
    }

    private void initTimeZoneID(){
        TimeZone curTz = TimeZone.getDefault();
        String timeZoneId = curTz.getID();
        // "America/Los_Angeles" becomes "americalosangeles"; letters only, so separators never
        // split a fragment.
        this.mTimeZoneID = timeZoneId.replaceAll("[^a-zA-Z]+", "").toLowerCase();
        for(String timeZone :CHINA_TIME_ZONE){
            if(mTimeZoneID.contains(timeZone)){
                mIsMainLandChina = true;
                break;
            }
        }
        // The returned value keeps the two flags exclusive: a China match never also sets the
        // English flag.
        if( mIsMainLandChina)
            return;
        for(String timeZone : ENGLISH_SPEAKING_AREA){
            if(mTimeZoneID.contains(timeZone)){
                mIsEnglishSpeakingArea = true;
                break;
            }
        }
    }
}
