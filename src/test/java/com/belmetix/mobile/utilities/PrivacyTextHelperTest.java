/*
 * Checks that PrivacyTextHelper builds "See our privacy policy." with one underline span and one
 * link span over the policy words, linked either to the offer's URL or to the SDK's own policy
 * URL, and that a styled TextView keeps that link clickable. StringHelper's loaded strings outlive
 * a single test, so the locale is set to US and the strings reloaded before each test, then both
 * restored after.
 */
package com.belmetix.mobile.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.belmetix.mobile.models.Offer;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTextHelperTest {

    private final Locale startLocale = Locale.getDefault();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void useDefaultStrings() {
        Locale.setDefault(Locale.US);
        // Reloading after the locale change keeps a French set left by another test from leaking
        // into the expected English text.
        StringHelper.getInstance(context).updateStrings(context);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(startLocale);
        // Reloaded again so the strings match the restored locale for later tests.
        StringHelper.getInstance(context).updateStrings(context);
    }

    @Test
    public void offerTextLinksToTheOfferPolicy() {
        SpannableString text = PrivacyTextHelper.getOfferPrivacyText(
            new Offer(1, 2, 3, "http://offer.example/privacy"), context);

        // The two loaded parts, "See our " and "privacy policy.", are joined with no added space.
        assertEquals("See our privacy policy.", text.toString());
        assertSpan(text, UnderlineSpan.class);
        assertEquals("http://offer.example/privacy", assertSpan(text, URLSpan.class).getURL());
    }

    @Test
    public void styledTextViewKeepsTheSdkPolicyLink() {
        TextView view = new TextView(context);
        // Styling sets link movement, clickable links and a white link color, as the asserts below
        // check.
        PrivacyTextHelper.stylePrivacyTextView(view);
        view.setText(PrivacyTextHelper.getBelmetixPrivacyText(context));

        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        assertTrue(view.getLinksClickable());
        assertEquals(Color.WHITE, view.getLinkTextColors().getDefaultColor());
        // Text built without an offer links to the BelmetixPrivacyPolicyUrl constant.
        assertEquals(PrivacyTextHelper.BelmetixPrivacyPolicyUrl, assertSpan((Spanned) view.getText(), URLSpan.class).getURL());
    }

    /**
     * Requires exactly one span of the type, starting after "See our " and ending one before the
     * text's end: for the 23-character text that is 8 to 22, covering "privacy policy" and leaving
     * the final period unlinked.
     */
    private static <T> T assertSpan(Spanned text, Class<T> type) {
        T[] spans = text.getSpans(0, text.length(), type);
        assertEquals(1, spans.length);
        assertEquals("See our ".length(), text.getSpanStart(spans[0]));
        assertEquals(text.length() - 1, text.getSpanEnd(spans[0]));
        return spans[0];
    }
}
