/*
 * Shows game maps for the current zone, keeps named marks on them and moves marks from "Your
 * Location is" lines in a game log. parse receives each log line from the LogFileReader and queues
 * zone, loading and location changes on the Swing event thread. Each zone is a directory under
 * dataDir whose zone.properties lists its map files; loadZone builds numbered map buttons from
 * that list, and showMap fills the mark table from the chosen map. Clicks on the map either add a
 * mark or, after Size, take two reference points. Edits to the marks, maps and sizing are written
 * back through saveZone.
 */
package mapping;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import logreader.LogFileReader;
import logreader.LogFileReaderListener;

public class MapsPanel extends JPanel implements LogFileReaderListener {

  /**
   * The reader this panel registers with in the constructor; its lines arrive through parse.
   */
  LogFileReader logFileReader;
  JFrame rootFrame;
  /**
   * Relative to the working directory; each zone is a subdirectory holding zone.properties, and
   * the names of these subdirectories fill the zone list.
   */
  String dataDir = "data" + File.separator + "mapping";

  JPanel mapButtonPanel;
  JButton zonesButton = new JButton("Zones");
  JLabel zoneLabel = new JLabel("Zone: ");
  JLabel locLabel  = new JLabel("Location: ");
  JLabel headLabel = new JLabel("Heading: ");

  JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  
  MarkTableModel markModel = new MarkTableModel();
  JTable markTable = new JTable(markModel);
  /**
   * Holds the four top buttons and the two mark buttons, so sizing can disable every one of them
   * and loadZone can enable them again.
   */
  Vector allButtons = new Vector();

  String currentZone;
  /**
   * Key of the shown map in nameToMap, a number string such as "2" that matches its button text;
   * it can still hold a key from a previous zone until showMap or loadMap sets it.
   */
  String currentMap;
  /**
   * Read from and written to zone.properties of currentZone; its MapNames entry is the
   * comma-separated list of map file paths in button order.
   */
  Properties zoneProperties;

  /**
   * Keys "1", "2", ... follow the order of MapNames, so a key is also that map's position in the
   * list, which deleteMap relies on.
   */
  Hashtable nameToMap = new Hashtable();
  /**
   * Same keys as nameToMap, each leading to the path of that map's own properties file.
   */
  Hashtable nameToMapProps = new Hashtable();
  /**
   * Label to Mark for the shown map only; showMap and deleteMap rebuild it, and a label must be
   * unique in it.
   */
  Hashtable nameToMark = new Hashtable();
  /**
   * -1 while not sizing; 0 or 1 while sizing, counting the reference points already taken and
   * indexing refPoints and locPoints.
   */
  int sizeCount = -1;
  /**
   * Screen points clicked on the map during sizing, paired by index with the locations typed into
   * locPoints.
   */
  Point[] refPoints = new Point[2];
  Point[] locPoints = new Point[2];

  String currentTime = "";

  /**
   * Panels are built before disableAllButtons because building them fills allButtons, and before
   * loadZone because it clears and refills mapButtonPanel and centerPanel; loadZone then enables
   * the buttons again unless it stops on a file error.
   */
  public MapsPanel(JFrame frame, LogFileReader logFileReader) {
    System.out.println("Setting up Maps Panel");

    rootFrame = frame;
    this.logFileReader = logFileReader;

    setLayout(new BorderLayout());
    add(createTopPanel(),"North");
    add(createBottomPanel(),"South");
    add(createRightPanel(),"East");
    add(new JScrollPane(centerPanel),"Center");

    disableAllButtons();

    logFileReader.addListener(this);

    // Starts in the Zones directory, the one the Zones button toggles to.
    currentZone = "Zones";
    loadZone();

    centerPanel.addMouseListener(new MouseListener() {
      public void mouseClicked(MouseEvent e) {
        MapsPanel.this.processClick(e.getX(), e.getY());
      }
      public void mouseEntered(MouseEvent e) {}
      public void mouseExited(MouseEvent e) {}
      public void mousePressed(MouseEvent e) {}
      public void mouseReleased(MouseEvent e) {}
    });

    System.out.println("Finished Setting up Maps Panel\n");
  }

