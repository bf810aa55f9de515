package fr.velvatec.util.commun;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Properties dont l'enregistrement (store) écrit les clefs triées.
 *
 */
public class SortedProperties extends Properties
{
	private static final long serialVersionUID = 1L;

	/**
	 * Keys are ordered by their string form, so non-String keys sort without a ClassCastException;
	 * keys with the same string form count as one here.
	 */
	private static final Comparator<Object> ORDRE_CLEFS = Comparator.comparing(String::valueOf);

	/**
	 * Crée une liste de propriétés vide.
	 */
	public SortedProperties()
	{
		super();
	}

	@Override
	public synchronized Enumeration<Object> keys()
	{
		// Java 8 store() reads the keys through keys().
		TreeSet<Object> clefs = new TreeSet<Object>(ORDRE_CLEFS);
		clefs.addAll(super.keySet());
		return Collections.enumeration(clefs);
	}

	/**
	 * Copie triée par clef ; c'est elle que parcourt store() depuis Java 9.
	 */
	@Override
	public Set<Map.Entry<Object, Object>> entrySet()
	{
		TreeMap<Object, Object> triee = new TreeMap<Object, Object>(ORDRE_CLEFS);
		for (Map.Entry<Object, Object> e : super.entrySet())
			triee.put(e.getKey(), e.getValue());
		// The LinkedHashSet keeps the sorted order.
		return Collections.unmodifiableSet(new LinkedHashSet<Map.Entry<Object, Object>>(triee.entrySet()));
	}
}
