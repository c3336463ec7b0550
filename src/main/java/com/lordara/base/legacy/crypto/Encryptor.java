package com.lordara.base.legacy.crypto;

/**
 * Cipher that RestfulRequester applies to parameters and bodies when one is set.
 */
public interface Encryptor {
    byte[] encrypt(byte[] data) throws Exception;
}
