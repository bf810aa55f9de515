/*
 * Runs the computations behind the main window's run, confidence interval, sensitivity and graph
 * tool buttons on the daily example data, then checks what reaches the Swing graphs, the output
 * files and the dialogs. open writes a properties file from a default save plus fixed model and
 * run settings, loads it, and builds the window. fire presses a button through Platform.runLater
 * and returns a future that completes when the handler returns, so a test can wait for a modal run
 * to end or act while it runs. waitFor polls a value until it passes a test, and closeAlerts
 * answers any alert left on screen. closeWindow answers leftover alerts and cancels the run dialog
 * so that one test's leftovers do not hold the next.
 */
package fr.quanonor.karstmod.viewfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quanonor.karstmod.ihm.graphs.JGraphiqueAutoCorr;
import fr.quanonor.karstmod.ihm.graphs.JGraphiquePluiesDebits;
import fr.quanonor.karstmod.ihm.graphs.JGraphiqueSSI;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.velvatec.graphique.JPanneauGraphique;
import fr.velvatec.graphique.Serie;
import fr.velvatec.util.ihm.customdialog.CustomDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import javafx.application.Platform;
import javafx.embed.swing.SwingNode;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Run, confidence interval, sensitivity indexes and graph tools, each pressed from the main window
 * on the daily example data (one reservoir E draining to S).
 */
class RunJobsTest {

	/**
	 * Ids of the results buttons; each tab is painted before and after the runs to show it
	 * changed.
	 */
	private static final String[] TABS = { "#btOptParamSet", "#btPAndDisch", "#btPAndIntDisch", "#btPAndIntLevel", "#btCumVol",
			"#btMassBal", "#btQSvsQobs", "#btQSminusQobs", "#btProbPlot", "#btCorrPQ", "#btCorrQobsQS", "#btAutoCorrQobsQS",
			"#btWObsvsParam", "#btObj1vsObj2", "#btWobjCalvsVal" };

	@TempDir
	Path fDir;

	private Stage fStage;

	@BeforeAll
	static void startToolkit() {
		// As KarstMod.start does for the whole JVM.
		Locale.setDefault(Locale.ENGLISH);
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Starts the FX toolkit once for the whole class.
		FxToolkit.start();
	}

	@AfterEach
	void closeWindow() throws Exception {
		// Alerts are answered first, so none stays open over the cancel and the close.
		closeAlerts();
		FxToolkit.onFx(() -> {
			// A run left going by a failed test would hold the dialog for the next one.
			((ButtonBase) RunDialog.getInstance().getScene().lookup("#cancelButton")).fire();
			fStage.close();
			return null;
		});
	}

