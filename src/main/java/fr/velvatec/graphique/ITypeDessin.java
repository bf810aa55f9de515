/*
 * Contract for drawing a series over an x range with a display step, with stroke, fill colour,
 * bar-edge index offsets and XML persistence.
 */
package fr.velvatec.graphique;

import fr.velvatec.util.xml.IXmlElement;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Stroke;

public interface ITypeDessin extends IXmlElement {

	public void dessine(Serie pCourbe, Graphics pG, double pXMin, double pXMax, int pPasAffichage);

	public Stroke getStroke();
	public void setStroke(Stroke pStroke);

	public boolean hasFillColor();
	public Color getFillColor();
	public void setFillColor(Color pFillColor);

	public int getDXMinAff();
	public int getDXMaxAff();

}
