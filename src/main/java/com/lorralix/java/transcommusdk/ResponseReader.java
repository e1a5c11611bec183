/*
 * Collects a reply stream's bytes and returns them as one UTF-8 string.
 */
package com.lorralix.java.transcommusdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the body of a TransCommu reply, UTF-8 text, to its end.
 */
public final class ResponseReader {

    private final InputStream in;

    public ResponseReader(InputStream in) {
        this.in = in;
    }

    public String readBody() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int count;
            // Bytes are gathered first and decoded once at the end, so a multi-byte character
            // split across 4096-byte reads still decodes; the stream is closed even when a read
            // fails.
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return body.toString("UTF-8");
    }
}
