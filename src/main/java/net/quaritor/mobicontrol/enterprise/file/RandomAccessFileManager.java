package net.quaritor.mobicontrol.enterprise.file;

import java.io.FileNotFoundException;
import java.util.HashMap;

public class RandomAccessFileManager {
    private final RandomAccessFileCache cache;

    public RandomAccessFileManager() {
        this.cache = new RandomAccessFileCache(
            new HashMap<String, RandomAccessFileWrapper>());
    }

    /**
     * Returns the random access file for the associated file path. If the file
     * has not been created, create it and store it in the cache, return the
     * stored file if it already exists.
     *
     * @param filePath the file in question.
     * @return the file representation.
     * @throws FileNotFoundException
     */
    public synchronized RandomAccessFileWrapper getFile(final String filePath)
            throws FileNotFoundException {

        RandomAccessFileWrapper randomAccessFile;

        // if the file already exists, return the file
        if (cache.containsFile(filePath)) {
            randomAccessFile = cache.get(filePath);
        } else {
            // create a new random access file and store in cache
            randomAccessFile = new RandomAccessFileWrapper(filePath);
            cache.putFile(filePath, randomAccessFile);
        }

        return randomAccessFile;
    }

    /**
     * Return whether file exists or not in the cache. Note that this has
     * nothing to do with whether the internal file actually exists.
     *
     * @param filePath the file in question
     * @return true if the file exists.
     */
    public synchronized boolean isFileExist(final String filePath) {
        return cache.containsFile(filePath);
    }

    /**
     * Removes the cached file, but does not delete the actual file.
     *
     * @param filePath the file in question
     */
    public synchronized void removeCachedFile(final String filePath) {
        if (cache.containsFile(filePath)) {
            cache.removeFile(filePath);
        }
    }
}
