/*
 * Shows one splash window at a time, held in a static singleton, with an image, an optional
 * painter drawn over it and an optional message label and progress bar. `splash` creates and shows
 * the window, `setMaxProgress`, `worked` and `setMessage` update it, and `disposeSplash` closes it
 * and clears the singleton so `splash` can run again. `paint` composes each frame off-screen. The
 * first `paint` wakes a non-event thread that `splash` holds back on a single-CPU machine.
 */
package fr.velvatec.util.commun;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Classe de splash window.
 *
 */
public class SplashWindow extends Window
{

	/**
	 * Current splash, or null when none is shown; every static method is a no-op while it is null.
	 */
	private static SplashWindow instance;
	private final JLabel fImageLabel;
	private IPainter fPainter;
	/**
	 * Set by the first paint; `splash` waits on it under the window's monitor.
	 */
	private boolean fPaintCalled    = false;
	/**
	 * Never null: without the progress option this default bar is never added to the window, so
	 * `worked` updates an unseen bar.
	 */
	private JProgressBar fProgressBar = new JProgressBar();
	private JLabel fMessage;
	private int fMaxProgress;
	/**
	 * Units reported through `worked` since the last `setMaxProgress`, shown as a percentage of
	 * `fMaxProgress`.
	 */
	private int fWorked;

	/**
	 * Constructeur.
	 *
	 * @param f
	 * @param image
	 * @param pProgressBar
	 */
	private SplashWindow (final Frame f, final ImageIcon image, final boolean pProgressBar)
	{
		super (f);
		this.setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		//
		this.fMaxProgress = 100;
		if (pProgressBar)
		{
			JPanel south = new JPanel(new BorderLayout());
			south.setBackground(Color.WHITE);
			// A single space keeps the label one text line tall when packed, so later messages do
			// not resize the window.
			south.add(this.fMessage = new JLabel(" "), BorderLayout.NORTH);
			south.add(this.fProgressBar = new JProgressBar(0, 100), BorderLayout.SOUTH);
			this.add(south, BorderLayout.SOUTH);
			this.validate();
			this.fProgressBar.setStringPainted(true);
			this.fProgressBar.setFont(new Font("Calibri", Font.PLAIN, 12));
			this.fMessage.setFont(new Font("Calibri", Font.PLAIN, 12));
			this.fMessage.setBackground(Color.WHITE);
			this.fMessage.setForeground(Color.BLACK);
			this.fMessage.setOpaque(false);
			this.pack();
		}
		this.add(this.fImageLabel = new JLabel(image), BorderLayout.CENTER);
		this.pack();
		// A null argument centres the window on the screen.
		this.setLocationRelativeTo(null);
	}

	/**
	 *
	 * @param pMaxProgress
	 */
	public static void setMaxProgress (final int pMaxProgress)
	{
		if (instance != null)
		{
			// Must be nonzero, since `worked` divides by it.
			instance.fMaxProgress = pMaxProgress;
			instance.fWorked = 0;
		}
	}

	/**
	 * Initialisation du splash.
	 *
	 * @param image
	 * @param pPainter
	 * @param pProgressBar
	 */
	public static void splash (final ImageIcon image, final IPainter pPainter, final boolean pProgressBar)
	{
		if (instance == null && image != null)
		{
			Frame f = new Frame();
			// The window's owner is a hidden frame; `disposeSplash` disposes that frame to close
			// the window.
			instance = new SplashWindow(f, image, pProgressBar);
			instance.setVisible(true);
			// Set after the window is shown, so an early paint can run with no painter; `paint`
			// checks for null.
			instance.fPainter = pPainter;
			// sur un mono cpu, attendre que l affichage soit fini
			if (!EventQueue.isDispatchThread())
			{
				// Waits only off the event thread, since waiting on it would block the paint that
				// ends the wait.
				if (Runtime.getRuntime().availableProcessors() == 1)
				{
					synchronized (instance)
					{
						while (!instance.fPaintCalled)
						{
							try
							{
								// An interrupt is ignored and the loop waits again until the first
								// paint has happened.
								instance.wait();
							}
							catch (InterruptedException e)
							{
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Dispose le splash.
	 */
	public static void disposeSplash ()
	{
		if (instance != null)
		{
			instance.getOwner().dispose();
			instance = null;
		}
	}

	/**
	 *
	 * @param className
	 * @param args
	 */
	public static void invokeMain (final String className, final String args[])
	{
		try
		{
			Class<?> c = Class.forName(className);
			Method m = c.getMethod("main", new Class<?>[]{String[].class});
			// Errors thrown by main, arrive here wrapped and are rethrown as an `InternalError`,
			// like a missing class or method.
			m.invoke(null, new Object[]{args});
		}
		catch (Exception e)
		{
			throw new InternalError("Failed to invoke main method", e);
		}
	}

	/**
	 * Remise a jour de la barre de progression.
	 *
	 * @param pWorked
	 */
	public static void worked (final int pWorked)
	{
		if (instance != null && instance.fProgressBar != null)
		{
			final SplashWindow splash = instance;
			splash.fWorked += pWorked;
			// The percentage is computed on the event thread from the running total: with a
			// maximum of 200 and calls of 30 then 20, the bar shows 25.
			SwingUtilities.invokeLater(() -> splash.fProgressBar.setValue(100 * splash.fWorked / splash.fMaxProgress));
		}
	}

	/**
	 * Remise a jour du message de la barre de progression.
	 *
	 * @param pMessage
	 */
	public static void setMessage (final String pMessage)
	{
		if (instance != null && instance.fProgressBar != null)
		{
			// The splash is taken now, so a disposeSplash() before the task runs does not make it
			// throw.
			final SplashWindow splash = instance;
			SwingUtilities.invokeLater(() ->
			{
				if (pMessage != null)
					splash.fMessage.setText(pMessage);
			});
		}
	}

	@Override
	public void update (final Graphics g)
	{
		// Calls paint directly so each repaint is the single composed image below.
		paint(g);
	}

	@Override
	public void paint (final Graphics g)
	{
		// The buffer has the image label's size and is drawn at the window's origin.
		BufferedImage img = new BufferedImage(this.fImageLabel.getWidth(), this.fImageLabel.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D gr = (Graphics2D) img.getGraphics();
		super.paint(gr);
		if (this.fPainter != null) this.fPainter.paint(gr, this.fImageLabel.getWidth(), this.fImageLabel.getHeight());
		g.drawImage(img, 0, 0, img.getWidth(), img.getHeight(), null);
		gr.dispose();

		// Only the first paint notifies; later paints skip the lock.
		if (!this.fPaintCalled)
		{
			this.fPaintCalled = true;
			// notification au thread principal
			synchronized (this)
			{
				notifyAll();
			}
		}
	}

}
