/*
 * Builds and shows the main window, then creates one LogFileReader that is shared by the path bar
 * and by each feature tab. loadSettings reads the PanelsToLoad list into panelNames first, and
 * containsPanel then decides, name by name, which tabs are constructed; tab order follows the
 * constructor, not the order in the file. A reader listener keeps the bottom labels showing the
 * timestamp of the latest log line and a name taken from its source. Closing the window calls
 * saveModifiedFiles and exits the process.
 */
package main;

import buffs.BuffsPanel;

import chatpanel.ChatPanel;

import damage2.Damage;

import dmap.DMapPanel;

import faction.FactionPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import logreader.LogFileReader;
import logreader.LogFileReaderListener;

import macro.MacroPanel;

import mapping.MapsPanel;

import raid.RaidPanel;

import triggers.TriggerPanel;

@SuppressWarnings("serial")
public class EQRaider extends JFrame {

	LogFileReader logFileReader ;
  JPanel filePathPanel ;

	JPanel mapsPanel ;	//Custom Maps

	JPanel mainChatPanel ;

	JPanel triggerPanel ; // For triggering things!
	JPanel raidsPanel ;  // This is the general raids panel
	JPanel questPanel ;

  JPanel damage2Panel ;  // Damage Meters
  JPanel factionPanel ;  //Faction Panel

	JPanel macroPanel ;
	
	JPanel buffsPanel ;

  JTabbedPane tabPane ;
	
	String currentTime = "";
	JLabel timeLabel = new JLabel("Time: ");
	String currentPerson = "";
	JLabel personLabel = new JLabel("");

	Properties loadProperties = new Properties();

	/**
	 * Panel keys from load.properties, matched exactly and case-sensitively by containsPanel.
	 */
	Vector panelNames = new Vector();

	EQRaider() {
		super("Everquest Raid Helper Tool Version 6.2");

		this.addWindowListener(new WindowAdapter(){
			// System.exit ends the whole JVM, so anything to be kept must be written in
			// saveModifiedFiles before it.
			public void windowClosing(WindowEvent e) {
				saveModifiedFiles();
				System.exit(0);
			}
		});

		loadSettings();

		this.getContentPane().setLayout(new BorderLayout());
		this.setSize(new Dimension(800,600));
		
		tabPane = new JTabbedPane();
		this.getContentPane().add(tabPane, BorderLayout.CENTER);
		
		JPanel bottom = new JPanel(new GridLayout(1,0));
		bottom.add(timeLabel);
		bottom.add(personLabel);
		
		this.getContentPane().add(bottom,BorderLayout.SOUTH);
		this.show(); 
		//-----------------------------
		// Time for the actual creation of daughter panels
		//-----------------------------
			
		logFileReader = new LogFileReader();

		filePathPanel = new FilePathPanel(this,logFileReader);
		this.getContentPane().add(filePathPanel,BorderLayout.NORTH);

		// Each panel is built in its own try block, so a failing constructor prints its stack
		// trace and only that tab is skipped. The key "Maps" builds the Default Maps tab and
		// "DMaps" the Custom Maps tab.
		if(containsPanel("Maps"))
			try {
				DMapPanel dmapPanel = new DMapPanel(logFileReader);
				tabPane.add("Default Maps",dmapPanel);
			} catch (Exception eload){eload.printStackTrace();}

		if(containsPanel("DMaps"))
			try {
				mapsPanel = new MapsPanel(this,logFileReader);
				tabPane.add("Custom Maps",mapsPanel);
			} catch (Exception eload){eload.printStackTrace();}

		if(containsPanel("Damage"))
			try {
				damage2Panel = new Damage(logFileReader);
				tabPane.add("Damage",damage2Panel);
			} catch (Exception eload){eload.printStackTrace();}
			
		if(containsPanel("Buffs"))
			try {
				buffsPanel = new BuffsPanel(this,logFileReader);
				tabPane.add("Buffs",buffsPanel);
			} catch (Exception eload){eload.printStackTrace();}	

		if(containsPanel("Misc"))
			try {
				factionPanel = new FactionPanel(logFileReader);
				tabPane.add("Misc",factionPanel);
			} catch (Exception eload){eload.printStackTrace();}

		if(containsPanel("Sounds"))
			try {
				triggerPanel = new TriggerPanel(this,logFileReader);
				tabPane.add("Sounds",triggerPanel);
			} catch (Exception eload){eload.printStackTrace();} // Leave any 'load' errors on screen!

		if(containsPanel("Raids"))
			try {
				raidsPanel = new RaidPanel(logFileReader);
				tabPane.add("Raids",raidsPanel);
			} catch (Exception eload){eload.printStackTrace();} // Leave any 'load' errors on screen!
			
		// "Macro" is absent from the fallback list in loadSettings, so the Macros tab is built
		// only when the stored PanelsToLoad names it.
		if(containsPanel("Macro"))
			try {
				macroPanel = new MacroPanel(this,logFileReader);
				tabPane.add("Macros",macroPanel);
			} catch (Exception eload){eload.printStackTrace();} // Leave any 'load' errors on screen!
			
		
		if(containsPanel("Chat"))
			try {
				mainChatPanel = new ChatPanel(logFileReader);
				tabPane.add("Chat",mainChatPanel);
			} catch (Exception eload){eload.printStackTrace();} // Leave any 'load' errors on screen!


		personLabel.setHorizontalAlignment(SwingConstants.RIGHT); 

		logFileReader.addListener(new LogFileReaderListener() {
			public void parse(String source,String line)
			{
				// The first 26 characters are taken as the timestamp; lines under 30 characters
				// are ignored, so the substring is always in range and such lines never change the
				// labels.
				if(line == null || line.length() < 30)
					return;
				String lineTime = line.substring(0,26);

				if(!lineTime.equals(currentTime))
				{
					currentTime = lineTime;
					timeLabel.setText("Time: "+currentTime);
				}
				if(!currentPerson.equals(source))
				{
					currentPerson = source;
					// The source must hold at least two '_'-separated tokens or nextToken throws;
					// the second token is shown, so a source of a_b_c displays b.
					StringTokenizer st = new StringTokenizer(source,"_");
					st.nextToken();
					personLabel.setText(st.nextToken());
				}
			}
		});
	}

	// Load the properties file or create new properties
	public void loadSettings() {
		String propDir = new StringBuffer("data").append(File.separator).append("main").toString();
		try 
		{
			InputStream inStream;
			try 
			{
				// A missing file is created empty so the fallback list applies; if it cannot be
				// created the method returns with panelNames empty and no tab is built. Any other
				// read error is swallowed and the fallback list applies.
				inStream = new FileInputStream(new StringBuffer(propDir).append(File.separator).append("load.properties").toString());
			}
			catch(FileNotFoundException fnfe) 
			{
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
		String loadPanels = loadProperties.getProperty("PanelsToLoad","Maps,DMaps,Damage,Misc,Sounds,Raids,Chat,Buffs");

		StringTokenizer st = new StringTokenizer(loadPanels,",");
		String s;
		while(st.hasMoreTokens())
		{
			s = st.nextToken();
			System.out.println("Pre-initializing: "+s);
			panelNames.addElement(s);
		}
	}
  
  	/**
  	 * Linear scan over panelNames; a name listed twice still yields true.
  	 */
  	boolean containsPanel(String panelName) {
  		for(int i=0; i< panelNames.size(); i++) {
  			String s = (String)panelNames.elementAt(i);
  			if(s.equals(panelName)) return true;
  		}
  		return false;
  	}


	public void saveModifiedFiles() {
	}

	public static void main(String args[]) {
		new EQRaider();	
	}

} // class EQRaider
