/*
 * Runs SIM_EXE on one fixed example dump four times in a row, once with each switch in
 * PARAM_ARRAY, and waits for each process to end before starting the next.
 */
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Test Startup Class which runs several Simulator instances with a specified
 * parameter.
 * 
 */
public class TestLauncher {

	public static final String PARAM_DEFAULT = "";
	public static final String PARAM_LOOP = "/l";
	public static final String PARAM_PRED = "/p";
	public static final String PARAM_PREDLOOP = "/pl";
	public static final String[] PARAM_ARRAY = { PARAM_DEFAULT, PARAM_LOOP,
			PARAM_PRED, PARAM_PREDLOOP };
	public static final String SIM_EXE = "D:/svn/Batch-Simulator/loop_pex/SimALU/Debug/SimAlu.exe";

	public static void main(String[] args) {
		String dump = "\"D:\\svn\\Stepstep_Console\\examples\\mmul\"";

		for (String param : PARAM_ARRAY) {
			// With PARAM_DEFAULT the command ends in a space, so the simulator gets no switch.
			String cmd = SIM_EXE + " " + dump + " " + param;
			Process p = null;
			try {
				System.out.println("Next version: " + cmd);
				p = Runtime.getRuntime().exec(cmd);
				System.out.print(param + "Now it is running... ");
				p.waitFor();
				System.out.println("Finished.");
			} catch (IOException ex) {
				Logger.getLogger(TestLauncher.class.getName()).log(
						Level.SEVERE, null, ex);
			} catch (InterruptedException ex) {
				Logger.getLogger(TestLauncher.class.getName()).log(
						Level.SEVERE, null, ex);
			} finally {
				if (p != null) {
					p.destroy();
				}
			}
		}
	}
}
