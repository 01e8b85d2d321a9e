/*
 * Tracks spell buffs seen in a game log: a spell database file is parsed into rows, and each row's
 * cast messages are registered as patterns with the LogFileReader. Matching log lines reach
 * YouListener or OtherListener, which add timed entries to the "you" or "others" BuffTableModel.
 * DeathListener clears a dead mob's entries. Buffs can be excluded by wear-off message or by user
 * choice, and the right-click menus edit the tables. The last database path and the user exclusion
 * list are kept as one-line-per-entry text files under data/buffs, and the database import runs on
 * its own thread.
 */
package buffs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

import logreader.FilterNode;
import logreader.FilteredListener;
import logreader.FilteredListenerContainer;
import logreader.LogFileReader;

public class BuffsPanel extends JPanel
{
    /**
     * Relative to the working directory, so Buff.ini and Exclusion.ini land in data/buffs beside
     * wherever the program was started.
     */
    final static String filepath = new StringBuffer("data").append(File.separator).append("buffs").toString();
    /**
     * Shared reader that every cast and death pattern is registered with; it calls the listeners
     * below when a log line matches.
     */
    LogFileReader logFileReader;
    /**
     * Holds the patterns for buffs landing on you; kept apart from filterNodeOther so each message
     * set goes to its own listener.
     */
    FilterNode filterNodeYou;
    FilterNode filterNodeOther;
    JFrame rootFrame;
    
    // tables
    LostBuffTableModel youLostTableModel = new LostBuffTableModel(false);
    /**
     * Each current-buff model is built with its matching lost model, and the boolean is true only
     * for the "others" side.
     */
    BuffTableModel youTableModel = new BuffTableModel(false, youLostTableModel);
    LostBuffTableModel otherLostTableModel = new LostBuffTableModel(true);
    BuffTableModel otherTableModel = new BuffTableModel(true, otherLostTableModel);

    // buffs to exclude
    Vector userExclusionList = new Vector();
    /**
     * Wear-off messages collected from every database row, whatever its duration; a cast line
     * whose text matches one of these is ignored by both cast listeners.
     */
    Vector exclusionVector = new Vector();

    // database and listeners
    Vector filteredListeners = new Vector();
    /**
     * Parallel to filteredListeners: element i is the pattern text registered for container i, and
     * both are replaced on each import.
     */
    Vector filteredLine = new Vector();
    FilteredListener youListener = new YouListener();
    FilteredListener otherListener = new OtherListener();
    FilteredListener deathListener = new DeathListener();
    
    // database
    Vector database;
    /**
     * Column positions found by name in the header line; Vector.indexOf gives -1 for a column that
     * is missing.
     */
    int nameIdx;
    int durationIdx;
    int formulaIdx;
    int youIdx;
    int otherIdx;
    int wearoffIdx;
    /**
     * The titled panel whose border text reports which database is loaded or whether loading
     * failed.
     */
    JPanel databaseLabel;

    public BuffsPanel(JFrame frame, LogFileReader _logFileReader)
    {
        rootFrame = frame;
        logFileReader = _logFileReader;
        // Both filter nodes must exist before the import thread starts, because importDatabase
        // registers patterns on them.
        filterNodeYou = logFileReader.getNewFilterNode();
        filterNodeOther = logFileReader.getNewFilterNode();
        createUI();
        // Reloads the database used last time; the import runs in the background while the
        // constructor goes on to read the exclusion list.
        String name = loadLastLucyFile();
        if(name != null)
        {
            ImportDatabaseThread idt = new ImportDatabaseThread(name);
            idt.start();
        }
        loadExcludeList();

        FilterNode deathNodeOther = logFileReader.getNewFilterNode();
        // The Integer passed as user data is the position of the mob's name among the matched
        // tokens: 0 when the name opens the line, 1 after "You" in "You have slain".
        _logFileReader.addFilteredListener(deathNodeOther, "$MOB dies.", deathListener, new Integer(0));
        _logFileReader.addFilteredListener(deathNodeOther, "$MOB has been slain by $SOMEONE", deathListener, new Integer(0));
        _logFileReader.addFilteredListener(deathNodeOther, "You have slain $MOB", deathListener, new Integer(1));
    }

