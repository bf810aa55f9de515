package fr.velvatec.graphique;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.ToolTipManager;

/**
 * Graphique representant une courbe radar.
 *
 */
public class GraphiqueRadar extends JPanneauGraphique {

	// type de dessin radar des courbes
	private final Radar	radar;

	// legende axe x
	private final List<String> fLabels;

	/**
	 * Construit un graphique radar.
	 *
	 * @param pNom nom du graphique
	 * @param pLabels legendes
	 * @param pStartAngle angle de depart du graphique
	 * @param pMin minimum pour calcul distance
	 * @param pMax maximum pour calcul distance
	 * @param pMinAxis minimum pour les axes du graphique
	 * @param pTic valeur de graduation de la toile
	 */
	public GraphiqueRadar(String pNom, String[] pLabels, double pStartAngle, double pMin, double pMax, double pMinAxis,
			double pTic) {
		super(pNom);
		fLabels = Arrays.asList(pLabels);

		// desactive les controles du panneau
		setZoomEnabled(false);
		setAdjustEnabled(false);
		setCurseur(false);
		setPropertiesEnabled(false);
		setControleVisible(false);

		getDessin().getTitre().setVisible(false);
		getDessin().getTitre().setPosY(7);
		getDessin().getTitre().setAlignment(GroupLayout.Alignment.LEADING);
		Font f = getDessin().getTitre().getFont();
		getDessin().getTitre().setFont(new Font(f.getFamily(), f.getStyle(), f.getSize() - 4));

		// configure le repere
		Repere repere = getRepere(0);
		// Only the first of these three identical calls has any effect.
		repere.setVisible(false);
		repere.setVisible(false);
		repere.setVisible(false);
		repere.getAxeH().getGraduation().setVisible(false);
		repere.getAxeV().getGraduation().setVisible(false);
		repere.getAxeV().setBornes(0., 1.);
		repere.getAxeH().setCouleur(Color.lightGray);
		repere.getAxeH().setCouleurEtiquette(Color.BLACK);
		repere.getAxeH().setBornes(0, 1.);
		ToileRadar toile = new ToileRadar("Radar chart", pLabels, pStartAngle, pMin, pMax, pMinAxis, pTic);
		repere.ajouteFond(toile);
		setLegende(true);
		// The legend is moved to a fixed pixel offset rather than a layout position.
		getDessin().getLegende().deplace(600., 100.);

		radar = new Radar(toile);
		radar.setStroke(new BasicStroke(2));

		// tooltips
		int defaultDismissTimeout = ToolTipManager.sharedInstance().getDismissDelay();
		getDessin().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent pE) {
				// A 1 ms initial delay shows point tooltips almost at once; the dismiss delay read
				// before is restored on exit.
				ToolTipManager.sharedInstance().setInitialDelay(1);
			}

			@Override
			public void mouseExited(MouseEvent pE) {
				ToolTipManager.sharedInstance().setDismissDelay(defaultDismissTimeout);
			}
		});
		getDessin().addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// Only points within 10 px are picked; d shrinks to the best distance so the
				// nearest point across all curves wins.
				double d = 10.;
				int ix = -1;
				CourbeRadar crix = null;
				for (Serie cr : getRepere(0).getDessin().getSeries()) {
					// Every series is cast to CourbeRadar; another series type would throw here.
					List<Point2D> points = ((CourbeRadar) cr).getPoints();
					for (int i = 0; i < points.size(); ++i)
						if (points.get(i).distance(e.getPoint()) <= d) {
							d = points.get(i).distance(e.getPoint());
							ix = i;
							crix = (CourbeRadar) cr;
						}
				}
				if (ix < 0)
					return;
				// ix indexes both pLabels and the curve values, so each curve must have no more
				// points than labels.
				String tt = pLabels[ix] + " " + crix.getNom() + " : " + new DecimalFormat("0.###").format(crix.getY(ix));
				getDessin().setToolTipText(tt);
			}
		});
	}

	/**
	 * @see JPanneauGraphique#ajouterSerie(int, Serie)
	 */
	@Override
	public void ajouterSerie(int pIndiceRepere, Serie pSerie) {
		// Series can only be added through setSeries, so every one gets the radar drawing type.
		throw new UnsupportedOperationException();
	}

	/**
	 * @see JPanneauGraphique#ajouterSeries(int, List)
	 */
	@Override
	public void ajouterSeries(int pIndiceRepere, List<? extends Serie> pSeries) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Definit les series du panneau.
	 * 
	 * @param pCourbesRadar
	 */
	public void setSeries(CourbeRadar[] pCourbesRadar) {
		// The first curve is flagged before adding; an empty array throws here.
		pCourbesRadar[0].setFirst(true);

		for (CourbeRadar c : pCourbesRadar) {
			super.ajouterSerie(0, c);
			c.setTypeDessin(radar);
		}
	}

	/**
	 * @see JPanneauGraphique#saveValeursSeries(String, int, int, List)
	 */
	@Override
	public void saveValeursSeries(String pNomFic, int iMin, int iMax, List<Serie> series) throws IOException {
		getDessin().saveValeursSeries(pNomFic, null, fLabels, iMin, iMax, series);
	}

}
