/*
 * Exercises PackageHelper under Robolectric against the test application's resources: id lookup,
 * loading the default strings overlaid by the current language's file, reading the version, and
 * finding entries in an in-memory jar. The default locale is JVM-wide state that these tests
 * change, so it is captured per test instance and restored after each test.
 */
package com.belmetix.mobile.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageHelperTest {

    /**
     * Captured when the test instance is built, before any test changes it, so restoreLocale can
     * put it back.
     */
    private final Locale startLocale = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();
    private final PackageHelper helper = PackageHelper.getInstance(context);

    @After
    public void restoreLocale() {
        Locale.setDefault(startLocale);
    }

    @Test
    public void resolvesIdsOfTheAppResources() {
        // A nonzero id shows pflx_strings is packaged as a raw resource; unknown names give 0
        // rather than throwing, while a null context is rejected with IllegalArgumentException.
        assertNotEquals(0, helper.getIdentifier("pflx_strings", "raw", context));
        assertEquals(0, helper.getLayoutId("no_such_layout", context));
        assertEquals(0, helper.getDrawableId("no_such_drawable", context));
        assertEquals(0, helper.getItemId("no_such_item", context));
        assertThrows(IllegalArgumentException.class, () -> helper.getIdentifier("pflx_strings", "raw", null));
    }

    @Test
    public void loadsDefaultStringsOverlaidByTheLanguageFile() {
        // The US locale gets only the default values; the trailing space in privacy1_text survives
        // because BelmetixStringsHandler keeps text untrimmed.
        Locale.setDefault(Locale.US);
        Properties us = helper.loadBelmetixStrings(context);
        assertEquals("See our ", us.getProperty("privacy1_text"));
        assertEquals("privacy policy.", us.getProperty("privacy2_text"));

        // Under French the language file replaces the same keys, yet loading the defaults still
        // returns exactly the US set, so that load ignores the locale.
        Locale.setDefault(Locale.FRENCH);
        Properties fr = helper.loadBelmetixStrings(context);
        assertEquals("Voir notre ", fr.getProperty("privacy1_text"));
        assertEquals("politique de confidentialité.", fr.getProperty("privacy2_text"));
        assertEquals(us, helper.loadBelmetixDefaultStrings(context));
        assertThrows(IllegalArgumentException.class, () -> helper.loadBelmetixStrings(null));
    }

    @Test
    public void loadsSdkVersion() {
        assertEquals("1.0.0", helper.loadBelmetixSdkVersion(context).getProperty("version"));
    }

    @Test
    public void readsTheFirstMatchingJarEntry() throws Exception {
        // Two entries written into an in-memory jar let getJarResource be tested without a file on
        // disk.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            jar.putNextEntry(new JarEntry("res/raw/pflx_version.xml"));
            jar.write("<resources>\n<string name=\"version\">2</string>\n</resources>".getBytes(StandardCharsets.UTF_8));
            jar.putNextEntry(new JarEntry("res/raw/pflx_strings.xml"));
            jar.write("<resources/>".getBytes(StandardCharsets.UTF_8));
        }

        // JarInputStream only reads forward, so each lookup gets a fresh stream over the same
        // bytes.
        JarInputStream jis = new JarInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // The name pflx_version finds res/raw/pflx_version.xml without its directory or extension,
        // and the two newlines written above are absent from the expected text, so
        // convertStreamToString drops line breaks.
        assertEquals("<resources><string name=\"version\">2</string></resources>",
            PackageHelper.convertStreamToString(helper.getJarResource(jis, "pflx_version")));
        jis = new JarInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // No entry matches this name, so the lookup gives null.
        assertNull(helper.getJarResource(jis, "pflx_strings_fr"));
        // A null stream yields an empty string rather than an exception.
        assertEquals("", PackageHelper.convertStreamToString(null));
    }
}
