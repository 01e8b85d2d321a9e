/*
 * Turns combat lines from a log reader into damage statistics shown in a Swing panel: output and
 * taken tables, per-mob statistics, a global panel and a damage-per-second graph. The constructor
 * builds the models, then the GUI, then registers text patterns on one filter node of the
 * LogFileReader, each bound to one inner listener class. The listeners share the hate list (mobs
 * keyed by lower-cased name), the currentlyFighting flag and the startTime and lastEndTime
 * seconds-of-day values. A fight opens on the first own hit, DOT or miss. It closes on a death,
 * slain, experience or zoning line, which calls displayMobStats to add the fight's duration and
 * totals to every model and the graph.
 */
package damage2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import logreader.FilterNode;
import logreader.FilteredListener;
import logreader.LogFileReader;
import logreader.TickListener;

import util.GridBagUtil;

public class Damage extends JPanel {
  OutputTableModel damageOutputModel;
  TakenTableModel damageTakenModel;
  MobStatTableModel mobStatModel;
  GlobalDamagePanel globalDamagePanel;
  ComparisonTableModel comparisonModel;
  /**
   * One graph is fed by the damage and heal listeners and by the tick listener, and
   * displayMobStats sets each finished fight's DPS endpoint on it.
   */
  Graph graph = new Graph();
  LogFileReader logFileReader;
  /**
   * Every pattern of this panel is registered on this one node, including the per-player patterns
   * the comparison Add button registers later.
   */
  FilterNode damageNode;

  ResetFilteredListener resetFilteredListener = new ResetFilteredListener();
  
  // filtered listeners
  MeleeFilteredListener myMeleeFilteredListener = new MeleeFilteredListener();
  MobMeleeFilteredListener mobMeleeFilteredListener 
    = new MobMeleeFilteredListener();
  NonMeleeFilteredListener nonMeleeFilteredListener 
    = new NonMeleeFilteredListener();
  DOTFilteredListener dotFilteredListener = new DOTFilteredListener();
  MobNonMeleeFilteredListener mobNonMeleeFilteredListener 
    = new MobNonMeleeFilteredListener();
  MyMissesFilteredListener myMissesFilteredListener 
    = new MyMissesFilteredListener();
  MobMissesFilteredListener mobMissesFilteredListener 
    = new MobMissesFilteredListener();
  /**
   * EndCombat closes only the mob the line names; ForceEnd closes whichever listed mob has taken
   * the most melee damage, for lines whose mob it does not look up.
   */
  EndCombatFilteredListener endCombatFilteredListener 
    = new EndCombatFilteredListener();
  ForceEndCombatFilteredListener forceEndCombatFilteredListener 
    = new ForceEndCombatFilteredListener();
  
  RelativeFilteredListener relativeFilteredListener
    = new RelativeFilteredListener();
  HealedFilteredListener healedFilteredListener 
    = new HealedFilteredListener();
  
  // variables
  Hashtable hateList = new Hashtable();
  /**
   * Gets a row when the melee or DOT listener first sees a mob, and is told when that mob is
   * killed or the player zones; the mob listeners and the non-melee listener add to hateList
   * without adding a row here.
   */
  HateListModel hateListModel;
  /**
   * Set by an own melee hit, DOT tick or miss; cleared by EndCombat, ForceEndCombat and the output
   * Reset button. Damage taken and non-melee output are counted only while it is true.
   */
  boolean currentlyFighting = false;
  /**
   * Seconds since midnight of the line that opened the current fight; every mob closed during that
   * fight uses it as its start before the overlap adjustment in displayMobStats.
   */
  int startTime;
  /**
   * Stays -1 until the first fight is recorded, then holds that fight's end after the midnight
   * adjustment, so it can exceed 86399.
   */
  int lastEndTime = -1;

  /**
   * ImageIcon resolves this relative path against the process working directory; every button here
   * shares the icon and takes its size from it.
   */
  ImageIcon arrow = new ImageIcon("images" + java.io.File.separator + "a_right.gif");

