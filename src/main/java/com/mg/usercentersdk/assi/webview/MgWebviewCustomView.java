package com.mg.usercentersdk.assi.webview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root view of an MgWebview: its WebView and its close button.
 */
public class MgWebviewCustomView extends FrameLayout {

    public MgWebviewCustomView(Context context) {
        super(context);
    }
}
