/*
 * One field carrying the encrypted payload, used for both request and response bodies.
 */
package com.jalnetro.market.api.bean;

import java.io.Serializable;

/**
 * Encrypted envelope, both ways: data is the Base64 of IV and AES cipher text of a JSON body (see
 * CryptHelper).
 */
public class BaseEncryptedJsonResponse implements Serializable {

    public String data;
}
