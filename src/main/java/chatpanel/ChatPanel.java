/*
 * Shows chat lines from a game log in two Swing text panes. Lines matching a pattern in
 * validLines, or a raid tell pattern registered from a channel list, go to the lower filtered pane
 * in a per-channel style. Other log lines of at least 30 characters go to the upper pane. The
 * constructor builds widgets, styles and LogFileReader registrations before loading saved
 * settings, and later steps rely on fields set by earlier ones. Each listener paints through its
 * own PaintThread, which shares the panel's text and line-count fields. Bold, italics, font size
 * and the channel check boxes are kept in a properties file and rewritten on each change.
 */
package chatpanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import logreader.FilteredListener;
import logreader.FilteredListenerContainer;
import logreader.LogFileReader;
import logreader.LogFileReaderListener;

public class ChatPanel extends JPanel
{
	/**
	 * Directory of the settings file, "data" and "chat" joined with the platform separator,
	 * relative to the working directory.
	 */
	String dataDir = new StringBuffer(
		"data").append(File.separator).append("chat").toString();

	String propFileName = "chat.properties";
	/**
	 * Created by loadDefaults; saveDefaults writes into it, so loadDefaults must have run before
	 * any save.
	 */
	Properties chatProps;

	/**
	 * Raw text of the last line painted in the filtered pane; the raw listener skips a line equal
	 * to it, so a line the filtered listener handled first is not repeated in the other pane.
	 */
	String lastLine;
	/**
	 * Cached copy of the text in chatText (currentText2 for chatText2), used by PaintThread to
	 * find newline offsets when trimming.
	 */
	String currentText = "";
	String currentText2 = "";

	JTextPane chatText = new JTextPane();
	JTextPane chatText2 = new JTextPane();
	
	JScrollBar verticalBar;
	JScrollBar verticalBar2;

	/**
	 * PaintThread trims only when the count already exceeds this before appending, so a busy pane
	 * settles at maxLineCount + 1 lines, 101 here.
	 */
	int maxLineCount = 100;
	/**
	 * Line counts for chatText and chatText2, read and written back by PaintThread.
	 */
	int lineCount = 0;
	int lineCount2 = 0;
	MyFilteredListener myFilteredListener = new MyFilteredListener();
	RawLogFileReaderListener rawLogFileReaderListener = 
		new RawLogFileReaderListener();
	FilterPanel filterPanel = new FilterPanel();

	LogFileReader logFileReader;
	
	JCheckBox bold;
	JCheckBox italics;
	JComboBox fontList;

	/**
	 * Style names that the bold, italics and font-size controls change in chatText.
	 */
	public static final String[] channelTypes = new String[]
		{"SHOUT", "OOC", "SAY", "AUCTION", "TELL", 
		"GROUP", "GUILD", "YOU"};
	
	/**
	 * Fallback colors by index into FilterPanel.channelTypes, used when eqclient.ini can't be read
	 * or lacks a channel's color.
	 */
	public static final Color[] defaultChannelColors = new Color[]
		{Color.red, new Color(0, 164, 0), Color.white, 
		new Color(0, 100, 0), new Color(200, 0, 200), 
		Color.blue, Color.magenta, Color.white};

	/**
	 * Fallback colors by index into FilterPanel.raidChannels, one per raid slot.
	 */
	public static final Color[] defaultRaidColors = new Color[]
		{Color.orange, Color.orange, Color.orange, Color.orange, Color.orange,
		Color.orange, Color.orange, Color.orange, Color.orange, Color.orange};

	Color[] channelColors;
	Color[] raidColors;

	/**
	 * Both are replaced from eqclient.ini when its chat window color can be read.
	 */
	public Color defaultFG = Color.white;
	public Color defaultBG = Color.black;
	
