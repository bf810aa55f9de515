/*
 * Subclass of ResizableAlert whose constructors make each dialog application-modal, so it blocks
 * input to the application's other windows while shown.
 */
package fr.quanonor.karstmod.ihm;

import fr.velvatec.util.fx.ResizableAlert;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Modality;

public class ModalResizableAlert extends ResizableAlert
{
    public ModalResizableAlert(Alert.AlertType pAlertType, String pContentText, ButtonType... pButtons)
    {
        super(pAlertType, pContentText, pButtons);
        // initModality only takes effect before the dialog is first shown, so setting it in the
        // constructor guarantees that order.
        initModality(Modality.APPLICATION_MODAL);
    }

    public ModalResizableAlert(Alert.AlertType pAlertType)
    {
        super(pAlertType);
        initModality(Modality.APPLICATION_MODAL);
    }
}
