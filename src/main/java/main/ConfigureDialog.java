/*
 * Shows a modal dialog of checkboxes for choosing which panels the main window builds at its next
 * start, kept as a comma-separated PanelsToLoad entry in data/main/load.properties. The
 * constructor calls loadSettings to fill panelNames, creates one checkbox per name in
 * defaultProps, ticking those found in panelNames, and then blocks in show. There is no OK button:
 * closing the window runs saveSettings, which writes the ticked names back.
 */
package main;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

//
//  ConfigureDialog -- Select which panels are loaded at startup.
//

public class ConfigureDialog extends JDialog
{
	
	/**
	 * Names read from the properties file by loadSettings; used only to decide which checkboxes
	 * start ticked.
	 */
	Vector panelNames = new Vector();

	/**
	 * Fixes both the set and the order of checkboxes, and is the fallback when the file has no
	 * PanelsToLoad entry.
	 */
	String defaultProps = "DMaps,Misc,Maps,Sounds,Damage,Raids,Buffs,Chat";
	Vector checks = new Vector();	//Checkboxes

	public ConfigureDialog(JFrame rootFrame) {
		super(rootFrame,"Configure Display Dialog",true); // True gives modal dialog!
		// Registered before show, since show does not return until the modal dialog is closed.
		this.addWindowListener(new WindowAdapter() 
		{
			public void windowClosing(WindowEvent e) {saveSettings();}
		});

	loadSettings();
	this.getContentPane().setLayout(new BorderLayout());
	String message = "Settings will be applied next time you start.";
	this.getContentPane().add(new JLabel(message),BorderLayout.NORTH);

	// Stuff to select tabs to load
	JPanel center = new JPanel(new GridLayout(0,2));
	Vector v = new Vector();
	StringTokenizer st = new StringTokenizer(defaultProps,",");
	String s;
	while(st.hasMoreTokens())
	{
		s = st.nextToken();
		v.addElement(s);
	}
	for(int i=0; i< v.size(); i++) 
	{
		String n = (String)v.elementAt(i);
		JCheckBox box = new JCheckBox(n,false);
		// A stored name not in defaultProps gets no checkbox and so is not written back on save.
		if(panelNames.contains(n)) { box.setSelected(true); }
		center.add(box);
		checks.addElement(box);
	}
	this.getContentPane().add(center,BorderLayout.CENTER);
	this.pack();

	this.show();	//This gives modal dialog now!
	}

	// Loads the stored list of panels to load
	// Load the properties file or create new properties
	public void loadSettings() {
	Properties loadProperties = new Properties() ;
	String propDir = new StringBuffer("data").append(File.separator).append("main").toString();
	try 
	{
		InputStream inStream;
		try 
		{
			inStream = new FileInputStream(new StringBuffer(propDir).append(File.separator).append("load.properties").toString());
		}
		catch(FileNotFoundException fnfe) 
		{
			// A missing file is created empty, so the default list applies; if creation fails the
			// method returns early and panelNames stays empty, leaving every box unticked.
			File dir = new File(propDir);
			File f = new File(new StringBuffer(propDir).append(File.separator).append("load.properties").toString());
			try {
				dir.mkdirs();
				f.createNewFile();
				inStream = new FileInputStream(f);
			}
			catch(IOException ioe) 
			{
				System.err.println("Cannont Create/Open Config File... Check file permisions on installed directory.");
				return;
			}
		}
		//Load up the currently stored information.
		loadProperties.load(inStream);
		inStream.close();
	}
	catch (Exception e){}
	String loadPanels = loadProperties.getProperty("PanelsToLoad",defaultProps);

	// Load up the list of panels
	StringTokenizer st = new StringTokenizer(loadPanels,",");
	String s;
	while(st.hasMoreTokens())
	{
		s = st.nextToken();
		panelNames.addElement(s);
	}
} // loadSettings()


public void saveSettings() {
	String propDir = new StringBuffer("data").append(File.separator).append("main").toString();

	String outputStr = ""; 

	for(int i = 0; i < checks.size(); i++)
	{
		JCheckBox box = (JCheckBox) checks.elementAt(i);
		if(box.isSelected())
		{
			// The comma is added only once outputStr holds text, so ticking Misc and Maps stores
			// "Misc,Maps".
			if(outputStr.length() > 1) outputStr = outputStr + ","; // protect against comma at begin..
			outputStr = outputStr + box.getText();
		}
	}

	// A fresh Properties is written, so only PanelsToLoad remains in the file; write errors are
	// ignored.
	Properties saveProps = new Properties();
	saveProps.setProperty("PanelsToLoad",outputStr);

	try {
		OutputStream ostream = new FileOutputStream(
			new StringBuffer(propDir).append(File.separator).append("load.properties").toString());
		saveProps.store(ostream,new Date().toString());
		ostream.close();
	} 
	catch (Exception e) { }
} // saveSettings()

} // ConfigureDialog
