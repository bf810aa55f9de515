/*
 * Builds the model-parameter pane and lays it out in two or four columns. setConfig creates each
 * block once: a general block (the QPS element and the recharge-area parameter with a check
 * choice), one pane per reservoir, and a piezo pane whose visibility follows the input data.
 * setColumnsNumber then only redistributes these same nodes across the four FXML columns.
 * setConfig must run first, since setColumnsNumber reads the nodes it builds.
 */
package fr.quanonor.karstmod.viewfx;

import fr.quanonor.karstmod.modele.Exutoire;
import fr.quanonor.karstmod.modele.KarstModConfig;
import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.ParamChoiceType;
import fr.quanonor.karstmod.modele.Reservoir;

import java.io.IOException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class ModelParamsPaneController
{
    @FXML
    private VBox column1;
    @FXML
    private VBox column2;
    @FXML
    private VBox column3;
    @FXML
    private VBox column4;
    @FXML
    private Pane rootPane;
    /**
     * Widest column1 width seen so far; it only grows, so the column anchors never shrink.
     */
    private double fWidth = 0.0;
    private VBox boxGen;
    private Node[] reservoirPanes;
    private Node piezoBox;

    public static ModelParamsPaneController create() throws IOException
    {
        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(ModelParamsPaneController.class.getResource("ModelParamsPane.fxml"));
        loader.load();
        return loader.getController();
    }

    @FXML
    private void initialize()
    {            
    }

    public void setConfig(KarstModConfig pConfig) throws IOException
    {
        Model model = pConfig.getModel();
        clearColumns();

        // general
        boxGen = new VBox(5);
        boxGen.getStyleClass().add("model-params-block");

        FXMLLoader loader = new FXMLLoader();
        loader.setLocation(ElementPaneController.class.getResource("ElementPane.fxml"));
        Node qpsBox = loader.load();
        ElementPaneController qpsPaneController = loader.getController();
        qpsPaneController.setElement(model.getFluxQPumpS());
        boxGen.getChildren().add(qpsBox);

        boxGen.getChildren().add(ParamPaneFactory.createPaneController(model.getExutoire().getParameter(
                Exutoire.AIRE_RECHARGE), ParamChoiceType.CHECK).getRootNode());  

        // reservoirs
        reservoirPanes = new Node[model.getReservoirs().length];
        int i = 0;
        for (Reservoir reservoir:model.getReservoirs())
        {
            loader = new FXMLLoader();
            loader.setLocation(ReservoirPaneController.class.getResource("ReservoirPane.fxml"));
            reservoirPanes[i++] = loader.load();
            ReservoirPaneController reservoirPaneController = loader.getController();
            reservoirPaneController.setReservoir(reservoir);
        }

        loader = new FXMLLoader();
        loader.setLocation(PiezoPaneController.class.getResource("PiezoPane.fxml"));
        piezoBox = loader.load();
        PiezoPaneController piezoPaneController = loader.getController();
        piezoPaneController.setPiezo(model.getPiezo(), model);
        // A hidden piezo pane takes no layout space because managed follows visible.
        piezoBox.managedProperty().bind(piezoBox.visibleProperty());
        pConfig.getInputData().addListener((ChangeListener<Long>)
                (observable, oldValue, newValue) ->
        {
            piezoBox.setVisible(pConfig.getInputData().hasPiezo());
            piezoPaneController.updateContentVisibility();
        });
        piezoBox.setVisible(pConfig.getInputData().hasPiezo());
        // widthChanged is deferred with runLater so it runs after the current event, letting
        // column1 be laid out and have a width.
        Platform.runLater(() -> widthChanged());
        setColumnsNumber(2);
    }

    private void clearColumns()
    {
        column1.getChildren().clear();
        column2.getChildren().clear();
        column3.getChildren().clear();
        column4.getChildren().clear();
    }

    public void setColumnsNumber(int pNbCols)
    {
        // The columns are emptied before nodes are re-added, so only the new layout remains.
        // Values other than 2 or 4 leave all columns empty.
        clearColumns();
        switch (pNbCols)
        {
            case 2:
                column1.getChildren().add(reservoirPanes[0]);
                column1.getChildren().add(reservoirPanes[1]);
                column2.getChildren().add(reservoirPanes[2]);
                column2.getChildren().add(reservoirPanes[3]);
                column2.getChildren().add(piezoBox);
                column2.getChildren().add(boxGen);
                break;
            case 4:
                column1.getChildren().add(reservoirPanes[0]);
                column2.getChildren().add(reservoirPanes[1]);
                column2.getChildren().add(boxGen);
                column3.getChildren().add(reservoirPanes[2]);
                column4.getChildren().add(reservoirPanes[3]);
                column4.getChildren().add(piezoBox);
                break;
        }
    }

    public void widthChanged()
    {
        // For example, column1 growing from 0 to 250 moves column2's left anchor and column1's
        // right anchor to 270; a narrower width changes nothing.
        if (column1.getWidth() > fWidth)
        {
            fWidth = column1.getWidth();
            AnchorPane.setLeftAnchor(column2, fWidth + 20.0);
            AnchorPane.setRightAnchor(column1, fWidth + 20.0);
        }
    }

    public Pane getRootPane()
    {
        return rootPane;
    }
}
