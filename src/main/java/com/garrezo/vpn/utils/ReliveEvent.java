/*
 * Empty EventBus marker that ActivityTracker posts on returning to the home activity.
 */
package com.garrezo.vpn.utils;

public class ReliveEvent {
    public ReliveEvent(){}


}
