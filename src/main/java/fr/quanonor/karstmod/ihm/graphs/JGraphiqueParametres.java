/*
 * Shows one JParamChart per parameter, five per row, inside a vertically scrolling grid, with a
 * button that moves the grid into its own maximized window and a button that saves the grid as an
 * image. setAndSaveValues is the data path. It lays out only the charts of parameters whose value
 * can vary, feeds each chart with (parameter value, calibration objective) pairs and writes the
 * same rows to a semicolon-separated file. The chart array is built by the first addContent call,
 * which the constructor makes. addContent and removeContent move the shared buttons and scroll
 * pane between this panel and the detached window.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.JPanneauGraphique;
import fr.velvatec.util.commun.Utilitaire;
import fr.velvatec.util.ihm.Utils;
import fr.quanonor.karstmod.KarstModPreferences;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterConstraintType;
import fr.quanonor.karstmod.modele.ParamsOut;
import fr.quanonor.karstmod.modele.Unit;
import fr.quanonor.karstmod.run.ParamsOutArray;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.filechooser.FileFilter;

/**
 * Parametres VS WOBJ.
 */
public class JGraphiqueParametres extends JPanel {

	/**
	 * Chart number k goes to row k / 5 and column k % 5. For example, k = 7 lands in row 1, column
	 * 2.
	 */
	private static final int NB_COLS = 5;

	private Model fModel;

	/**
	 * Holds the chart grid; this is the component written to disk by the save-image button.
	 */
	private final JPanel fPanel;

	private final JScrollPane fScrollPane;

	private final JButton fBtFenetre;

	private JButton fBtEnrImg;

	/**
	 * Sized from the model's parameter count on the first addContent and reused afterwards.
	 * setAndSaveValues and clear index into it.
	 */
	private JParamChart[] fCharts;

