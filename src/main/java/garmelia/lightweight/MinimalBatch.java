/*
 * Drives one batch run end to end: it loads the native library, starts a simulation runner and a
 * dump runner with this class as listener, creates a timestamped output directory, sets the array,
 * cache and memory configurations, and queues one Parameters object per benchmark found to the
 * dump runner. Work then flows through callbacks: when the dump runner reports "dump created",
 * actionPerformed copies the benchmark input into that job's working directory and queues the job
 * to the simulation runner. main polls until both queues are empty and neither runner is working,
 * then collects cycle-count results from the output directory. The runners live in static fields
 * because main and the callback both use them, so simulationRunner must be assigned before the
 * dump runner can fire events.
 */
package garmelia.lightweight;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;

import org.apache.log4j.Logger;

import shared.ParametersActionEvent;

import garmelia.batchhelpers.DumpRunner;
import garmelia.batchhelpers.SimulationRunner;
import garmelia.benchmarks.Benchmark;
import garmelia.benchmarks.BenchmarkRepository;
import garmelia.datastructures.CacheConfiguration;
import garmelia.datastructures.Dimensions;
import garmelia.datastructures.Parameters;
import garmelia.nativeinterface.Program;
import garmelia.resultfinders.GapResultFinder;

public class MinimalBatch implements ActionListener {
	private static Logger log = Logger.getLogger(DumpRunner.class);
	/**
	 * Shared between main and actionPerformed; the callback forwards finished dumps to
	 * simulationRunner through these fields.
	 */
	private static DumpRunner dumpRunner;
	private static Thread dumpRunnerThread;
	private static SimulationRunner simulationRunner;
	private static Thread simulationRunnerThread;

	/**
	 * Handed to System.loadLibrary, which adds the platform prefix and suffix and searches
	 * java.library.path.
	 */
	private static final String dll = "Stepstep_JNIDLL";
	 private static final String simulator =
	 "D:\\svn_ginkgo\\gap\\SimALU-test\\Release\\SimALU.exe";

	public static void main(String[] args) {

		log.info("##########################################################");
		log.info("INITIALIZE INFRASTRUCTURE");
		log.info("##########################################################");

		// Must come before any native Stepstep call, or those calls fail with
		// UnsatisfiedLinkError.
		Program.loadLibrary(dll);

		MinimalBatch mb = new MinimalBatch();

		// Created and started before the dump runner because DumpRunner takes it as a constructor
		// argument and the "dump created" callback queues into it.
		simulationRunner = new SimulationRunner(simulator, 4);
		simulationRunner.addActionListener(mb, "simulation completed");
		simulationRunner.start(true);

		dumpRunner = new DumpRunner(simulationRunner);
		dumpRunner.addActionListener(mb, "dump created");
		dumpRunner.start(true);

		log.info("##########################################################");
		log.info("INITIALIZE DIRECTORY TO WORK IN");
		log.info("##########################################################");

		String outdir = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		// The timestamp goes down to the second, so runs started in different seconds write to
		// different directories.
		outdir = "c:\\dumps-" + df.format(new Date());

		File outdir_file = new File(outdir);
		if (!outdir_file.isDirectory())
			outdir_file.mkdirs();
		// Checked again after mkdirs because mkdirs can fail; main then returns before any job is
		// queued.
		if (!outdir_file.isDirectory()) {
			log.info(outdir_file.toString()
					+ " is not a directory and can not be created.");
			return;
		}


		log.info("##########################################################");
		log.info("INITIALIZE CONFIGURATIONS AND BENCHMARKS TO RUN");
		log.info("##########################################################");

		Dimensions[] array_dimensions = new Dimensions[] {
				new Dimensions(12, 12, 16), new Dimensions(12, 12, 32),
				new Dimensions(16, 16, 16), new Dimensions(16, 16, 32) };
		// Four array shapes are passed to the simulation runner here.
		simulationRunner.setArrayConfigurations(array_dimensions);

		CacheConfiguration[] cache_configurations = new CacheConfiguration[] { new CacheConfiguration(
				8, 128, 1) };
		simulationRunner.setCacheConfigurations(cache_configurations);

		String[] memory_latencies = new String[] { "24" };
		simulationRunner.setMemoryConfigurations(memory_latencies);
		
		simulationRunner.setConcurrentSimulations(2);	

		// Must be set before the getDump lookups below, which resolve basenames through the
		// repository.
		BenchmarkRepository.setFilenames("kiwi3-mibench-tiny-dumps.yml", "");
	
		ArrayList<String> basenames = new ArrayList<String>();
		basenames.add("default-mibench-offi-stringsearch");
		basenames.add("default-mibench-cons-jpeg-encode");
		basenames.add("default-mibench-netw-dijkstra");
		basenames.add("default-mibench-tele-gsm-decode");
		basenames.add("default-mibench-secu-rijndael-encode-nounroll");
		
		ArrayList<Benchmark> benchmarks = new ArrayList<Benchmark>();
		// A basename the repository cannot resolve is logged and skipped, so benchmarks can be
		// shorter than basenames.
		for (String name : basenames) {
			Benchmark b = BenchmarkRepository.getDump(name);
			if (b != null)
				benchmarks.add(b);
			else
				log.info("Benchmark with basename " + name
						+ " was not found.");
		}


		log.info("##########################################################");
		log.info("PASS BENCHMARKS TO DUMPRUNNER AND WAIT");
		log.info("##########################################################");

 

		// Candidate values for the blockshifting parameters; one value per array is drawn for each
		// pass of the loop below.
		int[] min_probability_percent_values = new int[] {0};
		int[] max_number_of_insns_to_shift_values = new int[] {0};
		int[] max_number_of_blocks_to_shift_values = new int[] {0};
		int[] max_allowed_additional_height_values = new int[] {0};

		for (int i = 0; i < 1; i++) {
			// floor(random * length) gives an index from 0 to length - 1; with one-element arrays
			// it is always 0, so each parameter is 0.
			int min_probability_percent = min_probability_percent_values[(int) Math
					.floor(Math.random() * min_probability_percent_values.length)];
			int max_number_of_insns_to_shift = max_number_of_insns_to_shift_values[(int) Math
					.floor(Math.random()
							* max_number_of_insns_to_shift_values.length)];
			int max_number_of_blocks_to_shift = max_number_of_blocks_to_shift_values[(int) Math
					.floor(Math.random()
							* max_number_of_blocks_to_shift_values.length)];
			int max_allowed_additional_height = max_allowed_additional_height_values[(int) Math
					.floor(Math.random()
							* max_allowed_additional_height_values.length)];

			int j = 0;
			while(j < benchmarks.size())
			{
				Benchmark dump = benchmarks.get(j);

				// One Parameters object per benchmark and pass; it travels through both runners
				// and comes back in the callbacks.
				Parameters params = new Parameters();

				params.basename = dump.getBasename();
				params.dump = dump.getDumpdir();
				params.stream = dump.getStreamfile();
				params.dumpobject = dump;
				params.executed_instructions = false;
				params.cycle_limit = false;

				params.loopOpt = true;
				params.pexV2 = false;
				params.bpred = true;

				params.doBlockshift = true;
				// Only slots 1, 3, 4 and 5 are set; the other slots keep whatever Parameters puts
				// there.
				params.blockshifting_parameters[1] = min_probability_percent;
				params.blockshifting_parameters[3] = max_number_of_insns_to_shift;
				params.blockshifting_parameters[4] = max_number_of_blocks_to_shift;
				params.blockshifting_parameters[5] = max_allowed_additional_height;

				// Each job gets its own subdirectory, named by getTargetDirectory, under the
				// timestamped directory; the trailing separator stays part of outdir.
				params.outdir = outdir_file.getAbsolutePath() + File.separator
						+ params.getTargetDirectory() + File.separator;
				params.workingDirectory = new File(params.outdir);
				
				// The job is added first and the notify follows under the queue's monitor, because
				// notify without holding that monitor throws IllegalMonitorStateException.
				dumpRunner.getParamQueue().add(params);
				synchronized (dumpRunner.getParamQueue()) {
					dumpRunner.getParamQueue().notify();
					j++;
				}			
			}
			
		}
		
		// Both the queues and the working flags are checked, because a job a runner has already
		// taken is no longer in its queue while it is being processed.
		while (!dumpRunner.getParamQueue().isEmpty() || 
				!simulationRunner.getParamQueue().isEmpty() || 
				dumpRunner.isWorking() || simulationRunner.isWorking()) {
			try {
				log.info("Not all queues are empty - starting to sleep 10s...");
				Thread.sleep(10000);
				log.info("Sleeping done.");
			} catch (InterruptedException ex) {
				// An interrupt is only logged, and polling goes on until the condition clears.
				java.util.logging.Logger.getLogger(MinimalBatch.class.getName()).log(Level.SEVERE,
						null, ex);
			}
		}

		log.info("##########################################################");
		log.info("COLLECT RESULTS OF SIMULATIONS");
		log.info("##########################################################");

		StringBuilder output = new StringBuilder();
		// Receives the whole output tree and a pattern for lines with the clock-cycle count;
		// whatever it finds is collected in output and logged.
		GapResultFinder.getResults(outdir_file, "", output,
				".*number of clock cycles.*");	
		String results = output.toString();
		log.info(results);
	}

