/*
 * Names the starting camera and carries a fallback flag for each constant.
 */
package com.elbefen.callclientcommon.model;

/**
 * The camera a call starts with. allowFallback says whether another camera may be used when no
 * camera faces this way; CallClient.setDefaultCamera sets it.
 */
public enum CameraName {
    FRONT,
    BACK;

    /**
     * Each constant is a single instance, so this flag is shared by every user of that constant.
     */
    private boolean allowFallback = true;

    public boolean allowFallback() {
        return allowFallback;
    }

    public void setAllowFallback(boolean allowFallback) {
        this.allowFallback = allowFallback;
    }
}
