package com.belmetix.mobile.utilities;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Resolves resource ids through per-type caches and loads string properties, preferring
 * belmetix_sdk.jar in assets over the app's raw resources.
 */
public class PackageHelper {

    private static PackageHelper instance;
    private final static int BUFFERED_READER_SIZE = 256;
    private final static String BelmetixSdkVersionBasename = "pflx_version";
    private final static String BelmetixStringsBasename = "pflx_strings";

    private HashMap<String, Integer> layoutIdCache = new HashMap<String, Integer>();
    private HashMap<String, Integer> drawableIdCache = new HashMap<String, Integer>();
    private HashMap<String, Integer> itemIdCache = new HashMap<String, Integer>();

    /**
     * Lazily creates the shared instance; once it exists, the context argument is ignored.
     */
    public static PackageHelper getInstance(Context context) {
        if (instance == null) {
            instance = PackageHelper.createInstance(context);
        }
        if (instance == null) {
            throw new IllegalStateException();
        }
        return instance;
    }

    public static PackageHelper createInstance(Context context) {
        if (instance == null) {
            instance = new PackageHelper(context);
        }
        return instance;
    }

    public PackageHelper(Context context) {

    }

    /**
     * A missing resource yields id 0, which is cached as well, so a name that is not found is
     * looked up only once.
     */
    public int getLayoutId(String layoutName, Context context) {
        Integer id = layoutIdCache.get(layoutName);
        if (id == null) {
            id = getIdentifier(layoutName, "layout", context);
            layoutIdCache.put(layoutName, id);
        }
        return id;
    }

    public int getDrawableId(String drawable, Context context) {
        Integer id = drawableIdCache.get(drawable);
        if (id == null) {
            id = getIdentifier(drawable, "drawable", context);
            drawableIdCache.put(drawable, id);
        }
        return id;
    }

    public int getItemId(String itemName, Context context) {
        Integer id = itemIdCache.get(itemName);
        if (id == null) {
            id = getIdentifier(itemName, "id", context);
            itemIdCache.put(itemName, id);
        }
        return id;
    }

    /**
     * Throws IllegalArgumentException on a null context, and returns 0 when the app package has no
     * resource of that name and type.
     */
    public int getIdentifier(String name, String type, Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public Properties loadBelmetixSdkVersion(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        InputStream is = getRawStringResource(BelmetixSdkVersionBasename, context);
        return parseBelmetixStrings(is, new Properties());
    }

    public Properties loadBelmetixStrings(Context context) {
        // Load the default strings, then overlay the strings of the first locale file found:
        // 1. pflx_strings_<language>_<country>
        // 2. pflx_strings_<language>

        if (context == null) {
            throw new IllegalArgumentException();
        }

        // Load the default pflx_strings resource
        Properties props = loadBelmetixDefaultStrings(context);

        // Open and parse the appropriate locale based file. Replace default strings with localized versions where necessary
        props = loadBelmetixLocaleStrings(props, context);

        return props;
    }

    public Properties loadBelmetixDefaultStrings(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        // Open the pflx_strings resource
        InputStream is = getRawStringResource(BelmetixStringsBasename, context);
        return parseBelmetixStrings(is, new Properties());
    }

    /**
     * Only one locale file is overlaid, and the first one found wins. For en_US,
     * pflx_strings_en_US is tried, then pflx_strings_en. getCountry() returns an empty string
     * rather than null when no country is set, so the first name tried then ends in an underscore.
     */
    private Properties loadBelmetixLocaleStrings(Properties props, Context context) {
        // First check for a locale specific pflx_strings file and include those in the existing properties
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        InputStream is = null;
        String resourceName = "";

        if (language != null) {
            if (country != null) {
                resourceName = BelmetixStringsBasename + "_" + language + "_" + country;
                is = getRawStringResource(resourceName, context);
                if (is != null) {
                    return parseBelmetixStrings(is, props);
                }
            }

            resourceName = BelmetixStringsBasename + "_" + language;
            is = getRawStringResource(resourceName, context);
            if (is != null) {
                return parseBelmetixStrings(is, props);
            }
        }

        return props;
    }

    /**
     * The handler fills the properties passed in, so keys parsed here replace the default values
     * already loaded. If reading or parsing fails, the same object is returned with whatever was
     * added before the failure. The stream is closed either way.
     */
    private Properties parseBelmetixStrings(InputStream is, Properties props) {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        try
        {
            SAXParser sp = spf.newSAXParser();
            XMLReader reader = sp.getXMLReader();
            BelmetixStringsHandler psh = new BelmetixStringsHandler(props);
            reader.setContentHandler(psh);
            try
            {
                reader.parse(new InputSource(is));
                return psh.getProperties();
            }
            catch(IOException e)
            {
                return props;
            }
        }
        catch(ParserConfigurationException e)
        {
            Log.e("Belmetix SDK", "Error parsing string properties", e);
        }
        catch(SAXException se)
        {
            Log.e("Belmetix SDK", "Error on SAX parsing string properties", se);
        }
        finally
        {
            try
            {
                if (is != null) is.close();
            }
            catch(IOException e)
            {
            }
        }

        return props;
    }

    /**
     * The raw resources are consulted only when the jar asset cannot be opened. Returns null when
     * neither source has the resource. Each call opens the jar again.
     */
    private InputStream getRawStringResource(String resourceName, Context context) {

        InputStream is = null;

        // Open the belmetix_sdk.jar file from the assets folder
        JarInputStream jis = getJarInputStream(context);
        if (jis == null) {
            // Fall back to checking for the R.raw resource locally
            int pflxStringId = getIdentifier(resourceName, "raw", context);
            // An id of 0 means no raw resource with this name exists.
            if (pflxStringId > 0) {
                is = context.getResources().openRawResource(pflxStringId);
            }
        } else {
            // Parse the Strings file from the jar file
            is = getJarResource(jis, resourceName);
            if (is == null) {
                try {
                    jis.close();
                } catch (IOException e) {
                }
            }
        }

        return is;

    }

    /**
     * Returns null when the asset is missing or cannot be read; that null is what triggers the
     * raw-resource fallback.
     */
    private JarInputStream getJarInputStream(Context context) {

        JarInputStream jis = null;
        try {
            jis = new JarInputStream(context.getAssets().open("belmetix_sdk.jar"));
        } catch (IOException e) {
        }

        return jis;

    }

    /**
     * Returns the jar stream itself, positioned at the matching entry, so reading it yields that
     * entry's bytes and the caller must close it. The first entry whose file name, less its
     * extension, is the given name wins, so "pflx_strings" matches res/raw/pflx_strings.xml but
     * not pflx_strings_en.xml.
     */
    public InputStream getJarResource(JarInputStream jis, String name) {

        JarEntry entry = null;
        try {
            while((entry = jis.getNextJarEntry()) != null) {
                String entryName = entry.getName();
                String fileName = entryName.substring(entryName.lastIndexOf('/') + 1);
                if (fileName.equals(name) || fileName.startsWith(name + ".")) {
                    return jis;
                }
            }
        } catch (IOException e) {
            // Couldn't read the entries of belmetix_sdk.jar
            Log.e("Belmetix SDK", "Unknown jar resource", e);
        }

        return null;

    }

    /**
     * A null stream gives an empty string. readLine drops line terminators, so "a\nb" becomes
     * "ab". Both the reader and the stream are closed even if reading fails.
     */
    public static String convertStreamToString(InputStream is) throws IOException {

        if (is == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(
                new InputStreamReader(is,"UTF-8"), BUFFERED_READER_SIZE);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
            is.close();
        }

        return sb.toString();

    }

}
