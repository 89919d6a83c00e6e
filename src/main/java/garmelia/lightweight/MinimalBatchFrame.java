/*
 * Swing front end that batches simulator runs: the user picks dumps from a benchmark repository
 * plus array dimensions, instruction cache and memory latency settings, and RUN turns each
 * selected dump into a Parameters job. Jobs are queued on a DumpRunner, whose "dump created"
 * events come back to actionPerformed, which copies the dump's input and queues the job on the
 * SimulationRunner. Its "simulation completed" events are appended to the log area. Both runners
 * run on daemon threads started in the constructor, and the DumpRunner is handed the
 * SimulationRunner. Run controls stay disabled until both runners' queues are empty, and closing
 * the window shuts both runners down before exiting.
 */
package garmelia.lightweight;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import shared.ParametersActionEvent;

import garmelia.batchhelpers.DumpRunner;
import garmelia.batchhelpers.SimulationRunner;
import garmelia.benchmarks.Benchmark;
import garmelia.benchmarks.BenchmarkRepository;
import garmelia.datastructures.CacheConfiguration;
import garmelia.datastructures.Dimensions;
import garmelia.datastructures.Parameters;
import garmelia.nativeinterface.Program;
import garmelia.resultfinders.GapResultFinder;

/**
 * Acts as the listener for both runners: the commands they were registered with ("dump created",
 * "simulation completed") are the strings actionPerformed matches on.
 */
public class MinimalBatchFrame extends JFrame implements ActionListener {

    /**
     * Receives one Parameters job per selected dump from RUN; its thread is started once in the
     * constructor and lives until shutdown.
     */
    private DumpRunner dumpRunner;
    private Thread dumpRunnerThread;
    /**
     * Shared by the constructor, RUN, actionPerformed and shutdown; its queue is the second one
     * checked before controls are re-enabled.
     */
    private SimulationRunner simulationRunner;
    private Thread simulationRunnerThread;
    private ButtonGroup buttonGroup1;
    private JList cacheList;
    private JCheckBox debugCheckBox;
    private JList dimensionsList;
    private JTextField dumpFilterTextField;
    private JList dumpList;
    private JCheckBox executedCheckBox;
    private JCheckBox forceDumpCheckBox;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel3;

    private JPanel jPanel5;
    private JPanel jPanel6;

    private JPanel jPanel9;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JScrollPane jScrollPane7;

    private JScrollPane jScrollPane8;
    private JTextArea logTextArea;
    private JList memlatencyList;
    private JTextField outdirTextField;
    private JButton referenceDumpsButton;
    private JButton reloadDumpsButton;
    private JButton runButton;
    private JButton runButton1;
    private JCheckBox runCheckBox;
    private JTextField simTextField;

