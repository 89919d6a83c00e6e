/*
 * Launcher frame that lets the user pick a DLL name and two YAML dump file names, then replaces
 * itself with one of three tool frames. Each button disposes this frame before opening the next,
 * passing the current combo box selections. The analysis and batch frames receive all three names,
 * while the results finder gets the two dump names through BenchmarkRepository's static setter.
 */
package garmelia;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

import garmelia.benchmarks.BenchmarkRepository;
import garmelia.lightweight.MinimalBatchFrame;

/**
 * GUI, um alle möglichen Frames zu starten
 */
public class StarterFrame extends javax.swing.JFrame {

	/**
	 * Creates and shows the launcher on the event dispatch thread, as Swing requires.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				StarterFrame inst = new StarterFrame();
				inst.setVisible(true);
			}
		});
	}

	private JButton analysisButton;
	private JButton batchButton;
	private JComboBox dllComboBox;
	private JComboBox dumpsComboBox;
	private JLabel jLabel1;
	private JComboBox refdumpsComboBox;
	private JButton resultsButton;

	public StarterFrame() {
		super();
		// The system look and feel is installed before initComponents so the components created
		// there use it; if that fails the message is printed and the default look stays.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			System.out.println("Error setting native LAF: " + e);
		}

		initComponents();
	}

	private void initComponents() {
		analysisButton = new JButton();
		batchButton = new JButton();
		resultsButton = new JButton();
		jLabel1 = new JLabel();
		dllComboBox = new JComboBox();
		refdumpsComboBox = new JComboBox();
		dumpsComboBox = new JComboBox();
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setAlwaysOnTop(true);
		setName("StarterFrame");
		setResizable(false);
		analysisButton.setText("Perform Analysis");
		analysisButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				analysisButtonActionPerformed(evt);
			}
		});
		batchButton.setText("Run as Batch");
		batchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				batchButtonActionPerformed(evt);
			}
		});
		resultsButton.setText("Find Results");
		resultsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				resultsButtonActionPerformed(evt);
			}
		});
		// The icon is loaded from the classpath root, so xmag.png must be packaged with the
		// classes.
		jLabel1.setIcon(new ImageIcon(getClass().getResource("/xmag.png")));
		// The DLL list is fixed and not editable, while the two YAML boxes below are editable, so
		// a typed file name is passed on as the selected item.
		dllComboBox.setModel(new DefaultComboBoxModel(new String[] {
				"Stepstep_JNIDLL", "Stepstep_JNIDLL_exp",
				"Stepstep_JNIDLLL_inlining" }));
		dllComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dllComboBoxActionPerformed(evt);
			}
		});
		refdumpsComboBox.setEditable(true);
		refdumpsComboBox.setModel(new DefaultComboBoxModel(new String[] {
				"complete-mibench-tiny-reference_dumps.yml",
				"complete-mibench-small-reference_dumps.yml" }));
		dumpsComboBox.setEditable(true);
		dumpsComboBox.setModel(new DefaultComboBoxModel(new String[] {
				"mibench-tiny-dumps.yml", "mibench-small-dumps.yml",
				"kiwi3-mibench-tiny-dumps.yml" }));
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Horizontally the icon sits left of one column holding the three combo boxes and three
		// buttons, each preferring 306 pixels.
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addComponent(
						jLabel1).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.LEADING).addComponent(
								resultsButton, GroupLayout.Alignment.TRAILING,
								GroupLayout.DEFAULT_SIZE, 306, Short.MAX_VALUE)
								.addComponent(batchButton,
								GroupLayout.Alignment.TRAILING,
								GroupLayout.DEFAULT_SIZE, 306,
								Short.MAX_VALUE).addComponent(analysisButton,
								GroupLayout.DEFAULT_SIZE, 306,
								Short.MAX_VALUE).addComponent(dllComboBox, 0,
								306, Short.MAX_VALUE).addComponent(
								refdumpsComboBox, 0, 306, Short.MAX_VALUE)
								.addComponent(dumpsComboBox, 0, 306,
										Short.MAX_VALUE)).addContainerGap()));
		// Vertically the dumps box comes first, then reference dumps, DLL and the three buttons,
		// with the icon aligned to the bottom of that column.
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addComponent(
						dumpsComboBox, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.LEADING).addGroup(
								GroupLayout.Alignment.TRAILING,
								layout.createSequentialGroup().addComponent(
										refdumpsComboBox,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
												dllComboBox,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE).addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(analysisButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
												batchButton)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(resultsButton))
								.addComponent(jLabel1,
										GroupLayout.Alignment.TRAILING)).addContainerGap()));
		pack();
	}

	/**
	 * The frame is disposed first, and the batch frame receives DLL, dumps and reference dumps in
	 * that order.
	 */
	private void batchButtonActionPerformed(ActionEvent evt) {
		dispose();
		new MinimalBatchFrame((String) dllComboBox.getSelectedItem(),
				(String) dumpsComboBox.getSelectedItem(),
				(String) refdumpsComboBox.getSelectedItem()).setVisible(true);
	}

	/**
	 * The dump names are handed to BenchmarkRepository statically before the results frame, which
	 * is built without arguments, is created; the DLL choice is not used here.
	 */
	private void resultsButtonActionPerformed(ActionEvent evt) {
		dispose();
		BenchmarkRepository.setFilenames((String) dumpsComboBox.getSelectedItem(),
				(String) refdumpsComboBox.getSelectedItem());
		new ResultFinderFrame().setVisible(true);
	}

	private void dllComboBoxActionPerformed(ActionEvent evt) {
	}

	/**
	 * Analysis receives the same three selections as the batch frame, in the same order.
	 */
	private void analysisButtonActionPerformed(ActionEvent evt) {
		dispose();
		new AnalysisFrame((String) dllComboBox.getSelectedItem(),
				(String) dumpsComboBox.getSelectedItem(),
				(String) refdumpsComboBox.getSelectedItem()).setVisible(true);
	}
}
