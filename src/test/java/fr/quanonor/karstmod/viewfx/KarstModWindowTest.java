/*
 * Builds the main window on the FX thread from KarstMod.fxml, in a 1175 by 768 scene styled with
 * km.css, shows it and gives its controller an empty KarstModConfig. After the Swing queue is
 * drained, a second FX task forces CSS and layout. It then checks the pane titles, that every
 * content area is filled, the reservoir drawings, the toolbar and tab buttons, the embedded Swing
 * content and the CI check box, and closes the stage.
 */
package fr.quanonor.karstmod.viewfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.viewfx.draw.ReservoirGroup;

import java.util.Set;
import java.util.stream.Collectors;

import javafx.embed.swing.SwingNode;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.stage.Stage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The main window's content, built as KarstMod.start builds it, shows all its panes and its toolbar.
 */
class KarstModWindowTest {

	@Test
	void mainWindowShowsItsPanesAndToolbar() throws Exception {
		Stage stage = FxToolkit.onFx(() -> {
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(KarstMod.class.getResource("KarstMod.fxml"));
			Parent pane = loader.load();
			Stage s = new Stage();
			s.setScene(new Scene(pane, 1175, 768));
			s.getScene().getStylesheets().add(StylesV2.class.getResource("km.css").toExternalForm());
			s.show();
			((KarstModPaneController) loader.getController()).setConfig(new KarstModConfig());
			return s;
		});
		// The results pane gets its config on the Swing thread, which then queues its tab selection
		SwingUtilities.invokeAndWait(() -> {
		});
		// Running as a new FX task lets FX work queued earlier, such as the tab selection, finish
		// first.
		FxToolkit.onFx(() -> {
			Scene scene = stage.getScene();
			// Without an explicit CSS pass and layout, style classes and layout bounds may not yet
			// match the scene, so the height checks could see 0.
			scene.getRoot().applyCss();
			scene.getRoot().layout();
			// Titles are gathered as a set, so pane order does not matter and a repeated title
			// counts once.
			Set<String> titles = scene.getRoot().lookupAll("#title").stream().map(n -> ((Label) n).getText())
					.collect(Collectors.toSet());
			assertEquals(Set.of("Model", "Model parameters", "Data", "Results and graphs", "Run parameters",
					"Calibration results"), titles);
			for (Node content : scene.getRoot().lookupAll("#content")) {
				assertFalse(((Parent) content).getChildrenUnmodifiable().isEmpty());
				assertTrue(content.getLayoutBounds().getHeight() > 0);
			}
			// The model diagram draws its four reservoirs
			assertEquals(4, scene.getRoot().lookupAll("*").stream().filter(n -> n instanceof ReservoirGroup).count());
			assertNotNull(scene.getRoot().lookup("#aboutLink"));
			assertNotNull(scene.getRoot().lookup("#filepathField"));
			assertNotNull(scene.getRoot().lookup("#warmupField"));
			// btPAndDisch is the tab button selected by default, out of 16 tab buttons in all.
			assertTrue(scene.getRoot().lookup("#btPAndDisch").getStyleClass().contains("tab-button-selected"));
			assertEquals(16, scene.getRoot().lookupAll(".tab-button").size());
			assertNotNull(((SwingNode) scene.getRoot().lookup("#swingNode")).getContent());
			for (String id : new String[] { "openButton", "saveButton", "resetButton", "runButton", "siButton" }) {
				assertTrue(((Button) scene.getRoot().lookup("#" + id)).isVisible(), id);
			}
			// The CI button shows only while its check box is ticked
			CheckBox ciCheckBox = (CheckBox) scene.getRoot().lookup("#ciCheckBox");
			assertFalse(scene.getRoot().lookup("#ciButton").isVisible());
			ciCheckBox.setSelected(true);
			assertTrue(scene.getRoot().lookup("#ciButton").isVisible());
			assertFalse(((CheckBox) scene.getRoot().lookup("#modeRunCheckBox")).isSelected());
			// Closing does not stop the toolkit, because FxToolkit turned implicit exit off, so
			// later UI tests still run.
			stage.close();
			return null;
		});
	}
}
