/*
 * Wraps a content node in an anchor pane that lets the user move the given stage by dragging
 * anywhere on the pane.
 */
package fr.quanonor.karstmod.viewfx;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class FormDecorator extends AnchorPane {
	
	private double xOffset = 0;
	private double yOffset = 0;
	private final Stage primaryStage;
	
	public FormDecorator(Stage stage, Node node) {
		super();
		primaryStage = stage;
		
		this.setPadding(new Insets(0, 0, 0, 0));
		// Add content node to FormDecorator
		this.getChildren().addAll(node);
		// Make decorator draggable
		this.setOnMousePressed(event -> {
		    // The press stores the pointer position inside the scene; each drag subtracts it from
		    // the screen position so the window follows without jumping.
		    xOffset = event.getSceneX();
		    yOffset = event.getSceneY();
		});
		this.setOnMouseDragged(event -> {
            primaryStage.setX(event.getScreenX() - xOffset);
            primaryStage.setY(event.getScreenY() - yOffset);
		});
	}
}
