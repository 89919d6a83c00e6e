/*
 * Drives ResultsTranslator through its main: a results folder is set, Update fills the file fields
 * from it, and OK translates the listed files with a two-column address table. Each test builds
 * its own run folder holding the executed-instruction file and a table, either beside that folder
 * or elsewhere.
 */
package garmelia;

import static garmelia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResultsTranslatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		disposeAll();
	}

	@Test
	public void updateFillsTheFilesAndOkTranslatesBothStreams() throws Exception {
		File results = tmp.newFolder("run", "results");
		// The table maps 400000 to 500000 and 400008 to 500100. executed_instruction.txt is
		// translated from the right column to the left, and the extra file from left to right.
		write(new File(results, "../translationtable.txt"), "400000\t500000\n400008\t500100\n");
		write(new File(results, "executed_instruction.txt"), "500000 3\n500100 1\n");
		File relocated = new File(results, "relocated.txt");
		write(relocated, "400008 5\n");

		ResultsTranslator.main(null);
		JTextField folder = find(JTextField.class, f -> f.getText().equals("D:\\ssearch_16_64_BP_noair_4\\results"));
		setText(folder, results.getAbsolutePath());
		clickAndWait(byText(JButton.class, "Update"));

		// After Update, one field is left empty for an extra file to translate.
		List<JTextField> fields = onEdt(() -> all(JTextField.class, f -> f.getText().isEmpty()));
		assertEquals(1, fields.size());
		setText(fields.get(0), relocated.getAbsolutePath());
		// Update filled one field with the folder's executed_instruction.txt.
		assertEquals(1, onEdt(() -> all(JTextField.class,
				f -> f.getText().equals(new File(results, "executed_instruction.txt").getAbsolutePath())).size())
				.intValue());
		clickAndWait(byText(JButton.class, "OK"));

		// The two outputs are named differently: _translated before .txt for the default file, and
		// appended after the name for the extra file.
		assertEquals("400000 3\n400008 1\n", read(new File(results, "executed_instruction_translated.txt")));
		assertEquals("500100 5\n", read(new File(results, "relocated.txt_translated")));
	}

	@Test
	public void okTranslatesWithTheTableInItsFieldAndWritesNothingWithoutATable() throws Exception {
		File results = tmp.newFolder("run", "results");
		File executed = new File(results, "executed_instruction.txt");
		write(executed, "500000 3\n");
		// The table lies outside the run folder, so Update does not find it in results/..
		File table = new File(tmp.getRoot(), "other/translationtable.txt");
		write(table, "400000\t500000\n");

		ResultsTranslator.main(null);
		setText(find(JTextField.class, f -> f.getText().startsWith("D:\\")), results.getAbsolutePath());
		clickAndWait(byText(JButton.class, "Update"));
		clickAndWait(byText(JButton.class, "OK"));
		// Without a table, nothing is written.
		assertFalse(new File(results, "executed_instruction_translated.txt").exists());

		// The table field already ends in translationtable.txt and is pointed at the real table.
		setText(find(JTextField.class, f -> f.getText().endsWith("translationtable.txt")), table.getAbsolutePath());
		clickAndWait(byText(JButton.class, "OK"));
		assertEquals("400000 3\n", read(new File(results, "executed_instruction_translated.txt")));
	}
}
