/*
 * Tests CFAppUserInfoHelper against a real AsyncStorage database, the package's manifest version,
 * the default time zone and Robolectric's Build values. store() writes rows straight into the
 * catalystLocalStorage table that AsyncStorage uses, so each helper built afterwards sees exactly
 * those items. The expected results show the last version coming from app.current.version, with
 * app.install.version as the fallback, and the current version coming from the manifest's
 * versionName.
 */
package mobi.jc.davincibook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import com.facebook.react.bridge.ReactApplicationContext;
import com.reactnativecommunity.asyncstorage.ReactDatabaseSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CFAppUserInfoHelperTest {

    private ReactApplicationContext context;

    @Before
    public void createContext() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    }

    // Stores items as the JS side's AsyncStorage would, in place of any stored before.
    private void store(String... keysAndValues) {
        SQLiteDatabase db = ReactDatabaseSupplier.getInstance(context).getWritableDatabase();
        // Clearing first makes each call a full replacement, so items from an earlier call in the
        // same test do not carry over.
        db.execSQL("DELETE FROM catalystLocalStorage");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Arguments are read as key, value pairs. An odd count throws
            // ArrayIndexOutOfBoundsException when the last key is read.
            db.execSQL("INSERT INTO catalystLocalStorage VALUES (?, ?)",
                    new Object[]{keysAndValues[i], keysAndValues[i + 1]});
        }
    }

    private String abilityWith(String... stored) {
        store(stored);
        return new CFAppUserInfoHelper(context).getEnglishSpeakingAbility();
    }

    @Test
    public void versionsComeFromAsyncStorageAndTheManifest() {
        store("app.install.version", "3.0.1", "app.current.version", "3.0.10");
        CFAppUserInfoHelper helper = new CFAppUserInfoHelper(context);
        assertEquals("3.0.10", helper.getLastVersion());
        assertEquals("3.0.5", helper.getCurrentVersion());
        store("app.install.version", "3.0.1");
        // With app.current.version gone, the last version falls back to app.install.version.
        assertEquals("3.0.1", new CFAppUserInfoHelper(context).getLastVersion());
    }

    @Test
    public void englishSpeakingAbilityRules() {
        assertEquals("enable", abilityWith());
        // 3.0.10 enables and 3.0.3 disables, so the versions are compared as numbers. Compared as
        // text, "3.0.10" would sort below "3.0.3".
        assertEquals("enable", abilityWith("app.current.version", "3.0.10"));
        assertEquals("disable", abilityWith("app.current.version", "3.0.3"));
        // A stored ability of disable wins even when the version is new enough.
        assertEquals("disable", abilityWith("app.current.version", "3.0.10",
                "user.english.speaking.area.ability", "disable"));
        // A version that cannot be parsed is expected to count as enable rather than throw.
        assertEquals("enable", abilityWith("app.current.version", "3.x"));

        // Changes the manifest versionName the helper reads. With 3.0.3 here, even a stored 3.0.10
        // gives disable.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .versionName = "3.0.3";
        assertEquals("disable", abilityWith("app.current.version", "3.0.10"));

        // The manufacturer alone is expected to give disable, with nothing stored.
        ShadowBuild.setManufacturer("Amazon");
        assertEquals("disable", abilityWith());
    }

    @Test
    public void timeZoneTellsMainlandChinaAndEnglishSpeakingAreas() {
        // The default time zone is process-wide, so it is restored in finally for the tests that
        // follow.
        TimeZone original = TimeZone.getDefault();
        try {
            // Expected results: Shanghai counts as mainland China and not an English-speaking
            // area, Hong Kong the reverse, and Tokyo neither.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            CFAppUserInfoHelper china = new CFAppUserInfoHelper(context);
            assertTrue(china.isMainLandChina());
            assertFalse(china.isEnglishSpeakingArea());

            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Hong_Kong"));
            CFAppUserInfoHelper hongKong = new CFAppUserInfoHelper(context);
            assertFalse(hongKong.isMainLandChina());
            assertTrue(hongKong.isEnglishSpeakingArea());

            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            CFAppUserInfoHelper tokyo = new CFAppUserInfoHelper(context);
            assertFalse(tokyo.isMainLandChina());
            assertFalse(tokyo.isEnglishSpeakingArea());
        } finally {
            TimeZone.setDefault(original);
        }
    }

    @Test
    public void cpuCoresAndFrequencyAreReadFromTheMachine() {
        CFAppUserInfoHelper helper = new CFAppUserInfoHelper(context);
        // Only positivity is checked, since the values come from whatever machine runs the tests.
        assertTrue(helper.getNumberOfCPUCores() > 0);
        assertTrue(Integer.parseInt(helper.getRadioFrequency()) > 0);
    }
}
