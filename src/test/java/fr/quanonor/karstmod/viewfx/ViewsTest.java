/*
 * Loads each of the eighteen FXML views listed in VIEWS on the FX thread. For each view it checks
 * that the root has the type the table records and that the loader made the expected controller,
 * or none for MainApp.fxml. Each failure message names the FXML file.
 */
package fr.quanonor.karstmod.viewfx;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.quanonor.karstmod.viewfx.draw.ModelPaneController;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.Test;

/**
 * Every view loads with its controller, the way the program's own loaders do.
 */
class ViewsTest {

	/** FXML name, class it is loaded through, controller class, root type the code needs. */
	private static final Object[][] VIEWS = {
			{ "MainApp.fxml", KarstMod.class, null, AnchorPane.class },
			{ "KarstMod.fxml", KarstMod.class, KarstModPaneController.class, Pane.class },
			{ "TitledBorderedPane.fxml", TitledBorderedPaneController.class, TitledBorderedPaneController.class, StackPane.class },
			{ "ResultsPane.fxml", ResultsPaneController.class, ResultsPaneController.class, Pane.class },
			{ "ModelPane.fxml", ModelPaneController.class, ModelPaneController.class, AnchorPane.class },
			{ "DataPane.fxml", ModelParamsPaneController.class, DataPaneController.class, Pane.class },
			{ "RunParametersPane.fxml", ModelParamsPaneController.class, RunParametersPaneController.class, AnchorPane.class },
			{ "CalibrationResultsPane.fxml", CalibrationResultsPaneController.class, CalibrationResultsPaneController.class, Pane.class },
			{ "ModelParamsPane.fxml", ModelParamsPaneController.class, ModelParamsPaneController.class, Pane.class },
			{ "ElementPane.fxml", ParamPaneController.class, ElementPaneController.class, Pane.class },
			{ "ReservoirPane.fxml", ReservoirPaneController.class, ReservoirPaneController.class, Pane.class },
			{ "PiezoPane.fxml", PiezoPaneController.class, PiezoPaneController.class, Pane.class },
			{ "ParamPane.fxml", ParamPaneController.class, ParamPaneController.class, HBox.class },
			{ "ParamConstraintPane.fxml", ParamConstraintPaneController.class, ParamConstraintPaneController.class, Pane.class },
			{ "RunDialogPane.fxml", RunDialog.class, RunDialogPaneController.class, Pane.class },
			{ "SSIDialogPane.fxml", SSIDialog.class, SSIDialogPaneController.class, Pane.class },
			{ "InterpolationDialogPane.fxml", InterpolateDialog.class, InterpolationDialogPaneController.class, Pane.class },
			{ "WobjDialogPane.fxml", WobjDialog.class, WobjDialogPaneController.class, Pane.class } };

	@Test
	void everyViewLoadsWithItsController() throws Exception {
		// onFx starts the toolkit if needed and waits up to 60 seconds. An assertion failure
		// inside is an Error, not an Exception, so it surfaces wrapped in the ExecutionException.
		FxToolkit.onFx(() -> {
			for (Object[] view : VIEWS) {
				FXMLLoader loader = new FXMLLoader();
				// getResource resolves the bare name in the package of the class in view[1]. So
				// DataPane.fxml is found beside ModelParamsPaneController, and ModelPane.fxml is
				// found in the draw package.
				loader.setLocation(((Class<?>) view[1]).getResource((String) view[0]));
				// load builds the node tree and creates the controller class named in the FXML, if
				// there is one.
				Object root = loader.load();
				assertInstanceOf((Class<?>) view[3], root, (String) view[0]);
				// A null in the controller column means the FXML declares no controller, so the
				// loader must return null.
				if (view[2] == null) {
					assertNull(loader.getController(), (String) view[0]);
				} else {
					assertInstanceOf((Class<?>) view[2], loader.getController(), (String) view[0]);
				}
			}
			return null;
		});
	}
}
