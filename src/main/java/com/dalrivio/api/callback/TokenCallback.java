package com.dalrivio.api.callback;

import com.dalrivio.api.CredentialsBean;

/**
 * Hands out temporary cloud credentials; called on a worker thread before each signed request.
 */
public interface TokenCallback {

    /**
     * @return the credentials to sign with, or null to keep the permanent keys
     */
    CredentialsBean getToken();
}
