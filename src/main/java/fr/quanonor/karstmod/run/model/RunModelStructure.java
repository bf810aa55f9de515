/*
 * Records which parts of a Model are switched on, as public boolean flags that the run code reads;
 * RunModelData, for example, uses them to pick input series or zero arrays and to decide whether
 * to build infinite-Tc tables. After the no-arg constructor all flags are false. The Model
 * constructor sets the flags from the isActive state of the matching flux, reservoir,
 * configuration or routed parameter.
 */
package fr.quanonor.karstmod.run.model;

import fr.quanonor.karstmod.modele.Model;
import fr.quanonor.karstmod.modele.reservoirconfig.ClassicalReservoirConfig;
import fr.quanonor.karstmod.modele.reservoirconfig.ReservoirConfigType;

public class RunModelStructure {
  public RunModelStructure() {
    aET = false;
    aP = false;
    aQpumpL = false;
    aQpumpM = false;
    aQpumpC = false;
    aQpumpS = false;
    aL = false;
    aM = false;
    aC = false;
    aQEL = false;
    aQEM = false;
    aQEC = false;
    aQES = false;
    aQloss = false;
    aQhy = false;
    aQhyDhy = false;
    aQMC = false;
    blessM = false;
    blessC = false;
    TcinfE = false;
    QrE2C = false;
    QrE2S = false;
    QrE2loss = false;
    QbE2L = false;
    QbE2M = false;
    QbE2C = false;
    QbE2S = false;
    TcinfL = false;
    QrL2loss = false;
    TcinfM = false;
    QrM2loss = false;
    TcinfC = false;
    QrC2loss = false;
  }

  /**
   * Each flag is read once here, so later changes to the Model are not seen until a new instance
   * is built.
   */
  public RunModelStructure(Model pModel) {
    aET = pModel.getFluxET().isActive();
    aP = pModel.getFluxPluies().isActive();
    aQpumpL = pModel.getFluxQPumpL().isActive();
    aQpumpM = pModel.getFluxQPumpM().isActive();
    aQpumpC = pModel.getFluxQPumpC().isActive();
    aQpumpS = pModel.getFluxQPumpS().isActive();
    aL = pModel.getReservoirL().isActive();
    aM = pModel.getReservoirM().isActive();
    aC = pModel.getReservoirC().isActive();
    aQEL = pModel.getQEL().isActive();
    aQEM = pModel.getQEM().isActive();
    aQEC = pModel.getQEC().isActive();
    aQES = pModel.getQES().isActive();
    aQloss = pModel.getQlossE().isActive();
    aQhy = pModel.getQhy().isActive();
    // aQhyDhy follows the "DE" parameter of Qhy rather than the Qhy flux itself.
    aQhyDhy = pModel.getQhy().getParameter("DE").isActive();
    aQMC = pModel.getQMC().isActive();
    // The CLASSICAL config is cast to ClassicalReservoirConfig, so any other config class there
    // throws a ClassCastException.
    blessM =
        ((ClassicalReservoirConfig) pModel.getReservoirM()
            .getConfig(ReservoirConfigType.CLASSICAL)).getBottomless().isActive();
    blessC =
        ((ClassicalReservoirConfig) pModel.getReservoirC()
            .getConfig(ReservoirConfigType.CLASSICAL)).getBottomless().isActive();
    // Infinite-Tc flags come from the INFINITE_TC configuration; RunModelData.init builds term
    // tables only for reservoirs whose flag is true.
    TcinfE = pModel.getReservoirE().getConfig(ReservoirConfigType.INFINITE_TC).isActive();
    // QrE gets one flag per destination, read through getParameterTo: reservoir C, getExutoire()
    // and getLoss().
    QrE2C = pModel.getQrE().getParameterTo(pModel.getReservoirC()).isActive();
    QrE2S = pModel.getQrE().getParameterTo(pModel.getExutoire()).isActive();
    QrE2loss = pModel.getQrE().getParameterTo(pModel.getLoss()).isActive();

    // QbE flags are read the same way, towards reservoirs L, M and C and getExutoire().
    QbE2L = pModel.getQbE().getParameterTo(pModel.getReservoirL()).isActive();
    QbE2M = pModel.getQbE().getParameterTo(pModel.getReservoirM()).isActive();
    QbE2C = pModel.getQbE().getParameterTo(pModel.getReservoirC()).isActive();
    QbE2S = pModel.getQbE().getParameterTo(pModel.getExutoire()).isActive();

    TcinfL = pModel.getReservoirL().getConfig(ReservoirConfigType.INFINITE_TC).isActive();
    QrL2loss = pModel.getQrL().getParameterTo(pModel.getLoss()).isActive();
    TcinfM = pModel.getReservoirM().getConfig(ReservoirConfigType.INFINITE_TC).isActive();
    QrM2loss = pModel.getQrM().getParameterTo(pModel.getLoss()).isActive();
    TcinfC = pModel.getReservoirC().getConfig(ReservoirConfigType.INFINITE_TC).isActive();
    QrC2loss = pModel.getQrC().getParameterTo(pModel.getLoss()).isActive();
  }

  public boolean aET,aP;
  public boolean aQpumpL,aQpumpM,aQpumpC,aQpumpS;
  public boolean aL,aM,aC;
  public boolean aQEL,aQEM,aQEC,aQES;
  public boolean aQloss,aQhy,aQhyDhy,aQMC;
  public boolean blessM,blessC;

  public boolean TcinfE,QrE2C,QrE2S,QrE2loss;
  public boolean QbE2L,QbE2M,QbE2C,QbE2S;

  public boolean TcinfL,QrL2loss;
  public boolean TcinfM,QrM2loss;
  public boolean TcinfC,QrC2loss;

  public boolean xxEC;

}
