/*
 * Pairs the free and premium server lists; both lists are stored and returned as given, without
 * copies.
 */
package com.garrezo.vpn.bean;

import java.util.List;

/**
 * The server list as the backend sends it: {"premium":[...],"free":[...]}.
 */
public class ServerGroups {
    private List<ServerBean> freeServers;
    private List<ServerBean> premiumServers;

    /**
     * Free comes first here, the reverse of the JSON order above, so swapping the arguments swaps
     * the lists.
     */
    public ServerGroups(List<ServerBean> freeServers, List<ServerBean> premiumServers) {
        this.freeServers = freeServers;
        this.premiumServers = premiumServers;
    }

    public List<ServerBean> getFreeServers() {
        return freeServers;
    }

    public List<ServerBean> getPremiumServers() {
        return premiumServers;
    }
}
