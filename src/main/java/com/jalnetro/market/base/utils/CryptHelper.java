/*
 * Encrypts objects into the server's envelope type and decrypts them back. Both entry points build
 * a fresh cipher through cipher(), catch every failure, and report exactly one value to the
 * callback, synchronously on the calling thread.
 */
package com.jalnetro.market.base.utils;

import android.util.Base64;

import com.google.gson.Gson;
import com.jalnetro.market.api.bean.BaseEncryptedJsonResponse;
import com.jalnetro.plugins.original.utils.EnvConfiguration;

import gov.lanrario.lunzi.util.LanrarioStringUtils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encrypted channel: a JSON body under AES/CBC/PKCS5Padding with the key from the settings
 * (EnvConfiguration.cryptKey, Base64), sent as Base64(IV + cipher text). Without a key, or on any
 * failure, the result is null.
 */
public class CryptHelper {

    public interface Result<T> {
        void onResult(T result);
    }

    /**
     * A fresh random 16-byte IV is put in front of the cipher text so decryptData can read it
     * back. For example, 20 bytes of JSON pad to 32 bytes of cipher text, giving 48 bytes and 64
     * Base64 characters.
     */
    public static void encryptData(Object data, Result<BaseEncryptedJsonResponse> result) {
        BaseEncryptedJsonResponse encrypted = null;
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(new Gson().toJson(data).getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, iv.length + cipherText.length);
            System.arraycopy(cipherText, 0, all, iv.length, cipherText.length);
            encrypted = new BaseEncryptedJsonResponse();
            encrypted.data = Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e("CryptHelper", e.toString());
        }
        result.onResult(encrypted);
    }

    public static <T> void decryptData(BaseEncryptedJsonResponse response, Result<T> result, Class<T> clazz) {
        T value = null;
        try {
            byte[] all = Base64.decode(response.data, Base64.NO_WRAP);
            // The first 16 bytes are the IV and the rest is the cipher text. Input shorter than 16
            // bytes, or input that fails the padding check, throws here, and the callback then
            // receives null.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(all, 16)).doFinal(all, 16, all.length - 16);
            value = new Gson().fromJson(new String(plain, StandardCharsets.UTF_8), clazz);
        } catch (Exception e) {
            LogUtils.e("CryptHelper", e.toString());
        }
        result.onResult(value);
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        String key = EnvConfiguration.getInstance().cryptKey;
        // A blank key throws before any cipher is made, and the callers turn that into a null
        // result.
        if (LanrarioStringUtils.isBlank(key)) {
            throw new IllegalStateException("no crypt key set");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
