/*
 * Wraps a parameter in a check box whose selection is bound both ways to the parameter's selected
 * property and whose HTML label tracks the parameter's label. Selection changes recolor the label
 * and trigger chained validation, and visibility follows the parameter's parents handler.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;

public class CheckParamPaneController extends AbstractParamPaneController {
  private final CheckBox fCheckBox = new CheckBox();

  public CheckParamPaneController(Parameter pParameter) {
    // Binding managed to visible makes a hidden check box give up its layout space instead of
    // leaving a gap.
    fCheckBox.managedProperty().bind(fCheckBox.visibleProperty());

    HtmlTextBox cbTextBox = new HtmlTextBox(pParameter.getHtmlLabel());
    pParameter.htmlLabelProperty().addListener((ChangeListener<String>)(observable, oldValue, newValue) -> cbTextBox.setLabel(newValue));

    fCheckBox.setGraphic(cbTextBox);
    fCheckBox.setPrefHeight(27);

    //<editor-fold defaultstate="collapsed" desc="Linking">
    fCheckBox.selectedProperty().bindBidirectional(pParameter.selectedProperty());
    pParameter.selectedProperty().addListener((observable, oldValue, newValue) -> {
      cbTextBox.setTextColor(StylesV2.getDefaultParamColor(pParameter.isSelected()));
      validateChained();
    });

    pParameter.getParentsHandler().addActiveListener(observable -> fCheckBox.setVisible(pParameter.getParentsHandler().isActive()));

    // Init
    cbTextBox.setTextColor(StylesV2.getDefaultParamColor(pParameter.isSelected()));
    // The first visibility also requires isActivable, while the listener above uses only the
    // parents' active state.
    fCheckBox.setVisible(pParameter.isActivable() && pParameter.getParentsHandler().isActive());
    //</editor-fold>
  }

  @Override
  public Node getRootNode() {
    return fCheckBox;
  }

  @Override
  public void validate() {
  }
}
