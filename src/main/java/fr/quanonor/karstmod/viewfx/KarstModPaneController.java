/*
 * Builds the main KarstMod window from a configuration and handles its open, save, reset, run,
 * confidence-interval and SI buttons. setConfig creates each sub-pane (model drawing, model
 * parameters with a column toggle, data, results, run parameters, calibration results), wraps it
 * in a titled border and adds it to its FXML slot, so it must be called before any handler is
 * used. Two property snapshots are kept: fLastSavedProperties is refreshed by setConfig, open and
 * save and feeds configChanged, while fLastRunProperties is taken on each run and drives the
 * "config changed" banner through a listener on the configuration. A run opens RunDialog and
 * enables the CI button only when it leaves a non-empty confidence interval, which handleCI then
 * computes on a background Service while the window is disabled.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.KarstModPreferences;
import fr.quanonor.karstmod.Messages;
import fr.quanonor.karstmod.compute.ConfidenceInterval;
import fr.quanonor.karstmod.ihm.ModalResizableAlert;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.Message;
import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.MessageType;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.viewfx.draw.ModelPaneController;
import fr.quanonor.karstmod.viewfx.utils.MyTooltip;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.SwingUtilities;

public class KarstModPaneController
{
    private static final double MODEL_WIDTH = 600;
    private static final double MODEL_HEIGHT = 375;
    /**
     * A confidence interval with fewer than 1600 entries only raises a warning in doCI; the
     * computation still runs.
     */
    private static final int MIN_CI_SIZE = 40*40;
    private static final String PROPERTIES_EXTENSION = ".properties";
    private static final String SWITCH_COLUMNS_NUMBER_TOOLTIP_TEXT = "Switch to %d columns display";
    @FXML
    private Pane modelPane;
    @FXML
    private Pane dataPane;
    @FXML
    private Pane modelParamsPane;
    @FXML
    private Pane runParamsPane;
    @FXML
    private Pane calibrationResultsPane;
    @FXML
    private Pane buttonsPane;
    @FXML
    private Pane resultsPane;
    @FXML
    private Pane configChangedPane;
    @FXML
    private Button openButton;
    @FXML
    private Button saveButton;
    @FXML
    private Button resetButton;
    @FXML
    private Button runButton;
    @FXML
    private Button siButton;
    @FXML
    private Button ciButton;
    @FXML
    private CheckBox modeRunCheckBox;
    @FXML
    private CheckBox ciCheckBox;
    @FXML
    private SplitPane verticalSplitPane;

    private ModelParamsPaneController modelParamsPaneController;
    private ModelPaneController modelPaneController;
    private RunParametersPaneController runParamsPaneController;
    private KarstModConfig fConfig;
    private Properties fLastRunProperties;
    private Properties fLastSavedProperties;
    private CalibrationResultsPaneController fCalibrationResultsPaneController;
    private ResultsPaneController fResultsPaneController;

    @FXML
    private void initialize()
    {
        // Binding managed to visible makes the hidden banner take no layout space instead of
        // leaving an empty gap.
        configChangedPane.managedProperty().bind(configChangedPane.visibleProperty());
        configChangedPane.setVisible(false);

        // The CI button stays disabled until handleRun finds a non-empty confidence interval.
        ciButton.setDisable(true);
        Tooltip.install(ciCheckBox, new Tooltip("Compute Confidence Interval on Run"));
        // The CI button is shown only while confidence-interval computation on run is requested.
        ciButton.visibleProperty().bind(ciCheckBox.selectedProperty());
    }

    public void setConfig(KarstModConfig pConfig) throws IOException
    {
        fConfig = pConfig;
        // Baseline for configChanged: a freshly set configuration counts as unchanged until it is
        // edited.
        fLastSavedProperties = fConfig.saveProperties();

        // A divider position of 0.0 collapses the first part of the split pane.
        verticalSplitPane.setDividerPosition(0, 0.0);

	modelPaneController = ModelPaneController.create(MODEL_WIDTH, MODEL_HEIGHT);
	modelPaneController.setModel(fConfig.getModel());
	StackPane modelTitle = TitledBorderedPaneController.create("Model", modelPaneController.getRootPane());
        // The model slot is held at no less than 604 x 397 so the 600 x 375 drawing and its titled
        // border always fit.
        modelPane.setMinSize(MODEL_WIDTH + 4, MODEL_HEIGHT + 22);
	modelPane.getChildren().add(modelTitle);

	modelParamsPaneController = ModelParamsPaneController.create();
	modelParamsPaneController.setConfig(fConfig);
	ScrollPane sp = new ScrollPane(modelParamsPaneController.getRootPane());
	sp.setStyle("-fx-background-color:transparent;");
	ToggleButton btModelParamsCols = new ToggleButton();
	ImageView imgCols = new ImageView();
	// A fit size of 0 makes the ImageView use the image's own size.
	imgCols.setFitHeight(0);
	imgCols.setFitWidth(0);
	imgCols.getStyleClass().add("col-toggle");
	btModelParamsCols.setGraphic(imgCols);
        btModelParamsCols.getStyleClass().add("toggle-button-col-model-params");
	Tooltip tooltipToggleColsNum = new Tooltip(String.format(SWITCH_COLUMNS_NUMBER_TOOLTIP_TEXT, 4));
	Tooltip.install(btModelParamsCols, tooltipToggleColsNum);
	Image img2Cols = new Image(getClass().getResourceAsStream("resources/2cols.png"));
	Image img4Cols = new Image(getClass().getResourceAsStream("resources/4cols.png"));
	StackPane modelParamTitle = TitledBorderedPaneController.create("Model parameters", sp, btModelParamsCols);
	AnchorPane.setBottomAnchor(sp, 0.0);
	AnchorPane.setLeftAnchor(sp, 0.0);
	AnchorPane.setRightAnchor(sp, 0.0);
	AnchorPane.setTopAnchor(sp, 0.0);
	modelParamsPane.getChildren().add(modelParamTitle);
	// ModelParamsPaneController.setConfig starts in two columns, so the icon starts on the
	// four-column choice.
	imgCols.setImage(img4Cols);
	// The icon and tooltip show the layout the next click switches to
	btModelParamsCols.setOnAction(e ->
	{
	    // The current icon is compared by identity with the two images. From the start: icon
	    // img4Cols gives 4, the pane switches to 4 columns, and the icon becomes img2Cols with the
	    // tooltip "Switch to 2 columns display". The next click reads img2Cols, gives 2 and flips
	    // back.
	    int newColsNum = imgCols.getImage() == img2Cols ? 2 : 4;
	    modelParamsPaneController.setColumnsNumber(newColsNum);
	    imgCols.setImage(newColsNum == 4 ? img2Cols : img4Cols);
	    tooltipToggleColsNum.setText(String.format(SWITCH_COLUMNS_NUMBER_TOOLTIP_TEXT, newColsNum == 4 ? 2 : 4));
	});

	DataPaneController dataPaneController = DataPaneController.create(fConfig.getInputData());
	StackPane dataTitle = TitledBorderedPaneController.create("Data", dataPaneController.getRootPane());
	dataPane.getChildren().add(dataTitle);

	FXMLLoader loader = new FXMLLoader();
	loader.setLocation(ResultsPaneController.class.getResource("ResultsPane.fxml"));
	// A failure to load ResultsPane.fxml ends setConfig with an IOException before the remaining
	// panes are built.
	Node n = loader.load();

        AnchorPane.setTopAnchor(n, 0.0);
        AnchorPane.setRightAnchor(n, 0.0);
        AnchorPane.setBottomAnchor(n, 0.0);
        AnchorPane.setLeftAnchor(n, 0.0);
	resultsPane.getChildren().add(n);
	fResultsPaneController = loader.getController();
	// The results controller receives the configuration later, on the Swing event thread rather
	// than the JavaFX thread.
	SwingUtilities.invokeLater(() -> fResultsPaneController.setConfig(fConfig));
	StackPane resultsTitle = TitledBorderedPaneController.create("Results and graphs", n);
        resultsPane.getChildren().add(resultsTitle);

	runParamsPaneController = RunParametersPaneController.create();
	runParamsPaneController.setConfig(fConfig);
        Image warningImg = new Image(getClass().getResourceAsStream("resources/orange-error-24.png"));
        ImageView imgWarn = new ImageView(warningImg);
        imgWarn.setFitHeight(12.0);
        imgWarn.setFitWidth(12.0);
        HBox pWarn = new HBox(imgWarn);
        pWarn.setAlignment(Pos.CENTER);
        MyTooltip warnRunParametersTooltip = new MyTooltip();
        warnRunParametersTooltip.setText("Beware! Time-step indexes start from 0");
        Tooltip.install(imgWarn, warnRunParametersTooltip);
	StackPane runParamsTitle = TitledBorderedPaneController.create("Run parameters",
                runParamsPaneController.getRootPane(), pWarn);
	runParamsPane.getChildren().add(runParamsTitle);
            
        fCalibrationResultsPaneController = CalibrationResultsPaneController.create();
	StackPane calibrationResultsTitle = TitledBorderedPaneController.create(
                "Calibration results", fCalibrationResultsPaneController.getRootPane());
        AnchorPane.setRightAnchor(fCalibrationResultsPaneController.getRootPane(), 0.0);
        AnchorPane.setLeftAnchor(fCalibrationResultsPaneController.getRootPane(), 0.0);        
        AnchorPane.setTopAnchor(fCalibrationResultsPaneController.getRootPane(), 0.0);        
        AnchorPane.setBottomAnchor(fCalibrationResultsPaneController.getRootPane(), 0.0);
	calibrationResultsPane.getChildren().add(calibrationResultsTitle);
	// Until the first run, fLastRunProperties is null and the banner stays hidden. After it, every
	// configuration change compares the current properties with the last-run snapshot, so undoing
	// an edit hides the banner again.
	fConfig.addListener(pObservable ->
        {
	    if (fLastRunProperties != null)
	    {
                configChangedPane.setVisible(!fLastRunProperties.equals(saveConfig()));
	    }
        });        
    }

    /**
     * Returns an empty Properties when the configuration cannot be saved, after printing the stack
     * trace. An empty result compares unequal to any non-empty snapshot.
     */
    protected Properties saveConfig()
    {
        try
        {
            return fConfig.saveProperties();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        } 
        return new Properties();
    }

    @FXML
    private void handleOpen() 
    {
	FileChooser fileChooser = new FileChooser();
	fileChooser.setTitle("Open config");
	fileChooser.getExtensionFilters().addAll(new ExtensionFilter("KarstMod properties file", "*.properties"));
	File dir;
	// The dialog starts in the folder of the current config file. Otherwise it uses the remembered
	// LAST_OPEN_DIR, defaulting to ".", and an unusable directory is ignored.
	if (fConfig.getConfigFile() != null)
	{
	    dir = fConfig.getConfigFile().getParentFile();
	}
	else
	{
	    dir = new File(KarstModPreferences.get(KarstModPreferences.Key.LAST_OPEN_DIR, "."));
	}
	if ((dir != null) && dir.exists() && dir.isDirectory())
	{
	    fileChooser.setInitialDirectory(dir);
	}
	File selectedFile = fileChooser.showOpenDialog(runParamsPane.getScene().getWindow());
	if (selectedFile != null)
	{
            // A selection without the extension is turned into another path, e.g. "run1" becomes
            // "run1.properties", and that path is the one loaded.
            if (!selectedFile.getName().endsWith(PROPERTIES_EXTENSION))
            {
                selectedFile = new File(selectedFile.getAbsolutePath() + PROPERTIES_EXTENSION);
            }
	    // Both preferences are written before loading, so they record the chosen file even when
	    // the load fails.
	    KarstModPreferences.put(KarstModPreferences.Key.LAST_OPEN_DIR,
                    selectedFile.getParentFile().getAbsolutePath());
	    KarstModPreferences.put(KarstModPreferences.Key.LAST_CONF, selectedFile.getAbsolutePath());
	    try
	    {
		// On success, the loaded properties become the saved baseline. On failure, an error alert
		// is shown and the previous baseline is kept.
		fLastSavedProperties = fConfig.load(selectedFile);
	    }
	    catch (Exception ex)
	    {
                new ModalResizableAlert(AlertType.ERROR, ex.getMessage(), ButtonType.OK).showAndWait();
	    }
	}
    }

    @FXML
    public boolean handleSave() 
    {
	FileChooser fileChooser = new FileChooser();
	fileChooser.setTitle("Save config as");
	fileChooser.getExtensionFilters().addAll(new ExtensionFilter("KarstMod properties file", "*.properties"));
	File dir;
	if (fConfig.getConfigFile() != null)
        {
	    File f = fConfig.getConfigFile();
	    // With an existing config file, the dialog is prefilled with its name and folder, so the
	    // default action overwrites it.
	    fileChooser.setInitialFileName(f.getName());
	    dir = f.getParentFile();
        }
	else
	{
	    dir = new File(KarstModPreferences.get(KarstModPreferences.Key.LAST_OPEN_DIR, "."));
	}
	if ((dir != null) && dir.exists() && dir.isDirectory())
	{
	    fileChooser.setInitialDirectory(dir);
	}
        
	File selectedFile = fileChooser.showSaveDialog(runParamsPane.getScene().getWindow());
	if (selectedFile != null)
	{
            if (!selectedFile.getName().endsWith(PROPERTIES_EXTENSION))
            {
                selectedFile = new File(selectedFile.getAbsolutePath() + PROPERTIES_EXTENSION);
            }               
	    KarstModPreferences.put(KarstModPreferences.Key.LAST_OPEN_DIR,
                    selectedFile.getParentFile().getAbsolutePath());
	    KarstModPreferences.put(KarstModPreferences.Key.LAST_CONF, selectedFile.getAbsolutePath());
	    try
	    {
		// The written properties become the new baseline, so configChanged returns false right
		// after a save.
		fLastSavedProperties = fConfig.save(selectedFile);
                return true;
	    }
	    catch (IOException ex)
	    {
		new ModalResizableAlert(AlertType.ERROR, ex.getMessage(), ButtonType.OK).showAndWait();
	    }
	}
        return false;
    }
        
    @FXML
    private void handleReset() 
    {
	fConfig.getModel().raz();
    }

    @FXML
    private void handleRun() 
    {
	// The Run button is disabled for the whole method, and the finally block re-enables it even if
	// validation or the dialog throws.
	runButton.setDisable(true);
	try
	{
	    // fitStages runs before validate, so validation checks the adjusted run parameters.
	    fConfig.getRunParameters().fitStages();
	    MessageList msgList = fConfig.validate();
	    // Any ERROR message stops the run; the alert is queued with runLater and the method
	    // returns without snapshotting.
	    if (msgList.has(MessageType.ERROR))
            {
		Platform.runLater(() -> new ModalResizableAlert(AlertType.ERROR, msgList.toString(), ButtonType.OK).showAndWait());
            }
	    else
	    {
		// The snapshot is taken before the dialog opens and the banner is cleared, so edits made
		// from now on show the banner again.
		fLastRunProperties = saveConfig();
                Platform.runLater(() -> configChangedPane.setVisible(false));
		RunDialog.getInstance().showDialog(fConfig, fResultsPaneController,
                        fCalibrationResultsPaneController, ciCheckBox.isSelected());
                // The CI button is enabled only when RunDialog holds a confidence interval with at
                // least one entry.
                ciButton.setDisable((RunDialog.getInstance().getConfidenceInterval() == null)
                        || (RunDialog.getInstance().getConfidenceInterval().size() <= 0));
	    }
	}
	finally
	{
	    runButton.setDisable(false);
	}
    }

    @FXML
    private void handleCI() 
    {
	// The wait cursor and disabled root are set on the JavaFX thread. The task's finally block
	// restores both through runLater, whether doCI returns normally or throws.
	Scene scene = modelPane.getScene();
	scene.setCursor(Cursor.WAIT);
	scene.getRoot().setDisable(true);
        new Service<Void>()
        {
            @Override
            protected Task<Void> createTask()
            {
                return new Task<Void>()
		{
                    @Override
                    protected Void call() throws Exception
                    {
                        try
                        {
                            // doCI runs on the Service's background thread and catches its own
                            // exceptions.
                            doCI(true);
                        }
                        finally
                        {
                            Platform.runLater(() -> {
                                scene.setCursor(Cursor.DEFAULT);
                                scene.getRoot().setDisable(false);
                            });
                        }
                        return null;
                    }
		};
            }
        }.start();
    }

    private void doCI(boolean pShow)
    { 
	try
	{
	    ConfidenceInterval confidenceInterval = RunDialog.getInstance().getConfidenceInterval();
	    // Without a confidence interval there is nothing to compute, so the user is told to run
	    // first and the method returns.
	    if ((confidenceInterval == null) || confidenceInterval.isEmpty())
	    {
		modelPane.getScene().setCursor(Cursor.DEFAULT);
		Platform.runLater(() -> new ModalResizableAlert(AlertType.WARNING, "Clic <Run> before", ButtonType.OK).showAndWait());
		return;
	    }
	    // Below MIN_CI_SIZE, e.g. 900 entries, a warning is queued but the computation below still
	    // runs.
	    if (confidenceInterval.size() < MIN_CI_SIZE)
	    {
		modelPane.getScene().setCursor(Cursor.DEFAULT);
		Platform.runLater(() -> new ModalResizableAlert(AlertType.WARNING,
                        Messages.getString("JCodeModulaire.26"), ButtonType.OK).showAndWait());
	    }
	    // The interval is computed with fixed arguments, and the results pane is updated with
	    // pShow passed through.
	    confidenceInterval.compute(30, 0.05, 0.95);
	    fResultsPaneController.majConfidenceInterval(confidenceInterval, pShow);
	}
	catch (Exception ex)
	{
	    modelPane.getScene().setCursor(Cursor.DEFAULT);
	    // Any failure in the lookup, the computation or the results update ends as an error alert
	    // carrying the exception message.
	    Platform.runLater(() -> new ModalResizableAlert(AlertType.ERROR, ex.getMessage(), ButtonType.OK).showAndWait());
	}
    }

    @FXML
    private void handleSI() 
    {
	MessageList messages = fConfig.validate();
	// On errors, traiteMessages has already queued the alert and SI is not started; warnings alone
	// still let it start.
	if (!traiteMessages(messages))
        {
            return;
        }

	// The count grows with the number of calibrated parameters, e.g. 3 parameters give 1000 * (2 +
	// 3) = 5000, and is passed to SSIDialog.
	int n = 1000 * (2 + fConfig.getModel().getCalibrateParameters().size());
	SSIDialog.getInstance().showDialog(fConfig, fResultsPaneController, n);
    }
    
    @FXML
    private void runModeChanged()
    {
        // A checked box means RUN mode and an unchecked one means CALIBRATION. SI and CI are
        // enabled only in CALIBRATION; without a prior run, doCI then only shows its warning.
        fConfig.setMode(modeRunCheckBox.isSelected() ? ModeKarstMod.RUN : ModeKarstMod.CALIBRATION);
	siButton.setDisable(fConfig.getMode() == ModeKarstMod.RUN);
	ciButton.setDisable(fConfig.getMode() == ModeKarstMod.RUN);
    }

    private boolean traiteMessages(MessageList pMessages)
    {
	StringBuilder errors = new StringBuilder();
	StringBuilder warnings = new StringBuilder();
	if (pMessages.has(MessageType.ERROR))
	{
	    for (Message message:pMessages.getMessages(MessageType.ERROR))
	    {
		errors.append(message.getMessage()).append(System.getProperty("line.separator"));
	    }
	    Platform.runLater(() -> new ModalResizableAlert(AlertType.ERROR,
                    errors.toString(), ButtonType.OK).showAndWait());
	    return false;
	}
	if (pMessages.has(MessageType.WARNING))
	{
	    for (Message message:pMessages.getMessages(MessageType.WARNING))
	    {
		warnings.append(message.getMessage()).append(System.getProperty("line.separator"));
	    }
	    Platform.runLater(() -> new ModalResizableAlert(AlertType.WARNING,
                    warnings.toString(), ButtonType.OK).showAndWait());
	}
	return true;
    }
    
    public boolean configChanged()
    {
        // Compares the current properties with the snapshot from setConfig, the last open or the
        // last save.
        return !fConfig.saveProperties().equals(fLastSavedProperties);
   }
}
