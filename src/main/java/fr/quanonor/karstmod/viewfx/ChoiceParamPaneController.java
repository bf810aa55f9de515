/*
 * Radio-button counterpart of CheckParamPaneController: selection is bound both ways to the
 * parameter's selected property, selection changes recolor the label and trigger chained
 * validation, and visibility follows the parents handler. The HTML label is set once and is not
 * updated afterwards.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import javafx.scene.Node;
import javafx.scene.control.RadioButton;

public class ChoiceParamPaneController extends AbstractParamPaneController {
   private final RadioButton fRadioButton = new RadioButton();

   public ChoiceParamPaneController(Parameter pParameter) {
      // With managed bound to visible, a hidden button takes no layout space.
      fRadioButton.managedProperty().bind(fRadioButton.visibleProperty());

      HtmlTextBox cbTextBox = new HtmlTextBox(pParameter.getHtmlLabel());

      fRadioButton.setGraphic(cbTextBox);
      fRadioButton.setPrefHeight(27);

//<editor-fold defaultstate="collapsed" desc="Linking">
      fRadioButton.selectedProperty().bindBidirectional(pParameter.selectedProperty());
      pParameter.selectedProperty().addListener((observable, oldValue, newValue) -> {
         cbTextBox.setTextColor(StylesV2.getDefaultParamColor(pParameter.isSelected()));
         validateChained();
      });

pParameter.getParentsHandler().addActiveListener(observable -> fRadioButton.setVisible(pParameter.getParentsHandler().isActive()));

// Init
cbTextBox.setTextColor(StylesV2.getDefaultParamColor(pParameter.isSelected()));
// Initial visibility needs both isActivable and active parents; later changes react only to the
// parents' active state.
fRadioButton.setVisible(pParameter.isActivable() && pParameter.getParentsHandler().isActive());
//</editor-fold>
   }

   @Override
   public Node getRootNode() {
      return fRadioButton;
   }

   @Override
   public void validate() {
   }
}