    void createUI()
    {
        setLayout(new BorderLayout());

        // northern panels
        JPanel topPanel = new JPanel(new BorderLayout());
        JPanel nPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton importButton = new JButton("Import Lucy Database");
        nPanel.add(importButton);
        nPanel.add(new JLabel("Check out"));
        JTextField field = new JTextField("http://lucy.fnord.net/downloads.html");
        nPanel.add(field);
        nPanel.add(new JLabel(" for new versions"));
        field.setEditable(false);
        nPanel.setBorder(BorderFactory.createTitledBorder("Import New Versions of DB (No Database Loaded)"));
        databaseLabel = nPanel;
        topPanel.add(nPanel, BorderLayout.CENTER);
        JPanel exclPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        exclPanel.setBorder(BorderFactory.createTitledBorder("Excluded Buffs"));
        JButton exclButton = new JButton("Exclusion List");
        exclPanel.add(exclButton);
        topPanel.add(exclPanel, BorderLayout.EAST);
        add(topPanel, BorderLayout.NORTH);

        // center panels
        JPanel centerPanel = new JPanel(new GridLayout(1,0));
        JPanel youPanel = new JPanel(new GridLayout(2, 1));
        youPanel.setBorder(BorderFactory.createTitledBorder("Buffs Cast on You"));

        JTable youTable = new JTable(youTableModel);
        youTable.addMouseListener(new YouMouseListener(youTable));
        // Date columns use TimeCellRenderer and Countdown columns use CountdownCellRenderer; the
        // lost tables register only the Date renderer.
        youTable.setDefaultRenderer(java.util.Date.class, new TimeCellRenderer());
        youTable.setDefaultRenderer(Countdown.class, new CountdownCellRenderer());
        JScrollPane pane1 = new JScrollPane(youTable);
        pane1.setBorder(BorderFactory.createTitledBorder("Current"));
        youPanel.add(pane1);

        JTable lostTable = new JTable(youLostTableModel);
        // The same mouse listener class serves all four tables; it works out from the table's
        // model which kind of row was clicked.
        lostTable.addMouseListener(new YouMouseListener(lostTable));
        lostTable.setDefaultRenderer(java.util.Date.class, new TimeCellRenderer());
        JScrollPane pane2 = new JScrollPane(lostTable);
        pane2.setBorder(BorderFactory.createTitledBorder("Lost"));
        youPanel.add(pane2);

        centerPanel.add(youPanel);

        JPanel otherPanel = new JPanel(new GridLayout(2,1));
        otherPanel.setBorder(BorderFactory.createTitledBorder("Buffs Cast on Others"));

        JTable otherTable = new JTable(otherTableModel);
        otherTable.addMouseListener(new YouMouseListener(otherTable));
        otherTable.setDefaultRenderer(java.util.Date.class, new TimeCellRenderer());
        otherTable.setDefaultRenderer(Countdown.class, new CountdownCellRenderer());
        JScrollPane pane3 = new JScrollPane(otherTable);
        pane3.setBorder(BorderFactory.createTitledBorder("Current"));
        otherPanel.add(pane3);

        JTable otherLost = new JTable(otherLostTableModel);
        otherLost.setDefaultRenderer(java.util.Date.class, new TimeCellRenderer());
        otherLost.addMouseListener(new YouMouseListener(otherLost));

        JScrollPane pane4 = new JScrollPane(otherLost);
        pane4.setBorder(BorderFactory.createTitledBorder("Lost"));
        otherPanel.add(pane4);

        centerPanel.add(otherPanel);

        add(centerPanel, BorderLayout.CENTER);

        // add button listeners
        importButton.addActionListener(
           new ActionListener()
           {
               public void actionPerformed(ActionEvent e)
               {
                   JFileChooser chooser = new JFileChooser();
                   chooser.setFileFilter(
                       new FileFilter()
                       {
                           public boolean accept(File f)
                           {
                               // Only files named spelldata_*.txt are offered, and directories
                               // pass so the user can browse into them.
                               if(f.getName().startsWith("spelldata_") && f.getName().endsWith(".txt"))
                                   return true;
                               if(f.isDirectory())
                                   return true;
                               return false;
                           }

                           public String getDescription()
                           {
                               return "Lucy Database Files";
                           }
                       });
                   if(chooser.showOpenDialog(rootFrame) == JFileChooser.APPROVE_OPTION)
                   {
                       File f = chooser.getSelectedFile();
                       // Loading happens off the event thread so the dialog closes at once and the
                       // window stays responsive during a long read.
                       ImportDatabaseThread idt = new ImportDatabaseThread(f);
                       idt.start();
                   }
               }
           });

        exclButton.addActionListener(
           new ActionListener()
           {
               public void actionPerformed(ActionEvent e)
               {
                   new ExclusionDialog(rootFrame, userExclusionList);
                   // Runs as soon as the ExclusionDialog constructor returns and writes
                   // userExclusionList as it stands at that moment.
                   saveExcludeList();
               }
           });

    }

