/*
 * A Pane that draws a label with inline markup as separate Text nodes, each with its own weight,
 * posture, size and vertical offset. Line-break tags split the label into rows. Each row is
 * rendered by a nested HtmlTextBox and stacked downward. A single row is parsed with SAX through
 * SimpleHtmlHandler into a queue of TextPart, which fill lays out left to right. A background
 * Rectangle, fBounds, is resized to the union of the text bounds and also sets the pane's
 * preferred size.
 */
package fr.quanonor.karstmod.viewfx.utils;

import fr.quanonor.karstmod.viewfx.StylesV2;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Boite HTML limitée au balise <b> <i> <sup> <sub> <br/>.
 *
 */
public class HtmlTextBox extends Pane {
	/**
	 * Horizontal gap in pixels added after each text part.
	 */
	private static double SPACING = 2;

    private final Font fFont;
    private final List<Text> fTextList;
    /**
     * Background rectangle sized to the text bounds. getComputedWidth and getComputedHeight read
     * their values from it.
     */
    private final Rectangle fBounds;
    /**
     * Kept so that boundsUpdated can reapply the paint after resizing.
     */
    private Paint fBackground; 
    
	public HtmlTextBox(String pHtmlLabel) { this(pHtmlLabel, StylesV2.FONT_DEFAULT); }
	public HtmlTextBox(String pHtmlLabel, Font pFont) {
		fFont = pFont;
		fTextList = new ArrayList<Text>();
		fBounds = new Rectangle();
		// Added before any text, so it is painted behind it.
		getChildren().add(fBounds);
		
		setLabel(pHtmlLabel);
		setBackgroundColor(Color.TRANSPARENT);
		// Only the initial stroke is cleared. A later setBackgroundColor or setLabel sets the
		// stroke to the background paint again.
		fBounds.setStroke(null);
	}
	public void setBackgroundColor(Paint pPaint) {
		fBackground = pPaint;
		if (fBounds != null) {
			fBounds.setFill(fBackground);
			fBounds.setStroke(fBackground);
		}
	}
		
	// Analyse en xml du label, et reconstruction du texte avec des text distinct pour 
	// gestion individualisée du style et posture des fonts
	public void setLabel(String pHtmlLabel) {
		// Removes the row boxes and text nodes of a previous label before the new one is built.
		getChildren().removeIf(n -> n instanceof HtmlTextBox);
		for (Text text: fTextList) {
			getChildren().remove(text);
		}
		fTextList.clear();
		// Multiligne ?
		String html = pHtmlLabel.
				replaceAll("<br/>",   "\n").
				replaceAll("<BR/>",   "\n").
				replaceAll("<br></br>",   "\n").
				replaceAll("<BR></BR>",   "\n");
		
		// For example, "a<br/>b" becomes the rows "a" and "b".
		if (html.contains("\n")) {
			double hSpace = 2;
			Rectangle r = null;
			String[] rows = html.split("\n");
			// This happens for a label made only of breaks: split drops trailing empty strings, so
			// "<br/>" gives an empty array.
			if (rows.length == 0) {
				boundsUpdated(null);
				return;
			}
			HtmlTextBox[] tbs = new HtmlTextBox[rows.length];
			HtmlTextBox tb = null;
			double dy = 0;
			int i = 0;
			for (String row : rows) {
				// Row texts are also collected here, so that setTextColor reaches every row.
				tb = new HtmlTextBox(row, fFont);
				getChildren().add(tb);
				fTextList.addAll(tb.fTextList);
				// Each row's bounds are accumulated at its vertical offset dy.
				r = GeomHelper.union(r, new Rectangle(tb.fBounds.getX(), dy + tb.fBounds.getY(), tb.getComputedWidth(), tb.getComputedHeight()));
				// Shifts the row so that its top sits at dy.
				tb.setTranslateY(dy - tb.fBounds.getY());
				// The next row starts 2 pixels below this one.
				dy += tb.fBounds.getHeight() + hSpace;
				tbs[i++] = tb;
			}
			// Stores the first row's top, which boundsUpdated subtracts from the union's y.
			r.setTranslateY(tbs[0].fBounds.getY());
			boundsUpdated(r);
		} else {
			fill(pHtmlLabel);
		}
	}
	
