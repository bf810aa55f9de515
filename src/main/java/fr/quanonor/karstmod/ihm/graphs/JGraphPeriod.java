/*
 * Draws a Swing chart of time series whose x axis runs in hours or days, shaded with warm-up,
 * calibration and validation range backgrounds. The constructor styles the chart and adds those
 * backgrounds. It also registers listeners that run while Hour or Day tick spacing is selected:
 * they measure the largest gap between the ticks just drawn and switch to a coarser set of
 * calendar positions. getTools builds the toolbar buttons and the spacing popup whose check items
 * those listeners read. The compute helpers turn the axis formatter's date labels into tick
 * positions, the fit methods set x bounds from the backgrounds, and linkWith pushes bounds, zoom
 * centre and tick settings from this chart to others. fMaxIntervalleGraduations is shared by the
 * menu actions and the adaptive listener; the value -1 forces the next draw to choose a layout
 * afresh.
 */
package fr.quanonor.karstmod.ihm.graphs;

import fr.velvatec.graphique.Axe;
import fr.velvatec.graphique.Fond;
import fr.velvatec.graphique.Graduation;
import fr.velvatec.graphique.JDessinGraphique;
import fr.velvatec.graphique.JPanneauGraphique;
import fr.velvatec.graphique.Marges;
import fr.velvatec.graphique.formatter.IFormatter;
import fr.velvatec.graphique.formatter.LabelFormatter;
import fr.velvatec.util.commun.IElementListener;
import fr.velvatec.util.commun.Vecteur;
import fr.velvatec.util.ihm.Utils;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.modele.BaseUnit;
import fr.quanonor.karstmod.modele.ElementAdapterDesactivable;
import fr.quanonor.karstmod.modele.ElementAdapterNonDesactivable;
import fr.quanonor.karstmod.modele.Unit;

import java.awt.Insets;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.beans.value.ChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Subclasses supply the label and unit code of the left vertical axis through the two abstract
 * methods.
 */
public abstract class JGraphPeriod extends JPanneauGraphique
{
    /** Fond du graphique correspondant aux plages de chauffe. */
    private final FondPlage fFondPlageChauffe;

    /** Fond du graphique correspondant aux plages de validation. */
    private final FondPlage fFondPlageValidation;

    /** Fond du graphique correspondant aux plages de calibration. */
    private final FondPlage fFondPlageCalibration;

    /** Case à cocher du menu popup sur l'intervalle des graduations identique à l'heure. */
    private JCheckBoxMenuItem fCbHour;

    /** Case à cocher du menu popup sur l'intervalle des graduations identique à la journée. */
    private JCheckBoxMenuItem fCbDay;

    /** Case à cocher du menu popup sur l'intervalle des graduations identique à la semaine. */
    private JCheckBoxMenuItem fCbWeek;

    /** Case à cocher du menu popup sur l'intervalle des graduations identique au mois. */
    private JCheckBoxMenuItem fCbMonth;

    /** Case à cocher du menu popup sur l'intervalle des graduations identique à l'année. */
    private JCheckBoxMenuItem fCbYear;

    /** Intervalle maximal courant des graduations de l'axe des abscisses lors de la dernière modification des bornes. */
    private double fMaxIntervalleGraduations;

    /** Bouton associé à la fonction d'ajustement des bornes des plages de calibration. */
    private JButton btFitCalibration;

    /** Bouton associé à la fonction d'ajustement des bornes des plages de validation. */
    private JButton btFitValidation;

    /** Bouton associé à la fonction d'ajustement des bornes des plages de chauffe. */
    private JButton btFitWarmup;

