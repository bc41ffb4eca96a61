/*
 * Robolectric shadow for VpnService.Builder, which tests register through @Config shadows. Each
 * setter copies its argument into a public field and returns the real builder so that chained
 * calls go on. establish then publishes this shadow as last, so a test can read what the service
 * configured once the tunnel is up.
 */
package com.garrezo.vpn.testing;

import android.net.ProxyInfo;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's part of VpnService.Builder, which Robolectric lacks: records what the app asks for and
 * establishes an interface that records its close (closing a real descriptor under Robolectric needs
 * java.io opened on JDK 17). last is the builder established most recently.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /**
     * volatile so that an establish on another thread is seen by the test thread reading last.
     */
    public static volatile ShadowVpnServiceBuilder last;
    public String session;
    public List<String> addresses = new ArrayList<>();
    public List<String> disallowedApps = new ArrayList<>();
    public ProxyInfo httpProxy;
    public volatile boolean interfaceClosed;
    /**
     * Robolectric fills this with the builder being shadowed, and every setter returns it.
     */
    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        disallowedApps.add(packageName);
        return builder;
    }

    @Implementation
    protected VpnService.Builder setHttpProxy(ProxyInfo proxy) {
        httpProxy = proxy;
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        last = this;
        // The close override only sets interfaceClosed, so no descriptor is actually closed.
        return new ParcelFileDescriptor((ParcelFileDescriptor) null) {
            @Override
            public void close() {
                interfaceClosed = true;
            }
        };
    }
}
