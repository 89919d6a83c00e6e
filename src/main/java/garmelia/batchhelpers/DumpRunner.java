package garmelia.batchhelpers;

import org.apache.log4j.Logger;

import shared.AbstractRunner;
import shared.ParametersActionEvent;

import garmelia.datastructures.Parameters;
import garmelia.nativeinterface.Program;

/**
 * Erzeugt die Dumps der Parameters in seiner Queue und meldet jeden fertigen Dump.
 */
public class DumpRunner extends AbstractRunner {

	private Logger log = Logger.getLogger(DumpRunner.class);
	// der Runner, der die Dumps simuliert; die Listener reichen sie ihm weiter
	private SimulationRunner simulationRunner;

	public DumpRunner(SimulationRunner simulationRunner) {
		this.simulationRunner = simulationRunner;
	}

	@Override
	protected void process(Parameters params) {
		// der komprimierte Stream wird genommen, wenn es ihn gibt (wie in Program.doInit)
		String stream = params.stream;
		boolean compressed = false;
		if (params.dumpobject != null && params.dumpobject.getStreamfile_compressed().length() > 0) {
			stream = params.dumpobject.getStreamfile_compressed();
			compressed = true;
		}
		log.info("Creating dump " + params.outdir);
		long start = System.currentTimeMillis();
		Program.doEverything(params.dump, stream, compressed, params.pexV2,
				params.maxJumpLength, params.maxLoopJumpLength, params.bpred, params.outdir,
				params.statistics, params.removeFalseDdeps, params.reschedule_single_blocks,
				params.doInline, params.function_inline_parameters,
				params.doBlockshift, params.blockshifting_parameters);
		params.duration = System.currentTimeMillis() - start;

		notifyListeners(new ParametersActionEvent(this, 0,
				ParametersActionEvent.COMMAND_DUMP_CREATED, params),
				ParametersActionEvent.COMMAND_DUMP_CREATED);
	}
}
