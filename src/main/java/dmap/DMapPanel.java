/*
 * Builds a map viewer that follows the player: a zone tree on the west, a scrollable DrawingArea
 * in the center, and elevation color swatches between two vertical sliders on the east. A listener
 * registered with the LogFileReader starts a LoadMapThread when a log line reports entering a
 * zone, and it moves the marker through setLoc when a line reports a location. Clicking a tree
 * node loads its mapped file on the event thread. The two sliders bound a half-open range of
 * elevation bands that updateSliders turns on in the DrawingArea. Failed loads are recorded in
 * debugListModel.
 */
package dmap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import logreader.LogFileReader;
import logreader.LogFileReaderListener;

public class DMapPanel extends JPanel {
  LogFileReader logFileReader;
  MapLogFileReaderListener logFileCallback = new MapLogFileReaderListener();
  DefaultMutableTreeNode root = new DefaultMutableTreeNode("Zones");
  DefaultTreeModel treeModel = new DefaultTreeModel(root);
  JTree tree = new JTree(treeModel);

  DefaultListModel listModel = new DefaultListModel();
  JList list = new JList(listModel);
  DrawingArea drawingArea = new DrawingArea();
  JScrollPane daPane = new JScrollPane(drawingArea);
  /**
   * One swatch per color from getElevationColors; swatch i shows band i, and both load paths
   * recolor these after a map loads.
   */
  JLabel[] elevations;
  /**
   * The two listeners below keep es1 strictly below es2. The ranges allow this at every position:
   * es1 tops out at 18 and es2 bottoms out at 1.
   */
  JSlider es1 = new JSlider(JSlider.VERTICAL, 0, 18, 0);
  JSlider es2 = new JSlider(JSlider.VERTICAL, 1, 20, 20);
  ZoneMap zonemap = new ZoneMap();
  DefaultListModel debugListModel = new DefaultListModel();

