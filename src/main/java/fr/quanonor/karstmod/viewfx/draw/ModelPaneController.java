/*
 * Draws an interactive diagram of a karst model on a fixed-size AnchorPane loaded from FXML. The
 * diagram shows four reservoir boxes (E on top; L, M and C in a row below), the flow arrows
 * between them, an outlet line at the bottom and a live Q_S formula. create must run first,
 * because setModel lays everything out from the pane's preferred size. Each flow whose shape
 * depends on the model's configuration gets several precomputed point arrays. Listeners on model
 * parameters swap those arrays, colours and tooltips, so the drawing follows the configuration as
 * it changes. Two hyperlinks open a feedback e-mail and an About dialog.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.velvatec.util.commun.Utilitaire;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.flow.ClassicalDischargeFlow;
import fr.quanonor.karstmod.modele.flow.Flow;
import fr.quanonor.karstmod.modele.flow.FlowNode;
import fr.quanonor.karstmod.modele.flow.law.LoiHysteresis;
import fr.quanonor.karstmod.modele.flow.law.LoiLineaire;
import fr.quanonor.karstmod.modele.reservoirconfig.ClassicalReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;
import fr.quanonor.karstmod.viewfx.StylesV2;
import fr.quanonor.karstmod.viewfx.draw.ReservoirGroup.ZeroPos;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Ellipse;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Holds only the injected FXML nodes and the margin constant; all diagram state lives in locals
 * captured by the listeners that setModel registers, so nothing here tracks what has been drawn.
 */
public class ModelPaneController {

    /**
     * Drawing margin: 10 px left and right, 5 px top and bottom. It is subtracted before the pane
     * is split into reservoir cells and reused as a small offset for arrow ends.
     */
    private final Insets INSETS = new Insets(5, 10, 5, 10);

    /**
     * The root pane.
     */
    @FXML
    private AnchorPane rootPane;

    /**
     * Contact link
     */
    @FXML
    private Hyperlink contactLink;

    /**
     * About link
     */
    @FXML
    private Hyperlink aboutLink;

    /**
     * Static factory method to create a ModelPaneController.
     *
     * @param pWidth the pane width
     * @param pHeight the pane height
     * @return the controller
     * @throws IOException if the FXML cannot be loaded
     */
    public static ModelPaneController create(final double pWidth, final double pHeight) throws IOException {
        // getController only returns the instance that FXMLLoader created and injected during
        // load(), so load() must come first or the fields would still be null.
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(ModelPaneController.class.getResource("ModelPane.fxml"));
        loader.load();

        ModelPaneController res = loader.getController();
        // Setting preferred, minimum and maximum to the same values pins the pane's size. setModel
        // reads getPrefWidth/getPrefHeight, so the layout is computed for exactly these
        // dimensions.
        res.rootPane.setPrefSize(pWidth, pHeight);
        res.rootPane.setMinSize(pWidth, pHeight);
        res.rootPane.setMaxSize(pWidth, pHeight);
        return res;
    }

    /**
     * Called by FXMLLoader after injection; nothing is drawn here because the diagram needs a
     * Model, which only arrives through setModel.
     */
    @FXML
    private void initialize() {
    }

    @FXML
    private void handleSendFeedback() {
        Desktop desktop;
        // The && short-circuits, so Desktop.getDesktop() is only reached when the platform reports
        // desktop support, and mail is only attempted when the MAIL action is supported; otherwise
        // the click does nothing.
        if (Desktop.isDesktopSupported() && (desktop = Desktop.getDesktop()).isSupported(Desktop.Action.MAIL)) {
            // Any failure (a malformed URI or the mail client failing to start) is printed and
            // swallowed, so the UI keeps running.
            try {
                URI mailto = new URI("mailto:feedback@hydro-tool.example?subject=KarstModConfig");
                desktop.mail(mailto);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Clears the visited state so the link keeps its normal look after a click; this only
            // happens on the supported branch.
            contactLink.setVisited(false);
        }
    }

    @FXML
    private void handleAbout() {
        // Builds the About dialog as a modal utility window owned by the pane's window, so
        // rootPane must already be attached to a shown scene when the link is clicked.
        Stage dialogAbout = new Stage();
        // A freshly constructed Stage has no scene, so this block runs on every click and each
        // click builds a new dialog.
        if (dialogAbout.getScene() == null) {
            dialogAbout.setTitle("About KarstModConfig");
            dialogAbout.initOwner(rootPane.getScene().getWindow());
            dialogAbout.initModality(Modality.APPLICATION_MODAL);
            dialogAbout.initStyle(StageStyle.UTILITY);
            VBox root = new VBox();
            // The dialog is 600 by 400 with a white fill; its only child is a WebView.
            Scene scene = new Scene(root, 600, 400, Color.WHITE);
            dialogAbout.setScene(scene);

            WebView webView = new WebView();
            WebEngine engine = webView.getEngine();
            try {
                // about.html is read from the classpath, relative to this class's package. The
                // bytes are turned into a String with the platform default charset. An IOException
                // is printed, leaving the WebView empty.
                engine.loadContent(new String(Utilitaire.readFully(this.getClass().getResourceAsStream("resources/about.html"))));
            } catch (IOException e) {
                e.printStackTrace();
            }
            root.getChildren().add(webView);

        }
        dialogAbout.show();
        aboutLink.setVisited(false);
    }

    /**
     * Builds the whole diagram for pModel and wires listeners on its parameters. It adds children
     * without clearing rootPane, so each call stacks a second diagram over the first. Children are
     * added in order, so later flows are drawn on top of the reservoirs and earlier flows.
     */
    public void setModel(final Model pModel) {
        // The usable width is split into 5 columns and the usable height into 10 rows, giving one
        // reservoir's size. Example for an 800x600 pane: wRes = (800-20)/5 = 156 and hRes =
        // (600-10)/10 = 59.
        double wRes = (rootPane.getPrefWidth() - (INSETS.getLeft() + INSETS.getRight())) / 5.0;
        double hRes = (rootPane.getPrefHeight() - (INSETS.getTop() + INSETS.getBottom())) / 10.0;

        // Reservoir E sits in the top band, its left edge a quarter width left of the pane's
        // centre. With the example sizes: xE = 400 - 39 = 361 and yE = 88.5 + 5 = 93.5.
        double xE = rootPane.getPrefWidth() / 2.0 - wRes / 4;
        double yE = 3 * hRes / 2.0 + INSETS.getTop();
        ReservoirGroup reservoirE = new ReservoirGroup(pModel.getReservoirE(), xE, yE, wRes, hRes);
        ((ClassicalReservoirConfig) pModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL)).getHmin();
        // Puts E's zero marker inside the box (LEFT_IN) when the flag is true and outside
        // otherwise. It is registered on H0's active property, then called once with H0's selected
        // state to set the starting position.
        ChangeListener<Boolean> listenerEmin = (pObservable, pOldValue, pNewValue) -> {
            reservoirE.getClassicalReservoirGroup().set0Pos(pNewValue ? ZeroPos.LEFT_IN : ZeroPos.LEFT_OUT);
        };
        Parameter E0 = ((ClassicalReservoirConfig) pModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL)).getH0();
        E0.activeProperty().addListener(listenerEmin);
        listenerEmin.changed(null, null, E0.isSelected());
        
        // L, M and C share the second band at yLMC (329.5 in the example). L hugs the left margin
        // (x = 10), while M and C sit 5/6 of a width either side of E (231 and 491 in the
        // example).
        double yLMC = 11 * hRes / 2.0 + INSETS.getTop();
        double xL = INSETS.getLeft();
        double xM = xE - 5.0 * wRes / 6.0;
        double xC = xE + 5.0 * wRes / 6.0;