  /**
   * The models must exist before createGUI because the tables bind to them when built, and
   * addListeners runs last so no line can reach a listener before the models and graph exist.
   */
  public Damage(LogFileReader lfr) {
    this.logFileReader = lfr;
    
    this.damageOutputModel = new OutputTableModel();
    this.damageTakenModel = new TakenTableModel();
    this.mobStatModel = new MobStatTableModel();
    
    this.comparisonModel = new ComparisonTableModel();
    this.hateListModel = new HateListModel();
    this.globalDamagePanel = new GlobalDamagePanel(lfr);
    
    createGUI();
    addListeners(lfr);
  }

  private void addListeners(LogFileReader lfr) {
    damageNode = lfr.getNewFilterNode();

    // The singular and plural wordings are separate patterns, here and for every damage pattern
    // below, so that one-point hits also match.
    lfr.addFilteredListener(
      damageNode, "You $ATTACK_TYPE $MOB for $DAMAGE point of damage.",
      myMeleeFilteredListener, null
    );
    lfr.addFilteredListener(
      damageNode, "You $ATTACK_TYPE $MOB for $DAMAGE points of damage.",
      myMeleeFilteredListener, null
    );
    lfr.addFilteredListener(
      damageNode, "You try to $ATTACK_TYPE $MOB, but $MISS_TYPE",
      myMissesFilteredListener, null
    );
    
    // These close a fight only if the named mob is already in the hate list.
    lfr.addFilteredListener(
      damageNode, "$MOB dies.", endCombatFilteredListener, null);
    lfr.addFilteredListener(
      damageNode, "$MOB has been slain by $SOMEONE", 
      endCombatFilteredListener, null
    );
    // These lines are handled by ForceEndCombatFilteredListener, which chooses the mob to close
    // itself and does not look up a mob by name.
    lfr.addFilteredListener(
      damageNode, "You gain party experience!!", 
      forceEndCombatFilteredListener, null
    );
    lfr.addFilteredListener(
      damageNode, "You gain experience!!", 
      forceEndCombatFilteredListener, null
    );
    lfr.addFilteredListener(
      damageNode, "You have slain $MOB", 
      forceEndCombatFilteredListener, null
    );
    // A faction-change line clears the hate list without recording stats for the mobs in it.
    lfr.addFilteredListener(
      damageNode, "Your faction standing with $FACTION_CHANGE",
      resetFilteredListener, null);

    // Only this registration passes non-null userData; ForceEndCombatFilteredListener treats any
    // non-null userData as zoning, which ends the global fight and empties the hate list.
    lfr.addFilteredListener(
      damageNode, "LOADING, PLEASE WAIT...", 
      forceEndCombatFilteredListener, new Boolean(true)
    );

    // The verb is literal text in each pattern, so every mob melee verb needs its own
    // registration; all of them feed the same listener.
    lfr.addFilteredListener(
      damageNode, "$MOB hits YOU for $DAMAGE points of damage.", 
      mobMeleeFilteredListener, null
    );
    lfr.addFilteredListener(
      damageNode, "$MOB bashes YOU for $DAMAGE points of damage.", 
      mobMeleeFilteredListener, null
    );
    lfr.addFilteredListener(
      damageNode, "$MOB pierces YOU for $DAMAGE points of damage.", 
      mobMeleeFilteredListener, null
    );
    lfr.addFilteredListener(
      damageNode, "$MOB slashes YOU for $DAMAGE points of damage.", 
      mobMeleeFilteredListener, null
    );
    lfr.addFilteredListener(
      damageNode, "$MOB kicks YOU for $DAMAGE points of damage.", 
      mobMeleeFilteredListener, null
    );
    lfr.addFilteredListener(
      damageNode, "$MOB slams YOU for $DAMAGE points of damage.", 
      mobMeleeFilteredListener, null
    );
    lfr.addFilteredListener(
      damageNode, "$MOB punches YOU for $DAMAGE points of damage.", 
      mobMeleeFilteredListener, null
    );
    lfr.addFilteredListener(
      damageNode, "$MOB claws YOU for $DAMAGE points of damage.", 
      mobMeleeFilteredListener, null
    );

    lfr.addFilteredListener(
      damageNode, "You try to $ATTACK_MOB but $SOMEHOWYOUMISS", 
      myMissesFilteredListener, null
    );
    lfr.addFilteredListener(
      damageNode, "$MOB tries to $ATTACK YOU, but $SOMEHOWHEMISSES!", 
      mobMissesFilteredListener, null
    );

    // This line names no mob, so MobNonMeleeFilteredListener has to choose the mob to charge.
    lfr.addFilteredListener(
      damageNode, "$Damagetype. You have taken $DAMAGE points of damage.", 
      mobNonMeleeFilteredListener, null
    );

    lfr.addFilteredListener(
      damageNode, "$SOMEONE has healed you for $AMOUNT points of damage.",
      healedFilteredListener, null);

    lfr.addFilteredListener(
      damageNode, "$MOB has taken $DAMAGE damage from your $SPELL",
      dotFilteredListener, null
    );

    // Non-melee lines name the caster, so a pair of patterns is added for each name getUsers
    // returns; this loop runs once, at construction.
    Vector users = lfr.getUsers();
    for (int i=0; i<users.size(); i++) {
      String name = (String) users.elementAt(i);
      
      lfr.addFilteredListener(
        damageNode, name+" hit $MOB for $DAMAGE points of non-melee damage.", 
        nonMeleeFilteredListener, null
      );
      lfr.addFilteredListener(
        damageNode, name+" hit $MOB for $DAMAGE point of non-melee damage.", 
        nonMeleeFilteredListener, null
      );
    }
    
    // The graph advances once per reader tick; the date and seconds arguments are not used.
    lfr.addTickListener(new TickListener() {
      public void tick(String date, int seconds) {
        graph.tick();
      }
    });
  }

