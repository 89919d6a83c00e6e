/*
 * Runs the SscResultFinder main over the tiny sample dump and reference lists and checks the first
 * rows of its output. A header comes first, then one Benchmark;Configuration;Key;Value row per key
 * for each benchmark, with values written with a decimal comma and dijkstra before stringsearch.
 */
package garmelia.resultfinders;

import static garmelia.TestSupport.*;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SscResultFinderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainLogsTheSimpleScalarResultsOfTheReferenceDumps() throws Exception {
		File dir = tmp.newFolder("work");
		// Both YAML files are placed in the work folder before the main runs.
		sampleData(dir, "mibench-tiny-dumps.yml", "complete-mibench-tiny-reference_dumps.yml");
		String out = runMain(dir, "garmelia.resultfinders.SscResultFinder", 60);
		assertTrue(out, out.contains("Benchmark;Configuration;Key;Value\n"
				+ "default-mibench-netw-dijkstra;default;sim_num_insn;601\n"
				+ "default-mibench-netw-dijkstra;default;sim_cycle;1342\n"
				+ "default-mibench-netw-dijkstra;default;sim_IPC;0,4478\n"
				+ "default-mibench-netw-dijkstra;default;sim_IPB;6,3263\n"
				+ "default-mibench-netw-dijkstra;default;il1.miss_rate;0,0316\n"
				+ "default-mibench-offi-stringsearch;default;sim_num_insn;541\n"));
	}
}
