/*
 * Generic callback interfaces taking one, two or three arguments, returning nothing.
 */
package com.ads.androidinterface.Back;

public class AdsAndroidFunction {

    public interface action_1<T>{
        public void invoke(T t);
    }
    public interface action_2<T,K>{
        public void invoke(T t,K k);
    }
    public interface action_3<T,K,M>{
        public void invoke(T t,K k,M m);
    }
}
