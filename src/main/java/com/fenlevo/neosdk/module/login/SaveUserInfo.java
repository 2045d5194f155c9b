/*
 * Keeps two kinds of login data in preferences through PreferencesUtils. The first is the current
 * user's info map under Constants.USER_INFO, cached in userInfo. The second is a history of
 * remembered accounts under Constants.ACCOUNT_INFO, each keyed by its login time in milliseconds
 * and stored as JSON holding the account name and a password encrypted with an AES-GCM key from
 * the Android Keystore. seal and open convert passwords to and from the stored iv:ciphertext text,
 * and getAccountInfo with a list decrypts them into accountMap, which getAccountMap and deletMap
 * then read and edit. Preference and JSON errors are caught and logged inside the methods that
 * touch storage.
 */
package com.fenlevo.neosdk.module.login;

import android.app.Activity;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.fenlevo.neosdk.base.Constants;
import com.fenlevo.neosdk.base.baseutils.NeoLog;
import com.fenlevo.neosdk.base.sharePreferences.PreferencesUtils;
import com.fenlevo.neosdk.callback.LVCallback;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

public class SaveUserInfo {
    private Map<String, Object> userInfo = new HashMap<>();
    private Map<String, Object> accountMap;

    private static SaveUserInfo mInstance;

    private SaveUserInfo() {
    }

    /**
     * Lazily creates the instance; every caller shares its userInfo cache and accountMap.
     */
    public static SaveUserInfo getInstance() {
        if (mInstance == null) {
            mInstance = new SaveUserInfo();
        }
        return mInstance;
    }

