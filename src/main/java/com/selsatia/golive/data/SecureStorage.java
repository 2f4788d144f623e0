/*
 * Persists the user's token and account id as Gson JSON in a private SharedPreferences file, and
 * writes with commit() so each write finishes before the method returns. Loads return null when a
 * value is absent or its JSON does not parse. Two helpers sit alongside. CryptProvider encrypts
 * and decrypts strings with AES-CBC under a key built once in its constructor from device data
 * hashed with MD5 and then SHA-256. HashProvider produces lowercase hex digests.
 */
package com.selsatia.golive.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import com.selsatia.golive.data.service.AccountIdMessage;
import com.selsatia.golive.model.BasToken;
import com.selsatia.golive.player.AndroidDeviceIdentifier;
import com.selsatia.golive.utils.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureStorage {

    private static final String TAG = SecureStorage.class.getName();

    private static final String SECURE_PREFERENCES_FILE_NAME = "settings";

    private static final String PREF_BAS_TOKEN = "bas_token";
    private static final String PREF_ACCOUNT_ID = "account_id";
    private static final String PREF_LICENSE_SERVER_URL = "license_server_url";

    private final SharedPreferences preferences;
    private final Gson gson;

    public SecureStorage(Context context) {
        preferences = context.getSharedPreferences(SECURE_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    public void save(BasToken basToken) {
        if (basToken != null) {
            preferences.edit().putString(PREF_BAS_TOKEN, gson.toJson(basToken)).commit();
        }
    }

    /**
     * Writes only over a token that is already stored, so after clearUserData() removes it nothing
     * is written here until save() stores a token again.
     */
    public void updateIfExist(BasToken basToken) {
        if (basToken != null && preferences.contains(PREF_BAS_TOKEN)) {
            preferences.edit().putString(PREF_BAS_TOKEN, gson.toJson(basToken)).commit();
        }
    }

    public BasToken loadBasToken() {
        String basTokenJson = preferences.getString(PREF_BAS_TOKEN, null);
        if (basTokenJson != null) {
            try {
                return gson.fromJson(basTokenJson, BasToken.class);
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "loadBasToken() failed; e = ", e);
            }
        }
        return null;
    }

    public void save(AccountIdMessage accountId) {
        if (accountId != null) {
            preferences.edit().putString(PREF_ACCOUNT_ID, gson.toJson(accountId)).commit();
        }
    }

    public AccountIdMessage loadAccountIdData() {
        String accountIdJson = preferences.getString(PREF_ACCOUNT_ID, null);
        if (accountIdJson != null) {
            try {
                return gson.fromJson(accountIdJson, AccountIdMessage.class);
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "loadAccountIdData() failed; e = ", e);
            }
        }
        return null;
    }

    /**
     * Removes only the token and the account id; the license server URL stays stored.
     */
    public void clearUserData() {
        preferences.edit()
                .remove(PREF_BAS_TOKEN)
                .remove(PREF_ACCOUNT_ID)
                .commit();
    }

    public void saveLicenseServerUrl(String url) {
        preferences.edit().putString(PREF_LICENSE_SERVER_URL, url).commit();
    }

    public String loadLicenseServerUrl() {
        return preferences.getString(PREF_LICENSE_SERVER_URL, null);
    }

    /**
     * If SHA-256 is unavailable the key stays null, and encode and decode then return their input
     * unchanged.
     */
    public static class CryptProvider {

        private static final String TAG = CryptProvider.class.getName();
        private static final int OUTPUT_KEY_LENGTH = 256;
        private static final String TEXT_ENCODING = "UTF-8";
        private static final String ALGORITHM = "AES/CBC/PKCS5Padding";

        private byte[] key;

        public CryptProvider(Context context) {
            try {
                this.key = generateKey(buildKey(context)).getEncoded();
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "CryptProvider() failed; e = ", e);
                this.key = null;
            }
        }

        /**
         * The key string is the device identifier followed by "35" and 13 digits, each the length
         * of a Build field modulo 10, all passed through MD5 to 32 hex characters. Example: a
         * BOARD of 7 characters adds the digit 7, and one of 12 characters adds 2. If the
         * identifier or any of these fields changes, the key changes, and text encoded under the
         * old key will not decode to the original.
         */
        public static String buildKey(Context context) {

            String keyA = AndroidDeviceIdentifier.getUniqueDeviceIdentifier(context);
            String keyB = "35"
                    + Build.BOARD.length() % 10
                    + Build.BRAND.length() % 10
                    + Build.CPU_ABI.length() % 10
                    + Build.DEVICE.length() % 10
                    + Build.DISPLAY.length() % 10
                    + Build.HOST.length() % 10
                    + Build.ID.length() % 10
                    + Build.MANUFACTURER.length() % 10
                    + Build.MODEL.length() % 10
                    + Build.PRODUCT.length() % 10
                    + Build.TAGS.length() % 10
                    + Build.TYPE.length() % 10
                    + Build.USER.length() % 10;

            return HashProvider.md5(keyA + keyB);
        }

        /**
         * Hashes the seed's default-charset bytes with SHA-256 and uses all 32 bytes (256 / 8) as
         * the AES key.
         */
        private SecretKey generateKey(String seed) throws NoSuchAlgorithmException {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] keyBytes = digest.digest(seed.getBytes());

            return new SecretKeySpec(keyBytes, 0, OUTPUT_KEY_LENGTH / 8, "AES");
        }

        /**
         * Output is the IV followed by the ciphertext, in Base64 with no line wraps or '='
         * padding. Example: 5 UTF-8 bytes pad to one 16-byte block, and with the 16-byte IV that
         * is 32 bytes, or 43 Base64 characters. On null input, a missing key or a cipher failure,
         * the input is returned as is.
         */
        public final String encode(String plainText) {
            if (plainText != null && key != null) {
                try {
                    byte[] plainTextBytes;
                    try {
                        plainTextBytes = plainText.getBytes(TEXT_ENCODING);
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, "encode() failed; e = ", e);
                        plainTextBytes = plainText.getBytes();
                    }
                    byte[] rawEncryptedBytes = encrypt(key, plainTextBytes);
                    return Base64.encodeToString(rawEncryptedBytes, (Base64.NO_WRAP | Base64.NO_PADDING));
                } catch (GeneralSecurityException e) {
                    Log.e(TAG, "encode() failed; e = ", e);
                }
            }
            return plainText;
        }

        /**
         * Reverses encode: it decodes the Base64, takes the first cipher block as the IV and
         * decrypts the rest. On a missing key or a cipher failure, including bad padding from a
         * wrong key, it logs the error and returns the input unchanged.
         */
        public final String decode(String cipher) {
            if (cipher != null && key != null) {
                try {
                    byte[] encryptedBytes = Base64.decode(cipher, (Base64.NO_WRAP | Base64.NO_PADDING));
                    byte[] rawEncryptedBytes = decrypt(key, encryptedBytes);
                    try {
                        return new String(rawEncryptedBytes, TEXT_ENCODING);
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, "decode() failed; e = ", e);
                        return new String(rawEncryptedBytes);
                    }
                } catch (GeneralSecurityException e) {
                    Log.e(TAG, "decode() failed; e = ", e);
                }
            }
            return cipher;
        }

        private Cipher initCipher(byte[] key, int cipherMode) throws GeneralSecurityException {
            SecretKeySpec sks = new SecretKeySpec(key, ALGORITHM);

            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(cipherMode, sks);

            return cipher;
        }

        /**
         * The cipher is initialised without an IV, so the provider picks one. It is copied in
         * front of the ciphertext because decrypt must use the same IV and reads it from there.
         */
        private byte[] encrypt(byte[] key, byte[] clear) throws GeneralSecurityException {
            Cipher cipher = initCipher(key, Cipher.ENCRYPT_MODE);
            byte[] iv = cipher.getIV();
            byte[] body = cipher.doFinal(clear);
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        }

        private byte[] decrypt(byte[] key, byte[] encrypted) throws GeneralSecurityException {
            SecretKeySpec sks = new SecretKeySpec(key, ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            // For AES the block size, and so the IV length, is 16 bytes, and input shorter than
            // that cannot contain an IV.
            int ivLength = cipher.getBlockSize();
            if (encrypted.length < ivLength) {
                throw new GeneralSecurityException("Input too short");
            }
            cipher.init(Cipher.DECRYPT_MODE, sks, new IvParameterSpec(encrypted, 0, ivLength));
            return cipher.doFinal(encrypted, ivLength, encrypted.length - ivLength);
        }

    }

    public static final class HashProvider {

        private static final String TAG = HashProvider.class.getName();

        /**
         * Throwing here makes even reflective construction fail; the class offers only static
         * methods.
         */
        private HashProvider() {
            throw new IllegalAccessError("Utility class");
        }

        public static String md5(String input) {
            return calculateHash(input, "md5");
        }

        /**
         * Hashes the input's default-charset bytes and returns null when the algorithm name is not
         * supported.
         */
        private static String calculateHash(String input, String algorithm) {

            try {
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                byte[] chars;
                digest.reset();
                chars = digest.digest(input.getBytes());
                return convertToHex(chars);
            } catch (NoSuchAlgorithmException e) {
                Log.e(TAG, "calculateHash() failed; e = ", e);
                return null;
            }
        }

        /**
         * Writes two hex digits per byte, high nibble first, and the masks handle negative bytes.
         * Example: byte 0xAB is -85 as an int; -85 & 0xF0 is 0xA0, which shifted right by 4 gives
         * 10 ('a'), and -85 & 0xF is 11 ('b'), giving "ab".
         */
        private static String convertToHex(byte[] data) {
            final int nbyte = data.length;
            StringBuilder result = new StringBuilder(nbyte << 1);
            char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

            for (int i = 0; i < nbyte; i++) {
                int bits = data[i];

                result.append(digits[(bits & 0xF0) >> 4]);
                result.append(digits[bits & 0xF]);
            }

            return result.toString();
        }

    }

}
