package triggers;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog for entering a trigger and picking its sound; the caller shows it, then reads hitOK
 * and the fields.
 */
public class WorkerDialog extends JDialog {

	JTextField trigger = new JTextField();
	/**
	 * The sound field is read-only, so only Load, setSound and reset change it.
	 */
	JTextField sound = new JTextField("sounds" + java.io.File.separator + "null.wav");
    boolean accepted = false;
    JFrame		_frame;

	public WorkerDialog( JFrame frame ) {

		super(frame, "Add Trigger Dialog");
		_frame = frame;
		setModal(true);
		getContentPane().setLayout(new BorderLayout());

		// north panel is composed of two other
		// panels - trigger panel and sound panel
		JPanel nPanel = new JPanel( new GridLayout(2,1, 10, 10));

		// do trigger panel
		JPanel triggerPanel = new JPanel(new BorderLayout(10,10));
		JLabel tLabel = new JLabel("Trigger");
		// The sound label takes the trigger label's preferred size so both text fields start at
		// the same position.
		Dimension d = tLabel.getPreferredSize();
		triggerPanel.add(tLabel, BorderLayout.WEST);
		triggerPanel.add(trigger, BorderLayout.CENTER);
		nPanel.add(triggerPanel);

		// do sound panel
		sound.setEditable(false);
		JPanel soundPanel = new JPanel(new BorderLayout());
		JLabel sLabel = new JLabel("Sound");
		sLabel.setMinimumSize(d);
		sLabel.setPreferredSize(d);
		sLabel.setSize(d);
		soundPanel.add(sLabel, BorderLayout.WEST);
		soundPanel.add(sound, BorderLayout.CENTER);
		JButton load = new JButton("Load");
		soundPanel.add(load, BorderLayout.EAST);
		nPanel.add(soundPanel);

		getContentPane().add(nPanel, BorderLayout.NORTH);

		JPanel p = new JPanel( new FlowLayout() );
		JButton ok = new JButton("Accept");
		JButton cancel = new JButton("Cancel");
		p.add(ok);
		p.add(cancel);
		getContentPane().add(p, BorderLayout.SOUTH);
		setSize(500,150);

		// sound load button attaches a listener to bring up a file dialog
		load.addActionListener( new ActionListener () {
			public void actionPerformed( ActionEvent e ) {
				FileDialog d = new FileDialog(_frame, "EQRaider: Load sound for trigger", FileDialog.LOAD );
				d.setModal(true);
				d.show();
				// getFile returns null when the file dialog is cancelled, which keeps the current
				// sound.
				if ( d.getFile() != null)
					sound.setText( d.getDirectory() + d.getFile() );
			}
		});

		// ok button attaches listener that sets accepted to true
		// and hides the dialog
		ok.addActionListener( new ActionListener () {
			public void actionPerformed( ActionEvent e ) {
				accepted = true;
				// Hiding ends the modal show, so the caller continues and can check hitOK.
				hide();
			}
		});


		// cancel button attaches listener that clears the
		// trigger text and hides the dialog
		cancel.addActionListener( new ActionListener () {
			public void actionPerformed( ActionEvent e ) {
                // Cancel leaves accepted false and empties the trigger text.
                trigger.setText(null);
                hide();
			}
		});
	}

	public boolean hitOK() {
        return accepted;
    }

    // when show is called, set accepted to false
    public void show() {
        // Cleared on every show so an earlier Accept does not carry over into this use.
        accepted = false;
        super.show();
	}


	public void setTrigger( String triggerStr ) {
		trigger.setText(triggerStr);
	}

	public void setSound( String soundStr ) {
		sound.setText( soundStr );
	}

	public String getTrigger() {
		return trigger.getText();
	}

	public String getSound() {
		return sound.getText();
	}


	public void disableTrigger() {
		trigger.setEnabled(false);
	}

	public void enableTrigger() {
		trigger.setEnabled(true);
	}

	/**
	 * Restores the default texts for the next use; the trigger field's enabled state is left as it
	 * was.
	 */
	public void reset() {
		setTrigger(null);
		setSound("sounds" + java.io.File.separator + "null.wav");
	}

}
