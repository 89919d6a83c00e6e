/*
 * Opens one AnalysisFrame on the dijkstra sample dump for the whole class and drives it as a user
 * does: the function lists, the graph panel and its slider, the Dump and Go! buttons, the
 * manual-range tab and the Program menu. The frame, the counts seen in the FilesDialog and the
 * sample data are static and shared by every test. Tests therefore put back what others rely on,
 * such as switching to the first tab again or clicking disassemble twice. The graph and image
 * files are read from NATIVE_OUT.
 */
package garmelia;

import static garmelia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import garmelia.nativeinterface.Function;

public class AnalysisFrameTest {

	/**
	 * Shared by all tests of the class: the sample dumps stay in place until the class ends.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static AnalysisFrame frame;
	/**
	 * Item counts of the dialog's dump box before and after typing the filter, recorded by
	 * chooseDump at class start for the first test.
	 */
	private static int dumpsListed, dumpsAfterFilter;
	/**
	 * TMPDIR if it is set and not empty, else /tmp, plus stepstep_ and this JVM's pid; for pid
	 * 4242 with no TMPDIR this is /tmp/stepstep_4242.
	 */
	private static final File NATIVE_OUT = new File(System.getenv("TMPDIR") != null && !System.getenv("TMPDIR").isEmpty()
			? System.getenv("TMPDIR") : "/tmp", "stepstep_" + ProcessHandle.current().pid());

	@BeforeClass
	public static void openOnDijkstra() throws Exception {
		File dumps = sampleData(tmp.getRoot(), "dumps.yml", "reference.yml");
		// invokeLater returns at once. chooseDump then waits for the Select files dialog and
		// answers it, and only after that is the frame looked up.
		SwingUtilities.invokeLater(() -> new AnalysisFrame("Stepstep_JNIDLL", dumps.getPath(),
				new File(tmp.getRoot(), "reference.yml").getPath()).setVisible(true));
		chooseDump("dijk");
		frame = find(AnalysisFrame.class);
	}

	/** Narrows the list of the FilesDialog by the filter and takes the dump. */
	private static void chooseDump(String filter) {
		JDialog dialog = find(JDialog.class, d -> d.getTitle().equals("Select files"));
		JComboBox<?> dumps = find(JComboBox.class, c -> c.getTopLevelAncestor() == dialog);
		dumpsListed = onEdt(() -> dumps.getItemCount());
		// The filter is typed as key events rather than set. With "dijk" the two listed dumps
		// narrow to one.
		type(find(JTextField.class, f -> f.getTopLevelAncestor() == dialog && f.isEditable()), filter);
		dumpsAfterFilter = onEdt(() -> dumps.getItemCount());
		// click does not wait, so a modal dialog cannot hold the test thread while OK is handled.
		click(find(JButton.class, b -> b.getTopLevelAncestor() == dialog && b.getText().equals("OK")));
	}

	@AfterClass
	public static void close() {
		disposeAll();
	}

	private static JList<?> list(int index) {
		// Index 0 is the list of all functions and index 1 the top list, in component-tree order.
		return onEdt(() -> all(JList.class, l -> l.getTopLevelAncestor() == frame).get(index));
	}

	private static String shownText() {
		return onEdt(() -> find(JTextArea.class, t -> t.getTopLevelAncestor() == frame).getText());
	}

	/** Opens the Program menu and gives its item. */
	private static JMenuItem menuItem(String text) {
		// Waits for the menu click so the item is showing when byText searches for it.
		clickAndWait(byText(JMenu.class, "Program"));
		return byText(JMenuItem.class, text);
	}

	@Test
	public void filesDialogFilterNarrowsTheDumpsAndOkLoadsTheChosenOne() {
		// These values were recorded by openOnDijkstra's chooseDump. The label ending in the
		// dijkstra dump folder shows that OK loaded it.
		assertEquals(2, dumpsListed);
		assertEquals(1, dumpsAfterFilter);
		assertTrue(onEdt(() -> all(JLabel.class, l -> l.getText().endsWith("default-mibench-netw-dijkstra/dump/")).size()) == 1);
	}

