/*
 * Run configuration held as an ordered map from YAML key names to values, read and written with
 * the org.ho.yaml Yaml class. The no-argument constructor seeds each key with a default, so the
 * LinkedHashMap insertion order fixes the key order in written files. write requires the three
 * main paths and adds trailing backslashes to the directory paths before dumping.
 * isModifyingBenchmark reports whether any of six flags is on.
 */
package garmelia.datastructures;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ho.yaml.Yaml;

public class YamlParameters extends LinkedHashMap<String, Object> {

    public static final String PATH_STREAM_FILE = "path_stream_file";
    public static final String PATH_COMPRESSED_STREAM_FILE = "path_compressed_stream_file";
    public static final String PATH_DUMP_DIRECTORY = "path_dump_directory";
    public static final String PATH_TARGET_DIRECTORY = "path_target_directory";
    public static final String DO_BRANCH_PREDICTION = "do_branch_prediction";
    public static final String DO_GENERATE_STATISTICS = "do_generate_statistics";
    public static final String DO_REDUCE_FALSE_DDEPS = "do_reduce_false_ddeps";
    public static final String DO_GENERATE_TEMP_DUMPS = "do_generate_temp_dumps";
    public static final String DO_RESCHEDULE_SINGLE_BLOCKS = "do_reschedule_single_blocks";
    public static final String DO_PEX = "do_pex";
    public static final String PEX_MAX_LENGTH = "pex_max_length";
    public static final String PEX_MAX_TOTAL_DYNAMIC_LENGTH = "pex_max_total_dynamic_length";
    public static final String PEX_MAX_TOTAL_DYNAMIC_LENGTH_IN_LOOPS = "pex_max_total_dynamic_length_in_loops";
    public static final String PEX_MAX_AVG_DYNAMIC_LENGTH = "pex_max_avg_dynamic_length";
    public static final String PEX_MAX_AVG_DYNAMIC_LENGTH_IN_LOOPS = "pex_max_avg_dynamic_length_in_loops";
    public static final String PEX_DECIDEDNESS_MIN = "pex_decidedness_min";
    public static final String PEX_DECIDEDNESS_MAX = "pex_decidedness_max";
    public static final String PEX_RELEVANCE_MIN = "pex_relevance_min";
    public static final String PEX_RELEVANCE_MAX = "pex_relevance_max";
    public static final String DO_FUNCTION_INLINING = "do_function_inlining";
    public static final String FINLINE_KPI_INSNS_PER_CALLER = "finline_kpi_insns_per_caller";
    public static final String FINLINE_LENGTH_OF_FUNCTION = "finline_length_of_function";
    public static final String FINLINE_MAX_CALLER_COUNT = "finline_max_caller_count";
    public static final String FINLINE_WEIGHT_OF_CALLER = "finline_weight_of_caller";
    public static final String DO_STATIC_SPECULATION = "do_static_speculation";
    public static final String SSPEC_MIN_NODE_WEIGHT = "sspec_min_node_weight";
    public static final String SSPEC_MIN_PROBABILITY_PERCENT = "sspec_min_probability_percent";
    public static final String SSPEC_HOT_FUNCTION_RATIO_PERCENT = "sspec_hot_function_ratio_percent";
    public static final String SSPEC_MAX_NUMBER_OF_INSNS_TO_SHIFT = "sspec_max_number_of_insns_to_shift";
    public static final String SSPEC_MAX_NUMBER_OF_BLOCKS_TO_SHIFT = "sspec_max_number_of_blocks_to_shift";
    public static final String SSPEC_MAX_ALLOWED_ADDITIONAL_HEIGHT = "sspec_max_allowed_additional_height";
    /**
     * DO_BRANCH_PREDICTION and DO_GENERATE_TEMP_DUMPS are not in this list, so they never make
     * isModifyingBenchmark return true.
     */
    private static final String[] benchmarkModifyingKeys = new String[]{
        DO_PEX,
        DO_GENERATE_STATISTICS,
        DO_REDUCE_FALSE_DDEPS,
        DO_RESCHEDULE_SINGLE_BLOCKS,
        DO_FUNCTION_INLINING,
        DO_STATIC_SPECULATION
    };

    public static YamlParameters load(File file) throws FileNotFoundException {
        return Yaml.loadType(file, YamlParameters.class);
    }

    /**
     * Produces one line per entry, indented four spaces, in the form "    do_pex => false", joined
     * by newlines with none at the end. An empty map yields null rather than "".
     */
    public String toLongString() {
        String result = null;

        for (String key : keySet()) {

            if (result != null) {
                result += "\n";
            } else {
                result = "";
            }
            result += "    " + key + " => " + get(key);
        }
        return result;
    }

