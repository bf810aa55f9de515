package fr.quanonor.karstmod.run.model;

public class Functions {

	/**
	 * Rate coefficient k*H^(a-1), zero when H <= 0. The a == 1 and a == 2 branches skip Math.pow;
	 * with a == 1 the rate is k for any positive H.
	 */
	public static final double ki(double k, double a, double H) {
		if (H > 0) {
			if (a == 1) {
				return k;
			} else if (a == 2) {
				return k * H;
			} else {
				return k * Math.pow(H, a - 1);
			}
		} else {
			return 0;
		}
	}

	/**
	 * As ki, but measured above Hseuil: zero at or below it. Example: k=2, a=2, Hseuil=1, H=3
	 * gives 4.
	 */
	public static final double kiSeuil(double k, double Hseuil, double a,
			double H) {
		if (H > Hseuil) {
			if (a == 1) {
				return k;
			} else if (a == 2) {
				return k * (H - Hseuil);
			} else {
				return k * Math.pow(H - Hseuil, a - 1);
			}
		} else {
			return 0;
		}
	}

	/**
	 * Solves equation dE/dt = -kE + S ; t=Dt H = H+ (S-kH)*Dt
	 */
	public static final double eth(double E, double k, double S, double PAS,
			boolean bless, double Emin) {
		double Eth;
		if (k != 0) {
			// With k == 0 there is no equilibrium, so the else branch grows E linearly by PAS*S.
			double Eq = S / k;// equilibrium value
			Eth = Eq + (E - Eq) * Math.exp(-k * PAS);
		} else
			Eth = E + PAS * S;
		// bless true lets the result fall below Emin; otherwise it is clamped to Emin.
		if (!bless && Eth < Emin) {
			return Emin;
		} else {
			return Eth;
		}
	}

	/**
	 * Returns {new level, outflow}. The rate comes from Hk while the level H is advanced, so Hk
	 * can differ from H.
	 */
	public static double[] Qth(double k, double a, double H, double Hk,
			double S, double PAS, boolean bless) {// Hmin=0
		// resol de Q=Deltah/(-Dt*(-k*(h-hk)))
		double ki = ki(k, a, Hk);
		double Htmp = eth(H, ki, S, PAS, bless, 0.0);
		// Outflow is source plus the level drop per step; negative values are set to 0.
		double Qtmp = S + (H - Htmp) / PAS;
		if (Qtmp < 0)
			Qtmp = 0.0;
		return new double[] { Htmp, Qtmp };
	}

	// resol by continuity and then exponential ahyposedq ue k1=0
	public static double[] MCth(double M, double C, double kMC, double kM,
			double kC, double SM, double SC, double PAS) {
		// With no separate decay, only exchange at rate kMC acts: the mean follows the sources and
		// the difference decays as exp(-2*kMC*PAS).
		if (kM == 0 && kC == 0) {
			if (kMC == 0) {
				return new double[] { M, C };
			}

			// Annulation exponentielle commune
			double a = (M + C) / 2 + (SM + SC) * PAS / 2;
			double b = (SM - SC) / (4 * kMC)
					+ 0.5
					* (M - C - (SM - SC) / (2 * kMC))
					* Math.exp(-2 * kMC * PAS);
			return new double[] { a + b, a - b };
		}

		// revient a des coefficients d'exponentielles positives
		kM = -kM;
		kC = -kC;
		kMC = -kMC;

		// calcul des lambdas
		double a = -(kMC + (kC + kM) / 2);
		// A negative radicand makes b NaN, and then every output is NaN.
		double b = Math.sqrt(Math.pow((kMC + (kC + kM) / 2), 2)
				- (kM * kMC + kC * kMC + kC * kM));
		double l1 = a - b;
		double l2 = a + b;

		// K holds the eigenvectors as columns; K1 is built so that dividing by det(K) makes it the
		// inverse of K. det is 0 when l1 == l2.
		double[] K = new double[] { kMC, l2 + kMC + kC, l1 + kMC + kM, kMC };
		double[] K1 = new double[] { kMC, -l2 - kMC - kC, -l1 - kMC - kM, kMC };

		double det = det22(K);
		for (int j = 0; j < K1.length; j++)
			K1[j] = K1[j] / det;

		// calcule w0 (valeur de w a t=0)
		double[] w0 = mult22v(K1, new double[] { M, C });
		// Equilibrium in eigen coordinates is source/lambda, so l1 or l2 equal to 0 divides by
		// zero.
		double[] weq = mult22v(K1, new double[] { SM, SC });
		weq[0] /= l1;
		weq[1] /= l2;// valeurs d'equilibre relatives aux vecteurs propres

		double[] wp = addv2(weq,
				multv2(substractv2(w0, weq), new double[] {
						Math.exp(-l1 * PAS), Math.exp(-l2 * PAS) }));

		return mult22v(K, wp);
	}

