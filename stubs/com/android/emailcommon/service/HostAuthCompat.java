/*
 * Stand-in for the e-mail app's com.android.emailcommon.service.HostAuthCompat: the form of a
 * HostAuth that is handed to the e-mail services.
 */
package com.android.emailcommon.service;

import com.android.emailcommon.provider.HostAuth;

public class HostAuthCompat {
    private final HostAuth hostAuth;

    public HostAuthCompat(final HostAuth hostAuth) {
        // Holds the HostAuth itself, unlike the e-mail app's class, which copies its fields and is
        // Parcelable.
        this.hostAuth = hostAuth;
    }
}
