/*
 * Checks that SpUtils stores strings, ints and booleans in shared preferences and reads each back
 * with its type, both through the static context and through an explicit one. It also checks that
 * a removed key falls back to the default.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixrerix.familydoctor.doc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpUtilsTest {

    @Test
    public void settingsKeepTheirTypeAndCanBeRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms the app's resources are loaded under Robolectric.
        assertEquals("家庭医生", context.getString(R.string.app_name));
        // The static context must be set first, because putDefaultConfig and get take no context.
        SpUtils.context = context;
        assertTrue(SpUtils.putDefaultConfig("loginName", "doctor1"));
        assertTrue(SpUtils.putConfig(context, "interval", 30));
        assertTrue(SpUtils.putConfig(context, "debug", true));
        assertEquals("doctor1", SpUtils.get("loginName", ""));
        assertEquals(30, SpUtils.getConfigValue(context, "interval", 0));
        assertEquals(true, SpUtils.getConfigValue(context, "debug", false));
        // the default's type picks the getter; an unsupported default reads nothing
        assertNull(SpUtils.getConfigValue(context, "interval", null));
        assertTrue(SpUtils.removeConfig(context, "loginName"));
        assertFalse(SpUtils.containsConfig(context, "loginName"));
        // The key was written through the static context and removed through the explicit one, so
        // both reach the same preferences.
        assertEquals("none", SpUtils.get("loginName", "none"));
    }
}
