/*
 * Stacks three drawings of the same reservoir in one box and shows the one that matches the active
 * config. A clickable icon to the right of the label cycles through the configs, and its image and
 * tooltip follow the active config. Listeners on each config's active property keep the icon and
 * the subgroup visibility in step. A click anywhere else on the group toggles the reservoir's
 * selection when it is activable.
 */
package fr.quanonor.karstmod.viewfx.draw;

import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;
import fr.quanonor.karstmod.viewfx.StylesV2;
import fr.quanonor.karstmod.viewfx.utils.HtmlTextBox;
import fr.quanonor.karstmod.viewfx.utils.MyTooltip;

import javafx.beans.value.ChangeListener;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;

/**
 * The global presentation of a reservoir, including its possible configs
 * and an icon to switch between them.
 *
 */
public class ReservoirGroup extends Group {
	
	/**
	 * The gradient goes from the reservoir background colour at the top to transparent at the
	 * bottom, in coordinates proportional to the filled shape's bounds.
	 */
	public static final LinearGradient BOTTOMLESS_GRADIENT = new LinearGradient(
			0, 0, 0, 1, true, CycleMethod.NO_CYCLE, 
			new Stop(0, StylesV2.COLOR_RESERVOIR_BACKGROUND), 
			new Stop(1, Color.TRANSPARENT)
	);
	public static final LinearGradient BOTTOMLESS_BORDER_GRADIENT = new LinearGradient(
			0, 0, 0, 1, true, CycleMethod.NO_CYCLE, 
			new Stop(0, Color.BLACK), 
			new Stop(1, Color.TRANSPARENT)
	);
	private final double fX;
	private final double fY;
	private final double fW;
	private final double fH;
	private final ImageView fConfigImageView;
	private final ClassicalReservoirGroup fClassicalReservoirGroup;
	private final TcInfReservoirGroup fTcInfReservoirGroup;
	
	public enum ZeroPos{
		LEFT_OUT,
		LEFT_IN,
		RIGHT_OUT,
		RIGHT_IN;
	}
	
