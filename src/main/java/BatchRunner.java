/*
 * A Swing window queues simulator jobs and runs them one after another on a background thread.
 * START pairs an output directory with the switch set PARAM_ARRAY_SIM, puts both into the runner's
 * queues, lists the directory and starts the thread unless the runner is already running. For each
 * directory the runner launches SIM_EXE once per switch as an external process in the working
 * directory and waits for it to end. STOP sets the shutdown flag and kills the current process.
 * The running, shutdown and p fields are volatile because both the event thread and the runner
 * thread read and write them.
 */
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

/**
 * Test Startup Class which runs several Simulator instances with different configurations.
 *
 */
public class BatchRunner extends JFrame {

    /**
     * The runner object lives as long as the window, so its queues carry over between runs; only
     * the Thread is replaced, because a finished Thread cannot be started again.
     */
    private MyRunner myRunner = new MyRunner();
    private Thread myRunnerThread = new Thread(myRunner);
    public static final String PARAM_DEFAULT = "";
    public static final String PARAM_LOOP = "/l";
    public static final String PARAM_PRED = "/p";
    public static final String PARAM_PREDLOOP = "/pl";
    /**
     * Switch sets; the simulator is launched once per entry, so PARAM_ARRAY_SIM gives two runs per
     * directory, and PARAM_DEFAULT adds no switch.
     */
    public static final String[] PARAM_ARRAY_REF= {PARAM_DEFAULT, PARAM_LOOP, PARAM_PRED,PARAM_PREDLOOP};
    public static final String[] PARAM_ARRAY_SIM= {PARAM_PRED,PARAM_PREDLOOP};
    public static final String SIM_EXE = "D:/svn/Batch-Simulator/loop_pex/SimALU/Debug/SimAlu.exe";

    private JButton jButton1;
    private JButton jButton2;
    private JList jList1;
    private JScrollPane jScrollPane1;

    /** Creates new form BatchRunner */
    public BatchRunner() {
        initComponents();
    }

    private void initComponents() {
        jButton1 = new JButton();
        jButton2 = new JButton();
        jScrollPane1 = new JScrollPane();
        jList1 = new JList<>();

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        jButton1.setText("START");
        jButton1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("STOP");
        jButton2.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jScrollPane1.setViewportView(jList1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 611, Short.MAX_VALUE).addComponent(jButton2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 611, Short.MAX_VALUE).addComponent(jButton1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 611, Short.MAX_VALUE)).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jButton1).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jButton2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 372, Short.MAX_VALUE).addContainerGap()));

        pack();
    }

    /**
     * Queues one job per value in max_length_values and shows each output directory in the list;
     * e.g. 44 gives ...\dijkstra_shortjumps\pex_v2-1_44, run first with /p and then with /pl.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {

        int[] max_length_values = {44};

        DefaultListModel dlm = new DefaultListModel<>();
        dlm.removeAllElements();

        String indir = "D:\\pex_v2_evaluation\\dijkstra\\src\\";
        String streamfile = "D:\\pex_v2_evaluation\\dijkstra\\dijkstra.str";
        
        // set working dir for the jobs
        myRunner.workingDirectory = new File(indir+"..");

        for (int max_length : max_length_values) {
            String outdir = "D:\\pex_v2_evaluation\\dijkstra_shortjumps\\pex_v2-1_" + max_length;
            // The runner polls one entry from each queue together and loops while dumpQueue is not
            // empty, so the parameter array goes in before its directory and the runner never
            // takes a directory that has no parameters.
            myRunner.paramQueue.add(PARAM_ARRAY_SIM);
            myRunner.dumpQueue.add(outdir);

            dlm.addElement(outdir);
            jList1.setModel(dlm);
            jList1.repaint();

            if (!myRunner.running) {
                myRunner.shutdown = false;
                // a finished thread cannot be started again
                if (!myRunnerThread.isAlive()) {
                    myRunnerThread = new Thread(myRunner);
                }
                // set here, so that a second START before the thread sets it starts no thread twice
                myRunner.running = true;
                myRunnerThread.start();
            } else {
                System.out.println("Runner is already running...");
            }
        }
    }

    /**
     * Sets shutdown and kills the running simulator; the runner returns at its next check, and any
     * queued directories stay in place, so a later START carries on with them.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {
        myRunner.shutdown = true;

        if (myRunner.running && myRunner.p != null) {
            myRunner.p.destroy();
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new BatchRunner().setVisible(true);
            }
        });
    }

    /**
     * Drains the two queues on its own thread; an IOException or InterruptedException ends only
     * the current directory, and the loop moves on to the next one.
     */
    public class MyRunner implements Runnable {

        public ConcurrentLinkedQueue<String> dumpQueue = new ConcurrentLinkedQueue<>();
        public ConcurrentLinkedQueue<String[]> paramQueue = new ConcurrentLinkedQueue<>();
        /**
         * The process that is running now, read by the STOP handler on the event thread.
         */
        public volatile Process p = null;
        public volatile boolean running = false;
        public volatile boolean shutdown = false;
        public File workingDirectory = null;

        @Override
        public void run() {
            running = true;

            // The thread ends as soon as dumpQueue is empty; later jobs need a new START.
            while (!dumpQueue.isEmpty()) {
                String dump = dumpQueue.poll();
                String[] params = paramQueue.poll();
                try {          
                    for (String param : params) {
                        // Checked before each launch, so after a STOP the current process ends or
                        // is killed and nothing more is launched.
                        if (shutdown) {
                            running = false;
                            return;
                        }

                        String command = SIM_EXE + " \"" + dump + "\" " + param;

                        System.out.println("Command: " + command);
                        System.out.println("Working directory: " + workingDirectory);

                        long start = System.currentTimeMillis();
                        // Runs in workingDirectory, which START sets to the parent of the source
                        // directory; a null environment keeps this JVM's environment variables.
                        p = Runtime.getRuntime().exec(command, null, workingDirectory);
                        System.out.print("Now it is running... ");
                        p.waitFor();													
                        long duration = (System.currentTimeMillis() - start);										
                        // Integer division reports whole seconds, e.g. 2500 ms prints "2s".
                        System.out.println("Finished after " + duration / 1000 + "s");

                    }
                } catch (InterruptedException ex) {
                    Logger.getLogger(BatchRunner.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(BatchRunner.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            running = false;
            System.out.println("I DID MY WORK. BYE!");
        }
    }
}