	/**
	 * 
	 * 
	 * @param Ei
	 *            energy
	 * @param Ri
	 *            recharge
	 * @param Eth
	 *            tab of thresholds
	 * @param kth
	 *            decay constant
	 * @param Rtab
	 *            (?)
	 * @param nth
	 *            nombre of level of thresholds
	 */
	public static EiSeuilsResults eiSeuils(double Ei, double Ri, double[] Eth,
			double[] kth, double[] Rtab, int nth, double PAS, double dtrest) {
		// decoupage au niveau des seuils
		int dijR = -1;
		double kE;

		// Arrays get nth+1 slots, indexed by level; the volumes are accumulated and only turned
		// into rates at the end.
		double[] Qtotth = new double[nth + 1];
		double[] dteff = new double[nth + 1];// array giving time step for which no threholds reached
		double Etmp = 0.;
		double SE = 0;
		double dtloc, dtloc2;
		double SEend;
		double Eeq_beg = Double.NaN;
		int th, thbeg;

		// single threshold level
		if (nth == 0) {
			kE = kth[0];
			SE = Ri; // SE is source term at equilibrium
			// time necessary to reach the threshold
			if (kE > 0) {
				Eeq_beg = Ri / kE;
				if (Ri < 0) {
					// Time for the energy to fall from Ei to 0 toward a negative equilibrium: ln(1
					// - Ei/Eeq)/kE. When the log argument is not positive the result is NaN, and
					// both tests below then fail, so the threshold-reached branch runs.
					dtloc = Math.log(-Ei / (Eeq_beg) + 1);
					dtloc /= Math.max(kE, 1.e-20);
				} else {
					// A value above dtrest marks the threshold as unreachable in this step.
					dtloc = 2 * dtrest;
				}
			} else if (Ri > 0) {
				// store filling: zero energy is never reached
				dtloc = 2 * dtrest;
			} else {
				dtloc = Math.abs(Ei) / Math.max(Math.abs(Ri), 1.e-10);
			}

			// no threshold reached
			if (dtloc < 0 || dtloc > dtrest) {
				if (kE > 0) {
					Etmp = Eeq_beg + (Ei - Eeq_beg) * Math.exp(-kE * dtrest);
					Qtotth[0] = Ri * dtrest + (Ei - Etmp);
				} else {
					Etmp = Ei + Ri * dtrest;
				}
				dteff[0] = dtrest;
				dtrest = 0;
			} else {// thresholds reached

				dteff[0] = dtloc;
				dtrest = 0.;
				Etmp = 0;// threshold is reached
				Qtotth[0] = Ri * dtloc + (Ei - 0.);
			}

		} else {// more than one threshold level

			// thbeg : level of the layer conroled by thereshold considered
			// here
			// thend : layer cotnrolled by the next threshold
			// thend=thbeg-1 ou thbeg+1

			// search of the level corresponding to the available
			// volume
			int fff = 0;
			// Find the level whose threshold band contains Ei. This assumes Eth is ascending; if
			// Ei is not finite the inner loop never ends.
			if (Ei >= Eth[nth + 1 + dijR]) {
				th = nth + 1 + dijR;
			} else if (Ei < Eth[1 + 1 + dijR]) {
				th = 1 + dijR;
			} else {
				th = 2 + dijR;
				while (fff == 0) {
					if (Ei >= Eth[th]) {
						if (Ei < Eth[th + 1]) {
							fff = 1;
						} else {
							th++;
						}
					}
				}
			}

			// resolution
			thbeg = th;
			while (dtrest > 0) {// control of the time step

				kE = kth[thbeg];
				SE = Ri + Rtab[thbeg] - kE * Ei;

				// Top level with a non-negative source has no threshold above it, so integrate
				// over the whole remaining time.
				if (thbeg == nth + 1 + dijR && SE >= 0) {// highest level

					if (kE == 0) {
						Etmp = Ei + (Ri + Rtab[thbeg]) * dtrest;
					} else {
						Eeq_beg = (Ri + Rtab[thbeg]) / kE;
						Etmp = Eeq_beg + (Ei - Eeq_beg) * Math.exp(-kE * dtrest);
						Qtotth[thbeg] = Qtotth[thbeg] + Ri * dtrest
								+ (Ei - Etmp);
					}
					dteff[thbeg] = dtrest;
					dtrest = 0;
				} else {// time of intersection of threshold

					// resol level considered before value of the next layer
					int thend;
					if (SE > 0) {
						// infiltration case
						if (Math.abs(Ei - Eth[thbeg + 1]) < 1.e-15) {
							thend = thbeg + 2;
						} else {
							thend = thbeg + 1;
						}
					} else {
						// dry case
						if (Math.abs(Ei - Eth[thbeg]) < 1.e-15) {
							thend = thbeg - 1;
							thbeg--;
						} else {
							thend = thbeg;
						}
					}

					// Below the lowest level: the energy is pinned at the bottom threshold and the
					// rest of the step ends there.
					if (thend == 0 + dijR) {
						// SE<0, bottom level of the karst emptied

						Etmp = Eth[1 + dijR];
						Qtotth[1 + dijR] = Qtotth[1 + dijR] + Ri * dtrest
								+ (Ei - Eth[1 + dijR]);
						dteff[1 + dijR] = dtrest;
						dtrest = 0;

					} else { // SE positive or ...

						kE = kth[thbeg];

						if (kE > 0) {
							Eeq_beg = (Ri + Rtab[thbeg]) / kE;
							// Log time only when the threshold lies nearer than the equilibrium;
							// otherwise it is never reached, and 2*dtrest forces the whole-step
							// branch.
							if (Math.abs(Eth[thend] - Ei) < Math.abs(Eeq_beg
									- Ei)) {
								// reaching the treshold is faster than reching
								// the equilibrium
								// in the meaning that lower absolute value
								dtloc2 = Math
										.log((Ei - Eeq_beg) / (Eth[thend] - Eeq_beg));
								dtloc2 /= Math.max(kE, 1.e-20);
							} else {// equilibrium value will be met first
								dtloc2 = 2 * dtrest;
							}
						} else {
							dtloc2 = Math.abs(Ei - Eth[thend])
									/ Math.max(Math.abs(Ri), 1.e-10);
						}

						if (dtloc2 < 0 || dtloc2 > dtrest) {
							// threshold is not in this time step

							if (kE > 0) {
								Etmp = Eeq_beg
										+ (Ei - Eeq_beg) * Math.exp(-kE * dtrest);
								Qtotth[thbeg] = Qtotth[thbeg] + Ri * dtrest
										+ (Ei - Etmp);
							} else {
								Etmp = Ei + Ri * dtrest;
							}
							dteff[thbeg] = dtrest;
							dtrest = 0;
						} else {// reaching the threshold
								// on ne cherche pas le signe de SEend car
								// reaching
								// une limite, independamment de prendre dans un
								// sens
								// ou un autre

							SEend = Ri + Rtab[thend] - kth[thend] * Eth[thend];

							dtloc = dtloc2;
							dteff[thbeg] = dtloc;

							// level already reached
							Etmp = Eth[thend];
							// Opposite signs of source on both sides mean the energy settles on
							// the threshold; equal signs move into the next level and continue
							// with the remaining time.
							if (SE * SEend <= 0) {
								// threshold not crossed and step finished
								Qtotth[thbeg] = Qtotth[thbeg] + Ri * dtloc
										+ (Ei - Etmp);
								dtrest = 0.0;
							} else {// threshold crossed
								Qtotth[thbeg] = Qtotth[thbeg] + Ri * dtloc
										+ (Ei - Etmp);
								thbeg = thend;
								Ei = Etmp; // new starting energy for the
								// remaining time
								dtrest = dtrest - dtloc;
							}
							SE = SEend;
						}

					}// endif new level

				}// endif stock bas plein

			} // endwhile sur temps restant dtrest

		} // endif si nombre de seuils =1 ou >1! fin tests conditions topo

		// adimensionalisation
		for (int i = 0; i < Qtotth.length; i++) {
			// Negative volumes are dropped, then everything is divided by PAS to give a rate per
			// model step.
			Qtotth[i] = Math.max(Qtotth[i], 0.0);
			Qtotth[i] = Qtotth[i] / PAS;
		}

		return new EiSeuilsResults(Etmp, Qtotth, dteff, SE);
	}

