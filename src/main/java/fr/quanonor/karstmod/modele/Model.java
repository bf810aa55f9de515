package fr.quanonor.karstmod.modele;

import fr.velvatec.util.commun.ColorUtils;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;
import fr.quanonor.karstmod.modele.flow.DataFlow;
import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.flow.FlowNode;
import fr.quanonor.karstmod.modele.flow.InfiniteTcDischargeFlow;
import fr.quanonor.karstmod.modele.flow.law.Hysteresis;
import fr.quanonor.karstmod.modele.flow.law.LoiDerivation;
import fr.quanonor.karstmod.modele.flow.law.LoiHauteurRelative;
import fr.quanonor.karstmod.modele.flow.law.LoiHysteresis;
import fr.quanonor.karstmod.modele.flow.law.LoiLineaire;
import fr.quanonor.karstmod.modele.flow.law.LoiSeuil;
import fr.quanonor.karstmod.modele.flow.law.NashFallLaw;
import fr.quanonor.karstmod.modele.observable.IChild;
import fr.quanonor.karstmod.modele.reservoirconfig.ClassicalReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.InfiniteTcReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.NashFallReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;

public class Model implements Observable
{
    private static final String LOSS_NAME = "loss";
    public final static String LINKED_RESERVOIRS = "linkedReservoirs";
    private final static String PREFIXE = "model.";
    public final static String XLOSS = "xLoss";
    public final static String XC = "xc";
    public final static String XEM = "xEM";
    public final static String XEC = "xEC";
    private final List<IElement> fElements;

    private final Exutoire fExutoire;
    private final Reservoir fReservoirE;
    private final Reservoir fReservoirM;
    private final Reservoir fReservoirC;
    private final Reservoir fReservoirL;
    private final Piezo fPiezo;
    private final DataFlow fFluxPluies;
    private final DataFlow fFluxET;
    private final DataFlow fFluxQPumpC;
    private final DataFlow fFluxQPumpM;
    private final DataFlow fFluxQPumpL;
    private final DataFlow fFluxQPumpS;
    private final Exterieur fExterieur;
    private final Exterieur fLoss;

    private final List<InvalidationListener> fListeners = new ArrayList<>();
    private final ReadOnlyListWrapper<Reservoir> fActiveReservoirList = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

    // Reservoir E

    // configuration de reservoir classique
    private ClassicalReservoirConfig fConfigEClassical;
    //  flux de pertes
    private final ClassicalDischargeFlow fQloss;
    // flux vers S
    private final ClassicalDischargeFlow fQES;
    // Flux de E vers le noeud ENode
    private final ClassicalDischargeFlow fQE;
    // Flux de E vers M
    private final ClassicalDischargeFlow fQEM;
    // Flux de E vers C
    private final ClassicalDischargeFlow fQEC;
    // Flux de E vers L
    private final ClassicalDischargeFlow fQEL;
    // flux avec effet hysteresis
    private final ClassicalDischargeFlow fQhy;
    //Noeud de transition dans le flux hysteresis
    private final FlowNode fhyNode;
    // flux de divergence suite à l'effet  hysteresis (après fhyNode) : vers S
    private final ClassicalDischargeFlow fQhyES;
    // flux de divergence suite à l'effet hysteresis (après fhyNode)  : vers C
    private final ClassicalDischargeFlow fQhyEC;

    // configuration de reservoir infini
    private ReservoirConfig fConfigEInf;
    // pompage de E (vers C, M, L ou S)
    private final InfiniteTcDischargeFlow fQbE;
    // pompage de E (vers loss, C ou S)
    private final InfiniteTcDischargeFlow fQrE;


    // configuration de reservoir Nash-Fall
    private ReservoirConfig fConfigENF;
    // débit Nash Fall E (remplace Qes)
    private final ClassicalDischargeFlow fQESNashFall;

    // Reservoir C

    // configuration de reservoir classique
    private ClassicalReservoirConfig fConfigCClassical;
    // flux vers S
    private final ClassicalDischargeFlow fQCS;
    // configuration de reservoir infini
    private InfiniteTcReservoirConfig fConfigCInf;
    // pompage C vers S
    private final InfiniteTcDischargeFlow fQbC;
    // pompage C vers loss ou S
    private final InfiniteTcDischargeFlow fQrC;

    // configuration de reservoir Nash-Fall
    private ReservoirConfig fConfigCNF;
    // débit Nash Fall C (remplace Qcs)
    private final ClassicalDischargeFlow fQCSNashFall;

    // Reservoir M

    // configuration de reservoir classique
    private ClassicalReservoirConfig fConfigMClassical;
    //  flux vers S
    private final ClassicalDischargeFlow fQMS;
    // flux vers C
    private final ClassicalDischargeFlow fQMC;

    // configuration de reservoir infini
    private InfiniteTcReservoirConfig fConfigMInf;
    // pompage M vers S
    private final InfiniteTcDischargeFlow fQbM;
    // pompage M vers loss ou S
    private final InfiniteTcDischargeFlow fQrM;

    // configuration de reservoir Nash-Fall
    private ReservoirConfig fConfigMNF;
    // débit Nash Fall M (remplace Qms)
    private final ClassicalDischargeFlow fQMSNashFall;

    // Reservoir L

    // configuration de reservoir classique
    private ClassicalReservoirConfig fConfigLClassical;
    // flux vers S
    private final ClassicalDischargeFlow fQLS;

    // configuration de reservoir infini
    private InfiniteTcReservoirConfig fConfigLInf;
    // pompage L vers S
    private final InfiniteTcDischargeFlow fQbL;
    // pompage L vers loss ou S
    private final InfiniteTcDischargeFlow fQrL;

    // configuration de reservoir Nash-Fall
    private ReservoirConfig fConfigLNF;
    // débit Nash Fall LS (remplace Qls)
    private final ClassicalDischargeFlow fQLSNashFall;

    // Les paramètres de tous les éléments (flux, réservoirs) du modèle
    private final ReadOnlyListWrapper<Parameter> fParameters = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

    // les paramètres actifs
    private final ReadOnlyListWrapper<Parameter> fActiveParameters = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

    // les paramètres à calibrer
    private final ReadOnlyListWrapper<Parameter> fCalibrateParameters = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

    // pour l'egalite Qcs - Qms
    private InvalidationListener fCBottomlessListener;
    private InvalidationListener fMBottomlessListener;
    private ChangeListener<Boolean> fQMSListener;


