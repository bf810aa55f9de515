/*
 * Standalone launcher that loads ResultsPane.fxml into an 800x600 window styled with km.css. The
 * loaded pane is placed inside a VBox root so it can be viewed on its own.
 */
package fr.quanonor.karstmod.viewfx;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class TestApp extends Application {

	@Override
	public void start(Stage primaryStage) {

		try {

			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(TestApp.class.getResource("ResultsPane.fxml"));
			Pane resultsPane = loader.load();

			VBox root = new VBox();
			Scene scene = new Scene(root, 800, 600);
			scene.getStylesheets().add(StylesV2.class.getResource(StylesV2.CSS_FILE).toExternalForm());

			root.getChildren().add(resultsPane);
			// This adds the same URL a second time, so the scene's stylesheet list holds km.css
			// twice.
			scene.getStylesheets().add(StylesV2.class.getResource(StylesV2.CSS_FILE).toExternalForm());

			primaryStage.setScene(scene);
			primaryStage.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		launch(args);
	}
}
