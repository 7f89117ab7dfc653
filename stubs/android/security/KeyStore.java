/*
 * Stand-in for the platform key store (android.security.KeyStore) of Android 4.x to 6.x, which
 * SDK 35 no longer has. Only the members the agent's key store helpers call. Entries are kept in
 * memory per uid; the store is locked until it is unlocked with its password, which the first
 * unlock sets, and reset() empties it.
 */
package android.security;

import android.os.Process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Everything but state, unlock and reset needs the unlocked state: only then do get, put, delete
 * and the listings act on entries (uid -1 stands for this process, and get reads only those),
 * otherwise they give null or false.
 */
public class KeyStore {
    public enum State { UNLOCKED, LOCKED, UNINITIALIZED }

    private static final KeyStore INSTANCE = new KeyStore();

    private final Map<Integer, Map<String, byte[]>> entriesByUid = new HashMap<>();
    private String password;
    private boolean unlocked;

    public static KeyStore getInstance() {
        return INSTANCE;
    }

    public synchronized State state() {
        if (password == null) {
            return State.UNINITIALIZED;
        }
        return unlocked ? State.UNLOCKED : State.LOCKED;
    }

    public boolean isUnlocked() {
        return state() == State.UNLOCKED;
    }

    public synchronized boolean unlock(final String newPassword) {
        if (newPassword == null || newPassword.isEmpty()) {
            return false;
        }
        if (password == null) {
            password = newPassword;
        }
        if (password.equals(newPassword)) {
            unlocked = true;
        }
        return password.equals(newPassword);
    }

    public synchronized boolean reset() {
        entriesByUid.clear();
        password = null;
        unlocked = false;
        return true;
    }

    private Map<String, byte[]> entries(final int uid) {
        final int owner = uid == -1 ? Process.myUid() : uid;
        Map<String, byte[]> entries = entriesByUid.get(owner);
        if (entries == null) {
            entries = new TreeMap<>();
            entriesByUid.put(owner, entries);
        }
        return entries;
    }

    public synchronized byte[] get(final String key) {
        return unlocked ? entries(-1).get(key) : null;
    }

    /**
     * flags is dropped here; the platform store passes it with the entry to the keystore daemon,
     * where it decides, among other things, whether the entry is encrypted.
     */
    public synchronized boolean put(final String key, final byte[] value, final int uid, final int flags) {
        if (!unlocked || key == null || value == null) {
            return false;
        }
        entries(uid).put(key, value.clone());
        return true;
    }

    public boolean put(final String key, final byte[] value) {
        return put(key, value, -1, 0);
    }

    public synchronized boolean delete(final String key, final int uid) {
        return unlocked && entries(uid).remove(key) != null;
    }

    public boolean delete(final String key) {
        return delete(key, -1);
    }

    private synchronized String[] names(final String prefix, final int uid) {
        if (!unlocked) {
            return null;
        }
        final List<String> names = new ArrayList<>();
        for (final String key : entries(uid).keySet()) {
            if (key.startsWith(prefix)) {
                names.add(key.substring(prefix.length()));
            }
        }
        return names.toArray(new String[0]);
    }

    public String[] list(final String prefix) {
        return names(prefix, -1);
    }

    public String[] saw(final String prefix) {
        return names(prefix, -1);
    }

    public boolean importKey(final String keyName, final byte[] key, final int uid, final int flags) {
        return put(keyName, key, uid, flags);
    }

    public boolean importKey(final String keyName, final byte[] key) {
        return put(keyName, key, -1, 0);
    }

    public boolean delKey(final String keyName, final int uid) {
        return delete(keyName, uid);
    }

    public boolean delKey(final String keyName) {
        return delete(keyName, -1);
    }
}
