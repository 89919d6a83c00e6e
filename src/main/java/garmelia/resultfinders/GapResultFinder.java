/*
 * Walks a directory tree of benchmark dumps and turns each results.txt file into
 * semicolon-separated rows appended to a shared StringBuilder. getResults writes the header and
 * starts the recursive findResults, which descends into matching folders and hands each result
 * file to handleResultFile. That method derives compile parameters, processor geometry, cache size
 * and configuration from the names of the file's folder and its parent. It then emits one row per
 * "key: value" line whose key passes the filter, in the header's column order.
 */
package garmelia.resultfinders;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

public class GapResultFinder {
    private static Logger log = Logger.getLogger(GapResultFinder.class);

	public static void main(String[] args) {
		String dir = "C:\\dumps for reference\\";
		StringBuilder output = new StringBuilder();
		// The filter is applied as a regular expression that must match a whole key, so with this
		// text only keys exactly equal to it are kept.
		getResults(new File(dir),"",output,"instruction per clock cycle IPC");
		String results = output.toString();
        log.info("\n" + results);
	}
	
	public static void getResults(File my_directory,String my_dirname, StringBuilder output, String key_filter) {
		output.append("Compile_Params;Lines;Columns;Layers;Memory_Latency;ICache;Benchmark;PEX_ONE;PEX_TWO;Configuration;Key;Value\n");
		findResults(my_directory,my_dirname,output,key_filter);
	}
	
	public static void findResults(File my_directory, String prefix, StringBuilder output, String key_filter) {
		// count the number of result files handled in this directory
		int handled_result_files = 0;
		
		if (!my_directory.isDirectory()) {
			log.info(my_directory+" is not a directory. EXIT.");
			return;
		}
		int i = 0;
		for (File item : my_directory.listFiles()) {
			// && binds tighter than ||, so an item whose name looks like a result folder is
			// recursed into even when it is a file, and the recursive call stops at the directory
			// check. With an empty prefix every directory matches.
			if (item.getName().startsWith(prefix) && item.isDirectory() || (isResultFolderName(item.getName()))) {
				log.debug("# Descending into "+item.getName());
				findResults(item,prefix,output,key_filter);
			} else if (item.getName().contains("results.txt") && item.isFile()) {
				log.debug(item.getName()+" will now be handled....");
				// The benchmark argument is the name of the folder above the one holding the file.
				handleResultFile(item,my_directory, my_directory.getParentFile().getName(),output,key_filter);
				handled_result_files++;
			}
			i++;
		}
		log.debug("# Finished processing "+my_directory);
	}
	
	/**
	 * Tests if a String is the name for a directory containing
	 * results, i.e. it contains "results" but not "txt".
	 * @param name
	 * @return true if the folder is likely to contain results.
	 */
	private static boolean isResultFolderName(String name) {
		return name.contains("results") && ! name.contains("txt");
	} 
	

