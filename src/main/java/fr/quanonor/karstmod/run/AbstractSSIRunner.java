/*
 * Estimates first-order and total sensitivity indexes of a model by Monte Carlo, adding to totals
 * carried in an SSIRunnerData across calls. run draws N random points, starts one task per
 * getNbTasks(), and each task builds its own model and passes this runner to SIComputer.compute.
 * Outputs land in fA, fB and fAB only through setA, setB and setAB. Once all tasks finish, the
 * outputs are folded into running sums, giving one index history per parameter, then the data is
 * updated and bootstrap confidence intervals are computed from it.
 */
package fr.quanonor.karstmod.run;

import fr.quanonor.karstmod.modele.ParameterSSI;
import fr.quanonor.karstmod.modele.SensitivityIndexes;
import fr.quanonor.karstmod.modele.SensitivityIndexesConfidenceInterval;
import fr.quanonor.karstmod.modele.montecarlo.IRandomGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractSSIRunner {

    protected final IRandomGenerator fRandomGenerator;

    /**
     * One drawn point per run index, filled before any task starts and read through getPoint.
     */
    private double[][] fRandomValues;
    private ParameterSSI[] fIndexes;
    /**
     * Outputs per run index, with fAB indexed by parameter, then run. All are reallocated at each
     * call to run.
     */
    double[] fA, fB;
    double[][] fAB;
    private SensitivityIndexesConfidenceInterval[] sici;

    public AbstractSSIRunner(IRandomGenerator pRandomGenerator) {
        this.fRandomGenerator = pRandomGenerator;
    }

    /**
     * N sizes both the point table and the output arrays, so valid run indexes are 0 to N-1.
     * Returns the same pData after it has been updated.
     */
    public SSIRunnerData run(final SSIRunnerData pData, int N) {

        // tire les points aleatoires
        initRandomValues(N);

        // preparer les sorties
        fA = new double[N];
        fB = new double[N];

        int nbParams = getNbParams();
        fAB = new double[nbParams][N];

        // prepare le réceptacle pour les calculs
        AtomicInteger nb = new AtomicInteger();

        // create and start
        int nbTasks = getNbTasks();
        // The pool is as large as the task count, so all tasks can run at once.
        ExecutorService eservice = Executors.newFixedThreadPool(nbTasks);
        CompletionService<Object> cservice = new ExecutorCompletionService<>(eservice);

        for (int i = 0; i < nbTasks; i++) {
            // Each task builds its own model through createModel, so no model instance is shared
            // between threads. An exception is printed and the task still returns, with its
            // computer or null.
            cservice.submit(() -> {
                SIComputer sic = null;
                try {
                    sic = new SIComputer(createModel());
                    sic.compute(AbstractSSIRunner.this);
                    // nb sums the run counts reported by all tasks. The processing loop reads run
                    // slots 0 to nb-1.
                    nb.addAndGet(sic.getN());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return sic;
            });

        }

        // wait for result
        for (int nT = 0; nT < nbTasks; nT++) {
            // Waits for each of the nbTasks completions. Interrupts and task failures are dropped,
            // and processing goes on with whatever outputs were written.
            try {
                cservice.take().get();
            } catch (InterruptedException | ExecutionException e) {
            }
        }

        // garbage
        eservice.shutdown();

        //Process results
        double[] S = pData.getS();
        double[] St = pData.getSt();
        double sumy = pData.getSumy();
        double sumy2 = pData.getSumy2();
        int ny = pData.getNy();

        double y = 0;

        double[] Si = new double[nbParams];
        double[] Sti = new double[nbParams];

        // One list per parameter, receiving one snapshot of its indexes for each processed run.
        List<SensitivityIndexes>[] indexes = new List[nbParams];
        for (int i = 0; i < nbParams; i++) {
            indexes[i] = new ArrayList<>(N);
        }

        // traitement des resultats
        int n = nb.get();
        // NaN outputs are left out of the mean and variance sums, and a parameter's S and St grow
        // only when its AB value is not NaN. With A=1, B=2 and AB=3, S gains 2*(3-1)=4 and St
        // gains (1-3)^2=4.
        for (int t = 0; t < n; t++) {
            y = fA[t];
            if (!Double.isNaN(y)) {
                sumy += y;
                sumy2 += y * y;
                ny++;
            }
            y = fB[t];
            if (!Double.isNaN(y)) {
                sumy += y;
                sumy2 += y * y;
                ny++;
            }
            for (int i = 0; i < nbParams; i++) {
                y = fAB[i][t];
                if (!Double.isNaN(y)) {
                    sumy += y;
                    sumy2 += y * y;
                    ny++;

                    S[i] += fB[t] * (fAB[i][t] - fA[t]);
                    St[i] += Math.pow(fA[t] - fAB[i][t], 2);
                }
            }

            // Mean and variance over every non-NaN output so far. For outputs 1, 2 and 3, My=2,
            // My2=14/3 and Vy=2/3.
            double My = sumy / ny;
            double My2 = sumy2 / ny;
            double Vy = My2 - My * My;

            // Run count so far, previous data length plus the t + 1 runs processed, times the
            // output variance.
            double div = (t + 1 + pData.length()) * Vy;

            for (int i = 0; i < nbParams; i++) {
                // For S=4, St=4 and div=2, this gives Si=2 and Sti=1.
                Si[i] = S[i] / div;
                Sti[i] = St[i] / (2 * div);
            }

            for (int i = 0; i < nbParams; i++) {
                indexes[i].add(new SensitivityIndexes(Si[i], Sti[i]));
            }

        }

        // The updated totals and this call's output arrays are handed to pData before
        // bootstrapping, which reads A, B, AB and the length back from it.
        pData.update(S, St, sumy, sumy2, ny, fA, fB, fAB);

        // calcul de la matrice d'intervalle de confiance
        sici = bootstrapConfidenceIntervalle(pData, 50);

        // Each parameter's index history is paired with its bootstrap interval.
        fIndexes = new ParameterSSI[nbParams];
        for (int i = 0; i < indexes.length; i++) {
            fIndexes[i] = new ParameterSSI(indexes[i], sici[i]);
        }

        return pData;

    }

    /**
     * Runs pNbTirages resamples. Each one draws pData.length() run indexes with replacement,
     * replays the same accumulation starting from the pData totals, and keeps the indexes reached
     * after the last draw.
     */
    private static SensitivityIndexesConfidenceInterval[] bootstrapConfidenceIntervalle(final SSIRunnerData pData, int pNbTirages) {

        final double[] A = pData.getA();
        final double[] B = pData.getB();
        final double[][] AB = pData.getAB();

        int nbParams = AB.length;
        double[][] Sb = new double[nbParams][pNbTirages];
        double[][] Stb = new double[nbParams][pNbTirages];

        int nTot = pData.length();

        // Unseeded, so the intervals differ from one call to the next.
        final Random rand = new Random();

        for (int tirage = 0; tirage < pNbTirages; tirage++) {
            final double[] S = pData.getS();
            final double[] St = pData.getSt();
            double sumy = pData.getSumy();
            double sumy2 = pData.getSumy2();
            int ny = pData.getNy();

            double[] Si = new double[nbParams];
            double[] Sti = new double[nbParams];

            for (int n = 0; n < nTot; n++) {
                final int t = rand.nextInt(nTot);
                double y = A[t];
                if (!Double.isNaN(y)) {
                    sumy += y;
                    sumy2 += y * y;
                    ny++;
                }
                y = B[t];
                if (!Double.isNaN(y)) {
                    sumy += y;
                    sumy2 += y * y;
                    ny++;
                }
                for (int i = 0; i < nbParams; i++) {
                    y = AB[i][t];
                    if (!Double.isNaN(y)) {
                        sumy += y;
                        sumy2 += y * y;
                        ny++;

                        S[i] += B[t] * (AB[i][t] - A[t]);
                        St[i] += Math.pow(A[t] - AB[i][t], 2);
                    }
                }

                double My = sumy / ny;
                double My2 = sumy2 / ny;
                double Vy = My2 - My * My;

                double div = (n + pData.length()) * Vy;

                for (int i = 0; i < nbParams; i++) {
                    Si[i] = S[i] / div;
                    Sti[i] = St[i] / (2 * div);
                }

                for (int i = 0; i < nbParams; i++) {
                    // Overwritten at each draw, so after the inner loop the column holds the
                    // values after all nTot draws.
                    Sb[i][tirage] = Si[i];
                    Stb[i][tirage] = Sti[i];
                }
            }

        }

        SensitivityIndexesConfidenceInterval[] intervals = new SensitivityIndexesConfidenceInterval[nbParams];
        for (int i = 0; i < nbParams; i++) {
            intervals[i] = new SensitivityIndexesConfidenceInterval(5, Sb[i], Stb[i]);
        }

        return intervals;

    }

    protected abstract SSIModel createModel();

    protected abstract int getNbParams();

    public int getNbTasks() {
        return Runtime.getRuntime().availableProcessors();
    }

    public ParameterSSI[] getIndexes() {
        return fIndexes;
    }

    public abstract void worked();

    public abstract int next();

    void setAB(double pVal, int pParamIndex, int pRunIndex) {
        fAB[pParamIndex][pRunIndex] = pVal;
    }

    public void setA(double pVal, int pRunIndex) {
        fA[pRunIndex] = pVal;
    }

    public void setB(double pVal, int pRunIndex) {
        fB[pRunIndex] = pVal;
    }

    /**
     * Synchronized on the runner, and it returns the stored array itself.
     */
    public synchronized double[] getPoint(int pRunIndice) {
        return fRandomValues[pRunIndice];
    }

    /**
     * Draws the N points one after another on the calling thread, before the pool exists.
     */
    private void initRandomValues(int N) {

        fRandomValues = new double[N][];
        for (int i = 0; i < N; i++) {
            fRandomValues[i] = fRandomGenerator.nextPoint();
        }
    }
}
