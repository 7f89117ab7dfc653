/*
 * An insertion-ordered map from string to bytes that keeps at most three entries. After a put
 * grows it to four, LinkedHashMap drops the oldest inserted entry.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import java.util.LinkedHashMap;
import java.util.Map;

final class LimitedEntryMap extends LinkedHashMap<String, byte[]> {
    private static final long serialVersionUID = 1023354215175219152L;
    private static final int MAX_ENTRIES = 3;

    @Override
    protected boolean removeEldestEntry(final Map.Entry<String,byte[]> eldest) {
        return size() > MAX_ENTRIES;
    }
}
