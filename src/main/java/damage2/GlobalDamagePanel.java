/*
 * Collects per-name damage totals from combat log lines and shows them in a table of name, damage,
 * time and DPS. Listeners registered on the log reader add each matched hit into a pending map,
 * but only between combatStart and combatEnd. combatEnd folds that map into the table rows and
 * then empties it. The pending map also serves as the lock for both the map and every table edit,
 * so the listeners, updateData and the Reset button do not interleave.
 */
package damage2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import logreader.FilterNode;
import logreader.FilteredListener;
import logreader.LogFileReader;

import util.TableSorter;

public class GlobalDamagePanel extends JPanel
{
    LogFileReader logFileReader;
    FilterNode damageNode;
    NonMeleeFilteredListener nonMeleeFilteredListener = new NonMeleeFilteredListener();
    RelativeFilteredListener relativeFilteredListener = new RelativeFilteredListener();
    MyFilteredListener myFilteredListener = new MyFilteredListener();
    DefaultTableModel tableModel = new MyTableModel();
    JTable table;
    TableSorter sorter;

    /**
     * Pending damage for the current fight, keyed by name with an Integer total; each updateData
     * empties it once its totals are in the table.
     */
    private Hashtable damageTable = new Hashtable();
    ImageIcon arrow = new ImageIcon("images" + java.io.File.separator + "a_right.gif");

    /**
     * Start of the current fight in the caller's time units; combatStart sets it and combatEnd
     * reads it to get the span.
     */
    int startTime = 0;
    boolean inCombatMode = false;
    /**
     * Only whether a key is present matters; the Boolean values are never read, and names must
     * match the tokens exactly.
     */
    Hashtable ignoreList = new Hashtable();

    public GlobalDamagePanel(LogFileReader lfr)
    {
	table = new JTable(tableModel);
	sorter = new TableSorter(table);

	logFileReader = lfr;
	createGUI();
	// The ignore list is filled before any listener is registered, so the very first matched line
	// already skips the local player and every name the reader lists as a user.
	ignoreList.put("You", new Boolean(true));
	Vector users = lfr.getUsers();
	for(int i=0; i < users.size(); i++)
	{
	    String name = (String)users.elementAt(i);
	    ignoreList.put(name,  new Boolean(true));
	    System.out.println("Adding ["+name+"] to ignore");
	}
        addListeners(lfr);
    }

    private void addListeners(LogFileReader lfr)
    {
	// Every pattern below goes on one new filter node and feeds the same relative listener, so all
	// verbs and non-melee hits from one source add into a single total.
	damageNode = lfr.getNewFilterNode();

	lfr.addFilteredListener(damageNode, "$MOB hit $SOMEONE2 for $DAMAGE points of non-melee damage.", relativeFilteredListener, null);

        lfr.addFilteredListener(damageNode, "$MOB hits $SOMEONE2 for $DAMAGE points of damage.", relativeFilteredListener, null);
	lfr.addFilteredListener(damageNode, "$MOB bashes $SOMEONE2 for $DAMAGE points of damage.", relativeFilteredListener, null);
	lfr.addFilteredListener(damageNode, "$MOB pierces $SOMEONE2 for $DAMAGE points of damage.", relativeFilteredListener, null);
	lfr.addFilteredListener(damageNode, "$MOB slashes $SOMEONE2 for $DAMAGE points of damage.", relativeFilteredListener, null);
	lfr.addFilteredListener(damageNode, "$MOB kicks $SOMEONE2 for $DAMAGE points of damage.", relativeFilteredListener, null);
	lfr.addFilteredListener(damageNode, "$MOB slams $SOMEONE2 for $DAMAGE points of damage.", relativeFilteredListener, null);
	lfr.addFilteredListener(damageNode, "$MOB punches $SOMEONE2 for $DAMAGE points of damage.", relativeFilteredListener, null);
	lfr.addFilteredListener(damageNode, "$MOB claws $SOMEONE2 for $DAMAGE points of damage.", relativeFilteredListener, null);
	lfr.addFilteredListener(damageNode, "$MOB bites $SOMEONE2 for $DAMAGE points of damage.", relativeFilteredListener, null);
	lfr.addFilteredListener(damageNode, "$MOB strikes $SOMEONE2 for $DAMAGE points of damage.", relativeFilteredListener, null);
	lfr.addFilteredListener(damageNode, "$MOB crushes $SOMEONE2 for $DAMAGE points of damage.", relativeFilteredListener, null);
	lfr.addFilteredListener(damageNode, "$MOB backstabs $SOMEONE2 for $DAMAGE points of damage.", relativeFilteredListener, null);
    }