  /**
   * Called with each log line; the first 27 characters, the timestamp, are dropped, and lines
   * shorter than 30 are skipped.
   */
  public void parse(String source, String line) {
    // IF there is "something" on the line
    if (line.length() < 30)
      return;
    // Chop off the pre_string (date)
    String rest = line.substring(27,line.length());

    // Enter Zone Detection
    if (rest.startsWith("You have entered ")) {
      // "You have entered " is 17 characters, so for "You have entered East Commonlands" the zone
      // becomes East_Commonlands after the replace.
      currentZone = rest.substring(17).trim();
      // The zone directory name has underscores for spaces.
      currentZone = currentZone.replace(' ','_');
      SwingUtilities.invokeLater(new Runnable() {
	public void run() {
	  MapsPanel.this.zonesButton.setText("Zones");
	  MapsPanel.this.loadZone();
	}
	});
    } ///////////// Loading Detection ///////////////
    else if(rest.startsWith("LOADING, PLEASE WAIT...")) {
      SwingUtilities.invokeLater(new Runnable() {
	public void run() {
	  // While browsing, the Zones button holds the name of the zone to return to; on a loading
	  // message the browsed zone is saved to its own directory, and the zone to return to is loaded
	  // back as currentZone before saving, so each zone's properties stay in its own directory.
	  String returnZone = MapsPanel.this.zonesButton.getText();
	  if ( ! returnZone.equals("Zones")) {
	    MapsPanel.this.saveZone();
	    MapsPanel.this.currentZone = returnZone;
	    MapsPanel.this.zonesButton.setText("Zones");
	    MapsPanel.this.loadZone();
	  }
	  // Runs in both cases, so the zone shown at that moment is written out.
	  MapsPanel.this.saveZone();
	}
      });

    } //////////// Position Detection //////////////
    else if(rest.startsWith("Your Location is ")){
      // Numbers may carry decimals; each is truncated by the int cast, so "12.7" becomes 12. The
      // first value goes to y and the second to x, the order the table shows them in.
      StringTokenizer st = new StringTokenizer(rest.substring(17),",\n");      
      int y = (int)Double.parseDouble(st.nextToken());
      int x = (int)Double.parseDouble(st.nextToken());
      int z = (int)Double.parseDouble(st.nextToken());
      // The table, the marks and the labels are Swing state, so they are changed on the event
      // thread, as the zone changes are.
      SwingUtilities.invokeLater(new Runnable() {
	public void run() {
	  locLabel.setText("Location: " + y + ", " + x + ", " + z);

	  // Check if showing Zones Maps
	  if (currentZone.equals("Zones"))
	    return;
      
	  // Drops the first six and last four characters of the source name and uses the rest as the
	  // mark label, so each source moves one mark of its own.
	  String name = source.substring(6,source.length()-4);
	  Map map = null;
	  Mark m = null;

	  Point p = new Point(x,y);
      
	  if (currentMap != null){
	    map = (Map)nameToMap.get(currentMap);
	    m = (Mark)nameToMark.get(name);
	  }

	  if (m != null){
	    m.setLoc(p);
	    m.setDrawLoc(false);
	
	    // Find this mark in the table
	    for (int i=0;i<markModel.getRowCount();i++){
	      String rowLabel = (String) markModel.getValueAt(i,3) ;
	      if (name.equals(rowLabel)){
		markModel.setValueAt(Integer.toString(y),i,1);
		markModel.setValueAt(Integer.toString(x),i,2);
		break;
	      } // End if marked match
	    } // End for()
	  } else if (map != null){ // create new mark for this currentMap
	    // A source with no mark yet on this map gets one with the last icon index, added to the
	    // map, to nameToMark and to the table.
	    m = new Mark(name,p,Mark.getAllIcons().length - 1); // Last Icon (index)
	    m.setDrawLoc(false);
	    map.addMark(m);
	    nameToMark.put(m.getLabel(),m);

	    Vector row = new Vector();
	    row.addElement(m.getIcon());
	    Point locp = m.getLoc();
	    row.addElement(Integer.toString((int)locp.getY()));
	    row.addElement(Integer.toString((int)locp.getX()));
	    row.addElement(m.getLabel());
	    row.addElement(new Boolean(m.getDrawIcon()));
	    markModel.addRow(row);
	  } // End else if (map != null)


	  centerPanel.repaint();
	}
	});
    } /////////// Heading /////////////////
    else if (rest.startsWith("You think you are heading ")) {
      // The prefix is 26 characters, so only the direction text after it is shown.
      headLabel.setText("Heading: " + rest.substring(26));
    }

  }

