package com.mg.usercentersdk.assi.http;

import com.mg.usercentersdk.util.mix.EncryptUtil;
import com.mg.usercentersdk.util.mix.StringUtil;

/**
 * One request argument. A byte[] value is binary; an arg without key or value is invalid.
 */
public class HttpArg {

    public String Key;
    private final Object Value;

    public HttpArg(String key, Object value) {
        Key = key;
        Value = value;
    }

    public boolean getIsBinary() {
        return Value instanceof byte[];
    }

    public boolean getIsInvalid() {
        return StringUtil.isNullOrEmpty(Key) || Value == null;
    }

    /** The arg as it stands in a query: key=url-encoded value. */
    @Override
    public String toString() {
        return Key + "=" + EncryptUtil.encodeToUrlEncodeString(String.valueOf(Value));
    }
}
