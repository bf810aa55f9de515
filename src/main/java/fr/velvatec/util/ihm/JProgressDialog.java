/*
 * Shows a modal, always-on-top dialog with a text label above a progress bar that paints its value
 * as a percentage. setText and setProgress apply their change at once when called on the Swing
 * event thread and otherwise queue it there with invokeLater, so a worker thread can report
 * progress.
 */
package fr.velvatec.util.ihm;

import fr.velvatec.util.commun.Utilitaire;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Dialog de barre de progression.
 */
public class JProgressDialog extends JDialog {

	final JProgressBar fProgressBar;
	final JLabel       fLabel;

	/**
	 * Construit une barre de progression.
	 * @param pParent Frame parent.
	 * @param pTitle titre de la barre de progression.
	 */
	public JProgressDialog( final Frame pParent
	                      , final String pTitle)  {
		super(pParent, true);

		setTitle( pTitle);
		// Closing from the title bar does nothing, so the dialog stays until code hides or
		// disposes it.
		setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE);
		setAlwaysOnTop( true);
		setLocationRelativeTo( pParent);

		fProgressBar = new JProgressBar();
		fLabel = Utils.createLabel("");  //$NON-NLS-1$
		Box b = Box.createVerticalBox();
		b.add( Box.createVerticalStrut( 20));
		b.add( fLabel);
		b.add( Box.createVerticalStrut( 10));
		b.add( fProgressBar);
		fProgressBar.setFont( Utilitaire.FONT_DEFAUT);
		// Without string painting, the text set in setProgress would not be drawn on the bar.
		fProgressBar.setStringPainted( true);
		b.add( Box.createVerticalStrut( 20));
		Box bb = Box.createHorizontalBox();
		bb.add( Box.createHorizontalStrut( 20));
		bb.add( b);
		bb.add( Box.createHorizontalStrut( 20));
		getContentPane().setLayout( new BorderLayout());
		getContentPane().add( bb, BorderLayout.CENTER);
		setPreferredSize( new Dimension(400, 100));
		pack();
	}
	
	public void setText( final String pText) {
		// The lambda captures pText, so a queued update shows the value passed at call time.
		final Runnable r = () -> fLabel.setText( pText);
		if( SwingUtilities.isEventDispatchThread() )  {
			r.run();
		}
		else  {
			SwingUtilities.invokeLater( r);
		}
	}

	public void setIndeterminate( boolean pIndeterminate) {
		fProgressBar.setIndeterminate(pIndeterminate);
	}

	/**
	 * Initialise la valeur de la progression.
	 * @param pValue valeur de la progression.
	 */
	public void setProgress( final int pValue) {
		final Runnable r = () -> { 
			fProgressBar.setValue( pValue);
			// With the bar's default range of 0 to 100, a value such as 42 fills the bar
			// proportionally and reads as "42%".
			fProgressBar.setString( pValue + "%"); //$NON-NLS-1$
		};
		if( SwingUtilities.isEventDispatchThread() )  {
		  r.run();
		}
		else  {
			SwingUtilities.invokeLater( r);
		}
	}
}
