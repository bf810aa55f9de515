/*
 * Holds the fonts, colors and sizes shared by the JavaFX views. A static block parses km.css with
 * a CSS3 parser and takes the default font family and size from its .root rule. The font constants
 * are then built from those two values, so they rely on the static block having run before them.
 * Many flow and formula paints are aliases of a few private base paints, and getDefaultParamColor
 * picks a parameter color from its selection state.
 */
package fr.quanonor.karstmod.viewfx;

import com.steadystate.css.dom.CSSStyleDeclarationImpl;
import com.steadystate.css.dom.CSSStyleRuleImpl;
import com.steadystate.css.parser.CSSOMParser;
import com.steadystate.css.parser.SACParserCSS3;

import java.io.IOException;
import java.io.InputStreamReader;

import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleSheet;

public class StylesV2 {

	/**
	 * Resolved relative to this class's package; the static block parses it here and scenes add
	 * the same resource as their stylesheet.
	 */
	public static final String CSS_FILE = "km.css";

	///////////////////////
	// FONTS
	/////////////////////////

	private static String DEFAULT_FONT_FAMILY;
	/**
	 * Set only when a .root rule is found; otherwise the family stays null and the size stays 0.0.
	 */
	private static double DEFAULT_FONT_SIZE;

	// default font family and size are read from the .root rule of the stylesheet
	static {
		InputSource source = new InputSource(
				new InputStreamReader(StylesV2.class.getResourceAsStream(CSS_FILE)));
		CSSOMParser parser = new CSSOMParser(new SACParserCSS3());
		CSSStyleSheet sheet;
		try {
			sheet = parser.parseStyleSheet(source, null, null);
			CSSRuleList rules = sheet.getCssRules();
			for (int i = 0; i < rules.getLength(); i++) {
				// Every top-level rule in km.css must be a style rule, because each one is cast
				// without a check.
				CSSStyleRuleImpl rule = (CSSStyleRuleImpl) rules.item(i);
				// Only the exact selector text .root matches; if several rules match, the last one
				// wins.
				if (".root".equals(rule.getSelectorText())) {
					CSSStyleDeclarationImpl style = (CSSStyleDeclarationImpl) rule.getStyle();
					// The quotes are removed so that a family written as "\"X\"" reaches Font.font
					// as X.
					DEFAULT_FONT_FAMILY = style.getPropertyValue("-fx-font-family").replaceAll("\"",
							"");
					// For example, "12px" becomes "12", then 12, then 12.0; a decimal value or any
					// unit other than px throws NumberFormatException.
					DEFAULT_FONT_SIZE = Integer
							.valueOf(style.getPropertyValue("-fx-font-size").replaceAll("px", ""));
				}

			}
		} catch (IOException e) {
			// Any I/O error ends the JVM with status 1, since the fonts below cannot be built
			// without these values.
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Declared after the static block, so textual initialization order gives it the parsed values;
	 * moved above the block, it would see null and 0.0.
	 */
	public static final Font FONT_DEFAULT = Font.font(DEFAULT_FONT_FAMILY, FontWeight.NORMAL,
			FontPosture.REGULAR, DEFAULT_FONT_SIZE);
	/**
	 * For example, a default size of 12 gives 16.8 here and 13.2 for the two fonts below.
	 */
	public static final Font FONT_RESERVOIR_LABEL = Font.font(DEFAULT_FONT_FAMILY, FontWeight.BOLD,
			FontPosture.REGULAR, DEFAULT_FONT_SIZE * 1.4);
	public static final Font FONT_FLOW_LABEL = Font.font(DEFAULT_FONT_FAMILY, FontWeight.BOLD,
			FontPosture.REGULAR, DEFAULT_FONT_SIZE * 1.1);
	public static final Font FONT_FORMULA = Font.font(DEFAULT_FONT_FAMILY, FontWeight.BOLD,
			FontPosture.REGULAR, DEFAULT_FONT_SIZE * 1.1);

	///////////////////////
	// COLORS
	/////////////////////////

	public static final Color COLOR_PARAMETER_TO_CALIBRATE = Color.MAGENTA;
	public static final Color COLOR_DEFAULT = Color.BLACK;

	public static final Color COLOR_RESERVOIR_BACKGROUND = new Color(0.7254901960784313,
			0.807843137254902, 0.8941176470588236, 1.0);
	public static final Color COLOR_PARAMETER_NOT_SELECTED = Color.GRAY;

	public static final double VERTICAL_PARAM_SPACING = 0;
	public static final double HORIZONTAL_PARAM_SPACING = 10;

	////////////////////////////////
	// GRAPHIK COMPONENT
	//////////////////////////////

	// reservoir
	public static final double MODEL_INACTIVE_OPACITY = 0.2;

	// flow
	public static final double FLOW_STROKE_WIDTH = 2.5;
	public static final int LONGUEUR_FLECHE = 15;
	public static final int LARGEUR_FLECHE = 5;
	/**
	 * Base paint for the COLOR_Q*S aliases below; changing it recolors all of them at once.
	 */
	private static final Paint COLOR_FLOW_DEFAULT = Color.rgb(10, 0, 150);

	public static final Paint COLOR_QLOSS = Color.rgb(204, 0, 0);

	public static final Paint COLOR_Qhy_WITH_HYST = Color.rgb(34, 115, 48);
	public static final Paint COLOR_Qhy = Color.rgb(204, 0, 0);
	public static final Paint COLOR_QMC = Color.rgb(130, 0, 126);

	public static final Paint COLOR_QES = COLOR_FLOW_DEFAULT;
	public static final Paint COLOR_QEL = COLOR_QES;
	public static final Paint COLOR_QEM = COLOR_QES;
	public static final Paint COLOR_QEC = COLOR_QES;
	public static final Paint COLOR_QLS = COLOR_QES;
	public static final Paint COLOR_QMS = COLOR_QES;
	public static final Paint COLOR_QCS = COLOR_QES;

	// formulas
	public static final Paint FORMULA_BACKGROUND = Color.rgb(250, 250, 250);
	public static final Paint FORMULA_BORDER_COLOR = Color.GRAY;

	/**
	 * Shared by the four *_NF paints, so they always match each other.
	 */
	private static final Paint COLOR_NF = Color.rgb(34, 115, 48);
	public static final Paint COLOR_QES_NF = COLOR_NF;
	public static final Paint COLOR_QLS_NF = COLOR_NF;
	public static final Paint COLOR_QMS_NF = COLOR_NF;
	public static final Paint COLOR_QCS_NF = COLOR_NF;

	private static final Paint COLOR_QD = Color.CHOCOLATE;
	private static final Paint COLOR_QR = Color.MAROON;

	public static final Paint COLOR_QRE = COLOR_QR;
	public static final Paint COLOR_QRL = COLOR_QR;
	public static final Paint COLOR_QRM = COLOR_QR;
	public static final Paint COLOR_QRC = COLOR_QR;

	public static final Paint COLOR_QDE = COLOR_QD;
	public static final Paint COLOR_QDL = COLOR_QD;
	public static final Paint COLOR_QDM = COLOR_QD;
	public static final Paint COLOR_QDC = COLOR_QD;

	public static final Paint COLOR_QPUMP = Color.BLACK;

	public static final double RESERVOIR_BORDER_STROKEWIDTH = 2;

	/**
	 * Selected parameters are drawn black and unselected ones gray.
	 */
	public static Color getDefaultParamColor(boolean pSelected) {
		return pSelected ? StylesV2.COLOR_DEFAULT : StylesV2.COLOR_PARAMETER_NOT_SELECTED;
	}

}
