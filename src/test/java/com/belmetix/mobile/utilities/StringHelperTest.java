/*
 * Tests StringHelper's shared instance, which keeps the strings loaded for one locale and reloads
 * them only once the default locale has changed. getString gives an empty string for unknown keys,
 * and after a locale change the reload rejects a null context. Because the loaded strings persist
 * across tests, the locale is restored and the strings reloaded after each test.
 */
package com.belmetix.mobile.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringHelperTest {

    private final Locale startLocale = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restoreLocale() {
        Locale.setDefault(startLocale);
        StringHelper.getInstance(context).updateStrings(context);
    }

    @Test
    public void looksUpLoadedStrings() {
        Locale.setDefault(Locale.US);
        StringHelper strings = StringHelper.getInstance(context);
        strings.updateStrings(context);
        assertEquals("See our ", strings.getString("privacy1_text"));
        // An unknown key gives an empty string rather than null.
        assertEquals("", strings.getString("no_such_key"));
    }

    @Test
    public void reloadsOnlyWhenTheLocaleChanged() {
        Locale.setDefault(Locale.US);
        StringHelper strings = StringHelper.getInstance(context);
        strings.updateStrings(context);
        // The locale matches the last load, so nothing is reloaded and the null context is
        // accepted.
        strings.updateStrings(null);

        Locale.setDefault(Locale.FRENCH);
        // Now a reload is due and a null context is rejected; the next call with a real context
        // then loads the French values.
        assertThrows(IllegalArgumentException.class, () -> strings.updateStrings(null));
        strings.updateStrings(context);
        assertEquals("Voir notre ", strings.getString("privacy1_text"));
    }
}
