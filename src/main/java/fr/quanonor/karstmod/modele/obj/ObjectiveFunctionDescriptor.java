/*
 * Describes one objective (function class, optional low/high bounds, element name, value converter
 * and an active flag) and round-trips it through Properties under a key prefix.
 * ObjectiveFunctionFactory turns it into a function instance. Equality and hashing leave out the
 * active flag.
 */
package fr.quanonor.karstmod.modele.obj;

import fr.quanonor.karstmod.Messages;

import java.util.Properties;

public class ObjectiveFunctionDescriptor implements Cloneable {
	private static final String KEY_HIGH = "high";
	private static final String KEY_LOW = "low";
	private static final String KEY_CLASS = "class";
	private static final String KEY_ELEMENT_NAME = "elt-name";
	private static final String KEY_CONVERTER_NAME = "converter";
	
	protected Double fLow;
	protected Double fHigh;
	protected Class<? extends AbstractObjectiveFunction> fFunctionClass;

	protected String fElementName;

	/**
	 * Starts true and is neither saved nor loaded, so it lives only in memory.
	 */
	private boolean fActive;
	private WobjDataConverter fConverter;

	public ObjectiveFunctionDescriptor(Double pLow, Double pHigh, Class<? extends AbstractObjectiveFunction> pFunctionClass, String pElementName, WobjDataConverter pConverter) {
		super();

		fLow = pLow;
		fHigh = pHigh;
		fFunctionClass = pFunctionClass;
		fElementName = pElementName;
		fActive = true;
		fConverter = pConverter;
	}

	public Double getLow() {
		return fLow;
	}

	public Double getHigh() {
		return fHigh;
	}

	public WobjDataConverter getConverter() {
		return fConverter;
	}

	public Class<? extends AbstractObjectiveFunction> getFunctionClass() {
		return fFunctionClass;
	}

	public void load(Properties pProperties, String pPrefixe) throws Exception {
		// A missing class key keeps the current class.
		String className = pProperties.getProperty(pPrefixe + KEY_CLASS, fFunctionClass.getCanonicalName());

		// Ancien critère NSESqrt : remplacé par NSE avec le convertisseur SQRT
		if (className.contains("NSESqrt")) {
			// The old class name is rewritten to NSE, and the SQRT converter is written into the
			// given Properties, so the converter lookup below picks it up.
			className = className.replaceAll("NSESqrt", "NSE");
			pProperties.setProperty(pPrefixe + KEY_CONVERTER_NAME, WobjDataConverter.SQRT.name());
		}
		fFunctionClass = (Class<? extends AbstractObjectiveFunction>) Class.forName(className);

		String sLow = pProperties.getProperty(pPrefixe + KEY_LOW);
		// A missing bound becomes null, which means no limit on that side.
		fLow = sLow == null ? null : Double.valueOf(sLow);

		String sHigh = pProperties.getProperty(pPrefixe + KEY_HIGH);
		fHigh = sHigh == null ? null : Double.valueOf(sHigh);

		fElementName = pProperties.getProperty(pPrefixe + KEY_ELEMENT_NAME, Messages.getString("discharge.varName"));

		// An unknown converter name makes valueOf throw, and so does load.
		fConverter = WobjDataConverter.valueOf(pProperties.getProperty(pPrefixe + KEY_CONVERTER_NAME, WobjDataConverter.IDENTITY.name()));
	}

	public void save(Properties pProperties, String pPrefixe) {
		// Null fields are not written; loading such a set falls back to the defaults above, so
		// null bounds come back as null.
		if (fFunctionClass != null)
			pProperties.setProperty(pPrefixe + KEY_CLASS, fFunctionClass.getCanonicalName());

		if (fLow != null)
			pProperties.setProperty(pPrefixe + KEY_LOW, String.valueOf(fLow));

		if (fHigh != null)
			pProperties.setProperty(pPrefixe + KEY_HIGH, String.valueOf(fHigh));

		if (fElementName != null)
			pProperties.setProperty(pPrefixe + KEY_ELEMENT_NAME, fElementName);

		if (fConverter != null)
			pProperties.setProperty(pPrefixe + KEY_CONVERTER_NAME, fConverter.name());
	}

	public String getElementName() {
		return fElementName;
	}

	public String getSimpleName() {
		// Builds a throwaway function with no periods just to read its name.
		return ObjectiveFunctionFactory.createFunction(this).getSimpleName();
	}

	@Override
	protected ObjectiveFunctionDescriptor clone() {
		// Bounds are copied as new Double objects and the active flag is carried over, so
		// activateZ snapshots keep it.
		ObjectiveFunctionDescriptor clone = new ObjectiveFunctionDescriptor(fLow == null ? null : Double.valueOf(fLow), fHigh == null ? null : Double.valueOf(fHigh), fFunctionClass, fElementName, fConverter);
		clone.setActive(fActive);
		return clone;
	}

	public void setActive(boolean pActive) {
		fActive = pActive;
	}
	
	public boolean isActive() {
		return fActive;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fElementName == null) ? 0 : fElementName.hashCode());
		result = prime
				* result
				+ ((fFunctionClass == null) ? 0 : fFunctionClass.hashCode());
		result = prime * result + ((fHigh == null) ? 0 : fHigh.hashCode());
		result = prime * result + ((fLow == null) ? 0 : fLow.hashCode());
		result = prime * result + ((fConverter == null) ? 0 : fConverter.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ObjectiveFunctionDescriptor other = (ObjectiveFunctionDescriptor) obj;
		if (fElementName == null) {
			if (other.fElementName != null)
				return false;
		} else if (!fElementName.equals(other.fElementName))
			return false;
		if (fFunctionClass == null) {
			if (other.fFunctionClass != null)
				return false;
		} else if (!fFunctionClass.equals(other.fFunctionClass))
			return false;
		if (fHigh == null) {
			if (other.fHigh != null)
				return false;
		} else if (!fHigh.equals(other.fHigh))
			return false;
		if (fLow == null) {
			if (other.fLow != null)
				return false;
		} else if (!fLow.equals(other.fLow))
			return false;
		if (fConverter == null) {
			if (other.fConverter != null)
				return false;
		} else if (!fConverter.equals(other.fConverter))
			return false;
		return true;
	}	
}
