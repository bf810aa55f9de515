/*
 * Abstract callback that is given a set of IValidable objects through updated.
 */
package fr.velvatec.util.ihm.validation;

import java.util.Set;

public abstract class ValidationListener {
	public abstract void updated(Set<IValidable> pValidables);
}
