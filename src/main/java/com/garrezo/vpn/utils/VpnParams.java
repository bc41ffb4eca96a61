/*
 * Mutable holder for a server's display and connection fields plus a strongSwan VpnProfile.
 */
package com.garrezo.vpn.utils;

import org.strongswan.android.data.VpnProfile;

public class VpnParams {
    public String name;
    public String iconName;
    public String host;
    public String cipherMethod;
    public String password;
    public boolean enabled;
    public VpnProfile profile;
}
