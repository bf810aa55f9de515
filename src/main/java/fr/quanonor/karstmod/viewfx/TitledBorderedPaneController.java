/*
 * Builds a titled, bordered box from TitledBorderedPane.fxml. create loads the StackPane, puts the
 * title text and content into the injected nodes, pins the pane to all four edges of an AnchorPane
 * parent, and appends the tool nodes beside the title. Two steps are posted with Platform.runLater
 * so that they read the title's height and background later on the FX thread, after create has
 * returned.
 */
package fr.quanonor.karstmod.viewfx;

import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class TitledBorderedPaneController {

	@FXML
	private Pane borderPane;
	@FXML
	private Label title;
	@FXML
	private AnchorPane content;
	@FXML
	private HBox titleBox;

	/**
	 * 
	 * @param pTools
	 *            : ajoutes a cote du titre ; seuls les panes prennent le fond du titre
	 */
	public static StackPane create(String pTitle, Node pContent, Node... pTools) throws IOException {

		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(TitledBorderedPaneController.class.getResource("TitledBorderedPane.fxml"));
		StackPane pane = loader.load();
		TitledBorderedPaneController controller = loader.getController();
		controller.title.setText(pTitle);
		controller.content.getChildren().add(pContent);
		// The top margin is half the title's height, so the border line passes through the middle
		// of the title; for example, a 20px title gives a 10px margin.
		Platform.runLater(() -> StackPane.setMargin(controller.borderPane,
				new Insets(controller.title.getBoundsInLocal().getHeight() / 2, 0, 0, 0)));

		// These constraints only take effect when the caller places the pane in an AnchorPane.
		AnchorPane.setRightAnchor(pane, 0d);
		AnchorPane.setLeftAnchor(pane, 0d);
		AnchorPane.setTopAnchor(pane, 0d);
		AnchorPane.setBottomAnchor(pane, 0d);

		// If no tools are passed, the varargs array is empty and nothing is added.
		controller.titleBox.getChildren().addAll(pTools);
		Platform.runLater(() -> {
			for (Node n : pTools) {
				if (n instanceof Pane) {
					Pane p = (Pane) n;
					// Only Pane tools get the title's background object; controls and other nodes
					// keep their own.
					p.setBackground(controller.title.getBackground());
				}
			}
		});

		return pane;

	}

}
