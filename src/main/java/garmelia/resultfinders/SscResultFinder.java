/*
 * Gathers selected statistics from simulator log files into semicolon-separated rows. main loads
 * the benchmark repository from two fixed file names, then for each reference dump searches the
 * parent of its dump directory, passing the dump's basename along as the benchmark column.
 * findResults descends into every subdirectory and hands each file whose name contains
 * "-auto_sim.log" to handleResultFile. That method takes the configuration from the file name and
 * emits one row per recognised statistic line.
 */
package garmelia.resultfinders;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import garmelia.ResultFinderFrame;
import garmelia.benchmarks.Benchmark;
import garmelia.benchmarks.BenchmarkRepository;

public class SscResultFinder {
    private static Logger log = Logger.getLogger(GapResultFinder.class);

    public static void main(String[] args) {
	BenchmarkRepository.setFilenames("mibench-tiny-dumps.yml", "complete-mibench-tiny-reference_dumps.yml");

	

	StringBuilder output = new StringBuilder();
	output.append("Benchmark;Configuration;Key;Value\n");

	Logger.getLogger(ResultFinderFrame.class).info("Reference-Dumps wurden eingelesen...");
            ArrayList<String> selectedDumps = BenchmarkRepository.getReferenceDumps();
            for (String basename : selectedDumps) {
		Benchmark dump = BenchmarkRepository.getDump(basename);
		if (dump != null) {
		    // The prefix does not filter folders here; it only becomes the Benchmark column of
		    // every row found below this directory.
		    findResults(new File(dump.getDumpdir()).getParentFile(),dump.getBasename(),output);
		} else {
		    dump = null;
		}
	    }



	String results = output.toString();

        log.info(results);
    }

    public static void findResults(File basedir, String prefix, StringBuilder output) {

	if (!basedir.isDirectory()) {
	    log.info(basedir+" is not a directory. EXIT.");
	    return;
	}

	for (File item : basedir.listFiles()) {

	    if (item.isDirectory()) {
		log.debug("# Descending into " + item);
		findResults(item,prefix,output);
	    } else if (item.getName().contains("-auto_sim.log") && item.isFile()){
		log.debug(item.getName()+" will now be handled....");
		handleResultFile(item,basedir,item.getName(),output, prefix);
	    }
	}
	log.debug("# Finished processing "+basedir);
    }

    private static boolean isResultFolderName(String name) {
	return true;
    }

    private static void handleResultFile(File item, File basedir, String benchmark, StringBuilder output, String prefix) {
	BufferedReader reader = null;
        try {

            reader = new BufferedReader(new FileReader(item));
	     // Rewriting "search_small" keeps its underscore from splitting the name.
	     // "qsort_base-auto_sim.log" splits into "qsort", "base-auto" and "sim.log", giving
	     // configuration "base".
	     benchmark = benchmark.replace("search_small","search-small");
            String[] resultsFileNameParts = benchmark.split("_");

	    if (resultsFileNameParts.length >= 3) {
		// configuration taken from the log file name
		String configuration = resultsFileNameParts[1].replace("-auto","");

		log.info("Parsing "+item.getName()+" with configuration "+configuration+" for benchmark"+benchmark);

		String benchmark_name = resultsFileNameParts[0];

		while (reader.ready()) {
		    // read line
		    String line = reader.readLine();
		    if (line == null) {
			break;
		    }

		    String[] keys = {
		    "sim_num_insn",
		    "sim_cycle",
		    "sim_IPC",
		    "sim_IPB",
		    "il1.miss_rate"};
		    
		    for (String key : keys) {

			if (line.contains(key)) {
			    // Inserting " # " after the key lets one split separate key, value and trailing
			    // comment, and exactly three parts are needed: "sim_IPC 1.25 # instructions per
			    // cycle" yields key "sim_IPC" and value "1,25". A line with no comment, or a "#"
			    // inside it, is skipped for that key.
			    line = line.replace(key,key+" # ");
			    String[] parts = line.split("#");

			    if (parts.length == 3) {
				String my_key = parts[0].trim();
				String value = parts[1].trim();

				log.debug(my_key+" => "+value);

				output.append(prefix+";"+configuration+";"+my_key+";"+value.replace(".", ",")+"\n");

				// Stops after the first key that produced a row, so each line adds at most one
				// row.
				break;
			    }
			}
		    }
		    

                
              }
	    } else {
		log.info(benchmark+" ist im falschen Format.");
	    }
        } catch (FileNotFoundException ex) {
        	log.error("Fehler beim Datei öffnen: ", ex);
        } catch (IOException ex) {
        	log.error("Fehler beim Datei lesen: ", ex);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                log.error("Fehler beim Datei schließen: ", ex);
            }
	}

    }
}
