/*
 * Drives the two batch runners directly. DumpRunner works on its own thread: a Parameters object
 * is queued, the queue's monitor is notified, and the test waits for a dump-created event before
 * checking the generated files and shutting the thread down. SimulationRunner.process runs
 * synchronously over every mix of array, cache and memory configuration against a stub simulator
 * script, firing one completed event per run. Both listeners add to one shared synchronized list.
 */
package garmelia.batchhelpers;

import static garmelia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shared.ParametersActionEvent;

import garmelia.benchmarks.Benchmark;
import garmelia.benchmarks.BenchmarkRepository;
import garmelia.datastructures.CacheConfiguration;
import garmelia.datastructures.Dimensions;
import garmelia.datastructures.Parameters;
import garmelia.nativeinterface.Program;

public class RunnersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Synchronized because listener calls may come from a runner thread while the test thread
	 * polls the size.
	 */
	private final List<ParametersActionEvent> events = Collections.synchronizedList(new ArrayList<ParametersActionEvent>());

	@Test
	public void dumpRunnerCreatesTheDumpFromTheCompressedStreamAndNotifies() throws Exception {
		sampleData(tmp.getRoot(), "dumps.yml", "reference.yml");
		BenchmarkRepository.setFilenames(new File(tmp.getRoot(), "dumps.yml").getPath(), "");
		Benchmark dump = BenchmarkRepository.getDump("default-mibench-offi-stringsearch");
		// The native library is loaded before the runner gets any parameters to work on.
		Program.loadLibrary("Stepstep_JNIDLL");

		DumpRunner runner = new DumpRunner(null);
		runner.addActionListener(e -> events.add((ParametersActionEvent) e), ParametersActionEvent.COMMAND_DUMP_CREATED);
		Thread thread = runner.start(true);
		Parameters params = new Parameters();
		params.basename = dump.getBasename();
		params.dump = dump.getDumpdir();
		params.stream = dump.getStreamfile();
		params.dumpobject = dump;
		params.bpred = true;
		// With only bpred set, getTargetDirectory yields the basename plus _BP, so outdir ends in
		// out/default-mibench-offi-stringsearch_BP/ with a trailing separator.
		params.outdir = tmp.getRoot() + File.separator + "out" + File.separator + params.getTargetDirectory() + File.separator;
		runner.getParamQueue().add(params);
		// notify must be called while holding the queue's monitor, or Java throws
		// IllegalMonitorStateException; it wakes a thread waiting on that queue.
		synchronized (runner.getParamQueue()) {
			runner.getParamQueue().notify();
		}

		waitFor(() -> events.size() == 1, 20000);
		// Reference equality: the dump runner hands back the very Parameters instance that was
		// queued.
		assertTrue(events.get(0).getParameters() == params);
		File outdir = new File(params.outdir);
		assertTrue(new File(outdir, "default-mibench-offi-stringsearch.hex").isFile());
		assertEquals(541, read(new File(outdir, "stream.str")).split("\n").length);
		String options = read(new File(outdir, "parameters.yml"));
		assertTrue(options, options.contains("compressed: true\n"));
		assertTrue(options, options.contains("do_branch_prediction: true\n"));

		// After shutdown the runner thread must end within five seconds.
		runner.doShutdown();
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void simulationRunnerRunsEachConfigurationInItsFolderAndNotifiesAClone() throws Exception {
		File dump = new File(tmp.getRoot(), "dijkstra_LO_BP");
		copyTree(new File(STUBS, "benchmarks/default-mibench-netw-dijkstra/dump").toPath(), dump.toPath());
		// The executable given here is replaced by the stub script through setExe below.
		SimulationRunner runner = new SimulationRunner("missing.exe", 4);
		runner.setExe(new File(STUBS, "simalu.py").getAbsolutePath());
		runner.setConcurrentSimulations(2);
		// 2 array sizes × 1 cache × 2 memory latencies gives the 4 runs counted below.
		runner.setArrayConfigurations(new Dimensions[] { new Dimensions(4, 4, 1), new Dimensions(16, 16, 16) });
		runner.setCacheConfigurations(new Object[] { new CacheConfiguration(8, 128, 1) });
		runner.setMemoryConfigurations(new String[] { "24", "96" });
		runner.addActionListener(e -> events.add((ParametersActionEvent) e), ParametersActionEvent.COMMAND_SIMULATION_COMPLETED);

		Parameters params = new Parameters();
		params.loopOpt = true;
		params.workingDirectory = dump;
		// Events are counted as soon as process returns, with no waiting, so all four runs have
		// ended by then.
		runner.process(params);

		assertEquals(4, events.size());
		for (ParametersActionEvent e : events) {
			// Each event carries its own copy of the parameters, not the caller's object, and a
			// positive duration.
			assertNotSame(params, e.getParameters());
			assertTrue(e.getParameters().duration > 0);
		}
		// Folder names are results_ then lines, columns, layers, memory latency and the cache
		// triple, then _loop from loopOpt, plus _multilayer when layers is above 1, as for
		// 16,16,16.
		for (String name : new String[] { "results_4_4_1_24_8_128_1_loop", "results_4_4_1_96_8_128_1_loop",
				"results_16_16_16_24_8_128_1_loop_multilayer", "results_16_16_16_96_8_128_1_loop_multilayer" }) {
			String results = read(new File(dump, name + "/results.txt"));
			assertTrue(name + ": " + results, results.contains("number of executed instructions: 601\n"));
		}
		// wider array, fewer cycles
		assertTrue(cycles(dump, "results_16_16_16_24_8_128_1_loop_multilayer") < cycles(dump, "results_4_4_1_24_8_128_1_loop"));
		// longer memory latency, more cycles
		assertTrue(cycles(dump, "results_4_4_1_96_8_128_1_loop") > cycles(dump, "results_4_4_1_24_8_128_1_loop"));
	}

	/**
	 * Scans results.txt for the clock-cycle line and parses the number after its prefix; returns
	 * -1 when there is no such line.
	 */
	private static int cycles(File dump, String folder) throws Exception {
		for (String line : read(new File(dump, folder + "/results.txt")).split("\n")) {
			if (line.startsWith("number of clock cycles: ")) {
				return Integer.parseInt(line.substring("number of clock cycles: ".length()));
			}
		}
		return -1;
	}
}
