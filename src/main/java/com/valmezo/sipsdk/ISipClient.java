package com.valmezo.sipsdk;

/**
 * Application callback of the SIP client.
 */
public interface ISipClient {
}
