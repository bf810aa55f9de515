/*
 * JavaFX controller for an FXML results pane that shows an objective count and formatted
 * calibration and validation scores. create loads the FXML and returns the controller the loader
 * built; its initialize runs during loading and adds the HTML heading.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;

public class CalibrationResultsPaneController extends CheckBox {
  @FXML
  private Pane rootPane;
  @FXML
  private Label objNumber;
  @FXML
  private Label calibration;
  @FXML
  private Label validation;
  @FXML
  private Pane simuLabelPane;

  public CalibrationResultsPaneController() {
  }

  public static CalibrationResultsPaneController create() throws IOException {
    FXMLLoader loader = new FXMLLoader();
    loader.setLocation(CalibrationResultsPaneController.class.getResource("CalibrationResultsPane.fxml"));
    loader.load();

    return loader.getController();
  }

  @FXML
  private void initialize() {
    simuLabelPane.getChildren().add(new HtmlTextBox("<html>Simulations satisfying WOBJ \u2265 WOBJ<sub>min</sub>:</html>"));
  }

  public void setObjNum(String pValue) {
    objNumber.setText(pValue);
  }

  public Pane getRootPane() {
    return rootPane;
  }

  /**
   * Resets the pane to its empty state: count "0" and both score labels blank.
   */
  public void clear() {
    setObjNum("0");
    calibration.setText("");
    validation.setText("");
  }

  /**
   * Infinite scores of either sign show as "-"; other scores use three significant digits, so
   * 0.123456 shows "0.123" and 12345.6 shows "1.23e+04".
   */
  public void setValues(double pCalibration, double pValidation) {
    calibration.setText(Double.isInfinite(pCalibration) ? "-" : String.format("%.3g", pCalibration));
    validation.setText(Double.isInfinite(pValidation) ? "-" : String.format("%.3g", pValidation));
  }
}
