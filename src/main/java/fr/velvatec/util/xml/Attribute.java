package fr.velvatec.util.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * Attribut de balise xml
 *
 */
public class Attribute
{
	/**
	 * Nested attributes listed by toString; the list only grows.
	 */
	private final List<Attribute> fParams; // attributs potentiels
	
	private String fName;  // nom à utiliser dans le code
	/**
	 * Falls back to fName when null, so setName must run before setAttrName.
	 */
	private String fAttrName; // nom de l'attribut XML ("attr"), si null identique à name
	private String fType; // type (int, double, string, enum, boolean)
	private String fDefault; // valeur par défaut (si absent ou incorrect)
	private String fNew; // version d'ajout
	private Object[] fEnum; // tableau des valeurs possibles
	
	
	public Attribute(String pName, String pAttr, String pType, String pDefault, String pNew,
			Object[] pEnum)
	{
		// setName throws on null, so no Attribute is ever built without a name.
		setName(pName);
		// Must follow setName so that a null attr name copies the name that was just set.
		setAttrName(pAttr);
		setType(pType);
		setDefault(pDefault);
		setNew(pNew);
		setEnum(pEnum);
		
		fParams = new ArrayList<Attribute>();
	}

	public void addParam(Attribute pAttribute)
	{
		fParams.add(pAttribute);
	}
	
	/**
	 * @return nom de l'attribut
	 */
	public String getAttrName()
	{
		return fAttrName;
	}
	
	/**
	 * Fixe le nom de l'attribut (valeur du champ "attr" dans le fichier
	 * xml). Si null, égal à name.
	 * 
	 * @param pAttrName nom de l'attribut
	 */
	private void setAttrName(String pAttrName)
	{
		fAttrName = (pAttrName == null ? fName : pAttrName);
	}

	/**
	 * @return type de l'attribut
	 */
	public String getType()
	{
		return fType;
	}

	/**
	 * Fixe le type de l'attribut.
	 * 
	 * @param pType le type
	 */
	public void setType(String pType)
	{
		fType = pType;
	}

	/**
	 * @return valeur par défaut de l'attribut
	 */
	public String getDefault()
	{
		return fDefault;
	}

	/**
	 * Fixe la valeur par défaut de l'attribut
	 * 
	 * @param pDefault valeur par défaut
	 */
	private void setDefault(String pDefault)
	{
		fDefault = pDefault;
	}

	/**
	 * @return version d'ajout
	 */
	public String getNew()
	{
		return fNew;
	}

	/**
	 * Fixe la valeur de version d'ajout.
	 * 
	 * @param pNew version d'ajout
	 */
	private void setNew(String pNew)
	{
		fNew = pNew;
	}

	/**
	 * @return tableau des valeurs possibles (enum)
	 */
	public Object[] getEnum()
	{
		return fEnum;
	}

	/**
	 * Fixe les valeurs de l'enum
	 * 
	 * @param pEnum tableau contenant les valeurs pour l'enum
	 */
	private void setEnum(Object[] pEnum)
	{
		fEnum = pEnum;
	}
	
	/**
	 * @return nom de l'attribut utilisé dans le code
	 */
	public String getName()
	{
		return fName;
	}
	
	/**
	 * Fixe le nom de l'attribut
	 * Obligatoire
	 * 
	 * @param pName le nom de l'attribut
	 */
	private void setName(String pName)
	{
		if (pName !=null)
		{
			fName =pName;
		}
		else
		{
			throw new IllegalArgumentException("L'attribut 'name' est obligatoire");
		}
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("name=" + fName);
		sb.append(", attr = " + fAttrName);
		sb.append(", type = " + fType);
		sb.append(", default = " + fDefault);
		sb.append(", new = " + fNew);
		// The enum array is printed with Object.toString, not with its contents.
		sb.append(", enum = " + fEnum +"\n");
				
		if (!fParams.isEmpty())
		{
			sb.append("Params : \n");
			for (Attribute att : fParams)
			{
				// Each nested attribute ends with its own newline, so they print one per line.
				sb.append(att);
			}
		}
		
		
		return sb.toString();
	}
}
