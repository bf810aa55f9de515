/*
 * Drives the main window built from KarstMod.fxml the way a user would, by typing into its fields,
 * firing its buttons and pressing diagram nodes, then checks that the KarstModConfig behind it
 * follows. Each test gets a fresh window and config from openWindow, and closeWindow fails the
 * test if any listener on the FX thread threw. The tests act on controls inside FxToolkit.onFx
 * blocks. The interpolation and objective-function dialogs are modal, so the test queues a
 * Platform.runLater before the step that opens one; the queued call runs inside the dialog's own
 * event loop, and onDialog acts on the dialog and then hides it. The finders at the end locate
 * controls by walking the scene graph with all.
 */
package fr.quanonor.karstmod.viewfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quanonor.karstmod.modele.InputData;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterConstraintType;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;
import fr.quanonor.karstmod.modele.RunParameters;
import fr.quanonor.karstmod.modele.obj.BalanceError;
import fr.quanonor.karstmod.modele.obj.GlobalObjectiveFunction;
import fr.quanonor.karstmod.modele.obj.KGE;
import fr.quanonor.karstmod.modele.obj.NSE;
import fr.quanonor.karstmod.modele.obj.VE;
import fr.quanonor.karstmod.modele.obj.WobjDataConverter;
import fr.quanonor.karstmod.viewfx.draw.FlowGroup;
import fr.quanonor.karstmod.viewfx.draw.ReservoirGroup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's jobs, each driven on its controls as a user does: configuration file,
 * data pane, interpolation dialog, model diagram and parameter panes, run parameters and WOBJ
 * dialog.
 */
public class MainWindowJobsTest {

	/**
	 * A fresh temporary folder for each test, holding the data copies, gap files and saved
	 * configurations.
	 */
	@TempDir
	Path fDir;
	private Stage fStage;
	private KarstModPaneController fController;
	private KarstModConfig fConfig;
	private Parent fRoot;
	/**
	 * Exceptions caught on the FX thread during a test, which closeWindow requires to be empty.
	 */
	private final List<Throwable> fErrors = new ArrayList<>();
	/**
	 * The FX thread's handler from before openWindow replaced it, put back in closeWindow.
	 */
	private Thread.UncaughtExceptionHandler fPreviousHandler;