	@Test
	public void bothFunctionListsAreFilledFromTheDump() {
		DefaultListModel<?> functions = (DefaultListModel<?>) list(0).getModel();
		// Six functions. Function #1 has 264 executions over 20 words, and 264/20 gives 13 in
		// integer division.
		assertEquals(6, functions.size());
		assertEquals("Function #1 400100 => 400198 [264/20 = 13 exe/ins]", functions.get(1).toString());
		assertEquals("Function #4 400400 => 400428 [0/6 = 0 exe/ins]", functions.get(4).toString());
		DefaultListModel<?> top = (DefaultListModel<?>) list(1).getModel();
		assertEquals(1, top.size());
		assertEquals(1, ((Function) top.get(0)).id);
	}

	@Test
	public void aClickOnAFunctionShowsItsGraphScaledBySlider() throws Exception {
		// Selecting function 2 writes and shows the graph of 400200 to 400238.
		onEdt(() -> {
			list(0).setSelectedIndex(2);
			return null;
		});
		String dot = read(new File(NATIVE_OUT, "cfg_400200_400238_dis.dot"));
		assertTrue(dot, dot.contains("\"400200\" -> \"400208\" [label=\"18\"];"));
		assertTrue(new File(NATIVE_OUT, "cfg_400200_400238_dis.dot.jpg").isFile());
		// Icon width at the slider's starting value, which the check below treats as 7 of 10.
		int width70 = onEdt(() -> frame.imagePanelNormal.getIcon().getIconWidth());
		assertTrue(onEdt(() -> frame.imagePanelMini.getIcon().getIconWidth()) > 0);

		JSlider slider = find(JSlider.class);
		onEdt(() -> {
			slider.setValue(10);
			return null;
		});
		int width100 = onEdt(() -> frame.imagePanelNormal.getIcon().getIconWidth());
		// At value 10 the width should be 10/7 of the first, within 2 pixels; for example, 350
		// pixels becomes 500.
		assertEquals(width70 * 10 / 7.0, width100, 2);

		// The _dis graphs exist, so disassemble starts on. The first click writes the graph
		// without _dis, and the second click restores the box for later tests.
		JCheckBox disassemble = byText(JCheckBox.class, "disassemble");
		clickAndWait(disassemble);
		assertTrue(new File(NATIVE_OUT, "cfg_400200_400238.dot.jpg").isFile());
		clickAndWait(disassemble);
	}

	@Test
	public void dumpShowsTheTextOfTheFunction() {
		onEdt(() -> {
			list(0).setSelectedIndex(3);
			return null;
		});
		// Function 3 spans 400300 to 400338: 0x38/8 = 7, plus one gives 8 words, and with the
		// header that makes 9 lines.
		clickAndWait(byText(JButton.class, "Dump"));
		String text = shownText();
		assertTrue(text, text.startsWith("address  word      executions\n400300 "));
		assertEquals(9, text.split("\n").length);
		assertTrue(text, text.contains("\n400338 ") && text.trim().endsWith(" 18"));
	}

	@Test
	public void goSelectsTheFunctionOfTheAddressOrSaysThereIsNone() {
		// The address field is the frame's text field inside a toolbar.
		JTextField address = find(JTextField.class, f -> f.getTopLevelAncestor() == frame && f.getParent() instanceof JToolBar);
		setText(address, "400210");
		clickAndWait(byText(JButton.class, "Go!"));
		assertEquals(2, onEdt(() -> ((Function) list(0).getSelectedValue()).id).intValue());

		setText(address, "400600");
		// click rather than clickAndWait, because Go! on an unknown address opens a modal message
		// that would block invokeAndWait.
		click(byText(JButton.class, "Go!"));
		JOptionPane message = find(JOptionPane.class,
				p -> p.getMessage().equals("No function was found for 400600; maybe [5;0] can help."));
		onEdt(() -> {
			SwingUtilities.getWindowAncestor(message).dispose();
			return null;
		});
	}

