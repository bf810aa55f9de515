/*
 * Pairs a JavaFX button with a Swing component; both are fixed at construction and returned
 * unchanged by the two getters.
 */
package fr.quanonor.karstmod.viewfx;

import javafx.scene.control.Button;

import javax.swing.JComponent;

public class ResultTab {

    private final Button fButton;
    private final JComponent fComponent;

    public ResultTab(Button pButton, JComponent pComponent) {
        fButton = pButton;
        fComponent = pComponent;
    }

    public Button getButton() {
        return fButton;
    }

    public JComponent getComponent() {
        return fComponent;
    }
}
