/*
 * Holds one server entry and converts it to and from a comma-separated line of name, IP, port and
 * description; toString writes fields in the same order that fromRaw reads them.
 */
package com.velvera.ipmi;

import java.util.StringTokenizer;

/**
 * Server Information
 */
class ServerInfo {
    public String name;
    public String ip;
    public int port;
    public String description;

    public String toString() {
        return name + "," + ip + "," + port + "," + description;
    }

    public String toFormatString() {
        return "Name = " + name + ", " + "IP = " + ip + ", " + "Port = " + port + ", " + "Description = " + description;
    }

    public ServerInfo() {
    }

    public static ServerInfo fromRaw(String _s) {

        ServerInfo serverInfo = new ServerInfo();

        // StringTokenizer skips empty fields, so a blank field shifts the later values left. Fewer
        // than four tokens throw NoSuchElementException, extra tokens are ignored, and a
        // non-numeric port throws NumberFormatException.
        StringTokenizer stringTokenizer = new StringTokenizer(_s, ",");

        serverInfo.name = stringTokenizer.nextToken();
        serverInfo.ip = stringTokenizer.nextToken();
        serverInfo.port = Integer.parseInt(stringTokenizer.nextToken());
        serverInfo.description = stringTokenizer.nextToken();

        return serverInfo;
    }
}