    /**
     * 保存登录账号信息,为了显示历史账号登陆列表
     *
     * @param act
     * @param userName
     * @param password
     */
    public void setAccountInfo(Activity act, String userName, final String password) {
        try {
            // Replaces the whole history with a single entry keyed by the current time, whereas
            // the four-argument overload keeps earlier accounts.
            PreferencesUtils.deletAll(act, Constants.ACCOUNT_INFO);
            PreferencesUtils.savePreferences(act, Constants.ACCOUNT_INFO, "" + System.currentTimeMillis(), getMsg(userName, password));
            NeoLog.i("setAccountInfo end:" + userName);
        } catch (Exception e) {
            NeoLog.i("setAccountInfo Exception:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * 保存登录账号信息,为了显示历史账号登陆列表
     *
     * @param act
     * @param userName
     * @param password
     */
    public void setAccountInfo(Activity act, String userName, final String password, Long logTime) {
        // logTime becomes the preference key, so it is what later orders the accounts; saving
        // again with the same logTime overwrites that entry.
        checkAccountInfo(act, userName, password, logTime);
    }

    /**
     * 保存全局用户信息,并保存到本地
     *
     * @param act
     * @param userInfo
     */
    public void setUserInfo(Activity act, Map userInfo) {
        // The caller's map itself becomes the cache, so later setUserInfoValue and remove calls
        // change that same map object.
        this.userInfo = userInfo;
        saveInfo(act, userInfo);
    }

    /**
     * 给UserInfo特定key赋值
     *
     * @param key
     * @param value
     */
    public void setUserInfoValue(Activity act, String key, Object value) {
        this.userInfo.put(key, value);
        saveInfo(act, userInfo);
    }

    public void remove(String key) {
        // Changes only the in-memory cache; the stored copy keeps the key until the next save
        // writes the whole map.
        this.userInfo.remove(key);
    }

    public void removeAllUser(Activity act) {
        PreferencesUtils.deletAll(act, Constants.USER_INFO);
        this.userInfo.clear();
    }

    public Map<String, Object> getUserInfo(Activity act) {
        // The cache is refilled from storage only when empty, and only the first stored entry is
        // read, since saveInfo keeps one. Every value comes back as a String because saveInfo
        // stored each value as text: an Integer 5 is returned as "5".
        if (userInfo.isEmpty()) {
            try{
                Map<String, ?> allContent = PreferencesUtils.getAll(act, Constants.USER_INFO);
                NeoLog.d("allContent.size：" + allContent.size());
                for (Map.Entry<String, ?> entry : allContent.entrySet()) {
                    JSONObject json = new JSONObject(entry.getValue().toString());
                    Iterator<String> iterator = json.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = json.getString(key);
                        this.userInfo.put(key, value);
                    }
                    NeoLog.d("allContent.size userInfo：" + userInfo.toString());
                    return this.userInfo;
                }
            } catch (Exception e) {
                NeoLog.e("checkAccountInfo Exception:" + e.getMessage());
                e.printStackTrace();
            }
        }
        return this.userInfo;
    }

    /**
     * 检查是否包含该用户信息,包含则删除,超过就删除最旧的用户信息
     *
     * @param act
     * @param userName
     * @param password
     */
    private void checkAccountInfo(Activity act, String userName, String password, Long logTime) {
        try {
            Map<String, ?> allContent = PreferencesUtils.getAll(act, Constants.ACCOUNT_INFO);
            NeoLog.d("allContent.size：" + allContent.size());
            // smallTime starts at the current time and ends as the oldest key seen, which the trim
            // step below deletes. A non-numeric key throws and stops the save entirely.
            Long smallTime = System.currentTimeMillis();
            for (Map.Entry<String, ?> entry : allContent.entrySet()) {
                Long time = Long.valueOf(entry.getKey());
                if (time < smallTime) {
                    smallTime = time;
                }
                JSONObject jsonObject = new JSONObject(entry.getValue().toString());
                String account = jsonObject.getString("account");
                // Earlier entries for the same account are removed, so the account appears once,
                // under its new login time.
                if (account.equals(userName)) {
                    NeoLog.d("userName:" + account);
                    PreferencesUtils.deletsPreferences(act, Constants.ACCOUNT_INFO, "" + time);
                }
                NeoLog.d("logTime：" + time + " , smallTime:" + smallTime);
            }
            PreferencesUtils.savePreferences(act, Constants.ACCOUNT_INFO, "" + logTime, getMsg(userName, password));
            Map<String, ?> newAllContent = PreferencesUtils.getAll(act, Constants.ACCOUNT_INFO);
            // For example, five stored accounts plus a new sixth make six entries, so the oldest
            // (smallTime) is deleted, leaving five. If the new account replaced an existing one,
            // the count stays at five and nothing is trimmed.
            if (newAllContent.size() > 5) {
                NeoLog.d("allContent.size()6:" + smallTime);
                PreferencesUtils.deletsPreferences(act, Constants.ACCOUNT_INFO, "" + smallTime);
            }

        } catch (Exception e) {
            NeoLog.e("checkAccountInfo Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 将Map中的数据保存为一个Json json主键使用默认账号
     *
     * @param act
     * @param map
     */
    private void saveInfo(Activity act, Map map) {
        try {
            // The user store holds one entry: it is cleared, then the map is saved under its
            // account value. A map without an account value is stored under the key "null".
            PreferencesUtils.deletAll(act, Constants.USER_INFO);
            PreferencesUtils.savePreferences(act, Constants.USER_INFO, "" + map.get("account"), getMsg(map));
            NeoLog.i("saveInfo end:" + map.get("account"));
        } catch (Exception e) {
            NeoLog.e("saveInfo Exception:" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * 将Map中的数据转换为Json字符串
     *
     * @param map
     * @return
     */
    private String getMsg(Map map) {
        JSONObject json = new JSONObject();
        try {
            //负责往json数据扔东西。
            for (Object str : map.keySet()) {
                // Values and keys are turned into text by string concatenation, so a null value
                // becomes "null" and other objects become their toString form.
                String in = map.get(str) + "";
                json.put(str + "", in);
            }
            NeoLog.i("map to Json end:" + json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 将账号和密码转换为Json字符串,密码用 Android Keystore 中的密钥加密
     *
     * @param username
     * @param password
     * @return
     */
    private String getMsg(String username, String password) {
        JSONObject json = new JSONObject();
        try {
            json.put("account", username);
            // If sealing is unavailable or fails, the stored password is "", which open also
            // returns as "".
            json.put("password", seal(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    private static final String KEY_ALIAS = "neo_account_info";

    /** The AES key that encrypts remembered passwords; it stays in the Android Keystore. */
    private static SecretKey accountKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android Keystore must be loaded before aliases are queried. The key is created on
        // first use and reused afterwards under KEY_ALIAS.
        keyStore.load(null);
        if (keyStore.containsAlias(KEY_ALIAS)) {
            return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // GCM with no padding matches the AES/GCM/NoPadding transformation that seal and open
        // request.
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    /** iv:ciphertext in Base64; "" where the Keystore has no AES key (before Android 6) or encryption fails. */
    private static String seal(String password) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "";
        }
        try {
            // No IV is supplied, so the cipher generates a fresh one on each call. It is stored in
            // front of the ciphertext so that open can rebuild the GCMParameterSpec.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, accountKey());
            byte[] sealed = cipher.doFinal(password.getBytes("UTF-8"));
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(sealed, Base64.NO_WRAP);
        } catch (Exception e) {
            NeoLog.e("seal Exception:" + e.getMessage());
            return "";
        }
    }

    /** The password that seal encrypted, or "" when it cannot be decrypted (so it is typed again). */
    private static String open(String sealed) {
        try {
            // Standard Base64 never contains ':', so the split yields the iv and the ciphertext.
            // An empty value has no second part and throws, as does a wrong key or altered text
            // failing the GCM tag check in doFinal; all of these yield "".
            String[] parts = sealed.split(":");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, accountKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            NeoLog.e("open Exception:" + e.getMessage());
            return "";
        }
    }

    public void getAccountInfo(Activity act, LVCallback callback) {
        try {
            Map<String, ?> allContent = PreferencesUtils.getAll(act, Constants.ACCOUNT_INFO);
            NeoLog.d("allContent.size：" + allContent.size());
            // With no history, the callback is called once with two empty strings. Otherwise it is
            // called once per entry with the login-time key and the stored JSON, in which the
            // password is still encrypted.
            if (allContent.size() == 0) {
                callback.call("", "");
                return;
            }
            for (Map.Entry<String, ?> entry : allContent.entrySet()) {
                String logTime = entry.getKey();
                NeoLog.d("logTime：" + logTime);
                callback.call(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            NeoLog.e("getAccountInfo Exception:" + e.getMessage());
        }
    }

    /**
     * Appends to the list passed in rather than clearing it, and adds each account's decrypted
     * password to accountMap ("" if it cannot be decrypted). On any error it returns null,
     * possibly after some accounts have been added.
     */
    public ArrayList<String> getAccountInfo(Activity act, ArrayList<String> accountList) {
        try {
            if (accountMap == null) {
                accountMap = new HashMap<>();
            }
            Map<String, ?> allContent = PreferencesUtils.getAll(act, Constants.ACCOUNT_INFO);
            NeoLog.d("allContent.size：" + allContent.size());
            // bigTime tracks the newest key seen, and each new maximum is inserted at index 0, so
            // the most recent account ends first while the rest keep visit order. For example,
            // keys visited as 3, 1, 2 give [a3, a1, a2].
            Long bigTime = 0L;
            for (Map.Entry<String, ?> entry : allContent.entrySet()) {
                String logTime = entry.getKey();
                NeoLog.d("logTime：" + logTime);
                Long time = Long.valueOf(entry.getKey());
                JSONObject jsonObject = new JSONObject(entry.getValue().toString());
                String account = jsonObject.getString("account");
                String password = open(jsonObject.getString("password"));
                if (time > bigTime) {
                    if (accountList.size() != 0) {
                        accountList.add(0, account);
                    } else {
                        accountList.add(account);
                    }
                    bigTime = time;
                } else {
                    accountList.add(account);
                    NeoLog.d(accountList.toString());
                }
                // accountMap is only ever added to here, so accounts deleted from storage stay in
                // it until deletMap removes them.
                accountMap.put(account, password);
                NeoLog.d("logTime：" + time + " , bigTime:" + bigTime);
            }
            NeoLog.d("bigTime:" + bigTime);
            PreferencesUtils.readFromPreferences(act, Constants.ACCOUNT_INFO, "" + bigTime);
            NeoLog.d("getAccountInfo msg:");
            return accountList;
        } catch (Exception e) {
            NeoLog.e("getAccountInfo Exception:" + e.getMessage());
            return null;
        }
    }

    public void deletAccountInfo(Activity act) {
        try {
            PreferencesUtils.deletAll(act, Constants.ACCOUNT_INFO);
            NeoLog.i("deletAccountInfo end:");
        } catch (Exception e) {
            NeoLog.e("deletAccountInfo Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void deletAccountInfo(Activity act, String account) {
        try {
            Map<String, ?> allContent = PreferencesUtils.getAll(act, Constants.ACCOUNT_INFO);
            NeoLog.d("allContent.account：" + account);
            for (Map.Entry<String, ?> entry : allContent.entrySet()) {
                Long time = Long.valueOf(entry.getKey());
                JSONObject jsonObject = new JSONObject(entry.getValue().toString());
                String userName = jsonObject.getString("account");
                // Removes every entry for the account, whatever its login time; the in-memory
                // accountMap is left as it is.
                if (userName.equals(account)) {
                    NeoLog.d("deletsPreferences userName:" + userName);
                    PreferencesUtils.deletsPreferences(act, Constants.ACCOUNT_INFO, "" + time);
                }
            }

        } catch (Exception e) {
            NeoLog.e("checkAccountInfo Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public Map<String, Object> getAccountMap() {
        // Null until getAccountInfo with a list has run at least once.
        if (accountMap != null) {
            return accountMap;
        }
        return null;
    }

    public void deletMap(String account) {
        if (accountMap != null) {
            accountMap.remove(account);
        }
    }
}
