package fr.velvatec.util.ihm;

import java.awt.Color;
import java.awt.Font;

/** couleur et font */
public class ColorFont {

	private final Color fColor;
	private final Font fFont;

	/**
	 * @param pFont font
	 * @param pColor couleur
	 */
	public ColorFont(final Font pFont, final Color pColor) {
        super();
        fFont = pFont;
		this.fColor = pColor;
	}

	/**
	 * @return the color
	 */
	public Color getColor() {
		// May be null; the constructor does not check either argument.
		return fColor;
	}

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Only the color is appended; the font does not appear in the text.
        return super.toString() + " - " + fColor;
    }

    /**
     * @return font
     */
    public Font getFont() {
        return fFont;
    }
}