    /**
     * Later puts on these keys keep their position, because a LinkedHashMap keeps the original
     * order when an existing key is replaced.
     */
    public YamlParameters() {
        put(PATH_DUMP_DIRECTORY, null);
        put(PATH_TARGET_DIRECTORY, null);
        put(PATH_STREAM_FILE, null);
        put(PATH_COMPRESSED_STREAM_FILE, null);
        put(DO_BRANCH_PREDICTION, false);
        put(DO_GENERATE_STATISTICS, false);
        put(DO_REDUCE_FALSE_DDEPS, false);
        put(DO_GENERATE_TEMP_DUMPS, false);
        put(DO_RESCHEDULE_SINGLE_BLOCKS, false);
        put(DO_PEX, false);
        put(PEX_MAX_TOTAL_DYNAMIC_LENGTH, 25);
        put(PEX_MAX_TOTAL_DYNAMIC_LENGTH_IN_LOOPS, 50);
        put(PEX_MAX_AVG_DYNAMIC_LENGTH, 12);
        put(PEX_MAX_AVG_DYNAMIC_LENGTH_IN_LOOPS, 25);
        put(PEX_DECIDEDNESS_MIN, 200);
        put(PEX_DECIDEDNESS_MAX, 1000);
        put(PEX_RELEVANCE_MIN, 350);
        put(PEX_RELEVANCE_MAX, 1000);

        put(DO_FUNCTION_INLINING, false);
        put(FINLINE_KPI_INSNS_PER_CALLER, 4711);
        put(FINLINE_LENGTH_OF_FUNCTION, 4711);
        put(FINLINE_MAX_CALLER_COUNT, 4711);
        put(FINLINE_WEIGHT_OF_CALLER, 4711);

        put(DO_STATIC_SPECULATION, false);
        put(SSPEC_MIN_NODE_WEIGHT, 4711);
        put(SSPEC_MIN_PROBABILITY_PERCENT, 4711);
        put(SSPEC_HOT_FUNCTION_RATIO_PERCENT, 4711);
        put(SSPEC_MAX_NUMBER_OF_INSNS_TO_SHIFT, 4711);
        put(SSPEC_MAX_NUMBER_OF_BLOCKS_TO_SHIFT, 4711);
        put(SSPEC_MAX_ALLOWED_ADDITIONAL_HEIGHT, 4711);
    }

    /**
     * Overrides the three required paths while keeping their default positions; the plain stream
     * path stays null.
     */
    public YamlParameters(String dump_directory, String compressed_stream, String target_directory) {
        this();
        put(PATH_DUMP_DIRECTORY, dump_directory);
        put(PATH_TARGET_DIRECTORY, target_directory);
        put(PATH_COMPRESSED_STREAM_FILE, compressed_stream);
    }

    /**
     * Checks the three required paths, appends a missing backslash to the dump and target
     * directories (which changes this map), and then dumps. The directory values must be Strings,
     * or the cast throws. For example, "c:\temp" is written as "c:\temp\".
     */
    public void write(File file) throws FileNotFoundException, Exception {
        if (!isValidFile()) {
            throw new Exception("Configuration is invalid, set the three most important parameteres!");
        }
        String to_check = (String) get(PATH_DUMP_DIRECTORY);
        System.out.println("I am checking now " + to_check);
        if (!to_check.endsWith("\\")) {
            put(PATH_DUMP_DIRECTORY, to_check + "\\");
        }
        to_check = (String) get(PATH_TARGET_DIRECTORY);
        if (!to_check.endsWith("\\")) {
            put(PATH_TARGET_DIRECTORY, to_check + "\\");
        }



        Yaml.dump(this, file, false);
    }

    /**
     * Round trip: builds parameters, writes them to a file, loads them back and prints both.
     */
    public static void main(String[] args) {
        try {
            YamlParameters a = new YamlParameters("c:\\temp", "c:\\temp\\a.str", "c:\\temptarget");

            System.out.println(a);
            File f = new File("c:\\temp\\test_min_2.yml");
            a.write(f);
            YamlParameters b = load(f);
            System.out.println(b);
        } catch (Exception ex) {
            Logger.getLogger(YamlParameters.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * All three paths must be non-null and not equal to ""; the plain stream file is not required.
     */
    private boolean isValidFile() {
        if (get(PATH_DUMP_DIRECTORY) == null || get(PATH_DUMP_DIRECTORY).equals("")) {
            return false;
        }
        if (get(PATH_TARGET_DIRECTORY) == null || get(PATH_TARGET_DIRECTORY).equals("")) {
            return false;
        }
        if (get(PATH_COMPRESSED_STREAM_FILE) == null || get(PATH_COMPRESSED_STREAM_FILE).equals("")) {
            return false;
        }
        return true;
    }

    public boolean isModifyingBenchmark() {
        for (String key : benchmarkModifyingKeys) {
            // The cast unboxes the value, so a null or non-Boolean value under one of these keys
            // throws. The constructor seeds all six flags as false.
            if ((Boolean) get(key)== true) {
                return true;
            }
        }
        return false;
    }

}
