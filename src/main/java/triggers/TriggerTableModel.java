/*
 * Table model for trigger rows with five columns: status icon, active flag, sound path, trigger
 * text and hit count. addLine appends a row with a black icon and a count of zero. lightTrigger
 * turns the last lit row black and lights matching rows green, adding to their counts. previousLit
 * holds the lit row index, or -1 for none, and removeLine keeps it in step as rows shift.
 */
package triggers;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

public class TriggerTableModel extends DefaultTableModel {

	int previousLit = -1;
	ImageIcon black = new ImageIcon("images" + java.io.File.separator + "black.gif");
   	ImageIcon green = new ImageIcon("images" + java.io.File.separator + "green.gif");

    public TriggerTableModel() {
		addColumn("Stat");
        addColumn("Set");
        addColumn("Sound");
        addColumn("Trigger");
        addColumn("Count");
    }


	/**
	 * These classes let JTable draw column 0 as an icon and column 1 as a checkbox.
	 */
	public Class getColumnClass(int columnIndex) {
		if ( columnIndex == 0 ) {
			return ImageIcon.class;
		} else if ( columnIndex == 1 ) {
			return Boolean.class;
		}
		else {
        	return String.class;
		}
    }

	// only the "Set" column can be edited
    public boolean isCellEditable(int rowIndex, int columnIndex) {
		if ( columnIndex == 1 ) {
			return true;
		}
		else
			return false;
    }


	public void addLine(String trigger, String sound, Boolean active) {
		Vector v = new Vector();
		v.add(black);
		v.add(active);
		v.add(sound);
		v.add(trigger);
		v.add(new Integer(0));
		addRow(v);
    }

    public String getTrigger(int row) {
		return (String)getValueAt(row, 3);
	}

	public String getSound(int row) {
		return (String)getValueAt(row,2);
	}

	public Boolean getActive(int row) {
		return (Boolean) getValueAt(row, 1);
	}


     public void removeLine(int line) {
		// For example, with row 4 lit, removing row 2 makes previousLit 3.
		removeRow(line);
		// the lit row moves up with the rows below the one removed
		if ( previousLit == line )
			previousLit = -1;
		else if ( previousLit > line )
			previousLit--;
	}



    public boolean triggerExists(String trigger) {

		for (int i = 0; i < getRowCount(); i++) {
			if ( getTrigger(i).equals(trigger) )
				return true;
		}
		return false;
	}

	/**
	 * Leaves the icon, active flag and count unchanged.
	 */
	public void editLine( String trigger, String sound, int i ) {
			setValueAt(sound, i, 2);
			setValueAt(trigger, i, 3);
	}

    /**
     * Returns the flag of the first row whose trigger matches, or false when no row matches.
     */
    public boolean isTriggerSelected(String tName) {
		for (int i = 0; i < getRowCount(); i++ ) {
			String t = (String) getValueAt(i, 3 );
			if ( t.equals(tName) ) {
				Boolean b = (Boolean) getValueAt(i, 1);
				return b.booleanValue();
			}
		}
		return false;
	}

	// add with active = true
	public void addLine(String trigger, String sound) {
		addLine(trigger, sound, new Boolean(true));
	}

	public void lightTrigger( String tName ) {

		// unlight existing one if it exists
		if (previousLit != -1 ) {
			setValueAt(black, previousLit, 0 );
			previousLit = -1;
		}

		// now find trigger that we want to light
		for (int i = 0; i < getRowCount(); i++ ) {
			String t = (String) getValueAt(i, 3 );
			if ( t.equals(tName) ) {
				previousLit = i;
				setValueAt(green, previousLit, 0 );
				// light it up and increment its counter
				Integer oldVal = (Integer) getValueAt(i, 4);
				// For example, a count of 2 becomes 3.
				setValueAt( new Integer ( oldVal.intValue() + 1), i, 4);
			}
		}

	}
}
