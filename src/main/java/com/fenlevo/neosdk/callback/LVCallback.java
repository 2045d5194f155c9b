/*
 * Generic hook taking any number of arguments and returning a boolean.
 */
package com.fenlevo.neosdk.callback;

public interface LVCallback {
    public boolean call(Object... args);
}
