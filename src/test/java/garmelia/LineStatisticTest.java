/*
 * Runs LineStatistic on a folder holding a three-entry FlushLog.txt and checks its table, which
 * counts entries per line: in total, inside loops and elsewhere.
 */
package garmelia;

import static garmelia.TestSupport.*;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LineStatisticTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		disposeAll();
	}

	@Test
	public void countsTheFlushLogOfAFolderPerLineInLoopsAndElse() throws Exception {
		File folder = tmp.newFolder("results_loop_pred");
		write(new File(folder, "FlushLog.txt"), "cycle\tpc\tloop\tline\n"
				+ "1\t400000\t0\t3\n2\t400008\t1\t3\n3\t400010\t1\t7\n");
		LineStatistic.main(null);
		setText(find(JTextField.class), folder.getAbsolutePath());
		clickAndWait(byText(JButton.class, "OK"));

		String result = onEdt(() -> find(JTextArea.class).getText());
		assertTrue(result, result.startsWith("Line\tLine\tLine in Loop\tLine else\n0\t0\t0\t0\n"));
		assertTrue(result, result.contains("\n3\t2\t1\t1\n"));
		assertTrue(result, result.contains("\n7\t1\t1\t0\n"));
		// Lines with no entries still get a row of zeros, from 0 up to at least 54.
		assertTrue(result, result.contains("\n54\t0\t0\t0\n"));
	}
}
