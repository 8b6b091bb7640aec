package com.belmetix.mobile.utilities;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.belmetix.mobile.models.Offer;

public class PrivacyTextHelper {

    public static final String BelmetixPrivacyPolicyUrl = "http://www.ads-vendor.example/privacy_policy.html";
    
    public static SpannableString getOfferPrivacyText(Offer offer, Context context) {
        return getPrivacyText(offer.getPrivacyUrl(), context);
    }

    public static SpannableString getBelmetixPrivacyText(Context context) {
        return getPrivacyText(BelmetixPrivacyPolicyUrl, context);
    }

    /**
     * Underlines from the end of privacy1_text up to, but not including, the last character. For
     * example, "See our " plus "policy." gives a 15-character string with the span covering 8 to
     * 14, so "policy" is underlined but not the period. privacy2_text must be non-empty; otherwise
     * end comes before start. The same range links to urlString.
     */
    public static SpannableString getPrivacyText(String urlString, Context context) {
        StringHelper stringHelper = StringHelper.getInstance(context);
        String privacy1 = stringHelper.getString("privacy1_text");
        int start = privacy1.length();
        String privacy = privacy1 + stringHelper.getString("privacy2_text");
        int end = privacy.length() - 1;

        SpannableString ss =  new SpannableString(privacy);
        ss.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new URLSpan(urlString), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ss;
    }

    /**
     * Links only respond to taps when LinkMovementMethod is set.
     */
    public static void stylePrivacyTextView(TextView privacyText) {
        privacyText.setLinksClickable(true);
        privacyText.setLinkTextColor(Color.WHITE);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
