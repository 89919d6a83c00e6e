/*
 * Swing frame that rewrites instruction-stream files through a two-column translation table. The
 * folder field at the top drives update(), which fills the table field and the relocated-stream
 * field with paths derived from that folder whenever the field is typed in, confirmed or changes.
 * Pressing OK first loads the tab-separated table into two maps, one per direction. It then
 * translates the relocated stream with the second-to-first map and the original stream with the
 * first-to-second map, each into its own output file. Failures are only logged, and a table that
 * cannot be read stops the run before either stream is touched.
 */
package garmelia;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;

/**
 * GUI zum Übersetzen von Instruktionsströmen anhand einer
 * Übersetzungstabelle.
 */
public class ResultsTranslator extends javax.swing.JFrame {

	/**
	 * Errors during translation go only to this logger; the frame shows no message to the user.
	 */
	private Logger log = Logger.getLogger(ResultsTranslator.class);

	/**
	 * Builds and shows the frame on the event dispatch thread, as Swing requires for creating and
	 * showing components.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				ResultsTranslator inst = new ResultsTranslator();
				inst.setVisible(true);
			}
		});
	}

	/**
	 * folderTextField holds the results folder and feeds update(); transTextField, streamTextField
	 * and reStreamTextField hold the table path and the two stream files read by
	 * jButton1ActionPerformed.
	 */
	private JTextField folderTextField;
	private JButton jButton1;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JTextField reStreamTextField;
	private JTextField streamTextField;
	private JTextField transTextField;
	private JButton jButton2;

	public ResultsTranslator() {
		super();
		initComponents();
	}

