/*
 * Holds a Shadowsocks server's address with its cipher method name and password in public, mutable
 * fields set by the constructor.
 */
package com.garrezo.vpn.tunnel.shadowsocks;

import java.net.InetSocketAddress;

public class ShadowsocksConfig {
    public InetSocketAddress host;
    public String cipherMethod;
    public String password;

    public ShadowsocksConfig(InetSocketAddress host, String cipherMethod, String password) {
        this.host = host;
        this.cipherMethod = cipherMethod;
        this.password = password;
    }
}
