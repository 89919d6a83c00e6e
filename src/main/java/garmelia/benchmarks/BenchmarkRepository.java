/*
 * Keeps a static, lazily loaded list of Benchmark objects decoded from a YAML file, and looks them
 * up by basename or index. setFilenames stores the file names and sets the base path, which
 * triggers a reload. After loading, every benchmark's relative paths are patched with the base
 * path, and listeners registered on the singleton are sent an ActionEvent. getReferenceDumps reads
 * a separate YAML list of names from the second file.
 */
package garmelia.benchmarks;

import java.awt.event.ActionEvent;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.ho.yaml.YamlDecoder;

import shared.ActionEmitter;

public class BenchmarkRepository extends ActionEmitter {

    // es folgt der dateiname
    private static String dumps_filename = null;
    private static String reference_dumps_filename = null;
    /**
     * The only instance; it exists so that listeners have an ActionEmitter to register with and
     * receive reload events from.
     */
    private static BenchmarkRepository instance = new BenchmarkRepository();
    private static String benchmarkBasepath = "";

    /**
     * Stores the trailing backslash back into the field, so "D:\bench" becomes "D:\bench\" from
     * the first call on.
     */
    public static String getBenchmarkBasepath() {
        // an empty base path leaves the relative paths relative
        if (!benchmarkBasepath.isEmpty() && !benchmarkBasepath.endsWith("\\")) {
            benchmarkBasepath += "\\";
        }
        return benchmarkBasepath;
    }

    /**
     * Reloads right away; if no dumps file name is set yet, the reload only logs.
     */
    public static void setBenchmarkBasepath(String aBenchmarkBasepath) {
        benchmarkBasepath = aBenchmarkBasepath;
        reloadDumps();
    }

    private BenchmarkRepository() {
    }

    public static void setFilenames(String dumps, String reference_dumps) {
        setFilenames(dumps, reference_dumps, "");

    }

    public static void setFilenames(String dumps, String reference_dumps, String basepath) {
        dumps_filename = dumps;
        reference_dumps_filename = reference_dumps;
        setBenchmarkBasepath(basepath);
    }

    public static BenchmarkRepository getInstance() {
        return instance;
    }
    private static ArrayList<Benchmark> dumps = new ArrayList<Benchmark>();
    private static boolean init_done = false;

    /**
     * Linear search that returns the first benchmark whose basename matches, or null.
     */
    public static Benchmark getDump(String basename) {
        init();
        for (Benchmark dump:dumps) {
            if (dump.getBasename().equals(basename)) {
                return dump;
            }
        }
        return null;
    }



    public static void reloadDumps() {
        if (dumps_filename==null) {
            Logger.getLogger(BenchmarkRepository.class).info("Dumps k\u00f6nnen nicht eingelesen werden, Dateiname fehlt.");
            return;
        }

        File file = new File(dumps_filename);
        YamlDecoder dec = null;

        try {
            dec = new YamlDecoder(new FileReader(file));
            // reads until the decoder signals the end of the file
            while (true) {
                // Each read replaces the list, so when the file holds several documents the last
                // list is kept. An EOFException is the normal way out of the loop.
                dumps = (ArrayList<Benchmark>) dec.readObjectOfType(ArrayList.class);
            }
        } catch (EOFException e) {
            Logger.getLogger(BenchmarkRepository.class).info("Dumps wurden eingelesen, " + dumps.size() + " items found.");
        } catch (FileNotFoundException ex) {
            // If the file is missing, the previous list stays in place and is still patched and
            // announced below.
            Logger.getLogger(BenchmarkRepository.class).error("Fehler beim Dumps einlesen...", ex);
        } finally {
            if (dec != null) {
                dec.close();
            }
        }

        //entspr. patchen
        for (Benchmark item : dumps) {
            // Paths are patched only after decoding, because the YAML holds ".\" relative paths.
            item.setBenchmarkBasepath(BenchmarkRepository.getBenchmarkBasepath());
        }
        ActionEvent event = new ActionEvent(new Object(),4711, "");

        getInstance().notifyListeners(event);


    }

    public static ArrayList<String> getReferenceDumps() {
        ArrayList<String> selectedDumps = new ArrayList<String>();

        if (dumps_filename==null) {
            Logger.getLogger(BenchmarkRepository.class).info("Dumps k\u00f6nnen nicht eingelesen werden, Dateiname fehlt.");
            return selectedDumps;
        }

        // Loads the main benchmark list first, if that has not happened yet.
        init();

        File file = new File(reference_dumps_filename);
        YamlDecoder dec = null;
        try {
            dec = new YamlDecoder(new FileReader(file));
            // reads until the decoder signals the end of the file
            while (true) {
                // As with the main list, the last list document in the file is the one returned.
                selectedDumps=(ArrayList<String>)dec.readObjectOfType(ArrayList.class);
            }
        } catch (EOFException e) {
            Logger.getLogger(BenchmarkRepository.class).info("Reference-Dumps wurden eingelesen, " + dumps.size() + " items found.");
        } catch (FileNotFoundException ex) {
            Logger.getLogger(BenchmarkRepository.class).error("Fehler beim Einlesen der Reference-Dumps...", ex);
        } finally {
            if (dec != null) {
                dec.close();
            }
        }

        return selectedDumps;
    }

    /**
     * Loads only on the first call. Reloads triggered by setBenchmarkBasepath do not set the flag,
     * so the first init after them still loads once more.
     */
    private static void init() {
        if (!init_done) {
            reloadDumps();
            init_done = true;
        }

    }

    public static int getDumpCount() {
        init();
        return dumps.size();
    }

    /**
     * The index must lie between 0 and getDumpCount()-1, or the ArrayList throws.
     */
    public static Benchmark getDump(int i) {
        init();
        return dumps.get(i);
    }

    /**
     * Added benchmarks are not path-patched; listeners are notified just as after a reload.
     */
    static void addDump(Benchmark d) {
         dumps.add(d);
        ActionEvent event = new ActionEvent(new Object(),4711, "");
        getInstance().notifyListeners(event);
    }
}
