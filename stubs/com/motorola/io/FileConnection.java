/*
 * Stand-in for the Motorola phone file API, a device API this host lacks. It only lets
 * app.file.MotorolaFile build; on this host Settings finds JSR-75 and MotorolaFile is never used.
 */
package com.motorola.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;

public interface FileConnection extends Connection {

    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;

    long totalSize();

    long availableSize();

    long fileSize() throws IOException;

    boolean exists();

    void create() throws IOException;

    void delete() throws IOException;

    void rename(String newName) throws IOException;

    String[] list() throws IOException;
}
