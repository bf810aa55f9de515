package fr.quanonor.karstmod.modele.obj;

/**
 * Interface de conversion de la cdc d'une variable (constante ou fonction d'une
 * variable).
 */
public interface IWobjVarnameConverter {
	/**
	 * Yields the label shown for a variable in criterion names.
	 */
	String convert(String pVarname);

}
