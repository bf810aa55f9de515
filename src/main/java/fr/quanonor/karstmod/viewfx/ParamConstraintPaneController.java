/*
 * Binds one parameter's constraint to a checkbox and three radio buttons: equal, less-or-equal and
 * greater-or-equal. Each button is labelled with an HTML text box built from the constrained
 * parameter's label. setParameter must run once, after FXML injection. It ties the checkbox to the
 * constraint's selected flag, writes radio choices into the constraint's type, and copies type
 * changes made elsewhere back onto the radios. The row shows only while the constraint's parents
 * handler is active, and label colours are refreshed whenever the constraint, its type or that
 * activity changes.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.ParameterConstraint;
import fr.quanonor.karstmod.modele.ParameterConstraintType;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;

public class ParamConstraintPaneController {

  @FXML
  private CheckBox checkBox;
  @FXML
  private RadioButton rbEqual;
  @FXML
  private RadioButton rbLesser;
  @FXML
  private RadioButton rbGreater;
  @FXML
  private ToggleGroup constraintGroup;
  @FXML
  private HBox box;

  private HtmlTextBox fEqualField;
  private HtmlTextBox fLesserField;
  private HtmlTextBox fGreaterField;

  private ParameterConstraint fConstraint;

  @FXML
  private void initialize() {
    // Binding managed to visible makes a hidden row take no layout space, so it leaves no gap.
    box.managedProperty().bind(box.visibleProperty());
  }

  public void setParameter(Parameter pParameter) {
    fConstraint = pParameter.getConstraint();
    // The labels come from the constraint's own parameter, fConstraint.getParameter(), not from
    // pParameter itself.
    fEqualField = new HtmlTextBox("= " + fConstraint.getParameter().getHtmlLabel());
    fLesserField = new HtmlTextBox("\u2264 " + fConstraint.getParameter().getHtmlLabel());
    fGreaterField = new HtmlTextBox("\u2265 " + fConstraint.getParameter().getHtmlLabel());
    rbEqual.setGraphic(fEqualField);
    rbLesser.setGraphic(fLesserField);
    rbGreater.setGraphic(fGreaterField);
    //Required in order to controller know the real width of it instead of a smaller wanted width
    fEqualField.setPrefWidth(fEqualField.getComputedWidth() + 10);
    fLesserField.setPrefWidth(fLesserField.getComputedWidth() + 10);
    fGreaterField.setPrefWidth(fGreaterField.getComputedWidth() + 10);
    // This listener is attached before the binding below, so a value copied in by that binding
    // also enables or disables the radios. If the copied value equals the checkbox's current one,
    // no change fires and the radios keep their FXML state.
    checkBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
      boolean disable = !newValue;
      rbEqual.setDisable(disable);
      rbLesser.setDisable(disable);
      rbGreater.setDisable(disable);
    });
    checkBox.selectedProperty().bindBidirectional(fConstraint.selectedProperty());
    fConstraint.getParentsHandler().addActiveListener(observable -> {
      box.setVisible(fConstraint.getParentsHandler().isActive());
      majLabelColors();
    });

    fConstraint.addListener(o -> {
      majLabelColors();
    });
    //When constraint type changed (from outside).
    fConstraint.typeProperty().addListener((observable, oldValue, newValue) -> {
      // A type outside these three cases leaves the radio selection as it is.
      switch (fConstraint.getType()) {
        case EQUAL:
          rbEqual.setSelected(true);
          break;
        case LESSER:
          rbLesser.setSelected(true);
          break;
        case GREATER:
          rbGreater.setSelected(true);
          break;
      }
      majLabelColors();
    });
    // Only the button that becomes selected acts; the button the ToggleGroup deselects reports
    // false and is ignored.
    rbEqual.selectedProperty().addListener((observable, oldValue, newValue) -> {
      if (newValue) {
        fConstraint.setType(ParameterConstraintType.EQUAL);
      }
    });
    rbLesser.selectedProperty().addListener((observable, oldValue, newValue) -> {
      if (newValue) {
        fConstraint.setType(ParameterConstraintType.LESSER);
      }
    });
    rbGreater.selectedProperty().addListener((observable, oldValue, newValue) -> {
      if (newValue) {
        fConstraint.setType(ParameterConstraintType.GREATER);
      }
    });
    // This runs after the radio listeners exist, so selecting the button writes the same type back
    // into the constraint.
    switch (fConstraint.getType()) {
      case EQUAL:
        rbEqual.setSelected(true);
        break;
      case LESSER:
        rbLesser.setSelected(true);
        break;
      case GREATER:
        rbGreater.setSelected(true);
        break;
    }
    // Sets the starting visibility, since the listener above only reacts to later changes.
    box.setVisible(fConstraint.getParentsHandler().isActive());
  }


  /**
   * A label gets the default colour only when the constraint is active and its type matches that
   * label. For example, an active LESSER constraint shows ≤ in the default colour and the other
   * two greyed out, while an inactive constraint greys all three.
   */
  private void majLabelColors() {
    fEqualField.setTextColor(fConstraint.isActive() && fConstraint.getType() == ParameterConstraintType.EQUAL ?
            StylesV2.COLOR_DEFAULT :
            StylesV2.COLOR_PARAMETER_NOT_SELECTED);
    fLesserField.setTextColor(fConstraint.isActive() && fConstraint.getType() == ParameterConstraintType.LESSER ?
            StylesV2.COLOR_DEFAULT :
            StylesV2.COLOR_PARAMETER_NOT_SELECTED);
    fGreaterField.setTextColor(fConstraint.isActive() && fConstraint.getType() == ParameterConstraintType.GREATER ?
            StylesV2.COLOR_DEFAULT :
            StylesV2.COLOR_PARAMETER_NOT_SELECTED);
  }
}
