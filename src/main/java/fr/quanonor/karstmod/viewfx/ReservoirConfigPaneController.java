/*
 * Builds, in code rather than FXML, the pane for one reservoir configuration. The pane holds the
 * parameters flagged top, then a two-column grid of flow labels and flow parameters, then the
 * remaining parameters. It is visible only while the configuration's parents are active.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfig;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class ReservoirConfigPaneController {

    private ReservoirConfig fReservoirConfig;
    /**
     * Created in the constructor with a 20-pixel left indent, so getRootPane can be used before
     * setReservoirConfig fills it.
     */
    private final VBox root;

    public ReservoirConfigPaneController() {
        super();
        root = new VBox(0);
        root.setPadding(new Insets(0, 0, 0, 20));
    }

    public void setReservoirConfig(ReservoirConfig pReservoirConfig) throws IOException {
        fReservoirConfig = pReservoirConfig;
        root.setVisible(fReservoirConfig.getParentsHandler().isActive());
        fReservoirConfig.getParentsHandler().addActiveListener(observable -> root.setVisible(fReservoirConfig.getParentsHandler().isActive()));
        // Load parameters top
        ParamPaneFactory.createAll(root, fReservoirConfig, true);
        // Loading flows grid
        GridPane gridPane = new GridPane();

        // Column 0 keeps the labels at their natural width, and column 1 takes all spare width.
        ColumnConstraints column0 = new ColumnConstraints();
        column0.setHgrow(Priority.NEVER);
        gridPane.getColumnConstraints().add(column0);
        ColumnConstraints column1 = new ColumnConstraints();
        column1.setFillWidth(true);
        column1.setHgrow(Priority.ALWAYS);
        gridPane.getColumnConstraints().add(column1);

        gridPane.setVgap(0);
        int i = 0;
        ElementPaneController eltPaneController;
        for (Flow flow : fReservoirConfig.getFlows()) {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(ParamPaneController.class.getResource("ElementPane.fxml"));
            loader.load();
            eltPaneController = loader.getController();
            eltPaneController.setElement(flow);
            // Flows without a params box get no row, and i advances only when a row is added, so
            // the rows stay contiguous.
            if (eltPaneController.getParamsBox() != null) {
                gridPane.add(eltPaneController.getLabelBox(), 0, i);
                gridPane.add(eltPaneController.getParamsBox(), 1, i++);
            }
        }

        // Added between the two createAll calls so the grid sits below the top parameters; the
        // second call's shared row is inserted after the grid, since its start index is taken once
        // the grid is in root.
        root.getChildren().add(gridPane);

        // Loading other parametrable components
        ParamPaneFactory.createAll(root, fReservoirConfig, false);
    }

    public Pane getRootPane() {
        return root;
    }

}
