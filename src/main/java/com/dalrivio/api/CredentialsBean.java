package com.dalrivio.api;

/**
 * Temporary cloud credentials: secret id, secret key and the session token that goes with them.
 */
public class CredentialsBean {
    private String tmpSecretId;
    private String tmpSecretKey;
    private String token;

    public CredentialsBean(String tmpSecretId, String tmpSecretKey, String token) {
        this.tmpSecretId = tmpSecretId;
        this.tmpSecretKey = tmpSecretKey;
        this.token = token;
    }

    public String getTmpSecretId() {
        return tmpSecretId;
    }

    public String getTmpSecretKey() {
        return tmpSecretKey;
    }

    public String getToken() {
        return token;
    }
}