	/**
	 * Receives events from both runners. Only a ParametersActionEvent with command "dump created"
	 * causes work, which is copying the input and queuing the job for simulation. Every event then
	 * produces one log line, prefixed "#" for a dump, "-" for a finished simulation and "?" for
	 * anything else, with the duration divided by 1000 and shown in seconds when it is positive.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		try {
			log.info("An event of type " + e.getClass().getCanonicalName()
					+ " occured");
			if (e instanceof ParametersActionEvent
					&& e.getActionCommand().equals("dump created")) {
				Parameters params = ((ParametersActionEvent) e).getParameters();
				// The input is copied into the job's working directory before the job is queued,
				// so it is in place when the simulation runner picks the job up.
				params.dumpobject.copyInput(params.workingDirectory);
				simulationRunner.getParamQueue().add(params);
				synchronized (simulationRunner.getParamQueue()) {
					simulationRunner.getParamQueue().notify();
				}

			} else {
				log.info("Event is of type " + e.getClass().getCanonicalName()
						+ " and has Command " + e.getActionCommand()
						+ ". What shall I do?");
			}

			String time = new SimpleDateFormat("H:mm:ss:SSS")
					.format(new Date());
			String log_line = "";

			if (e instanceof ParametersActionEvent) {
				Parameters params = ((ParametersActionEvent) e).getParameters();
				if (e.getActionCommand().equals("simulation completed")) {
					log_line = log_line + "- " + time
							+ " Simulation finished for " + params.outdir
							+ " ";
				} else if (e.getActionCommand().equals("dump created")) {
					log_line = log_line + "# " + time
							+ " Dump has been generated: " + params.outdir + " ";
				} else {
					log_line = log_line
							+ "?"
							+ time
							+ " ParametersAction of unknown type has been received: "
							+ e.getActionCommand();
				}
				if (params.duration > 0)
					log_line = log_line + " - " + (params.duration / 1000)
							+ "s";
			} else {
				log_line = log_line + "? " + time
						+ " Action of unknown type has been received: "
						+ e.getActionCommand();
			}
			log.info(log_line);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
