/*
 * An ActionEvent that also carries a Parameters object, with two command strings meant for
 * ActionEmitter's per-command notification.
 */
package shared;

import java.awt.event.ActionEvent;

import garmelia.datastructures.Parameters;

public class ParametersActionEvent extends ActionEvent {

	public static final String COMMAND_DUMP_CREATED = "dump created";
	public static final String COMMAND_SIMULATION_COMPLETED = "simulation completed";
	private Parameters parameters = null;

	/**
	 * The Parameters reference is stored as given, null included.
	 */
	public ParametersActionEvent(Object source, int id, String command, Parameters param) {
		super(source, id, command);
		this.parameters = param;
	}

	/**
	 * @return the parameters
	 */
	public Parameters getParameters() {
		return parameters;
	}
	
}