	/**
	 * Row-compressed product: row i has nA[i] entries, values in AA[i] and column indices in
	 * jA[i]. y is overwritten and returned.
	 */
	public static double[] MatVec(int nr, int[] nA, int[][] jA, double[][] AA,
			double[] x, double[] y) {
		// produit matrice* vecteur

		for (int i = 0; i < nr; i++) {
			y[i] = 0;
			for (int p = 0; p < nA[i]; p++) {
				int j = jA[i][p];
				y[i] += AA[i][p] * x[j];
			}
		}
		return y;
	}

	/**
	 * Computes transpose(A)*x by scattering each row into y, using the same storage as MatVec.
	 */
	public static double[] TMatVec(int nr, int[] nA, int[][] jA, double[][] AA,
			double[] x, double[] y) {

		// produit transposee de matrice* vecteur
		for (int i = 0; i < nr; i++)
			y[i] = 0.0;
		for (int j = 0; j < nr; j++) {
			for (int p = 0; p < nA[j]; p++) {
				int i = jA[j][p];
				y[i] = y[i] + AA[j][p] * x[j];
			}
		}
		return y;
	}

	/**
	 * Conjugate gradient on the normal equations A^T A x = A^T b, so a non-symmetric A can be
	 * used. The start vector is b, not the x passed in.
	 */
	@SuppressWarnings("unused")
	public static double[] conjGrad(int nitmax, double eps, int nr, int[] nA,
			int[][] jA, double[][] AA, double[] b, double[] x, int nrmax,
			double small) {
		// calculates x such as Ax=b

		double[] p = new double[nrmax];
		double[] p0 = new double[nrmax];
		double[] r = new double[nrmax];
		double[] r0 = new double[nrmax];
		double[] x0 = new double[nrmax];
		double[] y = new double[nrmax];
		double[] z = new double[nrmax];

		for (int i = 0; i < nr; i++)
			x0[i] = b[i];

		y = MatVec(nr, nA, jA, AA, x0, y);
		for (int i = 0; i < nr; i++)
			z[i] = b[i] - y[i];

		r0 = TMatVec(nr, nA, jA, AA, z, r0);
		for (int i = 0; i < nr; i++)
			p0[i] = r0[i];

		double alpha, beta, a1, a2;
		int nbit, iter;

		iter = 1;
		nbit = 0;

		while (iter == 1) {
			nbit++;

			y = MatVec(nr, nA, jA, AA, p0, y);
			z = TMatVec(nr, nA, jA, AA, y, z);

			a1 = 0.0;
			a2 = 0.0;
			for (int i = 0; i < nr; i++) {
				a1 = a1 + r0[i] * r0[i];
				a2 = a2 + z[i] * p0[i];
			}

			// A zero curvature with a nonzero residual cannot be solved, so it throws; with a zero
			// residual the start vector is kept.
			if (a2 == 0.0) {
				if (a1 != 0.0) {
					throw new RuntimeException("Problem in ConjGrad");

				}
				alpha = 0;
				for (int i = 0; i < nr; i++)
					x[i] = x0[i];
				iter = 0;

			} else
				alpha = a1 / a2;

			for (int i = 0; i < nr; i++) {
				x[i] = x0[i] + alpha * p0[i];
				r[i] = r0[i] - alpha * z[i];
			}

			beta = 0.0;
			a1 = 0.0;
			a2 = 0.0;
			for (int i = 0; i < nr; i++) {
				a1 = a1 + r0[i] * r0[i];
				a2 = a2 + r[i] * r[i];
			}

			// A residual at or below small stops the loop; eps and nitmax stop it as well.
			if (a2 > small) {
				beta = a2 / a1;
			} else {
				beta = 0.0;
				iter = 0;
			}

			for (int i = 0; i < nr; i++)
				p[i] = r[i] + beta * p0[i];

			if (nbit > nitmax)
				iter = 0;
			if (a2 < eps)
				iter = 0;

			// update
			for (int i = 0; i < nr; i++) {
				p0[i] = p[i];
				r0[i] = r[i];
				x0[i] = x[i];
			}
		}

		// res is a fixed 35-row product that is never returned; it needs AA and x to have at least
		// 35 entries.
		double[] res = new double[35];
		for (int i = 0; i < 35; i++) {
			res[i] = 0.0;
			for (int j = 0; j < 35; j++)
				res[i] = res[i] + AA[i][j] * x[j];
		}

		return x;
	}

