/*
 * Describes a cache's geometry as chunk size, number of sets and lines per set, and computes its
 * size. getAll lazily builds one shared list of default configurations.
 */
package garmelia.datastructures;

import java.util.Vector;

public class CacheConfiguration {

    private static Vector<CacheConfiguration> configurations = new Vector<CacheConfiguration>();

    public static Vector<CacheConfiguration> getAll() {
        if (configurations.isEmpty() == true) {
            // Doubling from 32 while below 1024 gives sets 32, 64, 128, 256 and 512, so five
            // configurations.
            for (int sets = 32; sets < 1024; sets = sets + sets) {
                configurations.add(new CacheConfiguration(8, sets, 1));
            }
        }
        return configurations;
    }
    public int chunk_size = 8;
    public int sets_number = 128;
    public int lines_number = 1;

    public CacheConfiguration(int chunk, int sets, int lines) {
        chunk_size = chunk;
        sets_number = sets;
        lines_number = lines;
    }

    /**
     * With 8, 128 and 1 this gives 8*8*128*1 = 8192; toString then shows "8kb [8,128,1]", using
     * integer division.
     */
    public int getSize() {
        return chunk_size * 8 * sets_number * lines_number;
    }

    @Override
    public String toString() {
        return (getSize() / 1024) + "kb [" + chunk_size + "," + sets_number + "," + lines_number + "]";
    }
}
