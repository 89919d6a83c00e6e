/*
 * Starts the mains of FilesDialog, ResultFinderFrame and MinimalBatchFrame in a child JVM through
 * Driver, which picks one by its first argument and prints what the test checks. run lays out the
 * work folder first: the sample benchmarks, plus the dumps and reference files under their plain
 * names and again with the dse-kiwi3- prefix.
 */
package garmelia;

import static garmelia.TestSupport.*;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import garmelia.lightweight.MinimalBatchFrame;

/**
 * The frames started by their own mains, in a child JVM working in a folder with the
 * sample dumps under the names these mains read.
 */
public class FrameMainsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String run(String scenario) throws Exception {
		File dir = tmp.newFolder("work");
		sampleData(dir, "mibench-tiny-dumps.yml", "complete-mibench-tiny-reference_dumps.yml");
		for (String name : new String[] { "mibench-tiny-dumps.yml", "complete-mibench-tiny-reference_dumps.yml" }) {
			// The same two files again under the dse-kiwi3- prefix.
			write(new File(dir, "dse-kiwi3-" + name), read(new File(dir, name)));
		}
		return runMain(dir, "garmelia.FrameMainsTest$Driver", 60, scenario);
	}

	@Test
	public void filesDialogMainListsTheDefaultDumps() throws Exception {
		String out = run("files");
		assertTrue(out, out.contains("DUMPS 2"));
	}

	@Test
	public void resultFinderFrameMainShowsTheSscResultsOfTheDefaultReferenceDumps() throws Exception {
		String out = run("ssc");
		assertTrue(out, out.contains("TABLE Benchmark;Configuration;Key;Value\ndefault-mibench-netw-dijkstra;default;sim_num_insn;601\n"));
	}

	@Test
	public void closingTheMinimalBatchFrameShutsBothRunnersDown() throws Exception {
		String out = run("close");
		// Closing the window must drain and shut down both runners; their finish lines show empty
		// queues and shutdown true.
		assertTrue(out, out.contains("SimulationRunner finished. (Elements in Queue: 0, shutdown: true)"));
		assertTrue(out, out.contains("DumpRunner finished. (Elements in Queue: 0, shutdown: true)"));
		assertTrue(out, out.contains("SHUT DOWN DONE."));
	}

	public static class Driver {
		public static void main(String[] args) throws Exception {
			if (args[0].equals("files")) {
				FilesDialog.main(null);
				System.out.println("DUMPS " + onEdt(() -> find(JComboBox.class).getItemCount()));
			} else if (args[0].equals("ssc")) {
				ResultFinderFrame.main(null);
				onEdt(() -> {
					find(JTabbedPane.class).setSelectedIndex(1);
					return null;
				});
				// Tab 1 shows the ssc results, and RUN fills the text area with them.
				clickAndWait(find(JButton.class, b -> b.isShowing() && b.getText().equals("RUN")));
				System.out.println("TABLE " + onEdt(() -> find(JTextArea.class).getText()));
			} else {
				MinimalBatchFrame.main(null);
				MinimalBatchFrame frame = find(MinimalBatchFrame.class);
				// Gives the frame half a second before it is closed.
				Thread.sleep(500);
				onEdt(() -> {
					// Sends the same closing event as the window's close button, which should shut
					// both runners down.
					frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
					return null;
				});
			}
			// Ends the child JVM whatever windows are still open.
			System.exit(0);
		}
	}
}
