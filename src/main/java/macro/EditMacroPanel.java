/*
 * Shows a modal dialog for building or editing a macro as a name, an auto-repeat flag and an
 * ordered list of action strings. Both constructors build the widgets through createUI, may copy
 * an existing Macro into them, then call show, which blocks until Accept or Cancel disposes the
 * dialog. Button listeners edit the shared listModel in place and set accepted. Only after the
 * constructor returns should the caller call getMacro, which turns the list back into a new Macro,
 * or gives null when the dialog was not accepted.
 */
package macro;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class EditMacroPanel extends JDialog
{
	JTextField nameText = new JTextField("New Macro",20);
	DefaultListModel listModel = new DefaultListModel();
	JList list = new JList(listModel);
	JCheckBox repeat = new JCheckBox("Auto Repeat",true);
	
	/**
	 * Set only by the Accept and Cancel handlers; closing the window any other way leaves it
	 * false, so getMacro returns null.
	 */
	boolean accepted = false;

	public EditMacroPanel(JFrame parent)
	{
		super(parent,"Add Macro",true);
		createUI();
		pack();
		this.show();
	}

	public EditMacroPanel(JFrame parent,Macro macro)
	{
		super(parent,"Edit Macro",true);
		createUI();
		
		// With a null macro the dialog keeps the placeholder name, auto-repeat on and an empty
		// list.
		if(macro != null)
		{
			nameText.setText(macro.getName());
			repeat.setSelected(macro.getRepeats());
			Vector v = macro.getActionVector();
			for(int i=0;i<v.size();i++)
			{
				listModel.addElement(v.elementAt(i));
			}
		}
		pack();
		this.show();
	}
	
	void createUI()
	{
		JPanel nPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		nPanel.add(new JLabel("Macro Name"));
		nPanel.add(nameText);
		this.getContentPane().add(nPanel,BorderLayout.NORTH);
		
		JButton accept = new JButton("Accept");
		JButton cancel = new JButton("Cancel");

		JPanel sPanel = new JPanel(new FlowLayout());
		sPanel.add(accept);
		sPanel.add(cancel);
		this.getContentPane().add(sPanel,BorderLayout.SOUTH);

		JPanel wPanel = new JPanel(new GridLayout(0,1));
		wPanel.setBorder(BorderFactory.createTitledBorder("Edit Blocks"));
		JButton addText = new JButton("Add Text Block");
		JButton addKeystroke = new JButton("Add Keystroke Block");
		JButton addPause = new JButton("Add Pause Block");
		JButton remove = new JButton("Remove Block");
		JButton up = new JButton("Move Block Up");
		JButton down = new JButton("Move Block Down");

		wPanel.add(repeat);
		wPanel.add(new JLabel(""));		
		wPanel.add(addText);
		wPanel.add(addKeystroke);
		wPanel.add(addPause);
		wPanel.add(remove);
		wPanel.add(new JLabel(""));		
		wPanel.add(up);
		wPanel.add(down);
		JPanel westPanel = new JPanel(new BorderLayout());
		westPanel.add(wPanel,BorderLayout.NORTH);
		
		this.getContentPane().add(westPanel,BorderLayout.WEST);

		JScrollPane sp = new JScrollPane(list);
		this.getContentPane().add(sp,BorderLayout.CENTER);

		addText.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String val = JOptionPane.showInputDialog(
					(Component)e.getSource(),"Enter Text","Enter Text",JOptionPane.QUESTION_MESSAGE);
				// A null result means the input box was cancelled; an empty entry is still stored,
				// as "T,".
				if(val != null)
				{
					listModel.addElement("T,"+val);
				}
			}
		});

		addKeystroke.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The keystroke is picked from Keys.keys with the first entry preselected, and the
				// returned selection is cast to String.
				String val = (String)JOptionPane.showInputDialog(
					(Component)e.getSource(),"Enter Keystroke","Enter Keystroke",
					JOptionPane.QUESTION_MESSAGE,null,Keys.keys,Keys.keys[0]);
				if(val != null)
				{
					String time = JOptionPane.showInputDialog((Component)e.getSource(),
						"Enter Keystroke Length",
						"Enter How Long to Hold Keystroke (in mili-seconds)",JOptionPane.QUESTION_MESSAGE);
					// Both prompts must be confirmed; the hold time is stored as typed, so a key
					// named X held for 50 adds "K,X,50".
					if(time != null)
					{
						listModel.addElement("K,"+val+","+time);
					}
				}
			}
		});

		addPause.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String val = JOptionPane.showInputDialog(
					(Component)e.getSource(),"Enter Pause","Enter Pause Length (in mili-seconds)",JOptionPane.QUESTION_MESSAGE);
				if(val != null)
				{
					// A typed length of 200 adds "P,200".
					listModel.addElement("P,"+val);
				}
			}
		});

		remove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int i = list.getSelectedIndex();
				// getSelectedIndex returns -1 when nothing is selected, so nothing is removed
				// then.
				if(i >= 0)
				{
					listModel.remove(i);
				}
			}
		});

		up.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int i = list.getSelectedIndex();
				if(i > 0)
				{
					// remove returns the element, which is reinserted one slot earlier: with
					// [a,b,c] and c selected the list becomes [a,c,b], and the selection follows
					// to index 1 so repeated clicks keep moving the same block.
					listModel.add(i-1, listModel.remove(i));
					list.setSelectedIndex(i-1);
				}
			}
		});

		down.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int i = list.getSelectedIndex();
				// The last block cannot move down, and -1 (no selection) is excluded.
				if(i >= 0 && i < listModel.getSize()-1)
				{
					listModel.add(i+1, listModel.remove(i));
					list.setSelectedIndex(i+1);
				}
			}
		});

		accept.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				accepted = true;
				dispose();
			}
		});
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				accepted = false;
				dispose();
			}
		});
	}
	
	public Macro getMacro()
	{
		// A cancelled or closed dialog yields null, so callers must check the result; each call on
		// an accepted dialog builds a fresh Macro.
		if(!accepted)
			return null;
		Macro macro = new Macro();
		macro.setName(nameText.getText());
		macro.setRepeats(repeat.isSelected());
		for(int i=0;i<listModel.getSize();i++)
		{
			macro.addAction((String)listModel.getElementAt(i));
		}
		return macro;
	}
}