	public JGraphiqueParametres(Model pModel) {
		fModel = pModel;

		setLayout(new GridBagLayout());

		fBtFenetre = new JButton();
		fBtFenetre.setIcon(Utils.chargeIcone("fen.gif", JPanneauGraphique.class)); //$NON-NLS-1$
		fBtFenetre.setMargin(new Insets(1, 1, 1, 1));
		fBtFenetre.setToolTipText(Messages.getString("JGraphiqueParametres.1")); //$NON-NLS-1$
		// Detach: a reattach button is added here, and the buttons and scroll pane move into a new
		// frame. A Swing component has only one parent, so adding them to the frame takes them out
		// of this panel. Both the reattach button and closing the window put the content back,
		// show the detach button again and dispose of the frame.
		fBtFenetre.addActionListener(e -> {
			// Afficher le panneau graphique dans une fenetre independante
			final JPanel parent = this;
			final JButton btRattacher = new JButton(Messages.getString("JGraphiqueParametres.2") + " '" + Messages.getString("WOBJvsParameters") + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			parent.add(btRattacher);

			removeContent(parent);
			fBtFenetre.setVisible(false);
			final JFrame f = new JFrame(Messages.getString("WOBJvsParameters")); //$NON-NLS-1$
			btRattacher.addActionListener(pEvent -> {
				parent.remove(btRattacher);
				addContent(parent);
				fBtFenetre.setVisible(true);
				parent.validate();
				parent.repaint();
				f.dispose();
			});

			f.setLayout(new GridBagLayout());
			addContent(f);
			// A zero preferred size means pack gives a tiny frame, and the maximized state set
			// afterwards decides the real size.
			f.getContentPane().setPreferredSize(new Dimension(0, 0));
			f.setLocationRelativeTo(null);
			f.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent pWindowEvent) {
					parent.remove(btRattacher);
					addContent(parent);
					pWindowEvent.getWindow().dispose();
					fBtFenetre.setVisible(true);
					parent.validate();
					parent.repaint();
				}
			});
			// Refreshes this panel after its content was removed, so only the reattach button
			// remains visible.
			parent.updateUI();
			parent.repaint();
			f.pack();
			f.setExtendedState(Frame.MAXIMIZED_BOTH);
			f.setVisible(true);
		});

		fBtEnrImg = new JButton();
		fBtEnrImg.setIcon(Utils.chargeIcone("enr.gif", JPanneauGraphique.class)); //$NON-NLS-1$
		fBtEnrImg.setMargin(new Insets(1, 1, 1, 1));
		fBtEnrImg.setToolTipText(Messages.getString("JGraphiqueParametres.8")); //$NON-NLS-1$

		fPanel = new JPanel(new GridBagLayout());
		fBtEnrImg.addActionListener(pE -> {
			// Enregistrer image courante
			final String extension;
			// GIF is used when an ImageIO writer for it exists, otherwise JPEG. The chosen
			// extension drives the file filter, the suffix appended to the name and the format
			// passed to saveImage.
			if (Arrays.asList(ImageIO.getWriterMIMETypes()).contains("image/gif")) { //$NON-NLS-1$
				// Si le GIF est reconnu, on donne directement l'extension
				extension = "gif"; //$NON-NLS-1$
			} else {
				// Sinon, on passe par Jpeg
				extension = "jpeg"; //$NON-NLS-1$
			}

			File f = null;
			try {
				// The chooser opens in the last directory used for these images, or in the working
				// directory the first time.
				final String dir = KarstModPreferences.get(KarstModPreferences.Key.LAST_IMG_WOBJS_DIR, "."); //$NON-NLS-1$
				final JFileChooser jfc = new JFileChooser(dir);
				jfc.setAcceptAllFileFilterUsed(false);
				jfc.setMultiSelectionEnabled(false);
				jfc.setFileFilter(new FileFilter() {
					@Override
					public boolean accept(File pFile) {
						return pFile.getAbsolutePath().toLowerCase().endsWith("." + extension) || pFile.isDirectory(); //$NON-NLS-1$
					}

					@Override
					public String getDescription() {
						return Messages.getString("JGraphiqueParametres.14") + extension.toUpperCase(); //$NON-NLS-1$
					}
				});
				boolean continuer = true;
				// The loop asks again until a usable file is chosen. Answering No to the overwrite
				// question, or closing that dialog (result -1), falls to default and shows the
				// chooser again. Yes (0) keeps the file and Cancel (2) abandons the save.
				while (continuer) {
					if (jfc.showSaveDialog(this) == JFileChooser.CANCEL_OPTION) {
						return;
					}
					f = jfc.getSelectedFile();
					// verification extension
					if (!f.getAbsolutePath().toLowerCase().endsWith("." + extension.toLowerCase())) { //$NON-NLS-1$
						f = new File(f.getAbsolutePath() + "." + extension); //$NON-NLS-1$
					}
					// verification d'existence
					if (f.exists()) {
						switch (JOptionPane.showConfirmDialog(this, Messages.getString("JGraphiqueParametres.17"), Messages.getString("JGraphiqueParametres.18"), //$NON-NLS-1$ //$NON-NLS-2$
								JOptionPane.YES_NO_CANCEL_OPTION)) {
						case 0:
							// Oui
							continuer = false;
							break;
						case 2:
							// Annuler
							return;
						default:
						}
					} else {
						continuer = false;
					}
				}
			} catch (Exception ex) {
				// Any exception while choosing the file shows an error and cancels the save.
				JOptionPane.showMessageDialog(this, Messages.getString("JGraphiqueParametres.19")); //$NON-NLS-1$
				return;
			}

			try {
				// The directory is stored before writing, so the next chooser opens there even if
				// the save fails.
				KarstModPreferences.put(KarstModPreferences.Key.LAST_IMG_WOBJS_DIR, f.getParent());
				// Enregistrement
				Utilitaire.saveImage(extension, fPanel, f);
			} catch (Exception e1) {
				JOptionPane.showMessageDialog(this, Messages.getString("JGraphiqueParametres.20")); //$NON-NLS-1$
			}
		});

		fScrollPane = new JScrollPane(fPanel);
		fScrollPane.getVerticalScrollBar().setUnitIncrement(16);
		fScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		fScrollPane.getViewport().setPreferredSize(new Dimension(0, 0));
		addContent(this);
	}

	private void addContent(Container pParent) {

		// Row 0 holds the detach button, the save button and a label. Row 1 holds the scroll pane
		// across three columns; as the only cell with weight, it takes all the extra space.
		java.awt.GridBagConstraints constraints = new java.awt.GridBagConstraints();

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.weighty = 0;
		constraints.weightx = 0;
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.ipadx = 0;
		constraints.ipady = 0;
		pParent.add(fBtFenetre, constraints);

		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.weighty = 0;
		constraints.weightx = 0;
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.ipadx = 0;
		constraints.ipady = 0;
		pParent.add(fBtEnrImg, constraints);

		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.LINE_END;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.weighty = 0;
		constraints.weightx = 0;
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.ipadx = 0;
		constraints.ipady = 0;
		pParent.add(Utils.createLabel("<html>" + Messages.getString("JGraphiqueParametres.0") + "</html>"), constraints); //$NON-NLS-1$ //$NON-NLS-2$

		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridheight = 1;
		constraints.gridwidth = 3;
		constraints.weighty = 1;
		constraints.weightx = 1;
		constraints.insets = new Insets(0, 0, 0, 0);
		constraints.ipadx = 0;
		constraints.ipady = 0;
		pParent.add(fScrollPane, constraints);

		// Dessin

		if (fCharts != null) {
			// Later calls, made when the content is reattached, only re-add the header row and the
			// scroll pane; the existing charts stay inside fPanel.
			return;
		}
		// The first layout shows every chart in order. setAndSaveValues later rebuilds the grid
		// with only the varying parameters.
		fCharts = new JParamChart[fModel.getParameters().size()];
		for (int i = 0; i < fCharts.length; i++) {
			fCharts[i] = new JParamChart();
		}

		// Layout du panneau dessin
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(5, 5, 5, 5);
		int i = 0;
		for (JParamChart chart : fCharts) {
			// A small preferred size together with weight 1 makes the charts share the grid space
			// evenly rather than each asking for its natural size.
			chart.setPreferredSize(new Dimension(100, 100));
			// Layout
			constraints.gridy = i / NB_COLS;
			constraints.gridx = i % NB_COLS;
			constraints.anchor = GridBagConstraints.PAGE_START;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			constraints.weighty = 1;
			constraints.weightx = 1;
			constraints.ipadx = 0;
			constraints.ipady = 0;
			fPanel.add(chart, constraints);
			++i;
		}
	}

	/**
	 * The save button and the label are left in place here; adding them to another container moves
	 * them.
	 */
	private void removeContent(Container pParent) {
		pParent.remove(fBtFenetre);
		pParent.remove(fScrollPane);
	}

	/**
	 * Positionne chaque valeur pour chaque parametre, puis les valeurs de wObj
	 * calibration et wObj validation
	 *
	 * @param pParamsOutArray valeurs
	 * @param pOutFile fichier sortie
	 *
	 * @throws IOException ecriture
	 */
	public void setAndSaveValues(ParamsOutArray pParamsOutArray, File pOutFile) throws IOException {
		// Layout du panneau dessin
		fPanel.removeAll();
		// The grid is rebuilt on every call. k counts only the charts that are shown, so hidden
		// parameters leave no gap. For example, with parameters 0 to 6 and parameter 2 fixed,
		// parameter 3 goes to column 2.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(5, 5, 5, 5);

		int k = 0;
		// Mise à jour des données
		final Parameter[] parameters = pParamsOutArray.getParameters();

		for (int i = 0; i < parameters.length; i++) {
			final Parameter p = parameters[i];
			// Charts are matched to parameters by index, so parameters.length must not exceed the
			// model's parameter count. A chart is shown only if its parameter's min differs from
			// its max and it has no active EQUAL constraint; otherwise it is hidden and not
			// re-added to the grid.
			fCharts[i].setParameter(p);

			// Montre les parametres significatifs
			if ((!p.getMin().equals(p.getMax())) && ((p.getConstraint() == null) || !p.getConstraint().isActive() || (p.getConstraint().getType() != ParameterConstraintType.EQUAL))) {
				// Layout
				constraints.gridy = k / NB_COLS;
				constraints.gridx = k % NB_COLS;
				constraints.anchor = GridBagConstraints.PAGE_START;
				constraints.fill = GridBagConstraints.BOTH;
				constraints.gridheight = 1;
				constraints.gridwidth = 1;
				constraints.weighty = 1;
				constraints.weightx = 1;
				constraints.ipadx = 0;
				constraints.ipady = 0;
				fPanel.add(fCharts[i], constraints);
				++k;

				fCharts[i].setVisible(true);
			} else {
				fCharts[i].setVisible(false);
			}
		}
		// Charts beyond the supplied parameter count are hidden and reset, so data from an earlier
		// run does not remain.
		for (int i = parameters.length; i < fCharts.length; i++) {
			fCharts[i].setVisible(false);
			fCharts[i].raz();
		}

		PrintWriter pw = null;

		try {
			// The header has the two objective columns, then one column per parameter with its
			// base unit. The superscripts ³ and ² become plain digits, so "m³/s" is written as
			// "m3/s".
			pw = new PrintWriter(pOutFile, "ISO-8859-1"); //$NON-NLS-1$
			pw.printf("%s;%s;", Messages.getString("JRun.25"), Messages.getString("JRun.27")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			for (Parameter param : parameters) {
				final String unite = Unit.getInstance().getBase().get(param.getDimension());
				pw.printf("%s%s;", param.getLabel(), (unite == null) ? "" : (" (" + unite.replace('\u00b3', '3').replace('\u00b2', '2') + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			}
			pw.println();

			final ParamsOut[] pos = pParamsOutArray.getParamsOut();
			// At least one row is always written, so pos must hold an element even when
			// getNbValues returns 0.
			for (int i = 0; i < Math.max(1, pParamsOutArray.getNbValues()); i++) {
				final ParamsOut po = pos[i];
				pw.print(
						(String.format("%g;%g;", po.getWobjCalibration(), po.getWobjValidation())).replace(',', '.')); //$NON-NLS-1$
				for (int j = 0; j < parameters.length; j++) {
					final double x = po.getParamValues()[j];
					// Every chart plots the calibration objective; the validation objective only
					// goes to the file.
					final double y = po.getWobjCalibration();
					fCharts[j].ajoute(x, y);
					pw.print(String.format("%g;", x).replace(',', '.')); //$NON-NLS-1$
				}
				pw.println();
			}
			for (int j = 0; j < parameters.length; j++) {
				// Titles are updated once, after all points have been added.
				fCharts[j].majTitre();
			}
		} finally {
			// The writer is flushed and closed even when writing fails. An IOException from
			// opening the file propagates after the charts have already been laid out.
			if (pw != null) {
				pw.flush();
				pw.close();
			}
		}
	}

	/**
	 * Effacer dessin.
	 */
	public void clear() {
		// Resets every chart but keeps the layout and visibility. fCharts is never null here
		// because the constructor's addContent call creates it.
		for (JParamChart chart : fCharts) {
			chart.raz();
		}
	}
}
