/*
 * A SAX handler that turns inline markup into a queue of TextPart runs. While tags open and close
 * it keeps the current font size, vertical offset, weight and posture. The sub and sup tags shrink
 * the size and shift the text. The b and i tags set bold or italic. Every character callback
 * records one part with the state current at that moment.
 */
package fr.quanonor.karstmod.viewfx.utils;

import java.util.LinkedList;
import java.util.Queue;

import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class SimpleHtmlHandler extends DefaultHandler {

	/**
	 * Current font size, which is multiplied by COEF_SIZE for each open sub or sup.
	 */
	private double fSize;
	/**
	 * Name of the element that has just closed. Any text resets it to null.
	 */
	private String prevTag = null;
	private boolean prevX;
	/**
	 * Cumulative vertical offset of the current text, where positive values move it down.
	 */
	private double dy;
	
	private final FontWeight baseWeight;
	private final FontPosture basePosture;
	private FontWeight weight;
	private FontPosture posture;

	public static final double COEF_SIZE =0.85;
	public static final double SUB_COEF  =0.3;
	public static final double SUP_COEF  =0.5;
	
	Queue<TextPart> queue = new LinkedList<TextPart>();
		
	public SimpleHtmlHandler(double pSize, FontWeight pWeight, FontPosture pPosture) {
		fSize = pSize;
		weight = pWeight;
		baseWeight = pWeight;
		posture = pPosture;
		basePosture = pPosture;
	}

	@Override
	public void startElement(String pUri, String pLocalName, String pQName, Attributes pAttributes) throws SAXException {
		prevX = false;
		String tn = pQName.toLowerCase();
		if("sub".equals(tn)) {
			// The drop is 0.3 times the size before shrinking. From 10, dy becomes 3 and the size
			// 8.5, and closing the tag restores a size of 10 and a dy of 0.
			dy += fSize * SUB_COEF;
			fSize *= COEF_SIZE;
			// A sub opened right after a closed sup, with no text between, is flagged to stack
			// under it.
			if ("sup".equals(prevTag)) {
				prevX = true;
			}
		} else if ("sup".equals(tn)) {
			dy -= fSize * SUP_COEF;
			fSize *= COEF_SIZE;
			if ("sub".equals(prevTag)) {
				prevX = true;
			}
		} else if ("b".equals(tn)) {
			// Closing the tag restores the base weight, not an outer one, so in "<b><b>x</b>y</b>"
			// the "y" is normal.
			weight = FontWeight.BOLD;
		} else if ("i".equals(tn)) {
			posture = FontPosture.ITALIC;				
		} 
	}

	@Override
	public void characters(char[] pCh, int pStart, int pLength) throws SAXException {
		// SAX may split one run of text into several calls. Each call becomes a separate part.
		queue.add(new TextPart(new String(pCh, pStart, pLength), fSize, dy, prevX, weight, posture));
		prevTag = null;
		prevX = false;
	}
	
	@Override
	public void endElement(String pUri, String pLocalName, String pQName) throws SAXException {
		String tn = pQName.toLowerCase();
		if ("sub".equals(tn)) {
			fSize *= 1 / COEF_SIZE;
			dy -= fSize * SUB_COEF;
		} else if ("sup".equals(tn)) {
			fSize *= 1 / COEF_SIZE;
			dy += fSize * SUP_COEF;
		} else if ("b".equals(tn)) {
			weight = baseWeight;
		} else if ("i".equals(tn)) {
			posture = basePosture;
		}
		prevTag    = pQName;
	}

	public Queue<TextPart> getQueue() {
		return queue;
	}	
} // class SimpleHtmlHandler
