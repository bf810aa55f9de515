/*
 * Holds an immutable run of text together with the font size, vertical offset, weight, posture and
 * stacking flag it is drawn with. SimpleHtmlHandler creates these runs, and HtmlTextBox.fill turns
 * each one into a Text node.
 */
package fr.quanonor.karstmod.viewfx.utils;

import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

class TextPart {

		private final String text;
		/**
		 * dy is the vertical offset from the baseline, where positive values move the text down.
		 */
		private final double size, dy;
		/**
		 * True when this sub or sup directly follows the opposite one and is drawn over the
		 * previous part's x.
		 */
		private final boolean prevX;
		private final FontWeight weight;
		private final FontPosture posture;
		
		public TextPart(String pText, double pSize, double pDy,
				boolean pPrevX, FontWeight pWeight, FontPosture pPosture) {
			text = pText;
			size = pSize;
			dy = pDy;
			prevX = pPrevX;
			weight = pWeight;

			posture = pPosture;
		}
		
		public double getDy() {	return dy; }
		public double getSize() {	return size;	}
		public boolean isPrevX() { return prevX; }
		public String getText() { return text; }
		
		public FontPosture getPosture() { return posture; }
		public FontWeight getWeight()  { return weight; }
		
		@Override
		public String toString() {
			return "TextPart [text=" + text + ", size=" + size + ", dy=" + dy
					+ ", prevX=" + prevX + ", weight=" + weight + ", posture="
					+ posture + "]";
		}		
	} // class TextPart