    private void createGUI()
    {
	setLayout(new BorderLayout());
	JPanel leftLayout = new JPanel(new FlowLayout(FlowLayout.LEFT));
	JButton button = new JButton(arrow);
	button.setBorderPainted(false);
	button.setPreferredSize(new Dimension(arrow.getIconWidth(), arrow.getIconHeight()));
	leftLayout.add(new JLabel("Reset"));
	leftLayout.add(button);
	leftLayout.add(new JLabel("DPS for Everyone Around you (turn on others hits)"));
	add(leftLayout, BorderLayout.NORTH);

	tableModel.addColumn("Name");
	tableModel.addColumn("Damage");
	tableModel.addColumn("Time");
	tableModel.addColumn("DPS");
	add(new JScrollPane(table), BorderLayout.CENTER);

	// Reset empties only the table. Removing row 0 count times works because each removal shifts
	// the rest up. Totals still pending in the map stay there and show up at the next updateData.
	button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e)
		{
		    synchronized(damageTable)
		    {
			int count = tableModel.getRowCount();
			for(int i=0; i < count; i++)
			    tableModel.removeRow(0);
		    }
		}
	    });

    }

    //----------------------------------------------------------------------------------------
    int findRowFor(String name)
    {
	// Scans column 0 of the model; updateData adds a row only when this returns -1, so each name
	// has at most one row.
	for(int i=0; i < tableModel.getRowCount(); i++)
	{
	    String rowName = (String)tableModel.getValueAt(i, 0);
	    if(rowName.equals(name))
		return i;
	}
	return -1;
    }

    //----------------------------------------------------------------------------------------
    public void combatStart(int time)
    {
	inCombatMode = true;
	startTime = time;
    }

    public void combatEnd(int time)
    {
	inCombatMode = false;
	// The length of the span is the difference of the two times given, in whatever units the
	// caller uses, and a span inside one unit counts as one; that same figure becomes the Time
	// column and the DPS divisor.
	updateData(time == startTime ? 1 : time - startTime);
    }


    /**
     * Merges every pending total into the table, with deltaTime as this fight's length. A new name
     * gets a fresh row. A known name has its damage and time added to, and its DPS recomputed from
     * the running totals, so DPS is total damage over total fight time. Values are truncated, not
     * rounded, to three decimals: 1234 damage over 7 gives 176285.7, which is cut to 176285 and
     * shown as 176.285.
     */
    public void updateData(int deltaTime)
    {
	synchronized(damageTable)
	{
	    System.out.println("Updating: "+deltaTime);
	    Enumeration namesEnum = damageTable.keys();
	    while(namesEnum.hasMoreElements())
	    {
		String name = (String)namesEnum.nextElement();
		Integer damage = (Integer)damageTable.get(name);
		int row = findRowFor(name);
		if(row == -1)
		{
		    Vector v = new Vector();
		    v.addElement(name);
		    v.addElement(damage);
		    v.addElement(new Double(deltaTime));
		    int tmpDPS = (int)(1000.0 * (damage.doubleValue() / deltaTime));
		    Double dps = new Double(tmpDPS / 1000.0);
		    v.addElement(dps);
		    tableModel.addRow(v);
		}
		else
		{
		    // Worked case: a row at 1234 damage and 7.0 time, plus 500 more over 3, becomes 1734
		    // over 10.0 with DPS 173.4. The casts depend on the cells holding Integer and Double
		    // values.
		    Integer currentDamage = (Integer)tableModel.getValueAt(row, 1);
		    Double currentDeltaTime = (Double)tableModel.getValueAt(row, 2);
		    Integer newDamage = new Integer(damage.intValue() + currentDamage.intValue());
		    int tmpTime = (int)(1000.0 * (currentDeltaTime.doubleValue() + deltaTime));
		      Double newCurrentTime = new Double(tmpTime / 1000.0);
		    int tmpDPS = (int)(1000.0 * (newDamage.doubleValue() / newCurrentTime.doubleValue()));
		    Double newDPS = new Double(tmpDPS / 1000.0);
		    tableModel.setValueAt(newDamage, row, 1);
		    tableModel.setValueAt(newCurrentTime, row, 2);
		    tableModel.setValueAt(newDPS, row, 3);
		}
	    }
	    // Clearing the map here keeps the next fight from adding these same totals a second time.
	    damageTable.clear();
	}
    }

    //---------------------------------------------------------------------------------------

    class NonMeleeFilteredListener implements FilteredListener
    {
	public NonMeleeFilteredListener()
	{
	}

	/**
	 * Adds element 2 of the tokens as damage to the total for element 0, behind the same length
	 * and combat-mode gates as the other listeners. A non-numeric element 2 makes Integer.valueOf
	 * throw NumberFormatException.
	 */
	public void receive(String rawString, Vector tokenizedString, Object userData)
	{
	    // IllegalArgument out of range checking
	    if(rawString == null || rawString.length() < 30)
		return;
	    if(!inCombatMode)
		return;

	    String mobName = (String)tokenizedString.elementAt(0);
	    String dstr = (String)tokenizedString.elementAt(2);
	    int damage = Integer.valueOf(dstr).intValue();

	    synchronized(damageTable)
	    {
		Integer current = (Integer)damageTable.get(mobName);
		if(current == null)
		    damageTable.put(mobName, new Integer(damage));
		else
		    damageTable.put(mobName, new Integer(current.intValue() + damage));
	    }
	}
    }

    //---------------------------------------------------------------------------------------

    class RelativeFilteredListener implements FilteredListener
    {
	public RelativeFilteredListener()
	{
	}

	/**
	 * The total is keyed by element 0 and grows by element 4 parsed as an integer. Lines under 30
	 * characters, and lines outside a fight, are dropped before any token is read.
	 */
	public void receive(String rawString, Vector tokenizedString, Object userData)
	{
	    // IllegalArgument out of range checking
	    if(rawString == null || rawString.length() < 30)
		return;
	    if(!inCombatMode)
		return;
	    String who = (String)tokenizedString.elementAt(0);
	    // Ignored names stop here, so the local player and listed users get no row.
	    if(ignoreList.get(who) != null)
	    {
		return;
	    }
	    String attackType = (String)tokenizedString.elementAt(1);
	    String mobName = (String)tokenizedString.elementAt(2);
	    String dstr = (String)tokenizedString.elementAt(4);
	    int damage = Integer.valueOf(dstr).intValue();

	    synchronized(damageTable)
	    {
		Integer current = (Integer)damageTable.get(who);
		if(current == null)
		    damageTable.put(who, new Integer(damage));
		else
		{
		    int total = current.intValue() + damage;
		    damageTable.put(who, new Integer(total));
		}
	    }
	}
    }

    //---------------------------------------------------------------------------------------

    class MyFilteredListener implements FilteredListener
    {
	public MyFilteredListener()
	{
	}

	/**
	 * Uses the same accumulation as the relative listener, keyed by element 0 with element 4 as
	 * the amount, but has no ignore-list check, so ignored names are counted too.
	 */
	public void receive(String rawString, Vector tokenizedString, Object userData)
	{
  	    // IllegalArgument out of range checking
  	    if(rawString == null || rawString.length() < 30)
  		return;
	    if(!inCombatMode)
		return;
  	    String who = (String)tokenizedString.elementAt(0);
  	    String attackType = (String)tokenizedString.elementAt(1);
  	    String mobName = (String)tokenizedString.elementAt(2);
  	    String dstr = (String)tokenizedString.elementAt(4);
  	    int damage = Integer.valueOf(dstr).intValue();

	    synchronized(damageTable)
	    {
		Integer current = (Integer)damageTable.get(who);
		if(current == null)
		    damageTable.put(who, new Integer(damage));
		else
		{
		    int total = current.intValue() + damage;
		    damageTable.put(who, new Integer(total));
		}
	    }
	}
    }

    class MyTableModel extends DefaultTableModel
    {
	/**
	 * Read-only cells keep the Integer and Double values that updateData casts back out of the
	 * model.
	 */
	public boolean isCellEditable(int row, int col)
	{
	    return false;
	}
    }
}
