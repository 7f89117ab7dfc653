/*
 * Stand-in for the Exchange app's com.android.exchange.adapter.Serializer: writes an ActiveSync
 * command as WBXML (version 1.3, UTF-8, no string table). A tag is its code page times 64 plus
 * its token, as the callers give it; a tag with nothing inside is written without content.
 */
package com.android.exchange.adapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Serializer {
    private static final int SWITCH_PAGE = 0x00;
    private static final int END = 0x01;
    private static final int STR_I = 0x03;
    private static final int WITH_CONTENT = 0x40;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int pendingTag = -1;
    private int page;
    private int depth;

    public Serializer() {
        out.write(0x03);
        out.write(0x01);
        out.write(106);
        out.write(0x00);
    }

    public Serializer start(final int tag) {
        writePending(true);
        pendingTag = tag;
        depth++;
        return this;
    }

    public Serializer text(final String text) {
        writePending(true);
        out.write(STR_I);
        final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
        out.write(0x00);
        return this;
    }

    public Serializer end() {
        if (pendingTag >= 0) {
            writePending(false);
        } else {
            out.write(END);
        }
        depth--;
        return this;
    }

    public void done() throws IOException {
        if (depth != 0 || pendingTag >= 0) {
            throw new IOException("Unbalanced WBXML tags");
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void writePending(final boolean withContent) {
        if (pendingTag < 0) {
            return;
        }
        if (pendingTag >> 6 != page) {
            page = pendingTag >> 6;
            out.write(SWITCH_PAGE);
            out.write(page);
        }
        out.write((pendingTag & 0x3f) | (withContent ? WITH_CONTENT : 0));
        pendingTag = -1;
    }
}
