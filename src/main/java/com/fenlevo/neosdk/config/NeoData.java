/*
 * Process-wide holder of SDK settings: game and operator ids, public key, versions, network and
 * language values, and a JSON object of game data. One lazily created instance is shared through
 * getInstance, and plain setters and getters read and write its fields. The secret and iv getters
 * are different: each call makes a new 16-character random string, stores it and returns it.
 */
package com.fenlevo.neosdk.config;

import com.fenlevo.neosdk.base.NeoUtils;

import org.json.JSONObject;

public class NeoData {

	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static NeoData mNeoData  ;
	private String gameId ;
	private String opId ;
	private String publicKey ;
	private String sdkVersion ;
	private String sdkResourceVersion;
	/**
	 * These three start as 0 and empty strings, so they never read as null before being set.
	 */
	private int networkType=0;
	private String networkData="";
	private String languageType="";
	/**
	 * Replaced on every getSecret and getIv call, so a value stored by a setter lasts only until
	 * the next getter call.
	 */
	private String secret ;
	private String iv ;
	private JSONObject neoData ;  //  游戏的相关json数据

	/**
	 * Private, so getInstance is the only way to get an object.
	 */
	private NeoData (){

	}
	
	public static final NeoData getInstance(){
		if(mNeoData == null){
			mNeoData = new NeoData() ;
		}
		return mNeoData ;
	}

	public JSONObject getNeoData() {
		return neoData;
	}

	public void setNeoData(JSONObject neoData) {
		this.neoData = neoData;
	}

	public String getSecret() {
		// A new value is made on every call, so two calls give different secrets; keep the
		// returned string wherever the same secret must be used again.
		secret = NeoUtils.createRandomCharData(16);
		// Stores it on the shared instance, which is this same object, because only getInstance
		// creates one.
		NeoData.getInstance().setSecret(secret);
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getOpId() {
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getSdkResourceVersion() {
		return sdkResourceVersion;
	}

	public void setSdkResourceVersion(String sdkResourceVersion) {
		this.sdkResourceVersion = sdkResourceVersion;
	}

	public int getNetworkType() {
		return networkType;
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public String getNetworkData() {
		return networkData;
	}

	public void setNetworkData(String networkData) {
		this.networkData = networkData;
	}

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}

	public String getIv() {
		// Same pattern as getSecret: each call replaces the stored iv with a fresh 16-character
		// value.
		iv = NeoUtils.createRandomCharData(16);
		getInstance().setIv(iv);
		return iv;
	}

	public void setIv(String iv) {
		this.iv = iv;
	}
}