  public DMapPanel(LogFileReader lfr) {
    logFileReader = lfr;
    logFileReader.addListener(logFileCallback);
    setLayout(new BorderLayout());
    add(new JScrollPane(list), BorderLayout.WEST);
    JScrollPane pane = new JScrollPane(tree);
    pane.setPreferredSize(new Dimension(200, 150));
    JPanel westPanel = new JPanel(new BorderLayout());
    westPanel.add(pane, BorderLayout.CENTER);
    JPanel wnPanel = new JPanel(new GridLayout(2, 1));
    wnPanel.add(new JLabel("Download maps from:"));
    JTextField field = new JTextField("http://maps.example/");
    field.setEditable(false);
    wnPanel.add(field);
    westPanel.add(wnPanel, BorderLayout.NORTH);
    add(westPanel, BorderLayout.WEST);
    add(daPane, BorderLayout.CENTER);
    JPanel ePanel = new JPanel(new GridLayout(0, 1));
    Color[] color = drawingArea.getElevationColors();
    elevations = new JLabel[color.length];
    for (int i = 0; i < color.length; i++) {
      elevations[i] = new JLabel("  ");
      elevations[i].setOpaque(true);
      elevations[i].setBackground(color[i]);
    }
    // Added in reverse so that the highest band sits at the top of the single-column grid, next to
    // the high end of the sliders.
    for (int i = color.length - 1; i >= 0; i--) {
      ePanel.add(elevations[i]);
    }
    JPanel sliderPanel = new JPanel(new GridLayout(1, 3));
    sliderPanel.add(es1);
    sliderPanel.add(ePanel);
    sliderPanel.add(es2);
    add(sliderPanel, BorderLayout.EAST);

    try {
      initializeList(logFileReader.getEQDirectory() + File.separator + "maps");
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    es1.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        // Pushes es2 one above es1, for example es1=5 and es2=5 give es2=6. That setValue fires
        // es2's listener, which sees a valid pair and does the update, so this call returns early.
        if (es1.getValue() >= es2.getValue()) {
          es2.setValue(es1.getValue() + 1);
          return;
        }
        // Updates only once the drag ends, not on every intermediate value.
        if (!es1.getValueIsAdjusting()) {
          updateSliders();
        }
      }
    });
    es2.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        if (es1.getValue() >= es2.getValue()) {
          es1.setValue(es2.getValue() - 1);
          return;
        }
        if (!es2.getValueIsAdjusting()) {
          updateSliders();
        }
      }
    });

    MouseListener ml = new MouseAdapter() {
      @Override
      public void mousePressed(final MouseEvent e) {
        final int selRow = tree.getRowForLocation(e.getX(), e.getY());
        final TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
        // getRowForLocation gives -1 when the press is not on a row.
        if (selRow != -1) {
          if (e.getClickCount() == 1) {
            // Looks up the node's displayed text in the ZoneMap. A node whose text has no mapping
            // yields null, and nothing is loaded.
            String fileName = (String) zonemap.get(selPath.getLastPathComponent().toString());
            if (fileName != null) {
              final int res = drawingArea.load(fileName);
              // A load result below 1 counts as not found.
              if (res < 1) {
                debugListModel.addElement("Not Found: " + selPath.getLastPathComponent().toString() + " ==> " + fileName);
              }
              // The loaded map may bring different colors, so the swatches are refreshed.
              Color[] color = drawingArea.getElevationColors();
              for (int i = 0; i < color.length; i++) {
                elevations[i].setBackground(color[i]);
              }
              repaint();
            }
          }
        }
      }
    };
    tree.addMouseListener(ml);
    JDialog debugDialog = new JDialog();
    JList debugText = new JList(debugListModel);
    debugDialog.getContentPane().add(new JScrollPane(debugText));
    debugDialog.pack();
    drawingArea.setDirectory(logFileReader.getEQDirectory() + "maps");
    try {
      // Shows an initial map at construction. Any failure is only printed, and the panel stays
      // usable.
      drawingArea.load("Poknowledge");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  void initializeList(String path) throws Exception {
    // Pairs seen before the first group marker attach directly to root. For example,
    // {null,"G","z1","f1"} gives root → G → z1.
    DefaultMutableTreeNode current = root;
    // zmap holds pairs; a null first entry starts a new group named by the second entry
    for (int i = 0; i < (ZoneMap.zmap.length / 2); i++) {
      if (ZoneMap.zmap[i * 2] == null) {
        current = new DefaultMutableTreeNode(ZoneMap.zmap[i * 2 + 1]);
        root.add(current);
      }
      else {
        current.add(new DefaultMutableTreeNode(ZoneMap.zmap[i * 2]));
      }
    }
    // Row 0 is the root, so expanding it reveals the group nodes.
    tree.expandRow(0);
  }

  /**
   * Binds one checkbox to one elevation band: the box's selected state becomes that band's draw
   * flag.
   */
  class ElevationActionListener implements ActionListener {
    int index;

    public ElevationActionListener(int i) {
      index = i;
    }

    public void actionPerformed(ActionEvent e) {
      JCheckBox box = (JCheckBox) e.getSource();
      drawingArea.setElevationDraw(index, box.isSelected());
    }
  }

  /**
   * Bands [0, es1) are hidden, [es1, es2) are drawn, and [es2, elevations.length) are hidden. For
   * example, es1=3 and es2=7 draw bands 3 to 6.
   */
  public void updateSliders() {
    for (int i = 0; i < es1.getValue(); i++) {
      drawingArea.setElevationDraw(i, false);
    }

    for (int i = es1.getValue(); i < es2.getValue(); i++) {
      drawingArea.setElevationDraw(i, true);
    }

    for (int i = es2.getValue(); i < elevations.length; i++) {
      drawingArea.setElevationDraw(i, false);
    }

  }

  class MapLogFileReaderListener implements LogFileReaderListener {
    @Override
    public void parse(String source, String line) {
      // Shorter lines cannot hold the 27-character prefix plus a message.
      if (line.length() < 30) {
        return;
      }
      // skip the leading timestamp of the log line
      final String rest = line.substring(27, line.length());
      if (rest.startsWith("You have entered ")) {
        // Removes the 17-character prefix and the last character, then trims, so "You have entered
        // Town." gives "Town".
        String currentZone = (rest.substring(17, rest.length() - 1)).trim();
        // Loading runs on its own thread, so the log reader thread that called parse is not held
        // up by the load.
        LoadMapThread lmt = new LoadMapThread(currentZone);
        lmt.start();
      }
      else if (rest.startsWith("Your Location is ")) {
        // The numbers arrive in y, x, z order. For "Your Location is 10.5, -20.0, 3.2", y=10,
        // x=-20 and z=3 after truncation, so setLoc(20, -10, 3) is called.
        StringTokenizer st = new StringTokenizer(rest.substring(17), ",\n");

        int y = (int) Double.parseDouble(st.nextToken());
        int x = (int) Double.parseDouble(st.nextToken());
        int z = (int) Double.parseDouble(st.nextToken());
        drawingArea.setLoc(-x, -y, z);
      }
    }
  }

  class LoadMapThread extends Thread {
    String currentZone;

    public LoadMapThread(String line) {
      currentZone = line;
    }

    public void run() {
      try {
        System.out.print("You have entered => [" + currentZone + "]");
        // Translates the zone name from the log into the name handed to drawingArea.load.
        String textName = (String) zonemap.get(currentZone);
        System.out.println(" which translates to  [" + textName + "]");
        final int res = drawingArea.load(textName);
        // the list and the swatches are Swing state, so they change on the event thread
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if (res < 1) {
              debugListModel.addElement("Not Found: " + currentZone + " ==> " + textName);
            }
            Color[] color = drawingArea.getElevationColors();
            for (int i = 0; i < color.length; i++) {
              elevations[i].setBackground(color[i]);
            }
          }
        });
      }
      catch (Exception e) {
      }
    }
  }
}
