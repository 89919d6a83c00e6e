/*
 * Opens the StarterFrame before each test and picks, in its three combo boxes, the sample dumps
 * file, the sample reference file and Stepstep_JNIDLL_exp. Each test then presses one of the
 * frame's buttons and checks the frame that opens. Boxes are found by their first item, so the
 * picks depend on those defaults.
 */
package garmelia;

import static garmelia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import garmelia.lightweight.MinimalBatchFrame;

public class StarterFrameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void pickFiles() throws Exception {
		// The my- names differ from the boxes' defaults, so the picks below decide which files the
		// frames read.
		File dumps = sampleData(tmp.getRoot(), "my-dumps.yml", "my-reference.yml");
		StarterFrame.main(null);
		pick("mibench-tiny-dumps.yml", dumps.getPath());
		pick("complete-mibench-tiny-reference_dumps.yml", new File(tmp.getRoot(), "my-reference.yml").getPath());
		pick("Stepstep_JNIDLL", "Stepstep_JNIDLL_exp");
	}

	private static void pick(String firstItem, String value) {
		// A box is identified by its first item.
		JComboBox<?> box = find(JComboBox.class, c -> c.getItemAt(0).equals(firstItem));
		onEdt(() -> {
			box.setSelectedItem(value);
			return null;
		});
	}

	@After
	public void tearDown() {
		disposeAll();
	}

	@Test
	public void performAnalysisOpensTheAnalysisOnThePickedDumps() {
		// click does not wait, because the button opens the modal Select files dialog.
		click(byText(JButton.class, "Perform Analysis"));
		JDialog dialog = find(JDialog.class, d -> d.getTitle().equals("Select files"));
		assertEquals(2, onEdt(() -> find(JComboBox.class, c -> c.getTopLevelAncestor() == dialog).getItemCount()).intValue());
		click(find(JButton.class, b -> b.getTopLevelAncestor() == dialog && b.getText().equals("OK")));
		find(AnalysisFrame.class);
		// The chosen dump folder is shown with a trailing slash.
		find(JLabel.class, l -> l.getText().equals(new File(tmp.getRoot(), "benchmarks/default-mibench-netw-dijkstra/dump/").getPath() + "/"));
	}

	@Test
	public void runAsBatchOpensTheBatchWithTheReferenceDumpsSelected() {
		click(byText(JButton.class, "Run as Batch"));
		find(MinimalBatchFrame.class);
		// The batch frame's dump list is the one with two entries. Both reference dumps come up
		// selected, in list order.
		JList<?> dumps = find(JList.class, l -> l.getModel().getSize() == 2);
		assertEquals("[default-mibench-netw-dijkstra, default-mibench-offi-stringsearch]",
				onEdt(() -> dumps.getSelectedValuesList().toString()));
	}

	@Test
	public void findResultsShowsTheSscResultsOfThePickedReferenceDumps() {
		click(byText(JButton.class, "Find Results"));
		find(ResultFinderFrame.class);
		onEdt(() -> {
			find(JTabbedPane.class).setSelectedIndex(1);
			return null;
		});
		// Tab 1 shows the ssc results of the picked reference dumps.
		clickAndWait(find(JButton.class, b -> b.isShowing() && b.getText().equals("RUN")));
		String table = onEdt(() -> find(JTextArea.class).getText());
		assertTrue(table, table.startsWith("Benchmark;Configuration;Key;Value\n"
				+ "default-mibench-netw-dijkstra;default;sim_num_insn;601\n"
				+ "default-mibench-netw-dijkstra;default;sim_cycle;1342\n"
				+ "default-mibench-netw-dijkstra;default;sim_IPC;0,4478\n"));
		assertTrue(table, table.contains("default-mibench-offi-stringsearch;default;il1.miss_rate;0,0407\n"));
		// A header plus ten result rows across the two reference dumps.
		assertEquals(11, table.split("\n").length);
	}
}
