/*
 * Adds a second frame (index 1) on top of the base period graph, showing the rain and
 * evapotranspiration series from the constructor against their own axes. Frame 0 gets a time unit
 * on its horizontal axis, and frame 1 gets a height unit on its vertical axis. A listener on the
 * unit base updates both frames' units and repaints whenever that base changes.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.PositionAxeH;
import fr.velvatec.graphique.PositionAxeV;
import fr.velvatec.graphique.Sens;
import fr.velvatec.graphique.Serie;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Unit;

public abstract class JGraphPeriodPET extends JGraphPeriod {


    /**
     * These label strings are looked up in Messages once, when the class loads.
     */
    public static final String DEBIT_M_S = Messages.getString("JGraphiquePluiesDebits.0");

    public static final String M3_S = Messages.getString("m3s");
    public static final String PLUIE_ET = Messages.getString("pluie.displayName") + ", " + Messages.getString("evapotranspiration.displayName");
    public static final String TEMPS = Messages.getString("JGraphiquePluiesDebits.2");
    public static final String HAUTEUR = Messages.getString("JGraphiquePluiesHauteurs.1");
    /**
     * Constructeur
     *
     * @param pNom        nom du graphique
     * @param pChauffe      Période de chauffe
     * @param pTitleKey la clé du titre
     * @param pCalibration  fond calibration
     * @param pValidation   fond validation
     */
    public JGraphPeriodPET(final String pNom, final String pTitleKey, final FondPlage pChauffe, final FondPlage pCalibration, final FondPlage pValidation, final  Serie pCourbeP, final  Serie pCourbeET) {
        super(pNom, pTitleKey, pChauffe, pCalibration, pValidation);

        // This must run before any getRepere(1) call, because every following line configures
        // frame 1.
        ajouteRepere();

        // Frame 1's grids are hidden so that only frame 0's grid lines appear over the plot.
        getRepere(1).getQuadrillageH().setVisible(false);
        getRepere(1).getQuadrillageV().setVisible(false);

        // With its axes at the top and right, frame 1 does not overlap the axes of frame 0.
        getRepere(1).setPositionAxes(PositionAxeH.HAUT, PositionAxeV.DROITE);
        getRepere(1).getAxeV().setSens(Sens.INDIRECT);

        getRepere(1).getAxeV().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        getRepere(1).getAxeH().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        getRepere(1).getAxeV().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
        getRepere(1).getAxeH().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
        // les axes sont liés
        getRepere(1).getQuadrillageH().linkToGraduation();
        getRepere(1).getQuadrillageV().linkToGraduation();

        ajouterSerie(1, pCourbeP);
        ajouterSerie(1, pCourbeET);

        setEtiquette(0, TEMPS, getEtiquetteVGauche());
        setUnits(0, Unit.getInstance().getBase().get(Dimension.TIME), getUnitVGauche());
        // Frame 1 has an empty horizontal label and unit, so only its vertical axis carries text.
        setEtiquette(1, "", PLUIE_ET);
        setUnits(1, "", Unit.getInstance().getBase().get(Dimension.HEIGHT));

        // Only units are refreshed here; the labels set above stay as they are.
        Unit.getInstance().baseProperty().addListener((observable, oldValue, newValue) -> {
            setUnits(0, Unit.getInstance().getBase().get(Dimension.TIME), getUnitVGauche());
            setUnits(1, "", Unit.getInstance().getBase().get(Dimension.HEIGHT));
            repaint();
        });
    }

}
