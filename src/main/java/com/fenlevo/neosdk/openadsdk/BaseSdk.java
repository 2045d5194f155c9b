/*
 * Empty abstract base that wrappers such as FirebaseImpl extend to take on the AdSdkInterface
 * contract.
 */
package com.fenlevo.neosdk.openadsdk;

public abstract class BaseSdk implements AdSdkInterface {

}