  private void createGUI() {
    setLayout(new BorderLayout());

    // Output table, mob statistics and global panel share the centre in three equal rows, with the
    // graph below.
    JPanel center = new JPanel(new GridLayout(3,1));
    center.add(createDamageOutput());
    center.add(createMobsKilled());
    center.add(globalDamagePanel);
    add(center, BorderLayout.CENTER);

    add(createGraph(), BorderLayout.SOUTH);
  }

  private JComponent createDamageOutput() {
    JPanel damageOutPanel = new JPanel(new BorderLayout());

    JPanel ndamagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JButton reset = new JButton(arrow);
    reset.setBorderPainted(false);
    // Sizing the borderless button to the icon makes only the arrow show as the clickable area.
    reset.setPreferredSize(new Dimension(arrow.getIconWidth(), arrow.getIconHeight()));
    ndamagePanel.add(new JLabel("Reset"));
    ndamagePanel.add(reset);
    ndamagePanel.add(new JLabel("Your Damage Output (Turn on your hits)"));
    damageOutPanel.add(ndamagePanel, BorderLayout.NORTH);

    JRowColumnTable damageOutput = new JRowColumnTable(damageOutputModel);
    damageOutPanel.add(new JScrollPane(damageOutput), BorderLayout.CENTER);

    // Reset drops all output totals, forgets every tracked mob and marks the fight as over, so the
    // next own hit starts a fresh fight.
    reset.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        damageOutputModel.reset();
        hateList.clear();
        currentlyFighting = false;
      }
    });

    return damageOutPanel;
  }
  
  private JComponent createDamageTaken() {
    JPanel damageTakenPanel = new JPanel(new BorderLayout());

    JPanel ndamagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JButton reset = new JButton(arrow);
    reset.setBorderPainted(false);
    reset.setPreferredSize(new Dimension(arrow.getIconWidth(), arrow.getIconHeight()));
    ndamagePanel.add(new JLabel("Reset"));
    ndamagePanel.add(reset);
    ndamagePanel.add(new JLabel("Your Damage Taken (Turn on You getting Hit)"));
    damageTakenPanel.add(ndamagePanel, BorderLayout.NORTH);
    
    JTable table = new JTable(damageTakenModel);
    JScrollPane pane = new JScrollPane(table);
    // The small preferred size lets the surrounding layout decide the real height of the table.
    pane.setPreferredSize(new Dimension(50,40));
    damageTakenPanel.add(pane, BorderLayout.CENTER);

    reset.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        damageTakenModel.reset();
      }
    });
    
    return damageTakenPanel;
  }

  private JComponent createMobsKilled() {
    JPanel p = new JPanel(new BorderLayout());
    
    JPanel np = new JPanel(new FlowLayout(FlowLayout.LEFT));
    np.add(new JLabel("Mob Detailed Statistics"));
    
    p.add(np, BorderLayout.NORTH);

    JTable table = new JTable(mobStatModel);
    p.add(new JScrollPane(table), BorderLayout.CENTER);

    // Seven caps, one per column read by name, so the model needs at least seven columns or
    // getColumnName fails; the wide second cap lets that column take the spare width.
    int[] colWidths = { 100,2000,100,100,100,100,100 };
    for (int i=0; i<colWidths.length; i++) {
      TableColumn tc = table.getColumn(table.getColumnName(i));
      tc.setMaxWidth(colWidths[i]);
    }

    return p;
  }
  
  private JComponent createComparison() {
    JPanel p = new JPanel(new BorderLayout());
    
    JPanel np = new JPanel(new FlowLayout(FlowLayout.LEFT));
    
    JButton reset = new JButton(arrow);
    reset.setBorderPainted(false);
    reset.setPreferredSize(new Dimension(arrow.getIconWidth(), arrow.getIconHeight()));

    JButton add = new JButton(arrow);
    add.setBorderPainted(false);
    add.setPreferredSize(new Dimension(arrow.getIconWidth(), arrow.getIconHeight()));

    JButton remove = new JButton(arrow);
    remove.setBorderPainted(false);
    remove.setPreferredSize(new Dimension(arrow.getIconWidth(), arrow.getIconHeight()));

    // Each row pairs a button with its label in the grid-bag panel on the west side.
    JComponent[][] comps = {
      {add, new JLabel("Add PC")},
      {remove, new JLabel("Remove PC")},
      {reset, new JLabel("Reset")}
    };
    JPanel wp = GridBagUtil.createGridBagPanel(comps);

    p.add(wp, BorderLayout.WEST);

    np.add(new JLabel("Comparison to Others"));
    
    p.add(np, BorderLayout.NORTH);

    final JTable table = new JTable(comparisonModel);
    p.add(new JScrollPane(table), BorderLayout.CENTER);

    reset.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        comparisonModel.reset();
      }
    });
    add.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A cancelled dialog returns null and changes nothing; otherwise the trimmed name is put
        // in front of both melee wordings so that player's hits reach RelativeFilteredListener.
        String user = JOptionPane.showInputDialog("Enter Player Name:");
        if (user != null) {
          logFileReader.addFilteredListener(
            damageNode,
            user.trim()+" $ATTACK_TYPE $MOB for $DAMAGE point of damage.",
            relativeFilteredListener, null
          );
          logFileReader.addFilteredListener(
            damageNode,
            user.trim()+" $ATTACK_TYPE $MOB for $DAMAGE points of damage.",
            relativeFilteredListener, null
          );
          // The player gets a comparison row at zero damage before any hit is seen.
          comparisonModel.add(user, 0);
        }
      }
    });
    remove.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // getSelectedRow returns -1 when nothing is selected, and then nothing is deleted.
        int row = table.getSelectedRow();
        if (row > -1) {
          comparisonModel.deleteRow(row);
        }
      }
    });

    return p;
  }

  JPanel createGraph() {
    JPanel p = new JPanel(new BorderLayout());
    p.add(graph, BorderLayout.CENTER);

    JPanel np = new JPanel(new FlowLayout(FlowLayout.LEFT));
    
    JLabel hl = new JLabel("Hate List");
    hl.setPreferredSize(new Dimension(150,20));
    
    np.add(new JLabel("Damage Per Second Graph (for last 6 mins)"));
    p.add(np, BorderLayout.NORTH);

    JTable hateTable = new JTable(hateListModel);

    // Only the first hate-list column is capped, at 20 pixels.
    int[] hateWidths = { 20 };
    for (int i=0; i<hateWidths.length; i++) {
      TableColumn tc = hateTable.getColumn(hateTable.getColumnName(i));
      tc.setMaxWidth(hateWidths[i]);
    }

    JScrollPane pane = new JScrollPane(hateTable);
    pane.setPreferredSize(new Dimension(120,75));
    
    JFrame frame = new JFrame();
    frame.getContentPane().add(pane);
    frame.pack();

    return p;
  }
  
  /**
   * Needs a raw line of at least 20 characters with hh:mm:ss at positions 12 to 19; for 01:02:03
   * the result is 1*3600 + 2*60 + 3 = 3723. A non-numeric field throws NumberFormatException.
   */
  int calculateTimeFromRawString(String str) {
    String dstr = str.substring(12, 20).trim(); // hh:mm:ss part of the timestamp
    StringTokenizer st = new StringTokenizer(dstr, ":");
    int hour = Integer.valueOf(st.nextToken()).intValue();
    int min = Integer.valueOf(st.nextToken()).intValue();
    int sec = Integer.valueOf(st.nextToken()).intValue();
    // The hours are folded into minutes and then the minutes into seconds, giving seconds since
    // midnight.
    min += 60*hour;
    sec += 60*min;

    return sec;
  }

  /**
   * Records a closed fight from start to end in seconds of day, after adjusting for overlap with
   * the previous fight and for midnight, then pushes the totals into every model, the hate list
   * and the graph.
   */
  void displayMobStats(Mob mob, int start, int end) {
    System.out.println("-- displayMobStats --");

    // check if this combat overlaps the previous one; a previous end after this end is from the
    // day before
    if ((lastEndTime != -1)&&(start<lastEndTime)&&(lastEndTime<=end)) {
      // For example, a previous end of 100 with start 90 and end 150 moves the start to 100, so
      // the 10 overlapping seconds are not counted twice.
      start = lastEndTime;
    }

    // daily rollover (e.g. started at 23 and ended at 2)
    if (start>end) {
      // A fight from 86390 to 10 becomes 86390 to 86410, a duration of 20 seconds.
      end += 86400;
    }

    lastEndTime = end;

    // Fights of 0 or 1 second are not added to any model, but lastEndTime has already been
    // updated.
    if ((end-start)>1) {    
      // The fight duration goes into column 3 of the Total row before calculate, so per-second
      // figures use the new time.
      damageOutputModel.add("Total", 3, end-start);
      damageOutputModel.calculate();
      damageTakenModel.add(2, end-start);
      damageTakenModel.calculate();
      mobStatModel.calculate(mob, start, end);
      comparisonModel.calculate();
      
      System.out.println("=============== "+mob.name+" dead ===============");
      
      hateListModel.mobKilled(mob.name);
      
      // DPS is taken at the adjusted end, and that same value is the graph endpoint and your line
      // in the comparison.
      double dps = mob.calculateDPS(end, true);
      graph.setEndpoint(mob.name, dps);
      comparisonModel.setYourDPS(dps);
    }
  }
  
  // FILTERED LISTENERS //
  // reset
  class ResetFilteredListener implements FilteredListener {
    public ResetFilteredListener() {}
    public void receive(String rawString, Vector tokenizedString, Object userData) {
      // Every listener ignores null lines and lines under 30 characters; that also keeps the
      // timestamp substring in calculateTimeFromRawString in range.
      if (rawString == null || rawString.length() < 30) return;
      
      hateList.clear();
    }
  }
  
  // relative
  class RelativeFilteredListener implements FilteredListener {
    public RelativeFilteredListener() {}
    public void receive(String rawString, Vector tokenizedString, Object userData) {
      if (rawString == null || rawString.length() < 30) return;

      // Other players' hits are counted only while your own fight is open, under the name at token
      // 0.
      if (currentlyFighting) {
        String who = (String) tokenizedString.elementAt(0);
        String attackType = (String) tokenizedString.elementAt(1);
        String mobName = (String) tokenizedString.elementAt(2);
        String dstr = (String) tokenizedString.elementAt(4);
        int damage = Integer.valueOf(dstr).intValue();

        comparisonModel.add(who, damage);
      }
    }
  }

  // heals received
  class HealedFilteredListener implements FilteredListener {
    public HealedFilteredListener() {}
    public void receive(String rawString, Vector tokenizedString, Object userData) {
      if (rawString == null || rawString.length() < 30) return;

      try {
        // The heal amount is token 2; a missing or non-numeric token is printed and the heal is
        // skipped.
        int val = Integer.parseInt(tokenizedString.elementAt(2).toString());
        graph.addHeal(val);
        System.out.println("Healed "+val);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  // my melee attack
  class MeleeFilteredListener implements FilteredListener {
    public MeleeFilteredListener() {}
    public void receive(String rawString, Vector tokenizedString, Object userData) {
      if (rawString == null || rawString.length() < 30) return;

      // The first own hit opens the fight, and its timestamp becomes the start used for every mob
      // closed in this fight.
      if (!currentlyFighting) {
        currentlyFighting = true;
        startTime = calculateTimeFromRawString(rawString);
        globalDamagePanel.combatStart(startTime);
      }

      String attackType = (String) tokenizedString.elementAt(1);
      String mobName = (String) tokenizedString.elementAt(2);
      String dstr = (String) tokenizedString.elementAt(4);
      int damage = Integer.valueOf(dstr).intValue();
      graph.addDamage(damage);

      // output columns: 2 damage, 4 attacks, 5 hits, 9 max, 10 min
      damageOutputModel.add(attackType, 2, damage);
      damageOutputModel.add(attackType, 4, 1);
      damageOutputModel.add(attackType, 5, 1);

      // checq max
      int max = damageOutputModel.get(attackType, 9);
      if (max < damage) {
        damageOutputModel.set(attackType, 9, damage);
      }
      int min = damageOutputModel.get(attackType, 10);
      if ((min > damage)||(min == 0)) { // min = 0 is where it's empty
        damageOutputModel.set(attackType, 10, damage);
      }

      // Keys are lower-cased, so names differing only in case share one Mob entry.
      Mob mob = (Mob) hateList.get(mobName.toLowerCase());
      if (mob == null) {
        int startTime = calculateTimeFromRawString(rawString);
        mob = new Mob(mobName, startTime);
        hateList.put(mobName.toLowerCase(), mob);

        System.out.println("Added ["+mobName+"] to hate list...");
        hateListModel.addMob(mobName);
      }

      // mob was first seen attacking us, so its start time is still unset
      if (mob.getStartTime() < 0) {
        int startTime = calculateTimeFromRawString(rawString);
        // A mob added by MobMeleeFilteredListener has start -1 until your first hit, which sets it
        // here.
        mob.setStartTime(startTime);
      }
      
      mob.addMeleeDamage(attackType, damage);
    }
  }

  // mob's melee attack
  class MobMeleeFilteredListener implements FilteredListener {
    public MobMeleeFilteredListener() {}
    public void receive(String rawString, Vector tokenizedString, Object userData) {
      if (rawString == null || rawString.length() < 30) return;

      String attackType = (String) tokenizedString.elementAt(1);
      String mobName = (String) tokenizedString.elementAt(0);
      String dstr = (String) tokenizedString.elementAt(2);
      int damage = Integer.valueOf(dstr).intValue();

      // Damage taken counts toward the totals only during a fight, but the mob's given damage is
      // recorded either way.
      if (currentlyFighting) {
        // taken columns: 1 damage, 3 attacks, 4 hits, 7 max, 8 min
        damageTakenModel.add(1, damage);
        damageTakenModel.add(3, 1);
        damageTakenModel.add(4, 1);
      
        // checq max
        int max = damageTakenModel.get(7);
        if (max < damage) {
          damageTakenModel.set(7, damage);
        }
        int min = damageTakenModel.get(8);
        if ((min > damage)||(min == 0)) { // min = 0 is where it's empty
          damageTakenModel.set(8, damage);
        }
      }
      
      Mob mob = (Mob) hateList.get(mobName.toLowerCase());
      if (mob == null) {
        // Start time -1 means not yet known; it is set when we first land a hit on this mob.
        mob = new Mob(mobName, -1);
        hateList.put(mobName.toLowerCase(), mob);
      }
      // The Mob keeps the damage it dealt to you, whatever the fight state.
      mob.addDamageGiven(damage);
    }
  }

  // non melee attack by one of our users
  class NonMeleeFilteredListener implements FilteredListener {
    public NonMeleeFilteredListener() {}
    public void receive(String rawString, Vector tokenizedString, Object userData) {
      if (rawString == null || rawString.length() < 30) return;
      
      String mobName = (String) tokenizedString.elementAt(1);
      String dstr = (String) tokenizedString.elementAt(3);
      int damage = Integer.valueOf(dstr).intValue();
      graph.addDamage(damage);

      // Non-melee output updates the graph and the mob even outside a fight, but the output table
      // only during one, and this listener never opens a fight.
      if (currentlyFighting) {
        String attackType = "non-melee";

        damageOutputModel.add(attackType, 2, damage);
        damageOutputModel.add(attackType, 4, 1);
        damageOutputModel.add(attackType, 5, 1);

        // checq max
        int max = damageOutputModel.get(attackType, 9);
        if (max < damage) {
          damageOutputModel.set(attackType, 9, damage);
        }
        int min = damageOutputModel.get(attackType, 10);
        if ((min > damage)||(min == 0)) { // min = 0 is where it's empty
          damageOutputModel.set(attackType, 10, damage);
        }
      }

      Mob mob = (Mob) hateList.get(mobName.toLowerCase());
      if (mob == null) {
        int startTime = calculateTimeFromRawString(rawString);
        mob = new Mob(mobName, startTime);
        hateList.put(mobName.toLowerCase(), mob);
      }
      // Sets a start left at -1 by a mob that attacked first.
      if (mob.getStartTime() < 0) {
        mob.setStartTime(calculateTimeFromRawString(rawString));
      }

      mob.addMeleeDamage("non-melee", damage);
    }
  }

  // DOT damage done
  class DOTFilteredListener implements FilteredListener {
    public DOTFilteredListener() {}
    public void receive(String rawString, Vector tokenizedString, Object userData) {
      if (rawString == null || rawString.length() < 30) return;
      
      // A DOT tick opens a fight just like a melee hit, and the spell name at token 4 becomes its
      // row in the output table.
      if (!currentlyFighting) {
        currentlyFighting = true;
        startTime = calculateTimeFromRawString(rawString);
        globalDamagePanel.combatStart(startTime);
      }

      String mobName = (String) tokenizedString.elementAt(0);
      String dstr = (String) tokenizedString.elementAt(2);
      int damage = Integer.valueOf(dstr).intValue();
      String attackType = (String) tokenizedString.elementAt(4);
      graph.addDamage(damage);
      
      damageOutputModel.add(attackType, 2, damage);
      damageOutputModel.add(attackType, 4, 1);
      damageOutputModel.add(attackType, 5, 1);

      // checq max
      int max = damageOutputModel.get(attackType, 9);
      if (max < damage) {
        damageOutputModel.set(attackType, 9, damage);
      }
      int min = damageOutputModel.get(attackType, 10);
      if ((min > damage)||(min == 0)) { // min = 0 is where it's empty
        damageOutputModel.set(attackType, 10, damage);
      }

      Mob mob = (Mob) hateList.get(mobName.toLowerCase());
      if (mob == null) {
        int startTime = calculateTimeFromRawString(rawString);
        mob = new Mob(mobName, startTime);
        hateList.put(mobName.toLowerCase(), mob);
        hateListModel.addMob(mobName);
      }
      if (mob.getStartTime() < 0) {
        mob.setStartTime(calculateTimeFromRawString(rawString));
      }
      
      mob.addMeleeDamage(attackType, damage);
    }
  }

  // mob's non melee attack
  class MobNonMeleeFilteredListener implements FilteredListener {
    public MobNonMeleeFilteredListener() {}
    public void receive(String rawString, Vector tokenizedString, Object userData) {
      if (rawString == null || rawString.length() < 30) return;
      
      String dstr = (String) tokenizedString.elementAt(2);
      int damage = Integer.valueOf(dstr).intValue();
      graph.addDamage(damage);

      if (currentlyFighting) {
        damageTakenModel.add(1, damage);
        damageTakenModel.add(3, 1);
        damageTakenModel.add(4, 1);

        // checq max
        int max = damageTakenModel.get(7);
        if (max < damage) {
          damageTakenModel.set(7, damage);
        }
        int min = damageTakenModel.get(8);
        if ((min > damage)||(min == 0)) { // min = 0 is where it's empty
          damageTakenModel.set(8, damage);
        }
      }

      // attribute the damage to the mob we have hit the hardest
      Enumeration keys = hateList.keys();
      String likelyMobName = null;
      int maxDamage = 0;

      // Only a strictly larger total wins, so on a tie the first mob in the Hashtable's
      // enumeration keeps the choice.
      while (keys.hasMoreElements()) {
        String currentMobName = (String) keys.nextElement();
        Mob mob = (Mob) hateList.get(currentMobName);
        
        if (mob.getTotalMeleeDamageTaken() > maxDamage) {
          maxDamage = mob.getTotalMeleeDamageTaken();
          likelyMobName = currentMobName;
        }
      }

      // With an empty hate list, or no mob with melee damage above zero, the damage is counted in
      // the taken table but charged to no mob.
      if (likelyMobName != null) {
        Mob mob = (Mob) hateList.get(likelyMobName);
        mob.addDamageGiven(damage);
      }
    }
  }

  // my miss
  class MyMissesFilteredListener implements FilteredListener {
    public MyMissesFilteredListener() {}
    public void receive(String rawString, Vector tokenizedString, Object userData) {
      if (rawString == null || rawString.length() < 30) return;
      
      String attackType = (String) tokenizedString.elementAt(1);
      String mobName = (String) tokenizedString.elementAt(2);
      
      // A miss opens a fight but creates no hate-list entry, so a fight of only misses has no mob
      // for a later end line to close.
      if (!currentlyFighting) {
        currentlyFighting = true;
        startTime = calculateTimeFromRawString(rawString);
        globalDamagePanel.combatStart(startTime);
      }
      
      // 4 attacks, 6 misses
      damageOutputModel.add(attackType, 4, 1);
      damageOutputModel.add(attackType, 6, 1);
    }
  }

  // mob's miss
  class MobMissesFilteredListener implements FilteredListener {
    public MobMissesFilteredListener() {}
    public void receive(String rawString, Vector tokenizedString, Object userData) {
      if (rawString == null || rawString.length() < 30) return;

      // Mob misses count as attacks in column 3 and misses in column 5, only during a fight.
      if (currentlyFighting) {
        // 3 attacks, 5 misses
        damageTakenModel.add(3, 1);
        damageTakenModel.add(5, 1);
      }
    }
  }
  
  // combat end
  class EndCombatFilteredListener implements FilteredListener {
    public EndCombatFilteredListener() {}
    public void receive(String rawString, Vector tokenizedString, Object userData) {
      System.out.println("-- end combat --");
      // The zoning notice runs before the length check, so it happens even for a short line.
      if (userData != null) {
        hateListModel.zoned();
      }
      if (rawString == null || rawString.length() < 30) return;
      
      String mobName = (String) tokenizedString.elementAt(0);
      Mob mob = (Mob) hateList.get(mobName.toLowerCase());

      // A death of a mob never fought, or already closed, is ignored and leaves the fight open.
      if (mob != null) {
        int endTime = calculateTimeFromRawString(rawString);
        displayMobStats(mob, startTime, endTime);

        // The mob is removed only after its stats are shown, and the fight closes with the same
        // end time in the global panel.
        hateList.remove(mobName.toLowerCase());

        currentlyFighting = false;
        globalDamagePanel.combatEnd(endTime);
      }
    }
  }
  class ForceEndCombatFilteredListener implements FilteredListener {
    public ForceEndCombatFilteredListener() {}
    public void receive(String rawString, Vector tokenizedString, Object userData) {
      if (rawString == null || rawString.length() < 30) return;
      
      Enumeration keys = hateList.keys();
      String likelyMobName = null;
      int maxDamage = 0;

      while (keys.hasMoreElements()) {
        String currentMobName = (String) keys.nextElement();
        Mob mob = (Mob) hateList.get(currentMobName);
        
        // Same choice as for mob non-melee damage: the tracked mob with the highest melee damage
        // taken, the first one on ties.
        if (mob.getTotalMeleeDamageTaken() > maxDamage) {
          maxDamage = mob.getTotalMeleeDamageTaken();
          likelyMobName = currentMobName;
        }
      }

      // A kill logs a slain or death line and then an experience line in the same second, so a
      // line of one group (an experience line) in the second the last kill ended closes no other
      // mob; a slain line names its kill and always closes one.
      if (likelyMobName != null
          && (tokenizedString.size() > 1 || calculateTimeFromRawString(rawString) != lastEndTime)) {
        // The chosen mob is removed before its stats are shown, so a death line for it in the same
        // second finds no entry and does nothing.
        Mob mob = (Mob) hateList.get(likelyMobName);
        hateList.remove(likelyMobName);
        
        int endTime = calculateTimeFromRawString(rawString);
        displayMobStats(mob, startTime, endTime);
      }
      
      // When zoning, the global panel's fight closes at this line's time and every remaining mob
      // is dropped without stats.
      if (userData != null) {
        currentlyFighting = false;
        int endTime = calculateTimeFromRawString(rawString);
        globalDamagePanel.combatEnd(endTime);
        hateList.clear();
      }

      // Any forced end that passes the length check clears the flag, even when no mob was closed,
      // so the next own hit opens a new fight.
      currentlyFighting = false;
    }
  }
}