	/**
	 * The order of steps here matters. logFileReader is set before setUpStyles reads its
	 * directory. createFilteredTextOptions creates bold, italics and fontList, and setUpStyles
	 * creates the styles, before loadDefaults uses them. The filter panel's save listener is
	 * attached only after loadDefaults has created chatProps.
	 */
	public ChatPanel(LogFileReader logFileReader)
	{
		System.out.println("Loading Chat Panel...");

		this.logFileReader = logFileReader;
	
		setLayout(new BorderLayout());
		JScrollPane pane = new JScrollPane(chatText);
		verticalBar = pane.getVerticalScrollBar();
		
		JPanel filteredPanel = new JPanel(new BorderLayout());
		filteredPanel.add(createFilteredTextOptions(), BorderLayout.NORTH);
		filteredPanel.add(pane, BorderLayout.CENTER);

		JScrollPane pane2 = new JScrollPane(chatText2);
		JPanel otherPanel = new JPanel(new BorderLayout());
		
		verticalBar2 = pane2.getVerticalScrollBar();
		
		otherPanel.add(new JLabel("All Other Messages"), BorderLayout.NORTH);
		otherPanel.add(pane2, BorderLayout.CENTER);

		System.out.print("  Setting up Styles...");
		setUpStyles();
		System.out.println("done");

		JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
			otherPanel, filteredPanel);
		sp.setDividerLocation(0.5);

		add(sp, BorderLayout.CENTER);
		JPanel eastPanel = new JPanel(new BorderLayout());
		eastPanel.add(filterPanel, BorderLayout.NORTH);
		add(new JScrollPane(eastPanel), BorderLayout.EAST);

		System.out.print("  Registering channels...");
		// Each pattern in validLines gets its own UserData holding the channel name and that
		// channel's check box, text field and color from the filter panel; patterns sharing the
		// YOU name share its check box.
		for(int i=0; i<validLines.length; i++)
		{
			UserData data = new UserData();
			data.name = validLines[i][0];
			if(validLines[i][0] != null)
			{
				data.box = filterPanel.getButtonByName(validLines[i][0]);
				data.text = filterPanel.getTextByName(validLines[i][0]);
				data.color = filterPanel.getColorByName(validLines[i][0]);
			}
			logFileReader.addFilteredListener(validLines[i][1], myFilteredListener, data);
		}

		// The second token of this match is the channel list that ChatChannelsListener turns into
		// raid tell registrations.
		logFileReader.addFilteredListener("Channels: $CHANNELS", new ChatChannelsListener(), null);
		// Every raw log line also reaches this listener, which paints it in the upper pane unless
		// it equals lastLine.
		logFileReader.addListener(rawLogFileReaderListener);

		System.out.println("done");

		System.out.print("  Loading Saved Settings...");
		loadDefaults();
		System.out.println("done");