	@Test
	void runThenCalibrateAndCancelFillsEveryResultsTab() throws Exception {
		// 10000 simulations keep the calibration running long enough to watch its progress and
		// cancel it; the objective also gets KGE as f2 and w 0.5.
		Parent root = open("run-parameters.simulations-number", "10000", "run-parameters.max-time", "20", "run-parameters.wobj-function.w", "0.5",
				"run-parameters.wobj-function.f2.class", "fr.quanonor.karstmod.modele.obj.KGE");
		Map<String, BufferedImage> before = new HashMap<>();
		// Painted before any run, so the comparison after the runs shows each tab redrawn.
		for (String tab : TABS) {
			before.put(tab, showTab(root, tab));
		}
		Node calibrationResults = root.lookup("#calibrationResultsPane");

		// The first press switches to the single-run mode; the press further down switches back to
		// calibration.
		fire(root, "#modeRunCheckBox").get(10, TimeUnit.SECONDS);
		List<Boolean> shown = new ArrayList<>();
		// Records each change of the run dialog's showing state, and is added and removed on the
		// FX thread around the run.
		javafx.beans.value.ChangeListener<Boolean> listener = (o, a, b) -> shown.add(b);
		FxToolkit.onFx(() -> {
			RunDialog.getInstance().showingProperty().addListener(listener);
			return null;
		});
		// Returns once the run button handler does, i.e. after the run dialog has closed.
		fire(root, "#runButton").get(60, TimeUnit.SECONDS);
		FxToolkit.onFx(() -> {
			RunDialog.getInstance().showingProperty().removeListener(listener);
			return null;
		});
		// The dialog opened once and closed once.
		assertEquals(List.of(true, false), shown);
		assertEquals(List.of(), closeAlerts());
		String wobj = FxToolkit.onFx(() -> text(calibrationResults, "#calibration"));
		String firstRow = Files.readAllLines(fDir.resolve("run_parameters.csv")).get(1);
		// The label shows the first value of the first data row of run_parameters.csv to three
		// significant digits; the English locale set above gives a point, e.g. 0.812345 becomes
		// "0.812".
		assertEquals(String.format("%.3g", Double.parseDouble(firstRow.split(";")[0])), wobj);
		assertTrue(Double.parseDouble(wobj) > 0.5, wobj);
		assertTrue(Files.readAllLines(fDir.resolve("run_discharges.csv")).size() > 100);
		assertTrue(Files.readAllLines(fDir.resolve("run_water_levels.csv")).size() > 100);

		// Calibration: the dialog shows n/n_obj and the best WOBJ until Cancel stops it.
		fire(root, "#modeRunCheckBox").get(10, TimeUnit.SECONDS);
		// Not waited on, because the handler stays inside the modal run dialog until Cancel.
		CompletableFuture<Void> run = fire(root, "#runButton");
		Scene dialog = FxToolkit.onFx(() -> RunDialog.getInstance().getScene());
		// Read in one go on the FX thread once a retained count and a best WOBJ above 0.5 are shown,
		// however fast the machine; Cancel is disabled once the calibration is over.
		String[] progress = waitFor(() -> FxToolkit.onFx(() -> new String[] { text(calibrationResults, "#objNumber"),
				String.valueOf(((ProgressBar) dialog.lookup("#nObjProgress")).getProgress()), text(calibrationResults, "#calibration"),
				String.valueOf(dialog.lookup("#cancelButton").isDisabled()) }),
				p -> p[0].matches("[1-9][0-9]*") && p[2].matches("-?[0-9.]+(e[-+][0-9]+)?") && Double.parseDouble(p[2]) > 0.5);
		assertEquals("false", progress[3], "calibration over before its progress was shown");
		// The progress is the count over the 10000 simulations, e.g. 2500 gives 0.25.
		assertEquals(Integer.parseInt(progress[0]) / 10000.0, Double.parseDouble(progress[1]), 1e-9);
		// Pressed without waiting; the future of the run press completes once the run stops.
		fire(dialog.getRoot(), "#cancelButton");
		run.get(120, TimeUnit.SECONDS);
		assertEquals(List.of(), closeAlerts());
		int retained = Integer.parseInt(FxToolkit.onFx(() -> text(calibrationResults, "#objNumber")));
		// Cancel stops the run before all 10000 simulations.
		assertTrue(retained > 0 && retained < 10000, String.valueOf(retained));
		// Each file must hold at least one line beyond the first.
		for (String file : new String[] { "best_parameters.csv", "parameters.csv", "discharges.csv", "water_levels.csv" }) {
			assertTrue(Files.readAllLines(fDir.resolve(file)).size() > 1, file);
		}
		for (String tab : TABS) {
			BufferedImage after = showTab(root, tab);
			// The same size and pixels would mean the tab was not redrawn.
			assertFalse(samePixels(before.get(tab), after), tab + " unchanged by the run");
		}

		// New data empties the autocorrelations of the previous data, as it does the correlations.
		showTab(root, "#btAutoCorrQobsQS");
		// The autocorrelation graph is kept so its series can be watched after the data change.
		JGraphiqueAutoCorr autocorr = find(FxToolkit.onFx(((SwingNode) root.lookup("#swingNode"))::getContent), JGraphiqueAutoCorr.class, g -> true);
		assertTrue(longestSeries(autocorr) > 0);
		loadCopyOfData(root);
		// Waits until no autocorrelation series has any point.
		waitFor(() -> longestSeries(autocorr), n -> n == 0);
	}