	private static void handleResultFile(File item, File basedir, String benchmark, StringBuilder output, String key_filter) {
		BufferedReader reader = null;
        try {
            log.info("  + Parsing "+item.getName()+" with configuration "+basedir.getName() + " for benchmark" + benchmark);
            
            //######################
            // compile parameters
            //######################
            String compile_params = "";

            // only the NOFALSE tag is recognised
            String tag = "NOFALSE";
            if (benchmark.contains(tag)) {
            	if (compile_params.length() > 0) {
            		compile_params = compile_params + "_";
            	}
            	compile_params = tag;
            	// compile_params is still empty here, so it becomes exactly the tag, and
            	// "_NOFALSE" is cut from the local benchmark copy.
            	benchmark = benchmark.replace("_"+tag, "");
            }
            
            if (benchmark.contains("SHIFT_")) {
            	int pos = benchmark.indexOf("SHIFT_");
            	// Everything after the first "SHIFT_" is taken: "sieve_NOFALSE_SHIFT_4" first
            	// becomes "sieve_SHIFT_4", then part is "4", compile_params "NOFALSE_SHIFT_4" and
            	// benchmark "sieve_". The stripped benchmark only reaches the final log line; the
            	// rows use benchmark_name.
            	String part = benchmark.substring(pos+"SHIFT_".length());
            	if (compile_params.length() > 0) {
            		compile_params = compile_params + "_";
            	}
            	compile_params = compile_params + "SHIFT_" + part;
            	benchmark = benchmark.replace("SHIFT_"+part, "");
            }
            
            //######################
            // initialise CPU configuration
            //######################
            String configuration = "";
            int lines = 0;
            int columns = 0;
            int layers = 0;
            int memory_latency = 0;
            int pex_one = 0;
            int pex_two = 0;
            
            //######################
            // get configuration from parent folder name
            //######################
            String[] dump_configuration_parts = basedir.getParentFile().getName().split("_");
            // The parent folder name is read as <name>_PE_<one>_<two>, so "sieve_PE_2_3" gives 2
            // and 3; any other shape leaves both at zero.
            if (dump_configuration_parts.length >= 4 && dump_configuration_parts[1].equals("PE")) {
            	pex_one = Integer.parseInt(dump_configuration_parts[2]);
            	pex_two = Integer.parseInt(dump_configuration_parts[3]);
            }
            
            //######################
            // get configurations from folder name
            //######################
            String[] configuration_parts = basedir.getName().split("_");
            // Fields 1 to 4 must be integers; fewer than five fields or a non-numeric field
            // throws, the error is logged below and the file adds no rows, since nothing is
            // appended before the read loop.
            lines = Integer.parseInt(configuration_parts[1]);
            columns = Integer.parseInt(configuration_parts[2]);
            layers = Integer.parseInt(configuration_parts[3]);
            memory_latency = Integer.parseInt(configuration_parts[4]); 
            
            //######################
            // add cache configuration
            //######################
            String cache_conf = "8192b = 8 * 128 * 1 * 8b";

            
            
            // With nine or more fields, fields 5, 6 and 7 times 8 give bytes, divided by 1024 with
            // truncation and zero-padded to three digits: 8, 128 and 1 give 8192 bytes, 8 kb and
            // "008kb = 8*128*1*8b". Shorter names keep the fixed default text.
            if (configuration_parts.length >= 9) {
                int cache_size_byte = Integer.parseInt(configuration_parts[5])*Integer.parseInt(configuration_parts[6])*Integer.parseInt(configuration_parts[7])*8;
            	int cache_size_kb = cache_size_byte/1024;
            	cache_conf = "";
            	if (cache_size_kb < 100) {
            		cache_conf += "0";
            	} 
            	if (cache_size_kb < 10) {
            		cache_conf += "0";
            	}
            	cache_conf += cache_size_kb+"kb = ";
            	cache_conf += configuration_parts[5]+"*"+configuration_parts[6]+"*"+configuration_parts[7]+"*8b";
            }
            
            
            // Names with at most five fields give "default"; otherwise the remaining fields are
            // joined with "_", starting at index 8 after the cache fields or else at index 5, and
            // "multilayer" is dropped. "c_4_4_2_10_8_128_1_foo_multilayer_bar" gives "foo_bar".
            configuration = "default";
            if (configuration_parts.length > 5) {
            	configuration = "";
            	
            	// Folder with icache configuration
                if (configuration_parts.length >= 9) {
                    for (int i = 8; i < configuration_parts.length; i++) {
                    	if (!configuration_parts[i].equals("multilayer")) {
	                    	if (configuration.length() > 0) {
	                    		configuration = configuration + "_";
	                    	}
	                    	configuration = configuration + configuration_parts[i];
                    	}
                    }
                } else {
                    // Folder without icache configuration
                    for (int i = 5; i < configuration_parts.length; i++) {
                    	if (!configuration_parts[i].equals("multilayer")) {
	                    	if (configuration.length() > 0) {
	                    		configuration = configuration + "_";
	                    	}
	                    	configuration = configuration + configuration_parts[i];
                    	}
                    }
                }
            }
            
            //######################
            // get benchmark name
            //######################
            String benchmark_name = basedir.getParentFile().getName();
        	// Keeps the parent folder name up to its first underscore; with no underscore, or one
        	// only at index 0, the whole name is kept.
        	if (basedir.getParentFile().getName().indexOf("_") > 0) {
        		benchmark_name = basedir.getParentFile().getName().substring(0,basedir.getParentFile().getName().indexOf("_"));
        	}
            	
            reader = new BufferedReader(new FileReader(item));
            
            while (reader.ready()) {
                // read line
                String line = reader.readLine();
                if (line == null) {
                	break;
                }
                if (line.contains(":")) {
                    String[] parts = line.split(":");
                    // Lines with a second colon, or nothing after the colon (split drops trailing
                    // empty strings), are skipped.
                    if (parts.length == 2) {
                        String key = parts[0].trim();
                        
                        if (key_filter.length() > 0) {
                        	if (! key.matches(key_filter)) {
                        		continue;
                        	}    
                        }

                        String value = parts[1].trim();
                        // Decimal points in the value become commas.
                        output.append(
                        		compile_params + ";"
                        		+lines+";"
                                +columns+";"
                                +layers+";"
                                +memory_latency+";"
                                +cache_conf+";"
                                +benchmark_name+";"
                                +pex_one+";"
                                +pex_two+";"
                                +configuration+";"
                                +key+";"
                                +value.replace(".", ",")+"\n"
                               );
                    }
                }
            }
            log.info("  + Parsed "+item.getName()+" with ["+benchmark+"|"+configuration);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
        	log.error("Ordner ohne Konfiguration im Namen: " + basedir, ex);
        } catch (FileNotFoundException ex) {
        	log.error("Fehler beim Datei öffnen: ", ex);
        } catch (IOException ex) {
        	log.error("Fehler beim Datei lesen: ", ex);
        } finally {
            // Closing in finally releases the file even when parsing fails part way; reader is
            // still null if the failure came before opening.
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