	/**
	 * A null rectangle gives zero size. Otherwise fBounds takes r's area, shifted by r's
	 * translateY and padded by 2 pixels at the top.
	 */
	private void boundsUpdated(Rectangle r) {
		if (r == null) {
			fBounds.setWidth(0);
			fBounds.setHeight(0);
		} else {
			fBounds.setX(r.getX());
			fBounds.setY(r.getY() - r.getTranslateY() - 2);
			fBounds.setWidth(r.getWidth());
			fBounds.setHeight(r.getHeight() + 2);
		}
		setPrefSize(fBounds.getWidth(), fBounds.getHeight());
		setBackgroundColor(fBackground);
	}

	public void fill(String pHtmlLabel) {
		double dx = 0;
		double dxBaseLast = 0;
		Rectangle r = null;
		try {
			double baseSize = fFont.getSize();
			// The base weight and posture come from the font's style name.
			FontWeight baseWeight  = fFont.getStyle().contains("Bold")        ? FontWeight.BOLD        : FontWeight.NORMAL;
			FontPosture basePosture = fFont.getStyle().contains("Italic") ? FontPosture.ITALIC : FontPosture.REGULAR;
			
			// prepare parser
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			SimpleHtmlHandler handler = new SimpleHtmlHandler(baseSize, baseWeight, basePosture);
			
			// The <html> root lets SAX accept text mixed with tags. Malformed markup throws here,
			// and no text is added.
			parser.parse(new InputSource(new StringReader("<html>"+pHtmlLabel+"</html>")), handler);

			Queue<TextPart> queue = handler.getQueue();
			TextPart tp = null;
			// maxDy tracks the greatest rise above the baseline, size minus dy. For base 10, a sup
			// part has dy -5 and size 8.5, which gives 13.5.
			double maxDy = baseSize;
			while (!queue.isEmpty()) {
				tp = queue.poll();
				Text t = new Text(tp.getText());
				// The fill follows the disabled state, which overrides any colour set by
				// setTextColor when that state toggles.
				t.disabledProperty().addListener((obs, oldV, newV) -> t.setFill(StylesV2.getDefaultParamColor(newV)));
				
				t.setFont(Font.font(fFont.getFamily(), tp.getWeight(), tp.getPosture(), tp.getSize()));
				t.setTranslateY(tp.getDy());
				if (tp.getSize() - tp.getDy() > maxDy) maxDy = tp.getSize() - tp.getDy();
				
				// A sub directly after a sup, or the reverse, is moved back to the start of the
				// previous part so the two stack at the same x.
				if (tp.isPrevX()) {
					t.setTranslateX(dx - fTextList.get(fTextList.size() - 1).getLayoutBounds().getWidth() - SPACING);
					dx = Math.max(dxBaseLast + t.getBoundsInParent().getWidth() , dx);
				} else {
					t.setTranslateX(dx);
					// Normal case: the part starts at dx, and dx advances by its width plus
					// SPACING.
					dx += t.getBoundsInParent().getWidth() + SPACING;
				}
				dxBaseLast = dx;
				fTextList.add(t);
			}
			// Compute bounds and translateY
			for (Text t: fTextList) {
				// Text is drawn from its baseline, so pushing every part down by maxDy brings the
				// highest part to the top.
				t.setTranslateY(t.getTranslateY() + maxDy);
				r = GeomHelper.union(r, new Rectangle(t.getBoundsInParent().getMinX(), t.getBoundsInParent().getMinY(), t.getBoundsInParent().getWidth(), t.getBoundsInParent().getHeight()));
			}
			// Translate of the heigth of the under line when no sub/sup!
			if (maxDy == baseSize) {
				double dy = baseSize*0.3500000000000001;
				setTranslateY(dy);
				// Records the shift, which boundsUpdated subtracts from the rectangle's y.
				if (r != null) r.setTranslateY(dy);				
			}
			getChildren().addAll(fTextList);
			boundsUpdated(r);
		} catch (Exception e) {
			// On any error the label and stack trace are printed, and the box keeps no text.
			System.out.println("ERR LABEL : "+pHtmlLabel);
			e.printStackTrace();
		}
	}
	
	/**
	 * This also colours the texts of nested rows, which setLabel adds to fTextList.
	 */
	public void setTextColor(Paint pColor) {
		for (Text text : fTextList) {
			text.setFill(pColor);
		}
	}
	public double getComputedWidth() { return fBounds.getWidth(); }
	public double getComputedHeight() { return fBounds.getHeight(); }
}
