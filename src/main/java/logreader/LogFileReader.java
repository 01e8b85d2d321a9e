/*
 * Tails every file named eqlog_*.txt in a configured directory, with one StreamReaderThread per
 * file, and passes each new line to three kinds of subscriber. Plain LogFileReaderListener objects
 * get every line. FilteredListener callbacks are registered against word patterns in trees of
 * FilterNode objects. TickListener objects fire once per distinct timestamp. Construction shows a
 * table of file sizes on the event thread and then restores the last directory from ConfigProps.
 * Each reader skips to the end of its file, so only lines written later are delivered, and it
 * delivers them while holding the listeners lock that the add and remove methods also take.
 */
package logreader;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import util.ConfigProps;

public class LogFileReader {
  /**
   * Holds LogFileReaderListener objects. Its monitor also serializes delivery across all reader
   * threads and guards stoprun.
   */
  ArrayList listeners = new ArrayList();
  ArrayList<StreamReaderThread> readerThreads = new ArrayList<StreamReaderThread>();
  ArrayList logChangeListeners = new ArrayList();
  String directory;
  /**
   * The default filter tree used by the overloads that take no FilterNode.
   */
  FilterNode root;
  /**
   * Every tree made by getNewFilterNode, root included; each line is matched against each of them.
   */
  Vector fnList = new Vector();
  Vector users = new Vector();
  Vector ticks = new Vector();
  /**
   * Timestamp of the last tick fired; ticks fire only when a line's timestamp differs from it.
   */
  String lastTickString = "";
  DefaultTableModel sizeTableModel = new DefaultTableModel();
  JFrame sourceFrame;
  /**
   * Readers that have not yet finished skipping to the end of their file; the size frame hides
   * when this drops below 1.
   */
  int sourceFileCounter;

