/*
 * Controller for one reservoir's pane, filled once by setReservoir after FXML injection. It sets
 * up the reservoir checkbox or fixed name and lists the reservoir's input and output data flows as
 * element panes. It also builds one radio button and one configuration pane per configuration. All
 * radio buttons share one toggle group, and configPane shows the pane of whichever configuration
 * last became active; the content box is shown only while the reservoir is active.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.modele.flow.DataFlow;
import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.observable.IChild;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfig;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ReservoirPaneController {
    @FXML
    private VBox vBox;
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
    @FXML
    private HBox dataFlowsBox;
    @FXML
    private HBox configChoiceBox;

    @FXML
    private void initialize() {
        // Hidden content takes no layout space because managed follows visible.
        contentBox.managedProperty().bind(contentBox.visibleProperty());
    }

    public void setReservoir(Reservoir pReservoir) throws IOException {
        // Check box
        if (pReservoir.isActivable()) {
            // Activable reservoirs get a live checkbox with an HTML label; the others get a
            // checked, disabled checkbox with the name shown in namePane.
            HtmlTextBox cbTextBox = new HtmlTextBox("Reservoir " + pReservoir.getHtmlLabel());
            checkBox.setGraphic(cbTextBox);
            cbTextBox.setTextColor(StylesV2.getDefaultParamColor(pReservoir.isSelected()));
            namePane.managedProperty().bind(namePane.visibleProperty());
            namePane.setVisible(false);
            // With this two-way binding, the checkbox and the reservoir's selection always agree.
            checkBox.selectedProperty().bindBidirectional(pReservoir.selectedProperty());
            pReservoir.activeProperty().addListener((observable, oldValue, newValue) -> contentBox.setVisible(pReservoir.isActive()));
            // A change in the parents' active state refreshes the content visibility from the
            // reservoir's own active state.
            pReservoir .getParentsHandler().addActiveListener(observable -> contentBox.setVisible(pReservoir.isActive()));
            pReservoir.selectedProperty().addListener((observable, oldValue, newValue) ->
                    cbTextBox.setTextColor(StylesV2.getDefaultParamColor(pReservoir.isSelected())));
        } else {
            namePane.managedProperty().bind(namePane.visibleProperty());
            namePane.setVisible(true);
            checkBox.setSelected(true);
            checkBox.setDisable(true);
            namePane.getChildren().add(new HtmlTextBox("Reservoir " + pReservoir.getHtmlLabel()));
        }
        pReservoir.htmlLabelCpltProperty().addListener((observable, oldValue, newValue) -> {
            // The pane is rebuilt on every change, and a null or blank label leaves it empty.
            cpltPane.getChildren().clear();
            if (newValue != null && newValue.trim().length() > 0) {
                HtmlTextBox tb = new HtmlTextBox(newValue);
                cpltPane.getChildren().add(tb);
            }
        });
        // Data flows
        List<Flow> dataFlows = new ArrayList<>();
        // Input flows are typed as IChild, hence the cast. Inputs are listed before outputs, and a
        // data flow present in both lists would appear twice.
        for (IChild flow : pReservoir.getInputFlows()) {
            if (flow instanceof DataFlow) {
                dataFlows.add((DataFlow) flow);
            }
        }
        for (Flow flow : pReservoir.getOutputFlows()) {
            if (flow instanceof DataFlow) {
                dataFlows.add(flow);
            }
        }
        // Each data flow gets its own FXML-loaded element pane in the horizontal data flows box.
        for (Flow flow : dataFlows) {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(ParamPaneController.class.getResource("ElementPane.fxml"));
            Node eltBox = loader.load();
            ElementPaneController eltPaneController = loader.getController();
            eltPaneController.setElement(flow);
            dataFlowsBox.getChildren().add(eltBox);
        }
        // Reservoir config
        ToggleGroup configGroup = new ToggleGroup();
        int i = 0;
        ReservoirConfigPaneController[] configNodes = new ReservoirConfigPaneController[pReservoir.getConfigs().size()];
        for (ReservoirConfig config : pReservoir.getConfigs()) {
            // The configuration pane is built for every configuration up front, including those
            // not shown, so switching only swaps an existing pane into configPane.
            ReservoirConfigPaneController reservoirConfigPaneController = new ReservoirConfigPaneController();
            reservoirConfigPaneController.setReservoirConfig(config);
            configNodes[i] = reservoirConfigPaneController;
            RadioButton rb = new RadioButton(config.getType().getLabel());
            // Because all buttons share configGroup, selecting one configuration's button
            // deselects the others, and the bidirectional binding passes that on to their configs.
            rb.setToggleGroup(configGroup);
            rb.selectedProperty().bindBidirectional(config.selectedProperty());
            rb.setTextFill(StylesV2.getDefaultParamColor(config.isSelected()));
            // The button is hidden, not removed, while the configuration's parents are inactive;
            // the listener below tracks later changes.
            rb.setVisible(config.getParentsHandler().isActive());
            config.getParentsHandler().addActiveListener(o -> rb.setVisible(config.getParentsHandler().isActive()));
            config.selectedProperty().addListener((observable, oldValue, newValue) -> rb.setTextFill(StylesV2.getDefaultParamColor(config.isSelected())));
            // Only activation acts here: it replaces configPane's content with this
            // configuration's pane, while deactivation leaves the current pane in place.
            ChangeListener<Boolean> configListener = (observable, oldValue, newValue) -> {
                if (newValue) {
                    configPane.getChildren().clear();
                    configPane.getChildren().add(reservoirConfigPaneController.getRootPane());
                }
            };
            config.activeProperty().addListener(configListener);
            // Called once by hand with the current active flag so that a configuration already
            // active at load is shown; if several are active, the last one in the list wins.
            configListener.changed(null, null, config.isActive());
            configChoiceBox.getChildren().add(rb);
            i++;
        }

        // This sets the initial visibility; later changes come from the listeners above.
        contentBox.setVisible(pReservoir.isActive());
        if (pReservoir.getHtmlLabelCplt() != null) { // Seulement au chargement du fichier
            cpltPane.getChildren().add(new HtmlTextBox(pReservoir.getHtmlLabelCplt()));
        }
    }
}