	/**
	 * Builds a reservoir visual representation as a Group.
	 * @param x the x coordinate of the top-left corner of the container.
	 * @param y the y coordinate of the top-left corner of the container.
	 * @param w the width of the container
	 * @param h the height of the container
	 */
	public ReservoirGroup(Reservoir reservoir, double x, double y, double w, double h) {
		fX = x;
		fY = y;
		fW = w;
		fH = h;

		// All three subgroups get the same container box, so they overlap, and only visibility
		// decides which one is seen.
		fClassicalReservoirGroup = new ClassicalReservoirGroup(reservoir, x, y, w, h);
		fTcInfReservoirGroup = new TcInfReservoirGroup(reservoir, x, y, w, h);
		NoConfigReservoirGroup noConfigRG = new NoConfigReservoirGroup(reservoir, x, y, w, h);
		
		Image imgQuestion = new Image(getClass().getResourceAsStream("resources/question.png"));
		Image imgClassical = new Image(getClass().getResourceAsStream("resources/classical.png"));
		Image imgInfiniteTc = new Image(getClass().getResourceAsStream("resources/infinite.png"));
		Image imgFall = new Image(getClass().getResourceAsStream("resources/fall.png"));
		fConfigImageView = new ImageView(new Image(getClass().getResourceAsStream("resources/question.png")));
		fConfigImageView.setPreserveRatio(true);
		// The icon is half transparent, and it starts as the question image until the config
		// listener below sets the real one.
		fConfigImageView.setOpacity(0.5);
		
		VBox configImagePane = new VBox(fConfigImageView);
		// This label is built only to measure its width; it is never added to the scene.
		HtmlTextBox label = new HtmlTextBox(reservoir.getHtmlLabel(), StylesV2.FONT_RESERVOIR_LABEL);
		// The reservoir label is centred, so its right edge is at fX + (fW + labelWidth) / 2. With
		// fX = 0, fW = 100 and a label 40 wide, that edge is at 70 and the icon at 85.
		configImagePane.setTranslateX(fX + (fW + label.getComputedWidth()) / 2 + 15);
		configImagePane.setCursor(Cursor.HAND);
		configImagePane.setOnMousePressed(e->{
			reservoir.selectNextConfig();
			// Consuming the press stops it from bubbling up to this group's own handler, so a
			// click on the icon changes the config without also toggling selection.
			e.consume();
		});
		configImagePane.visibleProperty().bind(reservoir.activeProperty());
		
		MyTooltip tooltip = new MyTooltip("Config", 100, 60000, 200);
		Tooltip.install(configImagePane, tooltip);
		
		// The listener ignores its arguments and rereads the active config, so it can be called
		// with nulls to set the first state. A type not listed in the switch leaves the previous
		// image and tooltip text.
		ChangeListener<? super Boolean> configListener = (o, ov, nv)->{
			ReservoirConfig activeConfig = reservoir.activeConfig();
			if(activeConfig == null) {
				fConfigImageView.setImage(imgQuestion);
				tooltip.textProperty().set("No configuration selected");
			}
			else {
				switch (activeConfig.getType()) {
					case CLASSICAL:
						fConfigImageView.setImage(imgClassical);
						tooltip.textProperty().set("Classical config");
						break;
					case INFINITE_TC:
						fConfigImageView.setImage(imgInfiniteTc);
						tooltip.textProperty().set("Infinite Tc");
						break;
					case NASH_FALL:
						fConfigImageView.setImage(imgFall);
						tooltip.textProperty().set("Nash fall");
						break;
					default:
						break;
				}
			}
			// The icon is centred on the container's vertical midline again after each change,
			// because its height depends on the image just set.
			configImagePane.setTranslateY(fY + fH / 2 - fConfigImageView.getBoundsInLocal().getHeight() / 2);
		};
		configListener.changed(null, null, null);
		
		for (ReservoirConfig config : reservoir.getConfigs()) {
			config.activeProperty().addListener(configListener);
		}
		
		// Children added later are drawn on top, so the icon pane sits above every reservoir
		// drawing.
		getChildren().add(noConfigRG);
		getChildren().add(fClassicalReservoirGroup);
		getChildren().add(fTcInfReservoirGroup);
		getChildren().add(configImagePane);
		
		// The reservoir must provide both CLASSICAL and INFINITE_TC configs, or these calls throw
		// a NullPointerException. When neither is active, for example with NASH_FALL or no config,
		// the no-config drawing is shown.
		for (ReservoirConfig config : reservoir.getConfigs()) {
			config.activeProperty().addListener((o, ov, nv)->{
				fClassicalReservoirGroup.setVisible(reservoir.getConfig(ReservoirConfigType.CLASSICAL).isActive());
				fTcInfReservoirGroup.setVisible(reservoir.getConfig(ReservoirConfigType.INFINITE_TC).isActive());
				noConfigRG.setVisible(!reservoir.getConfig(ReservoirConfigType.CLASSICAL).isActive() && !reservoir.getConfig(ReservoirConfigType.INFINITE_TC).isActive());
			});
		}
		// A change listener only fires on later changes, so the starting visibility is set here
		// directly.
		fClassicalReservoirGroup.setVisible(reservoir.getConfig(ReservoirConfigType.CLASSICAL).isActive());
		fTcInfReservoirGroup.setVisible(reservoir.getConfig(ReservoirConfigType.INFINITE_TC).isActive());
		noConfigRG.setVisible(!reservoir.getConfig(ReservoirConfigType.CLASSICAL).isActive() && !reservoir.getConfig(ReservoirConfigType.INFINITE_TC).isActive());
		
		if(reservoir.isActivable()) {
			setCursor(Cursor.HAND);
			// Every press on the group flips the selection, but presses on the icon are consumed
			// first and do not reach this handler.
			setOnMousePressed(e->reservoir.setSelected(!reservoir.isSelected()));
		}
	}


	
	public ClassicalReservoirGroup getClassicalReservoirGroup() {
		return fClassicalReservoirGroup;
	}
	
	public TcInfReservoirGroup getTcInfReservoirGroup() {
		return fTcInfReservoirGroup;
	}
	
}