  public LogFileReader() {
    System.out.println("Setting up Log File Readers...");
    sizeTableModel.addColumn("Name");
    sizeTableModel.addColumn("Size");
    sizeTableModel.addColumn("Status");
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          sourceFrame = new JFrame("Log File Sizes");
          sourceFrame.getContentPane().add(new JScrollPane(new JTable(sizeTableModel)), BorderLayout.CENTER);
          sourceFrame.pack();
          sourceFrame.show();
        }
      });
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    String lastDirectory = ConfigProps.getProperty("EverQuest Directory");
    if (lastDirectory != null) {
      setEQDirectory(lastDirectory);
      // Set here as well, so directory holds the saved value even when setEQDirectory returns
      // false.
      directory = lastDirectory;
    }
    System.out.println("Finished Setting up Log File Readers\n");
    // Made through getNewFilterNode so the default tree is also in fnList and receives lines.
    root = getNewFilterNode();
  }

  public String getEQDirectory() {
    return directory;
  }

  public boolean setEQDirectory(String directory) {
    System.out.println("  Setting EQ Directory to: " + directory);
    // stoprun only clears a flag, so each old thread exits at its next loop check, which is within
    // one 200 ms idle sleep.
    while (readerThreads.size() > 0) {
      StreamReaderThread srt = readerThreads.remove(0);
      srt.stoprun();
    }
    try {
      File f = new File(directory);
      // If the path is not a readable directory, listFiles returns null. The exception that
      // follows makes this method return false without saving the directory, and the old readers
      // stay stopped.
      File[] txtFiles = f.listFiles(
          new FileFilter() {
            public boolean accept(File checkFile) {
              if (checkFile.isFile() && checkFile.getName().endsWith(".txt") && checkFile.getName().startsWith("eqlog_")) {
                return true;
              }
              else {
                return false;
              }

            }
          }
          );
      // Set before any reader starts, because each reader decrements it once it reaches the end of
      // its file.
      sourceFileCounter = txtFiles.length;
      // The users are those of this directory alone.
      users.removeAllElements();
      for (int i = 0; i < txtFiles.length; i++) {
        // file names look like eqlog_<user>_<server>.txt
        StringTokenizer st = new StringTokenizer(txtFiles[i].getName(), "_.");
        // Drops the "eqlog" token, so for eqlog_Name_server.txt the user is "Name".
        st.nextToken();

        users.addElement(st.nextToken());
        StreamReaderThread srt = new StreamReaderThread(txtFiles[i]);
        readerThreads.add(srt);
        srt.start();
      }
      this.directory = directory;

      // The directory is persisted only after every reader has been started.
      ConfigProps.setProperty("EverQuest Directory", directory);
      ConfigProps.store();
    }
    catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  public Vector getUsers() {
    // Returns the live vector, which the next setEQDirectory empties and refills.
    return users;
  }

  public void addListener(LogFileReaderListener lfrl) {
    synchronized (listeners) {
      // Duplicates are ignored, and remove deletes the single stored entry.
      if (!listeners.contains(lfrl)) {
        listeners.add(lfrl);
      }
    }
  }

  public void removeListener(LogFileReaderListener lfrl) {
    synchronized (listeners) {
      if (listeners.contains(lfrl)) {
        int idx = listeners.indexOf(lfrl);
        listeners.remove(idx);
      }
    }
  }

  public void addTickListener(TickListener lfrl) {
    synchronized (ticks) {
      if (!ticks.contains(lfrl)) {
        ticks.add(lfrl);
      }
    }
  }

  public void removeTickListener(TickListener lfrl) {
    synchronized (ticks) {
      if (ticks.contains(lfrl)) {
        int idx = ticks.indexOf(lfrl);
        ticks.remove(idx);
      }
    }
  }

  /**
   * Synchronized because every reader thread calls this. Every listener receives secs as 0, and a
   * listener's exception is printed without stopping the others.
   */
  public synchronized void fireTickListeners(String line) {
    // The first 26 characters are the timestamp; a tick fires only when that value changes, so
    // several lines sharing one timestamp give a single tick, whichever reader thread reads them.
    if (line.length() < 26) {
      return;
    }
    String time = line.substring(0, 26);

    if (lastTickString.equals(time)) {
      return;
    }
    lastTickString = time;
    int secs = 0;

    synchronized (ticks) {
      for (int i = 0; i < ticks.size(); i++) {
        TickListener tl = (TickListener) ticks.elementAt(i);
        try {
          tl.tick(time, secs);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

  }

  public FilterNode getNewFilterNode() {
    // Each call makes a separate tree whose root has the value "$", and registers it so
    // sendToFilteredListeners matches lines against it.
    FilterNode fn = new FilterNode("$");
    fnList.addElement(fn);
    return fn;
  }

  public FilteredListenerContainer addFilteredListener(String line, FilteredListener fl, Object userData) {
    return addFilteredListener(root, line, fl, userData);
  }

  public FilteredListenerContainer addFilteredListener(FilterNode fn, String line, FilteredListener fl, Object userData) {
    // Walks the tree one whitespace-separated token at a time, extending it where needed, and
    // attaches the container at the node for the last token.
    StringTokenizer st = new StringTokenizer(line);
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      FilterNode nextNode = fn.getChild(token);
      // A new child is made when none exists, when the lookup returns the node itself, or when the
      // found child is a "$" node but the token is literal. As a result, a literal word never
      // shares a wildcard node.
      if (nextNode == null || nextNode == fn || (nextNode.getValue().startsWith("$") && !token.startsWith("$"))) {
        nextNode = new FilterNode(token);
        fn.addChild(nextNode);
      }

      fn = nextNode;
    }

    FilteredListenerContainer flc = new FilteredListenerContainer();
    flc.fl = fl;
    flc.data = userData;
    fn.addListener(flc);
    // The returned container is what removeFilteredListener needs.
    return flc;
  }

  public boolean removeFilteredListener(String line, FilteredListenerContainer flc) {
    return removeFilteredListener(root, line, flc);
  }

  public boolean removeFilteredListener(FilterNode fn, String line, FilteredListenerContainer flc) {
    // The result is whatever fn.removeListener reports for this container.
    return fn.removeListener(flc);
  }

  public void sendToFilteredListeners(String line) {
    // Lines too short to hold the 27-character prefix and a message are printed and dropped.
    if (line.length() < 30) {
      System.out.println("ERR LINE:'" + line + "'");
      return;
    }

    for (int i = 0; i < fnList.size(); i++) {
      FilterNode fn = (FilterNode) fnList.elementAt(i);
      // The text after the timestamp prefix is tokenized anew for every tree.
      StringTokenizer st = new StringTokenizer(line.substring(27, line.length()));
      Vector tokenizedString = new Vector();

      String workingNodeName = null;
      String workingNodeType = null;
      String workingString = "";
      // Walks until a token has no child and groups the matched tokens into fragments. For
      // example, if "You" and "hit" give literal nodes and "a" and "rat" give the same "$" node W,
      // then "You hit a rat" yields ["You hit", "a rat"].
      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        FilterNode nextNode = fn.getChild(token);
        if (nextNode == null) {
          break;
        }

        if (workingNodeType == null) {
          if (nextNode.getValue().equals("$")) {
            workingNodeType = "WILD";
          }
          else {
            workingNodeType = "STATIC";
          }
          workingString = token;
        }
        else if (fn == nextNode) {
          workingString += " " + token;
        }
        else {

          // After a wildcard run, any different node closes the run, whatever its kind.
          if (workingNodeType.equals("WILD")) {
            tokenizedString.addElement(workingString);
            if (nextNode.getValue().equals("$")) {
              workingNodeType = "WILD";
            }
            else {
              workingNodeType = "STATIC";
            }
            workingString = token;
          }
          else {
            if (nextNode.getValue().startsWith("$")) {
              // Dump the static Node
              tokenizedString.addElement(workingString);
              workingNodeType = "WILD";
              workingString = token;
            }
            else {
              workingString += " " + token;
            }
          }
        }

        fn = nextNode;
      }
      // The open fragment is always pushed, so the vector has at least one entry.
      tokenizedString.addElement(workingString);
      // Delivers to the listeners of the deepest node reached, even when the walk stopped before
      // the last token.
      Vector v = fn.getListeners();
      for (int idx = 0; idx < v.size(); idx++) {
        FilteredListenerContainer flc = (FilteredListenerContainer) v.elementAt(idx);
        try {
          flc.fl.receive(line, tokenizedString, flc.data);
        }
        catch (Exception e) {
          System.out.println("ERROR in callback : " + e.toString() + "\n  Continuing processing...");
          e.printStackTrace();
        }
      }
    }

  }

  /**
   * One per log file: it records the file's size in the table, skips to the end, marks the row
   * done, then polls for new lines until stoprun is called.
   */
  public class StreamReaderThread extends Thread {
    BufferedReader isReader;
    String source;
    boolean continueRunning = true;
    File f;

    StreamReaderThread(File f) {
      this.f = f;
    }

    public void stoprun() {
      // Takes the listeners lock, so the flag cannot flip while this reader is delivering a line.
      synchronized (listeners) {
        continueRunning = false;
      }
    }

    public void run() {
      System.out.print("  Setting up Reader Thread for " + f.getName() + "...");
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            Object[] v = new Object[3];
            v[0] = f.getName();
            // Size in MiB truncated to two decimals: 3,000,000 bytes gives 286.1, truncated to
            // 286, which gives "2.86 M Bytes".
            double tmp = f.length();
            tmp *= 100;
            tmp /= 1048576;
            tmp = (int) tmp;
            tmp /= 100;
            v[1] = tmp + " M Bytes";
            v[2] = "Pre-processing";
            sizeTableModel.addRow(v);

          }
        });
      }
      catch (Exception e2) {
        e2.printStackTrace();
      }
      try {
        source = f.getName();
        // start reading at the end of the existing log
        FileReader fr = new FileReader(f);
        fr.skip(f.length());
        isReader = new BufferedReader(fr);
        long total = 0;
        long skipsize = 255;
        long more;
        // Skips in 255-character chunks until a chunk comes up short, which passes any text
        // appended after the first skip.
        do {
          System.out.print(".");
          more = isReader.skip(skipsize);
          total += more;
        }
        while (more == skipsize);
      }
      catch (Exception e) {
        e.printStackTrace();
        // With the flag cleared, the polling loop never runs and the thread ends.
        continueRunning = false;
        System.out.println("failed");
      }
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            // Marks the first row with this file's name as done. The frame hides once every reader
            // counted in sourceFileCounter has done so.
            for (int i = 0; i < sizeTableModel.getRowCount(); i++) {
              if (sizeTableModel.getValueAt(i, 0).toString().equals(f.getName())) {
                sizeTableModel.setValueAt("Done", i, 2);
                sourceFileCounter--;
                if (sourceFileCounter < 1) {
                  sourceFrame.hide();
                }
                break;
              }
            }
          }
        });
      }
      catch (Exception e2) {
        e2.printStackTrace();
      }

      System.out.println("done");
      while (continueRunning) {
        String line = null;
        try {
          line = isReader.readLine();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        // Null means no new text yet, including after a read error, so the thread waits 200 ms and
        // polls again.
        if (line == null) {
          try {
            Thread.sleep(200);
          }
          catch (Exception e2) {
          }
          continue;
        }
        // Filtered and plain listeners run under one lock, so lines from different files are
        // delivered one at a time, and registration waits for a line in progress.
        synchronized (listeners) {
          sendToFilteredListeners(line);
          for (int i = 0; i < listeners.size(); i++) {
            LogFileReaderListener lfrl = (LogFileReaderListener) listeners.get(i);
            try {
              lfrl.parse(source, line);
            }
            catch (Exception e2) {
              e2.printStackTrace();
            }
          }
        }
        // Ticks fire outside the listeners lock, after the line has been delivered.
        fireTickListeners(line);
      }
      // a stopped reader lets go of its file
      try {
        isReader.close();
      }
      catch (Exception e) {
      }
    }
  }

  /**
   * Runs setEQDirectory on its own thread, so the caller does not wait while readers are stopped
   * and started.
   */
  class SetEQDirectoryThread extends Thread {
    String dirName;

    public SetEQDirectoryThread(String dir) {
      dirName = dir;
    }

    public void run() {
      setEQDirectory(dirName);
    }
  }
}
