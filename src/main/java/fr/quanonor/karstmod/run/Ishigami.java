/*
 * Sensitivity runner on the Ishigami function with a=7 and b=0.1 over three inputs. Each input is
 * first mapped onto an angle, then the function sin(x0) + a*sin(x1)^2 + b*x2^4*sin(x0) is
 * evaluated. next hands out run indexes from one atomic counter shared by all tasks, and worked
 * does nothing.
 */
package fr.quanonor.karstmod.run;

import fr.quanonor.karstmod.modele.montecarlo.IRandomGenerator;

import java.util.concurrent.atomic.AtomicInteger;

public class Ishigami extends AbstractSSIRunner {
    
    private final double a = 7.0;
    private final double b = 0.1;
    
    private final AtomicInteger counter = new AtomicInteger();
    private final double fMax;

    public Ishigami(IRandomGenerator pGenerator, int pMax) {
        super(pGenerator);
        this.fMax = pMax;
    }

    @Override
    public void worked() {
    }

    @Override
    public int next() {
        // The counter starts at 0 and increments first, so with fMax=3 calls return 1, 2, 3, then
        // -1 from then on.
        int res = counter.incrementAndGet();
        return (res <= fMax ? res : -1);
    }

    @Override
    protected SSIModel createModel() {
        return new SSIModel() {
            @Override
            public int getNbParams() {
                return 3;
            }

            @Override
            public double eval(double[] pParams) {
                
                // An input of 0 gives pi, 0.5 gives 0 and 1 gives -pi.
                double xx0 = Math.PI - 2 * pParams[0] * Math.PI;
                double xx1 = Math.PI - 2 * pParams[1] * Math.PI;
                double xx2 = Math.PI - 2 * pParams[2] * Math.PI;

                return Math.sin(xx0) + a * Math.pow(Math.sin(xx1), 2) + b * Math.pow(xx2, 4) * Math.sin(xx0);
                
            }
        };
    }

    @Override
    protected int getNbParams() {
        return 3;
    }

    @Override
    public int getNbTasks() {
        return Runtime.getRuntime().availableProcessors();
    }
    
    
    
}
