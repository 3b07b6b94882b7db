/*
 * Gathers the SDK's style, layout and string resource ids in static fields so its screens read
 * them from one place, and caches two dialog widths in pixels. The ids are set when the class
 * loads. The widths stay 0 until init runs with a Context, because turning a dimension into pixels
 * needs the device's display metrics.
 */
package com.mg.usercentersdk.util;

import android.content.Context;

import com.mg.usercentersdk.library.R;

/**
 * The resources the SDK's screens use. The pixel widths are read from the SDK's dimensions by
 * init, which WrapperActivity calls before it shows a screen.
 */
public class ResourceManager {

    public static int mg_sdk_dialog_style = R.style.mg_sdk_dialog_style;

    public static int mg_sdk_register_dialog_xml = R.layout.mg_sdk_register_dialog_xml;
    public static int mg_sdk_visitor_dialog_xml = R.layout.mg_sdk_visitor_dialog_xml;
    public static int mg_sdk_login_dialog_xml = R.layout.mg_sdk_login_dialog_xml;
    public static int mg_sdk_anti_addition_dialog_xml = R.layout.mg_sdk_anti_addition_dialog_xml;
    public static int mg_sdk_bind_email_dialog_xml = R.layout.mg_sdk_bind_email_dialog_xml;

    /**
     * Both widths are in whole pixels and read 0 before init has run.
     */
    public static int mg_sdk_dialog_layout_width;
    public static int mg_sdk_hint_dialog_layout_width_orientation;

    public static int mg_sdk_network_hint = R.string.mg_sdk_network_hint;
    public static int mg_sdk_login_success = R.string.mg_sdk_login_success;
    public static int mg_sdk_register_success = R.string.mg_sdk_register_success;
    public static int mg_sdk_observe_term = R.string.mg_sdk_observe_term;
    public static int mg_sdk_username_password_no_null = R.string.mg_sdk_username_password_no_null;
    public static int mg_sdk_anti_addition_cardId_error = R.string.mg_sdk_anti_addition_cardId_error;
    public static int mg_sdk_string_message_code_has_send = R.string.mg_sdk_string_message_code_has_send;
    public static int mg_sdk_bind_mobile_success_hint = R.string.mg_sdk_bind_mobile_success_hint;
    public static int login_view_bind_email_get_code = R.string.login_view_bind_email_get_code;
    public static int login_view_bind_email_sent_code = R.string.login_view_bind_email_sent_code;

    /**
     * Reads both dimensions through the given context's resources; getDimensionPixelSize rounds to
     * whole pixels. A later call, for example from a new activity after a configuration change,
     * overwrites the old values.
     */
    public static void init(Context context) {
        mg_sdk_dialog_layout_width = context.getResources().getDimensionPixelSize(R.dimen.mg_sdk_dialog_layout_width);
        mg_sdk_hint_dialog_layout_width_orientation = context.getResources()
                .getDimensionPixelSize(R.dimen.mg_sdk_hint_dialog_layout_width_orientation);
    }
}