	public static SingleresResult singleres(double hmax, double hmin,
			double ks, double s, double Dt, double ht) {
		double h0 = ht;
		// Exact exponential step toward s/ks; ks == 0 divides by zero.
		double heq = s / ks;// equilibrium value
		ht = heq + (h0 - heq) * Math.exp(-ks * Dt);

		double Qr, Qb, thetaQrn;
		// Overflow above hmax goes to Qr; below 0 the level is clamped. In both clamped cases s is
		// recomputed so the balance check stays exact.
		if (ht > hmax) {
			// reservoir overflows
			Qr = (ht - hmax) / Dt;
			ht = hmax;
			Qb = s - Qr + (h0 - ht) / Dt;
			thetaQrn = 1.0;
		} else if (ht < 0) {
			// reservoir emptied
			ht = 0.0;
			Qr = 0.0;
			Qb = Math.max(0.0, s + h0 / Dt);
			s = -h0 / Dt + Qb;
			thetaQrn = 0.0;
		} else {
			Qr = 0.0;
			Qb = Math.max(0.0, s + (h0 - ht) / Dt);
			s = (ht - h0) / Dt + Qb;
			thetaQrn = 0.0;
		}

		double Balance = s - Qb - Qr + (h0 - ht) / Dt;
		if (Math.abs(Balance) > 1.e-10)
			throw new RuntimeException("balance problem in singleres");

		return new SingleresResult(ht, Qr, Qb, s, thetaQrn);
	}

