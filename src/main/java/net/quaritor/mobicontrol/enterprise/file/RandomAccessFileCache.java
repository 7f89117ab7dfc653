package net.quaritor.mobicontrol.enterprise.file;

import java.util.Collections;
import java.util.Map;

/**
 * Stores a cache of random-access files.
 */
public class RandomAccessFileCache {
    private final Map<String, RandomAccessFileWrapper> cacheMap;

    /**
     * Constructor
     *
     * @param cacheMap will store cache of files
     */
    RandomAccessFileCache(final Map<String, RandomAccessFileWrapper> cacheMap) {
        // Each call is synchronized, but a check followed by an action across calls is not atomic.
        this.cacheMap = Collections.synchronizedMap(cacheMap);
    }

    /**
     * Return whether or not the file exists in the cache.
     *
     * @param filePath the file in question.
     * @return true if file already exists.
     */
    boolean containsFile(final String filePath) {
        return cacheMap.containsKey(filePath);
    }

    /**
     * Put a file in the cache.
     *
     * @param filePath the file in question.
     * @param file     the file representation.
     */
    void putFile(final String filePath, final RandomAccessFileWrapper file) {
        cacheMap.put(filePath, file);
    }

    /**
     * Remove a file from the cache.
     *
     * @param filePath the file in question.
     */
    void removeFile(final String filePath) {
        cacheMap.remove(filePath);
    }

    /**
     * Fetches a file from the cache.
     *
     * @param filePath the file in question.
     * @return the RandomAccessFileWrapper
     */
    public RandomAccessFileWrapper get(final String filePath) {
        return cacheMap.get(filePath);
    }

    /**
     * Clear all files in the cache.
     */
    public void clear() {
        cacheMap.clear();
    }

}
