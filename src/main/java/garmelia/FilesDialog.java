/*
 * Lets the user pick one benchmark dump from BenchmarkRepository and reports two fixed jump
 * widths. The constructor fills the combo box from the repository's indexed dumps. Typing in the
 * filter field rebuilds the list with only the dumps whose basename contains the typed text.
 * Reload asks the repository to reload and then lists every dump again. OK hides and disposes the
 * dialog; afterwards a caller reads the choice through getDump, getNormalJumpLength and
 * getLoopJumpLength, which read the component state directly.
 */
package garmelia;

import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import garmelia.benchmarks.Benchmark;
import garmelia.benchmarks.BenchmarkRepository;

public class FilesDialog extends javax.swing.JDialog {

    /**
     * Holds Benchmark objects rather than strings, so getDump can cast the selected item back;
     * every refill path clears and rebuilds the whole list.
     */
    private JComboBox dumpComboBox;

    /**
     * Free text matched as a case-sensitive substring of each dump's basename, read only when a
     * key is released.
     */
    private JTextField dumpFilterTextField;

    private JButton jButton1;

    private JLabel jLabel3;

    /**
     * Loop jump width, fixed at 48 and parsed by getLoopJumpLength; the neighbouring non-loop
     * field is fixed at 16.
     */
    private JTextField loopTextField;

    private JTextField noloopTextField;

    private JButton okButton;

    /**
     * Creates new form FilesDialog
     */
    public FilesDialog(java.awt.Frame parent, boolean modal) {
	super(parent, modal);
	// initComponents must run first, since it creates the combo box used below and seeds it with
	// placeholder items.
	this.initComponents();

	/*
	 * Read in all Dump names
	 */
	this.dumpComboBox.removeAllItems();
	// The removeAllItems call above drops the four placeholders; dumps are then added in index
	// order from 0 to getDumpCount()-1, and an empty repository leaves the box empty.
	for (int i = 0; i < BenchmarkRepository.getDumpCount(); i++) {
	    Benchmark dump = BenchmarkRepository.getDump(i);
	    this.dumpComboBox.addItem(dump);
	}
    }

