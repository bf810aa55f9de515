/*
 * Builds the label and parameter view for one model element and keeps its visibility in step with
 * the element's state. setElement either hides the label for a lone parameter without a value, or
 * builds a parameters box, sizes the name pane or check box to the HTML label, and registers
 * listeners on the element's show-label, selected, active, activable and parent-activity states. A
 * final listener, held in fListenerRadio, counts the parameters whose parents are active and
 * decides whether the label and parameters are shown. The earlier listeners call it through the
 * field, which is only assigned after the parameter panes are built. Callers place the nodes
 * returned by getLabelBox and getParamsBox.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.AbstractElement;
import fr.quanonor.karstmod.modele.ParamChoiceType;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;
import fr.quanonor.karstmod.viewfx.utils.MyTooltip;

import java.io.IOException;

import javafx.beans.InvalidationListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ElementPaneController {
    @FXML private CheckBox checkBox;
    @FXML private HBox hBox;
    @FXML private HBox labelBox;
    @FXML private Pane namePane;
    @FXML private ImageView errorImage;
    @FXML private ImageView warningImage;
    private Pane paramsBox;
    private MyTooltip imageTooltip;
    private AbstractElement fElement; 
    private InvalidationListener fListenerRadio;
    
    @FXML
    private void initialize() {
        // One tooltip instance serves both status images.
        imageTooltip = new MyTooltip(null, 0, 60000, 200);
        Tooltip.install(errorImage, imageTooltip);
        Tooltip.install(warningImage, imageTooltip);
        // Binding managed to visible makes a hidden image take no layout space; both images start
        // hidden.
        errorImage.managedProperty().bind(errorImage.visibleProperty());
        warningImage.managedProperty().bind(warningImage.visibleProperty());
        warningImage.setVisible(false);
        errorImage.setVisible(false);
    }

    public void setElement(AbstractElement pElement) throws IOException {
        setElement(pElement, pElement.getHtmlLabel());
    }
    
    public void setElement(AbstractElement pElement, String pHtmlLabel) throws IOException {
        fElement = pElement;
        paramsBox = null;
        
        // A non-activable element whose only parameter has no value gets no label and no
        // parameters box, so getParamsBox returns null in this case.
        if (!fElement.isActivable() && fElement.getParameters().size() == 1 && (!fElement.getParameters().get(0).hasValue())) {
            labelBox.setVisible(false);
            return;
        } 
        paramsBox = new VBox(0.0);
        
        // Hidden label and parameter boxes collapse instead of leaving gaps.
        labelBox.managedProperty().bind(labelBox.visibleProperty());
        paramsBox.managedProperty().bind(paramsBox.visibleProperty());

        // Two text boxes are needed because a node can have only one parent: one goes into the
        // name pane, the other becomes the check box graphic.
        HtmlTextBox cbTextBox = new HtmlTextBox(pHtmlLabel);
        HtmlTextBox textBox = new HtmlTextBox(pHtmlLabel);

        // Modify label width to allow children alignment
        namePane.getChildren().add(textBox);
        // The width is read after the box is in the pane, and min equals pref so the pane cannot
        // shrink: a 90-pixel label gives 100.
        double w = textBox.getComputedWidth();
        namePane.setPrefWidth(w + 10);
        namePane.setMinWidth(w + 10);
        namePane.managedProperty().bind(namePane.visibleProperty());

        // Exactly one of the check box or the name pane is shown, depending on whether the element
        // is activable.
        checkBox.setVisible(fElement.isActivable());
        namePane.setVisible(!fElement.isActivable());
        if (fElement.isActivable()) {
            checkBox.setGraphic(cbTextBox);
            w = ((HtmlTextBox)checkBox.getGraphic()).getComputedWidth();
            // The check box gets 24 pixels more than its label, so a 90-pixel label gives 114.
            checkBox.setPrefWidth(w + 24);
            checkBox.setMinWidth(w + 24);
        }

        fElement.showLabelProperty().addListener((observable, oldValue, newValue) -> {
            majVisibility();
        });

        // Bidirectional, so ticking the box changes the element's selection and a model change
        // updates the box.
        checkBox.selectedProperty().bindBidirectional(fElement.selectedProperty());
        // The count listener runs last here, so its result overrides the parameters box visibility
        // set just before.
        fElement.activeProperty().addListener((observable, oldValue, newValue) -> {
            getParamsBox().setVisible(fElement.isActive());
            majVisibility();
            fListenerRadio.invalidated(null);
        });

        fElement.selectedProperty().addListener((observable, oldValue, newValue) -> {
            cbTextBox.setTextColor(StylesV2.getDefaultParamColor(fElement.isSelected()));
        });
        // Sets the starting colour, since the listener above only reacts to later changes.
        cbTextBox.setTextColor(StylesV2.getDefaultParamColor(fElement.isSelected()));
        fElement.getParentsHandler().addActiveListener(observable -> {
            majVisibility();
            paramsBox.setVisible(fElement.isActive());
            this.fListenerRadio.invalidated(null);
        });
        // Applies the starting state once; every listener only reacts to later changes.
        majVisibility();
        paramsBox.setVisible(fElement.isActive());
        
        fElement.activableProperty().addListener((observable, oldValue, newValue) -> {
            checkBox.setVisible(fElement.isActivable());
            namePane.setVisible(!fElement.isActivable());
            if (fElement.isActivable()) {
                checkBox.setGraphic(cbTextBox);
                double ww = ((HtmlTextBox)checkBox.getGraphic()).getComputedWidth();
                checkBox.setPrefWidth(ww + 24);
                checkBox.setMinWidth(ww + 24);
            }
            else {
                // A non-activable element gets an empty pane as graphic in place of the label.
                checkBox.setGraphic(new Pane());
            }
        });
        
        // Parameters
        ParamPaneFactory.createAll(paramsBox, fElement, true);
        // For a radio choice on a non-activable element, label and parameters show only when more
        // than one parameter is active under its parents: with one active there is nothing to
        // choose, so both hide.
        if (!fElement.isActivable() && fElement.getParamChoiceType() == ParamChoiceType.RADIO) {
            this.fListenerRadio = pObservable -> {
                int n = 0;
                for (Parameter pp : fElement.getParameters()) {
                    if (pp.getParentsHandler().isActive()) n++;
                }
                labelBox.setVisible(n > 1);
                paramsBox.setVisible(n > 1);
            };
            for (Parameter p : fElement.getParameters()) {
                p.getParentsHandler().addActiveListener(this.fListenerRadio);
            }
            this.fListenerRadio.invalidated(null);
        }
        else {
            // Otherwise they show as soon as one parameter's parents are active; this variant
            // listens to each parameter's own active state but still counts parent activity.
            this.fListenerRadio = pObservable -> {
                int n = 0;
                for (Parameter pp : fElement.getParameters()) {
                    if (pp.getParentsHandler().isActive()) n++;
                }
                labelBox.setVisible(n > 0);
                paramsBox.setVisible(n > 0);
            };
            for (Parameter p : fElement.getParameters()) {
                p.activeProperty().addListener(this.fListenerRadio);
            }
            this.fListenerRadio.invalidated(null);
        } 
    }
    
    /**
     * All three conditions are needed: element active, show-label on, and parents active.
     */
    private void majVisibility() {
        labelBox.setVisible(fElement.isActive() && fElement.isShowLabel() && fElement.getParentsHandler().isActive());
    }

    public Node getLabelBox() {
        return labelBox;
    }

    public Node getParamsBox() {
        return paramsBox;
    }

}
