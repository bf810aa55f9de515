/*
 * Controller for one piezometer's pane, filled once by setPiezo after FXML injection. setPiezo
 * builds either a checkbox tied two-way to the piezometer's selection or a fixed name label, then
 * adds a reservoir chooser and a pane per parameter to the content box. The content box is shown
 * only while the piezometer is active and takes no layout space when hidden. Listeners keep the
 * checkbox colour, the complementary label and the reservoir choice in step with the model.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.ParamChoiceType;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.Piezo;
import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class PiezoPaneController {

    @FXML
    private VBox contentBox;
    @FXML
    private CheckBox checkBox;
    @FXML
    private Pane configPane;
    @FXML
    private Pane namePane;
    @FXML
    private Pane cpltPane;
    @FXML
    private HBox hBox;

    private Piezo fPiezo;

    @FXML
    private void initialize() {
        // Binding managed to visible means a hidden content box takes no room in the layout.
        contentBox.managedProperty().bind(contentBox.visibleProperty());
        contentBox.setSpacing(0);
    }

    public void setPiezo(Piezo pPiezo, Model pModel) throws IOException {
        fPiezo = pPiezo;
        // Activable piezometers get a live checkbox; the others get a checked, disabled checkbox
        // with their name shown in namePane instead.
        if (fPiezo.isActivable()) {
            HtmlTextBox cbTextBox = new HtmlTextBox("Piezometer " + fPiezo.getHtmlLabel());
            checkBox.setGraphic(cbTextBox);
            cbTextBox.setTextColor(StylesV2.getDefaultParamColor(fPiezo.isSelected()));
            namePane.managedProperty().bind(namePane.visibleProperty());
            namePane.setVisible(false);
            // The binding is bidirectional, so ticking the box changes the piezometer's selection
            // and model changes tick the box.
            checkBox.selectedProperty().bindBidirectional(fPiezo.selectedProperty());
            fPiezo.activeProperty().addListener((observable, oldValue, newValue) -> contentBox.setVisible(fPiezo.isActive()));
            fPiezo.getParentsHandler().addActiveListener(observable -> fPiezo.getParentsHandler().isActive());
            fPiezo.selectedProperty().addListener((observable, oldValue, newValue) ->
                    cbTextBox.setTextColor(StylesV2.getDefaultParamColor(fPiezo.isSelected())));
        } else {
            namePane.managedProperty().bind(namePane.visibleProperty());
            namePane.setVisible(true);
            checkBox.setSelected(true);
            checkBox.setDisable(true);
            namePane.getChildren().add(new HtmlTextBox("Piezometer " + fPiezo.getHtmlLabel()));
        }
        fPiezo.htmlLabelCpltProperty().addListener((observable, oldValue, newValue) -> {
            // The pane is rebuilt on every change, and a null or blank label leaves it empty.
            cpltPane.getChildren().clear();
            if (newValue != null && newValue.trim().length() > 0) {
                HtmlTextBox tb = new HtmlTextBox(newValue);
                cpltPane.getChildren().add(tb);
                tb.setPrefWidth(tb.getComputedWidth() + 10);
            }
        });
        Label labelReservoir = new Label("Reservoir");
        labelReservoir.setPadding(new Insets(0, 10, 0, 26));
        labelReservoir.setPrefHeight(27);
        labelReservoir.setTextFill(StylesV2.COLOR_DEFAULT);
        // The combo lists the model's active reservoirs; the two listeners below carry a choice to
        // the piezometer and carry a reservoir name change back to the combo.
        ComboBox<Reservoir> cbReservoir = new ComboBox<>(pModel.getActiveReservoirList());

        cbReservoir.valueProperty().addListener((observable, oldValue, newValue) -> fPiezo.setReservoir(newValue));
        fPiezo.reservoirNameProperty().addListener((observable, oldValue, newValue) -> cbReservoir.setValue(fPiezo.getReservoir()));
        // Set after the listener is attached, so a change from the empty value also passes the
        // piezometer's own reservoir back to setReservoir.
        cbReservoir.setValue(fPiezo.getReservoir());
        HBox reservoirBox = new HBox(labelReservoir, cbReservoir);
        reservoirBox.setPadding(new Insets(0, 0, 5, 0));
        contentBox.getChildren().add(reservoirBox);
        for (Parameter parameter : fPiezo.getParameters()) {
            // CHECK is passed so that value-less parameters here always get check panes, never
            // radio panes.
            contentBox.getChildren().add(ParamPaneFactory.createPaneController(parameter, ParamChoiceType.CHECK).getRootNode());
            if (parameter.getConstraint() != null) {
                FXMLLoader loader = new FXMLLoader();
                loader.setLocation(ParamConstraintPaneController.class.getResource("ParamConstraintPane.fxml"));
                Node paramBox = loader.load();
                ParamConstraintPaneController paramConstraintPaneController = loader.getController();
                paramConstraintPaneController.setParameter(parameter);
                contentBox.getChildren().add(paramBox);
            }
        }
        // This sets the initial visibility; the active listener only reacts to later changes of
        // the flag.
        contentBox.setVisible(fPiezo.isActive());
        if (fPiezo.getHtmlLabelCplt() != null) { // Seulement au chargement du fichier
            cpltPane.getChildren().add(new HtmlTextBox(fPiezo.getHtmlLabelCplt()));
        }
    }

    /**
     * Reapplies the same visibility rule as the active listener, on demand.
     */
    public void updateContentVisibility() {
        contentBox.setVisible(fPiezo.isActive());
    }
}
