package fr.velvatec.graphique;

import fr.velvatec.util.xml.IXmlElement;
import fr.velvatec.util.xml.XmlUtils;

import java.awt.Color;
import java.awt.Graphics;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Représente un quadrillage (grille verticale ou horizontale).
 */
public abstract class Quadrillage implements IXmlElement,Positionnable
{
	/**
	 * Constante DOM.
	 */
	private static final String DOM_VISIBLE="visible";
	
	/**
	 * Constante DOM.
	 */
	private static final String DOM_NOMBRE="nbGraduation";
	
	/**
	 * Constante DOM.
	 */
	private static final String DOM_INTERVALLE="graduation";

	/**
	 * Constante DOM.
	 */
	private static final String DOM_REPARTITION="repartition";
	
	/**
	 * Couleur du quadrillage.
	 * @see #getCouleur()
	 * @see #setCouleur(Color)
	 */
	protected Color fCouleur = Color.LIGHT_GRAY;
	
	/**
	 * Si le quadrillage doit être affiché ou non.
	 * @see #isVisible()
	 */
	protected boolean fVisible = false;

	/**
	 * Donne la place minimum laisser entre 2 lignes de la grille.
	 */
	protected MinSpaceVerifier fMinSpaceVerifier;
	
	/**
	 * Type de répartition.
	 */
	private Repartition fRepartition = Repartition.LIE;
	
	/**
	 * Intervalle entre 2 lignes de quadrillage. 
	 * Ne sert que si {@link #fRepartition}égal {@link Repartition#INTERVALLE}
	 * @see #setIntervalle(double)
	 * @see #getIntervalle()
	 */
	private double fIntervalle;
	
	/**
	 * Nombre d'intervalle.
	 * Ne sert que si {@link #fRepartition} égal {@link Repartition#NOMBRE}
	 * @see #setNombre(int)
	 * @see #getNombre()
	 */
	private int fNombre;

	/**
	 * Positions des lignes.
	 * Ne sert que si {@link #fRepartition} égal {@link Repartition#POSITIONS}
	 * @see #getPositions()
	 * @see #setPositions(double[])
	 */
	private double[] fPositions;
	
	/**
	 * Donne la couleur des lignes du quadrillage.
	 * 
	 * @return Couleur.
	 */
	public Color getCouleur()
	{
		return fCouleur;
	}

	/**
	 * Modifie la couleur des lignes du quadrillage.
	 * 
	 * @param pCouleur
	 *            Couleur
	 */
	public void setCouleur(Color pCouleur)
	{
		fCouleur = pCouleur;
	}

	/**
	 * Donne la visibilité des lignes du quadrillage.
	 * 
	 * @return Visible ou non.
	 */
	public boolean isVisible()
	{
		return fVisible;
	}

	/**
	 * Modifie la visibilité des lignes du quadrillage.
	 * 
	 * @param pVisible
	 *            Visible ou non.
	 */
	public void setVisible(boolean pVisible)
	{
		fVisible = pVisible;
	}
	
	/* (non-Javadoc)
	 * @see fr.velvatec.graphique.Positionnable#getIntervalle()
	 */
	public double getIntervalle()
	{
		return fIntervalle;
	}
	
	/* (non-Javadoc)
	 * @see fr.velvatec.graphique.Positionnable#setIntervalle(double)
	 */
	public void setIntervalle(double pIntervalle)
	{
		// Each setter also switches the distribution mode, so the last setter called decides how
		// the lines are placed.
		fRepartition=Repartition.INTERVALLE;
		fIntervalle=pIntervalle;
	}

	/* (non-Javadoc)
	 * @see fr.velvatec.graphique.Positionnable#getNombre()
	 */
	public int getNombre()
	{
		return fNombre;
	}
	
	/* (non-Javadoc)
	 * @see fr.velvatec.graphique.Positionnable#setNombre(int)
	 */
	public void setNombre(int pNombre)
	{
		fRepartition=Repartition.NOMBRE;
		fNombre=pNombre;
	}
	
	/**
	 * Aligne les lignes de la grille sur les graduations.
	 */
	public void linkToGraduation()
	{
		fRepartition=Repartition.LIE;
	}
	
	public double[] getPositions()
	{
		return fPositions;
	}
	
	public void setPositions(double[] pPositions)
	{
		fRepartition=Repartition.POSITIONS;
		fPositions=pPositions;
	}

