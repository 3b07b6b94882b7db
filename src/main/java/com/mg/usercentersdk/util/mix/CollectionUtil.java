package com.mg.usercentersdk.util.mix;

import java.util.ArrayList;

public class CollectionUtil {

    public interface Func<A, R> {
        R apply(A a);
    }

    /**
     * Returns a new list of the items for which func answers true, in their order.
     */
    public static <T> ArrayList<T> subArrayList(ArrayList<T> list, Func<T, Boolean> func) {
        ArrayList<T> sub = new ArrayList<T>();
        for (T item : list) {
            if (func.apply(item))
                sub.add(item);
        }
        return sub;
    }
}