  public void disableAllButtons() {
    for (int i=0;i<allButtons.size();i++) {
      AbstractButton b = (AbstractButton) allButtons.elementAt(i);
      b.setEnabled(false);
    }
  }
  public void enableAllButtons(){
    for (int i=0;i<allButtons.size();i++){
      AbstractButton b = (AbstractButton) allButtons.elementAt(i);
      b.setEnabled(true);
    }
  }
  
  /**
   * x and y are pixel positions in centerPanel. With sizeCount at -1 a click adds a mark;
   * otherwise it takes one reference point for sizing.
   */
  void processClick(int x, int y) {

    // A click places or sizes on the shown map, so it does nothing while no map of this zone is shown.
    if (currentZone.equals("Zones") || currentMap == null || nameToMap.get(currentMap) == null)
      return;

    //// Not sizing: place a new mark on the current map
    if (sizeCount == -1){
      Map map = (Map) nameToMap.get(currentMap);
      // refToLoc converts the click to a game location; a null result is treated as an unsized
      // map.
      Point p = map.refToLoc(new Point(x,y));
      if (p == null) {
	JOptionPane.showMessageDialog
	  (null,
	   "This Map has not been Sized\n" +
	   "Push the 'Size' button to the apropriate sizing"
	   ,"Refrence Points Not Set!"
	   ,JOptionPane.ERROR_MESSAGE);
	return;
      }

      String label = null;
      // Loops until the label is not in nameToMark; cancelling the input ends the click with no
      // mark.
      do {
	label = JOptionPane.showInputDialog(null,"Enter Marker Label");
	if (label == null)
	  return;
	
	if (nameToMark.get(label) != null) {
	  JOptionPane.showMessageDialog
	    (null, 
	     "The label name ["+label+"]\n"+
	     "has already been used..."
	     ,"Please select a unique name for this marker."
	     ,JOptionPane.ERROR_MESSAGE);
	}
      } while (nameToMark.get(label) != null);
      
      ImageIcon []allIcons = Mark.getAllIcons();
      ImageIcon selectedValue =  (ImageIcon)
	JOptionPane.showInputDialog
	  (null,"Select icon for "+label,"Icon Selection",
	   JOptionPane.QUESTION_MESSAGE,null,allIcons,allIcons[0]);

      if (selectedValue == null) {
	System.out.println("selectedValue == null");
	return;
      }
      
      // Matched by identity against the array shown in the dialog; if nothing matches, index 0 is
      // used.
      int selected_int = 0;
      // figure out which index to get selectedValue
      for (int i=0;i<allIcons.length;i++) {
	if (allIcons[i] == selectedValue) {
	  selected_int = i;
	  break;
	}
      }
      
      // The mark stores the converted game location p, not the click point.
      Mark m = new Mark(label, p, selected_int);
	
      map.addMark(m);
      nameToMark.put(m.getLabel(), m);

      Vector row = new Vector();
      row.addElement(m.getIcon());
      Point locp = m.getLoc();
      row.addElement(Integer.toString((int)locp.getY()));
      row.addElement(Integer.toString((int)locp.getX()));
      row.addElement(m.getLabel());
      row.addElement(new Boolean(m.getDrawIcon()));
      // DefaultTableModel cuts each added row to its five columns, so the two values after column
      // 4 are not kept in the table.
      row.addElement(new Boolean(m.getDrawLabel()));
      row.addElement(new Boolean(m.getDrawLoc()));

      markModel.addRow(row);
      saveZone();
      centerPanel.repaint();
      return;
    }
    
    JPanel p = new JPanel(new GridLayout(2,2));
    JTextField locY = new JTextField();
    JTextField locX = new JTextField();
    
    p.add(new JLabel("Loc Y"));
    p.add(locY);
    p.add(new JLabel("Loc X"));
    p.add(locX);
    
    
    // OK_OPTION has the same value as YES_OPTION, so Yes stores the point; No or closing the
    // dialog leaves sizeCount as it is and waits for another click.
    int ret = JOptionPane.showConfirmDialog
      (null, p,
       "Position " + (sizeCount+1),
       JOptionPane.YES_NO_CANCEL_OPTION,
       JOptionPane.QUESTION_MESSAGE);
    
    if (ret == JOptionPane.CANCEL_OPTION) {
      // user clicked cancel
      enableAllButtons();
      sizeCount = -1;
    } else if (ret == JOptionPane.OK_OPTION) {
      // user clicked Ok
      // try to get the loc's and store
      int locx = 0;
      int locy = 0;
      
      try{
	// Integer.decode accepts signed decimal and 0x or # hex, so "-350" gives -350; bad text leaves
	// sizeCount unchanged, and the next click asks again.
	locx = Integer.decode(locX.getText()).intValue();
	locy = Integer.decode(locY.getText()).intValue();
      } catch (Exception e){
	JOptionPane.showMessageDialog
	  (null,
	   "One of the inputs had an invalid Loc in it\n" +
	   "Ignoring this input.  Please continue clicking\n" +
	   "on the map to resize it.",
	   "Sizing Insturctions",
	   JOptionPane.WARNING_MESSAGE);
	return;
      }
      
      // The first accepted click fills index 0 and sets sizeCount to 1; the second fills index 1
      // and reaches 2.
      locPoints[sizeCount] = new Point(locx,locy);
      refPoints[sizeCount] = new Point(x,y);
      sizeCount++;
      
      if (sizeCount == 2) {
	enableAllButtons();
	Map map = (Map)nameToMap.get(currentMap);
	// Two clicked points and their typed locations give the map its mapping between screen and
	// game coordinates.
	map.setRefrence(refPoints[0],locPoints[0],refPoints[1],locPoints[1]);
	saveZone();
	sizeCount = -1;
      }
    }
  }

