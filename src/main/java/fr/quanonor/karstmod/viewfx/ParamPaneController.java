/*
 * One editor row for a single parameter. setParameter may run only once per controller. It builds
 * the name (a checkbox for activable parameters, a plain pane otherwise) and the unit label, and
 * keeps the min, max and value fields in sync with the parameter in both directions. Calibration
 * mode shows the min and max fields; run mode shows the value field. The static width and instance
 * list are shared by all rows so every name column matches the widest label. Edits, mode changes
 * and activity changes re-run validation, which switches the error and warning icons; an active
 * constraint fades some fields out through opacity.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.MessageType;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.Unit;
import fr.quanonor.karstmod.viewfx.utils.DecimalFormatHelper;
import fr.quanonor.karstmod.viewfx.utils.DecimalFormatter;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;
import fr.quanonor.karstmod.viewfx.utils.MyTooltip;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

public class ParamPaneController extends AbstractParamPaneController {

  /**
   * Widest label width seen across all rows so far; it only grows.
   */
  private static double maxWidth = 0;
  /**
   * Every row that has received a parameter, so later, wider labels can resize earlier rows.
   */
  private static final List<ParamPaneController> instances = new ArrayList<>();
  /**
   * Extra width for the check mark itself, added beside the label's width for checkbox rows.
   */
  private static final double CB_BASE_WIDTH = 21;

  @FXML
  private HBox root;
  @FXML
  private CheckBox checkBox;
  @FXML
  private HBox cbBox;
  @FXML
  private Pane namePane;
  @FXML
  private TextField minField;
  @FXML
  private Label toLabel;
  @FXML
  private TextField maxField;
  @FXML
  private TextField valueField;
  @FXML
  private Pane unitPane;
  @FXML
  private ImageView errorImage;
  @FXML
  private ImageView warningImage;

  private Parameter fParameter;

  private MyTooltip imageTooltip;

  @FXML
  private void initialize() {
    root.managedProperty().bind(root.visibleProperty());
    namePane.managedProperty().bind(namePane.visibleProperty());
    // One tooltip serves both icons; validate replaces its graphic with the current messages.
    imageTooltip = new MyTooltip(null, 0, 60000, 200);
    imageTooltip.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    Tooltip.install(errorImage, imageTooltip);
    Tooltip.install(warningImage, imageTooltip);

    minField.setTextFormatter(new DecimalFormatter());
    maxField.setTextFormatter(new DecimalFormatter());
    valueField.setTextFormatter(new DecimalFormatter());
    // majState reads fParameter, so the checkbox must not change before setParameter has run.
    checkBox.selectedProperty().addListener((observable, oldValue, newValue) -> majState(newValue));
    valueField.managedProperty().bind(valueField.visibleProperty());
    minField.managedProperty().bind(minField.visibleProperty());
    maxField.managedProperty().bind(maxField.visibleProperty());
    toLabel.managedProperty().bind(toLabel.visibleProperty());
    errorImage.managedProperty().bind(errorImage.visibleProperty());
    warningImage.managedProperty().bind(warningImage.visibleProperty());

    // The fields and icons start hidden; majState and validate decide what shows later.
    valueField.setVisible(false);
    errorImage.setVisible(false);
    warningImage.setVisible(false);
  }

  public void setParameter(Parameter pParameter) {
    // On ne permet pas de changer de param
    if (fParameter != null) {
      throw new IllegalArgumentException("Can't change Parameter");
    }
    fParameter = pParameter;
    // Indents 24 px per nesting level, so level 2 gets 48 px of left padding.
    root.paddingProperty().set(new Insets(0, 0, 0, fParameter.getLevel() * 20 + fParameter.getLevel() * 4.0));
    checkBox.setVisible(fParameter.isActivable());
    namePane.setVisible(!fParameter.isActivable());
    final HtmlTextBox cbTextBox = new HtmlTextBox(fParameter.getHtmlLabel());
    if (fParameter.isActivable()) {
      checkBox.setGraphic(cbTextBox);
      double w = cbTextBox.getComputedWidth();

      // If this label is wider than every earlier one, all rows registered so far are widened
      // first, and this row then takes the new width directly. For example, rows sized for 80 and
      // a new 120 px label give every checkbox a width of 141.
      if (w > maxWidth) {
        maxWidth = w;
        updateInstanceWidths();
      }
      instances.add(this);

      checkBox.setPrefWidth(maxWidth + CB_BASE_WIDTH);
      checkBox.setMinWidth(maxWidth + CB_BASE_WIDTH);
    } else {
      namePane.getChildren().add(new HtmlTextBox(fParameter.getHtmlLabel()));
      double w = ((HtmlTextBox) namePane.getChildren().get(0)).getComputedWidth();
      if (w > maxWidth) {
        maxWidth = w;
        updateInstanceWidths();
      }
      instances.add(this);
      namePane.setMinWidth(maxWidth);
      namePane.setMinWidth(maxWidth);
    }

    // The unit text is looked up from the current unit base by the parameter's dimension, and the
    // listener relabels it whenever the base changes.
    final HtmlTextBox unitTextBox = new HtmlTextBox(Unit.getInstance().getBase().get(fParameter.getDimension()));
    unitPane.getChildren().add(unitTextBox);
    Unit.getInstance().baseProperty().addListener((observable, oldValue, newValue) -> {
      unitTextBox.setLabel(Unit.getInstance().getBase().get(fParameter.getDimension()));
    });

    // The checkbox takes the parameter's selected value here, which drives majState through the
    // listener from initialize whenever that value differs.
    checkBox.selectedProperty().bindBidirectional(fParameter.selectedProperty());

    // The cast relies on the graphic being the HtmlTextBox set above for activable parameters.
    fParameter.calibrateProperty().addListener((observable, oldValue, newValue) -> {
      if (fParameter.isActivable()) {
        ((HtmlTextBox) checkBox.getGraphic()).setTextColor(getParamColor());
      } else {
        for (Node text : namePane.getChildren()) {
          ((HtmlTextBox) text).setTextColor(getParamColor());
        }
      }
    });
    fParameter.activeProperty().addListener((observable, oldValue, newValue) -> {
      validate();
      validateChained();
    });

    // The whole row is hidden while the parent parameters are inactive.
    fParameter.getParentsHandler().addActiveListener(observable -> root.setVisible(fParameter.getParentsHandler().isActive()));
    root.setVisible(fParameter.getParentsHandler().isActive());


    // The text is rewritten only when it parses to a different number, so a user's own spelling of
    // the same value stays untouched, for example "1.50" for 1.5. Text that cannot be parsed is
    // left as it is. Any rewrite goes through the text listener below, which stores the same value
    // back.
    fParameter.minProperty().addListener((observable, oldValue, newValue) -> {
      minField.getStyleClass().remove("error-field");
      try {
        String textValue = DecimalFormatHelper.preformat(minField.textProperty().get());
        if (NumberFormat.getNumberInstance().parse(textValue).doubleValue() != newValue.doubleValue()) {
          minField.textProperty().set(String.valueOf(newValue));
        }
      } catch (ParseException e) {
        //silent
      }
      // The error class is removed first and added at most once, so it never piles up on repeated
      // NaN values.
      if (Double.isNaN(newValue.doubleValue())) {
        minField.getStyleClass().add("error-field");
      }
    });
    // Every keystroke stores whatever parseExact returns. A NaN result is what marks the field red
    // through the property listener above.
    minField.textProperty().addListener((observable, oldValue, newValue) -> {
      fParameter.minProperty().set(DecimalFormatHelper.parseExact(newValue));
      validate();
      validateChained();
    });

    fParameter.maxProperty().addListener((observable, oldValue, newValue) -> {
      maxField.getStyleClass().remove("error-field");
      try {
        String textValue = DecimalFormatHelper.preformat(maxField.textProperty().get());
        if (NumberFormat.getNumberInstance().parse(textValue).doubleValue() != newValue.doubleValue()) {
          maxField.textProperty().set(String.valueOf(newValue));
        }
      } catch (ParseException e) {
        //silent
      }
      if (Double.isNaN(newValue.doubleValue())) {
        maxField.getStyleClass().add("error-field");
      }
    });
    maxField.textProperty().addListener((observable, oldValue, newValue) -> {
      fParameter.maxProperty().set(DecimalFormatHelper.parseExact(newValue));
      validate();
      validateChained();
    });

    fParameter.valueProperty().addListener((observable, oldValue, newValue) -> {
      valueField.getStyleClass().remove("error-field");
      try {
        String textValue = DecimalFormatHelper.preformat(valueField.textProperty().get());
        if (NumberFormat.getNumberInstance().parse(textValue).doubleValue() != newValue.doubleValue()) {
          // The value field shows three significant digits in the default locale, for example
          // 0.012345 becomes "0.0123" where the decimal separator is a dot. The text listener then
          // stores that rounded number back into the parameter.
          valueField.textProperty().set(String.format("%.3g", newValue));
        }
      } catch (ParseException e) {
        //silent
      }
      if (Double.isNaN(newValue.doubleValue())) {
        valueField.getStyleClass().add("error-field");
      }
    });
    valueField.textProperty().addListener((observable, oldValue, newValue) -> {
      fParameter.valueProperty().set(DecimalFormatHelper.parseExact(newValue));
      validate();
      validateChained();
    });

    // A mode switch changes which inputs apply, so validation and field visibility are both
    // redone.
    fParameter.modeProperty().addListener((observable, oldValue, newValue) -> {
      validate();
      validateChained();
      majState(checkBox.isSelected());
    });

    // Listens to both the constraint and the constrained parameter's value, min and max, so
    // opacity and validation follow changes on either side.
    if (fParameter.getConstraint() != null) {
      fParameter.getConstraint().typeProperty().addListener((observable, oldValue, newValue) -> constraintUpdated());
      fParameter.getConstraint().activeProperty().addListener((observable, oldValue, newValue) -> constraintUpdated());
      fParameter.getConstraint().getParameter().valueProperty().addListener((observable, oldValue, newValue) -> constraintUpdated());
      fParameter.getConstraint().getParameter().minProperty().addListener((observable, oldValue, newValue) -> constraintUpdated());
      fParameter.getConstraint().getParameter().maxProperty().addListener((observable, oldValue, newValue) -> constraintUpdated());
    }
    // Setting the starting texts runs the text listeners, which write the values back into the
    // parameter and validate each one.
    minField.textProperty().set(String.valueOf(fParameter.getMin()));
    maxField.textProperty().set(String.valueOf(fParameter.getMax()));
    valueField.textProperty().set(String.valueOf(fParameter.getValue()));
    cbTextBox.setTextColor(getParamColor());
    for (Node text : namePane.getChildren()) {
      ((HtmlTextBox) text).setTextColor(getParamColor());
    }

    // Applies the constraint's opacity and a final validation once the row is fully wired.
    constraintUpdated();
  }

  /**
   * Checkbox rows also get CB_BASE_WIDTH for the check mark; name-only rows get just the label
   * width.
   */
  private static void updateInstanceWidths() {
    for (ParamPaneController instance : instances) {
      if (instance.fParameter.isActivable()) {
        instance.checkBox.setPrefWidth(maxWidth + CB_BASE_WIDTH);
        instance.checkBox.setMinWidth(maxWidth + CB_BASE_WIDTH);
      } else {
        instance.namePane.setPrefWidth(maxWidth);
        instance.namePane.setMinWidth(maxWidth);
      }
    }
  }

  /**
   * Both checks need the box ticked: min, "to" and max show only in CALIBRATION, and the value
   * field only in RUN. The icons change opacity rather than visibility, so validate stays in
   * charge of which icon is shown.
   */
  private void majState(boolean pChecked) {
    minField.setVisible(pChecked && fParameter.getMode() == ModeKarstMod.CALIBRATION);
    toLabel.setVisible(pChecked && fParameter.getMode() == ModeKarstMod.CALIBRATION);
    maxField.setVisible(pChecked && fParameter.getMode() == ModeKarstMod.CALIBRATION);
    valueField.setVisible(pChecked && fParameter.getMode() == ModeKarstMod.RUN);
    unitPane.setVisible(pChecked);
    errorImage.setOpacity(pChecked ? 1 : 0);
    warningImage.setOpacity(pChecked ? 1 : 0);
  }

  /**
   * Opacity keeps each field's layout space, so fading inputs does not shift the row. EQUAL fades
   * every input and the unit, LESSER keeps min and value, and GREATER keeps "to", max and value.
   * With no active constraint everything is opaque.
   */
  private void constraintUpdated() {
    if (fParameter.getConstraint() != null && fParameter.getConstraint().isActive()) {
      switch (fParameter.getConstraint().getType()) {
        case EQUAL:
          minField.setOpacity(0);
          toLabel.setOpacity(0);
          maxField.setOpacity(0);
          valueField.setOpacity(0);
          unitPane.setOpacity(0);
          break;
        case LESSER:
          minField.setOpacity(1);
          toLabel.setOpacity(0);
          maxField.setOpacity(0);
          valueField.setOpacity(1);
          unitPane.setOpacity(1);
          break;
        case GREATER:
          minField.setOpacity(0);
          toLabel.setOpacity(1);
          maxField.setOpacity(1);
          valueField.setOpacity(1);
          unitPane.setOpacity(1);
          break;
      }
    } else {
      minField.setOpacity(1);
      toLabel.setOpacity(1);
      maxField.setOpacity(1);
      valueField.setOpacity(1);
      unitPane.setOpacity(1);
    }
    validate();
  }

  @Override
  public void validate() {
    MessageList msgs = fParameter.validate();
    imageTooltip.setGraphic(new HtmlTextBox(msgs.toBasicString()));
    if (msgs.has(MessageType.ERROR)) {
      errorImage.setVisible(true);
      warningImage.setVisible(false);
    } else if (msgs.has(MessageType.WARNING)) {
      warningImage.setVisible(true);
      errorImage.setVisible(false);
    } else {
      warningImage.setVisible(false);
      errorImage.setVisible(false);
    }
  }

  /**
   * A parameter that needs calibration gets the calibration colour whatever its selection state.
   */
  private Color getParamColor() {
    return fParameter.needsCalibration() ?
            StylesV2.COLOR_PARAMETER_TO_CALIBRATE :
            StylesV2.getDefaultParamColor(fParameter.isSelected());
  }

  @Override
  public Node getRootNode() {
    return root;
  }
}
