/*
 * Tests how GapResultFinder turns a tree of dump folders into semicolon-separated rows. Parameters
 * are read from the dump folder name and from each results folder name, giving one row per
 * key/value line of results.txt, filtered by folder prefix and by a regex on the key. The last two
 * tests run the GapResultFinder and GapResultFinder1 mains against folders placed at the literal
 * paths given.
 */
package garmelia.resultfinders;

import static garmelia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GapResultFinderTest {

	private static final String HEADER = "Compile_Params;Lines;Columns;Layers;Memory_Latency;ICache;Benchmark;PEX_ONE;PEX_TWO;Configuration;Key;Value\n";
	/**
	 * Two key/value lines; each becomes one row, with its decimal point written as a comma.
	 */
	private static final String RESULTS = "number of clock cycles: 238\ninstruction per clock cycle IPC: 2.5252\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsCachePexAndCompileParametersFromTheFolderNames() throws Exception {
		File dumps = tmp.newFolder("dumps");
		// From results_16_16_16_24_8_512_2_loop_pred_multilayer come 16 lines, columns and layers,
		// latency 24, cache 8 × 512 × 2 × 8 b = 65536 b = 064kb and configuration loop_pred; from
		// dijkstra_PE_16_48_NOFALSE come dijkstra, PEX 16 and 48, and NOFALSE.
		write(new File(dumps, "dijkstra_PE_16_48_NOFALSE/results_16_16_16_24_8_512_2_loop_pred_multilayer/results.txt"), RESULTS);
		StringBuilder output = new StringBuilder();
		// An empty prefix and an empty key filter let every folder and every key through.
		GapResultFinder.getResults(dumps, "", output, "");
		assertEquals(HEADER
				+ "NOFALSE;16;16;16;24;064kb = 8*512*2*8b;dijkstra;16;48;loop_pred;number of clock cycles;238\n"
				+ "NOFALSE;16;16;16;24;064kb = 8*512*2*8b;dijkstra;16;48;loop_pred;instruction per clock cycle IPC;2,5252\n",
				output.toString());
	}

	@Test
	public void folderWithoutCachePartHasTheDefaultCache() throws Exception {
		File dumps = tmp.newFolder("dumps");
		// No cache triple follows latency 48, so the default cache is printed in its own spaced
		// format; SHIFT_10_50 is kept as compile params while LO is dropped.
		write(new File(dumps, "ssearch_LO_SHIFT_10_50/results_8_8_1_48_loop/results.txt"), RESULTS);
		StringBuilder output = new StringBuilder();
		// Only keys matching .*IPC are written, so the cycle line is left out.
		GapResultFinder.getResults(dumps, "", output, ".*IPC");
		assertEquals(HEADER
				+ "SHIFT_10_50;8;8;1;48;8192b = 8 * 128 * 1 * 8b;ssearch;0;0;loop;instruction per clock cycle IPC;2,5252\n",
				output.toString());
	}

	@Test
	public void onlyFoldersWithThePrefixAreSearched() throws Exception {
		File dumps = tmp.newFolder("dumps");
		write(new File(dumps, "dijkstra_LO/results_4_4_1_24_8_128_1_loop/results.txt"), RESULTS);
		write(new File(dumps, "ssearch_LO/results_4_4_1_24_8_128_1_loop/results.txt"), RESULTS);
		StringBuilder output = new StringBuilder();
		// Only ssearch_LO starts with "ss"; with LO dropped the compile-params column is empty.
		GapResultFinder.getResults(dumps, "ss", output, ".*cycles");
		assertEquals(HEADER + ";4;4;1;24;008kb = 8*128*1*8b;ssearch;0;0;loop;number of clock cycles;238\n",
				output.toString());
	}

	@Test
	public void mainLogsTheIpcOfItsReferenceFolder() throws Exception {
		File dir = tmp.newFolder("work");
		write(new File(dir, "C:\\dumps for reference\\/dijkstra_LO_BP/results_16_16_16_24_8_128_1_loop_pred/results.txt"), RESULTS);
		String out = runMain(dir, "garmelia.resultfinders.GapResultFinder", 60);
		assertTrue(out, out.contains(";16;16;16;24;008kb = 8*128*1*8b;dijkstra;0;0;loop_pred;instruction per clock cycle IPC;2,5252"));
		// This main writes the IPC rows only.
		assertFalse(out, out.contains("number of clock cycles;"));
	}

	@Test
	public void gapResultFinder1MainLogsTheResultFoldersOfItsBenchmarks() throws Exception {
		File dir = tmp.newFolder("work");
		write(new File(dir, "C:\\dumps\\/sieb_16_64/LoopResults/results.txt"), RESULTS);
		write(new File(dir, "C:\\dumps\\/qsort_16_64/LoopResults/results.txt"), RESULTS);
		String out = runMain(dir, "garmelia.resultfinders.GapResultFinder1", 60);
		assertTrue(out, out.contains("Benchmark;Length;Length_Loop;Configuration;Key;Value\n"
				+ "sieb;16;64;LoopResults;number of clock cycles;238\n"
				+ "sieb;16;64;LoopResults;instruction per clock cycle IPC;2,5252\n"));
		// Only sieb is logged, though qsort has the same layout.
		assertFalse(out, out.contains("qsort;"));
	}
}
