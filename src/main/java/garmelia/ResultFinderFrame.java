/*
 * Runs two kinds of result search from a tabbed window and shows their text output in one shared
 * text area. The GAP tab passes a directory, a file-name prefix and a key-filter pattern to
 * GapResultFinder.getResults. The SSC tab walks the repository's reference dump basenames,
 * resolves each one to a Benchmark, and passes the parent of its dump directory to
 * SscResultFinder.findResults. Each handler collects output in a fresh StringBuilder and then
 * replaces the whole text area, so every run discards the previous result.
 */
package garmelia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

import garmelia.benchmarks.Benchmark;
import garmelia.benchmarks.BenchmarkRepository;
import garmelia.resultfinders.GapResultFinder;
import garmelia.resultfinders.SscResultFinder;

public class ResultFinderFrame extends JFrame {

    /** Creates new form ResultFinderFrame */
    public ResultFinderFrame() {
	// The platform look and feel is set before any component is created so the components pick it
	// up; on failure the error is printed and the default look and feel stays.
	try {
	    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	} catch (Exception e) {
	    System.out.println("Error setting native LAF: " + e);
	}
	this.initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

	this.jScrollPane1 = new JScrollPane();
	this.resultTextArea = new JTextArea();
	this.jTabbedPane1 = new JTabbedPane();
	this.gapPanel = new JPanel();
	this.gapRunButton = new JButton();
	this.jLabel2 = new JLabel();
	this.dirTextField = new JTextField();
	this.prefixTextField = new JTextField();
	this.jLabel1 = new JLabel();
	this.keyFilterComboBox = new JComboBox();
	this.jLabel3 = new JLabel();
	this.sscPanel = new JPanel();
	this.sscRunButton1 = new JButton();

	// Closing this window ends the JVM.
	this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

	this.resultTextArea.setColumns(20);
	this.resultTextArea.setRows(5);
	this.jScrollPane1.setViewportView(this.resultTextArea);

	this.gapRunButton.setText("RUN");
	this.gapRunButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent evt) {
		ResultFinderFrame.this.gapRunButtonActionPerformed(evt);
	    }
	});

	this.jLabel2.setText("Directory:");

	// A Windows-style default path; the GAP handler turns whatever text is here into a File
	// without checking it.
	this.dirTextField.setText("c:\\dumps");

	this.jLabel1.setText("Prefix:");

	// Editable so a user can type their own pattern; getSelectedItem then returns the typed text
	// as a String, which the GAP handler casts directly.
	this.keyFilterComboBox.setEditable(true);
	// The presets are regular expressions over result keys. The fifth uses negative lookaheads:
	// matched from the start of a key, it rejects keys that contain the memory-access phrase
	// anywhere or that begin with either of the other two phrases, and accepts the rest. The last
	// preset has no wildcards, so it stands for that literal key text.
	this.keyFilterComboBox.setModel(new DefaultComboBoxModel(new String[] {
		".*Configurations with Length .*",
		".*Configurations with .* FU.*",
		".*Configurations with .* LS.*",
		".*Lines with .* used FUs.*",
		"(?!.*simultansous memory accesses)(?!Lines with)(?!Configurations with).*",
		"instruction per clock cycle IPC" }));
	this.keyFilterComboBox.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent evt) {
		ResultFinderFrame.this.keyFilterComboBoxActionPerformed(evt);
	    }
	});

	this.jLabel3.setText("KeyFilter:");

	// Labels sit in one column and their fields in a second, stretchable column; the rows run
	// prefix, directory, key filter, then the full-width RUN button.
	GroupLayout gapPanelLayout = new GroupLayout(this.gapPanel);
	this.gapPanel.setLayout(gapPanelLayout);
	gapPanelLayout
		.setHorizontalGroup(gapPanelLayout
			.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(
				gapPanelLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(
						gapPanelLayout
							.createParallelGroup(
								GroupLayout.Alignment.LEADING)
							.addGroup(
								gapPanelLayout
									.createSequentialGroup()
									.addGroup(
										gapPanelLayout
											.createParallelGroup(
												GroupLayout.Alignment.LEADING)
											.addComponent(
												this.jLabel2)
											.addComponent(
												this.jLabel1)
											.addComponent(
												this.jLabel3))
									.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
									.addGroup(
										gapPanelLayout
											.createParallelGroup(
												GroupLayout.Alignment.LEADING)
											.addComponent(
												this.prefixTextField,
												GroupLayout.DEFAULT_SIZE,
												558,
												Short.MAX_VALUE)
											.addComponent(
												this.dirTextField,
												GroupLayout.DEFAULT_SIZE,
												558,
												Short.MAX_VALUE)
											.addComponent(
												this.keyFilterComboBox,
												0,
												558,
												Short.MAX_VALUE)))
							.addComponent(this.gapRunButton,
								GroupLayout.DEFAULT_SIZE,
								610, Short.MAX_VALUE))
					.addContainerGap()));
	gapPanelLayout
		.setVerticalGroup(gapPanelLayout
			.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(
				gapPanelLayout
					.createSequentialGroup()
					.addContainerGap()
					.addGroup(
						gapPanelLayout
							.createParallelGroup(
								GroupLayout.Alignment.BASELINE)
							.addComponent(this.jLabel1)
							.addComponent(
								this.prefixTextField,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(
						gapPanelLayout
							.createParallelGroup(
								GroupLayout.Alignment.TRAILING)
							.addComponent(this.jLabel2)
							.addComponent(
								this.dirTextField,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(
						gapPanelLayout
							.createParallelGroup(
								GroupLayout.Alignment.BASELINE)
							.addComponent(
								this.keyFilterComboBox,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
							.addComponent(this.jLabel3))
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(this.gapRunButton)
					.addContainerGap()));

	this.jTabbedPane1.addTab("GAP", this.gapPanel);

	this.sscRunButton1.setText("RUN");
	this.sscRunButton1.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent evt) {
		ResultFinderFrame.this.sscRunButton1ActionPerformed(evt);
	    }
	});

	GroupLayout sscPanelLayout = new GroupLayout(this.sscPanel);
	this.sscPanel.setLayout(sscPanelLayout);
	sscPanelLayout.setHorizontalGroup(sscPanelLayout.createParallelGroup(
		GroupLayout.Alignment.LEADING).addGroup(
		sscPanelLayout.createSequentialGroup().addContainerGap()
			.addComponent(this.sscRunButton1,
				GroupLayout.DEFAULT_SIZE, 610, Short.MAX_VALUE)
			.addContainerGap()));
	sscPanelLayout.setVerticalGroup(sscPanelLayout.createParallelGroup(
		GroupLayout.Alignment.LEADING).addGroup(
		sscPanelLayout.createSequentialGroup()
			.addContainerGap().addComponent(this.sscRunButton1)
			.addContainerGap(94, Short.MAX_VALUE)));

	this.jTabbedPane1.addTab("SSC", this.sscPanel);

	GroupLayout layout = new GroupLayout(this.getContentPane());
	this.getContentPane().setLayout(layout);
	layout.setHorizontalGroup(layout.createParallelGroup(
		GroupLayout.Alignment.LEADING).addGroup(
		GroupLayout.Alignment.TRAILING,
		layout.createSequentialGroup().addContainerGap().addGroup(
			layout.createParallelGroup(
				GroupLayout.Alignment.TRAILING).addComponent(
				this.jScrollPane1, GroupLayout.Alignment.LEADING,
				GroupLayout.DEFAULT_SIZE, 635, Short.MAX_VALUE)
				.addComponent(this.jTabbedPane1,
					GroupLayout.Alignment.LEADING,
					GroupLayout.DEFAULT_SIZE, 635,
					Short.MAX_VALUE)).addContainerGap()));
	// The tabs keep their preferred height, while the result scroll pane, starting at 496 pixels,
	// takes any extra vertical space.
	layout.setVerticalGroup(layout.createParallelGroup(
		GroupLayout.Alignment.LEADING).addGroup(
		layout.createSequentialGroup().addContainerGap().addComponent(
			this.jTabbedPane1, GroupLayout.PREFERRED_SIZE,
			GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(this.jScrollPane1,
				GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
			.addContainerGap()));

	this.pack();
    }// </editor-fold>

    private void gapRunButtonActionPerformed(ActionEvent evt) {
	// The fields are read as they stand, so an empty prefix or a directory that does not exist is
	// passed straight through to GapResultFinder.
	String dir = this.dirTextField.getText();
	StringBuilder output = new StringBuilder();
	// The finder writes into output and runs on the event dispatch thread, so the window does not
	// repaint until it returns.
	GapResultFinder.getResults(new File(dir), this.prefixTextField
		.getText(), output,
		(String) this.keyFilterComboBox.getSelectedItem());
	String results = output.toString();
	this.resultTextArea.setText(results);
    }

    private void sscRunButton1ActionPerformed(ActionEvent evt) {
	StringBuilder output = new StringBuilder();
	// The header names four semicolon-separated columns; SscResultFinder is then given the same
	// builder, after this header.
	output.append("Benchmark;Configuration;Key;Value\n");
	Logger.getLogger(ResultFinderFrame.class).info("Reference-Dumps wurden eingelesen...");
	// Basenames come from the repository's reference list; any basename that getDump(String)
	// cannot resolve yields null and is skipped without output.
	ArrayList<String> selectedDumps = BenchmarkRepository
		.getReferenceDumps();
	for (String basename : selectedDumps) {
	    Benchmark dump = BenchmarkRepository.getDump(basename);
	    if (dump != null)
		SscResultFinder.findResults(new File(dump.getDumpdir())
			.getParentFile(), dump.getBasename(), output);
	    dump = null;
	}
	String results = output.toString();
	// setText replaces the earlier content rather than appending to it.
	this.resultTextArea.setText(results);
    }

    private void keyFilterComboBoxActionPerformed(ActionEvent evt) {
    }

    /**
     * @param args
     *                the command line arguments
     */
    public static void main(String args[]) {
	java.awt.EventQueue.invokeLater(new Runnable() {
	    @Override
	    public void run() {
		// The repository's file names are set once at startup, before any RUN handler can query
		// the repository.
		BenchmarkRepository.setFilenames("mibench-tiny-dumps.yml", "complete-mibench-tiny-reference_dumps.yml");
		new ResultFinderFrame().setVisible(true);
	    }
	});
    }

    // Variables declaration - do not modify
    private JTextField dirTextField;

    private JPanel gapPanel;

    private JButton gapRunButton;

    private JLabel jLabel1;

    private JLabel jLabel2;

    private JLabel jLabel3;

    private JScrollPane jScrollPane1;

    private JTabbedPane jTabbedPane1;

    /**
     * Holds either a preset pattern or typed text; its current value is passed as the key filter
     * on each GAP run.
     */
    private JComboBox keyFilterComboBox;

    private JTextField prefixTextField;

    /**
     * Output area shared by both tabs; every run overwrites it.
     */
    private JTextArea resultTextArea;

    private JPanel sscPanel;

    private JButton sscRunButton1;
    // End of variables declaration

}
