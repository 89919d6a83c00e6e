/*
 * Runs the MinimalBatch main in a work folder with sample dump files and a linked simulator, then
 * checks its log. One benchmark is reported as not found, a dump is generated, and each of two
 * benchmarks is simulated on four array sizes with a result row for each.
 */
package garmelia.lightweight;

import static garmelia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MinimalBatchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runsItsBenchmarksOnEveryDimensionAndLogsTheResultTable() throws Exception {
		File dir = tmp.newFolder("work");
		sampleData(dir, "kiwi3-mibench-tiny-dumps.yml", "reference.yml");
		linkSimulator(dir, "D:\\svn_ginkgo\\gap\\SimALU-test\\Release\\SimALU.exe");
		String out = runMain(dir, "garmelia.lightweight.MinimalBatch", 300);

		assertTrue(out, out.contains("Benchmark with basename default-mibench-cons-jpeg-encode was not found."));
		assertTrue(out, out.contains("Dump has been generated: "));
		// Split count minus one is the number of occurrences: 2 benchmarks × 4 dimensions = 8.
		assertEquals(out, 8, out.split("Simulation finished for ").length - 1);
		for (String bench : new String[] { "default-mibench-offi-stringsearch", "default-mibench-netw-dijkstra" }) {
			for (String dim : new String[] { "12;12;16", "12;12;32", "16;16;16", "16;16;32" }) {
				assertTrue(out, out.contains("SHIFT_10_0_80_0_0_0;" + dim + ";24;008kb = 8*128*1*8b;" + bench
						+ ";0;0;loop_pred;number of clock cycles;"));
			}
		}
		// The output folder is a single literal name inside the work folder, starting with
		// c:\dumps-.
		File[] outdir = dir.listFiles((d, n) -> n.startsWith("c:\\dumps-"));
		assertEquals(1, outdir.length);
		assertTrue(new File(outdir[0], "default-mibench-offi-stringsearch_LO_BP_SHIFT_10_0_80_0_0_0/input_small.txt").isFile());
	}
}