    /**
     * Returns the trimmed first line of data/buffs/Buff.ini, or null when the file is absent. An
     * empty file makes readLine return null, so trim throws, the exception is printed and null is
     * still returned.
     */
    String loadLastLucyFile()
    {
        String name = null;
        try
        {

            File dir = new File(filepath);
            // Creating the directory here also lets importDatabase write Buff.ini later without
            // checking for it.
            if(!dir.exists())
                dir.mkdirs();
            File f = new File(new StringBuffer(filepath).append(File.separator).append("Buff.ini").toString());
            if(!f.exists())
                return null;
            FileReader fr = new FileReader(f);
            BufferedReader in = new BufferedReader(fr);
            String line = in.readLine();
            in.close();
            name = line.trim();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Replaces the database with the contents of f. The header line fixes the column indexes, then
     * each row is stored, its wear-off text added to exclusionVector, and, if its duration is
     * positive, its "you" and "other" cast messages registered as patterns. The path is saved to
     * Buff.ini only after a successful read.
     */
    void importDatabase(File f)
    {
        System.out.print(new StringBuffer("Loading Spell Database: ").append(f.toString()).toString());
        System.out.flush();

        for(int i=0; i < filteredListeners.size(); i++)
        {
            FilteredListenerContainer flc = (FilteredListenerContainer)filteredListeners.elementAt(i);
            String s = (String)filteredLine.elementAt(i);
        }
        // Starting fresh lists keeps filteredListeners and filteredLine the same length and in
        // step for this import.
        filteredListeners = new Vector();
        filteredLine = new Vector();

        database = new Vector();
        try
        {
            FileReader fr = new FileReader(f);
            BufferedReader in = new BufferedReader(fr);
            String line = in.readLine();
            // An empty file gives a null header; StringTokenizer throws on null, and the outer
            // catch reports the load as failed.
            Vector header = parseLucyLine(line);

            // which token
            nameIdx = header.indexOf("name");
            durationIdx = header.indexOf("duration");
            formulaIdx = header.indexOf("durationformula");
            youIdx = header.indexOf("castmsg3");
            otherIdx = header.indexOf("castmsg4");
            wearoffIdx = header.indexOf("castmsg5");

    
            // read DB
            try
            {
                while(true)
                {
                    System.out.print('.');
                    System.out.flush();
                    line = in.readLine();
                    Vector lineV = parseLucyLine(line);
                    database.addElement(lineV);
                    // Quotes are turned into spaces and trimmed, so "Your skin softens." becomes
                    // Your skin softens.; texts of two characters or fewer are not kept.
                    String wearoffLine = lineV.elementAt(wearoffIdx).toString().replace('"', ' ').trim();
                    if(wearoffLine.length() > 2)
                        exclusionVector.addElement(wearoffLine);

                    int duration = 0;
                    try
                    {
                        // A non-numeric or empty duration leaves duration at 0, so the row stays
                        // in the database but gets no cast patterns.
                        duration = Integer.parseInt(lineV.elementAt(durationIdx).toString());
                    }
                    catch(Exception parseExcp)
                    {
                        parseExcp.printStackTrace();
                    }
                    if(duration <= 0)
                        continue;
    
                    // you
                    String youLine = lineV.elementAt(youIdx).toString().replace('"', ' ').trim();
                    if(youLine.length() > 2)
                    {
                        // The whole row is passed as user data, so YouListener can read the buff's
                        // name and duration from it when the pattern matches.
                        FilteredListenerContainer flc = logFileReader.addFilteredListener(filterNodeYou, youLine, youListener, lineV);
                        filteredListeners.addElement(flc); filteredLine.addElement(youLine);
					
						System.out.println(new StringBuffer("Adding: ").append(youLine).toString());
                    }
    
                    // other
                    String otherLine = lineV.elementAt(otherIdx).toString().replace('"', ' ').trim();
                    if(otherLine.length() > 2)
                    {
                        // The target placeholder is joined directly to a possessive, so 's skin
                        // hardens. becomes $TARGET's skin hardens., while other messages get a
                        // space, as in $TARGET looks stronger.
                        if(otherLine.startsWith("'"))
                            otherLine = new StringBuffer("$TARGET").append(otherLine).toString();
                        else
                            otherLine = new StringBuffer("$TARGET ").append(otherLine).toString();
                        FilteredListenerContainer flc = logFileReader.addFilteredListener(filterNodeOther, otherLine, otherListener, lineV);
                        filteredListeners.addElement(flc); filteredLine.addElement(otherLine);
						System.out.println(new StringBuffer("Adding: ").append(otherLine).toString());
                    }
                }
            }
            catch(Exception e) // reading past EOF throws and ends the loop
            {
                in.close();
                System.out.println("Finished");
                // The title is changed through setDatabaseTitle because this code runs on the
                // import thread.
                setDatabaseTitle(new StringBuffer("Using \"").append(f.getCanonicalPath()).append("\" Database.").toString());
				try
				{
					// Records this path so loadLastLucyFile reopens the same database at the next
					// start.
					FileOutputStream fos = new FileOutputStream(new StringBuffer(filepath).append(File.separator).append("Buff.ini").toString());
					PrintWriter out = new PrintWriter(fos);
					out.println(f.toString());
					out.flush();
					fos.close();
				}
				catch(Exception e2)
				{
					e2.printStackTrace();
				}
            }
        }
        catch(Exception e)
        {
            System.out.println("Failed!");
            // Reached when the file cannot be opened or the header cannot be read; the rows read
            // so far stay in database.
            setDatabaseTitle(new StringBuffer("Failed to Load Database (").append(f.toString()).append(")").toString());
            e.printStackTrace();
        }
    }

    /**
     * The import runs on its own thread, so the title of the database panel is set on the event
     * thread.
     */
    void setDatabaseTitle(final String title)
    {
        SwingUtilities.invokeLater(
           new Runnable()
           {
               public void run()
               {
                   databaseLabel.setBorder(BorderFactory.createTitledBorder(title));
               }
           });
    }

    /**
     * Splits one line on commas, keeping the delimiters so empty fields can be seen. For a,,b the
     * tokens are a , , b: a is added and the comma after it consumed, the lone comma adds "", then
     * b is added, giving [a, "", b]. A leading comma gives a first field of "", a trailing comma
     * adds nothing, and quotes are not stripped.
     */
    Vector parseLucyLine(String line)
    {
        Vector v = new Vector();
        StringTokenizer st = new StringTokenizer(line, ",", true);
        while(st.hasMoreElements())
        {
            String token = st.nextToken();
            if(!",".equals(token))
            {
                v.addElement(token);
                try
                {
                    // Consumes the separator after a field; at the last field there is none, and
                    // the NoSuchElementException is ignored.
                    token = st.nextToken();
                }
                catch(Exception e)
                {
                }
            }
            else
                v.addElement("");
        }
        return v;
    }

    void loadExcludeList()
    {
        // Cleared first so a reload replaces the list instead of appending to it.
        userExclusionList.clear();
        try
        {
            File dir = new File(filepath);
            if(!dir.exists())
                dir.mkdirs();
            File f = new File(new StringBuffer(filepath).append(File.separator).append("Exclusion.ini").toString());
            if(!f.exists())
                return;
            FileReader fr = new FileReader(f);
            BufferedReader in = new BufferedReader(fr);

            try
            {
                while(true)
                {
                    String line = in.readLine();
                    // At end of file readLine returns null, trim throws, and the catch below
                    // closes the reader, which ends the loop.
                    userExclusionList.addElement(line.trim());
                }
            }
            catch(Exception eof)
            {
                in.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites Exclusion.ini with one buff name per line, in list order; it relies on data/buffs
     * having been created at startup.
     */
    void saveExcludeList()
    {
        try
        {
            FileOutputStream fos = new FileOutputStream(new StringBuffer(filepath).append(File.separator).append("Exclusion.ini").toString());
            PrintWriter out = new PrintWriter(fos);
            for(int i=0; i < userExclusionList.size(); i++)
                out.println(userExclusionList.elementAt(i).toString());
            out.flush();
            fos.close();
        }
        catch(Exception e2)
        {
            e2.printStackTrace();
        }
    }

    class YouListener implements FilteredListener
    {
        public YouListener()
        {
        }

        /**
         * Handles a match of a "you" cast message. userData is the database row registered in
         * importDatabase.
         */
        public void receive(String rawString, Vector tokenizedString, Object userData)
        {
            // check exclusion list from wearoff
            String test = rawString.substring(26).trim();
            if(exclusionVector.contains(test))
            {
                System.out.println(new StringBuffer("EXCLUDING: ").append(test).toString());
                return;
            }

            Vector v = (Vector)userData;
            String who = "You";
            // Names keep their quotes from parseLucyLine, which is why the test prefix is checked
            // as a quote followed by Test.
            String buff = (String)v.elementAt(nameIdx);
            // check exclusion list
            if(userExclusionList.contains(buff) || buff.startsWith("\"Test"))
                return;

            // Only rows with a positive duration had patterns registered, so this parse gets a
            // number.
            int duration = Integer.parseInt((String)v.elementAt(durationIdx));

            // The table gets six times the database duration.
            youTableModel.addBuff(6*duration, who, buff, null);
        }
    }

    class OtherListener implements FilteredListener
    {
        public OtherListener()
        {
        }

        public void receive(String rawString, Vector tokenizedString, Object userData)
        {
            // check exclusion list from wearoff
            String test = rawString.substring(26).trim();
            if(exclusionVector.contains(test))
            {
                System.out.println(new StringBuffer("EXCLUDING: ").append(test).toString());
                return;
            }

            // skip the "You" ones
            String firstString = (String)tokenizedString.elementAt(0);
            if(firstString.startsWith("You"))
                return;

            Vector v = (Vector)userData;
            String who = firstString;
            String buff = (String)v.elementAt(nameIdx);
            // check exclusion list
            if(userExclusionList.contains(buff) || buff.startsWith("\"Test"))
                return;
            int duration = Integer.parseInt((String)v.elementAt(durationIdx));
            otherTableModel.addBuff(6*duration, who, buff, null);
            System.out.println(rawString);
        }
    }

    class DeathListener implements FilteredListener
    {
        public DeathListener()
        {
        }

        public void receive(String rawString, Vector tokenizedString, Object userData)
        {
            // userData is the Integer given at registration, picking which token holds the name.
            Integer type = (Integer)userData;
            String mob = (String)tokenizedString.elementAt(type.intValue());
            // The name is passed to removeAll on the "you" model when it is You, and on the
            // "others" model otherwise.
            if("You".equals(mob))
                youTableModel.removeAll(mob);
            else
                otherTableModel.removeAll(mob);
        }
    }

    class YouMouseListener implements MouseListener
    {
        JTable table;

        public YouMouseListener(JTable _table)
        {
            table = _table;
        }

        public void mouseClicked(MouseEvent e) 
        {
            // Only clicks with the third mouse button bring up the menu.
            if((e.getModifiers() & InputEvent.BUTTON3_MASK) != InputEvent.BUTTON3_MASK)
                return;

            // rowAtPoint gives -1 when the click is below the last row, and then no menu is shown.
            int row = table.rowAtPoint(new Point(e.getX(), e.getY()));
            if(row < 0)
                return;
            String name = "";
            TableModel tm = table.getModel();
            if(tm instanceof BuffTableModel)
            {
                BuffTableModel m = (BuffTableModel)table.getModel();
                // The name goes into the menu item labels; it stays empty for any model that is
                // neither of the two buff model types.
                name = m.getValueAt(row, m.BUFF_COL).toString();
            }
            else if(tm instanceof LostBuffTableModel)
            {
                LostBuffTableModel m = (LostBuffTableModel)table.getModel();
                name = m.getValueAt(row, m.BUFF_COL).toString();
            }

            JPopupMenu menu = new JPopupMenu();
            JMenuItem delete = new JMenuItem(new StringBuffer("Delete ").append(name).toString());
            JMenuItem exclude = new JMenuItem(new StringBuffer("Exclude ").append(name).toString());
            // Each action keeps the table and the row index from this click and uses them when the
            // item is chosen.
            delete.addActionListener(new DeleteActionListener(table, row));
            exclude.addActionListener(new ExcludeActionListener(table, row));
            menu.add(delete);
            menu.add(exclude);
            menu.pack();
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
        public void mousePressed(MouseEvent e) 
        {
        }
        public void mouseReleased(MouseEvent e) 
        {
        }
        public void mouseEntered(MouseEvent e) 
        {
        }
        public void mouseExited(MouseEvent e) 
        {
        }
    }

    public class DeleteActionListener implements ActionListener 
    {
        JTable table;
        int row;
    
        public DeleteActionListener(JTable t, int _row) 
        {
            table = t;
            row = _row;
        }
    
        /**
         * Removes the row chosen in the popup from whichever of the two model types backs the
         * table, and does nothing for any other model.
         */
        public void actionPerformed(ActionEvent aevent) 
        {
            TableModel tm = table.getModel();
            if(tm instanceof BuffTableModel)
            {
                BuffTableModel m = (BuffTableModel)table.getModel();
                String filter = (String)m.getValueAt(row, m.BUFF_COL);
                m.removeRow(row);
            }
            else if(tm instanceof LostBuffTableModel)
            {
                LostBuffTableModel m = (LostBuffTableModel)table.getModel();
                String filter = (String)m.getValueAt(row, m.BUFF_COL);
                m.removeRow(row);
            }
        }
    }

    public class ExcludeActionListener implements ActionListener 
    {
        JTable table;
        int row;
    
        public ExcludeActionListener(JTable t, int _row)
        {
            table = t;
            row = _row;
        }
    
        /**
         * Adds the row's buff name to userExclusionList, writes Exclusion.ini at once so the
         * choice lasts over restarts, and then removes the row. Once the name is on the list, both
         * cast listeners ignore further casts of that buff.
         */
        public void actionPerformed(ActionEvent aevent) 
        {
            TableModel tm = table.getModel();
            if(tm instanceof BuffTableModel)
            {
                BuffTableModel m = (BuffTableModel)table.getModel();
                String filter = (String)m.getValueAt(row, m.BUFF_COL);
                userExclusionList.addElement(filter);
                saveExcludeList();
                m.removeRow(row);
            }
            else if(tm instanceof LostBuffTableModel)
            {
                LostBuffTableModel m = (LostBuffTableModel)table.getModel();
                String filter = (String)m.getValueAt(row, m.BUFF_COL);
                userExclusionList.addElement(filter);
                saveExcludeList();
                m.removeRow(row);
            }
        }
    }

    /**
     * Runs importDatabase off the event thread; either constructor only records which file to
     * load.
     */
    class ImportDatabaseThread extends Thread
    {
        File f;

        /**
         * Used with the path read from Buff.ini at startup.
         */
        public ImportDatabaseThread(String _name)
        {
            f = new File(_name);
        }

        /**
         * Used with the file picked in the import dialog.
         */
        public ImportDatabaseThread(File _f)
        {
            f = _f;
        }

        public void run()
        {
            importDatabase(f);
        }
    }
}