	@Test
	void confidenceIntervalBandAppearsAfterAWarningBelow1600Samples() throws Exception {
		Parent root = open();
		// Ticked before the run; the interval button is pressed once the run is over.
		fire(root, "#ciCheckBox").get(10, TimeUnit.SECONDS);
		fire(root, "#runButton").get(60, TimeUnit.SECONDS);
		assertEquals(List.of(), closeAlerts());

		fire(root, "#ciButton").get(10, TimeUnit.SECONDS);
		// Waits for the alert, answers it and keeps its text; with the 300 simulations that open
		// sets, the warning names 1600.
		List<String> warnings = waitFor(RunJobsTest::closeAlerts, l -> !l.isEmpty());
		assertTrue(warnings.get(0).contains("1600"), warnings.toString());
		SwingNode swingNode = (SwingNode) root.lookup("#swingNode");
		// Waits until the shown content is the rainfall and discharge graph holding two visible,
		// non-empty series named Confidence interval.
		List<Serie> band = waitFor(() -> {
			List<Serie> ci = new ArrayList<>();
			if (FxToolkit.onFx(swingNode::getContent) instanceof JGraphiquePluiesDebits graph) {
				for (Serie serie : graph.getSeries()) {
					if (serie.getNom().equals("Confidence interval") && serie.isVisible() && serie.size() > 0) {
						ci.add(serie);
					}
				}
			}
			return ci;
		}, l -> l.size() == 2);
		// The largest gap between the two series over the points of the first; a positive value
		// means the band has width.
		double width = 0;
		for (int i = 0; i < band.get(0).size(); i++) {
			width = Math.max(width, Math.abs(band.get(0).getY(i) - band.get(1).getY(i)));
		}
		assertTrue(width > 0);
		// Waits until the window root is enabled again.
		assertFalse(waitFor(() -> FxToolkit.onFx(root::isDisabled), d -> !d));
	}

	@Test
	void sensitivityIndexesFillTheSsiTabAndContinueAddsSamples() throws Exception {
		Parent root = open();
		// Waits up to 120 seconds for the sensitivity handler to return.
		fire(root, "#siButton").get(120, TimeUnit.SECONDS);
		assertEquals(List.of(), closeAlerts());
		// The Swing content changes once the indexes are ready, so the test waits until it holds a
		// table.
		JComponent ssi = waitFor(() -> FxToolkit.onFx(((SwingNode) root.lookup("#swingNode"))::getContent), c -> c != null && find(c, JTable.class, t -> true) != null);
		JTable table = find(ssi, JTable.class, t -> true);
		assertEquals(2, table.getRowCount());
		JGraphiqueSSI graph = find(ssi, JGraphiqueSSI.class, g -> true);
		// The sample count before Continue, compared with the count after it.
		int samples = longestSeries(graph);
		assertTrue(samples > 0);

		AbstractButton continueButton = waitFor(() -> find(ssi, AbstractButton.class, b -> "Continue".equals(b.getText())), b -> b.isEnabled());
		// invokeLater rather than invokeAndWait: the click opens a modal input dialog that would
		// block the call.
		SwingUtilities.invokeLater(continueButton::doClick);
		CustomDialog<?> input = waitFor(() -> showing(CustomDialog.class), d -> d != null);
		AbstractButton ok = find(input, AbstractButton.class, b -> "OK".equals(b.getText()));
		SwingUtilities.invokeAndWait(() -> {
			// Asks for 1000 more samples.
			input.setText("1000");
			ok.doClick();
		});
		// The graph grows past the earlier count once the extra samples are added.
		waitFor(() -> longestSeries(graph), n -> n > samples);
		assertFalse(waitFor(() -> FxToolkit.onFx(SSIDialog.getInstance()::isShowing), s -> !s));
		assertEquals(List.of(), closeAlerts());

		// New data disables Continue, whose samples were drawn on the previous data.
		waitFor(continueButton::isEnabled, e -> e);
		loadCopyOfData(root);
		waitFor(continueButton::isEnabled, e -> !e);
	}