        ReservoirGroup reservoirL = new ReservoirGroup(pModel.getReservoirL(), xL, yLMC, wRes, hRes);
        // L and M get their zero marker outside on the right. C's marker is set later by the
        // bottomless listener, which also moves M's marker.
        reservoirL.getClassicalReservoirGroup().set0Pos(ZeroPos.RIGHT_OUT);
        
        ReservoirGroup reservoirM = new ReservoirGroup(pModel.getReservoirM(), xM, yLMC, wRes, hRes);
        reservoirM.getClassicalReservoirGroup().set0Pos(ZeroPos.RIGHT_OUT);
        
        ReservoirGroup reservoirC = new ReservoirGroup(pModel.getReservoirC(), xC, yLMC, wRes, hRes);
        
        // Reservoirs are added before any flow, so every arrow is drawn on top of the boxes.
        rootPane.getChildren().addAll(reservoirE, reservoirL, reservoirM, reservoirC);

        // Rain flow
        double xP = xE + wRes / 3.0;
        // Rain is a vertical arrow at one third of E's width, from the top margin (the left inset,
        // 10 px, used as a y value) down to 10 px above E.
        FlowGroup flowP = new FlowGroup(pModel.getFluxPluies(), Color.BLACK, new Double[]{xP, INSETS.getLeft(), xP, yE - 2 * (int) INSETS.getTop()});

        // ET flow
        double xET = xE + 2.0 * wRes / 3.0;
        // ET uses the same column band, at two thirds of E's width, but runs from just above E up
        // to the top margin.
        FlowGroup flowET = new FlowGroup(pModel.getFluxET(), Color.BLACK, new Double[]{xET, yE - 2.0 * INSETS.getTop(), xET, INSETS.getTop()});

        rootPane.getChildren().addAll(flowET, flowP);
        // Q_S flow
        double yQS = rootPane.getPrefHeight() - hRes;
        // yToQS, 5 px above the outlet line, is the shared end height of every vertical flow that
        // feeds the outlet. The formula scan below matches it with exact double equality, so a
        // flow only counts if its points use this very variable.
        double yToQS = yQS - 5;
        double xQSRight = rootPane.getPrefWidth() - INSETS.getRight();
        // The outlet arrow runs along the bottom from the left margin to xQSRight (790 in the
        // example). Its start x is later moved by formulaListener to the leftmost active
        // contributor.
        FlowGroup flowQS = new FlowGroup(pModel.getExutoire(), new SimpleStringProperty("Q<sub>S</sub>"), Color.BLACK, new Double[]{INSETS.getLeft(), yQS, xQSRight, yQS});
        flowQS.setLabelLocation(xQSRight - INSETS.getRight(), yQS + 15);
        rootPane.getChildren().add(flowQS);

        // Losses
        Ellipse lossL = new Ellipse(xL + 2.0 * wRes / 3.0, (yQS + yLMC + hRes) / 2.0, wRes / 6.0, hRes / 6.0);
        lossL.setFill(StylesV2.COLOR_RESERVOIR_BACKGROUND);
        lossL.setStroke(Color.LIGHTGRAY);
        lossL.setStrokeWidth(1.0);
        rootPane.getChildren().add(lossL);

        Ellipse lossM = new Ellipse(xM + 2.0 * wRes / 3.0, (yQS + yLMC + hRes) / 2.0, wRes / 6.0, hRes / 6.0);
        lossM.setFill(StylesV2.COLOR_RESERVOIR_BACKGROUND);
        lossM.setStroke(Color.LIGHTGRAY);
        lossM.setStrokeWidth(1.0);
        rootPane.getChildren().add(lossM);

        Ellipse lossC = new Ellipse(xC + 2.0 * wRes / 3.0, (yQS + yLMC + hRes) / 2.0, wRes / 6.0, hRes / 6.0);
        lossC.setFill(StylesV2.COLOR_RESERVOIR_BACKGROUND);
        lossC.setStroke(Color.LIGHTGRAY);
        lossC.setStrokeWidth(1.0);
        rootPane.getChildren().add(lossC);

        // E's left loss sits one width left of E at its mid-height. The right-hand one, two widths
        // to the right, only borrows this y for now: its centre y is replaced when the QrE-to-loss
        // route is built.
        Ellipse lossE = new Ellipse(xE - wRes, yE + hRes / 2.0, wRes / 6.0, hRes / 6.0);
        lossE.setFill(StylesV2.COLOR_RESERVOIR_BACKGROUND);
        lossE.setStroke(Color.LIGHTGRAY);
        lossE.setStrokeWidth(1.0);
        rootPane.getChildren().add(lossE);

        Ellipse lossERight = new Ellipse(xE + 2 * wRes, lossE.getCenterY(), wRes / 6.0, hRes / 6.0);
        lossERight.setFill(StylesV2.COLOR_RESERVOIR_BACKGROUND);
        lossERight.setStroke(Color.LIGHTGRAY);
        lossERight.setStrokeWidth(1.0);
        rootPane.getChildren().add(lossERight);
        // then Q_ES, from E
        double xQESEmin = xQSRight - 15 - INSETS.getLeft() - 25.0;
        // Two QES routes. Without Emin, the line leaves under E's right part, steps down a third
        // of a row, runs right to the drop column and falls to yToQS. With Emin it leaves straight
        // from E's bottom-right corner. Both end at yToQS, so QES counts in the formula either
        // way.
        Double[] ptsQESNotEmin = {xE + wRes - wRes / 6.0, yE + hRes, xE + wRes - wRes / 6.0, yE + hRes + hRes / 3., xQESEmin, yE + hRes + hRes / 3., xQESEmin, yToQS};
        Double[] ptsQESEmin = {xE + wRes, yE + hRes, xQESEmin, yE + hRes, xQESEmin, yToQS};
        FlowGroup flowQES = new FlowGroup(pModel.getQES(), StylesV2.COLOR_QES, ptsQESNotEmin);
        // Label height halfway between E's bottom and the outlet line. Example: 152.5 + (541 -
        // 152.5)/2 = 346.75.
        double yQESEmin = yE + hRes + (yQS - (yE + hRes)) / 2.0;
        Parameter Emin = ((ClassicalReservoirConfig) pModel.getReservoirE().getConfig(ReservoirConfigType.CLASSICAL)).getHmin();
        // The raw ChangeListener needs the (boolean) cast to unbox the new value; it swaps the QES
        // route whenever Emin's active flag changes.
        Emin.activeProperty().addListener((ChangeListener) (pObservable, pOldValue, pNewValue) -> {
            flowQES.setPoints((boolean) pNewValue ? ptsQESEmin : ptsQESNotEmin);
        });
        flowQES.setPoints(Emin.isActive() ? ptsQESEmin : ptsQESNotEmin);
        flowQES.setLabelLocation(xQESEmin, yQESEmin);

        rootPane.getChildren().add(flowQES);
        // Qhy then :
        Double[] ptsQhyWithoutDhy = {xQESEmin - 25, yE + hRes, xQESEmin - 25, yE + hRes / 2.0, xE + wRes, yE + hRes / 2.0};
        Double[] ptsQhyWithDhy = {xQESEmin - 25, yE + hRes, xQESEmin - 25, yE, xQESEmin - 25 - wRes / 6.0, yE, xQESEmin - 25 - wRes / 6.0, yE + hRes / 2.0, xE + wRes, yE + hRes / 2.0};
        Double[] ptsQhyEC = {xQESEmin - 25, yE + hRes, xC + 3 * wRes / 4.0, yLMC - hRes / 2.};
        Double[] ptsQhyES = {xQESEmin - 25, yE + hRes, xQESEmin - 25, yToQS};
        // Paints
        Paint colorQhyWithDhy = StylesV2.COLOR_Qhy_WITH_HYST;
        Paint colorQhyWithoutDhy = StylesV2.COLOR_Qhy;

