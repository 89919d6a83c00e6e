/*
 * Collects benchmark results into semicolon-separated rows: main writes the header, findResults
 * recurses from a fixed root, and handleResultFile turns each results.txt into one row per "key:
 * value" line. Benchmark name and lengths come from the folder above the one holding the file, the
 * configuration from the holding folder itself.
 */
package garmelia.resultfinders;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

public class GapResultFinder1 {

    private static Logger log = Logger.getLogger(GapResultFinder1.class);

    public static void main(String[] args) {
	String dir = "C:\\dumps\\";

	StringBuilder output = new StringBuilder();
	output.append("Benchmark;Length;Length_Loop;Configuration;Key;Value\n");

	


	findResults(new File(dir),"sieb",output);

	String results = output.toString();

        log.info(results);
    }

    public static void findResults(File basedir, String prefix, StringBuilder output) {

	if (!basedir.isDirectory()) {
	    log.info(basedir+" is not a directory. EXIT.");
	    return;
	}

	for (File item : basedir.listFiles()) {

	    // A directory starting with the prefix, or any item named exactly like one of the result
	    // folders, is recursed into; a file with such a name ends at the directory check.
	    if (item.getName().startsWith(prefix) && item.isDirectory() || (isResultFolderName(item.getName()))) {
		log.debug("# Descending into " + item.getName());
		findResults(item,prefix,output);
	    } else if (item.getName().equals("results.txt") && item.isFile()){
		log.debug(item.getName()+" will now be handled....");
		// The folder above the file's folder supplies the benchmark text that handleResultFile
		// splits.
		handleResultFile(item,basedir,basedir.getParentFile().getName(),output);
	    } else {
		log.debug("  " + item.getName() + " will be ignored.");
	    }
	}
	log.debug("# Finished processing "+basedir);
    }

    private static boolean isResultFolderName(String name) {
	String[] result_folder_names = {"Results","LoopResults","BytePredResult","BytePredLoop"};
	for (String item : result_folder_names) {
	    if (name.equals(item)) {
		return true;
	    }
	}
	return false;
    }

    private static void handleResultFile(File item, File basedir, String benchmark, StringBuilder output) {
	BufferedReader reader = null;
        try {

	    log.info("Parsing "+item.getName()+" with configuration "+basedir.getName()+" for benchmark"+benchmark);

            reader = new BufferedReader(new FileReader(item));

	    
	    
	    // folder name (aka current configuration)
            String configuration = basedir.getName();
	    String[] benchmarkParts = benchmark.split("_");
	    // The benchmark folder name needs exactly three "_" fields, so "sieb_100_10" gives name
	    // "sieb", length "100" and loop length "10"; any other shape logs a message and adds no
	    // rows, though the reader opened above is still closed in finally.
	    if (benchmarkParts.length == 3) {
		String benchmark_name = benchmarkParts[0];
		String benchmark_length = benchmarkParts[1];
		String benchmark_length_loop = benchmarkParts[2];

		while (reader.ready()) {
		    // read line
		    String line = reader.readLine();
		    if (line == null) {
			break;
		    }
		    if (line.contains(":")) {
			String[] parts = line.split(":");
			// Only lines with a single colon and a non-empty value are kept; there is no key
			// filter, and decimal points become commas.
			if (parts.length == 2) {
			    String key = parts[0].trim();
			    String value = parts[1].trim();

			    log.debug(key+" => "+value);

			    output.append(benchmark_name+";"+benchmark_length+";"+benchmark_length_loop+";"+configuration+";"+key+";"+value.replace(".", ",")+"\n");
			    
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
