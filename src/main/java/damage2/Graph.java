/*
 * Draws a rolling bar chart of damage per time slot, with heal markers and red average lines for
 * finished fights. addDamage, addHeal and setEndpoint write into a pending point. tick, or each
 * pass of UpdateThread's loop, appends that point to a fixed-length window and drops the oldest.
 * paintComponent reads the window under the same lock and scales the bars to its largest value.
 */
package damage2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Vector;

import javax.swing.JPanel;

public class Graph
extends JPanel
{
    Vector values = new Vector();
    int numValues = 360;
    /**
     * The slot still being filled; it only enters values at the next shift.
     */
    DamagePoint currentValue = new DamagePoint();

    UpdateThread updateThread = new UpdateThread();
    FontMetrics fontMetrics;

    public Graph()
    {
	setPreferredSize(new Dimension(200,75));
	setMinimumSize(new Dimension(200,50));

	// The window is filled with numValues empty points, so it is full from the start and tick can
	// drop the oldest point.
	for(int i=0; i < numValues; i++)
	{
	    DamagePoint d = new DamagePoint();
	    values.addElement(d);
	}
	fontMetrics = getFontMetrics(getFont());
    }

    protected void paintComponent(Graphics g)
    {
	super.paintComponent(g);
	Graphics2D g2d = (Graphics2D)g;

	synchronized(values)
	{
	    boolean posUpper=true;

	    float total = 0;
	    float maxValue=20;
	    int bottomOff = 15;
	    for(int i=0; i < values.size(); i++)
	    {
		DamagePoint d = (DamagePoint)values.elementAt(i);
		total += d.val;
		if(d.val > maxValue)
		    maxValue = d.val;
	    }

	    int y_scale = 10;
	    // The max is rounded up to a band with a label step. For example, 73 becomes 100 with
	    // labels every 20, and the gridlines sit (height-30)/5 apart, which is 9 pixels on a
	    // 75-pixel panel. Above 200 the max is kept as it is, and the height is split by the
	    // number of hundreds plus one: 350 on that panel gives 65/4 = 16.
	    int y_pos_inc = (getHeight() - (2*bottomOff)) / 5;
	    if(maxValue < 10) {
		maxValue = 10;
		y_scale = 2;
	    } else if(maxValue < 25) {
		maxValue = 25;
		y_scale = 5;
	    } else if(maxValue < 50) {
		maxValue = 50;
		y_scale = 10;
	    } else if(maxValue < 100) {
		maxValue = 100;
		y_scale = 20;
	    } else if(maxValue < 200) {
		maxValue = 200;
		y_scale = 50;
		y_pos_inc = getHeight() / 4;
	    } else {
		y_scale = 100;
		y_pos_inc = (getHeight() - 10) / (((int)maxValue / 100)+1);
	    }
	    // a small panel must not stall the grid loop below
	    if(y_pos_inc < 1)
		y_pos_inc = 1;

	    int y_pos = bottomOff;
	    int y_val = 0;
	    for(int i=0; i < getHeight(); i+=y_pos_inc)
	    {
		g2d.setColor(Color.gray);
		g2d.drawLine(20, getHeight() - y_pos, getWidth(), getHeight() - y_pos);
		g2d.setColor(Color.black);
		g2d.drawString(Integer.toString(y_val), 0, getHeight() - y_pos);
		y_pos += y_pos_inc;
		y_val += y_scale;
	    }

	    int numPoints = values.size();
	    // Each slot gets an equal share of the width to the right of the 20-pixel axis, for
	    // example 2 pixels on a 740-pixel panel. x0 advances by the truncated share.
	    float x_mod = (float)(getWidth() - 20) / numPoints;
	    float y_mod = (getHeight() - 10) / maxValue;
	    int x0 = 20;
	    g2d.setColor(Color.gray);
	    g2d.drawLine(x0, 0, x0, getHeight());
	    int width = (int)x_mod;

	    int totalForSample = 0;
	    int totalCountForSample = 0;
	    int totalStart = 20;
	    boolean cutoff = true;
	    for(int i=0; i < values.size(); i++)
	    {
		if(i % 60 == 0)
		{
		    g2d.setColor(Color.gray);
		    g2d.drawLine(x0, 0, x0, getHeight());
		}

		DamagePoint d = (DamagePoint)values.elementAt(i);
		if(d.val != 0)
		{
		    int height = (int)(d.val * y_mod);
		    g2d.setColor(Color.green);
		    g2d.fillRect(x0, getHeight() - height - bottomOff, width, height);
		    g2d.setColor(Color.black);
		    g2d.drawRect(x0, getHeight() - height - bottomOff, width, height);
		}

		if(d.heal != 0)
		{
		    g2d.setColor(Color.blue);

		    int midX = x0+(width / 2);
		    g2d.drawLine(midX, getHeight() - bottomOff - 5, x0 + (width / 2), getHeight()-bottomOff + 5);

 		    String str = Integer.toString(d.heal);
 		    int xoff = fontMetrics.bytesWidth(str.getBytes(), 0, str.length()) / 2;
		    g.drawString(str, midX-xoff, getHeight()-2);
		}

		// A run starts at the first nonzero slot after an endpoint, and its x becomes the left end
		// of the red line. cutoff becomes false once a run starts past slot 0, because a run at
		// slot 0 may have begun before the window.
		if(totalCountForSample == 0 && d.val != 0)
		{
		    if(i != 0)
			cutoff = false;
		    totalCountForSample=1;
		    totalForSample = d.val;
		    totalStart = x0;
		}
		else if(totalCountForSample != 0)
		{
		    totalCountForSample++;
		    totalForSample += d.val;
		}

		if(d.endpoint)
		{
		    // The red line uses the dps stored by setEndpoint, not the sums gathered above, and
		    // spans from the run start to the end of this slot.
		    float aveForSample = (float)d.dps;
		    int aveY = getHeight() - (int)(y_mod * aveForSample) - bottomOff;
		    g2d.setColor(Color.red);
		    g2d.drawLine(totalStart, aveY, x0+(int)x_mod, aveY);

		    if(!cutoff && d.name != null)
		    {
			// Truncates to one decimal, so 173.46 becomes 1734 and then 173.4. Labels alternate
			// between y 10 and y 20 so that neighbouring fights do not overwrite each other.
			aveForSample = (int)(aveForSample * 10.0f);
			aveForSample = aveForSample / 10.0f;

			g2d.setColor(Color.black);
			String str = "Unknown (";
			if(d.name != null)
			    str = d.name+" (";
			str += Float.toString(aveForSample);
			str += ")";
			g2d.setColor(Color.blue);
			if(posUpper)
			{
			    posUpper = false;
			    g2d.drawString(str, (((totalStart+x0+(int)x_mod) / 2) - str.length()*3), 10);
			}
			else
			{
			    posUpper = true;
			    g2d.drawString(str, (((totalStart+x0+(int)x_mod) / 2) - str.length()*3), 20);
			}
		    }
		    totalCountForSample = 0;
		}

		x0 += (int)x_mod;
	    }

	    g2d.setColor(Color.gray);
	    g2d.drawLine(x0, 0, x0, getHeight());
	}
    }

    public void addDamage(int damage)
    {
	currentValue.val += damage;
    }

    public void addHeal(int heal)
    {
	currentValue.heal += heal;
    }

    /**
     * Hits added before this call land in the slot that is now pushed. The repaint is requested
     * after the lock is released.
     */
    public void tick()
    {
	synchronized(values)
	{
	    values.remove(0);
	    values.addElement(currentValue);
	    currentValue = new DamagePoint();
	}
	repaint();
    }

    /**
     * Marks the pending slot as the end of a fight, so the next shift carries its label and
     * average line into the window.
     */
    public void setEndpoint(String name, double dps)
    {
	currentValue.endpoint = true;
	currentValue.name = name;
	currentValue.dps = dps;
    }

    class UpdateThread extends Thread
    {
	public UpdateThread()
	{
	}

	/**
	 * Every second it performs the same shift as tick; any exception is printed and the loop keeps
	 * going.
	 */
	public void run()
	{
	    while(true)
	    {
 		try
 		{
 		    Thread.sleep(1000);
		    synchronized(values)
		    {
			values.remove(0);
			values.addElement(currentValue);
			currentValue = new DamagePoint();
		    }
		    repaint();
 		}
 		catch(Exception e)
 		{
 		    e.printStackTrace();
 		}
	    }
	}
    }

    class DamagePoint
    {
	int heal=0;
	int val=0;
	boolean endpoint=false;
	String name;
	double dps;
    };


}
