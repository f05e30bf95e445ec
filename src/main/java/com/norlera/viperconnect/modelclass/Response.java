/*
 * Holds one LoginResponse entry's response, id, type, server name, server DNS and installation
 * site strings.
 */
package com.norlera.viperconnect.modelclass;

public class Response {
    public String response;
    public String id;
    public String type;
    public String serverName;
    public String serverDns;
    public String installationSite;
}
