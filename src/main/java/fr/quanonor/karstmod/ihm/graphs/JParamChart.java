/*
 * Shows how the objective function varies with one parameter during automatic calibration, as a
 * scatter of tested values with the best point highlighted in red. setParameter resets the chart
 * and sets up the horizontal axis for the parameter, with a log scale for dimension K. Each call
 * to ajoute adds a tested point and keeps the running best in fXBestY and fBestY. majTitre then
 * redraws the best marker, writes the best parameter value beside the label and rescales. A
 * listener on the base units keeps the unit text current while a parameter is set.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.JPanneauGraphique;
import fr.velvatec.graphique.Log10Function;
import fr.velvatec.graphique.Marges;
import fr.velvatec.graphique.NuageDePoint;
import fr.velvatec.graphique.PointCourbe;
import fr.velvatec.graphique.Repere;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.Unit;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panneau de graphique des variations des paramètres pour le calage automatique.
 */
public class JParamChart extends JPanel
{
    /** Graphique */
    private final JPanneauGraphique fGraph;
    /** Courbe des valeurs testées */
    private final NuageDePoint fCourbe;
    /** Meilleure valeur */
    private final NuageDePoint fCourbeMeilleur;

    /** Titre */
    private final JLabel fTitre;

    /**
     * Coordinates of the best point so far: the highest objective value and the parameter value
     * that gave it. Because ajoute compares with a strict >, a tie keeps the earlier point.
     */
    private double fXBestY, fBestY;

    /**
     * Le label au dessus du graphique
     */
    private final JLabel fLabel;

    /**
     * Le label de l'unité
     */
    private final JLabel fLabelUnite;

    /**
     * Stays null until setParameter is first called, and the unit listener does nothing while it
     * is null.
     */
    private Parameter fParameter;