    public Model()
    {
        fExterieur = new Exterieur();
        fLoss = new Exterieur(LOSS_NAME);
        fExutoire = new Exutoire(0,Messages.getString("S.name"),Messages.getString("S.htmlName"));
        // The outlet S is always present and cannot be deactivated by the user.
        fExutoire.activableProperty().set(false);
        fReservoirE = new Reservoir(Messages.getString("E.name"),Messages.getString("E.htmlName"),false);
        fReservoirE.setSelected(true);
        // E is selected by default and needs no input.
        fReservoirE.setInputRequired(false);
        fReservoirM = new Reservoir(Messages.getString("M.name"),Messages.getString("M.htmlName"),true);
        fReservoirC = new Reservoir(Messages.getString("C.name"),Messages.getString("C.htmlName"),true);
        fReservoirL = new Reservoir(Messages.getString("L.name"),Messages.getString("L.htmlName"),true);

        // mise à jour de la liste des réservoirs actifs
        for(Reservoir  res : getReservoirs())
        {
            if(res.isActive()) fActiveReservoirList.add(res);
            // The active reservoir list follows each reservoir's active property. Its initial
            // content comes from the check just above.
            res.activeProperty().addListener((ChangeListener<Boolean>) (pObservable, pOldValue, pNewValue) -> {
                if(pNewValue) fActiveReservoirList.add(res);
                else fActiveReservoirList.remove(res);
            });

        }
        fPiezo = new Piezo(this,"Z","Z","Z");
        fPiezo.setSelected(false);

        fFluxPluies = new DataFlow(fExterieur,fReservoirE,Messages.getString("pluie.name"),Messages.getString("pluie.htmlName"))
        {
            @Override public String getToolTipText()
            {
                return "Rainfall";
            }
        };
        fFluxET =  new DataFlow(fReservoirE,fExterieur,Messages.getString("evapotranspiration.name"),Messages.getString("evapotranspiration.htmlName"))
        {
            @Override public String getToolTipText()
            {
                return "Evapotranspiration";
            }
        };
        fFluxQPumpC =  new DataFlow(fReservoirC,fExterieur,Messages.getString("QpumpC.name"),Messages.getString("QpumpC.htmlName"));
        fFluxQPumpM =  new DataFlow(fReservoirM,fExterieur,Messages.getString("QpumpM.name"),Messages.getString("QpumpM.htmlName"));
        fFluxQPumpL =  new DataFlow(fReservoirL,fExterieur,Messages.getString("QpumpL.name"),Messages.getString("QpumpL.htmlName"));
        fFluxQPumpS =  new DataFlow(fExutoire,fExterieur,Messages.getString("QpumpS.name"),Messages.getString("QpumpS.htmlName"));

        // configuration de reservoir classique
        fConfigEClassical = new ClassicalReservoirConfig(fReservoirE, true, false);

        fQloss = new ClassicalDischargeFlow(fReservoirE, fLoss, false,
                new LoiSeuil(0.1,0,false),
                Messages.getString("Qloss.name"), Messages.getString("Qloss.htmlName"));
        // The threshold of Qloss can be turned on or off by the user.
        fQloss.getDischargeLaw().getParameter("threshold").setActivable(true);

        fQES = new ClassicalDischargeFlow(fReservoirE, fExutoire, false,
                new LoiLineaire(0.1,0),
                Messages.getString("QES.name"), Messages.getString("QES.htmlName"));

        final FlowNode eNode = new FlowNode("ENode", "ENode");
        fQE = new ClassicalDischargeFlow(fReservoirE, eNode, false,
                new LoiLineaire(0.1,0),
                Messages.getString("QE.name"), Messages.getString("QE.htmlName"));
        // Qe n'est pas selectable
        fQE.activableProperty().set(false);
        // mais actif
        fQE.activeProperty().set(true);
        fQE.setSelected(true);

        fQEC = new ClassicalDischargeFlow(fReservoirE, fReservoirC, false,
                new LoiLineaire(0.1,0),
                Messages.getString("QEC.name"), Messages.getString("QEC.htmlName"));

        fQEL = new ClassicalDischargeFlow(fReservoirE, fReservoirL, false,
                new LoiLineaire(0.1,0),
                Messages.getString("QEL.name"), Messages.getString("QEL.htmlName"));

        fQEM = new ClassicalDischargeFlow(fReservoirE, fReservoirM, false,
                new LoiLineaire(0.1,0),
                Messages.getString("QEM.name"), Messages.getString("QEM.htmlName"));

        fhyNode = new FlowNode("hyNode", "hyNode");
        fQhy = new ClassicalDischargeFlow(fReservoirE, fhyNode, false,
                new LoiHysteresis(0.1 ,new Hysteresis( 0,0,1,false)),
                Messages.getString("Qhy.name"), Messages.getString("Qhy.htmlName"));
        fQhy.setSelected(true);

        final LoiDerivation ld =  new LoiDerivation(1.0,"xhy","<i>x</i><sub>hy</sub>");
        final String labLd1 = "(1 - <i>x</i><sub>hy</sub>) ";
        final String labLd0 = "<i>x</i><sub>hy</sub>";
        // Le facteur de partage pour le débit hysteresis allant vers C
        final LoiDerivation ld0 = new LoiDerivation(1.0,"xhy","<i>x</i><sub>hy</sub>");
        // ld0 and ld1 each build their own sharing parameter and then drop it. Both split laws
        // therefore rely on the single parameter held by ld, which is attached to fQhyEC only.
        // This keeps one xhy value, with xhy going to C and (1 - xhy) going to S.
        ld0.getParameters().remove(ld0.getP());
        // Le facteur de partage pour le débit hysteresis allant vers S
        final LoiDerivation ld1 =  new LoiDerivation(1.0,"xhy","(1 - <i>x</i><sub>hy</sub>) ");
        ld1.getParameters().remove(ld1.getP());

        fQhyES = new ClassicalDischargeFlow(fhyNode, fExutoire, false,
                ld1,
                Messages.getString("QhyES.name"), Messages.getString("QhyES.htmlName"));

        fQhyEC = new ClassicalDischargeFlow(fhyNode, fReservoirC, false,
                ld0,
                Messages.getString("QhyEC.name"), Messages.getString("QhyEC.htmlName"));
        // The shared xhy parameter is owned by fQhyEC, so it enters fParameters only once even
        // though fQhyES uses it too.
        fQhyEC.addParameter(ld.getP());

        // ajout des flux sortants
        fConfigEClassical.addFlow(fQloss);
        fConfigEClassical.addFlow(fQhy);
        fConfigEClassical.addFlow(fQhyEC);
        fConfigEClassical.addFlow(fQES);
        fConfigEClassical.addFlow(fQEL);
        fConfigEClassical.addFlow(fQEM);
        fConfigEClassical.addFlow(fQEC);

        // Ajout de la configuration de réservoir au réservoirE
        fReservoirE.getConfigs().add(fConfigEClassical);

        // Gestion de l'activation de QhyES (flux vers S de la divergence hy)
        fQhyES.getParentsHandler().addParent(fConfigEClassical);

        // On écoute l'activation de QhyES et sur QhyEC
        // Si QhyES ou QhyEC -> Qhy = true
        fQhy.getParentsHandler().addParents( () -> fQhyEC.isActive() || fQhyES.isActive(),fQhyES,fQhyEC);

        // Si ni QhyES ni QhyEC -> Qhy = false
        ChangeListener<Boolean> lishy = (pObservable, pOldValue, pNewValue) -> fQhy.setSelected(fQhyEC.isActive() || fQhyES.isActive());
        fQhyEC.activeProperty().addListener(lishy);
        fQhyES.activeProperty().addListener(lishy);

        // désélection des flux hysteresis si Qhy est désélectionné
        fQhy.selectedProperty().addListener((ChangeListener<Boolean>) (pObservable, pOldValue, pNewValue) -> {
            // Deselecting Qhy deselects both branches, so that no branch stays selected without
            // its source.
            if(!pNewValue)
            {
                fQhyEC.setSelected(false);
                fQhyES.setSelected(false);
            }
        });

        ld.getP().getParentsHandler().addParent(fQhyEC);
        ld.getP().getParentsHandler().addParent(fQhyES);
        // ld.getP() n'est pas actif
        ld.getP().activeProperty().set(false);

        // si un seul des flux de divergence hysteresis est sélectionné,
        // le coeff ld.getP() passe à 0 (vers S) ou 1 (vers C)
        ChangeListener<Boolean> QhyListener = (pObservable, pOldValue, pNewValue) -> {
            // When only one divergence branch is selected, the split is forced so that the whole
            // flow takes that branch: 0 sends everything to S and 1 sends everything to C. When
            // both branches are selected, or neither is, the current value is kept.
            if ((fQhyES.isSelected()) && !(fQhyEC.isSelected())) ld.getP().setValue(0);
            else if ((fQhyEC.isSelected()) && !(fQhyES.isSelected())) ld.getP().setValue(1);
        };

        fQhyEC.activeProperty().addListener(QhyListener);
        fQhyES.activeProperty().addListener(QhyListener);

        // Contraintes sur h0 et hmin de la configuration classique du réservoir E

        fConfigEClassical.getH0().addValidator(new DefaultParameterValidator() {
            @Override public MessageList validate(Parameter pParameter)
            {
                MessageList res;
                // The rule for h0 depends on the mode and on which of h0 and hmin are being
                // calibrated. In RUN mode, h0 must be at least hmin's value. In CALIBRATION with
                // hmin fixed, h0 must be at least hmin's lower bound. When only hmin is
                // calibrated, h0 must be at least hmin's upper bound. When both are calibrated, h0
                // must be at least hmin's lower bound, with a warning if h0's minimum is below
                // hmin's maximum. Without an active hmin, h0 only needs to be at least 0.
                if(fConfigEClassical.getHmin().isActive() && ((pParameter.getMode() == ModeKarstMod.RUN) || (pParameter.getMode() == ModeKarstMod.CALIBRATION) && (!fConfigEClassical.getHmin().needsCalibration())))
                {
                    res = new RangeValidator((pParameter.getMode() == ModeKarstMod.CALIBRATION)? fConfigEClassical.getHmin().getMin() : fConfigEClassical.getHmin().getValue(), true, null, false, "Value must be greater than or equal to "+fConfigEClassical.getHmin().getHtmlLabel()+"", null).validate(pParameter);
                }
                else if (fConfigEClassical.getHmin().isActive() && (pParameter.getMode() == ModeKarstMod.CALIBRATION) && !fConfigEClassical.getH0().needsCalibration() && fConfigEClassical.getHmin().needsCalibration())
                {
                    res = new RangeValidator(fConfigEClassical.getHmin().getMax(), true, null, false, "Value must be greater than or equal to "+fConfigEClassical.getHmin().getHtmlLabel()+"max", null).validate(pParameter);
                }
                else if ((fConfigEClassical.getHmin().isActive())&& (pParameter.getMode() == ModeKarstMod.CALIBRATION) && fConfigEClassical.getH0().needsCalibration() && fConfigEClassical.getHmin().needsCalibration())
                {
                    res = new RangeValidator(fConfigEClassical.getHmin().getMin(), true, null, false, "Value must be greater than or equal to "+fConfigEClassical.getHmin().getHtmlLabel()+ "min", null).validate(pParameter);
                    if(pParameter.getMin() < fConfigEClassical.getHmin().getMax())
                    {
                        res.addWarning("During calibration, " + pParameter.getHtmlLabel() + " will always be greater than or equal to "+fConfigEClassical.getHmin().getHtmlLabel()+ "", pParameter.getLabel());
                    }
                }
                else if (!(fConfigEClassical.getHmin().isActive()))
                {
                    res = new RangeValidator(0.0, true, null, false).validate(pParameter);
                }
                else
                {
                    res = super.validate(pParameter);
                }
                return res;
            }
        });
        // Validating hmin also revalidates h0, so that the cross constraint above is checked again
        // when hmin changes.
        fConfigEClassical.getHmin().addValidator(new DefaultParameterValidator(fConfigEClassical.getH0()));

        // parametre Qem, Qel, Qec lies à QE. permet de connaitre le réservoir receveur du flux QE
        //   actif si QEC est actif ainsi que QEL ou QEM, sinon désactivé
        final Parameter  linkedReservoirs = new Parameter(LINKED_RESERVOIRS,"linked QEM, QEL, QEC","linked QEM, QEL, QEC",false);
        // This is evaluated again whenever QEC, QEM or QEL changes, and as a side effect it
        // relabels the parameter. For example, with only QEC and QEL active the label becomes
        // "linked QEL, QEC". The parameter is active only when QEC is active together with QEL or
        // QEM.
        linkedReservoirs.getParentsHandler().addParents(() ->
        {
            String label = "linked QEM, QEL, QEC";
            if (!fQEM.isActive()) label = label.replaceAll("QEM, ", "");
            if (!fQEL.isActive()) label = label.replaceAll("QEL, ", "");
            linkedReservoirs.setLibelleHtml(label);
            linkedReservoirs.setLabel(label);
            return  (fQEC.isActive() && (fQEL.isActive() || fQEM.isActive())) ;},
            fQEC,fQEM,fQEL);

        fConfigEClassical.getParameters().add(linkedReservoirs);

        // parametre xEC définissant le partage de QE
        final Parameter xEC = new Parameter(XEC, XEC, "<i>x</i><sub>EC</sub>", true, false, TypeInit.DEFAULT,
                Dimension.NONE, 0, 1);
        xEC.setValue(0.5);
        fConfigEClassical.getParameters().add(xEC);
        xEC.getParentsHandler().addParent(linkedReservoirs);
        xEC.setLevel(2);

        // parametre xEM définissant le partage de QE entre QEL et QEM
        // actif seulement si QEL et QEM sont actifs
        final Parameter xEM = new Parameter(XEM, XEM, "<i>x</i><sub>EM</sub>", true, false, TypeInit.DEFAULT,
                Dimension.NONE, 0, 1);
        xEM.setValue(0.5);
        fConfigEClassical.getParameters().add(xEM);
        xEM.getParentsHandler().addParent(linkedReservoirs);
        // xEM splits QE between M and L, so it is active only when both QEM and QEL are active,
        // and when linkedReservoirs is active.
        xEM.getParentsHandler().addParents(() -> fQEM.isActive() && fQEL.isActive(), fQEM,fQEL);
        xEM.setLevel(2);

        // le flux QE doit tjr être selectionné s'il y a plus d'un réservoir cible
        fQE.getParentsHandler().addParent(linkedReservoirs);
        // QE's selection follows linkedReservoirs. It is selected exactly while E feeds C plus at
        // least one of M or L.
        linkedReservoirs.activeProperty().addListener((ChangeListener<Boolean>) (pObservable, pOldValue, pNewValue) -> fQE.selectedProperty().set(pNewValue));
        // les paramètres des flux cibles gagnent linkedReservoirs comme parent
        // actif si linkedReservoirs n'est pas actif
        for(Flow elt: new Flow[]{fQEC, fQEM, fQEL})
        {
            for(Parameter param : elt.getParameters())
            {
                // The parameters of QEC, QEM and QEL are active only while linkedReservoirs is
                // inactive. Once E feeds C together with M or L, the shared QE law and the xEC/xEM
                // split take over from the per-target laws.
                param.getParentsHandler().addParent(new InvertedParent(linkedReservoirs));
            }
        }

        // décalage de niveau des parametres de fQE pour les transferer
        // à la configuration du reservoir E
        for(Parameter p : fQE.getParameters())
        {
            p.setLevel(2);
            p.setTop(false);
        }
        // The parameters of QE are moved into E's classical configuration at level 2, then cleared
        // from QE. QE is always active and cannot be deselected, so its law is edited as part of
        // the configuration. The clear must come after addAll, or nothing would be moved.
        fConfigEClassical.getParameters().addAll(fQE.getParameters());
        fQE.getParameters().clear();
        // Les parametres linkedR, xEc et xEM ne doivent pas
        // être affichés en top parameters
        linkedReservoirs.setTop(false);
        xEC.setTop(false);
        xEM.setTop(false);

        // Configuration de réservoir infini du réservoir E
        fQbE = new InfiniteTcDischargeFlow(fReservoirE,"QbE","Q<sub>b</sub><sub>E</sub>","QbE",new ICible[]{fReservoirC,fReservoirM,fReservoirL,fExutoire}, ParamChoiceType.RADIO);
        // QrE uses checkboxes, so several targets may be chosen together. QbE uses radio choices,
        // so only one target is chosen.
        fQrE = new InfiniteTcDischargeFlow(fReservoirE,"QrE","Q<sub>r</sub><sub>E</sub>","QrE",new ICible[]{fLoss,fReservoirC,fExutoire}, ParamChoiceType.CHECK);
        fQbE.getParameter("to "+fExutoire.getName()).setSelected(true);
        fQrE.getParameter("to "+fLoss.getName()).setSelected(true);
        fQbE.setSelected(true);
        fQrE.setSelected(true);
        fConfigEInf = new InfiniteTcReservoirConfig(fReservoirE, fQbE, fQrE, true);
        fConfigEInf.addFlow(fQbE);
        fConfigEInf.addFlow(fQrE);

        // Ajout de la configuration de réservoir au réservoirE
        fReservoirE.getConfigs().add(fConfigEInf);

        // parametre xC définissant le partage de fQrE vers C
        final Parameter xC = new Parameter(XC, XC, "<i>x</i><sub>C</sub>", true, false, TypeInit.DEFAULT,
                Dimension.NONE, 0, 1);
        fQrE.getParameters().add(xC);
        xC.getParentsHandler().addParent(fQrE.getParameter("to "+ fReservoirC.getName()));
        // Pas vraiment en parent mais on le manipule comme cela...
        xC.getParentsHandler().addParent(fQrE.getParameter("to "+ fExutoire.getName()));

        final Parameter xLoss = new Parameter(XLOSS, XLOSS, "<i>x</i><sub>loss</sub>", true, false, TypeInit.DEFAULT,
                Dimension.NONE, 0, 1);
        fQrE.getParameters().add(xLoss);
        xLoss.getParentsHandler().addParent(fQrE.getParameter("to "+LOSS_NAME));

        // x_Loss actif si le flux vers C ou vers S est actif
        xLoss.getParentsHandler().addParents(() -> fQrE.getParameter("to "+ fReservoirC.getName()).isActive() || fQrE.getParameter("to "+ fExutoire.getName()).isActive(),
                fQrE.getParameter("to "+ fReservoirC.getName()),fQrE.getParameter("to "+ fExutoire.getName()) );

        // Au moins une des cibles de QbE doit être sélectionnée

        ChangeListener<Boolean> qbeLis =(pObservable, pOldValue, pNewValue) -> {
            // QbE uses radio choices, and at least one target must stay selected. If the selected
            // target loses its active status, for example because its reservoir was deactivated,
            // the first target that is still active gets selected instead. If no target is active,
            // the selection is left unchanged.
            if(!pNewValue)// un parametre est désactivé
            {
                for(Parameter p : fQbE.getParameters())
                {
                    if(p.isSelected()&&!p.getParentsHandler().isActive()) // un parametre sélectionné n'est plus actif => on sélectionne un parametre actif
                    {
                        for(Parameter p2 : fQbE.getParameters())
                        {
                            if(p2.getParentsHandler().isActive())
                            {
                                p2.setSelected(true);
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        };

        for (Parameter p: fQbE.getParameters())
        {
            p.activeProperty().addListener(qbeLis);
        }

        // configuration de reservoir Nash-Fall pour le réservoir E
        fConfigENF = new NashFallReservoirConfig(fReservoirE);
        fQESNashFall = new ClassicalDischargeFlow(fReservoirE, fExutoire, false,
                new NashFallLaw(),
                "QES_NF","Q<sub>ES</sub>","QES_NF",false);
        // ajout du flux Nash Fall vers S (QES)
        fQESNashFall.setSelected(true);
        fQESNashFall.setShowLabel(false);
        fConfigENF.addFlow(fQESNashFall);

        // CL de désactivation du réservoir E pour la config
        // Nash-Fall : pas de transfert vers L, M ou C
        fConfigENF.getParentsHandler().addParents(() -> !fReservoirC.isActive() && !fReservoirM.isActive() && !fReservoirL.isActive(),
                fReservoirC, fReservoirM, fReservoirL);

        // Reservoir C

        // configuration de réservoir classique
        fConfigCClassical = new ClassicalReservoirConfig(fReservoirC, false, true);
        fQCS = new ClassicalDischargeFlow(fReservoirC, fExutoire, false,
                new LoiLineaire(0.1,0),
                Messages.getString("QCS.name"), Messages.getString("QCS.htmlName"),null,false);
        fQCS.setSelected(true);
        fQCS.setShowLabel(false);
        // The k of QCS is tied to the k of QEC. The same pairing is used for QMS with QEM and for
        // QLS with QEL.
        new ParameterConstraint(fQCS.getDischargeLaw().getParameter("k"),
                fQEC.getDischargeLaw().getParameter("k"));

        // Ajout de la configuration de réservoir au réservoirC
        fConfigCClassical.addFlow(fQCS);
        fReservoirC.getConfigs().add(fConfigCClassical);

        // Contraintes sur h0 et bottomless de la configuration classique du réservoir C
        // Si C n'est pas BottomLess : h0 >= 0
        // sinon h0 peut etre quelconque
        fConfigCClassical.getH0().addValidator(new RangeValidator(0.0, true, null, false)
        {
            @Override public MessageList validate(Parameter pParameter)
            {
                MessageList res;
                // A bottomless C may start at any level, so h0 is range-checked (h0 >= 0) only
                // when bottomless is not selected.
                if(!fConfigCClassical.getBottomless().isSelected())
                {
                    res = super.validate(pParameter);
                }
                else
                {
                    res = new MessageList();
                }

                return res;
            }
        });
        // Changing bottomless revalidates h0, because the validity of h0 depends on it.
        fConfigCClassical.getBottomless().addValidator(new DefaultParameterValidator(fConfigCClassical.getH0()));

        // configuration de reservoir infini
        fQbC = new InfiniteTcDischargeFlow(fReservoirC,"QbC","Q<sub>b</sub><sub>C</sub>","QbC",
                new ICible[]{fExutoire} , ParamChoiceType.RADIO);
        fQbC.getParameter("to "+ fExutoire.getName()).setSelected(true);
        // Non désélectionnable
        fQbC.getParameter("to "+ fExutoire.getName()).setActivable(false);
        fQrC = new InfiniteTcDischargeFlow(fReservoirC,"QrC","Q<sub>r</sub><sub>C</sub>","QrC",
                new ICible[]{fLoss,fExutoire} , ParamChoiceType.RADIO);
        fQrC.getParameter("to " + fLoss.getName()).setSelected(true);
        fQbC.setSelected(true);
        fQrC.setSelected(true);
        fConfigCInf = new InfiniteTcReservoirConfig(fReservoirC,fQbC,fQrC,false);
        fConfigCInf.addFlow(fQbC);
        fConfigCInf.addFlow(fQrC);
        fReservoirC.getConfigs().add(fConfigCInf);

        // configuration de reservoir Nash-Fall pour le réservoir C
        fConfigCNF = new NashFallReservoirConfig(fReservoirC);
        fQCSNashFall = new ClassicalDischargeFlow(fReservoirC, fExutoire, false,
                new NashFallLaw(),"QCS_NF","Q<sub>CS</sub>","QCS_NF",false);
        // ajout du flux Nash Fall C vers S (QcS)
        fQCSNashFall.setSelected(true);
        fQCSNashFall.setShowLabel(false);
        fConfigCNF.addFlow(fQCSNashFall);

        // Reservoir M

        fQMS = new ClassicalDischargeFlow(fReservoirM, fExutoire, false,
                new LoiLineaire(0.1,0),
                Messages.getString("QMS.name"), Messages.getString("QMS.htmlName"));
        new ParameterConstraint(fQMS.getDischargeLaw().getParameter("k"),
                fQEM.getDischargeLaw().getParameter("k"));
        fConfigMClassical = new ClassicalReservoirConfig(fReservoirM, false, true);
        fQMC = new ClassicalDischargeFlow(fReservoirM, fReservoirC, true, new LoiHauteurRelative(0),
                Messages.getString("QMC.name"), Messages.getString("QMC.htmlName"));

        // alpha starts deselected but stays user-activable.
        fQMC.getParameter(LoiHauteurRelative.ATTR_ALPHA).setSelected(false);
        fQMC.getParameter(LoiHauteurRelative.ATTR_ALPHA).setActivable(true);
        fConfigMClassical.addFlow(fQMS);
        fConfigMClassical.addFlow(fQMC);
        fReservoirM.getConfigs().add(fConfigMClassical);

        // QMC is available only when M and C agree on being bottomless and both classical
        // configurations are active.
        fQMC.getParentsHandler().addParents(() -> fConfigMClassical.getBottomless().isActive() == fConfigCClassical.getBottomless().isActive(),fConfigMClassical.getBottomless(),fConfigCClassical.getBottomless());
        fQMC.getParentsHandler().addParents(() -> fConfigCClassical.isActive() && fConfigMClassical.isActive(),fConfigCClassical,fConfigMClassical);

        fConfigMClassical.getH0().addValidator(new RangeValidator(0.0, true, null, false)
        {
            @Override public MessageList validate(Parameter pParameter)
            {
                MessageList res;
                if(!fConfigMClassical.getBottomless().isSelected())
                {
                    res = super.validate(pParameter);
                }
                else
                {
                    res = new MessageList();
                }

                return res;
            }
        });
        fConfigMClassical.getBottomless().addValidator(new DefaultParameterValidator(fConfigMClassical.getH0()));

        fQbM = new InfiniteTcDischargeFlow(fReservoirM,"QbM","Q<sub>b</sub><sub>M</sub>","QbM",new ICible[]{fExutoire} , ParamChoiceType.RADIO);
        fQbM.getParameter("to "+ fExutoire.getName()).setSelected(true);
        fQbM.getParameter("to "+ fExutoire.getName()).setActivable(false);
        fQrM = new InfiniteTcDischargeFlow(fReservoirM,"QrM","Q<sub>r</sub><sub>M</sub>","QrM",new ICible[]{fLoss,fExutoire} , ParamChoiceType.RADIO);
        fQrM.getParameter("to "+fLoss.getName()).setSelected(true);
        fQbM.setSelected(true);
        fQrM.setSelected(true);
        fConfigMInf = new InfiniteTcReservoirConfig(fReservoirM,fQbM,fQrM,false);
        fConfigMInf.addFlow(fQbM);
        fConfigMInf.addFlow(fQrM);
        fReservoirM.getConfigs().add(fConfigMInf);

        // configuration de reservoir Nash-Fall pour le réservoir M
        fConfigMNF = new NashFallReservoirConfig(fReservoirM);
        fQMSNashFall = new ClassicalDischargeFlow(fReservoirM, fExutoire, false,
                new NashFallLaw(),"QMS_NF","Q<sub>MS</sub>","QMS_NF");
        // ajout du flux Nash Fall M vers S (QMS)
        fQMSNashFall.setSelected(true);
        fQMSNashFall.setShowLabel(false);
        fConfigMNF.addFlow(fQMSNashFall);

        // Reservoir L

        fConfigLClassical = new ClassicalReservoirConfig(fReservoirL, false, false);
        fQLS = new ClassicalDischargeFlow(fReservoirL, fExutoire, false,
                new LoiLineaire(0.1,0),
                Messages.getString("QLS.name"), Messages.getString("QLS.htmlName"),null,false);
        fQLS.setSelected(true);
        // Contraintes entre kLS et kEL
        new ParameterConstraint(fQLS.getDischargeLaw().getParameter("k"),
                fQEL.getDischargeLaw().getParameter("k"));
        fConfigLClassical.addFlow(fQLS);
        fQLS.setSelected(true);
        fQLS.setShowLabel(false);
        fReservoirL.getConfigs().add(fConfigLClassical);
        fConfigLClassical.getH0().addValidator(new RangeValidator(0.0, true, null, false));
        fQbL = new InfiniteTcDischargeFlow(fReservoirL,"QbL","Q<sub>b</sub><sub>L</sub>","QbL",
                new ICible[]{fExutoire} , ParamChoiceType.RADIO);
        fQbL.getParameter("to "+ fExutoire.getName()).setSelected(true);
        fQbL.getParameter("to "+ fExutoire.getName()).setActivable(false);
        fQrL = new InfiniteTcDischargeFlow(fReservoirL,"QrL","Q<sub>r</sub><sub>L</sub>","QrL",
                new ICible[]{fLoss,fExutoire} , ParamChoiceType.RADIO);
        fQrL.getParameter("to " + fLoss.getName()).setSelected(true);
        fQbL.setSelected(true);
        fQrL.setSelected(true);
        fConfigLInf = new InfiniteTcReservoirConfig(fReservoirL,fQbL,fQrL,false);
        fConfigLInf.addFlow(fQbL);
        fConfigLInf.addFlow(fQrL);
        fReservoirL.getConfigs().add(fConfigLInf);

        // configuration de reservoir Nash-Fall pour le réservoir L
        fConfigLNF = new NashFallReservoirConfig(fReservoirL);
        fQLSNashFall = new ClassicalDischargeFlow(fReservoirL, fExutoire, false,
                new NashFallLaw(),"QLS_NF","Q<sub>LS</sub>","QLS_NF",false);
        // ajout du flux Nash Fall LS (remplace Qls)
        fQLSNashFall.setSelected(true);
        fQLSNashFall.setShowLabel(false);
        fConfigLNF.addFlow(fQLSNashFall);

        // s'il n'y a qu'une configuration de réservoir, celle-ci est sélectionnée
        for(Reservoir reservoir : getReservoirs())
        {
            // A reservoir that has a single configuration gets it selected automatically. None of
            // the reservoirs built above has exactly one, so this is a fallback.
            if(reservoir.getConfigs().size()==1) reservoir.getConfigs().get(0).setSelected(true);
        }

        // définition des listeners pour Qcs=Qms
        fCBottomlessListener = pObservable -> {
            // While QMC is selected, the bottomless flags of C and M mirror each other. Setting
            // one flag fires the other listener, but that listener writes an equal value, so the
            // exchange stops there.
            if(fQMC.isSelected())
                fConfigMClassical.getBottomless().selectedProperty().set(fConfigCClassical.getBottomless().isSelected());
        };

        fMBottomlessListener = pObservable -> {
            if(fQMC.isSelected())
                fConfigCClassical.getBottomless().selectedProperty().set(fConfigMClassical.getBottomless().isSelected());
        };
        // QMS est affiché, sauf si M est en configuration classique sans configuration active pour C : alors il est masqué

        fQMSListener = (pObservable, pOldValue, pNewValue) -> {
            // M classical without any active configuration for C means that S receives M's outflow
            // only through QMS. QMS is then forced on and its label hidden; otherwise its label is
            // shown.
            if(fConfigMClassical.isActive() && !(fConfigCInf.isActive()) && !(fConfigCClassical.isActive()))
            {
                fQMS.setSelected(true);
                fQMS.setShowLabel(false);
            }
            else
            {
                fQMS.setShowLabel(true);
            }

        };

        // The cross-reservoir listeners are kept as fields so that load() can detach them, which
        // keeps loaded values from being overwritten while they are applied one by one.
        addTransversalListeners();

        for(Reservoir r : getReservoirs())
        {
            // The classical and infinite configurations of a reservoir share h0: its value, min
            // and max are bound both ways. This assumes every reservoir has both configuration
            // types.
            r.getConfig(ReservoirConfigType.CLASSICAL).getH0().valueProperty().bindBidirectional(r.getConfig(ReservoirConfigType.INFINITE_TC).getH0().valueProperty());
            r.getConfig(ReservoirConfigType.CLASSICAL).getH0().minProperty().bindBidirectional(r.getConfig(ReservoirConfigType.INFINITE_TC).getH0().minProperty());
            r.getConfig(ReservoirConfigType.CLASSICAL).getH0().maxProperty().bindBidirectional(r.getConfig(ReservoirConfigType.INFINITE_TC).getH0().maxProperty());

        }

        // on construit le complément du label local du réservoir
        // la liste des flux de données qui s'y déversent et la liste de ceux qui en sortent
        for(Reservoir reservoir  : getReservoirs())
        {
            // This builds the label suffix, for example " (Rainfall, QES, QEM)", from the active
            // data inputs and the active outputs. The trailing ", " is dropped, and the suffix is
            // null when the list is empty.
            ChangeListener<Boolean> listenerFlows = (observable, oldValue, newValue) -> {
                StringBuilder cplt = new StringBuilder();
                for(IChild flow : reservoir.getInputFlows())
                {
                    if(!(flow instanceof DataFlow) || !flow.isActive()) continue;
                    cplt.append(((DataFlow) flow).getHtmlLabel()).append(", ");
                }
                for(Flow flow : reservoir.getOutputFlows())
                {
                    if(!flow.isActive()) continue;
                    cplt.append(flow.getHtmlLabel()).append(", ");
                }
                // si le réservoir est le réservoir E et si QhyEC est actif, on ajoute
                // qhyEC (car ce dernier est hors du réservoir E)
                if((reservoir == fReservoirE) && fQhyEC.isActive())cplt.append(fQhyEC.getHtmlLabel()).append(", ");
                String s;
                if(cplt.length()==0) s = null;
                else s = " ("+ cplt.substring(0, cplt.length() - 2)+")";
                reservoir.setHtmlLabelCplt(s);
            };

            // à chaque activation/désactivation d'un flux sortant, on appelle la méthode chargée de modifier
            // et mettre à jour le label complémentaire de Reservoir
            for(Flow flow : reservoir.getOutputFlows()) flow.activeProperty().addListener(listenerFlows);
            // This is added to every reservoir, although only E's label uses QhyEC. Its changes
            // simply trigger a recomputation for the others.
            fQhyEC.activeProperty().addListener(listenerFlows);

            for(IChild flow : reservoir.getInputFlows())
            {
                if(flow instanceof DataFlow)
                    flow.activeProperty().addListener(listenerFlows);
            }

            // This is called once to set the initial label before any change occurs. It passes
            // nulls because the listener ignores its arguments.
            listenerFlows.changed(null,null,null);
        }

        // Liste des éléments du modèle
        fElements = new ArrayList<>();

        fElements.add(fExutoire);
        fElements.add(fReservoirL);
        fElements.add(fReservoirE);
        fElements.add(fReservoirM);
        fElements.add(fReservoirC);
        fElements.add(fPiezo);

        fElements.add(fFluxPluies);
        fElements.add(fFluxET);
        fElements.add(fFluxQPumpL);
        fElements.add(fFluxQPumpC);
        fElements.add(fFluxQPumpM);
        fElements.add(fFluxQPumpS);

        fElements.add(fQloss);
        fElements.add(fQES);
        fElements.add(fQEL);
        fElements.add(fQE);
        fElements.add(fQEC);
        fElements.add(fQEM);
        fElements.add(fhyNode);
        fElements.add(fQhy);
        fElements.add(fQhyEC);
        fElements.add(fQhyES);

        fElements.add(fQrE);
        fElements.add(fQbE);
        fElements.add(fQESNashFall);

        fElements.add(fQCS);
        fElements.add(fQbC);
        fElements.add(fQrC);
        fElements.add(fQCSNashFall);

        fElements.add(fQMS);
        fElements.add(fQMC);
        fElements.add(fQbM);
        fElements.add(fQrM);
        fElements.add(fQMSNashFall);

        fElements.add(fQLS);
        fElements.add(fQbL);
        fElements.add(fQrL);
        fElements.add(fQLSNashFall);

        InvalidationListener eltInvalidationListener = pObservable -> fireChanged();
        for(IElement element : fElements)
        {
            // on n'inclut pas fQhyES (ni le listener, ni ses paramètres) :
            // ce flux n'appartient pas au réservoir E
            if(element != fQhyES)
            {
                element.addListener(eltInvalidationListener);
                for(Parameter parameter : element.getParameters())
                {

                    // Parameters whose attribute name starts with "to " are target selectors of
                    // discharge flows, such as "to S". Several flows can point to the same target,
                    // so these may legitimately appear more than once and are exempt from the
                    // duplicate check. Any other parameter met twice throws, because a shared
                    // instance would be colored, listed and calibrated twice.
                    if(!parameter.getAttrName().startsWith("to ")) // cas "to S" : si deux flux pointent vers S: dblon 
                    {
                        if (fParameters.contains(parameter))
                            throw new RuntimeException("Duplicate parameter " + parameter.getLabel());
                    }
                    fParameters.add(parameter);
                }
            }
        }

        // Configuration parameters are added without a duplicate check and also receive a listener
        // of their own, unlike element parameters.
        for(Reservoir reservoir : getReservoirs())
        {
            for(ReservoirConfig config : reservoir.getConfigs())
            {
                config.addListener(eltInvalidationListener);
                for(Parameter parameter : config.getParameters())
                {
                    parameter.addListener(eltInvalidationListener);
                    fParameters.add(parameter);
                }
            }
        }

        // Liste des paramètres actifs
        Color[] colors = ColorUtils.genHSB(fParameters.size());
        int i = 0;

        for(Parameter parameter : fParameters)
            parameter.setColor(colors[i++]);

        for(Parameter p : fParameters)
        {
            p.activeProperty().addListener((ChangeListener<Boolean>) (pObservable, pOldValue, pNewValue) -> {
                if (pNewValue)
                    fActiveParameters.add(p);
                else fActiveParameters.remove(p);
            });

            // The active and calibration lists are seeded with the current state after their
            // listeners are attached, so parameters that are already active or marked for
            // calibration are included.
            if (p.isActive())
                fActiveParameters.add(p);
        }
        // Liste des paramètres à calibrer
        for (Parameter p : fParameters)
        {
            p.calibrateProperty().addListener((ChangeListener<Boolean>) (pObservable, pOldValue, pNewValue) -> {
                if (pNewValue)
                    fCalibrateParameters.add(p);
                else fCalibrateParameters.remove(p);
            });
            if (p.needsCalibration())
                fCalibrateParameters.add(p);
        }
    }

    private void addTransversalListeners()
    {
        fConfigCClassical.getBottomless().selectedProperty().addListener(fCBottomlessListener);
        fConfigMClassical.getBottomless().selectedProperty().addListener(fMBottomlessListener);
        fConfigMClassical.activeProperty().addListener(fQMSListener);
        fConfigCInf.activeProperty().addListener(fQMSListener);
        fConfigCClassical.activeProperty().addListener(fQMSListener);
    }

    private void removeTransversalListeners()
    {
        fConfigCClassical.getBottomless().selectedProperty().removeListener(fCBottomlessListener);
        fConfigMClassical.getBottomless().selectedProperty().removeListener(fMBottomlessListener);
        fConfigMClassical.activeProperty().removeListener(fQMSListener);
        fConfigCInf.activeProperty().removeListener(fQMSListener);
        fConfigCClassical.activeProperty().removeListener(fQMSListener);
    }

    /**
     * This writes each element's properties under the "model." prefix. With pActiveOnly, elements
     * may skip inactive content.
     */
    public void save(Properties pProperties, boolean pActiveOnly)
    {
        for(IElement element : fElements)
        {
            element.save(pProperties, PREFIXE, pActiveOnly);
        }
    }

    /**
     * Chargement du modèle depuis les propriétés passées en argument.
     *
     * @param pProperties <code>Properties</code> contenant les couples
     *                    clefs-valeurs décrivant le modèle
     * @throws Exception         exception envoyée par l'appel load des éléments
     */
    public void load(Properties pProperties) throws Exception
    {
        // The listeners are detached during loading, so that elements restored in order do not
        // force bottomless or QMS values on each other; they are attached again afterwards. If an
        // element's load throws, they are not reattached.
        removeTransversalListeners();
        for(IElement element : fElements)
            element.load(pProperties, PREFIXE);
        addTransversalListeners();
    }

    /**
     * Only active elements are validated; inactive elements contribute no messages.
     */
    public MessageList validate()
    {
        final MessageList messages = new MessageList();
        for(IElement element : fElements)
        {
            if(element.isActive())
            {
                messages.addAll(element.validate());
            }
        }
        return messages;
    }

    public String detail(boolean pTous)
    {
        final StringBuilder sb = new StringBuilder(10000);
        for(IElement element : fElements)
        {
            if(pTous || element.isActive()) sb.append(element.detail()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Remise à zéro des résultats (efface les résultats précédents).
     */
    public void raz()
    {
        for(IElement elt : fElements)
            elt.raz();
        for(Reservoir reservoir : getReservoirs())
            for(ReservoirConfig config : reservoir.getConfigs())
                for(Parameter parameter : config.getParameters())
                    parameter.raz();
    }

    /**
     * This is true when C and M are set up symmetrically: both are active, both outflows to S are
     * active, E feeds both, and there is no pumping from C or M and no hysteresis flow.
     */
    public boolean isSymetric()
    {
        return  fReservoirC.isActive() && fReservoirM.isActive() && fQMS.isActive() && fQCS.isActive() 
                && fQEC.isActive() && fQEM.isActive() && !fFluxQPumpC.isActive() && !fFluxQPumpM.isActive() && !fQhy.isActive();
    }

    public ReadOnlyListProperty<Parameter> getCalibrateParameters()
    {
        return fCalibrateParameters.getReadOnlyProperty();
    }

    public ReadOnlyListProperty<Parameter> getActiveParameters()
    {
        return fActiveParameters.getReadOnlyProperty();
    }

    public ReadOnlyListProperty<Parameter> getParameters()
    {
        return fParameters.getReadOnlyProperty();
    }

    @Override public void addListener(InvalidationListener pListener)
    {
        fListeners.add(pListener);
    }

    @Override public void removeListener(InvalidationListener pListener)
    {
        fListeners.remove(pListener);
    }

    /**
     * Listeners are notified in the order they were added. Adding or removing a listener from
     * inside a callback throws ConcurrentModificationException.
     */
    private void fireChanged()
    {
        for(InvalidationListener listener : fListeners)
        {
            listener.invalidated(this);
        }
    }

    /**
     * This returns a new array on each call, always in the order E, C, M, L.
     */
    public Reservoir[] getReservoirs()
    {
        return (new Reservoir[]{fReservoirE, fReservoirC, fReservoirM, fReservoirL});
    }

    public ReadOnlyListProperty<Reservoir> getActiveReservoirList()
    {
        return fActiveReservoirList.getReadOnlyProperty();
    }

    public Reservoir getReservoirE()
    {
        return fReservoirE;
    }

    public Reservoir getReservoirM()
    {
        return fReservoirM;
    }

    public Reservoir getReservoirC()
    {
        return fReservoirC;
    }

    public Reservoir getReservoirL()
    {
        return fReservoirL;
    }

    public Exutoire getExutoire()
    {
        return fExutoire;
    }

    public DataFlow getFluxPluies()
    {
        return fFluxPluies;
    }

    public DataFlow getFluxET()
    {
        return fFluxET;
    }

    public DataFlow getFluxQPumpC()
    {
        return fFluxQPumpC;
    }

    public DataFlow getFluxQPumpL()
    {
        return fFluxQPumpL;
    }

    public DataFlow getFluxQPumpM()
    {
        return fFluxQPumpM;
    }

    public DataFlow getFluxQPumpS()
    {
        return fFluxQPumpS;
    }

    // Reservoir E
    public ClassicalDischargeFlow getQlossE()
    {
        return fQloss;
    }

    // Flux de E vers l'exutoire
    public ClassicalDischargeFlow getQES()
    {
        return fQES;
    }

    // Flux de E vers M
    public ClassicalDischargeFlow getQEM()
    {
        return fQEM;
    }

    // Flux de E vers le noeud ENode
    public ClassicalDischargeFlow getQE()
    {
        return fQE;
    }

    // Flux de E vers C
    public ClassicalDischargeFlow getQEC()
    {
        return fQEC;
    }

    // Flux de E vers L
    public ClassicalDischargeFlow getQEL()
    {
        return fQEL;
    }

    // Reservoir M

    // Flux de M vers l'exutoire
    public ClassicalDischargeFlow getQMS()
    {
        return fQMS;
    }

    // Flux de M vers C
    public ClassicalDischargeFlow getQMC()
    {
        return fQMC;
    }

    // Reservoir C

    // Flux de C vers l'exutoire
    public ClassicalDischargeFlow getQCS()
    {
        return fQCS;
    }

    // Reservoir L

    // Flux de L vers l'exutoire
    public ClassicalDischargeFlow getQLS()
    {
        return fQLS;
    }

    public ClassicalDischargeFlow getQhy()
    {
        return fQhy;
    }

    public ClassicalDischargeFlow getQhyEC()
    {
        return fQhyEC;
    }

    public ClassicalDischargeFlow getQhyES()
    {
        return fQhyES;
    }

    public Piezo getPiezo()
    {
        return fPiezo;
    }

    // Reservoir C

    // Flux de C vers l'exutoire dans le modèle Nash Fall
    public ClassicalDischargeFlow getQCSNashFall()
    {
        return fQCSNashFall;
    }

    // Reservoir L

    // Flux de L vers l'exutoire dans le modèle Nash Fall
    public ClassicalDischargeFlow getQLSNashFall()
    {
        return fQLSNashFall;
    }

    // Reservoir M

    // Flux de M vers l'exutoire dans le modèle Nash Fall
    public ClassicalDischargeFlow getQMSNashFall()
    {
        return fQMSNashFall;
    }

    // Reservoir E

    // Flux de E vers l'exutoire dans le modèle Nash Fall
    public ClassicalDischargeFlow getQESNashFall()
    {
        return fQESNashFall;
    }

    // Retourne le 'pompage' de E (vers C, M, L ou S)
    // dans la configuration infinie de E
    public InfiniteTcDischargeFlow getQbE()
    {
        return fQbE;
    }

    // Retourne le 'pompage' de E (vers loss, C ou S)
    // dans la configuration infinie de E
    public InfiniteTcDischargeFlow getQrE()
    {
        return fQrE;
    }

    // Retourne le 'pompage' de C vers S
    // dans la configuration infinie de C
    public InfiniteTcDischargeFlow getQbC()
    {
        return fQbC;
    }

    // Retourne le 'pompage' de C vers loss ou S
    // dans la configuration infinie de C
    public InfiniteTcDischargeFlow getQrC()
    {
        return fQrC;
    }

    // Retourne le 'pompage' de L vers S
    // dans la configuration infinie de L
    public InfiniteTcDischargeFlow getQbL()
    {
        return fQbL;
    }

    // Retourne le 'pompage' de L vers loss ou S
    // dans la configuration infinie de L
    public InfiniteTcDischargeFlow getQrL()
    {
        return fQrL;
    }

    // Retourne le 'pompage' de M vers S
    // dans la configuration infinie de M
    public InfiniteTcDischargeFlow getQbM()
    {
        return fQbM;
    }

    // Retourne le 'pompage' de M vers loss ou S
    // dans la configuration infinie de M
    public InfiniteTcDischargeFlow getQrM()
    {
        return fQrM;
    }

    /**
     * This is the external sink named "loss" that receives loss flows.
     */
    public Exterieur getLoss()
    {
        return fLoss;
    }

    public ReservoirConfig getConfigEClassical()
    {
        return fConfigEClassical;
    }

    public ReservoirConfig getConfigEInf()
    {
        return fConfigEInf;
    }

    public ReservoirConfig getConfigENF()
    {
        return fConfigENF;
    }

    public ReservoirConfig getConfigCInf()
    {
        return fConfigCInf;
    }

    public ReservoirConfig getConfigCNF()
    {
        return fConfigCNF;
    }

    public ReservoirConfig getConfigMClassical()
    {
        return fConfigMClassical;
    }

    public ReservoirConfig getConfigMInf()
    {
        return fConfigMInf;
    }

    public ReservoirConfig getConfigMNF()
    {
        return fConfigMNF;
    }

    public ReservoirConfig getConfigLClassical()
    {
        return fConfigLClassical;
    }

    public ReservoirConfig getConfigLInf()
    {
        return fConfigLInf;
    }

    public ReservoirConfig getConfigLNF()
    {
        return fConfigLNF;
    }

}
