/*
 * Built once from a JSON object; every field is fixed after construction and exposed only through
 * getters.
 */
package com.garrezo.vpn.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One server of the server list: {"id":1,"name":"Germany","icon":"icon_de","host":"ip:port",
 * "method":"aes-256-cfb","password":"...","vip":false}.
 */
public class ServerBean {
    private int id;
    private String name;
    private String icon;
    private String host;
    private String cipherMethod;
    private String password;
    private boolean vip;

    public ServerBean(JSONObject object) throws JSONException {
        // id, name, host, method and password are required, and a missing one throws
        // JSONException. icon and vip are optional, with vip false when absent.
        id = object.getInt("id");
        name = object.getString("name");
        icon = object.optString("icon", "");
        host = object.getString("host");
        cipherMethod = object.getString("method");
        password = object.getString("password");
        vip = object.optBoolean("vip", false);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getHost() {
        return host;
    }

    public String getCipherMethod() {
        return cipherMethod;
    }

    public String getPassword() {
        return password;
    }

    public boolean isVip() {
        return vip;
    }
}
