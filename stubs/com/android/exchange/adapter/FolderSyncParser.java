/*
 * Stand-in for the Exchange app's com.android.exchange.adapter.FolderSyncParser: reads the WBXML
 * answer to a FolderSync command. A failing Status throws CommandStatusException; the new
 * SyncKey is kept on the account (and in its row, once saved). The folders themselves are the
 * Exchange app's and are not stored here.
 */
package com.android.exchange.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.exchange.CommandStatusException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FolderSyncParser {
    private static final int STATUS = 7 * 64 + 0x0c;
    private static final int SYNC_KEY = 7 * 64 + 0x12;

    private final Context context;
    private final InputStream in;
    private final Account account;

    /**
     * The resolver and resetFolders are ignored here; in the Exchange app a true resetFolders
     * makes the parser drop the account's stored folders first.
     */
    public FolderSyncParser(final Context context, final ContentResolver resolver, final InputStream in,
                            final Account account, final boolean resetFolders) {
        this.context = context;
        this.in = in;
        this.account = account;
    }

    public boolean parse() throws IOException, CommandStatusException {
        in.read();
        readInt();
        readInt();
        in.skip(readInt());
        int page = 0;
        int openTag = -1;
        for (int b = in.read(); b >= 0; b = in.read()) {
            if (b == 0x00) {
                page = in.read();
            } else if (b == 0x03) {
                final String text = readString();
                if (openTag == STATUS && Integer.parseInt(text) != 1) {
                    throw new CommandStatusException(Integer.parseInt(text));
                } else if (openTag == SYNC_KEY) {
                    account.mSyncKey = text;
                    if (account.isSaved()) {
                        final ContentValues values = new ContentValues();
                        values.put("syncKey", text);
                        account.update(context, values);
                    }
                }
            } else if (b != 0x01) {
                openTag = (b & 0x40) != 0 ? page * 64 + (b & 0x3f) : -1;
            }
        }
        return true;
    }

    private int readInt() throws IOException {
        int value = 0;
        int b;
        do {
            b = in.read();
            if (b < 0) {
                throw new IOException("Truncated WBXML");
            }
            value = (value << 7) | (b & 0x7f);
        } while ((b & 0x80) != 0);
        return value;
    }

    private String readString() throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b > 0; b = in.read()) {
            bytes.write(b);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
