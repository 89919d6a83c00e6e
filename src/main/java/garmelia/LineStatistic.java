package garmelia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;

/**
 * Frame that counts flush lines from a tab-separated log. It shows, for each line number, the
 * total count and how that count splits between loop and non-loop entries.
 */
public class LineStatistic extends javax.swing.JFrame {
    private Logger log=Logger.getLogger(LineStatistic.class);
    
    
    
    /** Creates new form LineStatistic */
    public LineStatistic() {
        initComponents();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        fileTextField = new javax.swing.JTextField();
        jButton1 = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        resultTextArea = new javax.swing.JTextArea();

        // Closing this frame ends the whole JVM.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        fileTextField.setText("C:\\dumps-2008-11-21-15-33\\mibench-auto-qsort_PE_16_64_LO\\results_loop_pred\\FlushLog.txt");

        jButton1.setText("OK");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        resultTextArea.setColumns(20);
        resultTextArea.setRows(5);
        jScrollPane1.setViewportView(resultTextArea);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(fileTextField, GroupLayout.DEFAULT_SIZE, 323, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jButton1)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(fileTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        BufferedReader reader=null;
        try {
            String filename=this.fileTextField.getText();
            File file=new File(filename);
            // If a directory is given, the FlushLog.txt inside it is read.
            if (file.isDirectory()){
                file=new File(file.getAbsolutePath()+"/"+"FlushLog.txt");
            }
            log.debug("Stating to process "+file.getAbsolutePath());
            reader=new BufferedReader(new FileReader(file));
            // There are 55 slots per table, so the flush line values in the log must lie in 0..54.
            int[] statistics=new int[55];
            int[] statistics_loop=new int[55];
            int[] statistics_else=new int[55];
            for (int i=0;i<statistics.length;i++){
                statistics[i]=0;
            }
            for (int i=0;i<statistics_loop.length;i++){
                statistics_loop[i]=0;
            }
            for (int i=0;i<statistics_else.length;i++){
                statistics_else[i]=0;
            }
            String line;
            //skip first line, because it is the header
            reader.readLine();
            while (reader.ready()){
                line=reader.readLine();
                // The last column is the flush line and the one before it is the loop state. A
                // state of 0 counts as "else" and any other value counts as loop, so statistics[i]
                // always equals statistics_loop[i] + statistics_else[i]. Example: "x\t1\t7" adds
                // one to statistics[7] and statistics_loop[7].
                String[] line_parts=line.split("\t");
                Integer flushline=Integer.parseInt(line_parts[line_parts.length-1]);
                Integer loopstate=Integer.parseInt(line_parts[line_parts.length-2]);
                statistics[flushline]=statistics[flushline]+1;
                if (loopstate==0){
                    statistics_else[flushline]=statistics_else[flushline]+1;
                }else{
                    statistics_loop[flushline]=statistics_loop[flushline]+1;
                }
            }
            // Each click builds fresh counts, so the old text is replaced rather than appended to.
            this.resultTextArea.setText("");
            this.resultTextArea.append("Line\tLine\tLine in Loop\tLine else\n");
            for (int i=0;i<statistics.length;i++){
                this.resultTextArea.append(i+"\t"+statistics[i]+"\t"+statistics_loop[i]+"\t"+statistics_else[i]+"\n");
            }
            log.debug("Finished processing.");
        } catch (FileNotFoundException ex) {
            log.error("Error while reading",ex);
            this.resultTextArea.setText("Error while reading " + ex.getMessage());
        } catch (IOException ex) {
            log.error("Error while reading",ex);
            this.resultTextArea.setText("Error while reading " + ex.getMessage());
        }finally{try {
            if (reader!=null){
                reader.close();
            }
        } catch (IOException ex) {
            log.error("Error while closing",ex);    
        }
    }
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new LineStatistic().setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify
    private javax.swing.JTextField fileTextField;
    private javax.swing.JButton jButton1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea resultTextArea;
    // End of variables declaration

}
