/*
 * For each Parameters passed to process, runs an external simulator once per combination of array
 * dimension, cache configuration and memory latency, spread over a fixed thread pool, and returns
 * only when every run of that dump has ended. Each run works on its own clone of the parameters,
 * derives a result folder name and command-line flags from its boolean settings, starts the
 * executable in that folder and notifies listeners with the clone and its duration. The three
 * configuration arrays start empty, so no run is started until the setters have filled all three.
 */
package garmelia.batchhelpers;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import shared.AbstractRunner;
import shared.ParametersActionEvent;

import garmelia.datastructures.CacheConfiguration;
import garmelia.datastructures.Dimensions;
import garmelia.datastructures.Parameters;

/**
 * Startet den Simulator fuer jeden Dump in seiner Queue, einmal je
 * Array-Dimension x Cache x Speicherlatenz, in einem eigenen Ordner im Dump.
 */
public class SimulationRunner extends AbstractRunner {

	private Logger log = Logger.getLogger(SimulationRunner.class);
	private String exe;
	private int concurrentSimulations;
	/**
	 * Elements must be Dimensions, CacheConfiguration and, for latencies, any object whose
	 * toString gives the latency argument.
	 */
	private Object[] arrayConfigurations = new Object[0];
	private Object[] cacheConfigurations = new Object[0];
	private Object[] memoryConfigurations = new Object[0];

	public SimulationRunner(String exe, int concurrentSimulations) {
		this.exe = exe;
		this.concurrentSimulations = concurrentSimulations;
	}

	@Override
	protected void process(final Parameters params) {
		// A new pool is made for each dump; Math.max keeps a zero or negative concurrency at one
		// thread.
		ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, concurrentSimulations));
		for (Object dimensions : arrayConfigurations) {
			for (Object cache : cacheConfigurations) {
				for (Object latency : memoryConfigurations) {
					final Dimensions d = (Dimensions) dimensions;
					final CacheConfiguration c = (CacheConfiguration) cache;
					final String l = latency.toString();
					pool.execute(new Runnable() {
						public void run() {
							simulate(params, d, c, l);
						}
					});
				}
			}
		}
		pool.shutdown();
		try {
			// Shutdown lets the queued runs finish, and this wait holds process until they have;
			// if interrupted, the error is logged and process returns while runs may still be
			// going.
			pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			log.error(ex);
		}
	}

	private void simulate(Parameters params, Dimensions d, CacheConfiguration c, String latency) {
		// Each concurrent run sets multilayer and duration on its own copy, leaving the shared
		// params unchanged.
		Parameters run = params.clone();
		run.multilayer = d.getLayers() > 1;
		String config = "";
		if (run.loopOpt) {
			config += "_loop";
		}
		if (run.bpred) {
			config += "_pred";
		}
		if (run.cycle_limit) {
			config += "_limit";
		}
		if (run.executed_instructions) {
			config += "_executed";
		}
		if (run.multilayer) {
			config += "_multilayer";
		}
		if (config.length() == 0) {
			config = "_default";
		}
		// Dropping the leading underscore turns "_loop_pred" into the flags ["loop", "pred"]; with
		// no flag set, "_default" gives ["default"].
		String[] options = config.substring(1).split("_");
		// E.g. 4x4x1 array, latency "10", chunk 8, 64 sets, 2 lines and loop plus pred give
		// "results_4_4_1_10_8_64_2_loop_pred" under the working directory.
		File folder = new File(params.workingDirectory, "results_" + d.getLines() + "_" + d.getColumns() + "_"
				+ d.getLayers() + "_" + latency + "_" + c.chunk_size + "_" + c.sets_number + "_"
				+ c.lines_number + config);
		folder.mkdirs();

		// Nine fixed positional arguments come first, followed by the option words.
		String[] command = new String[9 + options.length];
		command[0] = new File(exe).getAbsolutePath();
		command[1] = params.workingDirectory.getAbsolutePath();
		command[2] = "" + d.getLines();
		command[3] = "" + d.getColumns();
		command[4] = "" + d.getLayers();
		command[5] = latency;
		command[6] = "" + c.chunk_size;
		command[7] = "" + c.sets_number;
		command[8] = "" + c.lines_number;
		System.arraycopy(options, 0, command, 9, options.length);

		long start = System.currentTimeMillis();
		try {
			log.info("Simulating in " + folder);
			// The simulator runs with the result folder as its working directory, and its output
			// goes to this process's console.
			Process p = new ProcessBuilder(command).directory(folder).inheritIO().start();
			p.waitFor();
		} catch (Exception ex) {
			log.error("Simulator could not be run in " + folder, ex);
		}
		// Duration is set and listeners are notified even when the simulator could not be started;
		// its exit code is not read.
		run.duration = System.currentTimeMillis() - start;
		notifyListeners(new ParametersActionEvent(this, 0,
				ParametersActionEvent.COMMAND_SIMULATION_COMPLETED, run),
				ParametersActionEvent.COMMAND_SIMULATION_COMPLETED);
	}

	public void setExe(String exe) {
		this.exe = exe;
	}

	public void setConcurrentSimulations(int concurrentSimulations) {
		this.concurrentSimulations = concurrentSimulations;
	}

	public void setArrayConfigurations(Object[] arrayConfigurations) {
		this.arrayConfigurations = arrayConfigurations;
	}

	public void setCacheConfigurations(Object[] cacheConfigurations) {
		this.cacheConfigurations = cacheConfigurations;
	}

	public void setMemoryConfigurations(Object[] memoryConfigurations) {
		this.memoryConfigurations = memoryConfigurations;
	}
}
