/*
 * Stand-in for the Motorola phone file API, a device API this host lacks. It only lets
 * app.file.MotorolaFile build; this host has no Motorola file roots.
 */
package com.motorola.io;

public class FileSystemRegistry {

    public static String[] listRoots() {
        return new String[0];
    }
}
