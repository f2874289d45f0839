/*
 * Wraps two SharedPreferences stores: the app's default preferences, used by getPref and setPref,
 * and a private file named SIGNET_CONFIG, used by getConfig and setConfig. Both getters return an
 * empty string for a missing key, and both setters write synchronously with commit.
 * updateLegacyData moves data from the default preferences into the config file and into
 * SecureStore. It copies the seed value, decrypts the policy, and then copies values for each user
 * in the decrypted user list, whose preference keys are a legacy prefix followed by that user's
 * msspID.
 */
package cn.org.bjca.signet.component.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.org.bjca.signet.component.core.bean.params.ParamUserRef;
import cn.org.bjca.signet.component.core.db.SecureStore;
import cn.org.bjca.signet.component.core.exception.SignetException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SignetPrefs {
	private static String POLICY_KEY = "APP_POLICY";
	private static String OCR_CONFIG_KEY = "OCR_CONFIG";
    private static String APP_ID_KEY = "APP_ID";
	private static String SERVER_URL_KEY = "SERV_URL";
	private static String SYMM_KEY_KEY = "SYMM_ENC_KEY";
	private static String CURRENT_MSSP_ID_KEY = "CURRENT_MSSP_ID";
	private static String UPDATE_FROM_OLD_KEY = "UPDATE_DATA_FROM_OLDVERSION";
	private static String UPDATE_FINISH_KEY = "UPDATE_DATA_FROM_OLDVERSION_FINISH";
	private static String SEED_RANDOM_KEY = "SEED_RANDOM";
	private static String KEYBOARD_RESET_KEY = "KEYBOARD_RESET_SHOW";
	private static String SELF_SIGN_CERT_KEY = "USE_SELF_SIGN_CERT";
	private static String CONFIG_FILE_VERSION_KEY = "CONFIG_FILE_VERSION";
	private static String SDK_VERSION = "2.2.0";
	private static String PIN_GEN_CERT_KEY = "PIN_GEN_CERT";
	/**
	 * Maps a legacy preference prefix to a SecureStore key suffix; values under these keys are
	 * copied as stored, without decryption.
	 */
	private static Map<String, String> USER_INFO_SUFFIXES = new HashMap<String, String>();
	/**
	 * Maps a legacy preference prefix to a SecureStore key suffix; values under these keys are
	 * SM4-decrypted before being stored.
	 */
	private static Map<String, String> CERT_KEY_SUFFIXES = new HashMap<String, String>();

	/**
	 * Names the private preferences file behind getConfig and setConfig, kept apart from the
	 * default preferences used by getPref and setPref.
	 */
	private static final String CONFIG_PREFS_NAME = "SIGNET_CONFIG";

	public static String getPref(Context context, String prefName) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.getString(prefName, new String());
	}

	/**
	 * A user entry or value that fails to parse or decrypt is skipped, so the rest still migrate;
	 * the last such failure is then thrown to the caller.
	 */
	public static void updateLegacyData(Context context) throws SignetException {
		// key suffixes
		CERT_KEY_SUFFIXES.put("KEY_OFFLINE_LOGIN_RSA", "_RSA_OFFLINE_AUTH_RANDOM");
		// Both maps are static and refilled on every call, and put replaces any existing entry, so
		// repeated calls leave them the same size.
		CERT_KEY_SUFFIXES.put("KEY_OFFLINE_LOGIN_SM2", "_SM2_OFFLINE_AUTH_RANDOM");
		CERT_KEY_SUFFIXES.put("KEY_OFFLINE_SIGN_RSA", "_RSA_OFFLINE_SIGN_RANDOM");
		CERT_KEY_SUFFIXES.put("KEY_OFFLINE_SIGN_SM2", "_SM2_OFFLINE_SIGN_RANDOM");
		CERT_KEY_SUFFIXES.put("KEY_LOGIN_RSA", "_RSA_AUTH_RANDOM");
		CERT_KEY_SUFFIXES.put("KEY_SIGN_RSA", "_RSA_SIGN_RANDOM");
		CERT_KEY_SUFFIXES.put("KEY_LOGIN_SM2", "_SM2_AUTH_RANDOM");
		CERT_KEY_SUFFIXES.put("KEY_SIGN_SM2", "_SM2_SIGN_RANDOM");
		CERT_KEY_SUFFIXES.put("KEY_LOGIN_RANDOM", "_RANDOM_PIN");
		

		// user info
		USER_INFO_SUFFIXES.put("KEY_USER_NAME_INFO", "_USER_NAME");
		USER_INFO_SUFFIXES.put("KEY_USER_IDNUM_INFO", "_ID_CARD_NUM");
		CERT_KEY_SUFFIXES.put("KEY_FINGER_IV", "_FINGER_IV");
		CERT_KEY_SUFFIXES.put("KEY_FINGER_ENC_RESULT", "_FINGER_ENC_RESULT");
		CERT_KEY_SUFFIXES.put("KEY_ACCESS_TOKEN", "_TOKEN");
		CERT_KEY_SUFFIXES.put("KEY_USER_NAME", "_USER_NAME");
		CERT_KEY_SUFFIXES.put("KEY_SIGN_IMAGE", "_HANDWRITE_IMG");
		CERT_KEY_SUFFIXES.put("KEY_USER_MOBILE", "_USER_PHONE");
		
		//certs
		CERT_KEY_SUFFIXES.put("CERT_OFFLINE_LOGIN_RSA", "_RSA_OFFLINE_AUTH_CERT");
		CERT_KEY_SUFFIXES.put("CERT_OFFLINE_SIGN_RSA", "_RSA_OFFLINE_SIGN_CERT");
		CERT_KEY_SUFFIXES.put("CERT_OFFLINE_LOGIN_SM2", "_SM2_OFFLINE_AUTH_CERT");
		CERT_KEY_SUFFIXES.put("CERT_OFFLINE_SIGN_SM2", "_SM2_OFFLINE_SIGN_CERT");
		CERT_KEY_SUFFIXES.put("RSA_LOGIN_CERT", "_RSA_AUTH_CERT");
		CERT_KEY_SUFFIXES.put("RSA_SIGN_CERT", "_RSA_SIGN_CERT");
		CERT_KEY_SUFFIXES.put("SM2_LOGIN_CERT", "_SM2_AUTH_CERT");
		CERT_KEY_SUFFIXES.put("SM2_SIGN_CERT", "_SM2_SIGN_CERT");
		Exception failure = null;
		// migrate data
		try {
			// The seed value moves from legacy key KEY_SEED_RANDOM to config key SEED_RANDOM
			// unchanged. The policy keeps its key name but is decrypted on the way.
			setConfig(context, SEED_RANDOM_KEY, getPref(context, "KEY_SEED_RANDOM"));
			setConfig(context, POLICY_KEY, CryptoHelper.decryptWithSm4(context, getPref(context, POLICY_KEY)));
			String userList = CryptoHelper.decryptWithSm4(context, getPref(context, "KEY_USER_LIST"));
			// An empty decrypted list ends the migration normally: returning here skips the final
			// throw, and no SecureStore entry is touched.
			if(StringUtil.isNullOrEmpty(userList)) return;
			// Drops everything before the first brace. If there is no brace, indexOf gives -1 and
			// substring throws, which the outer catch turns into the final SignetException. For
			// example "x{a}&&{b}" becomes "{a}&&{b}" and then two entries.
			userList = userList.substring(userList.indexOf("{"), userList.length());
			String[] users;
            if(userList.contains("&&")) {
                users = userList.split("&&");
            } else {
                users = new String[]{userList};
            }
            Set<String> msspIds = new HashSet<String>();
            for(int i =0; i < users.length; i++) {
                try {
                    final ParamUserRef user = JsonUtil.fromJson(users[i], ParamUserRef.class);
                    // Clears the user's existing SecureStore data before anything is written. The
                    // Set keeps each msspID once even if the list repeats a user, so the later
                    // passes write it only once.
                    SecureStore.getInstance(context).remove(user.getMsspID());
                    msspIds.add(user.getMsspID());
                } catch (Exception ex) {
                    failure = ex;
                }
            }
            
            for(String msspID : msspIds) {
              // Reads each value from the legacy key made of prefix plus msspID; for user m1, the
              // value under KEY_USER_NAME_INFOm1 is stored under suffix _USER_NAME. This pass has
              // no per-entry catch, so one failure here stops the rest of the migration through
              // the outer catch.
              for(String key : USER_INFO_SUFFIXES.keySet()) {
                  SecureStore.getInstance(context).setValue(
                          msspID,
                          USER_INFO_SUFFIXES.get(key),
                          getPref(context, key + msspID));

              }
            }
            
            for(String msspID : msspIds) {
                for(String key : CERT_KEY_SUFFIXES.keySet()) {
                    // A decryption or store failure here is recorded, and the loop moves on to the
                    // next key and user.
                    try {
                        SecureStore.getInstance(context).setValue(
                                msspID,
                                CERT_KEY_SUFFIXES.get(key),
                                CryptoHelper.decryptWithSm4(context, getPref(context, key + msspID)));
                    } catch (Exception ex) {
                        failure = ex;
                    }

                }
            }
		} catch(Exception ex) {
			failure = ex;
		}
		// Only the message of the last recorded failure is thrown; earlier failures were
		// overwritten in failure.
		if (failure != null) {
			throw new SignetException(failure.getMessage());
		}
	}


	public static void setPref(Context context, String prefName, String value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(prefName, value);
		editor.commit();
	}

	public static String getConfig(Context context, String prefName) {
		SharedPreferences preferences = context.getSharedPreferences(
				CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getString(prefName, "");
	}

	public static void setConfig(Context context, String prefName, String value) {
		SharedPreferences settings = context.getSharedPreferences(
				CONFIG_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(prefName, value);
		editor.commit();
	}

}