		// Any change on the filter panel rewrites the settings file.
		filterPanel.setListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveDefaults();
			}
		});

		System.out.println("Finished Loading Chat Panel\n");
	}

		/**
		 * Reads chat.properties into chatProps and applies it to the channel boxes, the formatting
		 * controls and the channel styles. When the file is missing, it creates the directory and
		 * an empty file and loads that. It then writes the current widget state through
		 * saveDefaults instead of applying anything. A missing boolean key reads as false. A
		 * missing or non-numeric fontsize throws in the Integer constructor after the boxes are
		 * set, and the outer catch prints it and leaves the styles as they were.
		 */
		public void loadDefaults()
	{
		try
		{
			boolean fileCreated = false;
			File f = null;
			InputStream inStream;
			try
			{
				inStream = new FileInputStream(dataDir+File.separator+propFileName);
			}
			catch (FileNotFoundException fnfe)
			{
				// no settings yet: create the file, saved below with the settings the panel starts with
				File dir = new File(dataDir);
				f = new File(dataDir+File.separator+propFileName);
				try
				{
					dir.mkdirs();
					f.createNewFile();
					fileCreated = true;
					inStream = new FileInputStream(f);
				}
				catch (IOException ioe)
				{
					System.err.println("Cannont Create/Open Config File for Chat Window... "+
						"Check file permisions on installed directory.");
					// chatProps stays null on this path.
					return;
				}
			}

			chatProps = new Properties();
			chatProps.load(inStream);
			inStream.close();
			if (fileCreated)
			{
				System.out.println("Chat Defaults File Created");
				saveDefaults();
			}
			else
			{
				for(int i=0; i<FilterPanel.channelTypes.length; i++)
				{
					String name = FilterPanel.channelTypes[i];
					JCheckBox box = filterPanel.getButtonByName(name);
					// new Boolean gives true only for "true" ignoring case; null or any other text
					// gives false.
					boolean selected = new Boolean(chatProps.getProperty(name)).booleanValue();
					box.setSelected(selected);
				}
				for(int i=0; i<FilterPanel.raidChannels.length; i++)
				{
					String name = FilterPanel.raidChannels[i];
					JCheckBox box = filterPanel.getButtonByName(name);
					boolean selected = new Boolean(chatProps.getProperty(name)).booleanValue();
					box.setSelected(selected);
				}

				String boldStr = chatProps.getProperty("bold");
				boolean boldbool = new Boolean(boldStr).booleanValue();
				bold.setSelected(boldbool);
				boolean italicsbool = new Boolean(chatProps.getProperty("italic")).booleanValue();
				italics.setSelected(italicsbool);
				String selectedfontStr = chatProps.getProperty("fontsize");
				// Parsed before the combo is changed, so a bad value stops the method with the
				// combo untouched.
				int selectedFont = new Integer(selectedfontStr).intValue();
				fontList.setSelectedItem(selectedfontStr);

				for(int i=0; i<channelTypes.length; i++)
				{
					Style s = chatText.getStyle(channelTypes[i]);
					StyleConstants.setBold(s, boldbool);
					StyleConstants.setItalic(s, italicsbool);
					StyleConstants.setFontSize(s, selectedFont);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Copies the bold, italics and font-size controls and every channel and raid check box into
	 * chatProps, then writes the whole set to chat.properties, replacing the file, with the
	 * current date as header comment. Keys are the channel and raid names themselves, the same
	 * keys loadDefaults reads. Errors are only printed.
	 */
	public void saveDefaults()
	{
		try
		{
			OutputStream outStream = new FileOutputStream(dataDir+File.separator+propFileName);
			chatProps.setProperty("bold", new Boolean(bold.isSelected()).toString());
			chatProps.setProperty("italic", new Boolean(italics.isSelected()).toString());
			// The combo holds size strings such as "12", which loadDefaults parses back to an int.
			chatProps.setProperty("fontsize", (String)fontList.getSelectedItem()); 
			for(int i=0; i<FilterPanel.channelTypes.length; i++)
			{
				Boolean b = new Boolean(filterPanel.getButtonByName(FilterPanel.channelTypes[i]).isSelected());
				chatProps.setProperty(FilterPanel.channelTypes[i], b.toString());
			}

			for(int i=0; i<FilterPanel.raidChannels.length; i++)
			{
				Boolean b = new Boolean(filterPanel.getButtonByName(FilterPanel.raidChannels[i]).isSelected());
				chatProps.setProperty(FilterPanel.raidChannels[i], b.toString());
			}
				
			chatProps.store(outStream, new Date().toString());
			outStream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Chooses colors from eqclient.ini or the default arrays, then builds the named styles in
	 * chatText. A "regular" style is based on the shared default style. Each channel and raid slot
	 * gets a size 12 style with its color on defaultBG, and a "default" style covers plain text.
	 * Size 12 matches the combo's initial index 4.
	 */
	public void setUpStyles()
	{
		{
			if(!loadColorsFromIniFile())
			{
				channelColors = defaultChannelColors;
				raidColors = defaultRaidColors;
			}

			Style def = StyleContext.getDefaultStyleContext().getStyle(
				StyleContext.DEFAULT_STYLE);

			Style regular = chatText.addStyle("regular", def);
			// The family is set on the shared default style after "regular" is added with it as
			// parent, so regular and every style built on it inherit SansSerif.
			StyleConstants.setFontFamily(def, "SansSerif");

			for(int i=0; i<FilterPanel.channelTypes.length; i++)
			{
				Style s = chatText.addStyle(FilterPanel.channelTypes[i], regular);
				StyleConstants.setFontSize(s, 12);
				// channelColors is indexed like FilterPanel.channelTypes, so the two must match in
				// length and order; raidColors likewise matches raidChannels.
				StyleConstants.setForeground(s, channelColors[i]);
				StyleConstants.setBackground(s, defaultBG);
			}

			for(int i=0; i<FilterPanel.raidChannels.length; i++)
			{
				Style s = chatText.addStyle(FilterPanel.raidChannels[i], regular);
				StyleConstants.setFontSize(s, 12);
				StyleConstants.setForeground(s, raidColors[i]);
				StyleConstants.setBackground(s, defaultBG);
			}

			chatText2.addStyle("regular", def);
			StyleConstants.setFontFamily(def, "SansSerif");

			Style s = chatText.addStyle("default", regular);
			StyleConstants.setFontSize(s, 12);
			StyleConstants.setForeground(s, defaultFG);
			StyleConstants.setBackground(s, defaultBG);
			
			chatText.setBackground(defaultBG);
			chatText.setForeground(defaultFG);
			chatText2.setBackground(defaultBG);
			chatText2.setForeground(defaultFG);
		}
	}

	/**
	 * Reads eqclient.ini in the game directory as a Properties file and sets defaultBG, defaultFG,
	 * channelColors and raidColors from it. Returns true once the file is read, even if every
	 * color falls back to its default. Returns false only if opening or reading the file fails;
	 * setUpStyles then uses the default arrays.
	 */
	public boolean loadColorsFromIniFile()
	{
			String inifileName = new StringBuffer(String.valueOf(logFileReader.getEQDirectory())).
				append(File.separator).append("eqclient.ini").toString();
			try
			{
				FileInputStream inStream = new FileInputStream(inifileName);
				Properties eqini = new Properties();
				eqini.load(inStream);
				inStream.close();

				try
				{
					// If any of the three keys is missing or not a number, the Integer constructor
					// throws and the empty catch leaves defaultBG and defaultFG as they were.
					String rstrChat = eqini.getProperty("ChatWinRed");
					String gstrChat = eqini.getProperty("ChatWinGreen");
					String bstrChat = eqini.getProperty("ChatWinBlue");
					int rChat = new Integer(rstrChat).intValue();
					int gChat = new Integer(gstrChat).intValue();
					int bChat = new Integer(bstrChat).intValue();
					defaultBG = new Color(rChat, gChat, bChat);

					// Each foreground part is the bitwise inverse of the background part; e.g.
					// background (0, 64, 200) gives foreground (255, 191, 55).
					defaultFG = new Color(rChat^255, gChat^255, bChat^255);
				}
				catch(Exception e)
				{
				}


				// Channel i reads keys User_n_Red, User_n_Green and User_n_Blue, with n taken from
				// FilterPanel.channelNumber[i]. A missing or non-numeric part, or a part outside 0
				// to 255 which the Color constructor rejects, gives that channel its default
				// color.
				channelColors = new Color[FilterPanel.channelTypes.length];

				for(int i=0; i<FilterPanel.channelTypes.length; i++)
				{
					try
					{
						String rstr = 
							eqini.getProperty(new StringBuffer("User_").append(FilterPanel.channelNumber[i]).append("_Red").toString());
						String gstr = 
							eqini.getProperty(new StringBuffer("User_").append(FilterPanel.channelNumber[i]).append("_Green").toString());
						String bstr = 
							eqini.getProperty(new StringBuffer("User_").append(FilterPanel.channelNumber[i]).append("_Blue").toString());
						int r = new Integer(rstr).intValue();
						int g = new Integer(gstr).intValue();
						int b = new Integer(bstr).intValue();

						channelColors[i] = new Color(r,g,b);
					}
					catch(Exception e)
					{
						channelColors[i] = defaultChannelColors[i];
					}
				}

				// Same scheme for raid slots, with n taken from FilterPanel.raidNumber.
				raidColors = new Color[FilterPanel.raidChannels.length];
				
				for(int i=0; i<FilterPanel.raidChannels.length; i++)
				{
					try
					{
						String rstr = 
							eqini.getProperty(new StringBuffer("User_").append(FilterPanel.raidNumber[i]).append("_Red").toString());
						String gstr = 
							eqini.getProperty(new StringBuffer("User_").append(FilterPanel.raidNumber[i]).append("_Green").toString());
						String bstr = 
							eqini.getProperty(new StringBuffer("User_").append(FilterPanel.raidNumber[i]).append("_Blue").toString());
						int r = new Integer(rstr).intValue();
						int g = new Integer(gstr).intValue();
						int b = new Integer(bstr).intValue();

						raidColors[i] = new Color(r,g,b);
					}
					catch(Exception e)
					{
						raidColors[i] = defaultRaidColors[i];
					}
				}
				return true;
			}
			catch(Exception e)
			{
				System.err.println("Could not load eqclient.ini");
			}
			return false;
	}
	
	/**
	 * Builds the bar above the filtered pane with the Bold and Italics boxes and the font-size
	 * combo. Each control restyles every channelTypes style in chatText and then saves. The combo
	 * starts at index 4, "12", and is set before its listener is attached, so this selection
	 * causes no save while chatProps is still null.
	 */
	public JPanel createFilteredTextOptions()
	{
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));

		p.add(new JLabel("Selected Filtered Text"));

		bold = new JCheckBox("Bold");
		p.add(bold);
		italics = new JCheckBox("Italics");
		p.add(italics);
		String []fontSizes = {"6", "8", "10", "11", "12", "14", "16", "18", "20",
			"24", "28", "32", "48"};
		fontList = new JComboBox(fontSizes);
		fontList.setSelectedIndex(4);
		p.add(fontList);

		bold.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JCheckBox box = (JCheckBox)e.getSource();
				for(int i=0; i<channelTypes.length; i++)
				{
					Style s = chatText.getStyle(channelTypes[i]);
					StyleConstants.setBold(s, box.isSelected());
				}
				saveDefaults();
			}
		});

		italics.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JCheckBox box = (JCheckBox)e.getSource();
				for(int i=0; i<channelTypes.length; i++)
				{
					Style s = chatText.getStyle(channelTypes[i]);
					StyleConstants.setItalic(s, box.isSelected());
				}
				saveDefaults();
			}
		});

		fontList.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JComboBox list = (JComboBox)e.getSource();
				String val = (String)list.getSelectedItem();
				if(val!=null)
				{

					int size = new Integer(val).intValue();
					
					for(int i=0; i<channelTypes.length; i++)
					{
						Style s = chatText.getStyle(channelTypes[i]);
						StyleConstants.setFontSize(s, size);
					}
				}
				saveDefaults();
			}
		});
		
		return p;
	}

	/**
	 * Handles a channel list line. It removes the raid listeners registered for the channels shown
	 * in the RAID text fields, clears those fields, and registers one tell pattern per listed
	 * channel. channelToFLC maps a channel name to the container returned at registration, which
	 * is what removal needs.
	 */
	class ChatChannelsListener implements FilteredListener
	{
		Hashtable channelToFLC = new Hashtable();
		public ChatChannelsListener()
		{
		}
		
		public void receive(String rawString, Vector tokenizedString, Object userData)
		{
			String channelList = (String)tokenizedString.elementAt(1);
			if(channelList == null)
				return;

			for(int i=0; i<FilterPanel.raidChannels.length; i++)
			{
				// Raid slot i is named "RAID " plus i+1, e.g. index 0 is "RAID 1".
				JTextField txt = filterPanel.getTextByName("RAID "+(i+1));
				if(txt!=null)
				{
					String oldchannel = txt.getText();
					if(oldchannel!=null && oldchannel.length() > 0)
					{
						FilteredListenerContainer flc = (FilteredListenerContainer)channelToFLC.get(oldchannel);
						if(flc!=null)
						{
							// Rebuilds the pattern used at registration, channel name plus slot
							// number, so removal matches it.
							String parseString = new StringBuffer("$PC tells ").
								append(oldchannel).append(":").append(i+1).append(", $MESSAGE").
								toString();
							logFileReader.removeFilteredListener(parseString, flc);
						}
					}
					txt.setText("");
				}
			}

			int counter=1;
			// Tokens are read in threes and only the middle one is kept. For a list such as
			// 1=alpha(3),2=beta(5) the groups are "1" "alpha" "3)" and "2" "beta" "5)". So alpha
			// becomes RAID 1 with pattern "$PC tells alpha:1, $MESSAGE", and beta becomes RAID 2.
			StringTokenizer st = new StringTokenizer(channelList, "=(,\n");
			while (st.hasMoreTokens())
			{
				st.nextToken();
				// An incomplete last group ends the method without registering it.
				if(!st.hasMoreTokens())
					return;
				String channel = st.nextToken();
				if(!st.hasMoreTokens())
					return;
				st.nextToken();
				UserData data = new UserData();
				data.name="RAID "+counter;
				data.box = filterPanel.getButtonByName("RAID "+counter);
				data.text = filterPanel.getTextByName("RAID "+counter);
				data.text.setText(channel);
				
				data.color = filterPanel.getColorByName((new StringBuffer("RAID ").append(counter)).toString());
				FilteredListenerContainer flc = logFileReader.addFilteredListener(new StringBuffer("$PC tells ").append(channel).append(":").
						  append(counter).append(", $MESSAGE").toString(), myFilteredListener, data);
				channelToFLC.put(channel, flc);
				counter++;
			}
		}
	}
	
	/**
	 * Paints raw log lines into the upper pane with the "default" style name. Lines under 30
	 * characters are dropped, and the first 27 characters are cut off before painting. One
	 * PaintThread is created on first use and reused afterwards.
	 */
	class RawLogFileReaderListener implements LogFileReaderListener
	{

		PaintThread pt;
		public RawLogFileReaderListener()
		{
		}
		
		public void parse(String source, String line)
		{
			if(line.length()<30)
				return;
			if(!line.equals(lastLine))
			{
				String acceptedLine = line.substring(27, line.length());

				if(pt == null)
					pt = new PaintThread("default", acceptedLine, 2);

				pt.runWithData("default", acceptedLine, 2);
			}
		}
	}
		
	/**
	 * Paints matched chat lines into the filtered pane in the style named by the match's UserData.
	 * The line is skipped when that channel's check box is cleared. Otherwise the raw line is
	 * stored in lastLine before painting, and the first 27 characters are cut off.
	 */
	class MyFilteredListener implements FilteredListener
	{
		PaintThread pt;
		public void receive(String rawString, Vector tokenizedString, Object userData)
		{
			if(rawString.length()<30)
				return;
			UserData data = null;
			if(userData != null)
			{
				data = (UserData)userData;

				if(data.box != null && !data.box.isSelected())
					return;
			}

			lastLine = rawString;
				
			if(pt == null)
				pt = new PaintThread(data.name, rawString.substring(27, rawString.length()), 1);

			
			pt.runWithData(data.name, rawString.substring(27, rawString.length()), 1);
			
		}
	}

	/**
	 * Appends one line to a pane and trims old lines. runWithData calls run directly, so painting
	 * happens on the caller's thread, serialized per instance by the synchronized method. which
	 * selects the target: 1 means chatText with currentText and lineCount, and any other value
	 * means chatText2 with currentText2 and lineCount2. These are copied in, updated, and written
	 * back at the end of run.
	 */
	class PaintThread extends Thread
	{
		String _type;
		JTextPane _chatText;
		String _acceptedLine;
		JScrollBar _verticalBar;
		String _currentText;
		
		int which;

		public PaintThread(String type, String line, int which)
		{
			_type = type;
			this.which = which;
			_acceptedLine = line;

			if(which == 1)
			{
				_currentText = currentText;
				_chatText = chatText;
				_verticalBar = verticalBar;
			}
			else
			{
				_currentText = currentText2;
				_chatText = chatText2;
				_verticalBar = verticalBar2;
			}
		}
		
		public synchronized void runWithData(String type, String line, int which)
		{
			_type = type;
			this.which = which;
			_acceptedLine = line;

			if(which == 1)
			{
				_currentText = currentText;
				_chatText = chatText;
				_verticalBar = verticalBar;
			}
			else
			{
				_currentText = currentText2;
				_chatText = chatText2;
				_verticalBar = verticalBar2;
			}
			run();
		}

		public void run()
		{
			boolean moveToBottom = true;
			if(_verticalBar.getMaximum()-(_verticalBar.getValue()+
				_verticalBar.getVisibleAmount()) < 50)
				moveToBottom = false;
			else
				moveToBottom = false;

			int _lineCount;
			if(which==1)
				_lineCount = lineCount;
			else
				_lineCount = lineCount2;
				
			Document doc = _chatText.getDocument();
						
			// Each pass drops text up to and including the first newline from the cached copy and
			// adds that newline's offset to pos. The document then loses its first pos+1
			// characters.
			if(_lineCount > maxLineCount)
			{
				int pos=0;
				while(_lineCount > maxLineCount)
				{
					int pos2 = _currentText.indexOf('\n');
					pos += pos2;
					_currentText = _currentText.substring(pos2+1);
					_lineCount--;
				}

				try
				{
					doc.remove(0, pos+1);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				moveToBottom = false;
			}
				
			try
			{
				// The style is looked up by _type in the target pane; the cached copy gets the
				// same text appended.
				doc.insertString(doc.getLength(),
						  _acceptedLine+"\n", _chatText.getStyle(_type));
				_currentText = _currentText + _acceptedLine + "\n";
					  
				_chatText.setCaretPosition(doc.getLength());
			}
			catch (BadLocationException ble)
			{
				System.err.println("Couldn't insert text..."+_acceptedLine);
			}
			// Counted even when the insert failed.
			_lineCount++;

			if(which==1)
			{
				currentText = _currentText;
				lineCount = _lineCount;
			}
			else
			{
				currentText2 = _currentText;
				lineCount2 = _lineCount;
			}

			if(moveToBottom)
			{
				_verticalBar.setValue(_verticalBar.getMaximum() - _verticalBar.getVisibleAmount());
			}
		}
	}


	/**
	 * Field initializer, so it is filled before the constructor body loops over it. The first
	 * seven rows map to FilterPanel.channelTypes 0 to 6 in order, and the last six all use index
	 * 7, sharing that channel's box, color and style.
	 */
	String[][] validLines = 
	{
		{FilterPanel.channelTypes[0], "$PC shouts, $MESSAGE"},
		{FilterPanel.channelTypes[1], "$PC says out of character, $MESSAGE"},
		{FilterPanel.channelTypes[2], "$PC says, $MESSAGE"},
		{FilterPanel.channelTypes[3], "$PC auctions, $MESSAGE"},
		{FilterPanel.channelTypes[4], "$PC tells you, $MESSAGE"},
		{FilterPanel.channelTypes[5], "$PC tells the group, $MESSAGE"},
		{FilterPanel.channelTypes[6], "$PC tells the guild, $MESSAGE"},
		{FilterPanel.channelTypes[7], "You tell your party, $MESSAGE"},
		{FilterPanel.channelTypes[7],"You say out of character, $MESSAGE"},
		{FilterPanel.channelTypes[7],"You shout, $MESSAGE"},
		{FilterPanel.channelTypes[7],"You auction, $MESSAGE"},
		{FilterPanel.channelTypes[7], "You told $PERSON $MESSAGE"},
		{FilterPanel.channelTypes[7], "You say to your guild, $MESSAGE"}
	};

}