	@Test
	void graphToolsZoomFitConfigureSaveExportAndDetach() throws Exception {
		Parent root = open();
		fire(root, "#modeRunCheckBox").get(10, TimeUnit.SECONDS);
		fire(root, "#runButton").get(60, TimeUnit.SECONDS);
		showTab(root, "#btPAndDisch");
		JPanneauGraphique graph = (JPanneauGraphique) FxToolkit.onFx(((SwingNode) root.lookup("#swingNode"))::getContent);
		ResourceBundle texts = ResourceBundle.getBundle("fr.velvatec.graphique.messages");

		// The tool found by this tooltip sets the horizontal zoom to 2.0.
		click(graph, texts.getString("JPanneauGraphique.9"));
		assertEquals(2.0, graph.getDessin().getZoomX());
		// The axes are squeezed to 0 to 1, so the next tool has to stretch them back over the
		// data: past 100 on the time axis and past 0.3 on the vertical one.
		SwingUtilities.invokeAndWait(() -> graph.getRepere(0).setBornes(0, 1, 0, 1));
		click(graph, texts.getString("JPanneauGraphique.13"));
		assertTrue(graph.getRepere(0).getAxeH().getMax() > 100 && graph.getRepere(0).getAxeV().getMax() > 0.3);

		// invokeLater, because the properties dialog is modal.
		SwingUtilities.invokeLater(() -> tool(graph, texts.getString("JPanneauGraphique.17")).doClick());
		// Picked among the showing dialogs by the simple name of its class.
		java.awt.Dialog properties = waitFor(() -> showing(java.awt.Dialog.class), d -> d != null && d.getClass().getSimpleName().equals("JProprietesGraphique"));
		SwingUtilities.invokeAndWait(() -> find(properties, AbstractButton.class, b -> "Cancel".equals(b.getText())).doClick());
		assertFalse(properties.isShowing());

		File image = fDir.resolve("graph.gif").toFile();
		SwingUtilities.invokeLater(() -> tool(graph, texts.getString("JPanneauGraphique.21")).doClick());
		// The save tool opens a dialog holding a file chooser, which is taken from it once it
		// shows.
		JFileChooser chooser = waitFor(() -> {
			java.awt.Dialog d = showing(java.awt.Dialog.class);
			return d == null ? null : find(d, JFileChooser.class, c -> true);
		}, c -> c != null);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(image);
			chooser.approveSelection();
		});
		// Lets the Swing work queued by the approval, the image save, finish before the file is
		// read.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertTrue(ImageIO.read(image).getWidth() > 0);

		File values = fDir.resolve("values.csv").toFile();
		// Export settings stored under the user preferences root: the target file, empty bounds
		// and no unchecked series, so OK writes to values.csv.
		Preferences.userRoot().put("fr.velvatec.graphique.expostCSV.FILE", values.getAbsolutePath());
		Preferences.userRoot().put("fr.velvatec.graphique.expostCSV.MIN", "");
		Preferences.userRoot().put("fr.velvatec.graphique.expostCSV.MAX", "");
		Preferences.userRoot().put("fr.velvatec.graphique.expostCSV.UNCHECKED_SERIES", "");
		SwingUtilities.invokeLater(() -> tool(graph, texts.getString("JPanneauGraphique.35")).doClick());
		// Waits for a showing dialog whose OK button is enabled.
		java.awt.Dialog export = waitFor(() -> showing(java.awt.Dialog.class), d -> d != null && find(d, AbstractButton.class, b -> "OK".equals(b.getText()) && b.isEnabled()) != null);
		SwingUtilities.invokeLater(() -> find(export, AbstractButton.class, b -> "OK".equals(b.getText())).doClick());
		// Polled until the file exists with more than 100 lines, read as ISO-8859-1.
		List<String> lines = waitFor(() -> values.exists() ? Files.readAllLines(values.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1) : List.<String>of(), l -> l.size() > 100);
		assertTrue(lines.get(0).contains(";"), lines.get(0));

		SwingUtilities.invokeLater(() -> tool(graph, texts.getString("JPanneauGraphique.47")).doClick());
		// Detaching moves the drawing into its own frame; closing that frame puts the drawing back
		// inside the graph panel.
		JFrame detached = waitFor(() -> showing(JFrame.class), f -> f != null && SwingUtilities.isDescendingFrom(graph.getDessin(), f));
		SwingUtilities.invokeAndWait(() -> detached.dispatchEvent(new WindowEvent(detached, WindowEvent.WINDOW_CLOSING)));
		assertTrue(SwingUtilities.isDescendingFrom(graph.getDessin(), graph));
		assertFalse(detached.isShowing());
	}

	/**
	 * Builds the main window as KarstMod.start does, with a config file made from the defaults a
	 * save produces and the given run settings, and returns its root.
	 */
	private Parent open(String... pSettings) throws Exception {
		// Copied beside job.properties so that the relative data name resolves.
		Path data = fDir.resolve("data-daily.txt");
		try (InputStream in = RunJobsTest.class.getResourceAsStream("/data-daily.txt")) {
			Files.copy(in, data);
		}
		// Key and value pairs laid flat; the loop below applies them two at a time.
		List<String> settings = new ArrayList<>(Arrays.asList("input-data.data-file-absolute", data.toString(), "input-data.data-file-relative",
				"data-daily.txt", "input-data.data-unit", "DAY", "input-data.data-io-shift", "0", "model.P.selected", "true", "model.ET.selected",
				"true", "model.E.selected", "true", "model.E.classical.selected", "true", "model.E.infinite_tc.selected", "false",
				"model.E.classical.h0.min", "0", "model.E.classical.h0.max", "100", "model.E.classical.h0.value", "50",
				"model.E.infinite_tc.h0.min", "0", "model.E.infinite_tc.h0.max", "100", "model.E.infinite_tc.h0.value", "50", "model.QES.selected",
				"true", "model.QES.k.selected", "true", "model.QES.k.min", "0.01", "model.QES.k.max", "0.2", "model.QES.k.value", "0.05",
				"model.QES.alpha.selected", "false", "model.S.RA.min", "10", "model.S.RA.max", "10", "model.S.RA.value", "10",
				"run-parameters.warmup-beginning", "0", "run-parameters.calibration-stages", "10-69;", "run-parameters.validations-stages",
				"70-119;", "run-parameters.simulations-number", "300", "run-parameters.max-time", "20", "run-parameters.wobj-min", "0.0",
				"run-parameters.output-directory", fDir.toString(), "run-parameters.wobj-function.w", "1.0",
				"run-parameters.wobj-function.f1.class", "fr.quanonor.karstmod.modele.obj.NSE", "run-parameters.wobj-function.f1.elt-name", "Q",
				"run-parameters.wobj-function.f2.elt-name", "Q"));
		// Caller settings come after the fixed ones, so a repeated key takes the caller's value.
		settings.addAll(Arrays.asList(pSettings));
		Parent root = FxToolkit.onFx(() -> {
			KarstModConfig config = new KarstModConfig();
			// A fresh config's save is the base, so every key not listed keeps its default value.
			Properties properties = config.saveProperties();
			for (int i = 0; i < settings.size(); i += 2) {
				properties.setProperty(settings.get(i), settings.get(i + 1));
			}
			File file = fDir.resolve("job.properties").toFile();
			try (Writer writer = Files.newBufferedWriter(file.toPath())) {
				properties.store(writer, "");
			}
			// The written file is loaded, so the settings go through the same load as opening a
			// file.
			config.load(file);
			FXMLLoader loader = new FXMLLoader(KarstMod.class.getResource("KarstMod.fxml"));
			Parent pane = loader.load();
			Scene scene = new Scene(pane, 1175, 768);
			scene.getStylesheets().add(StylesV2.class.getResource("km.css").toExternalForm());
			fStage = new Stage();
			fStage.setScene(scene);
			fStage.show();
			// Both dialogs are created on the FX thread before the window gets its config and
			// before any button needs them.
			RunDialog.getInstance();
			SSIDialog.getInstance();
			((KarstModPaneController) loader.getController()).setConfig(config);
			return pane;
		});
		// The results pane takes its config on the Swing thread.
		SwingUtilities.invokeAndWait(() -> {
		});
		// An empty FX call that returns only after the FX thread has run anything queued before
		// it.
		FxToolkit.onFx(() -> null);
		return root;
	}

	/**
	 * Types the path of a copy of the data file into the data pane, as a user loads new data.
	 */
	private void loadCopyOfData(Parent pRoot) throws Exception {
		// The copy has a new path, so typing it loads new data.
		Path copy = Files.copy(fDir.resolve("data-daily.txt"), fDir.resolve("copy.txt"));
		FxToolkit.onFx(() -> {
			((TextField) pRoot.lookup("#filepathField")).setText(copy.toString());
			return null;
		});
	}

	/**
	 * Fires a button on the FX thread; the future completes when its handler returns, i.e. after
	 * the modal dialog it opens has closed.
	 */
	private static CompletableFuture<Void> fire(Parent pRoot, String pId) {
		CompletableFuture<Void> done = new CompletableFuture<>();
		// runLater rather than onFx: a handler that opens a modal dialog returns only when the
		// dialog closes, and the test thread must stay free meanwhile.
		Platform.runLater(() -> {
			try {
				((ButtonBase) pRoot.lookup(pId)).fire();
				done.complete(null);
			} catch (Throwable e) {
				// A throwing handler fails the future, so get rethrows the failure in the test.
				done.completeExceptionally(e);
			}
		});
		return done;
	}

	private static String text(Node pPane, String pId) {
		return ((Label) pPane.lookup(pId)).getText();
	}

	/**
	 * Contents of the alerts on screen, which are then answered with their first button.
	 */
	private static List<String> closeAlerts() throws Exception {
		return FxToolkit.onFx(() -> {
			List<String> texts = new ArrayList<>();
			// Copied because answering an alert closes its window and changes the window list.
			for (Window window : new ArrayList<>(Window.getWindows())) {
				if (window.isShowing() && window.getScene().getRoot() instanceof DialogPane pane) {
					texts.add(pane.getContentText());
					// The first button of the alert, whichever it is.
					ButtonType button = pane.getButtonTypes().get(0);
					((ButtonBase) pane.lookupButton(button)).fire();
				}
			}
			return texts;
		});
	}

	/**
	 * Presses a results tab and paints what it shows once laid out, which must not take seconds.
	 */
	private static BufferedImage showTab(Parent pRoot, String pId) throws Exception {
		SwingNode swingNode = (SwingNode) pRoot.lookup("#swingNode");
		JComponent content = FxToolkit.onFx(() -> {
			ButtonBase button = (ButtonBase) pRoot.lookup(pId);
			assertFalse(button.isDisabled(), pId + " disabled");
			button.fire();
			return swingNode.getContent();
		});
		long start = System.currentTimeMillis();
		BufferedImage shown = waitFor(() -> {
			BufferedImage[] image = new BufferedImage[1];
			SwingUtilities.invokeAndWait(() -> {
				// Painted only once the content is on screen and larger than 100 by 100, i.e. laid
				// out; otherwise null, and waitFor tries again.
				if (content.isShowing() && content.getWidth() > 100 && content.getHeight() > 100) {
					image[0] = new BufferedImage(content.getWidth(), content.getHeight(), BufferedImage.TYPE_INT_RGB);
					Graphics2D g = image[0].createGraphics();
					content.paint(g);
					g.dispose();
				}
			});
			return image[0];
		}, i -> i != null);
		// Showing a tab must take under 5 seconds.
		assertTrue(System.currentTimeMillis() - start < 5000, pId + " took seconds to show");
		return shown;
	}

	private static boolean samePixels(BufferedImage pA, BufferedImage pB) {
		// True only for the same size and identical ARGB values over the whole image.
		return pA.getWidth() == pB.getWidth() && pA.getHeight() == pB.getHeight()
				&& Arrays.equals(pA.getRGB(0, 0, pA.getWidth(), pA.getHeight(), null, 0, pA.getWidth()),
						pB.getRGB(0, 0, pB.getWidth(), pB.getHeight(), null, 0, pB.getWidth()));
	}

	private static int longestSeries(JPanneauGraphique pGraph) {
		// 0 for a graph with no series.
		int longest = 0;
		for (Serie serie : pGraph.getSeries()) {
			longest = Math.max(longest, serie.size());
		}
		return longest;
	}

	/**
	 * Clicks a graph toolbar button, found by its tooltip, on the Swing thread.
	 */
	private static void click(JPanneauGraphique pGraph, String pTooltip) throws Exception {
		SwingUtilities.invokeAndWait(() -> tool(pGraph, pTooltip).doClick());
	}

	private static AbstractButton tool(JPanneauGraphique pGraph, String pTooltip) {
		return find(pGraph, AbstractButton.class, b -> pTooltip.equals(b.getToolTipText()));
	}

	private static <T> T find(Component pRoot, Class<T> pType, Predicate<T> pTest) {
		// Depth first with the root included; the first match wins, and null means nothing
		// matched.
		if (pType.isInstance(pRoot) && pTest.test(pType.cast(pRoot))) {
			return pType.cast(pRoot);
		}
		if (pRoot instanceof Container container) {
			for (Component child : container.getComponents()) {
				T found = find(child, pType, pTest);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T extends java.awt.Window> T showing(Class<T> pType) {
		// The first showing window of the type, in Window.getWindows order; null if there is none.
		for (java.awt.Window window : java.awt.Window.getWindows()) {
			if (pType.isInstance(window) && window.isShowing()) {
				return pType.cast(window);
			}
		}
		return null;
	}

	/**
	 * Polls until the value passes the test, for at most 60 seconds.
	 */
	private static <T> T waitFor(Callable<T> pValue, Predicate<T> pTest) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		// The first value is taken before the loop, so a value that already passes returns with no
		// sleep.
		T value = pValue.call();
		while (!pTest.test(value)) {
			// Fails after 60 seconds, naming the last value.
			assertTrue(System.currentTimeMillis() < end, "timed out, last value: " + value);
			// 20 ms between polls.
			Thread.sleep(20);
			value = pValue.call();
		}
		return value;
	}
}