    /**
     * Constructeur.
     * @param pNom Nom du contrôle.
     * @param pLibInfo Libellé court d'information sur le contrôle.
     * @param pChauffe Fond correspondant aux plages de chauffe. Ce paramètre peut être <code>null</code>.
     * @param pCalibration Fond correspondant aux plages de calibration.
     * @param pValidation Fond correspondant aux plages de validation.
     */
    public JGraphPeriod(String pNom, String pLibInfo, FondPlage pChauffe, FondPlage pCalibration, FondPlage pValidation)
    {
        super(pNom, pLibInfo, false);
        this.fFondPlageChauffe=pChauffe;
        this.fFondPlageCalibration=pCalibration;
        this.fFondPlageValidation=pValidation;

        // btFitWarmup is assigned only in getTools, so that method must have run before this
        // point; the field has no initializer, so a value set during the super call is kept. A
        // missing background hides its fit button, so fitWarmup, which reads that background, is
        // not offered.
        if (fFondPlageChauffe==null)
        {
            this.btFitWarmup.setVisible(false);
        }

        // Same rule for the calibration and validation buttons: each is hidden when its background
        // is absent.
        if (fFondPlageCalibration==null)
        {
            this.btFitCalibration.setVisible(false);
        }

        if (fFondPlageValidation==null)
        {
            this.btFitValidation.setVisible(false);
        }

        this.setBorder(BorderFactory.createEtchedBorder());
        this.setControleEnabled(true);
        this.getDessin().setAfficheNomCourbe(true);
        this.getDessin().setMarges(new Marges(10,3,3,3));
        // Starts with one tick per axis unit; the listeners below replace this once a layout is
        // chosen.
        this.getRepere(0).getAxeH().getGraduation().setIntervalle(1.);
        this.getDessin().setTauxAjustementV(80);
        this.getDessin().getTitre().setVisible(false);
        this.getDessin().getTitre().setTransparence(0.F);
        this.getRepere(0).getAxeV().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        this.getRepere(0).getAxeH().setPolice(Styles.FONT_GRAPH_AXIS_LABEL);
        this.getRepere(0).getAxeV().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
        this.getRepere(0).getAxeH().getGraduation().setPolice(Styles.FONT_GRAPH_AXIS_GRADUATION);
        this.getRepere(0).getAxeH().getGraduation().setOrientation(Styles.ORIENTATION_GRAPH_AXIS_GRADUATION_DATE);
        this.getRepere(0).getQuadrillageH().linkToGraduation();
        this.getRepere(0).getQuadrillageV().linkToGraduation();
        // Only the warm-up background is optional; calibration and validation are always added to
        // repère 0, which fitPeriods scans.
        if (pChauffe!=null)
        {
            getRepere(0).ajouteFond(pChauffe);
        }

        getRepere(0).ajouteFond(pCalibration);
        getRepere(0).ajouteFond(pValidation);

        // -1 matches none of the layout codes set below (1, 5, 6, 10, 15, 24, 30, 120, 240, 360,
        // 720), so the first draw with Hour or Day selected always applies a layout.
        fMaxIntervalleGraduations=-1;

        // On a bounds change or a zoom with Hour or Day selected, ticks fall back to one per unit
        // and the code is set to 1. The next draw then measures the new spacing and picks a
        // coarser layout if needed. With Week, Month or Year selected, the chosen spacing is left
        // as is.
        IElementListener listener=new ElementAdapterNonDesactivable()
        {
            @Override
            public void valeurModifiee(Object pValue)
            {
                if (fCbDay.isSelected() || fCbHour.isSelected())
                {
                    fMaxIntervalleGraduations=1;
                    getRepere(0).getAxeH().getGraduation().setIntervalle(1);
                }
            }
        };
        getRepere(0).getAxeH().getElementListenerHelper().addElementListener("BORNES",listener);
        getDessin().getElementListenerHelper().addElementListener("zoom",listener);

        // Adaptive tick layout, run when the horizontal graduation reports a new formatter or a
        // finished draw; the value passed is that graduation.
        IElementListener adpt=new ElementAdapterNonDesactivable()
        {
            @Override
            public void valeurModifiee(Object pValue)
            {
                if (fCbDay.isSelected() || fCbHour.isSelected())
                {
                    // Positions of the ticks drawn last time; they are sorted because deltaMax
                    // only compares consecutive entries.
                    double[] indices=((Graduation)pValue).getLastDrawingPositions();

                    Arrays.sort(indices);
                    double max=deltaMax(indices);

                    // Zero means fewer than two ticks were drawn, or all at one place, so there is
                    // no spacing to measure.
                    if (max==0)
                    {
                        return;
                    }

                    // Day base, one axis unit per day. Each threshold matches the widest gap its
                    // own layout produces, so the choice stays put once made. With days 01,05,…,25
                    // the gaps are 4 or 5 inside a month and up to 7 from the 25th to the next
                    // 1st, so max≤7 keeps that layout. 01,10,20 gives at most 12 (20th to 1st) and
                    // 01,15 at most 17.
                    if (Unit.getInstance().getBase()==BaseUnit.DAY)
                    {
                        // Only an exact gap of 1 keeps one tick per day; a non-zero gap below 1
                        // falls into the next branch.
                        if (max==1)
                        {
                            // The stored code stops the work from being redone. Without it, every
                            // drawn notification would reset the ticks and request another
                            // repaint.
                            if (fMaxIntervalleGraduations!=1)
                            {
                                fMaxIntervalleGraduations=1;
                                getRepere(0).getAxeH().getGraduation().setIntervalle(1.);
                                getDessin().repaint();
                            }
                        }
                        else if (max<=7)
                        {
                            if (fMaxIntervalleGraduations!=5)
                            {
                                fMaxIntervalleGraduations=5;
                                double[] pos=computeDayPos(new String[]{"01","05","10","15","20","25"});
                                getRepere(0).getAxeH().getGraduation().setPositions(pos);
                                getDessin().repaint();
                            }
                        }
                        else if (max<=12)
                        {
                            if (fMaxIntervalleGraduations!=10)
                            {
                                fMaxIntervalleGraduations=10;
                                double[] pos=computeDayPos(new String[]{"01","10","20"});
                                getRepere(0).getAxeH().getGraduation().setPositions(pos);
                                getDessin().repaint();
                            }
                        }
                        else if (max<=17)
                        {
                            if (fMaxIntervalleGraduations!=15)
                            {
                                fMaxIntervalleGraduations=15;
                                double[] pos=computeDayPos(new String[]{"01","15"});
                                getRepere(0).getAxeH().getGraduation().setPositions(pos);
                                getDessin().repaint();
                            }
                        }
                        else
                        {
                            // Wider gaps switch to one tick on the first of each month; month gaps
                            // of 28 to 31 days land back in this branch, so the layout stays.
                            if (fMaxIntervalleGraduations!=30)
                            {
                                fMaxIntervalleGraduations=30;
                                getRepere(0).getAxeH().getGraduation().setPositions(computePos(2,1));
                                getDessin().repaint();
                            }

                        }
                    }
                    else
                    {
                        // Hour base, one axis unit per hour, with the same thresholds scaled. Gaps
                        // of 6, 12 and 24 hours lead to ticks at 00/06/12/18, 00/12 and 00. Then
                        // 168 = 7×24, 288 = 12×24 and 408 = 17×24 select the day-of-month layouts.
                        // Any exception, such as computeHourPos meeting a label with no time part,
                        // is caught and ignored.
                        try
                        {
                            if (max==1)
                            {
                                if (fMaxIntervalleGraduations!=1)
                                {
                                    fMaxIntervalleGraduations=1;
                                    getRepere(0).getAxeH().getGraduation().setIntervalle(1.);
                                    getDessin().repaint();
                                }
                            }
                            else if (max<=6)
                            {
                                if (fMaxIntervalleGraduations!=6)
                                {
                                    fMaxIntervalleGraduations=6;
                                    double[] pos=computeHourPos(new String[]{"00","06","12","18"});
                                    getRepere(0).getAxeH().getGraduation().setPositions(pos);
                                    getDessin().repaint();
                                }
                            }
                            else if (max<=12)
                            {
                                // A code only has to differ from those of the other branches; 10
                                // marks the 12-hour layout here.
                                if (fMaxIntervalleGraduations!=10)
                                {
                                    fMaxIntervalleGraduations=10;
                                    double[] pos=computeHourPos(new String[]{"00","12"});
                                    getRepere(0).getAxeH().getGraduation().setPositions(pos);
                                    getDessin().repaint();
                                }
                            }
                            else if (max<=24)
                            {
                                if (fMaxIntervalleGraduations!=24)
                                {
                                    fMaxIntervalleGraduations=24;
                                    double[] pos=computeHourPos(new String[]{"00"});
                                    getRepere(0).getAxeH().getGraduation().setPositions(pos);
                                    getDessin().repaint();
                                }
                            }
                            else if (max<=168)
                            {
                                // From here the codes are day counts times 24, kept distinct from
                                // the day-base codes only by value.
                                if (fMaxIntervalleGraduations!=120)
                                {
                                    fMaxIntervalleGraduations=120;
                                    double[] pos=computeDayPos(new String[]{"01","05","10","15","20","25"});
                                    getRepere(0).getAxeH().getGraduation().setPositions(pos);
                                    getDessin().repaint();
                                }
                            }
                            else if (max<=24*12)
                            {
                                if (fMaxIntervalleGraduations!=240)
                                {
                                    fMaxIntervalleGraduations=240;
                                    double[] pos=computeDayPos(new String[]{"01","10","20"});
                                    getRepere(0).getAxeH().getGraduation().setPositions(pos);
                                    getDessin().repaint();
                                }
                            }
                            else if (max<=24*17)
                            {
                                if (fMaxIntervalleGraduations!=360)
                                {
                                    fMaxIntervalleGraduations=360;
                                    double[] pos=computeDayPos(new String[]{"01","15"});
                                    getRepere(0).getAxeH().getGraduation().setPositions(pos);
                                    getDessin().repaint();
                                }
                            }
                            else
                            {
                                if (fMaxIntervalleGraduations!=720)
                                {
                                    fMaxIntervalleGraduations=720;
                                    getRepere(0).getAxeH().getGraduation().setPositions(computePos(2,1));
                                    getDessin().repaint();
                                }

                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        };
        // Registered for both events, so new labels from a formatter change and each completed
        // draw both re-evaluate the layout.
        getRepere(0).getAxeH().getGraduation().getElementListenerHelper().addElementListener("formatter",adpt);
        getRepere(0).getAxeH().getGraduation().getElementListenerHelper().addElementListener("drawn",adpt);
    }

    /**
     * Retourne le delta maximal entre les positions de graduation à partir du tableau de ces positions triées dans l'ordre croissant.
     * @param pIndices Indices des graduations triés dans l'ordre croissant.
     * @return Retourne le delta maximal entre les positions de graduation à partir du tableau de ces positions triées dans l'ordre croissant.
     */
    private double deltaMax(double[] pIndices)
    {
        double max=0;
        double delta;
        // Scans neighbours only, which assumes ascending order; arrays of 0 or 1 element return 0.
        // Example: [0, 1, 3, 7] gives gaps 1, 2, 4 and returns 4.
        for (int i=1;i<pIndices.length;i++)
        {
            delta=pIndices[i]-pIndices[i-1];
            if (delta>max)
            {
                max=delta;
            }
        }
        return max;
    }

    /**
     * Retourne l'étiquette affichée sur l'axe des ordonnées gauche.
     * @return Retourne l'étiquette affichée sur l'axe des ordonnées gauche.
     */
    protected abstract String getEtiquetteVGauche();

    /**
     * Retourne le code de l'unité de mesure sur l'axe des ordonnées gauche.
     * @return Retourne le code de l'unité de mesure sur l'axe des ordonnées gauche.
     */
    protected abstract String getUnitVGauche();

    /**
     * Builds the toolbar in display order: three fit buttons, the fit-all button and the spacing
     * button, plus the popup and its check items. The fit buttons and check items go into fields
     * that the constructor and listeners read, so those fields are null until this has run.
     */
    @Override
    protected JComponent[] getTools()
    {
        ArrayList<JComponent> controls=new ArrayList<>();

        btFitWarmup=new JButton();

        btFitWarmup.setIcon(Utils.chargeIcone("fitWarmup.png",this.getClass()));
        btFitWarmup.setMargin(new Insets(1,1,1,1));
        btFitWarmup.setToolTipText(Messages.getString("JGraph.1"));
        btFitWarmup.addActionListener(a -> fitWarmup());

        controls.add(btFitWarmup);

        btFitCalibration=new JButton();

        btFitCalibration.setIcon(Utils.chargeIcone("fitCalibration.png",this.getClass()));
        btFitCalibration.setMargin(new Insets(1,1,1,1));
        btFitCalibration.setToolTipText(Messages.getString("JGraph.2"));
        btFitCalibration.addActionListener(a -> fitCalibration());

        controls.add(btFitCalibration);

        btFitValidation=new JButton();

        btFitValidation.setIcon(Utils.chargeIcone("fitValidation.png",this.getClass()));
        btFitValidation.setMargin(new Insets(1,1,1,1));
        btFitValidation.setToolTipText(Messages.getString("JGraph.3"));
        btFitValidation.addActionListener(a -> fitValidation());

        controls.add(btFitValidation);

        // Bouton associé à l'ajustement des bornes des périodes (chauffe, calibration et validation)
        final JButton btAjuster=new JButton();
        btAjuster.setIcon(Utils.chargeIcone("ajusterPeriodes.png",this.getClass()));
        btAjuster.setMargin(new Insets(1,1,1,1));
        btAjuster.setToolTipText(Messages.getString("JGraph.0"));
        btAjuster.addActionListener(a -> fitPeriods());
        controls.add(btAjuster);

        JPopupMenu ctxtMenu=new JPopupMenu();
        ctxtMenu.setFont(Styles.FONT_DEFAUT);
        fCbHour=new JCheckBoxMenuItem("Hour");
        fCbHour.setFont(Styles.FONT_DEFAUT);
        fCbDay=new JCheckBoxMenuItem("Day");
        fCbDay.setFont(Styles.FONT_DEFAUT);
        fCbWeek=new JCheckBoxMenuItem("Week");
        fCbWeek.setFont(Styles.FONT_DEFAUT);
        fCbMonth=new JCheckBoxMenuItem("Month");
        fCbMonth.setFont(Styles.FONT_DEFAUT);
        fCbYear=new JCheckBoxMenuItem("Year");
        fCbYear.setFont(Styles.FONT_DEFAUT);
        // The group makes the five spacing choices exclusive, so the listeners' if/else tests on
        // isSelected find at most one item.
        ButtonGroup bg=new ButtonGroup();
        bg.add(fCbHour);
        bg.add(fCbDay);
        bg.add(fCbWeek);
        bg.add(fCbMonth);
        bg.add(fCbYear);
        ctxtMenu.add(fCbHour);
        ctxtMenu.add(fCbDay);
        ctxtMenu.add(fCbWeek);
        ctxtMenu.add(fCbMonth);
        ctxtMenu.add(fCbYear);

        // Each action resets the code to -1 so the adaptive listener chooses again on the next
        // draw. Setting an interval or positions replaces the graduation's previous mode.
        fCbHour.addActionListener(evt -> {
            if (fCbHour.isSelected())
            {
                fMaxIntervalleGraduations=-1;
                getRepere(0).getAxeH().getGraduation().setIntervalle(1);
                getDessin().repaint();
            }
        });

        fCbDay.addActionListener(evt -> {
            if (fCbDay.isSelected())
            {
                fMaxIntervalleGraduations=-1;
                // Intervals are in axis units: a day is 24 units in hour base and 1 otherwise; a
                // week is 168 or 7.
                getRepere(0).getAxeH().getGraduation().setIntervalle(Unit.getInstance().getBase()==BaseUnit.HOUR ? 24 : 1);
                getDessin().repaint();
            }
        });

        fCbWeek.addActionListener(evt -> {
            if (fCbWeek.isSelected())
            {
                fMaxIntervalleGraduations=-1;
                getRepere(0).getAxeH().getGraduation().setIntervalle(Unit.getInstance().getBase()==BaseUnit.HOUR ? 24*7 : 7);
                getDessin().repaint();
            }
        });

        fCbMonth.addActionListener(evt -> {
            if (fCbMonth.isSelected())
            {
                fMaxIntervalleGraduations=-1;
                // Month and Year use positions read from the labels, since months and years have
                // no fixed length in units.
                getRepere(0).getAxeH().getGraduation().setPositions(computePos(2,1));
                getDessin().repaint();
            }
        });

        fCbYear.addActionListener(evt -> {
            if (fCbYear.isSelected())
            {
                fMaxIntervalleGraduations=-1;
                getRepere(0).getAxeH().getGraduation().setPositions(computePos(1,1));
                getDessin().repaint();
            }
        });

        // The initial choice follows the unit base; for any other base no item starts selected.
        fCbHour.setSelected(Unit.getInstance().getBase()==BaseUnit.HOUR);
        fCbDay.setSelected(Unit.getInstance().getBase()==BaseUnit.DAY);

        // Keeps the menu consistent when the time base changes. Hour means nothing in day base, so
        // Day is selected in its place. setSelected fires no ActionEvent, so only the selection
        // moves here; the adaptive listener adjusts the ticks on later events.
        Unit.getInstance().baseProperty().addListener((ChangeListener<BaseUnit>)(observable,oldValue,newValue) -> {
            if (fCbHour.isSelected() && newValue==BaseUnit.DAY)
            {
                fCbDay.setSelected(true);
            }
            else
            {
                // Otherwise the selected item's action is replayed, so its interval or positions
                // are recomputed in the new base; for example Week goes from 7 to 168 units. The
                // lambdas ignore their event, so null is accepted, and index 0 is the listener
                // added above.
                for (JCheckBoxMenuItem cb : new JCheckBoxMenuItem[]{fCbHour,fCbDay,fCbWeek,fCbMonth,fCbYear})
                {
                    if (cb.isSelected())
                    {
                        cb.getActionListeners()[0].actionPerformed(null);
                        break;
                    }
                }
            }
        });

        final JButton btTimeStepChoice=new JButton();
        btTimeStepChoice.setIcon(Utils.chargeIcone("timeStepChoice.png",this.getClass()));
        btTimeStepChoice.addActionListener(pE -> {
            Point location=new Point(btAjuster.getLocation());
            location.translate(btAjuster.getWidth(),0);
            ctxtMenu.setLocation(location);
            // Hour is offered only in hour base.
            fCbHour.setVisible(Unit.getInstance().getBase()==BaseUnit.HOUR);
            // The popup opens against the right edge of the spacing button.
            ctxtMenu.show(btTimeStepChoice,
                    btTimeStepChoice.getWidth(),0);
        });

        controls.add(btTimeStepChoice);

        return controls.toArray(new JComponent[controls.size()]);
    }

    /**
     * Calcule les positions des graduations de l'axe des abscisses du champ et pas indiqués en fonction du type de formatter utilisé.
     * @param pField Champ (1 : année, 2 : mois).
     * @param pDelta Pas.
     * @return Retourne les positions des graduations de l'axe des abscisses du champ et pas indiqués en fonction du type de formatter utilisé.
     */
    private double[] computePos(int pField,int pDelta)
    {
        Vecteur pos=new Vecteur((int)(getRepere(0).getAxeH().getMax()-this.getRepere(0).getAxeH().getMin())/365+1,10);

        // Positions are label indices: tick p sits on label p, one label per axis unit. Labels are
        // read as year/month/day, optionally followed by a space and hh:mm. Any other formatter,
        // or an empty label array, adds no position.
        IFormatter formatter=getRepere(0).getAxeH().getGraduation().getFormatter();
        if (formatter instanceof LabelFormatter)
        {
            if (((LabelFormatter)formatter).getLabels().length>0)
            {
                String[] labels=((LabelFormatter)formatter).getLabels();
                String[] tab;
                String date;
                String hour;
                String[] dateFields;
                String[] hourFields;
                // Field 1 finds each 1 January and field 2 each first day of a month; any other
                // field adds nothing.
                switch (pField)
                {
                    case 1:
                        // The year scan starts at the axis minimum, clamped to 0. After a match
                        // the index jumps ahead: in day base 364 plus the loop increment lands
                        // exactly 365 days later. That is 1 January after a common year, or 31
                        // December after a leap year, from where the scan reaches the next 1
                        // January.
                        for (int p=Math.max(0,(int)getRepere(0).getAxeH().getMin());p<labels.length;p++)
                        {
                            tab=labels[p].split(" ");
                            date=tab[0]; // année/mois/jour
                            dateFields=date.split("/");

                            if (tab.length==1)
                            {
                                if ("01".equals(dateFields[1]) && "01".equals(dateFields[2]))
                                {
                                    pos.ajouter(p);
                                    p+=Unit.getInstance().getBase()==BaseUnit.HOUR ? 364*24 : 364;
                                }
                            }
                            else
                            {
                                hour=tab[1];
                                hourFields=hour.split(":"); // hh:mm
                                // With a time part, only midnight of 1 January counts; the jump
                                // then covers 27 units in day base or 648 in hour base, plus the
                                // loop increment, before scanning on.
                                if ("01".equals(dateFields[1]) && "01".equals(dateFields[2])
                                        && "00".equals(hourFields[0]))
                                {
                                    pos.ajouter(p);
                                    p+=Unit.getInstance().getBase()==BaseUnit.HOUR ? 26*24+24 : 26+1;
                                }
                            }
                        }
                        break;
                    case 2:
                        // The month scan covers every label. The jump after a match never passes
                        // the next 1st. In day base p advances 28 units, for example from 1
                        // February to 1 March in a common year. In hour base it advances 649
                        // hours, under 28 days.
                        for (int p=0;p<labels.length;p++)
                        {
                            tab=labels[p].split(" ");
                            date=tab[0]; // année/mois/jour
                            dateFields=date.split("/");

                            if (tab.length==1)
                            {
                                if ("01".equals(dateFields[2]))
                                {
                                    pos.ajouter(p);
                                    p+=Unit.getInstance().getBase()==BaseUnit.HOUR ? 26*24+24 : 26+1;
                                }
                            }
                            else
                            {
                                hour=tab[1];
                                hourFields=hour.split(":"); // hh:mm
                                if ("01".equals(dateFields[2])
                                        && "00".equals(hourFields[0]))
                                {
                                    pos.ajouter(p);
                                    p+=Unit.getInstance().getBase()==BaseUnit.HOUR ? 26*24+24 : 26+1;
                                }
                            }
                        }
                        break;
                    default:
                }
            }
        }
        return pos.toArray();
    }

    /**
     * Calcule les positions des graduations sur l'axe des abscisses.
     * @param pDays Jours du mois dont il faut calculer les positions.
     * @return Retourne les positions des graduations sur l'axe des abscisses.
     */
    private double[] computeDayPos(String[] pDays)
    {
        Vecteur pos=new Vecteur((int)(getRepere(0).getAxeH().getMax()-this.getRepere(0).getAxeH().getMin())/365+1,10);

        IFormatter formatter=getRepere(0).getAxeH().getGraduation().getFormatter();
        if (formatter instanceof LabelFormatter)
        {
            if (((LabelFormatter)formatter).getLabels().length>0)
            {
                String[] labels=((LabelFormatter)formatter).getLabels();
                String[] tab;
                String date;
                String hour;
                String[] dateFields;
                // Every label is tested, and labels without a time part count as midnight.
                // Example: {"01","15"} yields the indices of the 1st and 15th of each month at
                // hour 00. Only the hour field is compared, so minutes are not checked.
                for (int p=0;p<labels.length;p++)
                {
                    tab=labels[p].split(" ");
                    date=tab[0]; // année/mois/jour
                    dateFields=date.split("/");

                    if (tab.length>1)
                    {
                        hour=tab[1].split(":")[0]; // hh:mm
                    }
                    else
                    {
                        hour="00";
                    }

                    // A label is added once per matching entry of pDays; the callers' day lists
                    // have no repeats, so each index appears at most once.
                    for (String s : pDays)
                    {
                        if (s.equals(dateFields[2]) && "00".equals(hour))
                        {
                            pos.ajouter(p);
                        }
                    }
                }
            }
        }
        return pos.toArray();
    }

    /**
     * Calcule les positions des graduations sur l'axe des abscisses.
     * @param pHours Heures dont il faut calculer les positions.
     * @return Retourne les positions des graduations sur l'axe des abscisses.
     */
    private double[] computeHourPos(String[] pHours)
    {
        Vecteur pos=new Vecteur((int)(this.getRepere(0).getAxeH().getMax()-this.getRepere(0).getAxeH().getMin())/365+1,10);

        IFormatter formatter=getRepere(0).getAxeH().getGraduation().getFormatter();
        if (formatter instanceof LabelFormatter)
        {
            if (((LabelFormatter)formatter).getLabels().length>0)
            {
                String[] labels=((LabelFormatter)formatter).getLabels();
                String[] tab;
                String hour;
                // Every label must have a time part, since tab[1] is read without a check;
                // otherwise an ArrayIndexOutOfBoundsException escapes to the caller. Example:
                // {"00","12"} yields the indices of all labels at hours 00 and 12.
                for (int p=0;p<labels.length;p++)
                {
                    tab=labels[p].split(" ");
                    hour=tab[1].split(":")[0]; // hh:mm
                    for (String s : pHours)
                    {
                        if (s.equals(hour))
                        {
                            pos.ajouter(p);
                        }
                    }
                }
            }
        }
        return pos.toArray();
    }

    /** Ajuste l'intervalle du graphique en fonction des plages de chauffe. */
    public void fitWarmup()
    {
        // The bounds become the extent of the warm-up ranges; with no ranges nothing changes, not
        // even a repaint.
        if (!this.fFondPlageChauffe.getPlages().isEmpty())
        {
            this.setBornesX(0,fFondPlageChauffe.getMin(),fFondPlageChauffe.getMax());
            this.repaint();
        }
    }

    /** Ajuste l'intervalle du graphique en fonction des plages de calibration. */
    public void fitCalibration()
    {
        // Same as fitWarmup, using the calibration ranges.
        if (!this.fFondPlageCalibration.getPlages().isEmpty())
        {
            this.setBornesX(0,fFondPlageCalibration.getMin(),fFondPlageCalibration.getMax());
            this.repaint();
        }
    }

    /** Ajuste l'intervalle du graphique en fonction des plages de validation. */
    public void fitValidation()
    {
        if (!this.fFondPlageValidation.getPlages().isEmpty())
        {
            this.setBornesX(0,fFondPlageValidation.getMin(),fFondPlageValidation.getMax());
            this.repaint();
        }
    }

    /** Ajuste l'intervalle du graphique en fonction de l'ensemble des plages de chauffe, calibration et validation. */
    public void fitPeriods()
    {
        // The sentinels show whether any non-empty range background was found; if none was, the
        // bounds stay as they are and only a repaint happens.
        double min=Double.MAX_VALUE;
        double max=-Double.MIN_VALUE;

        // Every FondPlage on repère 0 counts, whatever its role. Example: calibration spanning
        // 100..400 and validation 400..600 give bounds 100..600.
        for (Fond fond : getRepere(0).getFonds())
        {
            if ((fond instanceof FondPlage) && !((FondPlage)fond).getPlages().isEmpty())
            {
                min=Math.min(((FondPlage)fond).getMin(),min);
                max=Math.max(((FondPlage)fond).getMax(),max);
            }
        }

        if (min!=Double.MAX_VALUE && max!=-Double.MIN_VALUE)
        {
            this.setBornesX(0,min,max);
        }
        this.repaint();
    }

    /**
     * Lie le graphique à d'autres graphiques de type JGraphPeriod. Un lien entre des graphiques fait que lors d'une modification de la plage des abscisses
     * d'un graphique toutes les plages des abscisses des autres graphiques liés sont identiques, qu'il s'agisse du centre ou de la largeur.
     * @param pGraphiquesCibles Graphiques liés.
     */
    public void linkWith(final JGraphPeriod... pGraphiquesCibles)
    {
        // Lie les bornes
        getDessin().getRepere(0).getAxeH().getElementListenerHelper().addElementListener("BORNES",new ElementAdapterDesactivable()
        {
            @Override
            public void valeurModifiee(Object pValue)
            {
                // Links act one way: only this chart's events are observed, so a.linkWith(b) moves
                // b when a changes, and both charts must be linked for a two-way link. Bounds are
                // copied with the target's axis listeners switched off, so a reverse link on the
                // target does not echo the change back.
                for (JPanneauGraphique p : pGraphiquesCibles)
                {
                    // Désactive les élements listeners temporairement
                    Axe axe=p.getDessin().getRepere(0).getAxeH();
                    axe.getElementListenerHelper().active(false);
                    p.setBornesX(0,((Axe)pValue).getMin(),((Axe)pValue).getMax());
                    axe.getElementListenerHelper().active(true);
                }
            }
        });

        // Lie la sélection du pas des graduations
        getDessin().getRepere(0).getAxeH().getGraduation().getElementListenerHelper().addElementListener("repartition",new ElementAdapterDesactivable()
        {
            @Override
            public void valeurModifiee(Object pValue)
            {
                // Copies the spacing choice into each target's menu. setSelected fires no action,
                // so the targets' tick settings come from the second repartition listener below.
                for (JGraphPeriod p : pGraphiquesCibles)
                {
                    if (fCbHour.isSelected())
                    {
                        p.fCbHour.setSelected(true);
                    }
                    else if (fCbDay.isSelected())
                    {
                        p.fCbDay.setSelected(true);
                    }
                    else if (fCbWeek.isSelected())
                    {
                        p.fCbWeek.setSelected(true);
                    }
                    else if (fCbMonth.isSelected())
                    {
                        p.fCbMonth.setSelected(true);
                    }
                    else if (fCbYear.isSelected())
                    {
                        p.fCbYear.setSelected(true);
                    }
                }
            }
        });

        // Lie les centres des graphiques
        getDessin().getElementListenerHelper().addElementListener("centre",new ElementAdapterDesactivable()
        {
            @Override
            public void valeurModifiee(Object pValue)
            {
                for (JGraphPeriod p : pGraphiquesCibles)
                {
                    JDessinGraphique dessin=p.getDessin();
                    // Désactive les élements listeners temporairement
                    dessin.getElementListenerHelper().active(false);
                    // The target takes this chart's horizontal zoom but keeps its own vertical
                    // zoom before being recentred.
                    dessin.setZoom(getDessin().getZoomX(),dessin.getZoomY());
                    if (dessin.getWidth()==0)
                    {
                        // Ajuste les bornes pour un graphique non affiché, c'est-à-dire si la largeur du graphique est nulle.
                        dessin.centre((Point)pValue,getDessin().getWidth());
                    }
                    else
                    {
                        // Recentre le graphe courant sur le nouveau centre
                        dessin.centre((Point)pValue);
                    }
                    dessin.getElementListenerHelper().active(true);
                }
            }
        });

        // Lie l'affichage des graduations
        getDessin().getRepere(0).getAxeH().getGraduation().getElementListenerHelper().addElementListener("repartition",new ElementAdapterDesactivable()
        {
            @Override
            public void valeurModifiee(Object pValue)
            {
                for (JPanneauGraphique p : pGraphiquesCibles)
                {
                    Graduation graduation=p.getDessin().getRepere(0).getAxeH().getGraduation();
                    // Désactive les élements listeners temporairement
                    graduation.getElementListenerHelper().active(false);
                    // Copies the graduation mode with its parameter, so the target places ticks by
                    // the same interval, count or explicit positions; any other mode copies
                    // nothing.
                    switch (((Graduation)pValue).getRepartition())
                    {
                        case INTERVALLE:
                            graduation.setIntervalle(((Graduation)pValue).getIntervalle());
                            break;

                        case NOMBRE:
                            graduation.setNombre(((Graduation)pValue).getNombre());
                            break;

                        case POSITIONS:
                            graduation.setPositions(((Graduation)pValue).getPositions());
                            break;
                        default:
                    }

                    graduation.getElementListenerHelper().active(true);
                }
            }
        });
    }

    /** @return Fond du graphique correspondant aux plages de validation. */
    public FondPlage getFondPlageValidation()
    {
        return fFondPlageValidation;
    }

    /** @return Fond du graphique correspondant aux plages de calibration. */
    public FondPlage getFondPlageCalibration()
    {
        return fFondPlageCalibration;
    }
}