        // Starts on the DE route; DhyListener, primed further down, corrects the points and colour
        // to the actual DE state.
        FlowGroup flowQhy = new FlowGroup(pModel.getQhy(), colorQhyWithoutDhy, false, false, ptsQhyWithDhy);
        FlowGroup flowQhyES = new FlowGroup(pModel.getQhyES(), colorQhyWithoutDhy, ptsQhyES);
        // The QhyES label sits one row above the middle of its vertical drop.
        flowQhyES.setLabelLocation(ptsQhyES[0], (ptsQhyES[1] + ptsQhyES[3]) / 2.0 - hRes);
        FlowGroup flowQhyEC = new FlowGroup(pModel.getQhyEC(), colorQhyWithoutDhy, ptsQhyEC);
        flowQhyEC.setLabelLocation((ptsQhyEC[0] + ptsQhyEC[2]) / 2.0 - 10, (ptsQhyEC[1] + ptsQhyEC[3]) / 2.0);
        
        // Ajout du hystérisis
        ChangeListener<Boolean> DhyListener = new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> pObservable, Boolean pOldValue, Boolean pNewValue) {
                flowQhy.setPoints(pNewValue ? ptsQhyWithDhy : ptsQhyWithoutDhy);
                flowQhy.setPaint(pNewValue ? colorQhyWithDhy : colorQhyWithoutDhy);
                flowQhyES.setPaint(pNewValue ? colorQhyWithDhy : colorQhyWithoutDhy);
                flowQhyEC.setPaint(pNewValue ? colorQhyWithDhy : colorQhyWithoutDhy);
            }
        };
        // Qhy is only shown while E's classical configuration is active; the line below applies
        // the current state once.
        pModel.getConfigEClassical().activeProperty().addListener((ChangeListener) (pObservable, pOldValue, pNewValue) -> {
            flowQhy.setVisible((boolean) pNewValue);
        });
        flowQhy.setVisible(pModel.getConfigEClassical().isActive());
        Parameter DEhy = pModel.getQhy().getParameter("DE");
        DEhy.selectedProperty().addListener(DhyListener);
        DhyListener.changed(null, null, DEhy.isSelected());

        rootPane.getChildren().addAll(flowQhy, flowQhyES, flowQhyEC);
        // Changement du libellé en fct de xhy selon qu'il est actif ou pas
        ChangeListener<Boolean> xhyListener = (pObservable, pOldValue, pNewValue) -> {
            if (pNewValue) {
                flowQhyES.changeTip("<html>Q<sub>hyES</sub> = (1 - <i>x</i><sub>hy</sub>)Q<sub>hy</sub></html>");
                flowQhyEC.changeTip("<html>Q<sub>hyEC</sub> = <i>x</i><sub>hy</sub>Q<sub>hy</sub></html>");
            } else {
                flowQhyES.changeTip("<html>Q<sub>hyES</sub> = Q<sub>hy</sub></html>");
                flowQhyEC.changeTip("<html>Q<sub>hyEC</sub> = Q<sub>hy</sub></html>");
            }
        };
        pModel.getQhyEC().getParameter("xhy").activeProperty().addListener(xhyListener);
        xhyListener.changed(null, null, pModel.getQhyEC().getParameter("xhy").isActive());
        // Q_E, from E
        Double xEndQE = xE + wRes / 2.0;
        Double yEndQE = yE + 2.0 * hRes;
        Double xEndQEEmin = xE - 20.0;
        Double yEndQEEMin = yEndQE;
        Double[] ptsQEWithoutEmin = {xEndQE, yE + hRes, xEndQE, yEndQE};
        Double[] ptsQEEmin = {xE, yE + hRes, xEndQEEmin, yE + hRes, xEndQEEmin, yEndQEEMin};
        FlowGroup flowQE = new FlowGroup(pModel.getQE(), StylesV2.COLOR_QEC, false, ptsQEWithoutEmin);

        // Reads Emin.isSelected() instead of the event value, so the result does not depend on
        // which property fired. The label goes on the vertical segment's midpoint: y = 182 in the
        // example without Emin.
        ChangeListener<Boolean> QEListener = (pObservable, pOldValue, pNewValue) -> {
            flowQE.setPoints(Emin.isSelected() ? ptsQEEmin : ptsQEWithoutEmin);
            flowQE.setLabelLocation(Emin.isSelected() ? ptsQEEmin[2] : ptsQEWithoutEmin[0],
                    Emin.isSelected() ? (ptsQEEmin[3] + ptsQEEmin[5]) / 2.0 : (ptsQEWithoutEmin[1] + ptsQEWithoutEmin[3]) / 2.0);
        };
        Emin.selectedProperty().addListener(QEListener);
        QEListener.changed(null, null, Emin.isSelected());
        
        rootPane.getChildren().add(flowQE);

        // Ajout de QEL        
        Double[] ptsQELWithoutEmin = {xE + wRes / 6.0, yE + hRes, xE + wRes / 6.0, yE + hRes + hRes / 3.0, xL + 4.0 * wRes / 5.0, yE + hRes + hRes / 3.0, xL + 4.0 * wRes / 5.0, yLMC - hRes / 4.0};
        Double[] ptsQELEmin = {xE, yE + hRes, xL + 4.0 * wRes / 5.0, yE + hRes, xL + 4.0 * wRes / 5.0, yLMC - hRes / 4.0};
        Double[] ptsQELEMinLinked = {xEndQEEmin, yEndQEEMin, xL + 4.0 * wRes / 5.0, yEndQEEMin, xL + 4.0 * wRes / 5.0, yLMC - hRes / 4.0};
        Double[] ptsQELWithoutEMinLinked = {xEndQE, yEndQE, xL + 4.0 * wRes / 5.0, yEndQE, xL + 4.0 * wRes / 5.0, yLMC - hRes / 4.0};
        FlowGroup flowQEL = new FlowGroup(pModel.getQEL(), StylesV2.COLOR_QEL, ptsQELWithoutEmin);
        flowQEL.setLabelTranslation(0, 10);

        // Ignores its arguments and re-reads both flags. That lets the same instance be registered
        // on the linkedReservoirs active property and on Emin's selected property.
        ChangeListener<Boolean> QELListener = new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> pObservable, Boolean pOldValue, Boolean pNewValue) {
                if (pModel.getConfigEClassical().getParameter("linkedReservoirs").isActive()) {
                    flowQEL.setPoints(Emin.isSelected() ? ptsQELEMinLinked : ptsQELWithoutEMinLinked);
                } else {
                    flowQEL.setPoints(Emin.isSelected() ? ptsQELEmin : ptsQELWithoutEmin);
                }
            }
        };
        pModel.getConfigEClassical().getParameter("linkedReservoirs").activeProperty().addListener(QELListener);
        Emin.selectedProperty().addListener(QELListener);
        QELListener.changed(null, null, Emin.isSelected());
        rootPane.getChildren().add(flowQEL);

        // Ajout de QEM
        Double[] ptsQEMWithoutEmin = {xE + wRes / 3.0, yE + hRes, xE + wRes / 3.0, yE + hRes + hRes / 2.0, xM + 4.0 * wRes / 5.0, yE + hRes + hRes / 2.0, xM + 4.0 * wRes / 5.0, yLMC - hRes / 4.0};
        Double[] ptsQEMEmin = {xE, yE + hRes, xM + 4.0 * wRes / 5.0, yE + hRes, xM + 4.0 * wRes / 5.0, yLMC - hRes / 4.0};
        Double[] ptsQEMEminLinked = {xEndQEEmin, yEndQEEMin, xM + 4.0 * wRes / 5.0, yEndQEEMin, xM + 4.0 * wRes / 5.0, yLMC - hRes / 4.0};
        Double[] ptsQEMWithoutEminLinked = {xEndQE, yEndQE, xM + 4.0 * wRes / 5.0, yEndQE, xM + 4.0 * wRes / 5.0, yLMC - hRes / 4.0};
        FlowGroup flowQEM = new FlowGroup(pModel.getQEM(), StylesV2.COLOR_QEM, ptsQEMWithoutEmin);
        flowQEM.setLabelTranslation(0, 10);
         ChangeListener<Boolean> QEMListener = new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> pObservable, Boolean pOldValue, Boolean pNewValue) {
                if (pModel.getConfigEClassical().getParameter("linkedReservoirs").isActive()) {
                    flowQEM.setPoints(Emin.isSelected() ? ptsQEMEminLinked : ptsQEMWithoutEminLinked);
                } else {
                    flowQEM.setPoints(Emin.isSelected() ? ptsQEMEmin : ptsQEMWithoutEmin);
                }
            }
        };
        pModel.getConfigEClassical().getParameter("linkedReservoirs").activeProperty().addListener(QEMListener);
        Emin.selectedProperty().addListener(QEMListener);
        QEMListener.changed(null, null, Emin.isSelected());
         rootPane.getChildren().add(flowQEM);

        // Add QEC
        Double[] ptsQECWithoutEmin = {xE + 2.0 * wRes / 3.0, yE + hRes, xE + 2.0 * wRes / 3.0, yE + hRes + hRes / 2.0, xC + wRes / 5.0, yE + hRes + hRes / 2.0, xC + wRes / 5.0, yLMC - hRes / 4.0};
        Double[] ptsQECEmin = {xE + wRes, yE + hRes, xC + wRes / 5.0, yE + hRes, xC + wRes / 5.0, yLMC - hRes / 4.0};
        Double[] ptsQECEminLinked = {xEndQEEmin, yEndQEEMin, xC + wRes / 5.0, yEndQEEMin, xC + wRes / 5.0, yLMC - hRes / 4.0};
        Double[] ptsQECWithoutEminLinked = {xEndQE, yEndQE, xC + wRes / 5.0, yEndQE, xC + wRes / 5.0, yLMC - hRes / 4.0};
        FlowGroup flowQEC = new FlowGroup(pModel.getQEC(), StylesV2.COLOR_QEC, ptsQECWithoutEmin);
        flowQEC.setLabelTranslation(0, 10);
        ChangeListener<Boolean> QECListener = new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> pObservable, Boolean pOldValue, Boolean pNewValue) {
                if (pModel.getConfigEClassical().getParameter("linkedReservoirs").isActive()) {
                    flowQEC.setPoints(Emin.isSelected() ? ptsQECEminLinked : ptsQECWithoutEminLinked);
                } else {
                    flowQEC.setPoints(Emin.isSelected() ? ptsQECEmin : ptsQECWithoutEmin);
                }
            }
        };
        pModel.getConfigEClassical().getParameter("linkedReservoirs").activeProperty().addListener(QECListener);
        Emin.selectedProperty().addListener(QECListener);
         QECListener.changed(null, null, Emin.isSelected());
        rootPane.getChildren().add(flowQEC);

        // change tips if linked ...
        ChangeListener<Boolean> linkedListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> pObservable, Boolean pOldValue, Boolean pNewValue) {
                if (pModel.getConfigEClassical().getParameter("linkedReservoirs").isActive()) {
                    flowQEC.changeTip("<html>Q<sub>EC</sub> = <i>x</i><sub>EC</sub>Q<sub>E</sub></html>");
                    if (pModel.getQEL().isActive() && pModel.getQEM().isActive()) {
                        flowQEM.changeTip("<html>Q<sub>EM</sub> = (1 - <i>x</i><sub>EC</sub>)" + "<i>x</i><sub>EM</sub>Q<sub>E</sub></html>");
                        flowQEL.changeTip("<html>Q<sub>EL</sub> = (1 - <i>x</i><sub>EC</sub>)(1 - <i>x</i><sub>EM</sub>)Q<sub>E</sub></html>");
                    } else {
                        flowQEM.changeTip("<html>Q<sub>EM</sub> = (1 - <i>x</i><sub>EC</sub>)Q<sub>E</sub></html>");
                        flowQEL.changeTip("<html>Q<sub>EL</sub> = (1 - <i>x</i><sub>EC</sub>)Q<sub>E</sub></html>");
                    }
                } else {
                    flowQEC.changeTip(pModel.getQEC().getToolTipText());
                    flowQEL.changeTip(pModel.getQEL().getToolTipText());
                    flowQEM.changeTip(pModel.getQEM().getToolTipText());
                }
            }
        };
        pModel.getConfigEClassical().getParameter("linkedReservoirs").activeProperty().addListener(linkedListener);
        pModel.getQEM().activeProperty().addListener(linkedListener);
        pModel.getQEL().activeProperty().addListener(linkedListener);
        linkedListener.changed(null, null, pModel.getConfigEClassical().getParameter("linkedReservoirs").isActive());

        // Losses
        Double[] ptsQLossEloss = {xE, yE + hRes / 2.0, lossE.getCenterX(), lossE.getCenterY()};
        Double[] ptsQLossWithoutElossEmin = {xE, yE + hRes - 3, xE - wRes / 4., yE + hRes - 3, xE - wRes / 4., yE + hRes / 2.0, lossE.getCenterX(), lossE.getCenterY()};
        Double[] ptsQLossWithoutElossWithoutEmin = {xE + wRes / 12.0, yE + hRes, xE + wRes / 12.0, yE + hRes + hRes / 6.0, xE - wRes / 4., yE + hRes + hRes / 6.0, xE - wRes / 4., yE + hRes / 2.0, lossE.getCenterX(), lossE.getCenterY()};
        FlowGroup flowQLoss = new FlowGroup(pModel.getQlossE(), StylesV2.COLOR_QLOSS, ptsQLossWithoutElossEmin);

        // Reads threshold first and only consults Emin when threshold is off. It is registered on
        // both properties, so a change of either recomputes the route.
        ChangeListener<Boolean> QlossListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (pModel.getQlossE().getParameter("threshold").isSelected()) {
                    flowQLoss.setPoints(ptsQLossEloss);
                } else {
                    if (Emin.isSelected()) {
                        flowQLoss.setPoints(ptsQLossWithoutElossEmin);
                    } else {
                        flowQLoss.setPoints(ptsQLossWithoutElossWithoutEmin);
                    }
                }
            }
        };
        pModel.getQlossE().getParameter("threshold").selectedProperty().addListener(QlossListener);
        Emin.selectedProperty().addListener(QlossListener);
        QlossListener.changed(null, null, Emin.isSelected());
        
        rootPane.getChildren().add(flowQLoss);

        // Add QLS
        Double[] ptsQLS = {xL + wRes / 2.0, yLMC + hRes, xL + wRes / 2., yToQS};
        FlowGroup flowQLS = new FlowGroup(pModel.getQLS(), StylesV2.COLOR_QLS, ptsQLS);
        rootPane.getChildren().add(flowQLS);

        // Add QMS
        Double[] ptsQMS = {xM + wRes / 2.0, yLMC + hRes, xM + wRes / 2., yToQS};
        // When M is bottomless, QMS leaves M's bottom-left corner, steps 10 px left and drops to
        // yToQS. M's zero marker moves inside on the right at the same time.
        Double[] ptsQMSBottomless = {xM, yLMC + hRes, xM - 10, yLMC + hRes, xM - 10, yToQS};
        FlowGroup flowQMS = new FlowGroup(pModel.getQMS(), StylesV2.COLOR_QMS, ptsQMS);
        
        Parameter MBottomless = ((ClassicalReservoirConfig)pModel.getReservoirM().getConfig(ReservoirConfigType.CLASSICAL)).getBottomless();
        ChangeListener<Boolean> QMSListener = (pObservable, pOldValue, pNewValue) -> {
            boolean bottomless = MBottomless.isSelected();
            flowQMS.setPoints(bottomless ? ptsQMSBottomless : ptsQMS);
            reservoirM.getClassicalReservoirGroup().set0Pos(bottomless ? ZeroPos.RIGHT_IN : ZeroPos.RIGHT_OUT);
            // The label y is the midpoint of the drop, raised by 7.5 px, with an extra eighth of a
            // row on the bottomless route. Example for the straight route: (388.5 + 536 - 15)/2 =
            // 454.75.
            flowQMS.setLabelLocation(bottomless ? ptsQMSBottomless[2] : ptsQMS[0],
                    bottomless ? (ptsQMSBottomless[3] + ptsQMSBottomless[5] - 15 + hRes/4) / 2 : (ptsQMS[1] + ptsQMS[3] - 15) / 2);
        };
        MBottomless.selectedProperty().addListener(QMSListener);
        QMSListener.changed(null, null, MBottomless.isSelected());
        rootPane.getChildren().add(flowQMS);

        // Add QCS
        Double[] ptsQCS =  {xC + wRes / 2.0, yLMC + hRes, xC + wRes / 2., yToQS};
        // Mirror of QMS for C: on the bottomless route the line leaves C's bottom-right corner,
        // steps 10 px right and drops, and C's zero marker moves inside on the left.
        Double[] ptsQCSBottomless = {xC + wRes, yLMC + hRes, xC + wRes + 10, yLMC + hRes, xC + wRes + 10, yToQS};
        FlowGroup flowQCS = new FlowGroup(pModel.getQCS(), StylesV2.COLOR_QCS, ptsQCS);

        Parameter CBottomless = ((ClassicalReservoirConfig)pModel.getReservoirC().getConfig(ReservoirConfigType.CLASSICAL)).getBottomless();
        ChangeListener<Boolean> QCSListener = (pObservable, pOldValue, pNewValue) -> {
            boolean bottomless = CBottomless.isSelected();
            flowQCS.setPoints(bottomless ? ptsQCSBottomless : ptsQCS);
            reservoirC.getClassicalReservoirGroup().set0Pos(bottomless ? ZeroPos.LEFT_IN : ZeroPos.LEFT_OUT);
            flowQCS.setLabelLocation(bottomless ? ptsQCSBottomless[2] : ptsQCS[0],
                    bottomless ? (ptsQCSBottomless[3] + ptsQCSBottomless[5] - 15 + hRes/4) / 2 : (ptsQCS[1] + ptsQCS[3] - 15) / 2);
        };
        CBottomless.selectedProperty().addListener(QCSListener);
        QCSListener.changed(null, null, CBottomless.isSelected());
        rootPane.getChildren().add(flowQCS);

        // Add Nash FallFlows
        FlowGroup flowQESNashFall = new FlowGroup(pModel.getQESNashFall(), StylesV2.COLOR_QES_NF, ptsQESNotEmin);
        rootPane.getChildren().add(flowQESNashFall);
        FlowGroup flowQLSNashFall = new FlowGroup(pModel.getQLSNashFall(), StylesV2.COLOR_QLS_NF, ptsQLS);
        rootPane.getChildren().add(flowQLSNashFall);
        FlowGroup flowQMSNashFall = new FlowGroup(pModel.getQMSNashFall(), StylesV2.COLOR_QMS_NF, ptsQMS);
        rootPane.getChildren().add(flowQMSNashFall);
        FlowGroup flowQCSNashFall = new FlowGroup(pModel.getQCSNashFall(), StylesV2.COLOR_QCS_NF, ptsQCS);
        rootPane.getChildren().add(flowQCSNashFall);

        // Add q_RE, RC and RS, RL for karst
        Double[] ptsQrE = {xE + wRes, reservoirE.getTcInfReservoirGroup().getHmaxY(), xE + wRes + wRes / 6., reservoirE.getTcInfReservoirGroup().getHmaxY(), xE + wRes + wRes / 6., yE + 4 * hRes / 3.0};
        FlowGroup flowQrE = new FlowGroup(pModel.getQrE(), StylesV2.COLOR_QRE, false, ptsQrE);
        rootPane.getChildren().add(flowQrE);
         flowQrE.changeTip("Bypass discharge rate from E towards S or C or loss.<br/>" +
                      "See manual for details on the infinite characteristic time transfer law.");
        
        // Add QRE to C and S
        Double[] ptsQrEToCS = {ptsQrE[4], ptsQrE[5], ptsQrE[4], ptsQrE[5] + 2 * hRes / 3};
        Flow QrEToSC  = new ClassicalDischargeFlow(new FlowNode("", ""), new FlowNode("", ""), false, new LoiLineaire(0), "", "", "", false);
        FlowGroup flowQrEToCS = new FlowGroup(QrEToSC, StylesV2.COLOR_QRE, ptsQrEToCS);
        flowQrEToCS.visibleProperty().bind(flowQrE.visibleProperty());
        flowQrEToCS.changeTip(null);
        rootPane.getChildren().add(flowQrEToCS);
        // The branch to S runs from the trunk's end to midway between C's right edge and the
        // outlet's right end, then drops to yToQS. This makes it an outlet contributor.
        Double[] ptsQrEToS = {ptsQrEToCS[2], ptsQrEToCS[3], (xQSRight + xC + wRes) / 2, ptsQrEToCS[3], (xQSRight + xC + wRes) / 2, yToQS};
        FlowGroup flowQrEToS;
        rootPane.getChildren().add(flowQrEToS = new FlowGroup(pModel.getQrE().getParameterTo(pModel.getExutoire()), StylesV2.COLOR_QRE, ptsQrEToS));
        Double[] ptsQrEToC = {ptsQrEToCS[2], ptsQrEToCS[3], ptsQrEToCS[2], yLMC - hRes / 4};
        FlowGroup flowQrEToC;
        rootPane.getChildren().add(flowQrEToC = new FlowGroup(pModel.getQrE().getParameterTo(pModel.getReservoirC()), StylesV2.COLOR_QRE, ptsQrEToC));
        ChangeListener<Number> lineQrEToSCOpacityListener;
        // The trunk takes the larger opacity of its two branches, so it stays as visible as the
        // more visible branch. Example: C branch at 0.3 and S branch at 1.0 give a trunk at 1.0.
        flowQrEToC.opacityProperty().addListener(lineQrEToSCOpacityListener = (pObservable, pOldValue, pNewValue) -> {
            flowQrEToCS.setOpacity(Math.max(flowQrEToC.opacityProperty().get(), flowQrEToS.opacityProperty().get()));
        });
        flowQrEToS.opacityProperty().addListener(lineQrEToSCOpacityListener);
        flowQrEToCS.setOpacity(Math.max(flowQrEToC.opacityProperty().get(), flowQrEToS.opacityProperty().get()));
        
        // The route to the right-hand loss is a horizontal line at yE + 4·hRes/3. The next
        // statement moves the ellipse's centre y to that same last array value, so the arrow ends
        // on the ellipse centre.
        Double[] ptsQrEToLoss = {ptsQrE[4], ptsQrE[5], lossERight.getCenterX(), yE + 4 * hRes / 3.0};
        lossERight.setCenterY(ptsQrEToLoss[ptsQrEToLoss.length -1]);
        FlowGroup flowQrEToLoss;
        rootPane.getChildren().add(flowQrEToLoss = new FlowGroup(pModel.getQrE().getParameterTo(pModel.getLoss()), StylesV2.COLOR_QRE, ptsQrEToLoss));
        // Tooltips for the QrE split. The loss share x_loss is taken first when xLoss is active.
        // The remainder goes to C as x_C and to S as 1 - x_C when xc is active, and wholly to each
        // otherwise. Called with nulls because it only reads parameter states.
        ChangeListener<Boolean> qrEListener = (pObservable, pOldValue, pNewValue) -> {
            Parameter xloss = pModel.getQrE().getParameter("xLoss");
            Parameter xc = pModel.getQrE().getParameter("xc");
            if (xloss.isActive()) {
                flowQrEToLoss.changeTip("<html>Q<sub>re</sub> to loss = <i>x</i><sub>loss</sub>Q<sub>rE</sub></html>");
                if (xc.isActive()) {
                    flowQrEToC.changeTip("<html>Q<sub>r</sub><sup>E</sup> to C = (1 - <i>x</i><sub>loss</sub>) x<sub>C</sub>Q<sub>r</sub><sup>E</sup></html>");
                    flowQrEToS.changeTip("<html>Q<sub>r</sub><sup>E</sup> to S = (1 - <i>x</i><sub>loss</sub>)(1 - x<sub>C</sub>)Q<sub>r</sub><sup>E</sup></html>");
                } else {
                    flowQrEToC.changeTip("<html>Q<sub>r</sub><sup>E</sup> to C = (1 - <i>x</i><sub>loss</sub>)Q<sub>r</sub><sup>E</sup></html>");
                    flowQrEToS.changeTip("<html>Q<sub>r</sub><sup>E</sup> to S = (1 - <i>x</i><sub>loss</sub>)Q<sub>r</sub><sup>E</sup></html>");
                }
            } else {
                flowQrEToLoss.changeTip("<html>Q<sub>r</sub><sup>E</sup> to loss = Q<sub>r</sub><sup>E</sup></html>");
                if (xc.isActive()) {
                    flowQrEToC.changeTip("<html>Q<sub>r</sub><sup>E</sup> to C = x<sub>C</sub>Q<sub>r</sub><sup>E</sup></html>");
                    flowQrEToS.changeTip("<html>Q<sub>r</sub><sup>E</sup> to S = (1 - x<sub>C</sub>)Q<sub>r</sub><sup>E</sup></html>");
                } else {
                    flowQrEToC.changeTip("<html>Q<sub>r</sub><sup>E</sup> to C = Q<sub>r</sub><sup>E</sup></html>");
                    flowQrEToS.changeTip("<html>Q<sub>r</sub><sup>E</sup> to S = Q<sub>r</sub><sup>E</sup></html>");
                }
            }
        };
        pModel.getConfigEClassical().getParameter("linkedReservoirs").activeProperty().addListener(linkedListener);
        pModel.getQrE().getParameterTo(pModel.getLoss()).activeProperty().addListener(qrEListener);
        pModel.getQrE().getParameterTo(pModel.getReservoirC()).activeProperty().addListener(qrEListener);
        pModel.getQrE().getParameterTo(pModel.getExutoire()).activeProperty().addListener(qrEListener);
        qrEListener.changed(null, null, null);

        // QbE is a one-row vertical stub below E, offset 2 px left of E's centre. Its branches to
        // L, M, C and S all start at the stub's lower end.
        Double[] ptsQbE = {xE + wRes / 2. - 2, yE + 4 * hRes / 3.0, xE + wRes / 2. - 2, yE + 4 * hRes / 3.0 + hRes};
        FlowGroup flowQbE = new FlowGroup(pModel.getQbE(), StylesV2.COLOR_QDE, false, ptsQbE);
        rootPane.getChildren().add(flowQbE);
        flowQbE.changeTip("Base discharge rate from E towards S or L or M or C.<br/>" +
                      "See manual for details on the infinite characteristic time transfer law");
        
        Double[] ptsQbEToL = {ptsQbE[2], ptsQbE[3], xL + 4.0 * wRes / 5, ptsQbE[3], xL + 4.0 * wRes / 5, yLMC - hRes / 4};
        FlowGroup flowQbEToL;
        rootPane.getChildren().add(flowQbEToL = new FlowGroup(pModel.getQbE().getParameterTo(pModel.getReservoirL()), StylesV2.COLOR_QDE, ptsQbEToL));
        
        Double[] ptsQbEToM = {ptsQbE[2], ptsQbE[3], xM + 3.0 * wRes / 4, yLMC - hRes / 4};
        FlowGroup flowQbEToM;
        rootPane.getChildren().add(flowQbEToM = new FlowGroup(pModel.getQbE().getParameterTo(pModel.getReservoirM()), StylesV2.COLOR_QDE, ptsQbEToM));
        
        Double[] ptsQbEToC = {ptsQbE[2], ptsQbE[3], xC + wRes / 4, yLMC - hRes / 4};
        FlowGroup flowQbEToC;
        rootPane.getChildren().add(flowQbEToC = new FlowGroup(pModel.getQbE().getParameterTo(pModel.getReservoirC()), StylesV2.COLOR_QDE, ptsQbEToC));
        
        Double[] ptsQbEToS = {ptsQbE[2], ptsQbE[3], ptsQbE[2], yToQS};
        FlowGroup flowQbEToS;
        rootPane.getChildren().add(flowQbEToS = new FlowGroup(pModel.getQbE().getParameterTo(pModel.getExutoire()), StylesV2.COLOR_QDE, ptsQbEToS));
        // Places the S branch's label 20 px above the second row instead of the default position.
        flowQbEToS.setLabelLocation(ptsQbEToS[0], yLMC - 20);
        
        // QrL repeats the QrE layout for L with a narrower side step (an eighth of a width). It
        // branches down to the outlet and sideways to L's loss ellipse.
        Double[] ptsQrL = {xL + wRes, reservoirL.getTcInfReservoirGroup().getHmaxY(), xL + wRes + wRes / 8., reservoirL.getTcInfReservoirGroup().getHmaxY(), xL + wRes + wRes / 8., yLMC + 4 * hRes / 3.0};
        FlowGroup flowQrL = new FlowGroup(pModel.getQrL(), StylesV2.COLOR_QRL, false, ptsQrL);
        rootPane.getChildren().add(flowQrL);
        flowQrL.changeTip("Bypass discharge rate from L towards S or loss.<br/>" +
                      "See manual for details on the infinite characteristic time transfer law.");
        
        Double[] ptsQrLToS = {ptsQrL[4], ptsQrL[5], ptsQrL[4], yToQS};
        FlowGroup flowQrLToS;
        rootPane.getChildren().add(flowQrLToS = new FlowGroup(pModel.getQrL().getParameterTo(pModel.getExutoire()), StylesV2.COLOR_QRL, ptsQrLToS));
        // The loss branch drops to the ellipse's centre height and stops 3 px short of its centre
        // x; the label is nudged up 15 px and left 5 px.
        Double[] ptsQrLToLoss = {ptsQrL[4], ptsQrL[5], ptsQrL[4], lossL.getCenterY(), lossL.getCenterX() - 3, lossL.getCenterY()};
        FlowGroup flowQrLToLoss = new FlowGroup(pModel.getQrL().getParameterTo(pModel.getLoss()), StylesV2.COLOR_QRL, ptsQrLToLoss);
        flowQrLToLoss.addLabelTranslateY(-15);
        flowQrLToLoss.addLabelTranslateX(-5);
        rootPane.getChildren().add(flowQrLToLoss);
        
        // QbL is a one-row stub under L at a third of its width; its S branch continues from the
        // stub's end down to yToQS.
        Double[] ptsQbL = {xL + wRes / 3.0, yLMC + 4 * hRes / 3.0, xL + wRes / 3.0, yLMC + 4 * hRes / 3.0 + hRes};
        FlowGroup flowQbL = new FlowGroup(pModel.getQbL(), StylesV2.COLOR_QDL, false, ptsQbL);
        rootPane.getChildren().add(flowQbL);
        flowQbL.changeTip("Base discharge rate from L towards S.<br/>" +
                      "See manual for details on the infinite characteristic time transfer law");
        
        Double[] ptsQbLToS = {ptsQbL[2], ptsQbL[3], ptsQbL[2], yToQS};
        FlowGroup flowQbLToS;
        rootPane.getChildren().add(flowQbLToS = new FlowGroup(pModel.getQbL().getParameterTo(pModel.getExutoire()), StylesV2.COLOR_QDL, ptsQbLToS));
        // The QrL-to-S label takes the same vertical offset as the QbL-to-S label, so the two
        // labels line up.
        flowQrLToS.setLabelTranslateY(flowQbLToS.getLabelTranslateY());

        // Same bypass layout as QrL, applied to M.
        Double[] ptsQrM = {xM + wRes, reservoirM.getTcInfReservoirGroup().getHmaxY(), xM + wRes + wRes / 8., reservoirM.getTcInfReservoirGroup().getHmaxY(), xM + wRes + wRes / 8., yLMC + 4 * hRes / 3.0};
        FlowGroup flowQrM = new FlowGroup(pModel.getQrM(), StylesV2.COLOR_QRM, false, ptsQrM);
        rootPane.getChildren().add(flowQrM);
        flowQrM.changeTip("Bypass discharge rate from M towards S or loss.<br/>" +
                      "See manual for details on the infinite characteristic time transfer law.");
        
        Double[] ptsQrMToS = {ptsQrM[4], ptsQrM[5], ptsQrM[4], yToQS};
        FlowGroup flowQrMToS;
        rootPane.getChildren().add(flowQrMToS = new FlowGroup(pModel.getQrM().getParameterTo(pModel.getExutoire()), StylesV2.COLOR_QRM, ptsQrMToS));
        Double[] ptsQrMToLoss = {ptsQrM[4], ptsQrM[5], ptsQrM[4], lossM.getCenterY(), lossM.getCenterX() - 3, lossM.getCenterY()};
        FlowGroup flowQrMToLoss = new FlowGroup(pModel.getQrM().getParameterTo(pModel.getLoss()), StylesV2.COLOR_QRM, ptsQrMToLoss);
        flowQrMToLoss.addLabelTranslateY(-15);
        flowQrMToLoss.addLabelTranslateX(-5);
        rootPane.getChildren().add(flowQrMToLoss);
        
        // Same base-discharge stub as QbL, applied to M; the following statement aligns the QrM
        // and QbM outlet labels.
        Double[] ptsQbM = {xM + wRes / 3.0, yLMC + 4 * hRes / 3.0, xM + wRes / 3.0, yLMC + 4 * hRes / 3.0 + hRes};
        FlowGroup flowQbM = new FlowGroup(pModel.getQbM(), StylesV2.COLOR_QDM, false, ptsQbM);
        rootPane.getChildren().add(flowQbM);
        flowQbM.changeTip("Base discharge rate from M towards S.<br/>" +
                      "See manual for details on the infinite characteristic time transfer law");
        
        Double[] ptsQbMToS = {ptsQbM[2], ptsQbM[3], ptsQbM[2], yToQS};
        FlowGroup flowQbMToS;
        rootPane.getChildren().add(flowQbMToS = new FlowGroup(pModel.getQbM().getParameterTo(pModel.getExutoire()), StylesV2.COLOR_QDM, ptsQbMToS));
        flowQrMToS.setLabelTranslateY(flowQbMToS.getLabelTranslateY());

        // Same bypass layout as QrL, applied to C.
        Double[] ptsQrC = {xC + wRes, reservoirC.getTcInfReservoirGroup().getHmaxY(), xC + wRes + wRes / 8., reservoirC.getTcInfReservoirGroup().getHmaxY(), xC + wRes + wRes / 8., yLMC + 4 * hRes / 3.0};
        FlowGroup flowQrC = new FlowGroup(pModel.getQrC(), StylesV2.COLOR_QRC, false, ptsQrC);
        rootPane.getChildren().add(flowQrC);
        flowQrC.changeTip("Bypass discharge rate from C towards S or loss.<br/>" +
                      "See manual for details on the infinite characteristic time transfer law.");
        
        Double[] ptsQrCToS = {ptsQrC[4], ptsQrC[5], ptsQrC[4], yToQS};
        FlowGroup flowQrCToS;
        rootPane.getChildren().add(flowQrCToS = new FlowGroup(pModel.getQrC().getParameterTo(pModel.getExutoire()), StylesV2.COLOR_QRC, ptsQrCToS));
        Double[] ptsQrCToLoss = {ptsQrC[4], ptsQrC[5], ptsQrC[4], lossC.getCenterY(), lossC.getCenterX() - 3, lossC.getCenterY()};
        FlowGroup flowQrCToLoss = new FlowGroup(pModel.getQrC().getParameterTo(pModel.getLoss()), StylesV2.COLOR_QRC, ptsQrCToLoss);
        flowQrCToLoss.addLabelTranslateY(-15);
        flowQrCToLoss.addLabelTranslateX(-5);
        rootPane.getChildren().add(flowQrCToLoss);
        
        // Same base-discharge stub as QbL, applied to C; the following statement aligns the QrC
        // and QbC outlet labels.
        Double[] ptsQbC = {xC + wRes / 3.0, yLMC + 4 * hRes / 3.0, xC + wRes / 3.0, yLMC + 4 * hRes / 3.0 + hRes};
        FlowGroup flowQbC = new FlowGroup(pModel.getQbC(), StylesV2.COLOR_QDC, false, ptsQbC);
        rootPane.getChildren().add(flowQbC);
        flowQbC.changeTip("Base discharge rate from C towards S.<br/>" +
                      "See manual for details on the infinite characteristic time transfer law");
        
        Double[] ptsQbCToS = {ptsQbC[2], ptsQbC[3], ptsQbC[2], yToQS};
        FlowGroup flowQbCToS;
        rootPane.getChildren().add(flowQbCToS = new FlowGroup(pModel.getQbC().getParameterTo(pModel.getExutoire()), StylesV2.COLOR_QDC, ptsQbCToS));
        flowQrCToS.setLabelTranslateY(flowQbCToS.getLabelTranslateY());

        // Add QMC
        Double[] ptsQMC = {xM + wRes, yLMC + hRes / 2.0, xC, yLMC + hRes / 2.0};
        FlowGroup flowQMC = new FlowGroup(pModel.getQMC(), StylesV2.COLOR_QMC, ptsQMC);
        rootPane.getChildren().add(flowQMC);

        // PUMPS
        double xQpumpL = xL + wRes / 2.0;
        double xQpumpM = xM + wRes / 2.0;
        double xQpumpC = xC + wRes / 2.0;
        double xQpumpS =  xQSRight - 15 - INSETS.getLeft() + 3;
        FlowGroup flowQpumpL = new FlowGroup(pModel.getFluxQPumpL(), StylesV2.COLOR_QPUMP, new Double[]{xQpumpL, yLMC - INSETS.getTop(), xQpumpL, yLMC - yE + 5});
        FlowGroup flowQpumpM = new FlowGroup(pModel.getFluxQPumpM(), StylesV2.COLOR_QPUMP, new Double[]{xQpumpM, yLMC - INSETS.getTop(), xQpumpM, yLMC - yE + 5});
        Double[] ptsQpumpC = {xQpumpC, yLMC - INSETS.getTop(), xQpumpC, yLMC - yE + 5};
        Double[] ptsQpumpCRight = {xQpumpC + wRes / 4.0 + 5, yLMC - INSETS.getTop(), xQpumpC + wRes / 4.0 + 5, yLMC - yE + 5};
        FlowGroup flowQpumpC = new FlowGroup(pModel.getFluxQPumpC(), StylesV2.COLOR_QPUMP, ptsQpumpC);
        FlowGroup flowQpumpS = new FlowGroup(pModel.getFluxQPumpS(), StylesV2.COLOR_QPUMP, new Double[]{xQpumpS, yToQS, xQpumpS, yToQS-yE});

        rootPane.getChildren().addAll(flowQpumpL, flowQpumpM, flowQpumpC, flowQpumpS);

        // When QrE is active, C's pump shifts right by a quarter width plus 5 px, with its label
        // kept at the segment's midpoint lowered by 7.5 px; otherwise the pump returns to C's
        // centre.
        ChangeListener<Boolean> listenerQpumpC = (pObservable, pOldValue, pNewValue) -> {
            flowQpumpC.setPoints(pModel.getQrE().isActive()? ptsQpumpCRight : ptsQpumpC);
            flowQpumpC.setLabelLocation(pModel.getQrE().isActive()? ptsQpumpCRight[0] : ptsQpumpC[0],
                    pModel.getQrE().isActive()? (ptsQpumpCRight[1] + ptsQpumpCRight[3] + 15) / 2 : (ptsQpumpC[1] + ptsQpumpC[3] + 15) / 2);
        };
        pModel.getQrE().activeProperty().addListener(listenerQpumpC);
        listenerQpumpC.changed(null, null, pModel.getQrE().isActive());

        // Formula box anchored just above the bottom margin; its text and horizontal centring are
        // recomputed by formulaListener.
        HtmlTextBox formula = new HtmlTextBox("<html>Q<sub>S</sub> = </html>", StylesV2.FONT_FORMULA);
        formula.setBackground(new Background(new BackgroundFill(StylesV2.FORMULA_BACKGROUND, new CornerRadii(5), new Insets(-3, -5, -3, -5))));
        Border formulaBorder = new Border(new BorderStroke(StylesV2.FORMULA_BORDER_COLOR, BorderStrokeStyle.SOLID, new CornerRadii(5), BorderWidths.DEFAULT, new Insets(-3, -5, -3, -5)));
        formula.setBorder(formulaBorder);
        AnchorPane.setBottomAnchor(formula, 2 + INSETS.getTop());
        
        formula.setTranslateX((rootPane.getPrefWidth() - formula.getBoundsInLocal().getHeight()) / 2.0);
        rootPane.getChildren().add(formula);

        // Collects every FlowGroup already in the pane whose start or end y equals yToQS. The scan
        // runs after all flows are added, so a flow added below this point would never be counted.
        List<FlowGroup> QSFlowGroups = new ArrayList<>();
        for (javafx.scene.Node n : rootPane.getChildren()) {
            if (n instanceof FlowGroup) {
                FlowGroup flowGroup = (FlowGroup) n;
                if ((flowGroup.startY() == yToQS) || (flowGroup.endY() == yToQS)) {
                    QSFlowGroups.add(flowGroup);
                }
            }
        }

        // Rebuilds the Q_S formula from the active collected flows. Flows ending at yToQS are
        // added and flows starting there are subtracted. Example: active QLS and QMS with an
        // active S pump give "Q_S = QLS + QMS - pump". With nothing active the formula reads "Q_S
        // =". The box is then recentred on its new width.
        ChangeListener<Boolean> formulaListener = (pObservable, pOldValue, pNewValue) -> {
            StringBuilder sb = new StringBuilder();
            for (FlowGroup fg : QSFlowGroups) {
                if (fg.getElt().isActive()) {
                    if (fg.endY() == yToQS) {
                        sb.append(sb.length() == 0 ? " " : " + ").append(fg.getElt().getHtmlFormulaLabel());
                    } else {
                        sb.append(" - ").append(fg.getElt().getHtmlFormulaLabel());
                    }
                }
            }
            formula.setLabel("<html>Q<sub>S</sub> =" + sb + "</html>");
            // On recentre la formule

            formula.setTranslateX((rootPane.getPrefWidth() - formula.getBoundsInLocal().getWidth()) / 2.0);
            // Moves the outlet arrow's start to the leftmost end x among active contributors.
            // Starting from xQSRight - 1 leaves a 1 px stub when none is active. Example: an
            // active QLS ending at x = 88 gives an outlet arrow from 88 to 790.
            double x = xQSRight - 1.0;
            for (FlowGroup fg : QSFlowGroups) {
                if (fg.getElt().isActive()) {
                    x = Math.min(x, fg.getEndX());
                }
            }
            flowQS.setPoints(x, yQS, xQSRight, yQS);
        };
        // Each contributor refreshes the formula both when its model element's active flag changes
        // and when the FlowGroup itself notifies its own listeners.
        for (FlowGroup fg : QSFlowGroups) {
            fg.getElt().activeProperty().addListener(formulaListener);
            fg.addListener((pObs) -> {
                formulaListener.changed(null, null, null);
            });
        }
        formulaListener.changed(null, null, null);
        
        // Binding des ellipses des losses
        lossL.visibleProperty().bind(flowQrLToLoss.visibleProperty());
        lossL.opacityProperty().bind(flowQrLToLoss.opacityProperty());
        
        lossM.visibleProperty().bind(flowQrMToLoss.visibleProperty());
        lossM.opacityProperty().bind(flowQrMToLoss.opacityProperty());
        
        lossC.visibleProperty().bind(flowQrCToLoss.visibleProperty());
        lossC.opacityProperty().bind(flowQrCToLoss.opacityProperty());
        
        lossE.visibleProperty().bind(flowQLoss.visibleProperty());
        lossE.opacityProperty().bind(flowQLoss.opacityProperty());
        
        lossERight.visibleProperty().bind(flowQrEToLoss.visibleProperty());
        lossERight.opacityProperty().bind(flowQrEToLoss.opacityProperty());
        
        // Ajout du PiezoGroup dans la borne du réservoir concerné
        Node piezo = new PiezoGroup(pModel.getPiezo(), wRes / 20, hRes);
        ChangeListener<String> piezoListener = (pObservable, pOldValue, pNewValue) -> {
            double x;
            double y;
            // Names are checked in the order E, L, M, C, so the first match wins. An unknown name
            // leaves the marker 9/10 of a width from the pane's left edge at y = 0.
            if (pModel.getReservoirE().getName().equals(pNewValue)) {
                x = xE;
                y = yE;
            } else if (pModel.getReservoirL().getName().equals(pNewValue)) {
                x = xL;
                y = yLMC;
            } else if (pModel.getReservoirM().getName().equals(pNewValue)) {
                x = xM;
                y = yLMC;
            } else if (pModel.getReservoirC().getName().equals(pNewValue)) {
                x = xC;
                y = yLMC;
            } else {
                x = 0;
                y = 0;
            }
            piezo.setTranslateX(x + 9 * wRes / 10);
            piezo.setTranslateY(y);
        };
        pModel.getPiezo().reservoirNameProperty().addListener(piezoListener);
        // The marker is only positioned up front when a reservoir is already set. Otherwise it
        // stays at its default translation until the name property changes.
        if (pModel.getPiezo().getReservoir() != null) {
            piezoListener.changed(null, null, pModel.getPiezo().getReservoir().getName());
        }

        rootPane.getChildren().add(piezo);

        // Whenever hMin's active flag changes, the QEC, QEL, QEM and QES tooltips revert to the
        // model's own text. This replaces any linked-reservoir wording that linkedListener wrote.
        Parameter hMin = ((ClassicalReservoirConfig) pModel.getConfigEClassical()).getHmin();
        hMin.activeProperty().addListener((ChangeListener) (pObservable, pOldValue, pNewValue) -> {
            flowQEC.changeTip(pModel.getQEC().getToolTipText());
            flowQEL.changeTip(pModel.getQEL().getToolTipText());
            flowQEM.changeTip(pModel.getQEM().getToolTipText());
            flowQES.changeTip(pModel.getQES().getToolTipText());
        });
        
       // The cast requires Qhy's discharge law to be a LoiHysteresis, or a ClassCastException ends
       // setModel here. Changes to DE's active flag refresh Qhy's tooltip from the model.
       Parameter D =  ((LoiHysteresis)pModel.getQhy().getDischargeLaw()).getParameter("DE");
        D.activeProperty().addListener((ChangeListener) (pObservable, pOldValue, pNewValue) -> {
            flowQhy.changeTip(pModel.getQhy().getToolTipText());
        });
    }

    /**
     * Returns the pane to embed in a parent; its size is the one fixed in create and the diagram
     * appears only after setModel.
     */
    public AnchorPane getRootPane() {
        return rootPane;
    }

}
