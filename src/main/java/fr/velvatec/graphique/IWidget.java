package fr.velvatec.graphique;

import fr.velvatec.util.xml.IXmlElement;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.event.MouseInputListener;

/**
 * Element drawn on a chart that can be selected, hit-tested and dragged with the mouse.
 */
public interface IWidget extends IXmlElement, MouseInputListener {

	/**
	 * @return l'état de visibilité du widget. Si non visible, le widget n'est pas affiché.
	 */
	public boolean isVisible();

	/**
	 * Positionne l'état de visibilité du widget. Si non visible, le widget n'est pas affiché.
	 * @param pVisible
	 */
	public void setVisible(boolean pVisible);

	/**
	 * Dessine le widget dans le graphique reçu en paramètre. Le choix du repère de travail est réalisé
	 * par le widget lui même.
	 * @param pG
	 */
	public void dessine(Graphics pG);

	/**
	 * @return true si le widget est sélectionné.
	 */
	public boolean isSelected();

	/**
	 * Positionne l'état sélection du widget (dessin différent si sélectionné).
	 * @param pSelected
	 */
	public void setSelected(boolean pSelected);

	/**
	 * @param pPoint Le point en coordonnées écran
	 * @return true si le pixel reçu en paramètre se trouve sur le widget.
	 */
	public boolean contains(Point pPoint);

	/**
	 * Teste rapide sur un widget complexe pour savoir si ou peut peut-être trouver l'élément graphique à une position
	 * (par exemple pour une Serie multi-courbe dont il faut parcourir les courbes pour
	 * trouver la courbe contenant le point graphique).
	 * @param pPoint
	 * @return true si le widget contient peut-être le point
	 */
	public boolean containsFast(Point pPoint);

	/**
	 * Déplace le widget de dx/dy pixels
	 * @param pDx
	 * @param pDy
	 */
	public Dimension deplace(double pDx, double pDy);

	/**
	 * Spécifie le début d'un drag
	 * @param pPoint : le point de début (coordonnées écran)
	 */
	public void setDebutDrag(Point pPoint);

	/**
	 * @return true si le déplacement est autorisé
	 */
	public boolean isDeplacable();

}
