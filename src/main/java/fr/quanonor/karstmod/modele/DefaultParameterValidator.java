/*
 * Validator that accepts every value, always returning an empty MessageList, while keeping the
 * parameters passed to its constructor in order as the chained parameters.
 */
package fr.quanonor.karstmod.modele;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultParameterValidator implements IParameterValidator {

    private final List< Parameter > chainedParameters = new ArrayList<>();

    public DefaultParameterValidator() {

    }

    public DefaultParameterValidator( Parameter... pChainedParameters ) {

        Collections.addAll( chainedParameters, pChainedParameters );
    }

    @Override
    public List< Parameter > chainedParameters() {

        return chainedParameters;
    }

    @Override
    public MessageList validate( Parameter pParameter ) {

        return new MessageList();
    }
}