	/**
	 * Donne la repartition des lignes de la grille selon la
	 * répartition des graduations.
	 */
	protected double[] computePositions(Axe pAxe,double pPositionAxe)
	{
		// Explicit positions are returned as given, with no computation or copy.
		if(fRepartition==Repartition.POSITIONS) return fPositions;
		return PositionComputer.compute(this,pAxe,pPositionAxe,fPositions);
	}
	
	/*
	 * Dessine le quadrillage.
	 */
	public void dessine(Graphics g,Axe pAxe,double pPositionAxe)
	{
		// Non affichée.
		if(!fVisible
				|| (fRepartition==Repartition.INTERVALLE&&fIntervalle==0)
				|| (fRepartition==Repartition.NOMBRE&&fNombre==0)
				|| (fRepartition==Repartition.POSITIONS&&(fPositions==null||fPositions.length==0)))
			return;
		
		// Nothing is drawn when hidden or when the active mode has nothing to place: a zero
		// interval, a zero count, or no positions.
		dessine(g,pAxe,computePositions(pAxe,pPositionAxe));
	}

	/**
	 * Trace les lignes du quadrillage.
	 * @param g
	 *            Contexte graphique
	 * @param pAxe
	 *            Axe correspondant
	 * @param pPositions
	 *            valeurs
	 */
	protected abstract void dessine(Graphics g,Axe pAxe,double[] pPositions);

	/* (non-Javadoc)
	 * @see fr.velvatec.util.xml.IXmlElement#getDomElement(org.w3c.dom.Document)
	 */
	public Element getDomElement(Document doc)
	{
		Element elt=doc.createElement(MapXmlGraph.getInstance().getNomElement(this));
		elt.appendChild(XmlUtils.createColorNode(doc,fCouleur));
		// The explicit positions are not written, so a grid in POSITIONS mode cannot be rebuilt
		// from this element alone.
		elt.setAttribute(DOM_REPARTITION,String.valueOf(fRepartition));
		elt.setAttribute(DOM_INTERVALLE,String.valueOf(fIntervalle));
		elt.setAttribute(DOM_NOMBRE,String.valueOf(fNombre));
		elt.setAttribute(DOM_VISIBLE,String.valueOf(fVisible));
		return elt;
	}

	/* (non-Javadoc)
	 * @see fr.velvatec.util.xml.IXmlElement#setProperties(org.w3c.dom.Node)
	 */
	public void setProperties(Node pNoeud)
	{
		// Setter order matters: setIntervalle and setNombre each overwrite the mode, so the saved
		// mode is restored last.
		setVisible(XmlUtils.getAttributeBooleanValue(pNoeud,DOM_VISIBLE,true));
		setIntervalle(XmlUtils.getAttributeDoubleValue(pNoeud,DOM_INTERVALLE,1));
		setNombre(XmlUtils.getAttributeIntValue(pNoeud,DOM_NOMBRE,5));
		setCouleur(XmlUtils.getColor(pNoeud));
		// When the attribute is absent, the current mode is kept (NOMBRE, set just above); an
		// unknown name makes valueOf throw IllegalArgumentException.
		fRepartition=Repartition.valueOf(XmlUtils.getAttributeStringValue(pNoeud,DOM_REPARTITION,fRepartition.name()));
	}

	/* (non-Javadoc)
	 * @see fr.velvatec.graphique.Positionnable#getMinSpaceVerifier()
	 */
	public MinSpaceVerifier getMinSpaceVerifier()
	{
		return fMinSpaceVerifier;
	}
	
	public void setMinSpaceVerifier(MinSpaceVerifier pMinSpaceVerifier)
	{
		fMinSpaceVerifier=pMinSpaceVerifier;
	}

	/* (non-Javadoc)
	 * @see fr.velvatec.graphique.Positionnable#getRepartition()
	 */
	public Repartition getRepartition()
	{
		return fRepartition;
	}

	/* (non-Javadoc)
	 * @see fr.velvatec.graphique.Positionnable#isIntValues()
	 */
	public boolean isIntValues()
	{
		// Grid values are always integers and never rounded to round numbers.
		return true;
	}

	/* (non-Javadoc)
	 * @see fr.velvatec.graphique.Positionnable#isValeursRondes()
	 */
	public boolean isValeursRondes()
	{
		return false;
	}

}