  JComponent createTopPanel() {
    JPanel topPanel = new JPanel(new GridLayout(1,2));
    
    mapButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JPanel addPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton add = new JButton("Add");
    JButton del = new JButton("Del");
    JButton size= new JButton("Size");
    addPanel.add(add);
    addPanel.add(del);
    addPanel.add(size);
    // zonesButton is created with its field, so parse and loadZone can read and reset its text.
    addPanel.add(zonesButton);
    topPanel.add(mapButtonPanel);
    topPanel.add(addPanel);
    
    allButtons.addElement(add);
    allButtons.addElement(del);
    allButtons.addElement(size);
    allButtons.addElement(zonesButton);
    
    add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	MapsPanel.this.loadMap();
      }
    });

    size.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	MapsPanel.this.sizeMap();
      }
    });
    
    del.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	MapsPanel.this.deleteMap();
      }
    });
    
    // Swaps the button text with currentZone: in East_Commonlands with the text "Zones", a click
    // loads Zones and the button reads East_Commonlands; a second click swaps back.
    zonesButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	MapsPanel.this.saveZone();
	String previousZone = MapsPanel.this.currentZone;      
	MapsPanel.this.currentZone = MapsPanel.this.zonesButton.getText();
	MapsPanel.this.zonesButton.setText(previousZone);
	MapsPanel.this.loadZone();
      }
    });
    
    topPanel.setBorder(BorderFactory.createTitledBorder("Maps"));
    return topPanel;
  }
  
  JComponent createBottomPanel() {
    JPanel bottomPanel = new JPanel(new GridLayout(1,3));
    bottomPanel.add(zoneLabel);
    bottomPanel.add(locLabel);
    bottomPanel.add(headLabel);
    return bottomPanel;
  }
  
  /**
   * Insertion sort into a new Vector: each string goes before the first larger one already placed,
   * so equal strings keep their order. compareTo is case-sensitive, so "B" sorts before "a".
   */
  Vector sortStringVector(Vector v) {
    Vector v2 = new Vector();
    for (int i=0;i<v.size();i++) {
      boolean inserted = false;
      String s1 = (String) v.elementAt(i);
      for (int j=0;j<v2.size();j++) {
	String s2 = (String) v2.elementAt(j);
	if (s1.compareTo(s2) < 0) {
	  inserted = true;
	  v2.insertElementAt(s1,j);
	  break;
	}
      }
      if ( ! inserted)
	v2.addElement(s1);
    }
    return v2;
  }

  JComponent createRightPanel(){
    JPanel rightPanel = new JPanel(new BorderLayout());
    // From DataDir
    File root = new File(dataDir);
    // listFiles returns null when the directory is missing or unreadable, which leaves the list
    // empty.
    File []dirs = root.listFiles();
    
    Vector v = new Vector();
    
    if (dirs != null) {
      for (int i=0;i<dirs.length;i++) {
	if (dirs[i].isDirectory()) {
	  v.add(dirs[i].getName());
	}
      }
    }
    JList list = new JList(sortStringVector(v).toArray());
    
    rightPanel.add(new JScrollPane(list),"Center");

    list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
	JList l = (JList) e.getSource();
	if (l.getSelectedIndex() > -1) {
	  String newZone = (String)l.getModel().getElementAt(l.getSelectedIndex());
	  // Choosing the zone already shown does nothing; otherwise the shown zone is saved before the
	  // switch so its edits are kept.
	  if (! MapsPanel.this.currentZone.equals(newZone) ) {
	    MapsPanel.this.saveZone();
	    MapsPanel.this.currentZone = newZone;
	    MapsPanel.this.loadZone();
	  }
	}
      }});

    //// Mark Table
    JScrollPane markPane = new JScrollPane(markTable);
    markPane.setPreferredSize(new Dimension(220,150));
    
    JPanel iconPanel = new JPanel(new BorderLayout());
    iconPanel.add(markPane,"Center");
    JButton add = new JButton("Add");
    JButton remove = new JButton("Del");
    JPanel buttons = new JPanel(new GridLayout(1,2));
    buttons.add(add);
    buttons.add(remove);
    iconPanel.add(buttons,"South");
    
    allButtons.addElement(add);
    allButtons.addElement(remove);
    rightPanel.add(iconPanel,"South");
    
    remove.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	// Remove the selected Row from markModel and 
	// mark from the map
	int pos = markTable.getSelectedRow();

        if (pos < 0) // No row was selected!
          return;
	
	// Column 3 holds the label, the key into nameToMark.
	String currentMark = (String) markModel.getValueAt(pos,3);
	Map map = (Map) nameToMap.get(currentMap);
	Mark m = (Mark) nameToMark.get(currentMark);
	map.removeMark(m);
	nameToMark.remove(currentMark);
	markModel.removeRow(pos);
	
	MapsPanel.this.saveZone();
	
	centerPanel.repaint();
      }});

    // Only UPDATE events on the Y and X columns reach markLocChanged; the inserts and deletes from
    // showMap and the Del button are ignored.
    markModel.addTableModelListener(new TableModelListener(){
      public void tableChanged(TableModelEvent e){
	if (e.getType() == TableModelEvent.UPDATE){
	  switch(e.getColumn()){
	  case 1: // Y Chagned
	  case 2: // X Chagned
	    markLocChanged(e.getFirstRow());
	    break;
	  }
	}
      }
    });
    return rightPanel;
  }
  
  /**
   * Reads the row's Y and X strings back and moves the mark there. Text that is not an integer
   * throws, which is printed and leaves the mark and the files unchanged.
   */
  public void markLocChanged(int row){
    
    String markName = (String) markModel.getValueAt(row,3);
    Mark m = (Mark) nameToMark.get(markName);
    
    if (m!=null){
      try {
	String yStr = (String)markModel.getValueAt(row,1);
	String xStr = (String)markModel.getValueAt(row,2);
	
	int y = Integer.valueOf(yStr).intValue();
	int x = Integer.valueOf(xStr).intValue();
	
	// Create new point and update Mark
	Point p = new Point(x,y);
	m.setLoc(p);
	
	// Save the mark
	saveZone();
	
	centerPanel.repaint();
      } catch (Exception e){
	e.printStackTrace();
      }
    }
  }

  /**
   * Picks a map image file for currentZone, appends it to MapNames, then saves and reloads the
   * zone, which rebuilds all buttons from the list.
   */
  public void loadMap(){
    FileDialog d = new FileDialog
      (rootFrame,"EQ Journal: Load New Map for "+currentZone,FileDialog.LOAD);
    d.setModal(true);
    d.show();
    if (d.getFile() != null) {
      System.out.println(d.getDirectory() + d.getFile());
      String mapName = d.getDirectory()+d.getFile();
      // Check to see if (data/mapping is contained with in this path)
      int pos = mapName.indexOf("data"+File.separator+"mapping");
      if (pos != -1)// Found a position for trimming of string
	mapName = mapName.substring(pos);
      
      String allMaps = zoneProperties.getProperty("MapNames");
      
      if (allMaps == null)
	allMaps = mapName;
      else
	allMaps += "," + mapName;
      
      zoneProperties.setProperty("MapNames",allMaps);
      
      /// INsert new map and show the map

      int counter = mapButtonPanel.getComponentCount() + 1; 
      Map map = new Map(mapName);
      centerPanel.add(new JLabel(map));
      nameToMap.put(Integer.toString(counter),map);
      JButton b = new JButton(Integer.toString(counter));

      currentMap = Integer.toString(counter);

      mapButtonPanel.add(b);
      b.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	  AbstractButton ab = (AbstractButton) e.getSource();
	  String mapName = ab.getText();
	  showMap(mapName);
	}
      });
    }

    // Runs even when the dialog was cancelled; the reload renumbers the buttons from MapNames and
    // shows map 1.
    saveZone();
    loadZone();
  }
  /**
   * Disables every button in allButtons and sets sizeCount to 0, so the next two accepted clicks
   * on the map are taken as reference points.
   */
  public void sizeMap() {
    disableAllButtons();
    JOptionPane.showMessageDialog(null,
				  "Click on the map twice and enter\n" +
				  "the loc on the popup dialogs to correctly\n" +
				  "size the map.",
				  "Sizing Insturctions",
				  JOptionPane.INFORMATION_MESSAGE);
    
    sizeCount = 0;
  }
  
  /**
   * Overwrites zone.properties in the current zone's directory, then writes each map in
   * nameToMapProps to its properties file. A failure on one map is printed and the loop goes on; a
   * failure on zone.properties, including a null zoneProperties, is printed and nothing more is
   * written.
   */
  public void saveZone() {
    try {
      String zoneDir = dataDir + File.separator + currentZone;
      OutputStream outStream =
	new FileOutputStream(zoneDir+File.separator+"zone.properties", false);
      zoneProperties.store(outStream,new Date().toString());
      outStream.close();
      
      // Save Each MapProps
      Enumeration enumeration = nameToMapProps.keys();
      
      while (enumeration.hasMoreElements()){
	String name = (String)enumeration.nextElement();
	Map m = (Map)nameToMap.get(name);
	String propsFile = (String)nameToMapProps.get(name);
	System.out.println(propsFile);
	try {
	  FileOutputStream fos = new FileOutputStream(propsFile,false);
	  m.store(fos);
	} catch (Exception e) {
	  e.printStackTrace();
	}
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * LoadZone
   *  Load the LoadZone actin is performed for a 
   *  new list of maps.  This has assumptions about the obj's
   *  in the GUI with it
   *
   */
  public void loadZone() {
  
  if (currentZone == null) 
    return;
  else 
    zoneLabel.setText("Zone: " + currentZone);
  
  // Reset menu Buttons 
  nameToMap = new Hashtable();
  nameToMapProps = new Hashtable();
  mapButtonPanel.removeAll();
  mapButtonPanel.validate();
  centerPanel.removeAll();
  centerPanel.validate();
 

  String zoneDir = dataDir + File.separator + currentZone;
  InputStream inStream;
  
  try {
    // A missing zone.properties is created empty, along with its directory, so a new zone starts
    // with no maps.
    try {
      inStream = new FileInputStream(zoneDir+File.separator+"zone.properties");
    } catch (FileNotFoundException fnfe) {
      File dir = new File(zoneDir);
      File f = new File(zoneDir+File.separator+"zone.properties");
      
      try {
        dir.mkdirs();
        f.createNewFile();
        inStream = new FileInputStream(f);
      } catch (IOException ioe) {
        System.err.println("Cannont Create/Open Config File... "+
          "Check file permisions on installed directory.");
        return;
      }      
    }
    
    // At this point inStream should not be null
    zoneProperties = new Properties();
    zoneProperties.load(inStream);
    inStream.close();

    /// Read Each map and Cache the property file 
    String allMaps = zoneProperties.getProperty("MapNames");
    if (allMaps != null) {
      StringTokenizer st = new StringTokenizer(allMaps,",\n");
      int counter = 1;
      while (st.hasMoreElements()) {
        String mapName = (String)st.nextElement();

        Map map = new Map(mapName);
        // Cuts the last four characters, the image extension with its dot, so
        // "data/mapping/X/a.gif" uses "data/mapping/X/a.properties"; a missing file is created
        // empty.
        String mapPropsName =
          mapName.substring(0,mapName.length()-4)+".properties";
        
        try {
          InputStream mapInStream = new FileInputStream(mapPropsName);
          map.load(mapInStream);
        } catch (FileNotFoundException fnfe) {
          File f = new File(mapPropsName);
          try {
            f.createNewFile();
          } catch (IOException ioe) {
            System.err.println("Cannont Create/Open Map Config File... ");
          }
        }
        
        // counter starts at 1 and follows the list order, giving the keys "1", "2", ...
        nameToMapProps.put(Integer.toString(counter),mapPropsName);
        nameToMap.put(Integer.toString(counter),map);
        JButton b = new JButton(Integer.toString(counter));
        counter++;
        mapButtonPanel.add(b);
        b.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            AbstractButton ab = (AbstractButton) e.getSource();
            String mapName = ab.getText();
            showMap(mapName);
          }
        });
      } // end while
      
      // Grab First Map if map props != null
      if (counter > 1){
        showMap("1");
      }
    }
  } catch (Exception e) {
    e.printStackTrace();
  }
  centerPanel.repaint();
  mapButtonPanel.repaint();
  
  // Enable Buttons
  enableAllButtons();
  }
  
  /**
   * Removes the shown map by position: with MapNames "a,b,c" and currentMap "2", the list becomes
   * "a,c". It then saves and reloads, so the remaining maps are renumbered 1 and 2.
   */
  public void deleteMap() {
    if (currentMap == null) return;
    
    nameToMap.remove(currentMap);
    // Removing the key first keeps saveZone from writing the deleted map's properties file.
    nameToMapProps.remove(currentMap);
    
    // Remove all current marks
    nameToMark = new Hashtable();
    int num = markModel.getRowCount();
    for (int i=0;i<num;i++) {
      markModel.removeRow(0);
    }
    
    // Create new list of Maps string
    Vector v = new Vector();
    String allMaps = zoneProperties.getProperty("MapNames");
    int delMap = Integer.decode(currentMap).intValue();
    int counter = 1;
    if (allMaps != null) {
	StringTokenizer st = new StringTokenizer(allMaps,",\n");
	while(st.hasMoreElements()) {
	  String mapName = (String)st.nextElement();
	  if (counter != delMap) {
	    v.addElement(mapName);
	  }
	  counter++;
	}
    }

    String newMaps = "";

    for (int i=0;i<v.size();i++) {
      newMaps += v.elementAt(i);
      if (i != v.size()-1) {
        newMaps += ",";
      }
    }
    System.out.println(newMaps);
    zoneProperties.setProperty("MapNames",newMaps);
    saveZone();
    loadZone();
  }

  /**
   * Replaces the table and nameToMark with the marks of the named map and shows only that map in
   * centerPanel; mapName must be a key in nameToMap.
   */
  public void showMap(String mapName) {

    currentMap = mapName;

    // Remove all current marks
    nameToMark = new Hashtable();
    // Rows are removed from index 0 num times, since each removal shifts the rest up.
    int num = markModel.getRowCount();
    for (int i=0;i<num;i++) {
      markModel.removeRow(0);
    }

    // Show the map
    Map map = (Map)nameToMap.get(mapName);
    centerPanel.removeAll();
    centerPanel.validate();
    // A Map is passed to JLabel, and String is final, so the map is used as the label's icon.
    centerPanel.add(new JLabel(map));
    centerPanel.doLayout();
    centerPanel.repaint();

    /// Show all the Marks
    Vector v = map.getMarks();

    for (int i=0;i<v.size();i++) {
      Mark m = (Mark) v.elementAt(i);
      nameToMark.put(m.getLabel(),m);

      Vector row = new Vector();

      row.addElement(m.getIcon());
      Point p = m.getLoc();
      row.addElement(Integer.toString((int)p.getY()));
      row.addElement(Integer.toString((int)p.getX()));
      row.addElement(m.getLabel());
      row.addElement(new Boolean(m.getDrawIcon()));
      row.addElement(new Boolean(m.getDrawLabel()));
      row.addElement(new Boolean(m.getDrawLoc()));
      
      markModel.addRow(row);
    }
  }
  
  //////////
  /// Mark Table Model
  ///
  class MarkTableModel extends DefaultTableModel {
    public MarkTableModel() {
      String []colNames = {"Icon","Y","X","Label","Config"};
      for (int i=0;i<colNames.length;i++)
	addColumn(colNames[i]);
    }

    /**
     * ImageIcon makes column 0 render as an image and Boolean makes column 4 render as a check
     * box; the rest are plain text.
     */
    public Class getColumnClass(int columnIndex) {
      if (columnIndex == 0) {
	return ImageIcon.class;
      } else if (columnIndex == 4) {
	return Boolean.class;
      }
      
      return String.class;
    }

    /**
     * The label column is read-only because its text is the key into nameToMark that the location
     * listener and the Del button look up.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      if (columnIndex==0 || columnIndex==3)
	return false;
      
      return true;
    }
  }
}
