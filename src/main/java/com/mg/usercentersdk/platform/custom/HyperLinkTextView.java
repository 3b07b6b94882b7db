/*
 * Renders an HTML string as styled text and makes its links respond to taps by installing a link
 * movement method once the text is set.
 */
package com.mg.usercentersdk.platform.custom;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows HTML with working links.
 */
public class HyperLinkTextView extends TextView {

    public HyperLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtmlText(String html) {
        setText(Html.fromHtml(html));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
