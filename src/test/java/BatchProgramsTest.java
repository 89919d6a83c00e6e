/*
 * Runs the batch tools BenchCopy, BatchRunner, TestLauncher and BatchGenerator, each as its own
 * main in a child JVM through runMain, inside a fresh "work" folder, and checks what they print
 * and the files they leave there. The child's working directory is that work folder, so the fixed
 * path strings below are resolved against it both here and in the child. batchRunnerFolder and
 * linkSimulator lay out the simulator link and the dijkstra stream before each BatchRunner run,
 * and BatchRunnerDriver is the main the child starts to press the BatchRunner's buttons in a set
 * order.
 */
import static garmelia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BatchProgramsTest {

	/**
	 * Working folder of the BatchRunner. Here it is resolved under the work folder, and in
	 * BatchRunnerDriver against the child's working directory, which runMain sets to that same
	 * work folder.
	 */
	private static final String BATCHRUNNER_DIR = "D:\\pex_v2_evaluation\\dijkstra\\src\\..";
	/**
	 * Dump folder under BATCHRUNNER_DIR where batchRunnerFolder writes dijkstra.str.
	 */
	private static final String BATCHRUNNER_DUMP = "D:\\pex_v2_evaluation\\dijkstra_shortjumps\\pex_v2-1_44";
	/**
	 * Name under which linkSimulator places the symbolic link to simalu.py from STUBS.
	 */
	private static final String OLD_SIMULATOR = "D:/svn/Batch-Simulator/loop_pex/SimALU/Debug/SimAlu.exe";

	/**
	 * A new folder for each test, so newFolder("work") starts empty every time.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The dijkstra sample dump among the STUBS benchmarks. Every BenchCopy entry below points its
	 * dumpdir and input at it.
	 */
	private File dijkstraDump() {
		return new File(STUBS, "benchmarks/default-mibench-netw-dijkstra/dump");
	}

	@Test
	public void benchCopyCopiesHexFilesAndInputsOfAllItsBenchmarks() throws Exception {
		File dir = tmp.newFolder("work");
		String names[] = { "auto-bitcount", "auto-qsort", "auto-susan-smoothing", "auto-susan-edges", "auto-susan-corners",
				"cons-jpeg-encode", "cons-jpeg-decode", "netw-dijkstra", "tele-adpcm-file-encode", "tele-adpcm-file-decode",
				"tele-crc32", "tele-gsm-encode", "tele-gsm-decode", "secu-rijndael-encode", "secu-rijndael-encode-nounroll",
				"secu-rijndael-decode", "secu-rijndael-decode-nounroll", "secu-sha", "offi-stringsearch" };
		// Each of the 19 names gets the same dijkstra dumpdir and input. Every copy is therefore
		// expected to hold default-mibench-netw-dijkstra.hex and the same input.dat.
		StringBuilder yml = new StringBuilder("--- \n");
		for (String name : names) {
			yml.append("- !garmelia.benchmarks.Benchmark\n  basename: default-mibench-" + name + "\n  dumpdir: "
					+ dijkstraDump().getAbsolutePath() + "\n  input: " + dijkstraDump().getAbsolutePath() + "/../input.dat\n");
		}
		write(new File(dir, "kiwi3-mibench-tiny-dumps.yml"), yml.toString());
		String out = runMain(dir, "BenchCopy", 60);

		// BenchCopy is expected to make exactly one target folder, found by this name prefix among
		// the work folder's entries.
		String[] targets = dir.list((d, n) -> n.startsWith("c:\\gap_dump_"));
		assertEquals(out, 1, targets.length);
		File target = new File(dir, targets[0]);
		// One subfolder per benchmark: 19 names give 19 entries.
		assertEquals(out, 19, target.list().length);
		for (String name : names) {
			File copy = new File(target, "default-mibench-" + name);
			assertTrue(out, out.contains("- Target directory: " + targets[0] + File.separator + copy.getName() + "\n"));
			assertTrue(name, new File(copy, "default-mibench-netw-dijkstra.hex").isFile());
			assertEquals(read(new File(dijkstraDump(), "../input.dat")), read(new File(copy, "input.dat")));
		}
	}

	@Test
	public void benchCopyStopsAtAMissingBenchmark() throws Exception {
		File dir = tmp.newFolder("work");
		// The dumps file written by sampleData has no default-mibench-auto-bitcount entry, as the
		// expected error shows. BenchCopy must therefore report that name and create no target
		// folder.
		sampleData(dir, "kiwi3-mibench-tiny-dumps.yml", "reference.yml");
		String out = runMain(dir, "BenchCopy", 60);
		assertTrue(out, out.contains("ERROR: Benchmark default-mibench-auto-bitcount was not found!"));
		assertEquals(0, dir.listFiles((d, n) -> n.startsWith("c:\\gap_dump_")).length);
	}

	/** The BatchRunner's dump folder (its working directory) holding the simulator it runs. */
	private File batchRunnerFolder(File dir, int repeat) throws Exception {
		File work = new File(dir, BATCHRUNNER_DIR);
		linkSimulator(work, OLD_SIMULATOR);
		// The dijkstra stream is repeated repeat times. With 1 the run ends quickly; with 3000 it
		// lasts long enough for STOP to reach a simulation still in progress.
		StringBuilder stream = new StringBuilder();
		for (int i = 0; i < repeat; i++) {
			stream.append(read(new File(dijkstraDump(), "default-mibench-netw-dijkstra.str")));
		}
		write(new File(work, BATCHRUNNER_DUMP + "/dijkstra.str"), stream.toString());
		return work;
	}

	@Test
	public void batchRunnerStartRunsTheSimulatorForEachParameterInTheDumpFolder() throws Exception {
		File dir = tmp.newFolder("work");
		File work = batchRunnerFolder(dir, 1);
		// With "start", the driver clicks START and waits for BytePredLoop's results.
		String out = runMain(dir, "BatchProgramsTest$BatchRunnerDriver", 60, "start");
		assertTrue(out, out.contains("I DID MY WORK. BYE!"));
		// Both parameter sets report the same 601-instruction dijkstra run.
		for (String results : new String[] { "BytePredResult", "BytePredLoop" }) {
			String text = read(new File(work, results + "/results.txt"));
			assertTrue(text, text.contains("number of executed instructions: 601\n"));
		}
	}

	@Test
	public void batchRunnerStopEndsTheRunningSimulation() throws Exception {
		File dir = tmp.newFolder("work");
		// After STOP, BytePredResult was begun but wrote no results.txt, and the next set,
		// BytePredLoop, was never begun.
		File work = batchRunnerFolder(dir, 3000);
		String out = runMain(dir, "BatchProgramsTest$BatchRunnerDriver", 120, "stop");
		assertTrue(out, out.contains("STOPPED"));
		assertTrue(new File(work, "BytePredResult").isDirectory());
		assertFalse(new File(work, "BytePredResult/results.txt").exists());
		assertFalse(new File(work, "BytePredLoop").exists());
	}

	@Test
	public void batchRunnerStartsAgainAfterStop() throws Exception {
		File dir = tmp.newFolder("work");
		File work = batchRunnerFolder(dir, 3000);
		// Restart replaces the stream with a short one before pressing START again. BytePredLoop
		// then reports 1 executed instruction, which shows that the second START really ran. The
		// absence of "Runner is already running..." shows STOP left the runner able to start.
		String out = runMain(dir, "BatchProgramsTest$BatchRunnerDriver", 120, "restart");
		assertTrue(out, out.contains("STOPPED"));
		assertFalse(out, out.contains("Runner is already running..."));
		String text = read(new File(work, "BytePredLoop/results.txt"));
		assertTrue(text, text.contains("number of executed instructions: 1\n"));
	}

	/** Started in a child JVM: clicks START (and STOP, then START again) of the BatchRunner as a user. */
	public static class BatchRunnerDriver {
		public static void main(String[] args) throws Exception {
			BatchRunner.main(null);
			clickAndWait(byText(JButton.class, "START"));
			File work = new File(BATCHRUNNER_DIR);
			// For stop and restart: wait until the first parameter set has made its result folder,
			// then half a second more, so STOP hits a running simulation.
			if (!args[0].equals("start")) {
				waitFor(() -> new File(work, "BytePredResult").isDirectory(), 30000);
				Thread.sleep(500);
				clickAndWait(byText(JButton.class, "STOP"));
				// Gives the stop three seconds to take effect before STOPPED is printed for the
				// test to read.
				Thread.sleep(3000);
				System.out.println("STOPPED");
			}
			if (args[0].equals("restart")) {
				write(new File(work, BATCHRUNNER_DUMP + "/dijkstra.str"), "400000\n");
				clickAndWait(byText(JButton.class, "START"));
			}
			// For start and restart: wait for the last results file, plus a further second.
			if (!args[0].equals("stop")) {
				waitFor(() -> new File(work, "BytePredLoop/results.txt").isFile(), 30000);
				Thread.sleep(1000);
			}
			// Ends the child JVM even though the BatchRunner window is still open.
			System.exit(0);
		}
	}

	@Test
	public void testLauncherRunsTheSimulatorOncePerParameter() throws Exception {
		File dir = tmp.newFolder("work");
		// The simulator link and the dijkstra dump are laid out under the fixed names TestLauncher
		// reads, relative to its working folder.
		linkSimulator(dir, OLD_SIMULATOR);
		copyTree(dijkstraDump().toPath(), new File(dir, "D:\\svn\\Stepstep_Console\\examples\\mmul").toPath());
		String out = runMain(dir, "TestLauncher", 60);
		// Four occurrences of "Finished." split the output into five pieces, so pieces minus one
		// counts the four runs.
		assertEquals(out, 4, out.split("Finished.").length - 1);
		int cycles = 0;
		for (String results : new String[] { "Results", "LoopResults", "BytePredResult", "BytePredLoop" }) {
			String text = read(new File(dir, results + "/results.txt"));
			assertTrue(text, text.contains("number of executed instructions: 601\n"));
			// Each folder must report a cycle count different from the folder before it. cycles
			// starts at 0, and the regex pulls each file's count for the next comparison.
			assertTrue(text, !text.contains("number of clock cycles: " + cycles + "\n"));
			cycles = Integer.parseInt(text.replaceAll("(?s).*number of clock cycles: (\\d+).*", "$1"));
		}
	}

	@Test
	public void batchGeneratorPrintsAMakeLineForEachReferenceDump() throws Exception {
		File dir = tmp.newFolder("work");
		sampleData(dir, "mibench-tiny-dumps.yml", "complete-mibench-tiny-reference_dumps.yml");
		// The reference list names three dumps. The expected make lines cover only stringsearch
		// and dijkstra, in the list's order, and tele-gsm-decode gets none.
		write(new File(dir, "complete-mibench-tiny-reference_dumps.yml"), "--- \n- default-mibench-offi-stringsearch\n"
				+ "- default-mibench-tele-gsm-decode\n- default-mibench-netw-dijkstra\n");
		String out = runMain(dir, "BatchGenerator", 60);
		String benchmarks = new File(dir, "benchmarks").getAbsolutePath();
		assertTrue(out, out.endsWith("all:\n"
				+ "\tcd " + benchmarks + "/default-mibench-offi-stringsearch/dump/.. && make sim-fast\n"
				+ "\tcd " + benchmarks + "/default-mibench-netw-dijkstra/dump/.. && make sim-fast\n\n"));
	}
}
