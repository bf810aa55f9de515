/*
 * Drives the results area of the window: setConfig builds the observed and simulated Courbe
 * series, the warm-up, calibration and validation backgrounds, and the Swing graphs and tables. A
 * row of JavaFX tab buttons then puts one Swing component at a time into an embedded SwingNode.
 * Measured curves are reloaded from the input data whenever it changes. Simulated curves are
 * filled by the update methods after each run and emptied by clearQsim. Listeners on the run
 * stages, input data, unit base, model and flow activity keep backgrounds, labels and curve
 * visibility in step. JavaFX controls and the SwingNode are touched through Platform.runLater, and
 * Swing components and the Continue action through SwingUtilities.invokeLater.
 */
package fr.quanonor.karstmod.viewfx;

import fr.velvatec.graphique.Courbe;
import fr.velvatec.graphique.Histogramme;
import fr.velvatec.graphique.PolyLigne;
import fr.velvatec.graphique.PolyLigneCreneau;
import fr.velvatec.graphique.PositionBarreHistogramme;
import fr.velvatec.graphique.Surface;
import fr.velvatec.graphique.formatter.IFormatter;
import fr.velvatec.graphique.formatter.LabelFormatter;
import fr.velvatec.util.commun.ColorUtils;
import fr.velvatec.util.commun.Plage;
import fr.velvatec.util.commun.Vecteur;
import fr.velvatec.util.ihm.SharedFrame;
import fr.velvatec.util.ihm.Utils;
import fr.velvatec.util.ihm.customdialog.CustomDialog;
import fr.velvatec.util.ihm.customdialog.IntegerValidator;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.compute.ConfidenceInterval;
import fr.quanonor.karstmod.compute.ProbableDischarge;
import fr.quanonor.karstmod.ihm.Styles;
import fr.quanonor.karstmod.ihm.graphs.FondPlage;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueAutoCorr;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueBilanMasse;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueCumulsVolumes;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueDebitsClasses;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueObj1VsObj2;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueObjCalVsObjVal;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueParametres;
import fr.quanonor.karstmod.ihm.graphs.JGraphiquePluiesDebits;
import fr.quanonor.karstmod.ihm.graphs.JGraphiquePluiesDebitsInternes;
import fr.quanonor.karstmod.ihm.graphs.JGraphiquePluiesHauteurs;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueQSimMoinsQobs;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueQSimVsQobs;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueSSI;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueXCorr;
import fr.quanonor.karstmod.ihm.graphs.JTableauParametres;
import fr.quanonor.karstmod.ihm.graphs.JTableauWObj;
import fr.quanonor.karstmod.ihm.graphs.ssi.JTableauSSI;
import fr.quanonor.karstmod.modele.BaseUnit;
import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterSSI;
import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.modele.RunParameters;
import fr.quanonor.karstmod.modele.SensitivityIndexes;
import fr.quanonor.karstmod.modele.StageBounds;
import fr.quanonor.karstmod.modele.Unit;
import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.obj.WobjRunResults;
import fr.quanonor.karstmod.modele.observable.IChild;
import fr.quanonor.karstmod.modele.observable.ParentsHandler;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;
import fr.quanonor.karstmod.run.model.RunModel;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.embed.swing.SwingNode;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class ResultsPaneController {

	private static final String CALIBRATION	= Messages.getString("JResults.0"); //$NON-NLS-1$
	private static final String VALIDATION	= Messages.getString("JResults.1"); //$NON-NLS-1$
	private static final String CHAUFFE		= Messages.getString("JResults.2"); //$NON-NLS-1$
	
	private static final String DEBIT_CALCULE		= Messages.getString("JResults.3"); //$NON-NLS-1$
	private static final String DEBIT_OBSERVE		= Messages.getString("JResults.4"); //$NON-NLS-1$
	private static final String DEBIT_POMPE			= Messages.getString("pumpedDischarge.displayName"); //$NON-NLS-1$
	private static final String ET					= Messages.getString("JResults.6"); //$NON-NLS-1$
	private static final String ET_EFF				= Messages.getString("JResults.60"); //$NON-NLS-1$
	private static final String PLUIES				= Messages.getString("JResults.7"); //$NON-NLS-1$
	
	/**
	 * Curves read from the input data. loadData refills them, and clearQsim leaves them untouched.
	 */
	private List<Courbe> fMeasuredCourbes;
	/**
	 * Curves produced by a run. clearQsim empties every curve in this list, so a new simulated
	 * curve must be added here to be reset along with the others.
	 */
	private List<Courbe> fSimulatedCourbes;
	
	/**
	 * Rainfall, ET, observed discharge and simulated discharge each exist as separate Courbe
	 * instances, one per time graph (the Internes and H variants). Each instance is fed the same
	 * input or run vector.
	 */
	private Courbe fCourbeP;
	private Courbe fCourbePInternes;
	private Courbe fCourbeET;
	private Courbe fCourbeETInternes;
	private Courbe fCourbeQpumpC;
	private Courbe fCourbeQpumpM;
	private Courbe fCourbeQpumpL;
	private Courbe fCourbeQpumpS;
	private Courbe fCourbeQobs;
	private Courbe fCourbeQobsInterne;
	private Courbe fCourbeQsim;
	private Courbe fCourbeQsimInterne;
	private Courbe fCourbeETEff;	
	
	private Courbe fCourbeHP;
	private Courbe fCourbeHET;
	private Courbe fCourbeHQobs;
	private Courbe fCourbeHQsim;
	
	private Courbe fCourbeHauteurE;
	private Courbe fCourbeHauteurL;
	private Courbe fCourbeHauteurM;
	private Courbe fCourbeHauteurC;
	private Courbe fCourbeZobs;
	private Courbe fCourbeZsim;
	
	/**
	 * Shaded ranges shared by all the time and statistics graphs. stagesUpdated rebuilds their
	 * contents from the run parameters.
	 */
	private FondPlage fChauffe;
	private FondPlage fCalibration;
	private FondPlage fValidation;
	
	private Courbe fCourbeQEM;
	private Courbe fCourbeQEL;
	private Courbe fCourbeQE;
	private Courbe fCourbeQEC;	
	private Courbe fCourbeQES;
	private Courbe fCourbeQhyEC;
	private Courbe fCourbeQhyES;
	
	private Courbe fCourbeQMS;
	private Courbe fCourbeQMC;
	
	private Courbe fCourbeQCS;	
	private Courbe fCourbeQLS;
	
	private Courbe fCourbeQlossE;
	private Courbe fCourbeQlossL;
	private Courbe fCourbeQlossM;
	private Courbe fCourbeQlossC;
	
	private Courbe fCourbeQbL;
	private Courbe fCourbeQrL;
	
	private Courbe fCourbeQbM;
	private Courbe fCourbeQrM;
	
	private Courbe fCourbeQbC;
	private Courbe fCourbeQrC;
	
	private Courbe fCourbeQprob;
	private Courbe fCourbeQsimMin;
	private Courbe fCourbeQsimMax;
	
	/**
	 * Lower and upper bounds of the confidence interval. The upper one is drawn as a surface down
	 * to the lower one, and the two are shown and hidden as a pair.
	 */
	private Courbe fCourbeCIBas;
	private Courbe fCourbeCIHaut;
	
	private RunParameters fRunParameters;
	private JGraphiquePluiesDebits fGraphiquePluiesDebits;
	private JGraphiquePluiesHauteurs fGraphiquePluiesHauteurs;
	private JGraphiquePluiesDebitsInternes fGraphiquePluiesDebitsInternes;
	private JGraphiqueCumulsVolumes fGraphiqueCumulsVolumes;
	private JGraphiqueQSimVsQobs fGraphiqueQSimVsObs;
	private JGraphiqueBilanMasse fGraphiqueBilanMasse;
	private JGraphiqueParametres fGraphiqueParametres;
	private JTableauParametres fTableauParametres;
	private JTableauWObj fTableauWObj;
	private JTableauSSI fTableauSSI;
	
	private InputData fInputData;
	private Model fModel;
	
	private JGraphiqueObj1VsObj2 fGraphiqueObj1VsObj2;
	private JGraphiqueDebitsClasses fGraphiqueDebitsClassesCalibration;
	private JGraphiqueDebitsClasses fGraphiqueDebitsClassesValidation;
	private JGraphiqueXCorr fGraphiqueXCorrPluieDebitCalibration;
	private JGraphiqueXCorr fGraphiqueXCorrPluieDebitValidation;
	private JGraphiqueXCorr fGraphiqueXCorrDebitMesureDebitSimuleCalibration;
	private JGraphiqueXCorr fGraphiqueXCorrDebitMesureDebitSimuleValidation;
	
	private JGraphiqueAutoCorr fGraphiqueautocorrQCalibration;
	private JGraphiqueAutoCorr fGraphiqueAutocorrQValidation;
	
	private JGraphiqueQSimMoinsQobs fGraphiqueQSimMoinsQobs;
	private JGraphiqueObjCalVsObjVal fGraphiqueObjCalVsObjVal;
	
	private JGraphiqueSSI fGraphiqueSSI;
	/**
	 * Continue action of the sensitivity tab. It is enabled by majSSI and disabled by loadData and
	 * by any model change, so it is usable only while the shown indexes match the current model
	 * and data.
	 */
	private AbstractAction fActionContinueSSI;
	
	@FXML
	private VBox rootPane;
	@FXML
	private Button btOptParamSet;
	@FXML
	private Button btPAndDisch;
	@FXML
	private Button btPAndIntDisch;
	@FXML
	private Button btPAndIntLevel;
	@FXML
	private Button btCumVol;
	@FXML
	private Button btMassBal;
	@FXML
	private Button btQSvsQobs;
	@FXML
	private Button btQSminusQobs;
	@FXML
	private Button btProbPlot;
	@FXML
	private Button btCorrPQ;
	@FXML
	private Button btCorrQobsQS;
	@FXML
	private Button btAutoCorrQobsQS;
	@FXML
	private Button btWObsvsParam;
	@FXML
	private Button btObj1vsObj2;
	@FXML
	private Button btWobjCalvsVal;
	@FXML
	private Button btSSI;
	
	@FXML
	private SwingNode swingNode;
	
	/**
	 * Maps each tab to its button and Swing component. It is filled by setup inside setConfig, and
	 * selectTab and disableTab assume the tab they receive has been registered there.
	 */
	private Map<TabName, ResultTab> fButtonMap;
	/**
	 * Tab whose component is in the SwingNode, or null when none is shown. It is written on the
	 * JavaFX thread and read by repaintSelectedTab on the Swing thread.
	 */
	private TabName fSelectedTab;
	
	@FXML
	private void initialize() {
		swingNode.setOnMousePressed(evt -> {
			swingNode.requestFocus();
			if (swingNode.getContent() != null) {
				swingNode.getContent().requestFocus();
			}
		});
	}
	
	/**
	 * Registers a tab with no tooltip.
	 */
	private void setup(TabName pTabName, Button pButton, JComponent pComponent) {
		setup(pTabName, pButton, pComponent, null);
	}
	
	/**
	 * Records the tab in fButtonMap and makes its button exclusive. A press puts pComponent into
	 * the SwingNode, removes the selected style from every registered button, adds the style to
	 * this button, and records the tab as selected. Tabs registered after this one are also
	 * cleared, because the loop reads the map at press time.
	 */
	private void setup(TabName pTabName, Button pButton, JComponent pComponent, String pTooltipText) {
		if (pTooltipText != null) {
			Tooltip.install(pButton, new Tooltip(pTooltipText));
		}
		
		fButtonMap.put(pTabName, new ResultTab(pButton, pComponent));
		pButton.setOnAction(evt -> {
			swingNode.setContent(pComponent);
			for (ResultTab tab : fButtonMap.values()) {
				tab.getButton().getStyleClass().remove("tab-button-selected");
			}
			pButton.getStyleClass().add("tab-button-selected");
			fSelectedTab = pTabName;
		});
		
		// Keeps the tab buttons out of keyboard focus traversal, so that focus stays with the
		// embedded graph.
		pButton.setFocusTraversable(false);
	}
	
	/**
	 * Replays the button's own action handler on the JavaFX thread with a null event, which the
	 * handler ignores. Selecting a tab in code therefore behaves exactly like a click. The map
	 * lookup is not checked, so pTabName must already be registered.
	 */
	public void selectTab(TabName pTabName) {
		Platform.runLater(() -> fButtonMap.get(pTabName).getButton().getOnAction().handle(null));
	}
	
	/**
	 * Runs on the JavaFX thread. Besides enabling or disabling the button, it always drops the
	 * selected style. If the tab was the one shown, the SwingNode is emptied and no tab remains
	 * selected until another is chosen.
	 */
	public void disableTab(TabName pTabName, boolean pDisabled) {
		Platform.runLater(() -> {
			Button button = fButtonMap.get(pTabName).getButton();
			button.setDisable(pDisabled);
			button.getStyleClass().remove("tab-button-selected");
			if (fSelectedTab == pTabName) {
				fSelectedTab = null;
				swingNode.setContent(null);
			}
		});
	}
	
	/**
	 * May return null, for example right after the shown tab has been disabled.
	 */
	public TabName selectedTab() {
		return fSelectedTab;
	}
	
	/**
	 * Only re-enables the buttons. Selection, style and the shown component are left as they are.
	 */
	public void enableAllTabs() {
		Platform.runLater(() -> {
			for (ResultTab tab : fButtonMap.values()) {
				tab.getButton().setDisable(false);
			}
		});
	}
	
	/**
	 * Repaints on the Swing thread and reads the selected tab only there, so the component
	 * repainted is the one selected when the task runs. Nothing happens if no tab is shown.
	 */
	public void repaintSelectedTab() {
		SwingUtilities.invokeLater(() -> {
			if (fSelectedTab != null) {
				fButtonMap.get(fSelectedTab).getComponent().repaint();
			}
		});
	}
	
	/**
	 * Wires the controller to a configuration and builds the whole results view. Curves come
	 * first, then backgrounds, then graphs, because the graph constructors receive the curve and
	 * background objects. Labels are set after the graphs exist, because majOutputLabels also sets
	 * formatters on their axes.
	 */
	public void setConfig(KarstModConfig pConfig) {
		fRunParameters = pConfig.getRunParameters();
		// Any change to the calibration or validation stage lists, or to the warm-up start,
		// rebuilds the background ranges.
		fRunParameters.getCalibrationStages().addListener((ListChangeListener<StageBounds>) change -> stagesUpdated());
		fRunParameters.getValidationStages().addListener((ListChangeListener<StageBounds>) change -> stagesUpdated());
		fRunParameters.warmupBeginningProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> stagesUpdated());
		fModel = pConfig.getModel();
		fInputData = pConfig.getInputData();
		// A change of input data reloads the measured curves and resets every graph through
		// inputDataChanged.
		fInputData.addListener((ChangeListener) (observable, oldValue, newValue) -> inputDataChanged());
		
		createCourbes();
		createBackgrounds();
		createGraphiques();
		
		///////////////////////////////////////////
		// Tableau paramètres et fonctions objectifs //
		///////////////////////////////////////////
		
		fTableauParametres = new JTableauParametres();
		fTableauWObj = new JTableauWObj();
		
		// Parameter table and objective-function table side by side: both cells take weight 1.0 in
		// each direction, so they share the width equally and fill the height.
		JPanel paramPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.weighty = 1.0d;
		constraints.weightx = 1.0d;
		constraints.insets = new Insets(0,0,0,0);
		constraints.ipadx = 0;
		constraints.ipady = 0;
		paramPanel.add(fTableauParametres, constraints);
		constraints.gridx = 1;
		paramPanel.add(fTableauWObj, constraints);
		
		/////////////////
		// SSI //
		/////////////////
		
		fTableauSSI = new JTableauSSI();
		fGraphiqueSSI = new JGraphiqueSSI();
		
		// First labelling of the curves and time axes. The unit listener registered below repeats
		// it whenever the base unit changes.
		majOutputLabels();
		
		// The sample size n starts at 1000 and is remembered by this action between presses, so
		// the dialog proposes the last value entered.
		fActionContinueSSI = new AbstractAction("Continue") {
			
			private int n = 1000;
			
			@Override
			public void actionPerformed(java.awt.event.ActionEvent pE) {
				// A fresh SharedFrame serves as the dialog owner and is disposed once the modal
				// dialog returns.
				JFrame f = new SharedFrame();
				SwingUtilities.invokeLater(() -> {
					// The validator accepts integers from 1 to Integer.MAX_VALUE.
					CustomDialog<Integer> dialog = new CustomDialog<>(f, "N", "Input", new IntegerValidator(1, Integer.MAX_VALUE));
					dialog.setText(String.valueOf(n));
					dialog.pack();
					dialog.setLocationRelativeTo(fTableauSSI);
					dialog.setVisible(true);
					f.dispose();
					// getValidated is null when the dialog was not confirmed. Only a confirmed
					// value replaces n and resumes the previous sensitivity run on the JavaFX
					// thread.
					if (dialog.getValidated() != null) {
						n = dialog.getValidated();
						Platform.runLater(() -> {
							SSIDialog.getInstance().continuePrevious(n);
						});
					} else {
						dialog.dispose();
					}
				});
			}
		};
		JButton buttonContinueSSI = Utils.createButton(fActionContinueSSI);
		// Any model change disables Continue and explains why in the tooltip. The earlier
		// sensitivity results no longer belong to the model, and only a new majSSI enables the
		// action again.
		fModel.addListener(o -> SwingUtilities.invokeLater(() -> {
			fActionContinueSSI.setEnabled(false);
			buttonContinueSSI.setToolTipText("Model modified");
		}));
		fActionContinueSSI.setEnabled(false);
		
		// Sensitivity tab: table and Continue button on the left, graph on the right, with the
		// divider starting 350 pixels from the left edge.
		JSplitPane panelSSI = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		JPanel leftPanelSSI = new JPanel(new BorderLayout());
		leftPanelSSI.add(fTableauSSI, BorderLayout.CENTER);
		leftPanelSSI.add(Utils.createHorizontalBox(0, true, new Component[] { buttonContinueSSI }), BorderLayout.SOUTH);
		panelSSI.setDividerLocation(350);
		panelSSI.add(leftPanelSSI);
		panelSSI.add(fGraphiqueSSI);
		
		Unit.getInstance().baseProperty().addListener((ChangeListener<BaseUnit>) (observable, oldValue, newValue) -> majOutputLabels());
		
		// These calls come after the sensitivity table, graph and action are built, because
		// inputDataChanged reaches them through loadData. They fill the backgrounds and measured
		// curves, reset the graphs and apply the first visibility state.
		stagesUpdated();
		inputDataChanged();
		bindVisibility();
		
		// The map must exist before the setup calls below, which register each tab in it.
		fButtonMap = new HashMap<>();
		setup(TabName.OPTIMAL_PARAMETER_SET, btOptParamSet, paramPanel);
		setup(TabName.P_AND_DISCHARGE, btPAndDisch, fGraphiquePluiesDebits);
		setup(TabName.P_AND_INTERNAL_DISCHARGES, btPAndIntDisch, fGraphiquePluiesDebitsInternes);
		setup(TabName.P_AND_INTERNAL_WATER_LEVELS, btPAndIntLevel, fGraphiquePluiesHauteurs);
		setup(TabName.MASS_BALANCE, btMassBal, fGraphiqueBilanMasse);
		setup(TabName.CUMUL_VOLUMES, btCumVol, fGraphiqueCumulsVolumes);
		setup(TabName.QS_VS_QOBS, btQSvsQobs, fGraphiqueQSimVsObs);
		setup(TabName.QS_MINUS_QOBS, btQSminusQobs, fGraphiqueQSimMoinsQobs);
		
		// Formules
		Platform.runLater(() -> {
			// The button's plain text is replaced by an HTML box so that subscripts render. The
			// text colour is copied from the button so the box matches the other labels, and the
			// text is then blanked so the label does not appear twice.
			HtmlTextBox tb = new HtmlTextBox("Q<sub>S</sub> vs Q<sub>obs</sub>");
			tb.setTextColor(btQSvsQobs.getTextFill());
			tb.setTranslateY(0D);
			btQSvsQobs.setGraphic(tb);
			btQSvsQobs.setText("");
			tb = new HtmlTextBox("Q<sub>S</sub> - Q<sub>obs</sub>");
			tb.setTextColor(btQSminusQobs.getTextFill());
			tb.setTranslateY(0D);
			btQSminusQobs.setGraphic(tb);
			btQSminusQobs.setText("");
		});
		
		///////////////////
		// Statistiques simples. //
		///////////////////
		
		setup(TabName.PROBABILITY_PLOT, btProbPlot, createPlotPane(fGraphiqueDebitsClassesCalibration, fGraphiqueDebitsClassesValidation));
		setup(TabName.CORRELATION_P_Q, btCorrPQ, createPlotPane(fGraphiqueXCorrPluieDebitCalibration, fGraphiqueXCorrPluieDebitValidation));
		setup(TabName.CORRELATION_QOBS_QS, btCorrQobsQS, createPlotPane(fGraphiqueXCorrDebitMesureDebitSimuleCalibration, fGraphiqueXCorrDebitMesureDebitSimuleValidation));
		setup(TabName.AUTOCORRELATION_QOBS_QS, btAutoCorrQobsQS, createPlotPane(fGraphiqueautocorrQCalibration, fGraphiqueAutocorrQValidation));
		
		// Formules
		Platform.runLater(() -> {
			HtmlTextBox tb = new HtmlTextBox("Corr Q<sub>obs</sub>/Q<sub>S</sub>");
			tb.setTextColor(btCorrQobsQS.getTextFill());
			tb.setTranslateY(0D);
			btCorrQobsQS.setGraphic(tb);
			btCorrQobsQS.setText("");
			// &#38; renders as an ampersand inside the HTML box.
			tb = new HtmlTextBox("Autocorr Q<sub>obs</sub> &#38; Q<sub>S</sub>");
			tb.setTextColor(btAutoCorrQobsQS.getTextFill());
			tb.setTranslateY(0D);
			btAutoCorrQobsQS.setGraphic(tb);
			btAutoCorrQobsQS.setText("");
		});
		
		setup(TabName.WOBJ_VS_PARAMETERS, btWObsvsParam, fGraphiqueParametres);
		setup(TabName.OBJ1_VS_OBJ2, btObj1vsObj2, fGraphiqueObj1VsObj2);
		setup(TabName.WOBJ_CAL_VS_VAL, btWobjCalvsVal, fGraphiqueObjCalVsObjVal);
		setup(TabName.SSI, btSSI, panelSSI);
		
		// Queued on the JavaFX thread, so the rainfall and discharge tab becomes the shown tab
		// once the queued tasks above have run.
		selectTab(TabName.P_AND_DISCHARGE);
	}
	
	/**
	 * Lays the components out in one row with one column per component and a 5-pixel horizontal
	 * gap. For example, two graphs give a 1 by 2 grid, each cell half the width less the gap.
	 */
	private JComponent createPlotPane(JComponent... pComponents) {
		JPanel pplot = new JPanel(new GridLayout(1,pComponents.length, 5, 0));
		for (JComponent component : pComponents) {
			pplot.add(component);
		}
		return pplot;
	}
	
	/**
	 * Ties each curve's active state, and for piezometry its visibility, to the model elements it
	 * depends on, so that curves of switched-off parts of the model are dropped from the graphs.
	 */
	private void bindVisibility() {
		
		// Piézo
		ChangeListener<Boolean> piezoListener = (observable, oldValue, newValue) -> {
			fCourbeZobs.setVisible(newValue);
			fCourbeZobs.setVisibleInMenu(newValue);
			fCourbeZsim.setVisible(newValue);
			fCourbeZsim.setVisibleInMenu(newValue);
		};
		fModel.getPiezo().activeProperty().addListener(piezoListener);
		// Applies the current state once at once, because the listener only fires on later
		// changes.
		piezoListener.changed(null, null, fModel.getPiezo().isActive());
		
		// Débits
		bindVisibility(fCourbeQlossE, fModel.getQlossE(), fModel.getQrE().getParameterTo(fModel.getLoss()));
		bindVisibility(fCourbeQE, fModel.getQE());
		
		bindVisibility(fCourbeQEL, fModel.getQEL(), fModel.getQbE().getParameterTo(fModel.getReservoirL()));
		bindVisibility(fCourbeQEM, fModel.getQEM(), fModel.getQbE().getParameterTo(fModel.getReservoirM()));
		
		bindVisibility(fCourbeQEC, fModel.getQEC(), fModel.getQbE().getParameterTo(fModel.getReservoirC()), fModel.getQrE().getParameterTo(fModel.getReservoirC()));
		
		bindVisibility(fCourbeQhyEC, fModel.getQhyEC());
		bindVisibility(fCourbeQhyES, fModel.getQhyES());
		bindVisibility(fCourbeQES, fModel.getQES(), fModel.getQrE().getParameterTo(fModel.getExutoire()), fModel.getQbE().getParameterTo(fModel.getExutoire()));
		
		bindVisibility(fCourbeQMC, fModel.getQMC());
		// The outflow from M to the outlet goes through TcInfChild, whose active rule depends on
		// M's infinite-time-constant configuration.
		bindVisibility(fCourbeQMS, new TcInfChild(fModel.getReservoirM(), fModel.getQMS(), fModel.getQbM().getParameterTo(fModel.getExutoire()), fModel.getQrM().getParameterTo(fModel.getExutoire())));
		bindVisibility(fCourbeQlossM, fModel.getQrM().getParameterTo(fModel.getLoss()));
		bindVisibility(fCourbeQbM, fModel.getQbM().getParameterTo(fModel.getExutoire()));
		bindVisibility(fCourbeQrM, fModel.getQrM().getParameterTo(fModel.getExutoire()));
		
		bindVisibility(fCourbeQLS, new TcInfChild(fModel.getReservoirL(), fModel.getQLS(), fModel.getQbL().getParameterTo(fModel.getExutoire()), fModel.getQrL().getParameterTo(fModel.getExutoire())));
		bindVisibility(fCourbeQlossL, fModel.getQrL().getParameterTo(fModel.getLoss()));
		bindVisibility(fCourbeQbL, fModel.getQbL().getParameterTo(fModel.getExutoire()));
		bindVisibility(fCourbeQrL, fModel.getQrL().getParameterTo(fModel.getExutoire()));
		
		bindVisibility(fCourbeQCS, new TcInfChild(fModel.getReservoirC(), fModel.getQCS(), fModel.getQbC().getParameterTo(fModel.getExutoire()), fModel.getQrC().getParameterTo(fModel.getExutoire())));
		bindVisibility(fCourbeQlossC, fModel.getQrC().getParameterTo(fModel.getLoss()));
		bindVisibility(fCourbeQbC, fModel.getQbC().getParameterTo(fModel.getExutoire()));
		bindVisibility(fCourbeQrC, fModel.getQrC().getParameterTo(fModel.getExutoire()));
		
		// Hauteurs
		bindVisibility(fCourbeHauteurE, fModel.getReservoirE());
		bindVisibility(fCourbeHauteurL, fModel.getReservoirL());
		bindVisibility(fCourbeHauteurM, fModel.getReservoirM());
		bindVisibility(fCourbeHauteurC, fModel.getReservoirC());
		
		// Simulées
		bindVisibility(fCourbeZobs, fModel.getPiezo());
		bindVisibility(fCourbeZsim, fModel.getPiezo());
		bindVisibility(fCourbeQsim, fModel.getExutoire());
		bindVisibility(fCourbeHQsim, fModel.getExutoire());
		bindVisibility(fCourbeQsimInterne, fModel.getExutoire());
		
		// Mesurées
		bindVisibility(fCourbeP, fModel.getFluxPluies());
		bindVisibility(fCourbePInternes, fModel.getFluxPluies());
		bindVisibility(fCourbeET, fModel.getFluxET());
		bindVisibility(fCourbeETInternes, fModel.getFluxET());
		bindVisibility(fCourbeHET, fModel.getFluxET());
		bindVisibility(fCourbeQpumpL, fModel.getFluxQPumpL());
		bindVisibility(fCourbeQpumpM, fModel.getFluxQPumpM());
		bindVisibility(fCourbeQpumpC, fModel.getFluxQPumpC());
		bindVisibility(fCourbeQpumpS, fModel.getFluxQPumpS());
	}
	
	/**
	 * Computes the OR of isActive over pElements and sets the curve's active state from it, then
	 * repaints the shown tab. The listener ignores its arguments and re-reads every element, so
	 * any single change recomputes the whole OR. With no elements the curve becomes inactive.
	 */
	private void bindVisibility(Courbe pCourbe, IChild... pElements) {
		ChangeListener<Boolean> lis = (observable, oldValue, newValue) -> {
			boolean active = false;
			for (IChild e : pElements) {
				active |= e.isActive();
			}
			pCourbe.setActive(active);
			repaintSelectedTab();
		};
		
		for (IChild e : pElements) {
			// For a TcInfChild, this call registers the listener on the four properties its active
			// rule reads.
			e.activeProperty().addListener(lis);
		}
		// Initial evaluation, with null arguments because the listener does not use them.
		lis.changed(null, null, null);
	}
	
	/**
	 * Crée les différents graphiques.
	 */
	private void createGraphiques() {
		// Time graph of rainfall, ET, pumping, observed and simulated discharge, probable
		// discharge with its min and max, and the confidence interval, drawn over the three
		// background ranges.
		fGraphiquePluiesDebits = new JGraphiquePluiesDebits(fCourbeP, fCourbeET, fCourbeQpumpC, fCourbeQpumpM, fCourbeQpumpL, fCourbeQpumpS, fCourbeQobs, fChauffe, fCalibration, fValidation, fCourbeQsim, fCourbeQsimMin, fCourbeQsimMax, fCourbeQprob, fCourbeCIBas, fCourbeCIHaut);
		// When the graph is detached into a frame (a non-null event source, which is cast to
		// JFrame), the SwingNode is emptied. On the Swing thread the frame and then the drawing
		// get focus, and the previous content is put back into the node.
		fGraphiquePluiesDebits.addDetachListener(evt -> {
			if (evt.getSource() != null) {
				JComponent c = swingNode.getContent();
				swingNode.setContent(null);
				SwingUtilities.invokeLater(() -> {
					((JFrame) evt.getSource()).requestFocus();
					fGraphiquePluiesDebits.getDessin().requestFocus();
					swingNode.setContent(c);
				});
			}
		});
		
		fGraphiquePluiesHauteurs = new JGraphiquePluiesHauteurs(fCourbeHP, fCourbeHET, fChauffe, fCalibration, fValidation, fCourbeHauteurE, fCourbeHauteurL, fCourbeHauteurM, fCourbeHauteurC, fCourbeZobs, fCourbeZsim);
		
		fGraphiquePluiesDebitsInternes = new JGraphiquePluiesDebitsInternes(fCourbePInternes, fCourbeETInternes, fCourbeETEff, fCourbeQEL, fCourbeQEM, fCourbeQEC, fCourbeQE, fCourbeQES, fCourbeQhyEC, fCourbeQhyES, fCourbeQLS, fCourbeQMS, fCourbeQMC, fCourbeQCS, fCourbeQlossE, fCourbeQlossL, fCourbeQlossM, fCourbeQlossC, fCourbeQobsInterne, fCourbeQsimInterne, fChauffe, fCalibration, fValidation, fCourbeQbM, fCourbeQrM, fCourbeQbL, fCourbeQrL, fCourbeQbC, fCourbeQrC);
		// Each of the three time graphs is linked to the other two, so all three are linked
		// pairwise.
		fGraphiquePluiesDebits.linkWith(fGraphiquePluiesDebitsInternes, fGraphiquePluiesHauteurs);
		fGraphiquePluiesDebitsInternes.linkWith(fGraphiquePluiesDebits, fGraphiquePluiesHauteurs);
		fGraphiquePluiesHauteurs.linkWith(fGraphiquePluiesDebits, fGraphiquePluiesDebitsInternes);
		
		fGraphiqueCumulsVolumes = new JGraphiqueCumulsVolumes(fCourbeQobs, fCourbeQsim, fCalibration, fValidation);
		
		fGraphiqueQSimVsObs = new JGraphiqueQSimVsQobs(fCourbeQobs, fCourbeQsim, fCalibration, fValidation);
		fGraphiqueBilanMasse = new JGraphiqueBilanMasse(fCourbeP, fCourbeETEff, fCourbeQlossE, fCourbeQlossL, fCourbeQlossM, fCourbeQlossC, fCourbeQsim, fCourbeQpumpL, fCourbeQpumpM, fCourbeQpumpC, fCourbeQpumpS, fCalibration, fValidation, fCourbeHauteurE, fCourbeHauteurL, fCourbeHauteurM, fCourbeHauteurC);
		fGraphiqueParametres = new JGraphiqueParametres(fModel);
		fGraphiqueObj1VsObj2 = new JGraphiqueObj1VsObj2();
		fGraphiqueObjCalVsObjVal = new JGraphiqueObjCalVsObjVal();
		
		//////////////////////////////////////////
		// Statistiques simples.                //
		//////////////////////////////////////////
		
		fGraphiqueDebitsClassesCalibration = new JGraphiqueDebitsClasses(fCourbeQobs, fCourbeQsim, fCalibration, null);
		fGraphiqueDebitsClassesCalibration.setNom(Messages.getString("JResults.40") + " calibration"); //$NON-NLS-1$ //$NON-NLS-2$
		fGraphiqueDebitsClassesCalibration.getDessin().setTitle("Calibration");
		fGraphiqueDebitsClassesValidation = new JGraphiqueDebitsClasses(fCourbeQobs, fCourbeQsim, fValidation, null);
		fGraphiqueDebitsClassesValidation.setNom(Messages.getString("JResults.40") + " validation"); //$NON-NLS-1$ //$NON-NLS-2$
		fGraphiqueDebitsClassesValidation.getDessin().setTitle("Validation");
		
		fGraphiqueXCorrPluieDebitCalibration = new JGraphiqueXCorr(fCourbeP, fCourbeQobs, fCourbeQsim, fCalibration, "Calibration");
		fGraphiqueXCorrPluieDebitCalibration.setNom(Messages.getString("JResults.41") + " calibration"); //$NON-NLS-1$ //$NON-NLS-2$
		fGraphiqueXCorrPluieDebitCalibration.getDessin().setTitle("Calibration");
		fGraphiqueXCorrPluieDebitValidation = new JGraphiqueXCorr(fCourbeP, fCourbeQobs, fCourbeQsim, fValidation, "Validation");
		fGraphiqueXCorrPluieDebitValidation.setNom(Messages.getString("JResults.41") + " validation"); //$NON-NLS-1$ //$NON-NLS-2$
		fGraphiqueXCorrPluieDebitValidation.getDessin().setTitle("Validation");
		
		// The measured/simulated discharge correlation passes null where the rainfall correlation
		// passes the rainfall curve, with observed discharge in the first position instead.
		fGraphiqueXCorrDebitMesureDebitSimuleCalibration = new JGraphiqueXCorr(fCourbeQobs, null, fCourbeQsim, fCalibration, "Calibration");
		fGraphiqueXCorrDebitMesureDebitSimuleCalibration.setNom(fr.quanonor.karstmod.Utils.addHtmlTag(Messages.getString("JResults.43") + " calibration"));
		fGraphiqueXCorrDebitMesureDebitSimuleCalibration.getDessin().setTitle("Calibration");
		fGraphiqueXCorrDebitMesureDebitSimuleValidation = new JGraphiqueXCorr(fCourbeQobs, null, fCourbeQsim, fValidation, "Validation");
		fGraphiqueXCorrDebitMesureDebitSimuleValidation.setNom(fr.quanonor.karstmod.Utils.addHtmlTag(Messages.getString("JResults.43") + " validation"));
		fGraphiqueXCorrDebitMesureDebitSimuleValidation.getDessin().setTitle("Validation");
		
		fGraphiqueautocorrQCalibration = new JGraphiqueAutoCorr(new Courbe[] { fCourbeQobs, fCourbeQsim }, fCalibration, "Calibration");
		fGraphiqueautocorrQCalibration.setNom(fr.quanonor.karstmod.Utils.addHtmlTag(Messages.getString("JResults.48") + " calibration")); //$NON-NLS-1$ //$NON-NLS-2$
		fGraphiqueautocorrQCalibration.getDessin().setTitle("Calibration");
		fGraphiqueAutocorrQValidation = new JGraphiqueAutoCorr(new Courbe[] { fCourbeQobs, fCourbeQsim }, fValidation, "Validation");
		fGraphiqueAutocorrQValidation.setNom(fr.quanonor.karstmod.Utils.addHtmlTag(Messages.getString("JResults.48") + " validation")); //$NON-NLS-1$ //$NON-NLS-2$
		fGraphiqueAutocorrQValidation.getDessin().setTitle("Validation");
		 
		fGraphiqueQSimMoinsQobs = new JGraphiqueQSimMoinsQobs(fCourbeQobs, fCourbeQsim, fCalibration, fValidation);
		
		// The mass balance, cumulative volume and difference graphs are linked pairwise in the
		// same way as the three time graphs.
		fGraphiqueQSimMoinsQobs.linkWith(fGraphiqueBilanMasse, fGraphiqueCumulsVolumes);
		fGraphiqueCumulsVolumes.linkWith(fGraphiqueQSimMoinsQobs, fGraphiqueBilanMasse);
		fGraphiqueBilanMasse.linkWith(fGraphiqueQSimMoinsQobs, fGraphiqueCumulsVolumes);
	}
	
	/**
	 * Crée les couches de fond (chauffe, calibration, validation) des graphiques.
	 */
	private void createBackgrounds() {
		// The warm-up background is built without a range. stagesUpdated computes it from the
		// warm-up start and the stage ranges.
		fChauffe = new FondPlage(CHAUFFE);
		fChauffe.setColor(Styles.COULEUR_TRAIT_CHAUFFE);
		fChauffe.setStroke(new BasicStroke(1f));
		fChauffe.setFillColor(Styles.COULEUR_FOND_CHAUFFE);
		
		// The 0 to 100 range is only a starting value, replaced by the stage ranges as soon as
		// stagesUpdated runs.
		fCalibration = new FondPlage(CALIBRATION, 0d, 100d);
		fCalibration.setColor(Styles.COULEUR_TRAIT_CALIBRATION);
		fCalibration.setStroke(new BasicStroke(1f));
		fCalibration.setFillColor(Styles.COULEUR_FOND_CALIBRATION);
		
		fValidation = new FondPlage(VALIDATION, 0d, 100d);
		fValidation.setColor(Styles.COULEUR_TRAIT_VALIDATION);
		fValidation.setStroke(new BasicStroke(1f));
		fValidation.setFillColor(Styles.COULEUR_FOND_VALIDATION);
	}
	
	/**
	 * Crée les différentes courbes.
	 */
	private void createCourbes() {
		fMeasuredCourbes = new ArrayList<>();
		fSimulatedCourbes = new ArrayList<>();
		
		////////////////////////////////////////////////////////////////////
		// Courbe des pluies.                                             //
		////////////////////////////////////////////////////////////////////
		
		fCourbeP = new Courbe(PLUIES, 0d, 1d);
		// Rainfall is drawn as bars placed on the right. Most discharge and flux curves below use
		// the same placement in a stepped line, so a value spans its time step.
		fCourbeP.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE));
		fCourbeP.setCouleur(Styles.COULEURS_COURBE_PLUIES);
		fCourbeP.setValuesDirect(fInputData.getRainfallVector());
		fMeasuredCourbes.add(fCourbeP);
		
		fCourbePInternes = new Courbe(PLUIES, 0d, 1d);
		fCourbePInternes.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE));
		fCourbePInternes.setCouleur(Styles.COULEURS_COURBE_PLUIES);
		fCourbePInternes.setValuesDirect(fInputData.getRainfallVector());
		fMeasuredCourbes.add(fCourbePInternes);
		
		fCourbeHP = new Courbe(PLUIES, 0d, 1d);
		fCourbeHP.setTypeDessin(new Histogramme(PositionBarreHistogramme.DROITE));
		fCourbeHP.setCouleur(Styles.COULEURS_COURBE_PLUIES);
		fCourbeHP.setValuesDirect(fInputData.getRainfallVector());
		fMeasuredCourbes.add(fCourbeHP);
		
		////////////////////////////////////////////////////////////////////
		// ET.                                                            //
		////////////////////////////////////////////////////////////////////
		
		fCourbeET = new Courbe(ET, 0d, 1d);
		fCourbeET.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeET.setCouleur(Styles.COULEURS_COURBE_ET);
		fCourbeET.setValuesDirect(fInputData.getETVector());
		fMeasuredCourbes.add(fCourbeET);
		
		fCourbeETInternes = new Courbe(ET, 0d, 1d);
		fCourbeETInternes.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeETInternes.setCouleur(Styles.COULEURS_COURBE_ET);
		fCourbeETInternes.setValuesDirect(fInputData.getETVector());
		fMeasuredCourbes.add(fCourbeETInternes);
		
		// The copies used by the water-level graph (the H prefix) get no drawing type here, so
		// they keep the Courbe default.
		fCourbeHET = new Courbe(ET, 0d, 1d);
		fCourbeHET.setCouleur(Styles.COULEURS_COURBE_ET);
		fCourbeHET.setValuesDirect(fInputData.getETVector());
		fMeasuredCourbes.add(fCourbeHET);
		
		////////////////////////////////////////////////////////////////////
		// Pompage.                                                       //
		////////////////////////////////////////////////////////////////////
		
		fCourbeQpumpC = new Courbe(DEBIT_POMPE + " " + Messages.getString("C.name"), 0d, 1d);
		fCourbeQpumpC.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQpumpC.setCouleur(Styles.COULEURS_COURBE_QPUMPC);
		fCourbeQpumpC.setValuesDirect(fInputData.getQpumpCVector());
		fMeasuredCourbes.add(fCourbeQpumpC);
		
		fCourbeQpumpM = new Courbe(DEBIT_POMPE + " " + Messages.getString("M.name"), 0d, 1d);
		fCourbeQpumpM.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQpumpM.setCouleur(Styles.COULEURS_COURBE_QPUMPM);
		fCourbeQpumpM.setValuesDirect(fInputData.getQpumpMVector());
		fMeasuredCourbes.add(fCourbeQpumpM);
		
		fCourbeQpumpL = new Courbe(DEBIT_POMPE + " " + Messages.getString("L.name"), 0d, 1d);
		fCourbeQpumpL.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQpumpL.setCouleur(Styles.COULEURS_COURBE_QPUMPL);
		fCourbeQpumpL.setValuesDirect(fInputData.getQpumpLVector());
		fMeasuredCourbes.add(fCourbeQpumpL);
		
		fCourbeQpumpS = new Courbe(DEBIT_POMPE + " " + Messages.getString("S.name"), 0d, 1d);
		fCourbeQpumpS.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQpumpS.setCouleur(Styles.COULEURS_COURBE_QPUMPOUT);
		fCourbeQpumpS.setValuesDirect(fInputData.getQpumpSVector());
		fMeasuredCourbes.add(fCourbeQpumpS);
		
		////////////////////////////////////////////////////////////////////
		// Débits observés.                                               //
		////////////////////////////////////////////////////////////////////
		
		fCourbeQobs = new Courbe(DEBIT_OBSERVE, 0d, 1d);
		fCourbeQobs.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQobs.setCouleur(Styles.COULEURS_COURBE_QOBS);
		fCourbeQobs.setValuesDirect(fInputData.getQobsVector());
		fMeasuredCourbes.add(fCourbeQobs);
		
		fCourbeQobsInterne = new Courbe(DEBIT_OBSERVE, 0d, 1d);
		fCourbeQobsInterne.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQobsInterne.setCouleur(Styles.COULEURS_COURBE_QOBS);
		fCourbeQobsInterne.setValuesDirect(fInputData.getQobsVector());
		fMeasuredCourbes.add(fCourbeQobsInterne);
		
		fCourbeHQobs = new Courbe(DEBIT_OBSERVE, 0d, 1d);
		fCourbeHQobs.setCouleur(Styles.COULEURS_COURBE_QOBS);
		fCourbeHQobs.setValuesDirect(fInputData.getQobsVector());
		fMeasuredCourbes.add(fCourbeHQobs);
		
		// The observed piezometry curve gets no values here. loadData fills it, and setConfig
		// reaches loadData through inputDataChanged.
		fCourbeZobs = new Courbe("Observed piezometry " + Messages.getString("piezo.varName"), 0d, 1d);
		fCourbeZobs.setCouleur(Styles.COULEURS_COURBE_Z_OBS);
		fMeasuredCourbes.add(fCourbeZobs);
		
		////////////////////////////////////////////////////////////////////
		// Courbe des débits calculés.                                    //
		////////////////////////////////////////////////////////////////////
		
		fCourbeQsim = new Courbe(DEBIT_CALCULE, 0d, 1d);
		fCourbeQsim.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQsim.setCouleur(Styles.COULEURS_COURBE_QSIM);
		fSimulatedCourbes.add(fCourbeQsim);
		
		fCourbeETEff = new Courbe(ET_EFF, 0d, 1d);
		fCourbeETEff.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeETEff.setCouleur(Styles.COULEURS_COURBE_ET_EFF);
		fSimulatedCourbes.add(fCourbeETEff);
		
		fCourbeQsimInterne = new Courbe(DEBIT_CALCULE, 0d, 1d);
		fCourbeQsimInterne.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQsimInterne.setCouleur(Styles.COULEURS_COURBE_QSIM);
		fSimulatedCourbes.add(fCourbeQsimInterne);
		
		fCourbeHQsim = new Courbe(DEBIT_CALCULE, 0d, 1d);
		fCourbeHQsim.setCouleur(Styles.COULEURS_COURBE_QSIM);
		fSimulatedCourbes.add(fCourbeHQsim);
		
		////////////////////////////////////////////////////////////////////
		// Courbes des hauteurs.                                          //
		////////////////////////////////////////////////////////////////////
		
		fCourbeHauteurE = new Courbe(fr.quanonor.karstmod.Utils.addHtmlTag(Messages.getString("waterLevelIn") + " " + Messages.getString("E.htmlName")), 0d, 1d);
		fCourbeHauteurE.setCouleur(Styles.COULEURS_COURBE_HAUTEUR_E);
		fSimulatedCourbes.add(fCourbeHauteurE);
		
		fCourbeHauteurL = new Courbe(fr.quanonor.karstmod.Utils.addHtmlTag(Messages.getString("waterLevelIn") + " " + Messages.getString("L.htmlName")), 0d, 1d);
		fCourbeHauteurL.setCouleur(Styles.COULEURS_COURBE_HAUTEUR_L);
		fSimulatedCourbes.add(fCourbeHauteurL);
		
		fCourbeHauteurM = new Courbe(fr.quanonor.karstmod.Utils.addHtmlTag(Messages.getString("waterLevelIn") + " " + Messages.getString("M.htmlName")), 0d, 1d);
		fCourbeHauteurM.setCouleur(Styles.COULEURS_COURBE_HAUTEUR_M);
		fSimulatedCourbes.add(fCourbeHauteurM);
		
		fCourbeHauteurC = new Courbe(fr.quanonor.karstmod.Utils.addHtmlTag(Messages.getString("waterLevelIn") + " " + Messages.getString("C.htmlName")), 0d, 1d);
		fCourbeHauteurC.setCouleur(Styles.COULEURS_COURBE_HAUTEUR_C);
		fSimulatedCourbes.add(fCourbeHauteurC);
		
		fCourbeZsim = new Courbe(fr.quanonor.karstmod.Utils.addHtmlTag("Simulated piezometry " + Messages.getString("piezo.varName")), 0d, 1d);
		fCourbeZsim.setCouleur(Styles.COULEURS_COURBE_Z_SIM);
		fSimulatedCourbes.add(fCourbeZsim);
		
		////////////////////////////////////////////////////////////////////
		// Courbes des Q.                                                 //
		////////////////////////////////////////////////////////////////////
		
		fCourbeQEM = new Courbe(Messages.getHtmlString("QEM.htmlName"), 0d, 1d);
		fCourbeQEM.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQEM.setCouleur(Styles.COULEURS_COURBE_QLEM);
		fSimulatedCourbes.add(fCourbeQEM);
		
		fCourbeQEL = new Courbe(Messages.getHtmlString("QEL.htmlName"), 0d, 1d);
		fCourbeQEL.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQEL.setCouleur(Styles.COULEURS_COURBE_QLEL);
		fSimulatedCourbes.add(fCourbeQEL);
		
		fCourbeQE = new Courbe(Messages.getHtmlString("QE.htmlName"), 0d, 1d);
		fCourbeQE.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQE.setCouleur(Styles.COULEURS_COURBE_QLEC);
		fSimulatedCourbes.add(fCourbeQE);
		
		fCourbeQEC = new Courbe(Messages.getHtmlString("QEC.htmlName"), 0d, 1d);
		fCourbeQEC.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQEC.setCouleur(Styles.COULEURS_COURBE_QLEC);
		fSimulatedCourbes.add(fCourbeQEC);
		
		fCourbeQES = new Courbe(Messages.getHtmlString("QES.htmlName"), 0d, 1d);
		fCourbeQES.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQES.setCouleur(Styles.COULEURS_COURBE_QLES);
		fSimulatedCourbes.add(fCourbeQES);
		
		fCourbeQhyEC = new Courbe(Messages.getHtmlString("QhyEC.htmlName"), 0d, 1d);
		fCourbeQhyEC.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQhyEC.setCouleur(Styles.COULEURS_COURBE_QHYEC);
		fSimulatedCourbes.add(fCourbeQhyEC);
		
		fCourbeQhyES = new Courbe(Messages.getHtmlString("QhyES.htmlName"), 0d, 1d);
		fCourbeQhyES.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQhyES.setCouleur(Styles.COULEURS_COURBE_QHYES);
		fSimulatedCourbes.add(fCourbeQhyES);
		
		fCourbeQLS = new Courbe(Messages.getHtmlString("QLS.htmlName"), 0d, 1d);
		fCourbeQLS.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQLS.setCouleur(Styles.COULEURS_COURBE_QLCS);
		fSimulatedCourbes.add(fCourbeQLS);
		
		fCourbeQMS = new Courbe(Messages.getHtmlString("QMS.htmlName"), 0d, 1d);
		fCourbeQMS.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQMS.setCouleur(Styles.COULEURS_COURBE_QLMS);
		fSimulatedCourbes.add(fCourbeQMS);
		
		fCourbeQMC = new Courbe(Messages.getHtmlString("QMC.htmlName"), 0d, 1d);
		fCourbeQMC.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQMC.setCouleur(Styles.COULEURS_COURBE_QEMC);
		fSimulatedCourbes.add(fCourbeQMC);
		
		fCourbeQCS = new Courbe(Messages.getHtmlString("QCS.htmlName"), 0d, 1d);
		fCourbeQCS.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQCS.setCouleur(Styles.COULEURS_COURBE_QLCS);
		fSimulatedCourbes.add(fCourbeQCS);
		
		// Loss labels are HTML: the loss name with the reservoir's HTML label as subscript.
		fCourbeQlossE = new Courbe("<html>"+Messages.getString("Qloss.htmlName") + "<sub>" + fModel.getReservoirE().getHtmlLabel() + "</sub></html>", 0d, 1d);
		fCourbeQlossE.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQlossE.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQlossE);
		
		fCourbeQlossL = new Courbe("<html>"+Messages.getString("Qloss.htmlName") + "<sub>" + fModel.getReservoirL().getHtmlLabel() + "</sub></html>", 0d, 1d);
		fCourbeQlossL.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQlossL.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQlossL);
		
		// The label template has @@from and @@to placeholders, replaced with the HTML labels of
		// the source reservoir and of the outlet.
		fCourbeQbL = new Courbe("<html>"+Messages.getString("Qb.htmlName").replace("@@from", fModel.getReservoirL().getHtmlLabel()).replaceAll("@@to", fModel.getExutoire().getHtmlLabel())+"</html>", 0d, 1d);
		fCourbeQbL.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQbL.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQbL);
		
		fCourbeQrL = new Courbe("<html>"+Messages.getString("Qr.htmlName").replace("@@from", fModel.getReservoirL().getHtmlLabel()).replaceAll("@@to", fModel.getExutoire().getHtmlLabel())+"</html>", 0d, 1d);
		fCourbeQrL.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQrL.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQrL);
		
		
		
		fCourbeQlossM = new Courbe("<html>"+Messages.getString("Qloss.htmlName") + "<sub>" + fModel.getReservoirM().getHtmlLabel() + "</sub></html>", 0d, 1d);
		fCourbeQlossM.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQlossM.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQlossM);
		
		fCourbeQbM = new Courbe("<html>"+Messages.getString("Qb.htmlName").replace("@@from", fModel.getReservoirM().getHtmlLabel()).replaceAll("@@to", fModel.getExutoire().getHtmlLabel())+"</html>", 0d, 1d);
		fCourbeQbM.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQbM.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQbM);
		
		fCourbeQrM = new Courbe("<html>"+Messages.getString("Qr.htmlName").replace("@@from", fModel.getReservoirM().getHtmlLabel()).replaceAll("@@to", fModel.getExutoire().getHtmlLabel())+"</html>", 0d, 1d);
		fCourbeQrM.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQrM.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQrM);
		
		
		fCourbeQlossC = new Courbe("<html>"+Messages.getString("Qloss.htmlName") + "<sub>" + fModel.getReservoirC().getHtmlLabel() + "</sub></html>", 0d, 1d);
		fCourbeQlossC.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQlossC.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQlossC);
		
		fCourbeQbC = new Courbe("<html>"+Messages.getString("Qb.htmlName").replace("@@from", fModel.getReservoirC().getHtmlLabel()).replaceAll("@@to", fModel.getExutoire().getHtmlLabel())+"</html>", 0d, 1d);
		fCourbeQbC.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQbC.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQbC);
		
		fCourbeQrC = new Courbe("<html>"+Messages.getString("Qr.htmlName").replace("@@from", fModel.getReservoirC().getHtmlLabel()).replaceAll("@@to", fModel.getExutoire().getHtmlLabel())+"</html>", 0d, 1d);
		fCourbeQrC.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQrC.setCouleur(Styles.COULEURS_COURBE_QRE);
		fSimulatedCourbes.add(fCourbeQrC);
		
		// Qprob
		fCourbeQprob = new Courbe(Messages.getHtmlString("Qprob.htmlName"), 0d, 1d);
		fCourbeQprob.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQprob.setCouleur(Styles.COULEURS_COURBE_QPROB);
		fSimulatedCourbes.add(fCourbeQprob);
		
		// QsimMin
		fCourbeQsimMin = new Courbe(Messages.getString("JResults.36"), 0d, 1d);
		fCourbeQsimMin.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQsimMin.setCouleur(Styles.COULEURS_COURBE_QCALCMIN);
		// The dashed polyline set next is what the minimum discharge is drawn with. The maximum
		// below is built the same way.
		fCourbeQsimMin.setTypeDessin(new PolyLigne());
		fCourbeQsimMin.getTypeDessin().setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[]{4f, 2f}, 0f));
		fSimulatedCourbes.add(fCourbeQsimMin);
		
		// QsimMax
		fCourbeQsimMax = new Courbe(Messages.getString("JResults.37"), 0d, 1d);
		fCourbeQsimMax.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeQsimMax.setCouleur(Styles.COULEURS_COURBE_QCALCMAX);
		fCourbeQsimMax.setTypeDessin(new PolyLigne());
		fCourbeQsimMax.getTypeDessin().setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[]{4f, 2f}, 0f));
		fSimulatedCourbes.add(fCourbeQsimMax);
		
		// CI
		fCourbeCIBas = new Courbe(Messages.getString("JResults.44"), 0d, 1d);
		fCourbeCIBas.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeCIBas.setCouleur(Styles.COULEURS_COURBE_CI);
		fCourbeCIBas.setTypeDessin(new PolyLigne());
		fCourbeCIBas.getTypeDessin().setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[]{2f, 1f}, 0f));
		// The lower bound is kept out of the curve menu, so the interval appears as a single
		// entry, the upper bound.
		fCourbeCIBas.setVisibleInMenu(false);
		fSimulatedCourbes.add(fCourbeCIBas);
		
		// Showing or hiding the upper bound does the same to the lower bound, so the pair always
		// toggles together.
		fCourbeCIHaut = new Courbe(Messages.getString("JResults.44"), 0d, 1d) {
			
			@Override
			public void setVisible(boolean etat) {
				super.setVisible(etat);
				fCourbeCIBas.setVisible(etat);
			}
		};
		// Both bounds start inactive. majConfidenceInterval activates them on request, and update
		// deactivates them again.
		fCourbeCIBas.setActive(false);
		fCourbeCIHaut.setActive(false);
		fCourbeCIHaut.setTypeDessin(new PolyLigneCreneau(PositionBarreHistogramme.DROITE));
		fCourbeCIHaut.setCouleur(Styles.COULEURS_COURBE_CI);
		// The upper bound is drawn as a filled surface down to the lower bound curve, with a
		// dashed outline.
		fCourbeCIHaut.setTypeDessin(new Surface(fCourbeCIBas, Styles.COULEUR_FOND_COURBE_CI));
		fCourbeCIHaut.getTypeDessin().setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[]{2f, 1f}, 0f));
		fSimulatedCourbes.add(fCourbeCIHaut);
	}
	
	/**
	 * Reloads every measured curve from the current input and empties the sensitivity table and
	 * graph, which belong to the previous data, and disables their Continue.
	 */
	private void loadData() {
		// ET
		fCourbeHET.setValuesDirect(fInputData.getETVector());
		// Each series is reloaded into all of its per-graph copies.
		fCourbeETInternes.setValuesDirect(fInputData.getETVector());
		fCourbeET.setValuesDirect(fInputData.getETVector());
		
		// Pluies
		fCourbeHP.setValuesDirect(fInputData.getRainfallVector());
		fCourbePInternes.setValuesDirect(fInputData.getRainfallVector());
		fCourbeP.setValuesDirect(fInputData.getRainfallVector());
		
		// Pompage
		fCourbeQpumpC.setValuesDirect(fInputData.getQpumpCVector());
		fCourbeQpumpM.setValuesDirect(fInputData.getQpumpMVector());
		fCourbeQpumpL.setValuesDirect(fInputData.getQpumpLVector());
		fCourbeQpumpS.setValuesDirect(fInputData.getQpumpSVector());
		
		// Débits et hauteurs observés
		fCourbeQobs.setValuesDirect(fInputData.getQobsVector());
		fCourbeZobs.setValuesDirect(fInputData.getHPiezoVector());
		fCourbeQobsInterne.setValuesDirect(fInputData.getQobsVector());
		fCourbeHQobs.setValuesDirect(fInputData.getQobsVector());
		
		// Empty maps clear the sensitivity table and graph.
		fTableauSSI.setValues(new HashMap<>());
		fGraphiqueSSI.maj(new HashMap<>(), false);
		SwingUtilities.invokeLater(() -> fActionContinueSSI.setEnabled(false));
	}
	
	/**
	 * Hides only the embedded Swing area. The tab buttons stay visible.
	 */
	public void setTabPanelVisible(boolean pVisible) {
		swingNode.setVisible(pVisible);
	}
	
	/**
	 * Rebuilds the plain-text output labels from the localized names, with a height or discharge
	 * unit suffix. It also sets the date labels of the input data as the horizontal axis formatter
	 * of the six time-based graphs. It needs the curves and graphs to exist.
	 */
	private void majOutputLabels() {
		
		// Unit strings are read again on every call, so a change of base unit, which triggers this
		// method, is reflected in the labels.
		String heightUnit = " (" + Messages.getString("BaseUnite.1") + ")";
		String dischargeUnit = " (" + Messages.getString("BaseUnite.9") + ")";
		
		fCourbeP.setOutputLabel(Messages.getString("pluie.name") + heightUnit);
		fCourbePInternes.setOutputLabel(Messages.getString("pluie.name") + heightUnit);
		fCourbeHP.setOutputLabel(Messages.getString("pluie.name") + heightUnit);
		fCourbeET.setOutputLabel(Messages.getString("evapotranspiration.name") + heightUnit);
		fCourbeETInternes.setOutputLabel(Messages.getString("evapotranspiration.name") + heightUnit);
		fCourbeHET.setOutputLabel(Messages.getString("evapotranspiration.name") + heightUnit);
		fCourbeQpumpC.setOutputLabel(DEBIT_POMPE + " " + Messages.getString("C.name") + dischargeUnit);
		fCourbeQpumpM.setOutputLabel(DEBIT_POMPE + " " + Messages.getString("M.name") + dischargeUnit);
		fCourbeQpumpL.setOutputLabel(DEBIT_POMPE + " " + Messages.getString("L.name") + dischargeUnit);
		fCourbeQpumpS.setOutputLabel(DEBIT_POMPE + " " + Messages.getString("S.name") + dischargeUnit);
		fCourbeQobs.setOutputLabel(DEBIT_OBSERVE + dischargeUnit);
		
		fCourbeQobsInterne.setOutputLabel(DEBIT_OBSERVE + dischargeUnit);
		fCourbeHQobs.setOutputLabel(DEBIT_OBSERVE + dischargeUnit);
		fCourbeQsim.setOutputLabel(DEBIT_CALCULE + dischargeUnit);
		fCourbeETEff.setOutputLabel(ET_EFF + heightUnit);
		
		fCourbeQsimInterne.setOutputLabel(DEBIT_CALCULE + dischargeUnit);
		fCourbeHQsim.setOutputLabel(DEBIT_CALCULE + dischargeUnit);
		
		fCourbeHauteurE.setOutputLabel(Messages.getString("waterLevelIn") + " " + Messages.getString("E.name") + heightUnit);
		fCourbeHauteurL.setOutputLabel(Messages.getString("waterLevelIn") + " " + Messages.getString("L.name") + heightUnit);
		fCourbeHauteurM.setOutputLabel(Messages.getString("waterLevelIn") + " " + Messages.getString("M.name") + heightUnit);
		fCourbeHauteurC.setOutputLabel(Messages.getString("waterLevelIn") + " " + Messages.getString("C.name") + heightUnit);
		fCourbeZsim.setOutputLabel(Messages.getString("piezometryIn") + " " + Messages.getString("piezo.varName") + heightUnit);
		
		fCourbeQEM.setOutputLabel(Messages.getString("QEM.name") + dischargeUnit);
		fCourbeQEL.setOutputLabel(Messages.getString("QEL.name") + dischargeUnit);
		fCourbeQEC.setOutputLabel(Messages.getString("QEC.name") + dischargeUnit);
		fCourbeQE.setOutputLabel(Messages.getString("QE.name") + dischargeUnit);
		fCourbeQES.setOutputLabel(Messages.getString("QES.name") + dischargeUnit);
		fCourbeQhyEC.setOutputLabel(Messages.getString("QhyEC.name") + dischargeUnit);
		fCourbeQhyES.setOutputLabel(Messages.getString("QhyES.name") + dischargeUnit);
		fCourbeQLS.setOutputLabel(Messages.getString("QLS.name") + dischargeUnit);
		fCourbeQMS.setOutputLabel(Messages.getString("QMS.name") + dischargeUnit);
		fCourbeQMC.setOutputLabel(Messages.getString("QMC.name") + dischargeUnit);
		fCourbeQCS.setOutputLabel(Messages.getString("QCS.name") + dischargeUnit);
		
		// Loss labels take the reservoir's plain name, while the curve names built earlier use its
		// HTML label.
		fCourbeQlossE.setOutputLabel(Messages.getString("Qloss.name") + fModel.getReservoirE().getName() + dischargeUnit);
		fCourbeQlossL.setOutputLabel(Messages.getString("Qloss.name") + fModel.getReservoirL().getName() + dischargeUnit);
		fCourbeQlossM.setOutputLabel(Messages.getString("Qloss.name") + fModel.getReservoirM().getName() + dischargeUnit);
		fCourbeQlossC.setOutputLabel(Messages.getString("Qloss.name") + fModel.getReservoirC().getName() + dischargeUnit);
		
		fCourbeQprob.setOutputLabel(Messages.getString("Qprob.name") + dischargeUnit);
		
		// One formatter instance is shared by the six time graphs. The statistics graphs keep
		// their own axes.
		IFormatter formatter = new LabelFormatter(fInputData.getDateLabels());
		fGraphiquePluiesDebits.getRepere(0).getAxeH().getGraduation().setFormatter(formatter);
		fGraphiquePluiesDebitsInternes.getRepere(0).getAxeH().getGraduation().setFormatter(formatter);
		fGraphiquePluiesHauteurs.getRepere(0).getAxeH().getGraduation().setFormatter(formatter);
		fGraphiqueCumulsVolumes.getRepere(0).getAxeH().getGraduation().setFormatter(formatter);
		fGraphiqueBilanMasse.getRepere(0).getAxeH().getGraduation().setFormatter(formatter);
		fGraphiqueQSimMoinsQobs.getRepere(0).getAxeH().getGraduation().setFormatter(formatter);
	}
	
	////////////////////////////////
	// GETTERS                    //
	////////////////////////////////
	
	public JGraphiquePluiesDebits getGraphiquePluiesDebits() {
		return fGraphiquePluiesDebits;
	}
	
	public JGraphiquePluiesHauteurs getGraphiquePluiesHauteurs() {
		return fGraphiquePluiesHauteurs;
	}
	
	public JGraphiquePluiesDebitsInternes getGraphiquePluiesDebitsInternes() {
		return fGraphiquePluiesDebitsInternes;
	}
	
	public JGraphiqueParametres getGraphiqueParametres() {
		return fGraphiqueParametres;
	}
	
	/**
	 * Appelée lorsque les plages de chauffe, calibration ou validation changent.
	 */
	private void stagesUpdated() {
		// Copies of the old backgrounds are kept so that the tab is repainted only when a range
		// actually changed.
		FondPlage oldChauffe = fChauffe.clone();
		FondPlage oldCalibration = fCalibration.clone();
		FondPlage oldValidation = fValidation.clone();
		
		fChauffe.getPlages().clear();
		fCalibration.getPlages().clear();
		fValidation.getPlages().clear();
		updateStages(fCalibration, fRunParameters.getCalibrationStages());
		updateStages(fValidation, fRunParameters.getValidationStages());
		
		// The warm-up range runs from the warm-up start to one step before the earlier of the
		// calibration and validation starts. If those starts are 100 and 400 and the warm-up
		// begins at 0, the range is 0 to 99.
		Plage chauffe = new Plage(fRunParameters.getWarmupBeginning(), Math.min(fCalibration.getMin(), fValidation.getMin()) - 1);
		// The warm-up list was emptied above, so the new range is added here.
		if (fChauffe.getPlages().size() != 1 || !fChauffe.getPlages().get(0).equals(chauffe)) {
			fChauffe.getPlages().add(chauffe);
		}
		
		// No repaint while the run parameters are invalid, even if the ranges changed.
		if (fRunParameters.isValid()) {
			if (!oldChauffe.equals(fChauffe) || !oldCalibration.equals(fCalibration) || !oldValidation.equals(fValidation)) {
				repaintSelectedTab();
			}
		}
	}
	
	/**
	 * Replaces the background's ranges with one range per stage, from its start to its end, sorted
	 * by the Plage ordering. Null or empty stages leave the background with no range.
	 */
	private static void updateStages(FondPlage pFondPlage, List<StageBounds> pStages) {
		List<Plage> plages = pFondPlage.getPlages();
		plages.clear();
		if (pStages != null && !pStages.isEmpty()) {
			for (StageBounds stageBounds : pStages) {
				plages.add(new Plage(stageBounds.getDebut(), stageBounds.getFin()));
			}
		}
		Collections.sort(plages);
	}
	
	/**
	 * Validation of the run parameters comes first, so the stage ranges the graphs read are in a
	 * consistent state.
	 */
	private void inputDataChanged() {
		fRunParameters.validate();
		
		loadData();
		// Old simulated curves, and the parameter graph, no longer match the new data, so all of
		// them are cleared.
		clearQsim(true);
		majOutputLabels();
		// Only the graphs built from measured series are recomputed here. The rest wait for the
		// next run.
		fGraphiqueCumulsVolumes.maj();
		fGraphiqueQSimVsObs.maj();
		fGraphiqueQSimMoinsQobs.maj();
		fGraphiqueBilanMasse.maj(fModel.getExutoire().getRa(), fInputData.getIOShift());
		fGraphiqueDebitsClassesCalibration.maj();
		fGraphiqueDebitsClassesValidation.maj();
		fGraphiqueXCorrPluieDebitCalibration.maj();
		fGraphiqueXCorrPluieDebitValidation.maj();
		
		// The zoom is reset to 1 on each axis so the graphs show the new data in full.
		fGraphiqueCumulsVolumes.setZoom(1d, 1d);
		fGraphiqueQSimVsObs.setZoom(1d, 1d);
		fGraphiqueQSimMoinsQobs.setZoom(1d, 1d);
		fGraphiqueBilanMasse.setZoom(1d, 1d);
		fGraphiqueDebitsClassesCalibration.setZoom(1d, 1d);
		fGraphiqueDebitsClassesValidation.setZoom(1d, 1d);
		fGraphiqueXCorrPluieDebitCalibration.setZoom(1d, 1d);
		fGraphiqueXCorrPluieDebitValidation.setZoom(1d, 1d);
		
		// The time graphs are fitted to their data before their zoom is reset.
		fGraphiquePluiesDebits.ajuster();
		fGraphiquePluiesHauteurs.ajuster();
		fGraphiquePluiesDebitsInternes.ajuster();
		fGraphiquePluiesDebits.setZoom(1d, 1d);
		fGraphiquePluiesHauteurs.setZoom(1d, 1d);
		fGraphiquePluiesDebitsInternes.setZoom(1d, 1d);
		
		repaintSelectedTab();
	}
	
	/**
	 * Empties every simulated curve and each result graph that depends on a run. The parameter
	 * graph is cleared only when pClearGraphiqueParameters is true, so callers can keep the
	 * parameter samples gathered so far. Measured curves are kept.
	 */
	public void clearQsim(boolean pClearGraphiqueParameters) {
		for (Courbe c : fSimulatedCourbes) {
			c.clear();
		}
		fGraphiqueBilanMasse.clear();
		fGraphiqueCumulsVolumes.clear();
		fGraphiqueDebitsClassesCalibration.clear();
		fGraphiqueDebitsClassesValidation.clear();
		fGraphiqueObj1VsObj2.clear();
		fGraphiqueObjCalVsObjVal.clear();
		fGraphiqueXCorrDebitMesureDebitSimuleCalibration.clear();
		fGraphiqueXCorrDebitMesureDebitSimuleValidation.clear();
		fGraphiqueXCorrPluieDebitCalibration.clear();
		fGraphiqueXCorrPluieDebitValidation.clear();
		fGraphiqueautocorrQCalibration.clear();
		fGraphiqueAutocorrQValidation.clear();
		if (pClearGraphiqueParameters) {
			fGraphiqueParametres.clear();
		}
	}
	
	/**
	 * Runs the common update first, which also clears and deactivates the confidence interval. It
	 * then fills the probable, minimum and maximum discharges, or clears all three when
	 * pProbableDischarge is null, and feeds the objective graphs with pResults.
	 */
	public void update(ProbableDischarge pProbableDischarge, WobjRunResults pResults, List<Parameter> pParameters, RunModel pRunModel) {
		update(pParameters, pResults, pRunModel);
		
		// Probable discharges.
		if (pProbableDischarge != null) {
			majVec(fCourbeQprob, pProbableDischarge.values());
			majVec(fCourbeQsimMin, pProbableDischarge.getMinValues());
			majVec(fCourbeQsimMax, pProbableDischarge.getMaxValues());
		} else {
			fCourbeQprob.clear();
			fCourbeQsimMin.clear();
			fCourbeQsimMax.clear();
		}
		
		// Graphiques
		fGraphiqueObj1VsObj2.maj(pResults);
		fGraphiqueObjCalVsObjVal.maj(pResults);
	}
	
	/**
	 * Maj affichage des paramètres, des fonctions objectifs et des courbes simulées.
	 */
	public void update(List<Parameter> pParameters, WobjRunResults pResults, RunModel pRunModel) {
		
		// pParameters and pResults go to the tables, while pRunModel supplies every simulated
		// series.
		fTableauParametres.setParametres(pParameters);
		fTableauWObj.setResults(pResults);
		
		// Vecteurs
		Vecteur vETEff = majVec(fCourbeETEff, pRunModel.getETEffValues());
		Vecteur vQlossE = majVec(fCourbeQlossE, pRunModel.getQlossEValues());
		
		Vecteur vQlossL = majVec(fCourbeQlossL, pRunModel.getQlossLValues());
		Vecteur vQbL = majVec(fCourbeQbL, pRunModel.getQbLValues());
		Vecteur vQrL = majVec(fCourbeQrL, pRunModel.getQrLValues());
		
		Vecteur vQlossM = majVec(fCourbeQlossM, pRunModel.getQlossMValues());
		Vecteur vQbM = majVec(fCourbeQbM, pRunModel.getQbMValues());
		Vecteur vQrM = majVec(fCourbeQrM, pRunModel.getQrMValues());
		
		Vecteur vQlossC = majVec(fCourbeQlossC, pRunModel.getQlossCValues());
		Vecteur vQbC = majVec(fCourbeQbC, pRunModel.getQbCValues());
		Vecteur vQrC = majVec(fCourbeQrC, pRunModel.getQrCValues());
		
		
		Vecteur vQE = majVec(fCourbeQE, pRunModel.getQEValues());
		Vecteur vQEL = majVec(fCourbeQEL, pRunModel.getQELValues());
		Vecteur vQEM = majVec(fCourbeQEM, pRunModel.getQEMValues());
		Vecteur vQEC = majVec(fCourbeQEC, pRunModel.getQECValues());
		Vecteur vQES = majVec(fCourbeQES, pRunModel.getQESValues());
		Vecteur vQhyEC = majVec(fCourbeQhyEC, pRunModel.getQhyECValues());
		Vecteur vQhyES = majVec(fCourbeQhyES, pRunModel.getQhyESValues());
		
		Vecteur vQMC = majVec(fCourbeQMC, pRunModel.getQMCValues());
		Vecteur vQMS = majVec(fCourbeQMS, pRunModel.getQMSValues());
		
		Vecteur vQCS = majVec(fCourbeQCS, pRunModel.getQCSValues());
		Vecteur vQLS = majVec(fCourbeQLS, pRunModel.getQLSValues());
		
		// The simulated outlet discharge is loaded once into the main curve, and its vector is
		// then shared by the three discharge copies.
		Vecteur vQS = majVec(fCourbeQsim, pRunModel.getQSValues());
		Vecteur vE = majVec(fCourbeHauteurE, pRunModel.getEValues());
		Vecteur vL = majVec(fCourbeHauteurL, pRunModel.getLValues());
		Vecteur vM = majVec(fCourbeHauteurM, pRunModel.getMValues());
		Vecteur vC = majVec(fCourbeHauteurC, pRunModel.getCValues());
		Vecteur vZ = majVec(fCourbeZsim, pRunModel.getZValues());
		
		fCourbeQlossE.setValues(vQlossE);
		
		fCourbeQlossL.setValues(vQlossL);
		fCourbeQbL.setValues(vQbL);
		fCourbeQrL.setValues(vQrL);
		
		fCourbeQlossM.setValues(vQlossM);
		fCourbeQbM.setValues(vQbM);
		fCourbeQrM.setValues(vQrM);
		
		fCourbeQlossC.setValues(vQlossC);
		fCourbeQbC.setValues(vQbC);
		fCourbeQrC.setValues(vQrC);
		
		fCourbeQEL.setValues(vQEL);
		fCourbeQEM.setValues(vQEM);
		fCourbeQEC.setValues(vQEC);
		fCourbeQE.setValues(vQE);
		fCourbeQhyEC.setValues(vQhyEC);
		fCourbeQES.setValues(vQES);
		fCourbeQhyES.setValues(vQhyES);
		
		fCourbeQMC.setValues(vQMC);
		fCourbeQLS.setValues(vQLS);
		
		fCourbeQMS.setValues(vQMS);
		fCourbeQCS.setValues(vQCS);
		
		fCourbeHauteurE.setValues(vE);
		fCourbeHauteurL.setValues(vL);
		fCourbeHauteurM.setValues(vM);
		fCourbeHauteurC.setValues(vC);
		fCourbeZsim.setValues(vZ);
		
		fCourbeQsim.setValues(vQS);
		fCourbeHQsim.setValues(vQS);
		fCourbeQsimInterne.setValues(vQS);
		fCourbeETEff.setValues(vETEff);
		
		// Vectors are loaded before the period fit and the graph refreshes below, because those
		// read the curves.
		fitToPeriod();
		
		// Graphique
		fCourbeCIBas.clear();
		fCourbeCIHaut.clear();
		fGraphiqueBilanMasse.maj(fModel.getExutoire().getRa(), fInputData.getIOShift());
		fGraphiqueCumulsVolumes.maj();
		fGraphiqueDebitsClassesCalibration.maj();
		fGraphiqueDebitsClassesValidation.maj();
		fGraphiqueQSimVsObs.maj();
		fGraphiqueQSimMoinsQobs.maj();
		fGraphiqueXCorrPluieDebitCalibration.maj();
		fGraphiqueXCorrPluieDebitValidation.maj();
		fGraphiqueXCorrDebitMesureDebitSimuleCalibration.maj();
		fGraphiqueXCorrDebitMesureDebitSimuleValidation.maj();
		fGraphiqueautocorrQCalibration.maj();
		fGraphiqueAutocorrQValidation.maj();
		
		// The vertical scale of each time graph is refitted to the new values, with the horizontal
		// range from fitToPeriod left unchanged.
		fGraphiquePluiesHauteurs.ajusterY(0);
		fGraphiquePluiesDebits.ajusterY(0);
		fGraphiquePluiesDebitsInternes.ajusterY(0);
		// Assumes a tab is shown. After a disableTab that emptied the node, getContent returns
		// null.
		swingNode.getContent().repaint();
		fCourbeCIBas.setActive(false);
		fCourbeCIHaut.setActive(false);
	}
	
	/**
	 * Remplace les valeurs de la courbe par celles fournies.
	 * @param pCourbe la courbe.
	 * @param pValues les valeurs.
	 * @return le vecteur de la courbe, ou null si pValues est null.
	 */
	private Vecteur majVec(Courbe pCourbe, double[] pValues) {
		// Replaces the content of the curve's own Vecteur instead of creating one. For example,
		// the values {1.5, 2.0} leave the curve holding exactly those two points, whatever it held
		// before. A null array leaves the curve untouched.
		if (pValues != null) {
			Vecteur v = pCourbe.getValues();
			v.clear();
			v.ajouter(pValues);
			return v;
		}
		return null;
	}
	
	/**
	 * Active ou désactive les onglets selon le mode courant.
	 * @param pMode le mode.
	 */
	public void majTabs(ModeKarstMod pMode) {
		// Read before any disableTab is queued, so it is the tab that was shown when majTabs was
		// called, whichever thread runs first.
		TabName shownTab = selectedTab();
		// Every tab is re-enabled first, then only the tabs of the current mode are disabled.
		// runLater tasks run in submission order, so the disables always win.
		enableAllTabs();
		
		switch (pMode) {
			case CALIBRATION:
				// Obj1 vs Obj2
				boolean disabled = fGraphiqueObj1VsObj2.getRepere(0).getSeries().get(0).size() <= 0;
				disableTab(TabName.OBJ1_VS_OBJ2, disabled);
				// The fallback selectTab is queued after the disable, so the disable clears the
				// node first and the fallback then fills it.
				if (disabled && shownTab == TabName.OBJ1_VS_OBJ2) {
					selectTab(TabName.P_AND_DISCHARGE);
				}
				
				Platform.runLater(() -> {
					// The optimal-parameter tab's caption depends on the mode, and the run branch
					// below sets the other caption.
					btOptParamSet.setText(Messages.getString("JResults.29"));
				});
				break;
			case RUN:
				// Paramètres
				disableTab(TabName.OPTIMAL_PARAMETER_SET, true);
				if (shownTab == TabName.OPTIMAL_PARAMETER_SET) {
					selectTab(TabName.P_AND_DISCHARGE);
				}
				
				disableTab(TabName.WOBJ_VS_PARAMETERS, true);
				if (shownTab == TabName.WOBJ_VS_PARAMETERS) {
					selectTab(TabName.P_AND_DISCHARGE);
				}
				
				// Obj1 vs Obj2
				disableTab(TabName.OBJ1_VS_OBJ2, true);
				if (shownTab == TabName.OBJ1_VS_OBJ2) {
					selectTab(TabName.P_AND_DISCHARGE);
				}
				
				// Obj
				disableTab(TabName.WOBJ_CAL_VS_VAL, true);
				if (shownTab == TabName.WOBJ_CAL_VS_VAL) {
					selectTab(TabName.P_AND_DISCHARGE);
				}
				
				// SSI
				disableTab(TabName.SSI, true);
				if (shownTab == TabName.SSI) {
					selectTab(TabName.P_AND_DISCHARGE);
				}
				
				Platform.runLater(() -> {
					btOptParamSet.setText(Messages.getString("JResults.292"));
				});
				break;
			// Other modes keep every tab enabled, with captions unchanged.
			default:
				break;
		}
	}
	
	/**
	 * MaJ des IC
	 */
	public void majConfidenceInterval(ConfidenceInterval pConfidenceInterval, boolean pShow) {
		// Both bounds are always loaded. Activation, display and the switch to the discharge tab
		// happen only when pShow is true.
		majVec(fCourbeCIBas, pConfidenceInterval.getBas());
		majVec(fCourbeCIHaut, pConfidenceInterval.getHaut());
		
		if (pShow) {
			fCourbeCIBas.setActive(true);
			fCourbeCIHaut.setActive(true);
			fCourbeCIBas.setVisible(true);
			fCourbeCIHaut.setVisible(true);
			selectTab(TabName.P_AND_DISCHARGE);
		}
		// The discharge graph is repainted even when it is not shown, so it is current when the
		// tab is opened.
		fGraphiquePluiesDebits.repaint();
	}
	
	public boolean isCIVisible() {
		// The upper bound's setVisible also drives the lower one, so its state stands for the
		// pair.
		return fCourbeCIHaut.isVisible();
	}
	
	public void majSSI(Map<Parameter, ParameterSSI> pMap, boolean pAddValues) {
		// Enabling and selecting the sensitivity tab are queued on the JavaFX thread, in that
		// order, before the data below is set.
		disableTab(TabName.SSI, false);
		selectTab(TabName.SSI);
		Map<Parameter, SensitivityIndexes> lastRes = new HashMap<>();
		// Generates one colour per parameter and assigns them in the map's iteration order. With
		// three parameters, colors holds three entries and i runs from 0 to 2.
		Color[] colors = ColorUtils.genHSB(pMap.size());
		int i = 0;
		for (Map.Entry<Parameter, ParameterSSI> entry : pMap.entrySet()) {
			entry.getKey().setColor(colors[i++]);
			// The table gets only each parameter's latest indexes, while the graph below receives
			// the full map.
			lastRes.put(entry.getKey(), entry.getValue().lastSensitivityIndex());
		}
		fTableauSSI.setValues(lastRes);
		fGraphiqueSSI.maj(pMap, pAddValues);
		// Continue becomes available only once results are shown.
		SwingUtilities.invokeLater(() -> fActionContinueSSI.setEnabled(true));
	}
	
	/**
	 * Ajuste les graphiques temporels aux périodes de chauffe, calibration et validation.
	 */
	public void fitToPeriod() {
		// The guard skips the fit until all three backgrounds have been built.
		if (fCalibration != null && fValidation != null && fChauffe != null) {
			fGraphiquePluiesDebits.fitPeriods();
			fGraphiquePluiesDebitsInternes.fitPeriods();
			fGraphiquePluiesHauteurs.fitPeriods();
		}
	}
	
	public void setVisible(boolean pVisible) {
		// The pane is dimmed to 20 percent opacity instead of being hidden, so it keeps its place
		// in the layout.
		rootPane.setOpacity(pVisible ? 1d : 0.2d);
	}
	
	/**
	 * Active-state adapter for a flow from a reservoir to the outlet, whose meaning depends on the
	 * reservoir's infinite-time-constant setting. It exists only to feed bindVisibility. Its
	 * listener methods do nothing, and it reports no selection and no parents.
	 */
	class TcInfChild implements IChild {
		private final Reservoir fReservoir;
		private final Flow fFlow;
		private final Parameter fbParameter;
		private final Parameter frParameter;
		
		public TcInfChild(Reservoir pReservoir, Flow pFlow, Parameter pBParameter, Parameter pRParameter) {
			fReservoir = pReservoir;
			fFlow = pFlow;
			fbParameter = pBParameter;
			frParameter = pRParameter;
		}
		
		@Override
		public boolean isActive() {
			// Without an infinite time constant, the curve follows the flow itself. With one, it
			// needs both the b and r parameters to be active. For example, tcInf true with b
			// active and r inactive gives false.
			boolean tcInf = fReservoir.getConfig(ReservoirConfigType.INFINITE_TC).isActive();
			return !tcInf && fFlow.isActive() || tcInf && fbParameter.isActive() && frParameter.isActive();
		}
		
		public void removeListener(InvalidationListener pListener) {}
		
		@Override
		public void addListener(InvalidationListener pListener) {}
		
		@Override
		public boolean isSelected() {
			return false;
		}
		
		@Override
		public ParentsHandler getParentsHandler() {
			return null;
		}
		
		@Override
		public BooleanProperty activeProperty() {
			// Each call returns a new property whose addListener registers the listener on the
			// four underlying properties that isActive reads. The returned property never fires
			// itself.
			return new SimpleBooleanProperty() {
				
				@Override
				public void addListener(ChangeListener<? super Boolean> pListener) {
					fReservoir.getConfig(ReservoirConfigType.INFINITE_TC).activeProperty().addListener(pListener);
					fFlow.activeProperty().addListener(pListener);
					fbParameter.activeProperty().addListener(pListener);
					frParameter.activeProperty().addListener(pListener);
				}
			};
		}
	}
	
	/**
	 * Identifies the result tabs. Some constants carry descriptive text, and the others leave it
	 * null.
	 */
	public enum TabName {
		
		OPTIMAL_PARAMETER_SET("Optimal parameter set"),
		P_AND_DISCHARGE("Rainfall and discharges"),
		P_AND_INTERNAL_DISCHARGES("Rainfall and internal discharges"),
		P_AND_INTERNAL_WATER_LEVELS("Rainfall and internal water levels"),
		CUMUL_VOLUMES,
		MASS_BALANCE,
		QS_VS_QOBS,
		QS_MINUS_QOBS,
		PROBABILITY_PLOT("Probability plot"),
		CORRELATION_P_Q("Correlation P/Q"),
		CORRELATION_QOBS_QS("Correlation Qobs/QS"),
		AUTOCORRELATION_QOBS_QS("Autocorrelation Qobs and QS"),
		WOBJ_VS_PARAMETERS("WOBJ vs parameters"),
		OBJ1_VS_OBJ2,
		WOBJ_CAL_VS_VAL("WOBJ calibration vs WOBJ validation"),
		SSI("Sobol sensitivity indexes");
		
		private final String fTooltipText;
		
		/**
		 * Used by the constants without descriptive text.
		 */
		TabName() {
			fTooltipText = null;
		}
		
		TabName(String pTooltipText) {
			fTooltipText = pTooltipText;
		}
		
		/**
		 * Null for constants declared without text.
		 */
		public String getTooltipText() {
			return fTooltipText;
		}
	}
}
