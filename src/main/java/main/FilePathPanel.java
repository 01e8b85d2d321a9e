/*
 * Shows the log directory in a text field beside Search and Configure buttons, using the
 * LogFileReader passed in by the main window. Search opens a file dialog and applies the directory
 * of the picked file to both the field and the reader; Configure opens the modal ConfigureDialog.
 */
package main;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import logreader.LogFileReader;

@SuppressWarnings("serial")
public class FilePathPanel extends JPanel
{
	JTextField pathText = new JTextField();
	
	JFrame rootFrame;
	LogFileReader logFileReader;
	
	public FilePathPanel(JFrame frame,LogFileReader reader)
	{
		this.rootFrame = frame;		
		this.logFileReader = reader;
		
		this.setLayout(new BorderLayout());
		
		this.add(new JLabel("EQ Directory:"),BorderLayout.WEST);
		
		this.add(pathText,BorderLayout.CENTER);
		
		JPanel ePanel = new JPanel(new GridLayout(1,2));
		JButton searchButton = new JButton("Search...");
		ePanel.add(searchButton);
		JButton configureButton = new JButton("Configure...");
		ePanel.add(configureButton);
		this.add(ePanel,BorderLayout.EAST);
		
		searchButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				FileDialog d = new FileDialog(rootFrame,"EQ Journal: Set Everquest Home Directory",FileDialog.LOAD);
        d.setModal(true);
				d.show();
				// getFile is null when the dialog is cancelled, leaving the path unchanged; only
				// the directory of the chosen file is kept.
				if(d.getFile() != null)
				{
					pathText.setText(d.getDirectory()); 
					logFileReader.setEQDirectory(d.getDirectory());
				}
			}
		});

		configureButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new ConfigureDialog(rootFrame); // Modal UI, until closed
			}
		});

		// Runs last so the field starts with the reader's current directory; only Search passes a
		// path to the reader.
		pathText.setText(logFileReader.getEQDirectory());
	}
}