	@BeforeAll
	static void forceLocale() {
		// As KarstMod.start does
		Locale.setDefault(Locale.ENGLISH);
		// A fixed locale and time zone keep formatted numbers such as "0.00123" the same on every
		// machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * The main window as KarstMod.start builds it: KarstMod.fxml, then setConfig(new KarstModConfig()).
	 * Exceptions thrown in listeners on the FX thread are collected and fail the test.
	 */
	@BeforeEach
	void openWindow() throws Exception {
		FxToolkit.onFx(() -> {
			fPreviousHandler = Thread.currentThread().getUncaughtExceptionHandler();
			// An exception thrown in a listener on the FX thread reaches this handler, not the
			// test, so it is collected here for closeWindow to report.
			Thread.currentThread().setUncaughtExceptionHandler((t, e) -> fErrors.add(e));
			FXMLLoader loader = new FXMLLoader(KarstMod.class.getResource("KarstMod.fxml"));
			fRoot = loader.load();
			fController = loader.getController();
			fStage = new Stage();
			Scene scene = new Scene(fRoot, 1600, 1000);
			scene.getStylesheets().add(StylesV2.class.getResource("km.css").toExternalForm());
			fStage.setScene(scene);
			fStage.show();
			fConfig = new KarstModConfig();
			fController.setConfig(fConfig);
			return null;
		});
		// The results pane gets its config on the Swing thread; a user acts after it
		SwingUtilities.invokeAndWait(() -> { });
	}

	@AfterEach
	void closeWindow() throws Exception {
		FxToolkit.onFx(() -> {
			fStage.hide();
			Thread.currentThread().setUncaughtExceptionHandler(fPreviousHandler);
			return null;
		});
		// Checked after the window is hidden and the handler restored, so every collected
		// exception is reported at once.
		assertEquals(List.of(), fErrors);
	}

	@Test
	void openSaveResetAndChangedState() throws Exception {
		File conf = fDir.resolve("conf1.properties").toFile();
		Parameter kES = fConfig.getModel().getQES().getParameter("k");
		FxToolkit.onFx(() -> {
			// Nothing has been edited yet, so the fresh config reads as unchanged.
			assertFalse(fController.configChanged());
			field("filepathField").setText(resource("/data-daily.txt"));
			field("warmupField").setText("7");
			assertTrue(fController.configChanged());
			// Save as... beneath its chooser; the title listener of KarstMod follows the config file
			fConfig.save(conf);
			assertEquals(conf, fConfig.getConfigFile());
			// Changed after the save so that the 7 read back below can only come from the file.
			field("warmupField").setText("3");
			// Open... beneath its chooser
			fConfig.load(conf);
			assertEquals("7", field("warmupField").getText());
			assertEquals(resource("/data-daily.txt"), field("filepathField").getText());
			// Raised from its default so the reset has something to undo; 1.0E-4 is the default
			// min checked just after.
			kES.setMin(0.5);
			((Button) byId("resetButton")).fire();
			assertEquals(1.0E-4, kES.getMin());
			return null;
		});
	}

	@Test
	void dataPane() throws Exception {
		// A header line, one valid row, and a third line whose first cell is xx, so the load fails
		// on row 3.
		Path bad = Files.writeString(fDir.resolve("bad.txt"), "!h\n20200101\tt0\t5\t1\t0\t0\t0\t0\t0.2\nxx\tt1\t5\t1\t0\t0\t0\t0\t0.2\n");
		Path gaps = gapFile("gaps.txt");
		InputData data = fConfig.getInputData();
		FxToolkit.onFx(() -> {
			field("filepathField").setText(resource("/data-daily.txt"));
			assertEquals(120, data.size());
			assertEquals(0.28935, data.getQobsVector().get(0), 1e-9);
			assertEquals("d", ((Label) byId("timeStepUnit")).getText());
			// Stage strings shown after loading 120 rows; validation ends at 119, the last row
			// index.
			assertEquals("30-60;", field("calibrationField").getText());
			assertEquals("61-119;", field("validationField").getText());
			assertFalse(byId("errorImg").isVisible());

			field("filepathField").setText(bad.toString());
			assertTrue(byId("errorImg").isVisible());
			assertTrue(data.getErrorMessage().startsWith("Row 3 of file"), data.getErrorMessage());
			// The error icon's tooltip shows the same message that InputData holds.
			assertEquals(data.getErrorMessage(), errorTooltip().getText());
			return null;
		});
		// Cancel in the interpolation dialog leaves the data pane in error.
		assertInterpolationCancelled(gaps, root -> button(root, "Cancel").fire());
	}

	@Test
	void interpolationOrders1And2() throws Exception {
		Path gaps = gapFile("gaps.txt");
		Path gaps2 = gapFile("gaps2.txt");
		InputData data = fConfig.getInputData();
		AtomicBoolean shown = new AtomicBoolean();
		FxToolkit.onFx(() -> {
			// Queued before the load so that it runs once the dialog the load opens is showing: it
			// sets order 1, ticks save, and interpolates.
			onInterpolationDialog(shown, root -> {
				((TextField) root.lookup("#orderField")).setText("1");
				((CheckBox) root.lookup("#cbSaveAs")).fire();
				((Button) root.lookup("#interpolateButton")).fire();
			});
			field("filepathField").setText(gaps.toString());
			return null;
		});
		// A separate block, so these checks run after the first one has returned, with the dialog
		// handled and the load finished.
		FxToolkit.onFx(() -> {
			assertTrue(shown.get());
			assertFalse(byId("errorImg").isVisible());
			// Qobs rows 9-10 on the line through rows 8 and 11; P row 19 filled with 0
			assertEquals(0.276823, data.getQobsVector().get(9), 1e-6);
			assertEquals(0.257227, data.getQobsVector().get(10), 1e-6);
			assertEquals(0.0, data.getRainfallVector().get(19));
			return null;
		});
		// Written beside the source file with the interpolated_ prefix, because the save box was
		// ticked.
		List<String> saved = Files.readAllLines(fDir.resolve("interpolated_gaps.txt"));
		assertEquals(121, saved.size());
		assertTrue(saved.get(10).startsWith("20200110\tt9\t") && saved.get(10).endsWith("\t0.276823"), saved.get(10));

		AtomicBoolean shown2 = new AtomicBoolean();
		// A second file with the same gaps, interpolated at order 2 without saving.
		FxToolkit.onFx(() -> {
			onInterpolationDialog(shown2, root -> {
				((TextField) root.lookup("#orderField")).setText("2");
				((Button) root.lookup("#interpolateButton")).fire();
			});
			field("filepathField").setText(gaps2.toString());
			return null;
		});
		FxToolkit.onFx(() -> {
			assertTrue(shown2.get());
			// Parabola through rows 7, 8 and 11
			assertEquals(0.291007, data.getQobsVector().get(9), 1e-6);
			assertEquals(0.271410, data.getQobsVector().get(10), 1e-6);
			return null;
		});

		// The dialog, reopened after that OK, is closed by its window without a button
		assertInterpolationCancelled(gaps, root -> { });
	}

	/**
	 * Loads a file with gaps, acts on the interpolation dialog it opens, then checks that the data
	 * pane reports the interpolation cancelled.
	 */
	private void assertInterpolationCancelled(Path pGaps, Consumer<Parent> pAction) throws Exception {
		AtomicBoolean shown = new AtomicBoolean();
		FxToolkit.onFx(() -> {
			onInterpolationDialog(shown, pAction);
			// Loading a file with INTERP cells opens the dialog, and the action queued just above
			// runs inside it.
			field("filepathField").setText(pGaps.toString());
			return null;
		});
		// Checked in a later block, once the dialog is hidden and the load has given up.
		FxToolkit.onFx(() -> {
			assertTrue(shown.get());
			assertTrue(byId("errorImg").isVisible());
			assertEquals("Interpolation cancelled", errorTooltip().getText());
			return null;
		});
	}

	@Test
	void modelDiagramAndParameterPanes() throws Exception {
		Path piezo = fDir.resolve("piezo.txt");
		// Copies the daily file with one more column: the header gets Zobs and each row gets 100
		// plus its last value, e.g. 0.28935 gives 100.28935.
		Files.write(piezo, Files.readAllLines(Path.of(resource("/data-daily.txt"))).stream()
				.map(l -> l.startsWith("!") ? l + "\tZobs" : l + "\t" + (100 + Double.parseDouble(l.substring(l.lastIndexOf('\t') + 1))))
				.collect(Collectors.toList()));
		Model model = fConfig.getModel();
		FxToolkit.onFx(() -> {
			// Data with a Zobs column make the piezometer block appear, which is checked further
			// down.
			field("filepathField").setText(piezo.toString());
			// The diagram holds E, L, M and C in this order
			List<ReservoirGroup> reservoirs = all(fRoot, ReservoirGroup.class);
			// E cycles its configuration through the icon beside its name
			Node iconE = configIcon(reservoirs.get(0));
			// Each press moves E to its next configuration: classical, then infinite_tc, then back
			// to classical.
			press(iconE);
			assertEquals(ReservoirConfigType.CLASSICAL, model.getReservoirE().activeConfig().getType());
			press(iconE);
			assertEquals(ReservoirConfigType.INFINITE_TC, model.getReservoirE().activeConfig().getType());
			press(iconE);
			assertEquals(ReservoirConfigType.CLASSICAL, model.getReservoirE().activeConfig().getType());

			// L, M and C switch on and off
			reservoirs.subList(1, 4).forEach(MainWindowJobsTest::press);
			assertTrue(model.getReservoirL().isSelected() && model.getReservoirM().isSelected() && model.getReservoirC().isSelected());
			reservoirs.subList(1, 4).forEach(MainWindowJobsTest::press);
			assertFalse(model.getReservoirL().isSelected() || model.getReservoirM().isSelected() || model.getReservoirC().isSelected());

			// A flow is toggled in the diagram and its range edited in its pane
			press(flow(model.getQES()));
			assertTrue(model.getQES().isSelected());
			Parameter kES = model.getQES().getParameter("k");
			// A range set in the model shows in its pane, which lets the min field be found by its
			// text.
			kES.setMin(0.00123);
			TextField minField = all(fRoot, TextField.class).stream().filter(f -> "0.00123".equals(f.getText())).findFirst().get();
			assertTrue(shown(minField));
			// Empty text marks the field in error and stores NaN as the min, until valid text
			// clears both.
			minField.setText("");
			assertTrue(minField.getStyleClass().contains("error-field"));
			assertTrue(Double.isNaN(kES.getMin()));
			minField.setText("0.002");
			assertFalse(minField.getStyleClass().contains("error-field"));
			assertEquals(0.002, kES.getMin());

			// kCS constrained by kEC once C is classical and QEC on
			press(reservoirs.get(3));
			// One press on C's icon gives the classical configuration, as E's first press did.
			press(configIcon(reservoirs.get(3)));
			press(flow(model.getQEC()));
			assertEquals(ReservoirConfigType.CLASSICAL, model.getReservoirC().activeConfig().getType());
			// Only a visible Constraint box is taken, since other boxes with that text sit in
			// hidden panes.
			CheckBox constraint = all(fRoot, CheckBox.class).stream().filter(c -> "Constraint".equals(c.getText()) && shown(c)).findFirst().get();
			constraint.fire();
			// The third child of the check box's parent is taken as the LESSER choice, which the
			// assertions below confirm.
			RadioButton lesser = (RadioButton) constraint.getParent().getChildrenUnmodifiable().get(2);
			lesser.fire();
			assertTrue(model.getQCS().getParameter("k").getConstraint().isSelected());
			assertEquals(ParameterConstraintType.LESSER, model.getQCS().getParameter("k").getConstraint().getType());

			// The piezometer block, shown for data with Zobs
			ComboBox<?> reservoirCombo = all(fRoot, ComboBox.class).get(0);
			// Three levels above the first combo box of the window is the whole piezometer block,
			// which is moved between columns below.
			Parent piezoPane = reservoirCombo.getParent().getParent().getParent();
			assertTrue(shown(piezoPane));
			((CheckBox) piezoPane.lookup("#checkBox")).fire();
			// Ticking the block selects piezo in the model and shows the reservoir choice.
			assertTrue(model.getPiezo().isSelected() && shown(reservoirCombo));
			((ComboBox<Object>) reservoirCombo).setValue(model.getReservoirC());
			assertSame(model.getReservoirC(), model.getPiezo().getReservoir());

			// 2 and 4 columns
			ToggleButton columns = all(fRoot, ToggleButton.class).stream()
					.filter(b -> b.getStyleClass().contains("toggle-button-col-model-params")).findFirst().get();
			// The first press spreads the panes over four columns and puts the piezometer block in
			// column4; the second empties column4 and puts the block back in column2.
			columns.fire();
			assertTrue(((Pane) byId("column4")).getChildren().contains(piezoPane));
			columns.fire();
			assertTrue(((Pane) byId("column4")).getChildren().isEmpty());
			assertTrue(((Pane) byId("column2")).getChildren().contains(piezoPane));
			return null;
		});
	}

	@Test
	void runParametersAndWobj() throws Exception {
		RunParameters run = fConfig.getRunParameters();
		String out = fDir.toString();
		FxToolkit.onFx(() -> {
			field("filepathField").setText(resource("/data-daily.txt"));
			field("warmupField").setText("5");
			field("calibrationField").setText("2-69;");
			// With the warmup at 5, a calibration starting at row 2 is marked in error, and 10-69
			// then clears the mark (checked at the end).
			assertTrue(field("calibrationField").getStyleClass().contains("error-field"));
			field("calibrationField").setText("10-69;");
			field("validationField").setText("70-119;");
			field("nObjField").setText("200");
			field("tMaxField").setText("20");
			field("wObjMinField").setText("0.0");
			// beneath the directory chooser of browseOutputDir
			field("outputDirField").setText(out);
			// Each typed field has reached RunParameters without any other action.
			assertEquals(5, run.getWarmupBeginning());
			assertEquals("10-69;", run.calibrationStagesProperty().get());
			assertEquals("70-119;", run.validationStagesProperty().get());
			assertEquals(200, run.getNObj());
			assertEquals(20, run.getMaxTime());
			assertEquals(0.0, run.getWobjMin());
			assertEquals(out, run.getOutputDirectory());
			assertFalse(field("calibrationField").getStyleClass().contains("error-field"));
			return null;
		});
		// Taken once and read after both dialogs, so the checks show that the dialog updates this
		// same object.
		GlobalObjectiveFunction wobj = run.getWobjFunction();
		chooseWobj(root -> {
			select(root, "#obj1FctComboBox", "KGE");
			select(root, "#obj1VarComboBox", "\u221aQ");
			select(root, "#obj2FctComboBox", "BE");
			((TextField) root.lookup("#obj1LowField")).setText("2");
			((TextField) root.lookup("#obj1HighField")).setText("1");
			assertTrue(root.lookup("#okButton").isDisabled());
			((TextField) root.lookup("#obj1LowField")).setText("0.1");
			((TextField) root.lookup("#obj1HighField")).setText("");
			((TextField) root.lookup("#wField")).setText("0.5");
			((Button) root.lookup("#okButton")).fire();
		});
		assertTrue(wobj.getFunction1() instanceof KGE && wobj.getFunction2() instanceof BalanceError);
		// The square-root item of the first variable list sets the SQRT converter.
		assertSame(WobjDataConverter.SQRT, wobj.getFunction1().getConverter());
		assertEquals(0.1, wobj.getFunctionDescriptor1().getLow());
		assertEquals(0.5, wobj.getW());
		chooseWobj(root -> {
			select(root, "#obj1FctComboBox", "NSE");
			select(root, "#obj1VarComboBox", "1/Q");
			select(root, "#obj2FctComboBox", "VE");
			select(root, "#obj2VarComboBox", "1/\u221aQ");
			((TextField) root.lookup("#wField")).setText("0.3");
			((Button) root.lookup("#okButton")).fire();
		});
		assertTrue(wobj.getFunction1() instanceof NSE && wobj.getFunction2() instanceof VE);
		assertSame(WobjDataConverter.INVERSE, wobj.getFunction1().getConverter());
		assertSame(WobjDataConverter.SQRT_INVERSE, wobj.getFunction2().getConverter());
		assertEquals(0.3, wobj.getW());
	}

	/** Presses "Objective function..." and acts on the dialog while it shows. */
	private void chooseWobj(Consumer<Parent> pAction) throws Exception {
		AtomicBoolean shown = new AtomicBoolean();
		FxToolkit.onFx(() -> {
			// Queued before the button fires, so it runs in the event loop of the modal dialog
			// that the button opens.
			Platform.runLater(() -> onDialog(WobjDialog.getInstance(), shown, pAction));
			button(fRoot, "Objective function...").fire();
			return null;
		});
		// This empty block returns only after the FX thread is past the button handler, so the
		// dialog has closed by then.
		FxToolkit.onFx(() -> null);
		assertTrue(shown.get());
	}

	/**
	 * Called on the FX thread just before the data load: the action then runs in the event loop of
	 * the dialog the load opens.
	 */
	private static void onInterpolationDialog(AtomicBoolean pShown, Consumer<Parent> pAction) {
		// The load in the caller's block opens the modal dialog, and the dialog's nested event
		// loop picks up this queued call.
		Platform.runLater(() -> onDialog(InterpolateDialog.getInstance(), pShown, pAction));
	}

	/** A dialog left open is closed so the FX thread goes on. */
	private static void onDialog(Window pDialog, AtomicBoolean pShown, Consumer<Parent> pAction) {
		// Recorded before acting, so a caller can tell a dialog that never opened from one that
		// did.
		pShown.set(pDialog.isShowing());
		try {
			if (pDialog.isShowing()) {
				pAction.accept(pDialog.getScene().getRoot());
			}
		} finally {
			// Hidden even when the action throws, so a failed assertion does not leave a modal
			// dialog holding the FX thread.
			pDialog.hide();
		}
	}

	private static void select(Parent pRoot, String pId, String pText) {
		@SuppressWarnings("unchecked")
		ComboBox<Object> combo = (ComboBox<Object>) pRoot.lookup(pId);
		// Picks the item whose toString matches; get throws if none does, which fails the test.
		combo.setValue(combo.getItems().stream().filter(i -> pText.equals(i.toString())).findFirst().get());
	}

	private Path gapFile(String pName) throws Exception {
		List<String> lines = Files.readAllLines(Path.of(resource("/data-daily.txt")));
		for (int row : new int[] {10, 11}) {
			lines.set(row, lines.get(row).substring(0, lines.get(row).lastIndexOf('\t')) + "\tINTERP");
		}
		String[] cells = lines.get(20).split("\t");
		cells[2] = "INTERP";
		lines.set(20, String.join("\t", cells));
		return Files.write(fDir.resolve(pName), lines);
	}

	private static String resource(String pName) throws Exception {
		// An absolute filesystem path, typed into fields as a user would type it.
		return new File(MainWindowJobsTest.class.getResource(pName).toURI()).getAbsolutePath();
	}

	private Tooltip errorTooltip() {
		// Tooltip.install keeps a node's tooltip in its properties under this key.
		return (Tooltip) byId("errorImg").getProperties().get("javafx.scene.control.Tooltip");
	}

	private TextField field(String pId) {
		return (TextField) byId(pId);
	}

	private Node byId(String pId) {
		// Searched over the whole window tree, scroll pane content included; a missing id fails
		// with the id as the message.
		Node node = all(fRoot, Node.class).stream().filter(n -> pId.equals(n.getId())).findFirst().orElse(null);
		assertNotNull(node, pId);
		return node;
	}

	private static Button button(Parent pRoot, String pText) {
		// The first button with exactly this text; get throws if there is none.
		return all(pRoot, Button.class).stream().filter(b -> pText.equals(b.getText())).findFirst().get();
	}

	/** Every node under pRoot, the content of scroll panes included. */
	private static <T> List<T> all(Node pRoot, Class<T> pType) {
		List<T> found = new ArrayList<>();
		// Depth first and pre-order: a node comes before its descendants, in child order, so
		// get(0) is the first match in tree order.
		if (pType.isInstance(pRoot)) {
			found.add(pType.cast(pRoot));
		}
		if (pRoot instanceof ScrollPane) {
			// A scroll pane's content is taken from getContent, not from its children list.
			found.addAll(all(((ScrollPane) pRoot).getContent(), pType));
		} else if (pRoot instanceof Parent) {
			for (Node child : ((Parent) pRoot).getChildrenUnmodifiable()) {
				found.addAll(all(child, pType));
			}
		}
		return found;
	}

	private static boolean shown(Node pNode) {
		// A node counts as shown only if it and every ancestor up to the root are visible.
		for (Node n = pNode; n != null; n = n.getParent()) {
			if (!n.isVisible()) {
				return false;
			}
		}
		return true;
	}

	private FlowGroup flow(Object pElement) {
		// Matched by identity with the model element that the flow group draws.
		return all(fRoot, FlowGroup.class).stream().filter(f -> f.getElt() == pElement).findFirst().get();
	}

	private static Node configIcon(ReservoirGroup pGroup) {
		// The configuration icon is the child with a hand cursor.
		return pGroup.getChildren().stream().filter(n -> n.getCursor() == Cursor.HAND).findFirst().get();
	}

	private static void press(Node pNode) {
		// A primary-button press fired straight at the node, with primaryButtonDown set and no
		// pick result, so no hit test on coordinates is involved.
		Event.fireEvent(pNode, new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, false, false, false, null));
	}
}
