/*
 * Static string helpers: a null-or-empty check, a join, and regex checks for user names,
 * passwords, emails and mobile numbers, each of which must match the whole string.
 */
package com.mg.usercentersdk.util.mix;

/**
 * String helpers and the SDK's account rules.
 */
public class StringUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String join(String separator, Object[] items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0)
                sb.append(separator);
            // StringBuilder.append turns a null item into "null", so join("-", {"a", null}) gives
            // "a-null".
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /** Letters, digits and underscore. */
    public static boolean checkUserName(String name) {
        return name.matches("[A-Za-z0-9_]+");
    }

    /** Printable ASCII without spaces. */
    public static boolean checkPassword(String password) {
        return password.matches("[\\x21-\\x7E]+");
    }

    public static boolean checkEmail(String email) {
        return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** 11 digits starting with 1. */
    public static boolean isMobileNumber(String number) {
        return number.matches("1\\d{10}");
    }
}
