package fr.velvatec.graphique;

/**
 * 
 *<DOC>
 *
 *	Cette enum donne les possibilités de remplissage pour une courbe.
 *
 *	CONTENU.
 *	
 *	NONE : pas de remplissage.
 *
 *	</DOC>
 */
public enum FillVertical {
	NONE,
	
	RIGHT,
	
	LEFT,
	
	PLAGE;
}