	public static ResolTcinfResult resolTcinf(double h0, int nr,
			double[] theta, double[] h, double Qin, double Qout, double hmax,
			double hmin, double[] kIf, double PAS) {
		double s;
		// Outflow is only removed while the level is above hmin.
		if (h0 > hmin)
			s = Qin - Qout;
		else
			s = Qin;

		double hav = 0;
		double Qrtot = 0;
		double Qbtot = 0;
		double seff = 0;
		double Qr = 0;
		double Qb = 0;
		double thetaQr = 0;
		SingleresResult tmp = new SingleresResult();

		// each reservoir weighted by its fraction of flow
		for (int n = 0; n < nr; n++) {
			tmp = singleres(hmax, hmin, kIf[n], s, PAS, h[n]);
			h[n] = tmp.ht;
			Qr = tmp.Qr;
			Qb = tmp.Qb;
			hav += theta[n] * h[n];
			Qrtot += theta[n] * Qr;
			Qbtot += theta[n] * Qb;
			seff = theta[n] * tmp.s + seff;
			thetaQr += theta[n] * tmp.thetaQrn;
		}

		// s is returned negated, as the theta-weighted effective source.
		return new ResolTcinfResult(hav, Qrtot, Qbtot, h, -seff, thetaQr);
	}

	/**
	 * Calculates karst time constants to be associated with the different kind
	 * of flow. Adaptation dans le cadre d'un modele lineaire (pas d'effet du
	 * terme diffusif) - l'idee est de calculer un modele lineaire pour lequel
	 * le recession hyetographe correspond le mieux possible a celui d'un
	 * modele avec a quelconque - il s'agit d'obtenir des constantes de temps
	 * reliees a un developpement "en temps longs" - on impose que les temps
	 * caracteristiques soient strictement positifs dans le domaine "temps
	 * longs" (entre 0 et tmax) - on fait le lien avec un melange en temps
	 * d'exponentielles en supposant qu'a chaque instant, la recession "vraie"
	 * est melangee acoup/doux - cela impose que l'integrale de l'hyetogame soit
	 * positif + cela simplifie le probleme
	 */
	public static InitTcinfResult initTcinf(double pAlpha, double pTau0,
			int pNr, double[] theta, double[] k, int nrmax, double tmax,
			double small, double eps, int nitmax, double[] pPhi) {
		int dtJR = -1;
		// calculates k (timescales) and theta (fraction of flow)

		double[] t = new double[nrmax];

		// sparse representation of the problem
		// 1 matrix per row
		int[] nA = new int[nrmax];
		int[][] jA = new int[nrmax][nrmax];
		double[][] AA = new double[nrmax][nrmax];

		double xxx;
		// The exponent is kept within [0.1, 10].
		double expo = Math.min(10, 50 * pAlpha);
		expo = Math.max(expo, 0.1);
		double yyy = 1 + pAlpha;
		yyy = 1 / yyy;

		for (int i = 0; i < pNr - 1; i++) {// les i correspondent aux apports
			// With dtJR = -1 this is (pNr-i)/pNr. Example: pNr=4, i=0 gives 1, so t[0]=0.
			xxx = (double) (pNr - (i - dtJR) + 1) / (double) pNr;
			xxx = Math.pow(xxx, expo);
			xxx = Math.pow(xxx, -1.0 / pAlpha) - 1.0;
			t[i] = xxx * pTau0;
			k[i] = 2 / (t[i] + pTau0);
		}

		// The last time constant is pushed far past tmax, giving an almost constant slow store.
		t[pNr + dtJR] = 1000.0 * Math.max(tmax, 10 * t[pNr - 1 + dtJR]);
		k[pNr + dtJR] = 0.1 / (t[pNr + dtJR] + pTau0);

		for (int i = 0; i < pNr; i++) {
			nA[i] = pNr;

			for (int j = 0; j < pNr; j++) {
				jA[i][j] = j;
				xxx = -k[j] * t[i];
				AA[i][j] = Math.exp(xxx);
			}

			xxx = pTau0 / (pTau0 + t[i]);
			pPhi[i] = Math.pow(xxx, pAlpha);
		}

		// Fits weights theta so that the sum of theta_j*exp(-k_j*t_i) matches pPhi at each t_i.
		theta = conjGrad(nitmax, eps, pNr, nA, jA, AA, pPhi, theta, nrmax,
				small);

		double theta_tot = 0;
		// Negative weights are clipped, then the rest are normalised to sum to 1; an all-zero
		// result divides by zero.
		for (int i = 0; i < pNr; i++) {
			theta[i] = Math.max(theta[i], 0.0);
			theta_tot += theta[i];
		}

		for (int i = 0; i < pNr; i++)
			theta[i] = theta[i] / theta_tot;
		theta_tot = 0;
		for (int i = 0; i < pNr; i++)
			theta_tot += theta[i];

		return new InitTcinfResult(k, theta);
	}

