/*
 * A one-method test on a value, which AndroidUtil uses to pick views.
 */
package com.mg.usercentersdk.util.android;

public interface IPredicate<T> {
    boolean test(T t);
}
