/*
 * Points the ResultFinderFrame's results tab at a folder with two result trees, filters by the
 * prefix dijkstra and the key at index 5, and checks that exactly one semicolon-separated row
 * comes back.
 */
package garmelia;

import static garmelia.TestSupport.*;
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResultFinderFrameTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		disposeAll();
	}

	@Test
	public void gapTabShowsTheResultsOfThePrefixFilteredByKey() throws Exception {
		File dumps = tmp.newFolder("dumps");
		String results = "number of executed instructions: 601\nnumber of clock cycles: 238\ninstruction per clock cycle IPC: 2.5252\n";
		// The folder name is split into Lines, Columns, Layers, Memory_Latency and the cache field
		// 8*128*1*8b, and its last part loop_pred becomes the Configuration.
		write(new File(dumps, "dijkstra_LO_BP/results_16_16_16_24_8_128_1_loop_pred/results.txt"), results);
		write(new File(dumps, "ssearch_LO_BP/results_16_16_16_24_8_128_1_loop_pred/results.txt"), results);

		new ResultFinderFrame().setVisible(true);
		JTextField dir = find(JTextField.class, f -> f.getText().equals("c:\\dumps"));
		setText(dir, dumps.getAbsolutePath());
		// The prefix field is the one that starts empty; only dijkstra's tree matches it.
		setText(find(JTextField.class, f -> f.getText().isEmpty()), "dijkstra");
		onEdt(() -> {
			// Index 5 picks the IPC key, and its value is shown with a comma as the decimal mark.
			find(JComboBox.class).setSelectedIndex(5);
			return null;
		});
		clickAndWait(find(JButton.class, b -> b.getText().equals("RUN") && b.isShowing()));

		assertEquals("Compile_Params;Lines;Columns;Layers;Memory_Latency;ICache;Benchmark;PEX_ONE;PEX_TWO;Configuration;Key;Value\n"
				+ ";16;16;16;24;008kb = 8*128*1*8b;dijkstra;0;0;loop_pred;instruction per clock cycle IPC;2,5252\n",
				onEdt(() -> find(JTextArea.class).getText()));
	}
}
