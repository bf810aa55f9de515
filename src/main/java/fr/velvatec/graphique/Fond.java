package fr.velvatec.graphique;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Description générique d'un rectangle de remplissage ou d'une droite covrant
 * le fond d'un repere.
 * 
 */
public abstract class Fond {
	/** Nom du fond */
	protected final String fNom;

	/** Couleur de la droite */
	protected Color fColor;
	/** Couleur du fond */
	protected Color fFillColor;
	/** Trait de la droite */
	protected Stroke fStroke;

	/** Indique si le Fond est visible à l'affichage */
	protected boolean fVisible;
	
	/* Indique si le fond doit apparaître dans le menu */
	private boolean fVisibleInMenu;
	

	/**
	 * Constructeur
	 * 
	 * @param pNom
	 *            nom du fond.
	 */
	public Fond(String pNom) {
		fNom = pNom;
		// A new Fond is visible but absent from the menu until setVisibleInMenu(true) is called.
		fVisible = true;
	}

	/**
	 * Définit la ligne (Stroke ) de la droite.
	 * 
	 * @param pStroke
	 */
	public void setStroke(Stroke pStroke) {
		// No stroke is set by default. fColor and fFillColor also stay null until their setters
		// are called.
		fStroke = pStroke;
	}

	public boolean isVisible() {
		return fVisible;
	}

	public void setVisible(boolean pVisible) {
		fVisible = pVisible;
	}

	/**
	 * @return this.fNom.
	 */
	public String getNom() {
		return fNom;
	}

	/**
	 * Dessine le fond dans le repere.
	 */
	public abstract void dessine(Graphics g, Repere repere);

	/**
	 * @return this.fColor.
	 */
	public Color getColor() {
		return fColor;
	}

	/**
	 * Définit le paramètre : pColor.
	 * 
	 * @param pColor
	 */
	public void setColor(Color pColor) {
		fColor = pColor;
	}

	/**
	 * @return this.fFillColor.
	 */
	public Color getFillColor() {
		return fFillColor;
	}

	/**
	 * Définit le paramètre : pFillColor.
	 * 
	 * @param pColor
	 */
	public void setFillColor(Color pColor) {
		fFillColor = pColor;
	}

	/**
	 * @return le nom de l'objet, c'est à dire this.fNom.
	 */
	@Override
	public String toString() {
		// The name is used as the display text, for example in a menu.
		return fNom;
	}

	/**
	 * Retourne la borne en y min pour déterminer les ordonnees limits.
	 */
	public abstract double getYMin();

	/**
	 * Retourne la borne en y max pour déterminer les ordonnees limits.
	 */
	public abstract double getYMax();

	/**
	 * Dessine la légende de la courbe.
	 * 
	 * @param g
	 * @param x
	 * @param y
	 */
	public abstract void dessineLegende(Graphics2D g, int x, int y);

	/**
	 * Cette méthode indique qu'on connait ou pas les valeurs Min et Max du
	 * Fond.
	 * 
	 * @return true si on connait les Min et Max du Fond.
	 */
	public boolean hasYMinMax() {
		// Always true here. A subclass returns false if getYMin/getYMax should not be used to
		// compute the bounds.
		return true;
	}

	public void setVisibleInMenu(boolean pB) {
		fVisibleInMenu = pB;
		
	}

	public boolean isVisibleInMenu() {
		return fVisibleInMenu;
	}

}