    /**
     * Order matters: widgets must exist before the lists are filled, and the native library and
     * repository filenames must be set before the repository is queried.
     */
    public MinimalBatchFrame(String dll, String dumps, String reference_dumps) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.out.println("Error setting native LAF: " + e);
        }

        initComponents();

        Program.loadLibrary(dll);
        BenchmarkRepository.setFilenames(dumps, reference_dumps);

        // Fills and preselects the three selection lists, replacing the placeholder models that
        // initComponents installs.
        fillDumpList();
        fillDimensionsList();
        fillCacheList();

        // Any action event the repository fires rebuilds the dump list, dropping the user's
        // selection and filter.
        BenchmarkRepository.getInstance().addActionListener(
                new DumpListener()
                );

        // The simulator path is taken from the text field now; actionPerformed refreshes it with
        // setExe before each dump is forwarded.
        simulationRunner = new SimulationRunner(simTextField.getText(), 4);
        simulationRunner.addActionListener(this, "simulation completed");

        simulationRunnerThread = new Thread(simulationRunner);
        // Daemon threads do not keep the JVM alive; normal exit still goes through
        // formWindowClosing and System.exit.
        simulationRunnerThread.setDaemon(true);
        simulationRunnerThread.start();

        // The dump runner holds the simulation runner, so both stages work on the same
        // SimulationRunner instance.
        dumpRunner = new DumpRunner(simulationRunner);
        dumpRunner.addActionListener(this, "dump created");
        dumpRunnerThread = new Thread(dumpRunner);
        dumpRunnerThread.setDaemon(true);
        dumpRunnerThread.start();

        // Appends a minute-resolution timestamp in the pattern yyyy-MM-dd-HH-mm to the default
        // output directory, so each session writes to its own folder.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        outdirTextField.setText(outdirTextField.getText() + "-" + df.format(new Date()));
    }

    /**
     * Rebuilds the model from the repository in index order, ignoring any text in the filter
     * field, then selects the reference dumps; any earlier user selection is lost.
     */
    protected void fillDumpList() {
        DefaultListModel dumpModel = new DefaultListModel();
        for (int i = 0; i < BenchmarkRepository.getDumpCount(); i++) {
            dumpModel.add(i, BenchmarkRepository.getDump(i));
        }
        dumpList.setModel(dumpModel);
        // Passing null is fine because the handler never reads its event.
        referenceDumpsButtonActionPerformed(null);
    }

    /**
     * Builds 8 line values (4..32 step 4) times 9 column values (4..32 step 4, plus 34) times 6
     * layer values, giving 8 x 9 x 6 = 432 entries.
     */
    protected void fillDimensionsList() {
        DefaultListModel dimModel = new DefaultListModel();
        int counter = 0;
        for (int lines = 4; lines <= 32; lines += 4) {
            for (int columns = 4; columns <= 32; columns += 4) {
                // layers double each step: 1, 2, 4, ..., 32
                for (int layers = 1; layers <= 32; layers += layers) {
                    dimModel.add(counter, new Dimensions(lines, columns, layers));
                    counter++;
                }
            }
            for (int layers = 1; layers <= 32; layers += layers) {
                dimModel.add(counter, new Dimensions(lines, 34, layers));
                counter++;
            }
        }
        dimensionsList.setModel(dimModel);

        // Preselects 27 entries: lines=columns=16 gives 6, lines=layers=16 adds 8 more (7 column
        // values besides 16, plus 34), columns=layers=16 adds 7 more, and lines=32 with columns=34
        // adds 6.
        ArrayList<Integer> selected = new ArrayList<Integer>();

        for (int i = 0; i < dimModel.getSize(); i++) {
            Dimensions d = (Dimensions) dimModel.get(i);
            int lines = d.getLines();
            int layers = d.getLayers();
            int columns = d.getColumns();
            if (lines == 16 && columns == 16) {
                selected.add(i);
            } else if (lines == 16 && layers == 16) {
                selected.add(i);
            } else if (columns == 16 && layers == 16) {
                selected.add(i);
            } else if (lines == 32 && columns == 34) {
                selected.add(i);
            }
        }
        // JList needs a plain int array of indices, so the boxed list is copied over in order.
        int[] indizes = new int[selected.size()];
        int top = 0;
        for (int i : selected) {
            indizes[top] = i;
            top++;
        }
        dimensionsList.setSelectedIndices(indizes);


    }

    /**
     * Copies every CacheConfiguration in its stored order and preselects the entry at index 2;
     * JList leaves the selection unchanged if the list has fewer than three entries.
     */
    protected void fillCacheList() {
        DefaultListModel cacheModel = new DefaultListModel();
        int counter = 0;
        for (int i = 0; i < CacheConfiguration.getAll().size(); i++) {
            cacheModel.add(i, CacheConfiguration.getAll().elementAt(i));
        }

        cacheList.setModel(cacheModel);
        cacheList.setSelectedIndex(2);

    }

    /**
     * Refills the dump list when the benchmark repository changes.
     */
    class DumpListener implements ActionListener {

        void dumpListener() {
        }

        /**
         * Runs fillDumpList on whatever thread the repository fires on, so the rebuilt list also
         * gets the reference-dump selection again.
         */
        public void actionPerformed(ActionEvent e) {
            fillDumpList();
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup1 = new ButtonGroup();
        forceDumpCheckBox = new JCheckBox();
        jScrollPane4 = new JScrollPane();
        logTextArea = new JTextArea();
        jPanel3 = new JPanel();
        runCheckBox = new JCheckBox();
        debugCheckBox = new JCheckBox();
        executedCheckBox = new JCheckBox();
        runButton1 = new JButton();
        runButton = new JButton();
        jPanel6 = new JPanel();
        jScrollPane5 = new JScrollPane();
        dimensionsList = new JList<Dimensions>();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        jScrollPane7 = new JScrollPane();
        cacheList = new JList();
        jLabel9 = new JLabel();
        jScrollPane8 = new JScrollPane();
        memlatencyList = new JList();
        jPanel1 = new JPanel();
        jLabel4 = new JLabel();
        simTextField = new JTextField();
        jLabel3 = new JLabel();
        outdirTextField = new JTextField();
        jPanel5 = new JPanel();
        jScrollPane1 = new JScrollPane();
        dumpList = new JList<Benchmark>();
        referenceDumpsButton = new JButton();
        jPanel9 = new JPanel();
        reloadDumpsButton = new JButton();
        dumpFilterTextField = new JTextField();

        forceDumpCheckBox.setText("force creation of dump");

        // Closing is handled only by the window listener, so formWindowClosing can stop both
        // runners before the process exits.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Batch-Simulator");
        setMinimumSize(new Dimension(100, 200));
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        // Content grid: row 0 holds the path fields, row 1 the dump list (column 0) and simulator
        // configuration (column 1), row 2 the actions and row 3 the log; only the log row has
        // vertical weight, so it takes extra height.
        getContentPane().setLayout(new GridBagLayout());

        logTextArea.setColumns(20);
        logTextArea.setRows(5);
        jScrollPane4.setViewportView(logTextArea);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        getContentPane().add(jScrollPane4, gridBagConstraints);

        jPanel3.setBorder(BorderFactory.createTitledBorder("Actions"));
        jPanel3.setLayout(new GridBagLayout());

        runCheckBox.setSelected(true);
        runCheckBox.setText("run dump");
        // Default constraints place the three checkboxes left to right in the next free columns,
        // which keeps gridx 3 and 4 free for RUN and FIND RESULTS.
        jPanel3.add(runCheckBox, new GridBagConstraints());

        debugCheckBox.setText("run only 250k cycles");
        jPanel3.add(debugCheckBox, new GridBagConstraints());

        executedCheckBox.setText("dump executed instructions");
        jPanel3.add(executedCheckBox, new GridBagConstraints());

        runButton1.setText("FIND RESULTS");
        runButton1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                runButton1ActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        jPanel3.add(runButton1, gridBagConstraints);

        runButton.setText("RUN");
        runButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        jPanel3.add(runButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        getContentPane().add(jPanel3, gridBagConstraints);

        jPanel6.setBorder(BorderFactory.createTitledBorder("Simulator-Configuration"));
        jPanel6.setLayout(new GridBagLayout());

        jScrollPane5.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane5.setMinimumSize(new Dimension(40, 60));
        jScrollPane5.setPreferredSize(new Dimension(35, 130));

        dimensionsList.setAutoscrolls(false);
        dimensionsList.setMaximumSize(null);
        dimensionsList.setMinimumSize(null);
        dimensionsList.setPreferredSize(null);
        jScrollPane5.setViewportView(dimensionsList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 131;
        gridBagConstraints.ipady = 153;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanel6.add(jScrollPane5, gridBagConstraints);

        jLabel7.setText("Array-Dimensions");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanel6.add(jLabel7, gridBagConstraints);

        jLabel8.setText("Instruction Cache");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanel6.add(jLabel8, gridBagConstraints);

        // Placeholder model only; fillCacheList replaces it with the real configurations.
        cacheList.setModel(new AbstractListModel() {

            String[] strings = {"8kb [8x128x1]"};

            public int getSize() {
                return strings.length;
            }

            public Object getElementAt(int i) {
                return strings[i];
            }
        });
        cacheList.setMaximumSize(null);
        cacheList.setMinimumSize(null);
        cacheList.setPreferredSize(null);
        jScrollPane7.setViewportView(cacheList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 148;
        gridBagConstraints.ipady = 178;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanel6.add(jScrollPane7, gridBagConstraints);

        jLabel9.setText("Memory Latency");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanel6.add(jLabel9, gridBagConstraints);

        // Fixed latency choices; the selected strings are handed unchanged to
        // setMemoryConfigurations, with the first one preselected.
        memlatencyList.setModel(new AbstractListModel() {

            String[] strings = {"24", "48", "72", "96"};

            public int getSize() {
                return strings.length;
            }

            public Object getElementAt(int i) {
                return strings[i];
            }
        });
        memlatencyList.setMaximumSize(null);
        memlatencyList.setMinimumSize(null);
        memlatencyList.setPreferredSize(null);
        memlatencyList.setSelectedIndex(0);
        jScrollPane8.setViewportView(memlatencyList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 148;
        gridBagConstraints.ipady = 176;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jPanel6.add(jScrollPane8, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        getContentPane().add(jPanel6, gridBagConstraints);

        jLabel4.setText("Target-dir:");

        // Read when the SimulationRunner is built and again on every "dump created" event; the
        // field is disabled while a batch runs.
        simTextField.setText("D:\\svn_ginkgo\\gap\\SimALU-test\\Release\\SimALU.exe");
        simTextField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                simTextFieldActionPerformed(evt);
            }
        });

        jLabel3.setText("Simulator:");

        // The constructor appends a timestamp suffix to this value.
        outdirTextField.setText("c:\\dumps");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The simulator row sits above the target-dir row, and both text fields stretch with the
        // panel width.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup().addComponent(jLabel4).addGap(14, 14, 14).addComponent(outdirTextField, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE)).addGroup(GroupLayout.Alignment.LEADING, jPanel1Layout.createSequentialGroup().addComponent(jLabel3).addGap(18, 18, 18).addComponent(simTextField, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE))).addContainerGap()));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel3).addComponent(simTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel4).addComponent(outdirTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addContainerGap(-1, Short.MAX_VALUE)));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        getContentPane().add(jPanel1, gridBagConstraints);

        jPanel5.setBorder(BorderFactory.createTitledBorder("Available Dumps"));
        jPanel5.setLayout(new BorderLayout());

        // Placeholder model; the filter handler casts the model to DefaultListModel, which only
        // holds once fillDumpList has run in the constructor.
        dumpList.setModel(new AbstractListModel() {

            String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};

            public int getSize() {
                return strings.length;
            }

            public Object getElementAt(int i) {
                return strings[i];
            }
        });
        jScrollPane1.setViewportView(dumpList);

        jPanel5.add(jScrollPane1, BorderLayout.CENTER);

        referenceDumpsButton.setText("Select reference");
        referenceDumpsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                referenceDumpsButtonActionPerformed(evt);
            }
        });
        jPanel5.add(referenceDumpsButton, BorderLayout.PAGE_END);

        jPanel9.setLayout(new BorderLayout());

        reloadDumpsButton.setText("Reload");
        reloadDumpsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                reloadDumpsButtonActionPerformed(evt);
            }
        });
        jPanel9.add(reloadDumpsButton, BorderLayout.CENTER);

        dumpFilterTextField.setMinimumSize(new Dimension(50, 20));
        dumpFilterTextField.setPreferredSize(new Dimension(50, 20));
        // Only keyReleased filters the list; the property-change and key-pressed handlers do
        // nothing.
        dumpFilterTextField.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                dumpFilterTextFieldPropertyChange(evt);
            }
        });
        dumpFilterTextField.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {
                dumpFilterTextFieldKeyPressed(evt);
            }

            public void keyReleased(KeyEvent evt) {
                dumpFilterTextFieldKeyReleased(evt);
            }
        });
        jPanel9.add(dumpFilterTextField, BorderLayout.WEST);

        jPanel5.add(jPanel9, BorderLayout.NORTH);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        getContentPane().add(jPanel5, gridBagConstraints);

        // Sizes the frame to its components' preferred sizes before it is shown.
        pack();
    }//GEN-END:initComponents

    private void runButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_runButtonActionPerformed
        // mkdirs creates missing parents; the second check catches both a failed creation and a
        // path that names an existing file.
        File outdir = new File(outdirTextField.getText());
        if (!outdir.isDirectory()) {
            outdir.mkdirs();
        }

        if (!outdir.isDirectory()) {
            JOptionPane.showMessageDialog(this,
                    outdir.toString() + " is not a directory!",
                    "ERROR",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // screenshot
        try {
            // Captures the frame's on-screen bounds as settings_<millis>.jpg in the output
            // directory, recording the chosen settings; a failure is only printed and the run
            // continues.
            Robot robot = new Robot();
            Rectangle captureSize = new Rectangle(this.getSize());
            captureSize.setLocation(this.getLocationOnScreen());

            BufferedImage bufferedImage = robot.createScreenCapture(captureSize);
            String filename = outdir.getAbsolutePath() + "/" + "settings_" + System.currentTimeMillis() + ".jpg";
            ImageIO.write(bufferedImage, "jpeg", new File(filename));
        } catch (Exception e) {
            System.err.println("Someone call a doctor!");
            e.printStackTrace();
        }

        // no dump chosen: nothing is queued, so no event would enable the controls again
        if (dumpList.isSelectionEmpty()) {
            return;
        }

        // These controls stay disabled until actionPerformed sees both queues empty.
        dumpList.setEnabled(false);
        runButton.setEnabled(false);
        simTextField.setEnabled(false);
        outdirTextField.setEnabled(false);

        // The selected configurations are set once for the whole batch, before any job is queued,
        // so every dump in this run uses the same set.
        simulationRunner.setArrayConfigurations(dimensionsList.getSelectedValues());
        simulationRunner.setCacheConfigurations(cacheList.getSelectedValues());
        simulationRunner.setMemoryConfigurations(memlatencyList.getSelectedValues());

        //Launch DumpRunner jobs
        for (Object dumpObject : dumpList.getSelectedValues()) {
            // Entries that are not Benchmark objects are reported and skipped, so they never reach
            // a runner.
            if (dumpObject instanceof Benchmark) {
                Benchmark dump = (Benchmark) dumpObject;
                System.out.println("Dump " + dump);

                Parameters params = new Parameters();
                params.basename = dump.getBasename();
                params.dump = dump.getDumpdir();
                params.stream = dump.getStreamfile();
                params.dumpobject = dump;

                params.executed_instructions = executedCheckBox.isSelected();
                params.cycle_limit = debugCheckBox.isSelected();

                // These three flags are fixed for every job; only the two checkbox options vary
                // per run.
                params.loopOpt = true;
                params.pexV2 = false;
                params.bpred = true;

                // For an output directory D and target directory T this yields D, separator, T,
                // separator, and the same path becomes the job's working directory.
                params.outdir = outdir.getAbsolutePath() + File.separator + params.getTargetDirectory() + File.separator;
                params.workingDirectory = new File(params.outdir);

                // Queues the job on the dump runner; when it finishes, a "dump created" event
                // returns to actionPerformed.
                dumpRunner.getParamQueue().add(params);
            } else {
                System.out.println("Error casting dump. It is a " + dumpObject.getClass().getCanonicalName());
            }

        }
    }//GEN-LAST:event_runButtonActionPerformed

    /**
     * Exit the Application
     */
    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Each runner is asked to stop and given up to 1000 ms to finish; an interrupted join is
        // logged and shutdown carries on.
        System.out.println("TRYING TO SHUT DOWN...");
        try {
            simulationRunner.doShutdown();
            simulationRunnerThread.join(1000);
        } catch (InterruptedException ex) {
            Logger.getLogger(MinimalBatchFrame.class.getName()).log(Level.SEVERE, null, ex);
        }

        try {
            dumpRunner.doShutdown();
            dumpRunnerThread.join(1000);
        } catch (InterruptedException ex) {
            Logger.getLogger(MinimalBatchFrame.class.getName()).log(Level.SEVERE, null, ex);
        }

        dispose();
        System.out.println("SHUT DOWN DONE.");
        // Ends the JVM even if a runner thread is still busy after its join timed out.
        System.exit(0);
    }//GEN-LAST:event_formWindowClosing

    private void reloadDumpsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_reloadDumpsButtonActionPerformed
        // If the repository fires an event, DumpListener rebuilds the list from the reloaded data.
        BenchmarkRepository.reloadDumps();
    }//GEN-LAST:event_reloadDumpsButtonActionPerformed

    private void referenceDumpsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_referenceDumpsButtonActionPerformed
        // Clears the selection and then adds one single-index interval per reference basename
        // found in the current model, so the selections accumulate; basenames the repository does
        // not know are skipped.
        ArrayList<String> selectedDumps = BenchmarkRepository.getReferenceDumps();

        dumpList.clearSelection();

        int i = 0;
        for (String basename : selectedDumps) {
            Benchmark d = BenchmarkRepository.getDump(basename);
            if (d != null) {
                for (int j = 0; j < dumpList.getModel().getSize(); j++) {
                    // Matches by equals against the model, so a reference dump currently hidden by
                    // the filter stays unselected.
                    if (dumpList.getModel().getElementAt(j).equals(d)) {
                        dumpList.addSelectionInterval(j, j);
                    }
                }
            } else {
                d = null;
            }
        }

    }//GEN-LAST:event_referenceDumpsButtonActionPerformed

    private void simTextFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_simTextFieldActionPerformed
    }//GEN-LAST:event_simTextFieldActionPerformed

    private void dumpFilterTextFieldKeyPressed(KeyEvent evt) {//GEN-FIRST:event_dumpFilterTextFieldKeyPressed
    }//GEN-LAST:event_dumpFilterTextFieldKeyPressed

    private void dumpFilterTextFieldKeyReleased(KeyEvent evt) {//GEN-FIRST:event_dumpFilterTextFieldKeyReleased
        // Filters on key release, so the field's text already includes the typed key.
        char c = evt.getKeyChar();
        System.out.println("KeyReleased " + c);
        DefaultListModel dlm = (DefaultListModel) dumpList.getModel();
        // the key's edit is already part of the field's text
        String filter_text = dumpFilterTextField.getText();

        // Walks the whole repository, not only the visible list: dumps whose basename lacks the
        // filter text are removed, and matching ones missing from the model are appended at the
        // end. An empty filter matches every basename, so it restores all dumps, possibly in a
        // different order.
        for (int i = 0; i < BenchmarkRepository.getDumpCount(); i++) {
            Benchmark d = BenchmarkRepository.getDump(i);
            if (!d.getBasename().contains(filter_text)) {
                dlm.removeElement(d);
            } else if (!dlm.contains(d)) {
                dlm.addElement(d);
            }
        }

        dumpList.setModel(dlm);
    }//GEN-LAST:event_dumpFilterTextFieldKeyReleased

    private void dumpFilterTextFieldPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_dumpFilterTextFieldPropertyChange
    }//GEN-LAST:event_dumpFilterTextFieldPropertyChange

    private void runButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_runButton1ActionPerformed
        // Searches the output directory for lines matching the clock-cycle pattern and replaces
        // the whole log with the collected text.
        String dir = outdirTextField.getText();
        StringBuilder output = new StringBuilder();
        GapResultFinder.getResults(new File(dir), "", output, ".*number of clock cycles.*");

        String results = output.toString();

        logTextArea.setText(results);

    }//GEN-LAST:event_runButton1ActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The frame is built and shown on the event dispatch thread; the command-line arguments
        // are ignored in favour of three fixed names.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new MinimalBatchFrame("Stepstep_JNIDLL", "dse-kiwi3-mibench-tiny-dumps.yml", "dse-kiwi3-complete-mibench-tiny-reference_dumps.yml").setVisible(true);
            }
        });
    }

    /**
     * Called by both runners; any exception is caught and printed here, so it never propagates
     * back to the caller.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            System.out.println("EVENT AUFGETRETEN!!! " + e.getClass().getCanonicalName());
            // A dump is forwarded to simulation only if the run checkbox is ticked when its event
            // arrives; otherwise it is merely logged as created.
            if (e instanceof ParametersActionEvent && e.getActionCommand().equals("dump created") && runCheckBox.isSelected()) {
                Parameters params = ((ParametersActionEvent) e).getParameters();
                simulationRunner.setExe(simTextField.getText());

                try {
                    // The dump's input must be in the working directory before the job is queued,
                    // so a failed copy means the job is never queued.
                    params.dumpobject.copyInput(params.workingDirectory);
                    if (runCheckBox.isSelected()) {
                        simulationRunner.getParamQueue().add(params);
                    }
                } catch (IOException ex) {
                    // without its input the dump is not simulated: the log says so
                    Logger.getLogger(MinimalBatchFrame.class.getName()).log(Level.SEVERE, null, ex);
                    synchronized (logTextArea) {
                        logTextArea.setText(logTextArea.getText() + "\n! Input could not be copied to " + params.outdir + ": " + ex.getMessage());
                    }
                }

                // notify requires holding the queue's monitor, otherwise it throws
                // IllegalMonitorStateException; this wakes one thread waiting on that queue.
                synchronized (simulationRunner.getParamQueue()) {
                    simulationRunner.getParamQueue().notify();
                }
            } else {
                System.out.println("Event is of type " + e.getClass().getCanonicalName() + " and has Command " + e.getActionCommand());
                System.out.println("Status of run-button: " + runCheckBox.isSelected());
            }
            // A new formatter per call, because SimpleDateFormat instances are not thread-safe and
            // events can come from both runner threads.
            SimpleDateFormat formatter = new SimpleDateFormat("H:mm:ss:SSS");
            String time = formatter.format(new Date());
            // Appending to the log reads and rewrites the whole text, so callers are serialized on
            // the text area to avoid losing lines.
            synchronized (logTextArea) {
                if (e instanceof ParametersActionEvent) {
                    Parameters params = ((ParametersActionEvent) e).getParameters();

                    // Log prefixes: "-" marks a finished simulation, "#" a created dump and "?" an
                    // unrecognized event; the duration is divided by 1000 and shown with an "s"
                    // suffix only when positive.
                    if (e.getActionCommand().equals("simulation completed")) {
                        String log = "- " + time + " Simulation finished for " + params.outdir + " ";
                        if (params.multilayer) {
                            log = log + " MULTILAYER";
                        }
                        if (params.duration > 0) {
                            log = log + " - " + (params.duration / 1000) + "s";
                        }
                        logTextArea.setText(logTextArea.getText() + "\n" + log);
                    }

                    if (e.getActionCommand().equals("dump created")) {
                        String log = "# " + time + " Dump has been generated: " + params.outdir + " ";
                        if (params.duration > 0) {
                            log = log + " - " + (params.duration / 1000) + "s";
                        }
                        logTextArea.setText(logTextArea.getText() + "\n" + log);
                    }
                } else {
                    String log = "? " + time + " Action of unknown type has been received: " + e.getActionCommand();
                    logTextArea.setText(logTextArea.getText() + "\n" + log);
                }
            }
            // re-enable the controls once all queued work is done
            if (dumpRunner.getParamQueue().isEmpty() && simulationRunner.getParamQueue().isEmpty()) {
                dumpList.setEnabled(true);
                runButton.setEnabled(true);
                simTextField.setEnabled(true);
                outdirTextField.setEnabled(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
