package fr.velvatec.util.fx;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.Region;

/**
 * Alert whose window can be resized, and whose content grows to show long messages in full.
 */
public class ResizableAlert extends Alert
{
    public ResizableAlert(Alert.AlertType pAlertType, String pContentText, ButtonType... pButtons)
    {
        super(pAlertType, pContentText, pButtons);
        rendRedimensionnable();
    }

    public ResizableAlert(Alert.AlertType pAlertType)
    {
        super(pAlertType);
        rendRedimensionnable();
    }

    private void rendRedimensionnable()
    {
        setResizable(true);
        // A minimum height of the preferred size stops the pane from shrinking below its text, so
        // long messages are not cut.
        getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
    }
}