	/**
	 * Creates the widgets, wires each listener to a private handler and lays out a label column
	 * beside a field column with the two buttons below; pack() then fixes the size, since the
	 * frame cannot be resized.
	 */
	private void initComponents() {
		folderTextField = new JTextField();
		jButton1 = new JButton();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		transTextField = new JTextField();
		reStreamTextField = new JTextField();
		streamTextField = new JTextField();
		jButton2 = new JButton();
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setTitle("StreamRelocator");
		setAlwaysOnTop(true);
		setResizable(false);
		// Default results folder; update() derives the other paths from whatever this field holds.
		folderTextField.setText("D:\\ssearch_16_64_BP_noair_4\\results");
		folderTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				folderTextFieldActionPerformed(evt);
			}
		});
		// Only caret moves reported through an input method trigger update(); composed-text
		// changes are ignored.
		folderTextField.addInputMethodListener(new InputMethodListener() {
			public void inputMethodTextChanged(InputMethodEvent evt) {
			}

			public void caretPositionChanged(InputMethodEvent evt) {
				folderTextFieldCaretPositionChanged(evt);
			}
		});
		// Any bound property change of the field also reruns update(), so the derived paths can
		// refresh without typing.
		folderTextField.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				folderTextFieldPropertyChange(evt);
			}
		});
		folderTextField.addKeyListener(new KeyAdapter() {
			// released: the key's character is then part of the text
			public void keyReleased(KeyEvent evt) {
				folderTextFieldKeyReleased(evt);
			}
		});
		// OK runs the translation, while Update below only recomputes the derived paths.
		jButton1.setText("OK");
		jButton1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});
		jLabel1.setText("Folder:");
		jLabel2.setText("Translation table:");
		jLabel3.setText("Original Stream:");
		jLabel4.setText("Relocated Stream:");
		jButton2.setText("Update");
		jButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButton2ActionPerformed(evt);
			}
		});
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The text fields prefer 609 pixels and may grow, and the OK button spans the full width
		// at 721.
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.LEADING).addGroup(
								layout.createSequentialGroup().addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.LEADING)
												.addComponent(jLabel1)
												.addComponent(jLabel2)
												.addComponent(jLabel3)
												.addComponent(jLabel4))
										.addGap(23, 23, 23).addGroup(
												layout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addComponent(
																transTextField,
																GroupLayout.DEFAULT_SIZE,
																609,
																Short.MAX_VALUE)
														.addComponent(
																folderTextField,
																GroupLayout.DEFAULT_SIZE,
																609,
																Short.MAX_VALUE)
														.addComponent(
																reStreamTextField,
																GroupLayout.DEFAULT_SIZE,
																609,
																Short.MAX_VALUE)
														.addComponent(
																streamTextField,
																GroupLayout.DEFAULT_SIZE,
																609,
																Short.MAX_VALUE))).addComponent(
								jButton1, GroupLayout.DEFAULT_SIZE,
								721, Short.MAX_VALUE).addComponent(jButton2))
						.addContainerGap()));
		// Each row pairs a label with the field on its baseline: folder, table, then
		// reStreamTextField as Original Stream and streamTextField as Relocated Stream, followed
		// by the two buttons.
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(folderTextField,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel1)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(transTextField,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel2)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(reStreamTextField,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel3)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(streamTextField,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel4)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addComponent(
						jButton1).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addComponent(
						jButton2).addContainerGap(
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		pack();
	}

	/**
	 * Übersetzt die Instruktionsströme anhand der Übersetzungstabelle und
	 * schreibt executed_instruction_translated.txt bzw. die Datei mit dem
	 * Suffix _translated heraus
	 */
	private void jButton1ActionPerformed(ActionEvent evt) {
		BufferedReader ttableReader = null;
		BufferedReader executedReader = null;
		BufferedWriter resultWriter = null;
		// The folder text is used here only to locate the table when the table field is empty.
		String dirname = folderTextField.getText();

		Hashtable<String, String> ttable = new Hashtable<String, String>();
		Hashtable<String, String> ttable_inv = new Hashtable<String, String>();
		try {
			// An explicit table field wins; otherwise a folder gives
			// folder/../translationtable.txt; otherwise the folder text itself is opened as the
			// table. Example: empty table field and folder D:\x\results give
			// D:\x\results/../translationtable.txt.
			File ttableFile = new File(dirname);
			if (transTextField.getText().length() > 0)
				ttableFile = new File(transTextField.getText());
			else if (ttableFile.isDirectory())
				ttableFile = new File(ttableFile.getAbsolutePath()
						+ "/../translationtable.txt");
			ttableReader = new BufferedReader(new FileReader(ttableFile));
			// Each line is split on tabs; a line 'A<tab>B' stores B->A in ttable and A->B in
			// ttable_inv. Extra columns are ignored, and a later duplicate key overwrites an
			// earlier one.
			while (ttableReader.ready()) {
				String line = ttableReader.readLine();
				String[] line_parts = line.split("\t");
				// Lines with no tab, including empty lines, are skipped.
				if (line_parts.length < 2)
					continue;
				ttable.put(line_parts[1], line_parts[0]);
				ttable_inv.put(line_parts[0], line_parts[1]);
			}
		} catch (FileNotFoundException ex) {
			// A missing or unreadable table ends the whole action here, so neither stream file is
			// written.
			log.error("Error while reading", ex);
			return;
		} catch (IOException ex) {
			log.error("Error while reading", ex);
			return;
		} finally {
			try {
				if (ttableReader != null)
					ttableReader.close();
			} catch (IOException ex) {
			}
		}

		try {
			// An empty relocated-stream field skips this step silently; a path that is not a
			// readable file only logs an error, and the original stream below is still processed.
			if (streamTextField.getText().length() > 0) {
				File executedFile = new File(streamTextField.getText());
				if (executedFile.isFile() && executedFile.canRead()) {
					// Output goes next to the input as executed_instruction_translated.txt;
					// FileWriter truncates any earlier result.
					File resultFile = new File(executedFile.getParentFile()
							.getAbsolutePath()
							+ "/executed_instruction_translated.txt");
					log.debug("Starting to process "
							+ executedFile.getAbsolutePath());
					executedReader = new BufferedReader(
							new FileReader(executedFile));
					resultWriter = new BufferedWriter(
							new FileWriter(resultFile));
					// Stream lines are split on single spaces and only the first two tokens are
					// kept. Example: with table line 'A<tab>B', input 'B 7 x' becomes 'A 7'.
					while (executedReader.ready()) {
						String line = executedReader.readLine();
						String[] line_parts = line.split(" ");
						if (line_parts.length < 2)
							continue;
						String translated = ttable.get(line_parts[0]);
						// Unknown instructions are logged and dropped, so the output can have
						// fewer lines than the input.
						if (translated == null) {
							log.error(line_parts[0] + " is not in the translation table");
							continue;
						}
						resultWriter.append(translated + " " + line_parts[1]
								+ "\n");
					}
					log.debug("Finished processing.");
				} else {
					log.error("Datei kann nicht geöffnet werden oder ähnliches...");
				}
			}

		} catch (FileNotFoundException ex) {
			log.error("Error while reading", ex);
		} catch (IOException ex) {
			log.error("Error while reading", ex);
		} finally {
			try {
				if (ttableReader != null)
					ttableReader.close();
			} catch (IOException ex) {
			}
			try {
				if (executedReader != null)
					executedReader.close();
			} catch (IOException ex) {
			}
			try {
				if (resultWriter != null)
					resultWriter.close();
			} catch (IOException ex) {
			}
		}

		try {
			// Same procedure for the original stream, but in the opposite direction through
			// ttable_inv, so with the table line above 'A 7' becomes 'B 7'.
			if (reStreamTextField.getText().length() > 0) {
				File executedFile = new File(reStreamTextField.getText());
				if (executedFile.isFile() && executedFile.canRead()) {
					// The suffix is appended to the full file name, so /r/stream.txt becomes
					// /r/stream.txt_translated.
					File resultFile = new File(executedFile.getAbsoluteFile()
							+ "_translated");
					log.debug("Starting to process "
							+ executedFile.getAbsolutePath());
					executedReader = new BufferedReader(
							new FileReader(executedFile));
					resultWriter = new BufferedWriter(
							new FileWriter(resultFile));
					while (executedReader.ready()) {
						String line = executedReader.readLine();
						String[] line_parts = line.split(" ");
						if (line_parts.length < 2)
							continue;
						String translated = ttable_inv.get(line_parts[0]);
						if (translated == null) {
							log.error(line_parts[0] + " is not in the translation table");
							continue;
						}
						resultWriter.append(translated + " " + line_parts[1]
								+ "\n");
					}
					log.debug("Finished processing.");
				} else {
					log.error("Datei kann nicht geöffnet werden oder ähnliches...");
				}
			}

		} catch (FileNotFoundException ex) {
			log.error("Error while reading", ex);
		} catch (IOException ex) {
			log.error("Error while reading", ex);
		} finally {
			try {
				if (ttableReader != null)
					ttableReader.close();
			} catch (IOException ex) {
			}
			try {
				if (executedReader != null)
					executedReader.close();
			} catch (IOException ex) {
			}
			try {
				if (resultWriter != null)
					resultWriter.close();
			} catch (IOException ex) {
			}
		}

	}

	/**
	 * This and the next four handlers all just call update(), so key release, Enter, input-method
	 * caret moves, property changes of the folder field and the Update button all recompute the
	 * derived paths.
	 */
	private void folderTextFieldKeyReleased(KeyEvent evt) {
		update();
	}

	private void folderTextFieldActionPerformed(ActionEvent evt) {
		update();
	}

	private void folderTextFieldCaretPositionChanged(InputMethodEvent evt) {
		update();

	}

	private void folderTextFieldPropertyChange(PropertyChangeEvent evt) {
		update();

	}

	private void jButton2ActionPerformed(ActionEvent evt) {
		update();

	}

	/**
	 * Aktualisiert die TextFields mit den erwarteten Dateinamen in dem Ordner,
	 * der im obersten TextField angegeben ist.
	 */
	private void update() {
		// A directory yields folder/executed_instruction.txt as relocated stream and
		// folder/../translationtable.txt as table; the '..' stays in the text because
		// getAbsolutePath does not resolve it.
		File datei = new File(folderTextField.getText());
		if (datei.isDirectory()) {
			streamTextField.setText(new File(datei.getAbsolutePath()
					+ "/executed_instruction.txt").getAbsolutePath());
			transTextField.setText(new File(datei.getAbsolutePath()
					+ "/../translationtable.txt").getAbsolutePath());
		} else {
			// Any other folder text clears both fields, discarding a table path typed by hand; the
			// original-stream field is never changed here.
			streamTextField.setText("");
			transTextField.setText("");
		}

	}

}
