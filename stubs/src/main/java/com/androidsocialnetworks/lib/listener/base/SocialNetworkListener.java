/*
 * Stand-in for Android Social Networks' listener base (see SocialNetworkManager).
 */
package com.androidsocialnetworks.lib.listener.base;

public interface SocialNetworkListener {
    void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