	@Test
	public void manualTabGraphsTheRange() throws Exception {
		// Tab 1 holds the manual range. Its two text fields share the Graph button's panel, start
		// first and end second.
		onEdt(() -> {
			find(JTabbedPane.class).setSelectedIndex(1);
			return null;
		});
		JButton graph = find(JButton.class, b -> b.isShowing() && b.getText().equals("Graph"));
		List<JTextField> range = onEdt(() -> all(JTextField.class, f -> f.getParent() == graph.getParent()));
		setText(range.get(0), "400300");
		setText(range.get(1), "400338");
		clickAndWait(graph);
		String dot = read(new File(NATIVE_OUT, "cfg_400300_400338_dis.dot"));
		assertTrue(dot, dot.contains("\"400330\" -> \"400338\" [label=\"18\"]"));
		// Goes back to tab 0 so that later searches for showing components see the first tab.
		onEdt(() -> {
			find(JTabbedPane.class).setSelectedIndex(0);
			return null;
		});
	}

	@Test
	public void performAnalysisShowsTheReport() {
		clickAndWait(menuItem("Perform Analysis"));
		String text = shownText();
		// Unlike the list's integer ratio, the report gives 264/20 as 13.2.
		assertTrue(text, text.startsWith("Analysis of default-mibench-netw-dijkstra.hex: 60 words, 601 executed instructions, 6 functions\n"));
		assertTrue(text, text.contains("Function #1 400100 => 400198: 264 executions, 20 words, 13.2 exe/ins\n"));
	}

	@Test
	public void buildAllGraphsWritesAPictureForEachFunction() {
		// The pictures are deleted first, so their presence afterwards proves they were rebuilt.
		for (String range : new String[] { "400000_400068", "400100_400198", "400200_400238", "400300_400338", "400400_400428", "400500_400518" }) {
			new File(NATIVE_OUT, "cfg_" + range + "_dis.dot.jpg").delete();
		}
		clickAndWait(menuItem("Build all Graphs"));
		for (String range : new String[] { "400000_400068", "400100_400198", "400200_400238", "400300_400338", "400400_400428", "400500_400518" }) {
			assertTrue(range, new File(NATIVE_OUT, "cfg_" + range + "_dis.dot.jpg").length() > 0);
		}
	}

	@Test
	public void buildTopQuarterGraphsWritesThePictureOfTheHeaviestFunction() {
		// Only the heaviest function's picture is rebuilt; the other deleted picture must stay
		// absent.
		File heaviest = new File(NATIVE_OUT, "cfg_400100_400198_dis.dot.jpg");
		File other = new File(NATIVE_OUT, "cfg_400000_400068_dis.dot.jpg");
		heaviest.delete();
		other.delete();
		clickAndWait(menuItem("Build top-quarter Graphs"));
		assertTrue(heaviest.length() > 0);
		assertTrue(!other.exists());
	}

	@Test
	public void writeMemoryImageWritesTheImageIntoTheDumpFolder() throws Exception {
		// The menu item opens the modal Select files dialog. With an empty filter, chooseDump
		// keeps both dumps and OK takes the one selected.
		click(menuItem("Write Memory-image"));
		chooseDump("");
		File image = new File(tmp.getRoot(), "benchmarks/default-mibench-netw-dijkstra/dump/memory.img");
		waitFor(() -> image.length() > 0, 10000);
		String text = read(image);
		String[] lines = text.split("\n");
		assertEquals((0x400518 - 0x400000) / 8 + 1, lines.length);
		assertTrue(lines[0], lines[0].startsWith("400000: "));
		assertEquals("400070: 00000000", lines[14]);
		assertTrue(lines[lines.length - 1], lines[lines.length - 1].startsWith("400518: "));
	}
}