    private void initComponents() {

	this.okButton = new JButton();
	this.noloopTextField = new JTextField();
	this.loopTextField = new JTextField();
	this.jLabel3 = new JLabel();
	this.dumpComboBox = new JComboBox();
	this.jButton1 = new JButton();
	this.dumpFilterTextField = new JTextField();

	// Closing from the window frame does nothing by itself; only OK dismisses the dialog, unless a
	// caller adds a window listener as main does.
	this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	this.setTitle("Select files");
	// This runs after super(parent, modal), so the dialog ends up modal whatever flag the
	// constructor got, and setVisible(true) blocks the caller until the dialog is hidden.
	this.setModal(true);
	this.setResizable(false);

	this.okButton.setText("OK");
	this.okButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		FilesDialog.this.okButtonActionPerformed(evt);
	    }
	});

	// Both width fields are disabled and read-only, so their text keeps the values set here and
	// the getters' Integer.parseInt calls never see user input.
	this.noloopTextField.setEditable(false);
	this.noloopTextField.setText("16");
	this.noloopTextField.setEnabled(false);

	this.loopTextField.setEditable(false);
	this.loopTextField.setText("48");
	this.loopTextField.setEnabled(false);

	this.jLabel3.setText("Jump-width:");

	this.dumpComboBox.setModel(new DefaultComboBoxModel(new String[] {
		"Item 1", "Item 2", "Item 3", "Item 4" }));


	this.jButton1.setText("Reload");
	this.jButton1.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		FilesDialog.this.jButton1ActionPerformed(evt);
	    }
	});

	this.dumpFilterTextField.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyReleased(KeyEvent evt) {
		FilesDialog.this.dumpFilterTextFieldKeyReleased(evt);
	    }
	});

	// The first row holds the label, both width fields and the filter field; the second holds the
	// dump box with Reload under the filter field; OK spans the full width below, and the fixed
	// 162-pixel gap widens the width-field row.
	GroupLayout layout = new GroupLayout(this.getContentPane());
	this.getContentPane().setLayout(layout);
	layout.setHorizontalGroup(layout.createParallelGroup(
		GroupLayout.Alignment.LEADING).addGroup(
		layout.createSequentialGroup().addContainerGap().addGroup(
			layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(
				this.okButton, GroupLayout.DEFAULT_SIZE, 380,
				Short.MAX_VALUE).addGroup(
				GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup().addGroup(
					layout.createParallelGroup(
						GroupLayout.Alignment.LEADING)
						.addGroup(
							layout
								.createSequentialGroup()
								.addComponent(
									this.dumpComboBox,
									0, 309,
									Short.MAX_VALUE)
								.addPreferredGap(
									LayoutStyle.ComponentPlacement.RELATED))
						.addGroup(
							layout
								.createSequentialGroup()
								.addComponent(
									this.jLabel3)
								.addPreferredGap(
									LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(
									this.noloopTextField,
									GroupLayout.PREFERRED_SIZE,
									42,
									GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
									LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(
									this.loopTextField,
									GroupLayout.PREFERRED_SIZE,
									42,
									GroupLayout.PREFERRED_SIZE)
								.addGap(
									162,
									162,
									162))).addGroup(
					layout.createParallelGroup(
						GroupLayout.Alignment.LEADING,
						false).addComponent(
						this.dumpFilterTextField).addComponent(
						this.jButton1,
						GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)))).addContainerGap()));
	layout
		.setVerticalGroup(layout
			.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(
				layout
					.createSequentialGroup()
					.addContainerGap()
					.addGroup(
						layout
							.createParallelGroup(
								GroupLayout.Alignment.BASELINE)
							.addComponent(this.jLabel3)
							.addComponent(
								this.noloopTextField,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
							.addComponent(
								this.loopTextField,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
							.addComponent(
								this.dumpFilterTextField,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(
						layout
							.createParallelGroup(
								GroupLayout.Alignment.BASELINE)
							.addComponent(this.jButton1)
							.addComponent(
								this.dumpComboBox,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED)
					.addComponent(this.okButton).addContainerGap(
						GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)));

	this.pack();
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
	// Hiding ends the modal wait in the caller; the components keep their state after dispose, so
	// the getters still work.
	this.setVisible(false);
	this.dispose();
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
	// The repository is reloaded first so the loop reads its new count and entries; the current
	// filter text is not applied, so every dump is listed.
	BenchmarkRepository.reloadDumps();
	this.dumpComboBox.removeAllItems();
	for (int i = 0; i < BenchmarkRepository.getDumpCount(); i++) {
	    this.dumpComboBox.addItem(BenchmarkRepository.getDump(i));
	}
    }

    private void dumpFilterTextFieldKeyReleased(KeyEvent evt) {
	char c = evt.getKeyChar();
	System.out.println("KeyReleased " + c);
	// the key's edit is already part of the field's text
	String filter_text = this.dumpFilterTextField.getText();

	/*
	 * reload dump names
	 */

	this.dumpComboBox.removeAllItems();
	// An empty filter keeps every dump, because any string contains the empty string; a filter of
	// "ab" keeps "xaby" but drops "AB1", since matching is case-sensitive.
	for (int i = 0; i < BenchmarkRepository.getDumpCount(); i++) {
		Benchmark d = BenchmarkRepository.getDump(i);
	    if (d.getBasename().contains(filter_text)) {
		this.dumpComboBox.addItem(d);
	    }
	}
    }

    /**
     * @param args
     *                the command line arguments
     */
    public static void main(String args[]) {
	java.awt.EventQueue.invokeLater(new Runnable() {
	    @Override
	    public void run() {
		// The file names are set before the dialog is built, because the constructor already lists
		// dumps from the repository.
		BenchmarkRepository.setFilenames("mibench-tiny-dumps.yml", "complete-mibench-tiny-reference_dumps.yml");
		FilesDialog dialog = new FilesDialog(new javax.swing.JFrame(),
			true);
		// The dialog ignores close requests on its own, so this listener is what lets closing the
		// window end the program.
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {
		    @Override
		    public void windowClosing(java.awt.event.WindowEvent e) {
			System.exit(0);
		    }
		});
		dialog.setVisible(true);
	    }
	});
    }

    public Benchmark getDump() {
	// Returns null when the box is empty, for example when the filter matches no basename.
	return (Benchmark) this.dumpComboBox.getSelectedItem();
    }

    public int getNormalJumpLength() {
	return Integer.parseInt(this.noloopTextField.getText());
    }

    public int getLoopJumpLength() {
	return Integer.parseInt(this.loopTextField.getText());
    }

}