	private static final double det22(double[] pMatrix22) {
		return pMatrix22[0] * pMatrix22[3] - pMatrix22[1] * pMatrix22[2];
	}

	private static final double[] mult22v(double[] pMatrix22, double[] pVector) {
		return new double[] {
				pMatrix22[0] * pVector[0] + pMatrix22[1] * pVector[1],
				pMatrix22[2] * pVector[0] + pMatrix22[3] * pVector[1], };
	}

	private static final double[] multv2(double[] pV1, double[] pV2) {
		return new double[] { pV1[0] * pV2[0], pV1[1] * pV2[1], };
	}

	private static final double[] addv2(double[] pV1, double[] pV2) {
		return new double[] { pV1[0] + pV2[0], pV1[1] + pV2[1], };
	}

	private static final double[] substractv2(double[] pV1, double[] pV2) {
		return new double[] { pV1[0] - pV2[0], pV1[1] - pV2[1], };
	}

	public static class EiSeuilsResults {
		public double Etmp;
		public double[] Qtotth;
		public double[] dteff;
		public double SE;

		public EiSeuilsResults(double pEtmp, double[] pQtotth,
				double[] pDteff, double pSE) {
			Etmp = pEtmp;
			Qtotth = pQtotth;
			dteff = pDteff;
			SE = pSE;
		}

	}

