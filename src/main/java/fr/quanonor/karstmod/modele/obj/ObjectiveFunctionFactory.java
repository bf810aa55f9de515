/*
 * Builds objective functions by reflection from a descriptor. The class must declare a constructor
 * taking (List, Double, Double, String, WobjDataConverter). The one-argument overload passes an
 * empty period list.
 */
package fr.quanonor.karstmod.modele.obj;

import fr.quanonor.karstmod.modele.StageBounds;

import java.util.ArrayList;
import java.util.List;

public class ObjectiveFunctionFactory {
	static AbstractObjectiveFunction createFunction(ObjectiveFunctionDescriptor pDescriptor) {
		return createFunction(pDescriptor, new ArrayList<StageBounds>());
	}

	public static AbstractObjectiveFunction createFunction(ObjectiveFunctionDescriptor pDescriptor, List<StageBounds> pPeriodes) {
		try {
			return pDescriptor.getFunctionClass().getDeclaredConstructor(List.class, Double.class, Double.class, String.class, WobjDataConverter.class)
					.newInstance(pPeriodes, pDescriptor.getLow(), pDescriptor.getHigh(), 
							pDescriptor.getElementName(), pDescriptor.getConverter());
		} catch (Exception e) {
			// Any reflective or constructor failure is printed and turned into a null result.
			e.printStackTrace();
			return null;
		}
	}
}
