/*
 * Dialog page for editing how a chart series is drawn. Choosing a series in the name-sorted combo
 * loads its colour, fill colour, line width and dash pattern into the fields. majbtOk writes those
 * fields back into the same series and repaints both the chart and a sample line. The fValidate
 * flag keeps the two directions apart, and only Courbe series expose a stroke.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.ihm.BoxAssistant;
import fr.velvatec.util.ihm.JAssistant;
import fr.velvatec.util.ihm.JButtonColor;
import fr.velvatec.util.ihm.JTextFieldSel;
import fr.velvatec.util.ihm.Utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class BoxSeries extends BoxAssistant {
	private final JComboBox fComboNames = Utils.createComboBox(300);

	private final JButtonColor fBtColor = Utils.createButtonColor();

	private final JLabel fLabelFillColor = Utils.createLabel(Messages.getString("BoxSeries.6"), 90); //$NON-NLS-1$
	private final JButtonColor fBtFillColor = Utils.createButtonColor();

	private final JTextFieldSel fSleEpaisseur = Utils.createTextFieldSel("", 100); //$NON-NLS-1$
	private final JCheckBox fCbPointille = Utils.createCheckBox(""); //$NON-NLS-1$
	private final JTextFieldSel fSlePointille = Utils.createTextFieldSel("", 100); //$NON-NLS-1$

	private final JDessinGraphique fDessin;
	private final JPanel fSample;

	/**
	 * Cleared while serieChanged loads the widgets, so that majbtOk, if triggered by those
	 * updates, does not write half-loaded values back into the series.
	 */
	private boolean fValidate = true;

	public BoxSeries(JAssistant pAssistant, JDessinGraphique pDessin) {
		super(pAssistant, 1);

		fDessin = pDessin;

		fSample = new JPanel() {
			@Override
			public void paint(Graphics g) {
				paintSample(g);
			}
		};
		fSample.setPreferredSize(new Dimension(300, 20));
		fSample.setMinimumSize(fSample.getPreferredSize());
		fSample.setMaximumSize(fSample.getPreferredSize());

		add(Utils.createVerticalBox(5, false, //
				Utils.createHorizontalBox(5, Utils.createLabel(Messages.getString("BoxSeries.0"), 70), fComboNames), //$NON-NLS-1$
				Utils.createHorizontalBox(5, Utils.createLabel(Messages.getString("BoxSeries.1"), 70), fBtColor), //$NON-NLS-1$
				Utils.createHorizontalBox(5, fLabelFillColor, fBtFillColor), //
				Utils.createHorizontalBox(5, Utils.createLabel(Messages.getString("BoxSeries.2"), 70), fSleEpaisseur), //$NON-NLS-1$
				Utils.createHorizontalBox(5, Utils.createLabel(Messages.getString("BoxSeries.3"), 70), fCbPointille, fSlePointille, fSample))); //$NON-NLS-1$

		List<Serie> series = fDessin.getSeriesActives();
		Serie[] tabSeries = series.toArray(new Serie[0]);
		// Sorts a copy of the active list; a series with a null name sorts as an empty string, so
		// it comes before any named one.
		Arrays.sort(tabSeries, Comparator.comparing((pPS) -> pPS.getNom() == null ? "" : pPS.getNom())); //$NON-NLS-1$
		fComboNames.setModel(new DefaultComboBoxModel<>(tabSeries));

		addValidationFor(fSleEpaisseur);
		addValidationFor(fCbPointille);
		addValidationFor(fSlePointille);

		fBtColor.addPropertyChangeListener((pEvent) -> {
			if ("couleur".equals(pEvent.getPropertyName())) { //$NON-NLS-1$
				majbtOk();
			}
		});
		fBtFillColor.addPropertyChangeListener((pEvent) -> {
			if ("couleur".equals(pEvent.getPropertyName())) { //$NON-NLS-1$
				majbtOk();
			}
		});
		fComboNames.addItemListener((pEvent) -> serieChanged());

		// A DefaultComboBoxModel built from a non-empty array selects its first element, so this
		// fills the fields for the first series by name.
		serieChanged();
	}

	private void serieChanged() {
		fValidate = false;

		Serie s = (Serie) fComboNames.getSelectedItem();
		if (s != null) {
			fBtColor.setCouleur(s.getCouleur());
			boolean bCourbe = s instanceof Courbe;
			if (bCourbe) {
				ITypeDessin typeDessin = ((Courbe) s).getTypeDessin();
				// Width and dash fields are refreshed only for a BasicStroke; any other stroke
				// leaves the text of the previously shown series.
				if (typeDessin.getStroke() instanceof BasicStroke) {
					BasicStroke stroke = (BasicStroke) typeDessin.getStroke();
					fSleEpaisseur.setText("" + stroke.getLineWidth()); //$NON-NLS-1$
					fCbPointille.setSelected(stroke.getDashArray() != null);
					String dash = ""; //$NON-NLS-1$
					if (stroke.getDashArray() != null) {
						dash = Arrays.toString(stroke.getDashArray());
						// Strips the brackets of Arrays.toString, e.g. {4.0, 2.0} gives "[4.0,
						// 2.0]" then "4.0, 2.0", the comma form that majbtOk parses back; min and
						// max keep the indexes valid for short strings.
						dash = dash.substring(Math.min(1, dash.length()), //
								Math.max(dash.length() - 1, 0));
					}
					fSlePointille.setText(dash);
				}
				fLabelFillColor.setVisible(typeDessin.hasFillColor());
				fBtFillColor.setVisible(typeDessin.hasFillColor());
				if (typeDessin.hasFillColor()) {
					fBtFillColor.setCouleur(typeDessin.getFillColor());
				}
			}
			// Stroke fields are hidden for non-Courbe series, matching majbtOk, which only sets
			// their colour.
			fSleEpaisseur.setVisible(bCourbe);
			fCbPointille.setVisible(bCourbe);
			fSlePointille.setVisible(bCourbe);
		}
		fSample.repaint();

		fValidate = true;
	}

	/**
	 * Clears with the chart background so the sample matches the chart, then, for a Courbe only,
	 * draws a full-width line at mid-height with the series stroke and colour.
	 */
	private void paintSample(Graphics g) {
		g.setColor(fDessin.getBackground());
		g.fillRect(0, 0, fSample.getWidth(), fSample.getHeight());

		Serie serie = (Serie) fComboNames.getSelectedItem();

		if (serie == null) {
			return;
		}
		if (!(serie instanceof Courbe)) {
			return;
		}
		ITypeDessin typeDessin = ((Courbe) serie).getTypeDessin();

		((Graphics2D) g).setStroke(typeDessin.getStroke());
		g.setColor(serie.getCouleur());
		g.drawLine(0, fSample.getHeight() / 2, fSample.getWidth(), fSample.getHeight() / 2);
	}

	/**
	 * Modification des couleurs et du trait de la série sélectionnée
	 */
	@Override
	public void majbtOk() {
		if (!fValidate) {
			return;
		}

		Serie serie = (Serie) fComboNames.getSelectedItem();

		if (serie == null) {
			return;
		}
		if (!(serie instanceof Courbe)) {
			serie.setCouleur(fBtColor.getCouleur());
			return;
		}

		ITypeDessin typeDessin = ((Courbe) serie).getTypeDessin();
		// The fill colour is written only when the drawing type supports one, the same test that
		// decides whether its button is shown.
		if (typeDessin.hasFillColor()) {
			typeDessin.setFillColor(fBtFillColor.getCouleur());
		}

		// Epaisseur
		float epaisseur;
		// Reset first so a field marked red by an earlier invalid entry clears once the entry
		// parses.
		fSleEpaisseur.setForeground(Color.BLACK);
		try {
			epaisseur = Float.parseFloat(fSleEpaisseur.getText());
			// Widths from 0 to 99 inclusive are accepted; an out-of-range or unparsable entry such
			// as "150" or "abc" reports an error, turns the field red and keeps the current width.
			if (epaisseur < 0 || epaisseur > 99) {
				fAssistant.error(Messages.getString("BoxSerie.4")); //$NON-NLS-1$
				fSleEpaisseur.setForeground(Color.RED);
				epaisseur = ((BasicStroke) (typeDessin.getStroke())).getLineWidth();
			}
		} catch (Exception ex) {
			fAssistant.error(Messages.getString("BoxSeries.4")); //$NON-NLS-1$
			fSleEpaisseur.setForeground(Color.RED);
			epaisseur = ((BasicStroke) (typeDessin.getStroke())).getLineWidth();
		}

		// pointillé
		if (fCbPointille.isSelected()) {
			// Entries are split on commas and trimmed, so "5, 3" yields {5f, 3f}; if any entry
			// fails to parse, the current dash array is kept.
			float[] dashArray;
			try {
				String dash = fSlePointille.getText();
				String[] dashStrings = dash.split(","); //$NON-NLS-1$
				List<Float> floats = new ArrayList<>();
				for (String s : dashStrings) {
					floats.add(Float.parseFloat(s.trim()));
				}
				dashArray = new float[floats.size()];
				int i = 0;
				for (Float f : floats) {
					dashArray[i++] = f;
				}
			} catch (Exception ex) {
				fAssistant.error(Messages.getString("BoxSeries.5")); //$NON-NLS-1$
				fSleEpaisseur.setForeground(Color.RED);
				dashArray = ((BasicStroke) (typeDessin.getStroke())).getDashArray();
			}
			typeDessin.setStroke(new BasicStroke(epaisseur, //
					BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1, dashArray, 0));
		} else {
			typeDessin.setStroke(new BasicStroke(epaisseur));
		}

		// The colour is set after the stroke, then the chart's parent and the sample are repainted
		// to show both.
		serie.setCouleur(fBtColor.getCouleur());
		fDessin.getParent().repaint();
		fSample.repaint();
	}

	/**
	 * majbtOk already writes each edit into the selected series, so nothing remains to commit
	 * here.
	 */
	@Override
	public void doOk() {

	}

	/**
	 * Utilitaire pour sélectionner une série dans la Combo.
	 *
	 * @param pSerie
	 */
	public void selectSerie(Serie pSerie) {
		// Changing the selection fires the combo's item listener, which reloads the fields through
		// serieChanged.
		fComboNames.setSelectedItem(pSerie);
	}
}
