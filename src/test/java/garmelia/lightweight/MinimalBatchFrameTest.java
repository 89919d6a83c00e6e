/*
 * Opens a MinimalBatchFrame on the Swing event thread over the sample dump list and drives it
 * through its widgets. One test selects a dump and two array sizes, presses RUN, reads the log
 * until both simulations finish, then presses FIND RESULTS. Others filter the dump list by typed
 * text, press RUN with nothing selected, and give a target folder that can't be made. disposeAll
 * runs after each test.
 */
package garmelia.lightweight;

import static garmelia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MinimalBatchFrameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MinimalBatchFrame frame;

	@Before
	public void open() throws Exception {
		File dumps = sampleData(tmp.getRoot(), "dumps.yml", "reference.yml");
		// The frame is built and shown on the event thread; find then looks it up.
		SwingUtilities.invokeLater(() -> new MinimalBatchFrame("Stepstep_JNIDLL", dumps.getPath(),
				new File(tmp.getRoot(), "reference.yml").getPath()).setVisible(true));
		frame = find(MinimalBatchFrame.class);
	}

	@After
	public void tearDown() {
		disposeAll();
	}

	private JTextField targetDir() {
		// The target folder field is told apart from the other text fields by its preset text.
		return find(JTextField.class, f -> f.getText().startsWith("c:\\dumps-"));
	}

	private JList<?> list(String firstItem) {
		// The dump list and the dimension list are told apart by their first entry.
		return find(JList.class, l -> l.getModel().getSize() > 0 && l.getModel().getElementAt(0).toString().equals(firstItem));
	}

	@Test
	public void runCreatesTheDumpAndSimulatesEachDimensionThenFindResultsShowsThem() throws Exception {
		File out = new File(tmp.getRoot(), "out");
		setText(targetDir(), out.getPath());
		JList<?> dumps = list("default-mibench-netw-dijkstra");
		JList<?> dimensions = list("(4,4,1)");
		onEdt(() -> {
			dumps.setSelectedIndex(0);
			ListModel<?> model = dimensions.getModel();
			List<Integer> chosen = new ArrayList<Integer>();
			// The two sizes are looked up by their text rather than by fixed positions, and
			// selected in model order.
			for (int i = 0; i < model.getSize(); i++) {
				String d = model.getElementAt(i).toString();
				if (d.equals("(4,4,1)") || d.equals("(16,16,16)")) {
					chosen.add(i);
				}
			}
			dimensions.setSelectedIndices(new int[] { chosen.get(0), chosen.get(1) });
			return null;
		});
		clickAndWait(byText(JButton.class, "RUN"));

		JTextArea log = find(JTextArea.class);
		// Splitting on the marker gives 3 pieces when it occurs twice, once per chosen dimension.
		String text = waitFor(() -> {
			String t = onEdt(() -> log.getText());
			return t.split("Simulation finished for ").length == 3 ? t : null;
		}, 90000);
		// The dump folder is the out folder plus the dump name with the _LO_BP suffix and a
		// trailing separator.
		String dumpDir = out.getAbsolutePath() + File.separator + "default-mibench-netw-dijkstra_LO_BP" + File.separator;
		assertTrue(text, text.contains(" Dump has been generated: " + dumpDir + " "));
		assertTrue(text, text.contains(" Simulation finished for " + dumpDir + " "));
		assertTrue(text, text.contains(" MULTILAYER"));
		assertTrue(new File(dumpDir, "input.dat").isFile());
		// Exactly one settings_*.jpg is left in the out folder.
		assertEquals(1, out.list((d, n) -> n.startsWith("settings_") && n.endsWith(".jpg")).length);

		clickAndWait(byText(JButton.class, "FIND RESULTS"));
		String results = onEdt(() -> log.getText());
		// The cache column reads 008kb because 8 × 128 × 1 × 8 b = 8192 b = 8 kb.
		assertTrue(results, results.contains(";4;4;1;24;008kb = 8*128*1*8b;default-mibench-netw-dijkstra;0;0;loop_pred;number of clock cycles;"));
		assertTrue(results, results.contains(";16;16;16;24;008kb = 8*128*1*8b;default-mibench-netw-dijkstra;0;0;loop_pred;number of clock cycles;"));
		// Three lines in all: the two rows above and one more.
		assertEquals(3, results.split("\n").length);
	}

	@Test
	public void theFilterNarrowsTheDumpList() {
		JList<?> dumps = list("default-mibench-netw-dijkstra");
		// The filter field is the one that starts empty; typing "string" keeps only stringsearch.
		type(find(JTextField.class, f -> f.getText().isEmpty()), "string");
		assertEquals(1, onEdt(() -> dumps.getModel().getSize()).intValue());
		assertEquals("default-mibench-offi-stringsearch", onEdt(() -> dumps.getModel().getElementAt(0).toString()));
	}

	@Test
	public void runWithNoDumpSelectedLeavesTheControlsEnabled() {
		setText(targetDir(), new File(tmp.getRoot(), "out").getPath());
		JList<?> dumps = list("default-mibench-netw-dijkstra");
		onEdt(() -> {
			dumps.clearSelection();
			return null;
		});
		clickAndWait(byText(JButton.class, "RUN"));
		// With nothing selected, RUN returns with the button and the dump list still enabled.
		assertTrue(onEdt(() -> byText(JButton.class, "RUN").isEnabled() && dumps.isEnabled()));
	}

	@Test
	public void aTargetDirThatCantBeMadeIsReported() throws Exception {
		// A plain file named blocker sits where a parent directory is needed, so blocker/sub can't
		// be a directory.
		File blocker = tmp.newFile("blocker");
		setText(targetDir(), blocker.getPath() + File.separator + "sub");
		// A plain click this time: a message dialog opens, is found by its exact text and its
		// window disposed.
		click(byText(JButton.class, "RUN"));
		JOptionPane message = find(JOptionPane.class,
				p -> p.getMessage().equals(blocker.getPath() + File.separator + "sub is not a directory!"));
		onEdt(() -> {
			SwingUtilities.getWindowAncestor(message).dispose();
			return null;
		});
		// Once the message is gone, RUN is enabled again.
		assertTrue(onEdt(() -> byText(JButton.class, "RUN").isEnabled()));
	}
}
