package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.Courbe;
import fr.velvatec.graphique.JPanneauGraphique;
import fr.velvatec.graphique.LabelWidget;
import fr.velvatec.graphique.Marges;
import fr.velvatec.graphique.PositionAxeH;
import fr.velvatec.graphique.PositionAxeV;
import fr.velvatec.util.commun.Plage;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.compute.XCorr;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.BorderFactory;

/**
 * Plots the autocorrelation of each series, restricted to the index ranges of the shared
 * FondPlage, at lags on both sides of zero.
 */
public class JGraphiqueAutoCorr extends JPanneauGraphique {
    /**
     * Les courbes originales
     */
    private final Courbe[] fCourbesOrigine;

    /**
     * courbes qui seront affichées
     */
    private final Courbe[] fCourbes;
    private final FondPlage fFondPlage;
    private LabelWidget fLabelWidget;

    /**
     * constructeur avec les paramètres
     *
     * @param pCourbes les courbes
     * @param pFondPlage  la plage du plus long chronogramme
     * @param pControlLabel le texte
     */
    public JGraphiqueAutoCorr(final Courbe[] pCourbes, final FondPlage pFondPlage, final String pControlLabel) {
        super("", pControlLabel, false);
        fFondPlage = pFondPlage;
        fCourbesOrigine = pCourbes;
        // Copies are plotted so the original curves are never modified.
        fCourbes = new Courbe[pCourbes.length];
        for (int i = 0; i < fCourbesOrigine.length; i++) {
            fCourbes[i] = new Courbe(fCourbesOrigine[i].getNom(), 0.0, 1.0);
            fCourbes[i].setCouleur(fCourbesOrigine[i].getCouleur());
            fCourbes[i].setCursorable(false);
            ajouterSerie(0, fCourbes[i]);
        }
        this.setBorder(BorderFactory.createEtchedBorder());

        setControleEnabled(true);
        getDessin().setAfficheNomCourbe(true);
        getDessin().setMarges(new Marges(10.0, 15.,  1., 1.));
        getDessin().setTitle("<html>r<sub>xy</sub></html>");
        getDessin().getTitre().setVisible(true);
        getDessin().getTitre().setTransparence(0.0f);

        getRepere(0).getAxeV().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        getRepere(0).getAxeH().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        getRepere(0).getAxeV().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
        getRepere(0).getAxeH().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
        getRepere(0).setPositionAxes(PositionAxeH.ORIGINE, PositionAxeV.ORIGINE);
        // Axes at the origin need a non-empty range before any data, or their pixel position is
        // infinite.
        getRepere(0).setBornes(-1, 1, -1, 1);

        final double[] positions = {-1.0, -0.9, -0.8, -0.7, -0.6,-0.5, -0.4, -0.3, -0.2, -0.1, 0.0, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0};

        getRepere(0).getAxeV().getGraduation().setPositions(positions);
        getRepere(0).getQuadrillageV().linkToGraduation();
        getRepere(0).getAxeH().getGraduation().setIntervalle(1.0);
        // les axes sont liés
        getRepere(0).getQuadrillageH().linkToGraduation();

        setEtiquette(0, Unit.getInstance().getBase().get(Dimension.TIME), "<html>r<sub>xy</sub></html>");
        Unit.getInstance().baseProperty().addListener((observable, oldValue, newValue) -> setEtiquette(0, Unit.getInstance().getBase().get(Dimension.TIME), "<html>r<sub>xy</sub></html>"));
    }

    /**
     * Met à jour les données du graphique
     *
     */
    public void maj() {
       // on efface tout
        clear();

        boolean missingValues = false;
        // calcul des autocorrélation pour toutes les séries

        for (int i = 0; i < fCourbes.length; i++) {
            Courbe courbe = fCourbes[i];
            double[] x = fCourbesOrigine[i].getValues().toArray();
            // Series with two values or fewer are skipped and stay empty after clear().
            if (x.length > 2) {
                int nb = 0;
                // Each index inside a range is copied once, so the ranges must not overlap and
                // their total length must not exceed x.length, or tmpX overflows.
                final double[] tmpX = new double[x.length];
                for (Plage p : fFondPlage.getPlages()) {
                    // The bounds are inclusive; indices past the end of x are skipped.
                    for (int j = p.getIndiceMin(); j <= Math.min(p.getIndiceMax(), x.length - 1); j++) {
                        tmpX[nb] = x[j];
                        nb++;
                    }
                }
                x = Arrays.copyOf(tmpX, nb);
                missingValues |=  majCourbe(x, courbe);
            }
        }
        if (missingValues) {
            // The label is created once and reused while values are missing, and removed as soon
            // as they are not.
            if (fLabelWidget == null)  { // on initialise une seule fois
                fLabelWidget = new LabelWidget(getDessin(), Messages.getString("missingQobsValues"), 0, 0);
                fLabelWidget.setFont(Styles.FONT_GRAPH_LABEL);
                fLabelWidget.setCouleurTexte(Color.GRAY);
                fLabelWidget.setVisible(true);
                fLabelWidget.setVerticalAnchor(LabelWidget.BOTTOM);
                fLabelWidget.setHorizontalAnchor(LabelWidget.LEFT);
                getDessin().addWidget(fLabelWidget);
            }
        } else {
            if (fLabelWidget != null) {
                getDessin().removeWidget(fLabelWidget);
            }
            fLabelWidget = null;
        }
        ajuster();
        // bornes X
        final double d = 10.0 * Math.log10(fCourbesOrigine[0].size());
        getRepere(0).setBornesX(-d, d);
    }

    /**
     * Mettre à jour le courbe du graphique
     *
     * @param x         valeurs, sans modification de valeur
     * @param pCourbe   courbe
     * @return si il manquait des valeurs (pour MAJ affichage message d'info)
     */
    private boolean majCourbe(final double[] x, final Courbe pCourbe) {
        // Both arguments are the same array, which makes this an autocorrelation.
        final double[] y = x;

        final XCorr XCorrXY;
        final XCorr XCorrYX;


        XCorrXY = new XCorr(x, y);
        XCorrYX = new XCorr(y, x);

        final double[] xCorrPlus = XCorrXY.getValues();
        final double[] xCorrMoins = XCorrYX.getValues();

        // lecture à l'envers de la cross correlation sur Y pour X
        pCourbe.setXMin(-(xCorrMoins.length - 1));  // 1 est enlevé pour zéro en commun avec le cross corrélation sur X pour Y
        // The reverse loop is bounded by xCorrPlus.length while it indexes xCorrMoins, so both
        // arrays are expected to have the same length.
        for (int i = xCorrPlus.length - 1; i >= 0; i--) {
            pCourbe.ajoute(xCorrMoins[i]);
        }

        // cross corrélation sur X pour Y
        for (int i = 1; i < xCorrPlus.length; i++) {
            pCourbe.ajoute(xCorrPlus[i]);
        }

        // Cas ou des valeurs sont manquantes. Calcul sur une portion des courbes
        return XCorrXY.isValuesMissing() || XCorrYX.isValuesMissing();
    }

    /**
     * Remet à zéro les courbes
     */
    public void clear() {
        for (final Courbe courbe : fCourbes) {
            courbe.clear();
        }
    }
}
