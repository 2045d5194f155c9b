/*
 * Declares a public class with no fields or methods.
 */
package com.fenlevo.neosdk.base;

public class NeoBaseUtils {
}
