package fr.velvatec.util.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Table de correspondance entre des classes et les noms de leurs éléments XML.
 * Une classe non enregistrée prend le nom de son ancêtre enregistré le plus proche
 * (superclasses d'abord, puis interfaces).
 *
 */
public class MapXml
{
	private final Map<Class<?>, String> fMap = new HashMap<Class<?>, String>();

	/**
	 * Crée une table vide.
	 */
	public MapXml()
	{
	}

	/**
	 * Associe une classe à un nom d'élément XML.
	 *
	 * @param pClasse la classe
	 * @param pNomElement le nom de l'élément XML
	 */
	public synchronized void ajouteMap(Class<?> pClasse, String pNomElement)
	{
		// Registering a class again replaces its name.
		fMap.put(pClasse, pNomElement);
	}

	/**
	 * Retourne le nom de l'élément XML d'une classe.
	 *
	 * @param pClasse la classe
	 * @return le nom de l'élément, ou null si ni la classe ni aucun de ses ancêtres n'est enregistré
	 */
	public synchronized String getNomElement(Class<?> pClasse)
	{
		// Superclasses first: a registered ancestor class wins over any interface. A null class
		// gives null; an interface only checks itself here.
		for (Class<?> c = pClasse; c != null; c = c.getSuperclass())
		{
			String nom = fMap.get(c);
			if (nom != null)
				return nom;
		}
		for (Class<?> c = pClasse; c != null; c = c.getSuperclass())
		{
			// Direct interfaces of each class in the chain, in declaration order, each searched
			// depth-first through its superinterfaces.
			for (Class<?> i : c.getInterfaces())
			{
				String nom = getNomInterface(i);
				if (nom != null)
					return nom;
			}
		}
		return null;
	}

	/**
	 * Retourne le nom de l'élément XML de la classe d'un objet.
	 *
	 * @param pObjet l'objet
	 * @return le nom de l'élément, ou null si sa classe n'est pas connue
	 */
	public String getNomElement(Object pObjet)
	{
		// A null object throws NullPointerException.
		return getNomElement(pObjet.getClass());
	}

	private String getNomInterface(Class<?> pInterface)
	{
		String nom = fMap.get(pInterface);
		if (nom != null)
			return nom;
		for (Class<?> i : pInterface.getInterfaces())
		{
			nom = getNomInterface(i);
			if (nom != null)
				return nom;
		}
		return null;
	}
}