	public static class ResolTcinfResult {
		public double hav;
		public double Qbtot;
		public double Qrtot;
		public double[] h;
		public double s;
		public double thetaQr;

		public ResolTcinfResult(double pHav, double pQrtot, double pQbtot,
				double[] pH, double pS, double pThetaQr) {
			hav = pHav;
			Qbtot = pQbtot;
			Qrtot = pQrtot;
			h = pH;
			s = pS;
			thetaQr = pThetaQr;
		}

	}

	public static class InitTcinfResult {
		public InitTcinfResult(double[] pK, double[] pTheta) {
			k = pK;
			theta = pTheta;
		}

		public double[] k;
		public double[] theta;
	}

	public static class SingleresResult {
		public double ht;
		public double Qr;
		public double Qb;

		public double s;

		public double thetaQrn;

		public SingleresResult(double pHt, double pQr, double pQb, double pS,
				double pThetaQrn) {
			ht = pHt;
			Qr = pQr;
			Qb = pQb;
			s = pS;
			thetaQrn = pThetaQrn;
		}

		public SingleresResult() {
		}
	}

	public static double[] merror(double[] IN, double[] OUT, double[] STOCK1,
			double[] STOCK2, double[] STOCK3, double[] STOCK4, int t1, int t2) {
		// Mass error per step: input minus output minus storage change. STOCK arrays need t2+2
		// entries.
		double[] Merror = new double[t2 + 1];
		for (int i = t1; i <= t2; i++)
			Merror[i] = IN[i] - OUT[i] - STOCK1[i + 1] + STOCK1[i]
					- STOCK2[i + 1] + STOCK2[i] - STOCK3[i + 1] + STOCK3[i]
					- STOCK4[i + 1] + STOCK4[i];
		return Merror;

	}

	public static double sum(double[] pArray) {
		double sum = 0.0;
		for (double v : pArray) {
			sum += v;
		}
		return sum;
	}

	public static boolean arraysEqual(double[] t1, double[] t2, double precision) {
		if (t1.length != t2.length) {
			return false;
		}
		for (int i = 0; i < t1.length; i++) {
			if (Math.abs(t1[i] - t2[i]) > precision) {
				return false;
			}
		}
		return true;
	}
}
