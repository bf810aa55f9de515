/*
 * Infinite Tc reservoir configuration. It adds an optional minimum height plus maximum height,
 * tau0 and alpha parameters, each with a range and a start value. Names and labels embed the
 * reservoir name, so configs of different reservoirs keep distinct names. It holds two discharge
 * flows, and its validation adds a "no route" error for each flow that has no active parameter.
 */
package fr.quanonor.karstmod.modele.reservoirconfig;

import fr.quanonor.karstmod.modele.DefaultParameterValidator;
import fr.quanonor.karstmod.modele.Dimension;
import fr.quanonor.karstmod.modele.MessageList;
import fr.quanonor.karstmod.modele.ModeKarstMod;
import fr.quanonor.karstmod.modele.Parameter;
import fr.quanonor.karstmod.modele.RangeValidator;
import fr.quanonor.karstmod.modele.Reservoir;
import fr.quanonor.karstmod.modele.TypeInit;
import fr.quanonor.karstmod.modele.flow.InfiniteTcDischargeFlow;

public class InfiniteTcReservoirConfig extends ReservoirConfig {
    private final Parameter hmin;
    private final Parameter hmax;
    private final Parameter tau0;
    private final Parameter alpha;

    private final InfiniteTcDischargeFlow fQb;
    private final InfiniteTcDischargeFlow fQr;

    public InfiniteTcReservoirConfig(Reservoir pReservoir, InfiniteTcDischargeFlow pQb, InfiniteTcDischargeFlow pQr, boolean bMin) {
        super(pReservoir, ReservoirConfigType.INFINITE_TC);
        fQb = pQb;
        fQr = pQr;
        if (bMin) {
            // Range 0 to 50, with the start value 10 set right after construction.
            hmin = new Parameter(
                    "hmin" + pReservoir.getName()
                    , "hmin" + pReservoir.getName()
                    , "<i>h</i><sub>min</sub><sup>" + pReservoir.getName() + "</sup>"
                    , true, false
                    , TypeInit.DEFAULT
                    , Dimension.HEIGHT
                    , 0.0, 50.0);
            hmin.setValue(10.0);
            addParameter(hmin);
        } else {
            hmin = null;
        }

        hmax = new Parameter(
                "hmax" + pReservoir.getName()
                , "hmax" + pReservoir.getName()
                , "<i>h</i><sub>max</sub><sub>" + pReservoir.getName() + "</sub>"
                , true, false
                , TypeInit.DEFAULT
                , Dimension.HEIGHT
                , 0.0, 300.0) {
            // Only delegates to Parameter.validate, so this hmax validates like a plain Parameter
            // apart from the validators added below.
            @Override
            public MessageList validate() {
                return super.validate();
            }
        };
        // The start value 300 sits at the top of the 0 to 300 range.
        hmax.setValue(300.0);
        addParameter(hmax);

        tau0 = new Parameter(
                "tau0" + pReservoir.getName()
                , "tau0" + pReservoir.getName()
                , "<i>&#964;</i><sub>" + pReservoir.getName() + "</sub>"
                , true, false
                , TypeInit.DEFAULT
                , Dimension.TIME
                , 5., 15.);
        // tau0 is a time with range 5 to 15 and start value 10.
        tau0.setValue(10.0);
        addParameter(tau0);

        alpha = new Parameter(
                "alpha" + pReservoir.getName()
                , "alpha" + pReservoir.getName()
                , "<i>&#945;</i><sub>" + pReservoir.getName() + "</sub>"
                , true, false
                , TypeInit.DEFAULT
                , Dimension.NONE
                , 0.2, 0.8);
        alpha.setValue(0.5);
        // An extra RangeValidator with bounds 0 and 1 checks alpha, on top of the 0.2 to 0.8 range
        // given to Parameter; the start value is 0.5.
        alpha.addValidator(new RangeValidator(0., false, 1., false));
        addParameter(alpha);

        // The cross-check exists only when hmin was created, since both validators refer to it.
        if (bMin) {
            // hmax must stay above hmin: error in run mode, warning in calibration mode
            hmax.addValidator(new DefaultParameterValidator() {
                @Override
                public MessageList validate(Parameter pParameter) {
                    if (pParameter.getMode() == ModeKarstMod.RUN) {
                        // hmin's value is read at validation time, so later edits to hmin count.
                        // With hmin at 10.0, the message ends with (10.0).
                        return new RangeValidator(hmin.getValue(), false, null, true
                                , "Value must be greater than " + hmin.getHtmlLabel()
                                + " (" + hmin.getValue() + ")", null).validate(pParameter);
                    } else {
                        MessageList res = new MessageList();
                        // Compares ranges only: hmax's lower bound of 0 against hmin's upper bound
                        // of 50 gives a warning, with hmax's label passed as the second argument.
                        if (pParameter.getMin() <= hmin.getMax()) {
                            res.addWarning("During calibration, " + hmax.getHtmlLabel() + " will always be greater than " + hmin.getHtmlLabel()
                                    , hmax.getLabel());
                        }
                        return res;
                    }
                }
            });
            // The reverse link: hmin's validator is built with hmax as its argument.
            hmin.addValidator(new DefaultParameterValidator(hmax));
        }
    }

    public Parameter getHmin() {
        return hmin;
    }

    public Parameter getHmax() {
        return hmax;
    }

    public Parameter getTau0() {
        return tau0;
    }

    public Parameter getAlpha() {
        return alpha;
    }

    @Override
    public MessageList validate() {
        MessageList list = super.validate();
        // Each of the two flows needs at least one active parameter. A flow with none, or with no
        // parameters, gets the error under its name.
        for (InfiniteTcDischargeFlow flow: new InfiniteTcDischargeFlow[]{fQb, fQr}) {
            boolean route = false;
            for (Parameter p : flow.getParameters()) {
                if (p.isActive()) {
                    route = true;
                    // One active parameter is enough, so the scan stops there.
                    break;
                }
            }
            if (!route) {
                list.addError("no route", flow.getName());
            }
        }
        return list;
    }

}