    /**
     * Constructeur
     */
    public JParamChart()
    {
        super(new GridBagLayout());
        // The panel starts hidden, and nothing in this class makes it visible.
        setVisible(false);

        fGraph = new JPanneauGraphique("") {
            @Override
            public void ajuster()
            {
                // The base class computes the bounds first, and the best point is then checked
                // against them.
                super.ajuster();
                // Élargit les bornes si le meilleur point est sur un bord
                Repere r = getRepere(0);
                double xMin = r.getAxeH().getMin();
                double xMax = r.getAxeH().getMax();
                double yMin = r.getAxeV().getMin();
                double yMax = r.getAxeV().getMax();
                boolean mod = false;
                // The red best marker would sit on the frame edge, so each bound it lies on is
                // moved out by 5% of the range; for example x bounds 0..10 with the best x at 10
                // give 0..10.5.
                if (fXBestY==xMax) { xMax+=0.05*(xMax-xMin); mod=true; }
                if (fXBestY==xMin) { xMin-=0.05*(xMax-xMin); mod=true; }
                if (fBestY==yMax) { yMax += 0.05 * (yMax - yMin); mod=true; }
                if (fBestY==yMin) { yMin -= 0.05 * (yMax - yMin); mod=true; }
                // Bounds are written back only when at least one of them changed.
                if (mod) r.setBornes(xMin,xMax,yMin,yMax);
            }
        };
        fGraph.getRepere(0).getAxeV().setEtiquette(Messages.getString("WOBJ.name"));

        fGraph.setBorder(BorderFactory.createEtchedBorder());
        fGraph.setControleVisible(false);
        fGraph.setControleEnabled(true);
        fGraph.setCurseur(false);
        fGraph.getDessin().setTauxAjustementV(80);
        fGraph.getDessin().setMarges(new Marges(6d, 20d, 3d, 3d));
        fGraph.getDessin().getTitre().setVisible(false);
        fGraph.getDessin().getTitre().setTransparence(0);
        fGraph.getRepere(0).getAxeH().getGraduation().setNombre(4);
        fGraph.getRepere(0).getAxeH().getGraduation().setAfficheMinMax(true);
        // Objective values get vertical ticks every 0.1 unless ajoute later switches to a tick
        // count.
        fGraph.getRepere(0).getAxeV().getGraduation().setIntervalle(0.1);
        // Empty position arrays draw no grid lines in either direction.
        fGraph.getRepere(0).getQuadrillageH().setPositions(new double[0]);
        fGraph.getRepere(0).getQuadrillageV().setPositions(new double[0]);
        fGraph.getRepere(0).getAxeV().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        fGraph.getRepere(0).getAxeH().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        fGraph.getRepere(0).getAxeH().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION_NASH);
        fGraph.getRepere(0).getAxeV().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION_NASH);

        // Courbe des valeurs testées
        fCourbe = new NuageDePoint(Messages.getString("WOBJ.name"));
        // Meilleure valeur
        fCourbeMeilleur = new NuageDePoint(Messages.getString("JGraphParam.9"));
        fCourbeMeilleur.setCouleur(Color.RED);

        // Both series share frame 0, so they use the same axes, and the best point is drawn after
        // the tested values.
        fGraph.ajouterSerie(0, fCourbe);
        fGraph.ajouterSerie(0, fCourbeMeilleur);

        fLabel = new JLabel("-");
        fLabel.setFont(Styles.FONT_LIBELLE_NASH);

        fTitre = new JLabel("-");
        fTitre.setFont(Styles.FONT_VALEUR_NASH);
        fTitre.setForeground(Color.RED);

        // Row 0 holds, from left to right, the parameter label, the best value and the unit. The
        // graph fills row 1 below them.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.FIRST_LINE_START;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 0;
        add(fLabel, constraints);
        constraints.gridx = 1;
        add(fTitre, constraints);

        // L'unité
        fLabelUnite = new JLabel("");
        fLabelUnite.setFont(Styles.FONT_VALEUR_NASH);
        fLabelUnite.setForeground(Color.RED);
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridx = 2;
        add(fLabelUnite, constraints);

        // When the base unit set changes, the unit label and the horizontal axis unit are looked
        // up again for the current parameter's dimension.
        Unit.getInstance().baseProperty().addListener((pObservable, pOldValue, pNewValue) ->
                                                      {
                                                          if (fParameter != null)
                                                          {
                                                              String sUnite = pNewValue.get(fParameter.getDimension());
                                                              // A blank unit becomes null, so the label is cleared
                                                              // and the axis gets an empty unit rather than an
                                                              // empty HTML string.
                                                              if (sUnite.trim().length() == 0)
                                                              {
                                                                  sUnite = null;
                                                              }

                                                              fLabelUnite.setText(sUnite);
                                                              fGraph.getRepere(0).getAxeH().setUnit(sUnite==null ? "" : "<html>"+sUnite+"</html>");
                                                          }
                                                      });

        // The graph spans all three columns and takes all the extra space through its weights of
        // 1.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridy = 1;
        constraints.gridx = 0;
        constraints.gridwidth = 3;
        constraints.weightx = 1;
        constraints.weighty = 1;
        add(fGraph, constraints);
    }

    /**
     * Définit le paramètre que l'on calcule.
     * @param pParameter Paramètre
     */
    public void setParameter(Parameter pParameter)
    {
        fParameter = pParameter;
        // Clears the points and best value left by the previous parameter before the axes are set
        // up again.
        raz();

        fGraph.setNom(pParameter.getLabel());
        // A logarithmic horizontal scale is chosen only when the parameter's dimension is K.
        boolean log = (pParameter.getDimension() == Dimension.K) || (pParameter.getDimension() == Dimension.K);
        {
            // Uses the same blank-to-null rule as the unit listener.
            String sUnite = Unit.getInstance().getBase().get(pParameter.getDimension());
            if (sUnite.trim().length() == 0)
            {
                sUnite = null;
            }
            // Unité de l'axe horizontal
            fGraph.getRepere(0).getAxeH().setEtiquette("<html>" + pParameter.getHtmlLabel() + "</html>");
            fGraph.getRepere(0).getAxeH().setUnit(sUnite==null ? "" : "<html>" + sUnite + "</html>");
            // Titre
            fGraph.getDessin().setTitle("<html>" + pParameter.getHtmlLabel() + "</html>");
            // Scale functions are set on every call, so a log scale from an earlier K parameter is
            // removed when a linear one follows.
            if (log)
            {
                // Fonction logarithmique
                fGraph.setScaleFunctions(0, new Log10Function(), null);
            }

            else
            {
                // Fonction par défaut
                fGraph.setScaleFunctions(0, null, null);
            }
            fLabel.setText("<html>" + pParameter.getHtmlLabel() + "&nbsp:&nbsp;</html>");

            // The leading space separates the unit from the best value in the title row.
            fLabelUnite.setText(" " + (sUnite==null ? "" : sUnite));
        }

    }

    /**
     * Ajout d'un point au graphique.
     * @param pX Valeur du paramètre
     * @param pY Valeur de la fonction objectif
     */
    void ajoute(double pX, double pY)
    {
        // Tested points are drawn at size 2, and the best marker in majTitre at size 6.
        fCourbe.ajouterPoint(new PointCourbe(pX, pY, 2));
        // Since raz sets fBestY to -Double.MAX_VALUE, the first finite point added after a reset
        // becomes the best.
        if (pY>fBestY)
        {
            fBestY = pY;
            fXBestY = pX;
        }
        // Once an objective value goes below -1 the 0.1 step would give too many ticks, so the
        // axis switches to 10 ticks; for example pY = -1.5 gives (1 - -1.5) / 0.1 = 25, which is
        // more than 20.
        if ((1.0d-pY)/0.1 > 20.0) fGraph.getRepere(0).getAxeV().getGraduation().setNombre(10);
    }

    /**
     * Mise à jour du titre.
     */
    void majTitre()
    {
        // The best-point series is emptied and refilled, so it always holds exactly one red point.
        PointCourbe pt = new PointCourbe(fXBestY, fBestY, 6);
        pt.setCouleur(Color.RED);
        fCourbeMeilleur.clear();
        fCourbeMeilleur.ajouterPoint(pt);

        fTitre.setText(format(fXBestY));
        // The tooltip shows the full unrounded value, while the title shows the rounded one.
        fTitre.setToolTipText(String.valueOf(fXBestY));
        // ajuster runs first and may widen the bounds around the best point. setBornesX runs after
        // it, so the horizontal range ends as the parameter's min to max.
        fGraph.ajuster();
        fGraph.setBornesX(0, fParameter.getMin(), fParameter.getMax());
    }

    /**
     * Formate un nombre pour l'affichage dans le titre.
     * @param pBest Valeur à formater
     * @return String
     */
    private String format(double pBest)
    {
        // Values above 0.01, and zero, get up to three decimals, so 12.34567 gives "12.346". Any
        // other value uses scientific notation, so 0.005 gives "5E-3".
        if ((pBest>0.01)||(pBest==0))
        {
            return new DecimalFormat("#.###").format(pBest);
        }
        return new DecimalFormat("0.###E0").format(pBest);
    }

    public void setYMin(double pMin)
    {
        // The upper bound is 10% of the distance from pMin to the best value above the best value,
        // capped at 1. For example pMin 0.2 and best 0.8 give 0.2 + 1.1 × 0.6 = 0.86.
        fGraph.getDessin().getRepere(0).setBornesY(pMin, Math.min(1, pMin+1.1*(fBestY-pMin)));
    }

    /**
     * Remise du composant à zéro.
     */
    public void raz()
    {
        fCourbe.clear();
        fCourbeMeilleur.clear();
        fTitre.setText("");
        fTitre.setToolTipText("");
        fXBestY = 0.0;
        // The best value starts at the lowest finite double so that the first added point replaces
        // it.
        fBestY = -Double.MAX_VALUE;
    }
}
